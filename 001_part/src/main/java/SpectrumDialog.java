/*
 * Builds a dialog that turns a two-column text file into a spectrum file, with every control
 * placed by hand at base pixel positions scaled by the area's zoom. Browse stores the chosen
 * file's absolute path and name in fields and shows the name on a label. Create calls convert,
 * which reads that path, writes tagged lines into the lights folder under the area's data path and
 * asks the area to reload its spectra. Browse has to come before Create: without it convert gets a
 * null path and only prints the error. result is -1 until one conversion finishes, then 0.
 */
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextArea;

/**
 * Converts a text file of two number columns (wavelength in nm, value) into a spectrum-file under
 * the data path's lights folder.
 */
public class SpectrumDialog extends JDialog {

    /**
     * convert sets this to 0 only after both files are closed; nothing here sets it back, so once
     * 0 it stays 0 even if later conversions fail.
     */
    public int result = -1;
    /**
     * Copied once from the area when the dialog is built, so a later zoom change on the area does
     * not rescale an existing dialog.
     */
    protected double zoom;

    JLabel label1;
    JFileChooser fileChooser = new JFileChooser();
    JLabel inputfilenametext;
    JLabel inputfiledescription;
    String inputfilename;
    String inputfilepath;
    JLabel spectrumnametext;
    JTextArea spectrumname;
    JLabel spectrumdescriptiontext;
    JTextArea spectrumdescription;
    JLabel outputfilenametext;
    JTextArea outputfilename;

    public SpectrumDialog(final CitiesArea ctsarea, boolean modal) {

	super();
	zoom = ctsarea.zoom;
	// The frame's close button only hides the dialog, so it can be shown again with its typed
	// values kept.
	setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
	if (modal) {
	    this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
	} else
	    this.setModalityType(Dialog.ModalityType.MODELESS);

	setTitle("Conversion of a text-file to a spectrum-file");
	int width, height;
	// Every size and position is a base value times zoom, truncated by the int cast; for example,
	// zoom 1.5 turns 650 by 350 into 975 by 525.
	width = (int) (650 * zoom);
	height = (int) (350 * zoom);
	setSize(width, height);
	// With no layout manager, each control below needs its own setBounds; otherwise it has zero
	// size and does not show.
	getContentPane().setLayout(null);

	// Controls are built only for a modal dialog; otherwise all of these fields stay null.
	if (modal) {
	    label1 = new JLabel(
		    "<HTML>Conversion of a text-file with two columns (wavelength in nm, value) to SkyGlow v.6 XML spectrum-file</HTML>");
	    label1.setFont(ctsarea.myFont);
	    label1.setBounds((int) (20 * zoom), (int) (10 * zoom),
		    (int) (600 * zoom), (int) (30 * zoom));
	    getContentPane().add(label1);

	    inputfiledescription = new JLabel("Input text file:");
	    inputfiledescription.setBounds((int) (20 * zoom), (int) (50 * zoom),
		    (int) (120 * zoom), (int) (25 * zoom));
	    inputfiledescription.setFont(ctsarea.myFont);
	    getContentPane().add(inputfiledescription);
	    JButton button1 = new JButton("Browse...");
	    button1.setFont(ctsarea.myFont);
	    button1.setBounds((int) (140 * zoom), (int) (50 * zoom),
		    (int) (100 * zoom), (int) (25 * zoom));
	    getContentPane().add(button1);
	    button1.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    if (fileChooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
			File file = fileChooser.getSelectedFile();
			inputfilepath = file.getAbsolutePath();
			inputfilename = file.getName();
			// inputfilenametext is created after this listener is registered, but the listener
			// runs only on a click after the constructor has finished, so the label exists by
			// then.
			inputfilenametext.setText(inputfilename);
		    }
		}
	    });
	    inputfilenametext = new JLabel("Browse for the text file...");
	    inputfilenametext.setBounds((int) (250 * zoom), (int) (50 * zoom),
		    (int) (360 * zoom), (int) (25 * zoom));
	    inputfilenametext.setFont(ctsarea.myFont);
	    getContentPane().add(inputfilenametext);

	    spectrumnametext = new JLabel("<HTML>Spectrum name:</HTML>");
	    spectrumnametext.setFont(ctsarea.myFont);
	    spectrumnametext.setBounds((int) (20 * zoom), (int) (90 * zoom),
		    (int) (120 * zoom), (int) (25 * zoom));
	    getContentPane().add(spectrumnametext);
	    spectrumname = new JTextArea("My spectrum");
	    spectrumname.setFont(ctsarea.myFont);
	    spectrumname.setBounds((int) (140 * zoom), (int) (90 * zoom),
		    (int) (250 * zoom), (int) (25 * zoom));
	    getContentPane().add(spectrumname);

	    spectrumdescriptiontext = new JLabel("<HTML>Description:</HTML>");
	    spectrumdescriptiontext.setFont(ctsarea.myFont);
	    spectrumdescriptiontext.setBounds((int) (20 * zoom), (int) (120 * zoom),
		    (int) (120 * zoom), (int) (25 * zoom));
	    getContentPane().add(spectrumdescriptiontext);
	    spectrumdescription = new JTextArea("");
	    spectrumdescription.setFont(ctsarea.myFont);
	    spectrumdescription.setBounds((int) (140 * zoom), (int) (120 * zoom),
		    (int) (460 * zoom), (int) (25 * zoom));
	    getContentPane().add(spectrumdescription);

	    outputfilenametext = new JLabel("<HTML>Output file name:</HTML>");
	    outputfilenametext.setFont(ctsarea.myFont);
	    outputfilenametext.setBounds((int) (20 * zoom), (int) (150 * zoom),
		    (int) (120 * zoom), (int) (25 * zoom));
	    getContentPane().add(outputfilenametext);
	    outputfilename = new JTextArea("my_spectrum.xml");
	    outputfilename.setFont(ctsarea.myFont);
	    outputfilename.setBounds((int) (140 * zoom), (int) (150 * zoom),
		    (int) (250 * zoom), (int) (25 * zoom));
	    getContentPane().add(outputfilename);

	    JButton button2 = new JButton("Create");
	    button2.setFont(ctsarea.myFont);
	    button2.setBounds((int) (400 * zoom), (int) (150 * zoom),
		    (int) (100 * zoom), (int) (25 * zoom));
	    getContentPane().add(button2);
	    button2.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    // The area is captured from the constructor argument, so convert writes under whatever
		    // data path the area holds at the time of the click.
		    convert(ctsarea);
		}
	    });

	    JButton button3 = new JButton("Close spectrum converter");
	    button3.setFont(ctsarea.myFont);
	    button3.setBounds((int) (25 * zoom), (int) (230 * zoom),
		    (int) (300 * zoom), (int) (25 * zoom));
	    getContentPane().add(button3);
	    button3.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    // Disposes and then hides; the frame's close button, by contrast, only hides.
		    dispose();
		    setVisible(false);
		}
	    });
	}
    } // End of constructor SpectrumDialog()

    /**
     * Writes the spectrum-file in the format SpectrumMixDialog writes, one keypoint per line of two
     * numbers, and reads the spectra again so the new one is in the lists at once.
     */
    void convert(CitiesArea ctsarea) {
	try {
	    BufferedReader input = new BufferedReader(new FileReader(inputfilepath));
	    // The output name is used exactly as typed and placed under the lights folder, and an
	    // existing file with that name is overwritten.
	    BufferedWriter writer = new BufferedWriter(new FileWriter(ctsarea.datapath + "/lights/" + outputfilename.getText()));
	    // An empty name or description leaves its tag out of the file entirely.
	    if (!spectrumname.getText().equals(""))
		writer.write("<name> " + spectrumname.getText() + " </name>\n\n");
	    if (!spectrumdescription.getText().equals(""))
		writer.write("<comment> " + spectrumdescription.getText() + " </comment>\n\n");
	    writer.write("<interpolation> linear </interpolation>\n\n");
	    String s;
	    while ((s = input.readLine()) != null) {
		// Space, tab, comma and semicolon all separate tokens, so both 500,0.3 and 500 0.3 give
		// the same pair; any tokens after the second are ignored.
		StringTokenizer st = new StringTokenizer(s, " \t,;");
		// Lines that don't start with two numbers (headers, empty lines) are skipped.
		try {
		    double key = Double.parseDouble(st.nextToken());
		    double value = Double.parseDouble(st.nextToken());
		    writer.write("<keypoint> <key> " + key + " </key> <value> " + value + " </value> </keypoint>\n");
		} catch (Exception ex) {
		}
	    }
	    input.close();
	    writer.close();
	    System.out.println("Spectrum '" + spectrumname.getText() + "' was succesfully created from '" + inputfilename + "'");
	    result = 0;
	    // The reload runs only on success; a failed read or write jumps to the catch, leaving
	    // result unchanged and the spectra not reloaded.
	    ctsarea.readSpectra();
	} catch (Exception e) {
	    // Every failure, including a missing input file, is only printed, and the dialog stays
	    // open for another attempt.
	    System.err.println("Error writing file: " + outputfilename.getText() + "\n" + e.getMessage());
	}
    }
}
