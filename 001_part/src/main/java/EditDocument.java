/*
 * Shows a text file in an editable window and writes it back. open reads the file into the text
 * area, remembers its path, titles the window with it and makes it visible. The only menu item,
 * File > Save, is wired to this object's actionPerformed, which overwrites that remembered path
 * with the area's text. The window stays hidden until open succeeds, so Save is reachable only
 * after a path is set.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A text window: open shows a file in the text area ta, and File > Save writes the edited text
 * back to the same file.
 */
public class EditDocument extends JFrame implements ActionListener {
	JTextArea ta = new JTextArea();
	String path;

	public EditDocument() {
		setSize(700, 500);
		getContentPane().add(new JScrollPane(ta));
		JMenuBar menubar = new JMenuBar();
		JMenu menu = new JMenu("File");
		JMenuItem save = new JMenuItem("Save");
		save.addActionListener(this);
		menu.add(save);
		menubar.add(menu);
		setJMenuBar(menubar);
	}

	/**
	 * Loads the file into the text area and shows the window titled with its path.
	 */
	public void open(String path) throws IOException {
		try (FileReader fr = new FileReader(path)) {
			ta.read(fr, path);
		}
		// The path is stored only after the read succeeds, so a failed open leaves the earlier
		// path and title unchanged.
		this.path = path;
		setTitle(path);
		setVisible(true);
	}

	public void actionPerformed(ActionEvent e) {
		try (FileWriter fw = new FileWriter(path)) {
			ta.write(fw);
			System.out.println(path + " saved");
		} catch (IOException ex) {
			// A failed save is only reported on standard output; the edited text stays in the area
			// for another try.
			System.out.println("Problem to save " + path);
		}
	}
}
