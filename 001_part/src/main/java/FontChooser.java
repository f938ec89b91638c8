/*
 * Modal dialog that lets the user pick a font family, a size, bold and italic, and a whole-number
 * scale percentage, starting from a given font and zoom. The constructor fills both AWT lists and
 * the checkboxes from the starting font and then calls previewFont. previewFont also runs on every
 * item change, because the dialog listens to both lists and both checkboxes. It stores the name,
 * size, style and built Font in the result fields that the getters return. OK re-reads the
 * selection and sets result to 0, while Cancel clears the fields and sets 1; a caller reads them
 * after the modal setVisible(true) returns.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.List;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

/**
 * Registers itself as item listener on both lists and both checkboxes, so each selection change
 * refreshes the preview at once through itemStateChanged.
 */
public class FontChooser extends JDialog implements ItemListener {
    
    /**
     * Stays -1 until OK sets 0 or Cancel sets 1; closing the window any other way leaves it as it
     * was.
     */
    public int result = -1;
    
    protected Font resultFont;
    protected String resultName;
    protected int resultSize;
    protected boolean isBold;
    protected boolean isItalic;
    protected int zoom;

    protected String displayText = "Sample Text";

    protected String[] fontList;
    protected List fontNameChoice;
    protected List fontSizeChoice;
    JCheckBox bold;
    JCheckBox italic;
    protected JLabel zoomtext;
    protected JTextArea zoomarea;

    /**
     * Must stay in ascending order, because the constructor picks the preselected size from the
     * midpoints between neighbouring entries.
     */
    protected String[] fontSizes = 
    {"5", "6", "7", "8", "9", "10", "11", "12",
     "14", "16", "18", "20", "22", "24", "26",
     "28", "30", "32", "36", "40", "46", "54",
     "60", "66", "72"};

    protected static final int DEFAULT_SIZE = 6;

    protected JLabel previewArea;

    /**
     * relative_zoom is only shown as the initial text of the scale field; getZoom reads it back as
     * typed.
     */
    public FontChooser(Frame parent, Font font, int relative_zoom) {
        super(parent, "Scale&Font", true);

        // Kept as the result only until the previewFont call at the end of the constructor
        // replaces it with a font built from the selections.
        resultFont = font;
        zoom = relative_zoom;
        Container cp = getContentPane();
        Panel menu = new Panel();
        menu.setLayout(new FlowLayout());
        cp.add(menu, BorderLayout.NORTH);
        
// Font name


        fontNameChoice = new List(8);
        menu.add(fontNameChoice);
        fontList = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
        fontNameChoice.select(0);

        // An entry is selected when it both begins and ends with the starting font's name, which
        // an exact match satisfies; a later match replaces an earlier one.
        for (int i = 0; i < fontList.length; i++) {
            fontNameChoice.add(fontList[i]);
            if (fontList[i] . startsWith(font.getName()) && fontList[i] . endsWith(font.getName())) 
                fontNameChoice.select(i);
        }

        // The controls are drawn in the starting font itself, so the dialog grows or shrinks with
        // that font.
        fontNameChoice.setFont(font);
        fontNameChoice.addItemListener(this);

// Font size
        
        fontSizeChoice = new List(8);
        menu.add(fontSizeChoice);
        fontSizeChoice.add(fontSizes[0]);
        fontSizeChoice.select(0);

        // Entry i is chosen when the size lies from the midpoint with its smaller neighbour up to,
        // but not including, the midpoint with its larger one. For size 13, entry 12 fails because
        // 12+14=26 is not above 26, but entry 14 passes because 14+16=30 is above 26 and 12+14=26
        // is at most 26. Below 5.5 the first entry stays selected.
        for (int i = 1; i < fontSizes.length-1; i++) {
            fontSizeChoice.add(fontSizes[i]);
            if ( (Integer.parseInt(fontSizes[i+1])+Integer.parseInt(fontSizes[i]))>2*font.getSize() && (Integer.parseInt(fontSizes[i])+Integer.parseInt(fontSizes[i-1]))<=2*font.getSize())
                fontSizeChoice.select(i);
        }
        fontSizeChoice.add(fontSizes[fontSizes.length-1]);
        // The last entry is selected from the midpoint between 66 and 72 upwards, e.g. size 69.
        if ((Integer.parseInt(fontSizes[fontSizes.length-1])+Integer.parseInt(fontSizes[fontSizes.length-2]))<=2*font.getSize()) fontSizeChoice.select(fontSizes.length-1);

        fontSizeChoice.setFont(font);
        fontSizeChoice.addItemListener(this);

// Zoom and bold/italic checkboxes

        Panel menu2 = new Panel();
        menu.add(menu2);
        menu2.setLayout(new GridLayout(0, 1));
        zoomtext = new JLabel("Scale%", SwingConstants.LEFT);
        zoomtext.setFont(font);
        menu2.add(zoomtext);
        // The zoom is shown as plain editable text; nothing checks it until getZoom parses it.
        zoomarea = new JTextArea(""+zoom); 
        zoomarea.setFont(font);
        menu2.add(zoomarea);
        // Each checkbox starts ticked when its bit is set in the starting font's style.
        if ( (font.getStyle()&Font.BOLD) != 0) {
            menu2.add(bold = new JCheckBox("Bold", true));
        } else {
            menu2.add(bold = new JCheckBox("Bold", false));
        }
        bold.setFont(font);
        if ( (font.getStyle()&Font.ITALIC) != 0) {
            menu2.add(italic = new JCheckBox("Italic", true));
        } else {
            menu2.add(italic = new JCheckBox("Italic", false));
        }
        italic.setFont(font);
            
        bold.addItemListener(this);
        italic.addItemListener(this);
        
// Add the OK/cancel buttons to close the dialog

        Panel buttons = new Panel();
        cp.add(buttons, BorderLayout.SOUTH);

        JButton ok = new JButton("    OK    ");
        ok.setFont(font);
        buttons.add(ok);
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                result =0;
                // previewFont runs again so the result fields match the final selection even if no
                // item event followed the last change.
                previewFont();
                dispose();
                setVisible(false);
            }
        });
        JButton cancel = new JButton("Cancel");
        cancel.setFont(font);
        buttons.add(cancel);
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Cancel clears every result, so getSelectedFont returns null and getSelectedSize
                // returns 0 afterwards.
                resultFont = null;
                resultName = null;
                resultSize = 0;
                isBold = false;
                isItalic = false;
                result =1;
                dispose();
                setVisible(false);
            }
        });

        previewArea = new JLabel(displayText, SwingConstants.CENTER);
        previewArea.setSize(200, 50);
        cp.add(previewArea, BorderLayout.CENTER);

        Tools.scaleCheckBoxIcon(bold);
        Tools.scaleCheckBoxIcon(italic);

        // The preview label must exist before this call, because previewFont sets its font.
        previewFont();

        pack();
    }

    /**
     * Reads both lists and both checkboxes into the result fields and rebuilds the Font; bold and
     * italic combine by OR, so ticking both gives BOLD|ITALIC. parseInt relies on the size list
     * having a selection, which the constructor always sets.
     */
    protected void previewFont() {
        resultName = fontNameChoice.getSelectedItem();
        int size = Integer.parseInt(fontSizeChoice.getSelectedItem());
        resultSize = size;
        isBold = bold.isSelected();
        isItalic = italic.isSelected();
        int style = Font.PLAIN;
        if (isBold)
            style = Font.BOLD;
        if (isItalic)
            style |= Font.ITALIC;

        resultFont = new Font(resultName, style, size);
        previewArea.setFont(resultFont);

        pack();
    }

    /**
     * Like the other getters, returns what the last previewFont call stored, or null or 0 after
     * Cancel.
     */
    public String getSelectedName() {
        return resultName;
    }

    public int getSelectedSize() {
        return resultSize;
    }

    public Font getSelectedFont() {
        return resultFont;
    }

    /**
     * Parses the scale field on every call; text that is not a whole number makes parseInt throw
     * NumberFormatException.
     */
    public int getZoom() {
        zoom = Integer.parseInt(zoomarea.getText());
        return zoom;
    }

    /**
     * The scale field has no listener, so it is read only through getZoom.
     */
    public void itemStateChanged(ItemEvent e) {
        previewFont();
    }

    /**
     * Opens the chooser on an action and puts the chosen font on the label.
     */
    static final class LabelFontListener implements ActionListener {
        final FontChooser fc;
        final JLabel theLabel;
        final JFrame f;

        LabelFontListener(FontChooser fontChooser, JLabel tl, JFrame fl) {
            fc = fontChooser;
            theLabel= tl;
            f = fl;
        }

        public void actionPerformed(ActionEvent e) {
            // setVisible blocks here because the dialog was built modal, so the font is read only
            // after OK or Cancel has closed it.
            fc.setVisible(true);
            Font f = fc.getSelectedFont();
            System.out.println("You chose " + f);
            theLabel.setFont(f);
            // The local f shadows the frame field, so the frame is reached through the
            // outer-instance form; packing resizes it for the label's new font.
            LabelFontListener.this.f.pack();
            fc.dispose();
        }
    }
}
