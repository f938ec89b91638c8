import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JLabel;

final class FontChooser$3 implements ActionListener {
final FontChooser fc;
final JLabel theLabel;
final JFrame f;

FontChooser$3(FontChooser fontChooser, JLabel tl, JFrame fl) {
	fc = fontChooser;
	theLabel= tl;
	f = fl;
}

/**
 * The chooser is modal, so this blocks until OK or Cancel; after Cancel the font is null.
 */
public void actionPerformed(ActionEvent e) {
	fc.setVisible(true);
	Font f = fc.getSelectedFont();
	System.out.println("You chose " + f);
	theLabel.setFont(f);
	// The local f shadows the field, so the frame is reached through the qualified name.
	FontChooser$3.this.f.pack();
	fc.dispose();
}
}
