import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JLabel;

final class FontChooser$4 implements ActionListener {
final FontChooser fc;
final JLabel theLabel;
final JFrame f;

FontChooser$4(FontChooser fontChooser, JLabel tl, JFrame fl) {
	fc = fontChooser;
	theLabel= tl;
	f = fl;
}

/**
 * Blocks here until the modal chooser closes; Cancel leaves a null font.
 */
public void actionPerformed(ActionEvent e) {
	fc.setVisible(true);
	Font f = fc.getSelectedFont();
	System.out.println("You chose " + f);
	theLabel.setFont(f);
	// Qualified name needed because the local f hides the frame field.
	FontChooser$4.this.f.pack();
	fc.dispose();
}
}
