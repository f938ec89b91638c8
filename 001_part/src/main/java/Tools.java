/*
 * Resizes a check box's or radio button's look-and-feel icons to match its font. Each method
 * paints the default icon at its native size once unselected and once selected. It then scales
 * both images to 70 percent of the font's line height and installs them as the normal and selected
 * icons. Finally it restores the button's original selection.
 */
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.ButtonGroup;
import javax.swing.DefaultButtonModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JRadioButton;
import javax.swing.UIManager;

class Tools {
    public static void scaleCheckBoxIcon(JCheckBox cb) {
        boolean selected = cb.isSelected();
        // The look-and-feel icon draws its mark from the button's current state, so the state is
        // set before each paint.
        cb.setSelected(false);
        FontMetrics fm = cb.getFontMetrics(cb.getFont());
        Icon defaultIcon = UIManager.getIcon("CheckBox.icon");
        // The icon is painted at its native size first; getScaledInstance then shrinks or enlarges
        // the image.
        BufferedImage defaultImage = new BufferedImage(defaultIcon.getIconWidth(), defaultIcon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics g = defaultImage.createGraphics();
        try {
            defaultIcon.paintIcon(cb, g, 0, 0);
        } finally {
            g.dispose();
        }
        // With a font line height of 20 pixels the icon becomes 14 by 14; the int cast truncates,
        // so a height of 15 gives 10.
        Image defaultScaledImage = new ImageIcon(defaultImage).getImage().getScaledInstance((int) (fm.getHeight() * 0.7), (int) (fm.getHeight() * 0.7), Image.SCALE_SMOOTH);
        cb.setIcon(new ImageIcon(defaultScaledImage));
        cb.setSelected(true);
        Icon selectedIcon = UIManager.getIcon("CheckBox.icon");
        BufferedImage selectedImage = new BufferedImage(selectedIcon.getIconWidth(), selectedIcon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
        g = selectedImage.createGraphics();
        try {
            selectedIcon.paintIcon(cb, g, 0, 0);
        } finally {
            g.dispose();
        }
        Image selectedScaledImage = new ImageIcon(selectedImage).getImage().getScaledInstance((int) (fm.getHeight() * 0.7), (int) (fm.getHeight() * 0.7), Image.SCALE_SMOOTH);
        cb.setSelectedIcon(new ImageIcon(selectedScaledImage));
        cb.setSelected(false);
        // Putting back the original selection means calling this leaves the box's checked state as
        // it was.
        cb.setSelected(selected);
    }

    /**
     * Same procedure as scaleCheckBoxIcon, using the radio button icon. A button group refuses to
     * deselect its chosen button and takes a button selected here as its choice, so the button
     * leaves its group while the icons are painted and rejoins it in the state it had on entry.
     */
    public static void scaleRadioButtonIcon(JRadioButton rb) {
        boolean selected = rb.isSelected();
        // A button that is in no group gets null here, which skips both the removal and the later
        // rejoin.
        ButtonGroup group = ((DefaultButtonModel) rb.getModel()).getGroup();
        if (group != null) group.remove(rb);
        rb.setSelected(false);
        FontMetrics fm = rb.getFontMetrics(rb.getFont());
        Icon defaultIcon = UIManager.getIcon("RadioButton.icon");
        BufferedImage defaultImage = new BufferedImage(defaultIcon.getIconWidth(), defaultIcon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics g = defaultImage.createGraphics();
        try {
            defaultIcon.paintIcon(rb, g, 0, 0);
        } finally {
            g.dispose();
        }
        Image defaultScaledImage = new ImageIcon(defaultImage).getImage().getScaledInstance((int) (fm.getHeight() * 0.7), (int) (fm.getHeight() * 0.7), Image.SCALE_SMOOTH);
        rb.setIcon(new ImageIcon(defaultScaledImage));
        rb.setSelected(true);
        Icon selectedIcon = UIManager.getIcon("RadioButton.icon");
        BufferedImage selectedImage = new BufferedImage(selectedIcon.getIconWidth(), selectedIcon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
        g = selectedImage.createGraphics();
        try {
            selectedIcon.paintIcon(rb, g, 0, 0);
        } finally {
            g.dispose();
        }
        Image selectedScaledImage = new ImageIcon(selectedImage).getImage().getScaledInstance((int) (fm.getHeight() * 0.7), (int) (fm.getHeight() * 0.7), Image.SCALE_SMOOTH);
        rb.setSelectedIcon(new ImageIcon(selectedScaledImage));
        rb.setSelected(false);
        rb.setSelected(selected);
        if (group != null) group.add(rb);
    }    
    
}
