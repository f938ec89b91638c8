/*
 * Dialog that turns the path in a KML file into an XML city file written under the cities folder
 * of a CitiesArea's data path. The constructor takes the zoom, font and spectrum list from that
 * CitiesArea. Only when built modal does it lay out labelled text fields, a spectrum combo box, a
 * Browse button that stores the chosen KML path, and Create and Close buttons. Create calls
 * convert, which writes the header from the fields and uses findCoordinates to skip to the
 * coordinates tag. It then writes one vertex per coordinate tuple and closes the polygon with the
 * first vertex again. Browse must run before Create, since convert opens the stored input path.
 */
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Scanner;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.filechooser.FileNameExtensionFilter;

public class KmlDialog extends JDialog {

    /**
     * Set to 0 only after convert has written a whole city file; it stays -1 otherwise.
     */
    public int result = -1;
    /**
     * Scale factor copied from the CitiesArea; every position and size is multiplied by it, so
     * zoom 1.5 makes the 650 by 550 dialog 975 by 825.
     */
    protected double zoom;

    JLabel label1;
    JLabel citynametext;
    JTextArea cityname;
    JLabel shortcitynametext;
    JTextArea shortcityname;
    JLabel countrynametext;
    JTextArea countryname;
    JLabel shortcountrynametext;
    JTextArea shortcountryname;
    JLabel populationtext;
    JTextArea population;
    JLabel reflectiontext;
    JTextArea reflection;
    JLabel uplighttext;
    JTextArea uplight;
    JLabel totalpowertext;
    JTextArea totalpower;
    JLabel spectrumtext;
    JComboBox<String> spectrum;
    JFileChooser fileChooser = new JFileChooser();
    JLabel inputfilenametext;
    JLabel inputfiledescription;
    /**
     * Set by the Browse button: the name is shown in the dialog and used in messages, while the
     * absolute path is what convert opens. Both stay null until a file is chosen.
     */
    String inputfilename;
    String inputfilepath;
    JLabel outputfilenametext;
    JLabel outputfiledescription;
    JTextArea outputfilename;
    JButton createbutton;

    /**
     * With modal false, only the title, size and empty null layout are set up; convert reads
     * fields that only the modal branch creates.
     */
    public KmlDialog(final CitiesArea ctsarea, boolean modal) {

	super();

	zoom = ctsarea.zoom;

	// Closing from the title bar only hides the dialog, while the Close button disposes of it.
	setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
	if (modal) {
	    this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
	} else
	    this.setModalityType(Dialog.ModalityType.MODELESS);

	setTitle("Conversion of KML-path to a city-file");
	int width, height;
	width = (int) (650 * zoom);
	height = (int) (550 * zoom);

	setSize(width, height);
	// With no layout manager, every component is placed by setBounds, which is why each bound is
	// multiplied by zoom.
	getContentPane().setLayout(null);

	if (modal) {
	    label1 = new JLabel(
		    "<HTML>Conversion of the KML path-file (Google Earth) to SkyGlow v.6 XML city-file</HTML>");
	    label1.setFont(ctsarea.myFont);
	    label1.setBounds((int) (20 * zoom), (int) (10 * zoom),
		    (int) (600 * zoom), (int) (30 * zoom));
	    getContentPane().add(label1);

	    citynametext = new JLabel(
		    "<HTML>Full-name of the city (mandatory, will be shown in the map)</HTML>");
	    citynametext.setFont(ctsarea.myFont);
	    citynametext.setBounds((int) (180 * zoom), (int) (50 * zoom),
		    (int) (500 * zoom), (int) (25 * zoom));
	    getContentPane().add(citynametext);
	    cityname = new JTextArea("City Name");
	    cityname.setFont(ctsarea.myFont);
	    cityname.setBounds((int) (20 * zoom), (int) (50 * zoom),
		    (int) (150 * zoom), (int) (25 * zoom));
	    getContentPane().add(cityname);

	    shortcitynametext = new JLabel(
		    "<HTML>Shortcut of the city (optional)</HTML>");
	    shortcitynametext.setFont(ctsarea.myFont);
	    shortcitynametext.setBounds((int) (180 * zoom), (int) (80 * zoom),
		    (int) (500 * zoom), (int) (25 * zoom));
	    getContentPane().add(shortcitynametext);
	    shortcityname = new JTextArea("");
	    shortcityname.setFont(ctsarea.myFont);
	    shortcityname.setBounds((int) (40 * zoom), (int) (80 * zoom),
		    (int) (130 * zoom), (int) (25 * zoom));
	    getContentPane().add(shortcityname);

	    countrynametext = new JLabel(
		    "<HTML>Full-name of the country (optional)</HTML>");
	    countrynametext.setFont(ctsarea.myFont);
	    countrynametext.setBounds((int) (180 * zoom), (int) (110 * zoom),
		    (int) (500 * zoom), (int) (25 * zoom));
	    getContentPane().add(countrynametext);
	    countryname = new JTextArea("");
	    countryname.setFont(ctsarea.myFont);
	    countryname.setBounds((int) (40 * zoom), (int) (110 * zoom),
		    (int) (130 * zoom), (int) (25 * zoom));
	    getContentPane().add(countryname);

	    shortcountrynametext = new JLabel(
		    "<HTML>Shortcut of the country (optional, will be shown in the map if set)</HTML>");
	    shortcountrynametext.setFont(ctsarea.myFont);
	    shortcountrynametext.setBounds((int) (180 * zoom),
		    (int) (140 * zoom), (int) (500 * zoom), (int) (25 * zoom));
	    getContentPane().add(shortcountrynametext);
	    shortcountryname = new JTextArea("");
	    shortcountryname.setFont(ctsarea.myFont);
	    shortcountryname.setBounds((int) (40 * zoom), (int) (140 * zoom),
		    (int) (130 * zoom), (int) (25 * zoom));
	    getContentPane().add(shortcountryname);

	    populationtext = new JLabel(
		    "<HTML>Population of the city (mandatory if 'Total lumens' is set to 0)</HTML>");
	    populationtext.setFont(ctsarea.myFont);
	    populationtext.setBounds((int) (180 * zoom), (int) (180 * zoom),
		    (int) (500 * zoom), (int) (25 * zoom));
	    getContentPane().add(populationtext);
	    population = new JTextArea("12345");
	    population.setFont(ctsarea.myFont);
	    population.setBounds((int) (20 * zoom), (int) (180 * zoom),
		    (int) (150 * zoom), (int) (25 * zoom));
	    getContentPane().add(population);

	    totalpowertext = new JLabel(
		    "<HTML>Total lumens produced by the city (0 if unknown)</HTML>");
	    totalpowertext.setFont(ctsarea.myFont);
	    totalpowertext.setBounds((int) (180 * zoom), (int) (210 * zoom),
		    (int) (500 * zoom), (int) (25 * zoom));
	    getContentPane().add(totalpowertext);
	    totalpower = new JTextArea("0");
	    totalpower.setFont(ctsarea.myFont);
	    totalpower.setBounds((int) (20 * zoom), (int) (210 * zoom),
		    (int) (150 * zoom), (int) (25 * zoom));
	    getContentPane().add(totalpower);

	    spectrumtext = new JLabel("Spectrum data file");
	    spectrumtext.setBounds((int) (480 * zoom), (int) (240 * zoom),
		    (int) (120 * zoom), (int) (25 * zoom));
	    spectrumtext.setFont(ctsarea.myFont);
	    getContentPane().add(spectrumtext);
	    spectrum = new JComboBox<>();
	    spectrum.setBounds((int) (20 * zoom), (int) (240 * zoom),
		    (int) (450 * zoom), (int) (25 * zoom));
	    spectrum.setFont(ctsarea.myFont);
	    // Item i comes from entry i of the CitiesArea spectrum array, so convert can map the
	    // selected index straight back to that array.
	    for (int i = 0; i < ctsarea.numberofspectra; i++) {
		spectrum.addItem(ctsarea.spectrum[i].filename + " ("
			+ ctsarea.spectrum[i].name + ")");
	    }
	    getContentPane().add(spectrum);

	    reflectiontext = new JLabel(
		    "<HTML>Surface albedo (0 ... 1)</HTML>");
	    reflectiontext.setFont(ctsarea.myFont);
	    reflectiontext.setBounds((int) (180 * zoom), (int) (280 * zoom),
		    (int) (500 * zoom), (int) (25 * zoom));
	    getContentPane().add(reflectiontext);
	    reflection = new JTextArea("0.15");
	    reflection.setFont(ctsarea.myFont);
	    reflection.setBounds((int) (20 * zoom), (int) (280 * zoom),
		    (int) (150 * zoom), (int) (25 * zoom));
	    getContentPane().add(reflection);
	    uplighttext = new JLabel(
		    "<HTML>Fraction of light emitted directly to the upper hemisphere (0 ... 1)</HTML>");
	    uplighttext.setFont(ctsarea.myFont);
	    uplighttext.setBounds((int) (180 * zoom), (int) (310 * zoom),
		    (int) (500 * zoom), (int) (25 * zoom));
	    getContentPane().add(uplighttext);
	    uplight = new JTextArea("0.1");
	    uplight.setFont(ctsarea.myFont);
	    uplight.setBounds((int) (20 * zoom), (int) (310 * zoom),
		    (int) (150 * zoom), (int) (25 * zoom));
	    getContentPane().add(uplight);

	    JButton button1 = new JButton("Browse...");
	    getContentPane().add(button1);
	    button1.setBounds((int) (120 * zoom), (int) (370 * zoom),
		    (int) (100 * zoom), (int) (25 * zoom));
	    button1.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    // Filters are reset before the KML one is added so that repeated clicks do not stack
		    // filters, and the accept-all filter is turned off so that only .kml files are
		    // offered.
		    fileChooser.resetChoosableFileFilters();
		    fileChooser
			    .addChoosableFileFilter(new FileNameExtensionFilter(
				    "KML path files (*.kml)", "kml"));
		    fileChooser.setAcceptAllFileFilterUsed(false);
		    int returnVal = fileChooser.showOpenDialog(null);
		    if (returnVal == JFileChooser.APPROVE_OPTION) {
			File file = fileChooser.getSelectedFile();
			inputfilepath = file.getAbsolutePath();
			inputfilename = file.getName();
			// inputfilenametext is created further down; this works because the listener runs only
			// after the constructor has finished.
			inputfilenametext.setText(inputfilename);
		    }
		}
	    });

	    inputfilenametext = new JLabel("Browse for the KLM file...");
	    inputfilenametext.setBounds((int) (230 * zoom), (int) (370 * zoom),
		    (int) (360 * zoom), (int) (25 * zoom));
	    inputfilenametext.setFont(ctsarea.myFont);
	    getContentPane().add(inputfilenametext);
	    inputfiledescription = new JLabel("Input KLM file:");
	    inputfiledescription.setBounds((int) (20 * zoom), (int) (370 * zoom),
		    (int) (120 * zoom), (int) (25 * zoom));
	    inputfiledescription.setFont(ctsarea.myFont);
	    getContentPane().add(inputfiledescription);

	    outputfilenametext = new JLabel(
		    "<HTML>Output file name:</HTML>");
	    outputfilenametext.setFont(ctsarea.myFont);
	    outputfilenametext.setBounds((int) (20 * zoom), (int) (400 * zoom),
		    (int) (120 * zoom), (int) (25 * zoom));
	    getContentPane().add(outputfilenametext);
	    outputfilename = new JTextArea("mycity.xml");
	    outputfilename.setFont(ctsarea.myFont);
	    outputfilename.setBounds((int) (120 * zoom), (int) (400 * zoom),
		    (int) (250 * zoom), (int) (25 * zoom));
	    getContentPane().add(outputfilename);

	    JButton button2 = new JButton("Create");
	    getContentPane().add(button2);
	    button2.setBounds((int) (380 * zoom), (int) (400 * zoom),
		    (int) (100 * zoom), (int) (25 * zoom));
	    button2.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    convert(ctsarea);
		}
	    });

	    JButton button3 = new JButton("Close KML converter");
	    button3.setFont(ctsarea.myFont);
	    // The Close button is placed from the scaled height, so at zoom 1 it sits at y 450.
	    button3.setBounds((int) (25 * zoom), (int) (height - 100 * zoom),
		    (int) (300 * zoom), (int) (25 * zoom));
	    getContentPane().add(button3);
	    button3.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    dispose();
		    setVisible(false);
		}
	    });
	}
	
    } // End of constructor KmlDialog()

    void convert(CitiesArea ctsarea) {
	// The output name is used as typed and joined to the cities folder of the data path.
	File cityfile = new File(ctsarea.datapath + "/cities/" + outputfilename.getText());
	// Tells the catch whether the writer was opened, so a file is deleted only when this call
	// created it.
	boolean begun = false;
	try (FileWriter cityF = new FileWriter(cityfile);
	    BufferedWriter cityout = new BufferedWriter(cityF)) {
	    begun = true;
	    // write the header of the file
	    cityout.write("<city>\n");
	    // Each optional tag is written only when its field is non-empty, with the field text
	    // inserted unchanged between spaces.
	    if (!countryname.getText().equals(""))
		cityout.write("  <country> " + countryname.getText()
			+ " </country>\n");
	    if (!shortcountryname.getText().equals(""))
		cityout.write("  <shortCountry> " + shortcountryname.getText()
			+ " </shortCountry>\n");
	    if (!cityname.getText().equals(""))
		cityout.write("  <name> " + cityname.getText() + " </name>\n");
	    if (!shortcityname.getText().equals(""))
		cityout.write("  <shortName> " + shortcityname.getText()
			+ " </shortName>\n");
	    if (!population.getText().equals(""))
		cityout.write("  <population> " + population.getText()
			+ " </population>\n");
	    if (!totalpower.getText().equals(""))
		cityout.write("  <totalPower> "
			+ totalpower.getText()
			+ " </totalPower>  #radiative flux generated by the light source (given in lm or W) - see radiativeCharacteristics\n");
	    // Always 1, so the total power is declared in lumens.
	    cityout.write("  <radiativeCharacteristics> 1 </radiativeCharacteristics>  #totalPower is given in: [0] watts, [1] lumens\n");
	    if (!reflection.getText().equals(""))
		cityout.write("  <reflection> "
			+ reflection.getText()
			+ " </reflection>  #fraction of the light that is isotropically reflected from the ground [-]\n");
	    if (!uplight.getText().equals(""))
		cityout.write("  <uplight> "
			+ uplight.getText()
			+ " </uplight>  #fraction of the light radiated directly into the upward hemisphere [-]\n");
	    // The index picks the spectrum array entry directly. With an empty combo box it is -1, the
	    // access throws, and the outer catch deletes the begun file.
	    int index = spectrum.getSelectedIndex();
	    // The spectrum file is written as a relative path with backslash separators.
	    cityout.write("  <spectrum> <file> ..\\lights\\"
		    + ctsarea.spectrum[index].filename + " </file> </spectrum>\n");
	    cityout.write("  <polygon>\n");

	    FileReader fin = null;
	    BufferedReader input = null;
	    try {
		// With no file chosen the path is null and the reader throws: no city is written.
		fin = new FileReader(this.inputfilepath);
		input = new BufferedReader(fin);
		// The previous values start empty and take only the values of the first tuple.
		String longitude, latitude, altitude, prevlongitude="", prevlatitude="", prevaltitude="";
		// Stays 1 until the first tuple is read; a value still 1 after the loop means no vertex
		// was written.
		int firstvertex = 1;
	    	// Find the "<coordinates>" tag in the input KML file.
		findCoordinates(input);
		String s, s2="";
		// Collects the rest of the file into one string, a space for each line ending that readLine drops.
		while ((s = input.readLine()) != null) {
		    s2 += s + " ";
		}
		// Each "lon,lat[,alt]" tuple is one token; the closing tag is set apart from the last one.
		// "14.42,50.08,0 14.43,50.09,0" gives vertices (50.08, 14.42), (50.09, 14.43), then
		// (50.08, 14.42) again.
		s2 = s2.replaceAll("\\s*,\\s*", ",").replace("</coordinates>", " </coordinates> ").trim();
    		Scanner sc = new Scanner(s2);
    		while (sc.hasNext()) {
		    // A token without a comma has no tuple[1], so the array access throws and the whole
		    // conversion fails.
		    String[] tuple = sc.next().split(",");
		    longitude = tuple[0];
		    // Parsing ends at the closing tag or at end of input.
	    	    if (longitude.equalsIgnoreCase("</coordinates>")) break;
		    latitude = tuple[1];
		    // The altitude is optional and is dropped.
		    altitude = tuple.length > 2 ? tuple[2] : "";
		    if (firstvertex!=0) {
			prevlatitude = latitude;
			prevlongitude = longitude;
			prevaltitude = altitude;
			firstvertex = 0;
		    }
	    	    cityout.write("<vertex> <latitude> " + latitude + " </latitude> <longitude> " + longitude + " </longitude> </vertex>\n");
    	        }
	    	sc.close(); 
	    	input.close();
		// A path with no tuples has written no vertex; throwing here sends it to the outer catch,
		// which deletes the file.
		if (firstvertex != 0) throw new IOException("no coordinates in '" + inputfilename + "'");
	    	// Writing the first vertex again closes the polygon.
	    	cityout.write("<vertex> <latitude> " + prevlatitude + " </latitude> <longitude> " + prevlongitude + " </longitude> </vertex>\n");
	    } catch (Exception er) {
		// The stack trace is printed and the exception passed on, so the outer catch also reports
		// it and removes the begun file.
		er.printStackTrace();
		throw er;
	    } finally {
		// Closes the reader here too for the case where an exception skipped the close above.
		if (input != null) input.close();
	    }
	    // Reached only when every vertex was written, so the polygon and city tags are closed only
	    // on a complete path.
	    cityout.write("  </polygon>\n");
	    cityout.write("</city>\n");
	    // Closing here flushes the buffered text before success is reported; the automatic close
	    // that follows has nothing left to write.
	    cityout.close();

	    System.out.println("City '" + cityname.getText()
		    + "' was succesfully created from '" + inputfilename + "'");
	    // Reached only after the success message, so callers can tell a written file from a failed
	    // conversion.
	    result = 0;

	} catch (Exception e) {
	    // Failures reading the KML file or creating or writing the output file are reported on
	    // stderr, and a city file that was begun is removed.
	    System.err.println("Error writing file: " + outputfilename.getText() + " "
		    + e.getMessage());
	    if (begun) cityfile.delete();
	}
    }
    
    /**
     * Reads one character at a time through a 15-character window, wide enough for the
     * 13-character tag. It stops right after the tag's closing '>', so the caller's next readLine
     * starts with the coordinate text. At end of input it returns without finding the tag; convert
     * then reads nothing, finds no tuples and throws.
     */
    void findCoordinates(BufferedReader input) {
        String s = "               ";
        try {
            int ch;
            while (s.indexOf("<coordinates>") == -1) {
                if ((ch = input.read()) == -1) return;
                // Dropping the first character and appending the new one keeps the window at 15
                // characters, so the tag is found wherever it ends.
                s = s.substring(1) + (char) ch;
            }
        }  catch(IOException e) {System.out.println("error");}
    }
    
    
}
