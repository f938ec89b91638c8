/*
 * Builds a dialog that mixes up to six loaded spectra, each with a user weight, into one new
 * spectrum file under the data path's lights folder. convert drives the work: it finds the
 * photopic perception curve, fills a fixed wavelength grid with set_wavelsout, rates each chosen
 * spectrum with get_lumens, blends them in calculate_new_spectrum and writes the blend as
 * keypoints. Get_spectrum and Get_perception sample the CitiesArea curves by linear interpolation.
 * The grid count countout, the perception index pindex and the lumens array are fields, and they
 * must be filled in that order before the blend is computed.
 */
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextArea;

public class SpectrumMixDialog extends JDialog {

/**
 * Stays -1 until a spectrum is created, which sets 0. Closing the window frame only hides the
 * dialog (HIDE_ON_CLOSE), so result keeps its value.
 */
public int result = -1;
/**
 * Scale factor copied from CitiesArea; every pixel position and size below is multiplied by it.
 */
protected double zoom;
CitiesArea ctsarea;
/**
 * Number of valid entries in wavelout and valueout, set by set_wavelsout; 101 for the default 350
 * to 850 range in steps of 5.
 */
int countout = 0;
/**
 * Index into CA.perception of the curve named photopic, found again on each convert call.
 */
int pindex;
/**
 * Per-row result of get_lumens, in the order of the six spectrum combo boxes.
 */
double[] lumens = new double[6];
int totallumens = 0;
/**
 * Wavelength grid with 256 slots, so lambdamin, lambdamax and dlambda must together give no more
 * than 256 points.
 */
double[] wavelout = new double[256];
/**
 * Blended spectrum value at the wavelength with the same index in wavelout.
 */
double[] valueout = new double[256];
/**
 * Grid start, end and step, used by set_wavelsout and as the divisor in get_lumens.
 */
double dlambda = 5.0, lambdamin = 350.0, lambdamax = 850.0;
JLabel label1;
JLabel weighttext;
JTextArea weight1;
JComboBox<String> spectrum1;
JTextArea weight2;
JComboBox<String> spectrum2;
JTextArea weight3;
JComboBox<String> spectrum3;
JTextArea weight4;
JComboBox<String> spectrum4;
JTextArea weight5;
JComboBox<String> spectrum5;
JTextArea weight6;
JComboBox<String> spectrum6;
JLabel outputfilenametext;
JTextArea outputfilename;
JLabel spectrumnametext;
JTextArea spectrumname;
JLabel spectrumnametext2;
JLabel spectrumdescriptiontext;
JTextArea spectrumdescription;
JButton createbutton;

// Construct this dialog: -----------------------------------------------
public SpectrumMixDialog(CitiesArea CA, boolean modal) {
    zoom = CA.zoom;
	ctsarea = CA;
    setDefaultCloseOperation(HIDE_ON_CLOSE);
    if (modal)
            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
    else
            setModalityType(Dialog.ModalityType.MODELESS);
    setTitle("Mixing spectra to a new spectrum-file");
	// With zoom 1.5 the dialog is 975 by 780 pixels.
	int framew = (int)(650.0 * zoom), frameh = (int)(520.0 * zoom);
    setSize(framew,frameh);
	// With no layout manager, each component's setBounds alone decides where it appears.
	getContentPane().setLayout(null);
	// Components, including the Create button, are added only for a modal dialog; a modeless one
	// stays empty.
	if (modal)
	{
		label1 = new JLabel("<HTML>Mixing spectra to a new spectrum-file according to amount of emitted lumens. The weight can be the amount of lumens emitted by the source or a number proportional to the amount of lumens (percentage, fraction, etc.).</HTML>");
		label1.setFont(CA.myFont);
		label1.setBounds((int)(20.0 * zoom), (int)(10.0 * zoom), (int)(600.0 * zoom), (int)(70.0 * zoom));
		getContentPane().add(label1);
		weighttext = new JLabel("<HTML>Weights:</HTML>");
		weighttext.setFont(CA.myFont);
		weighttext.setBounds((int)(20.0 * zoom), (int)(70.0 * zoom), (int)(200.0 * zoom), (int)(25.0 * zoom));
		getContentPane().add(weighttext);
		weight1 = new JTextArea("0.0");
		weight1.setFont(CA.myFont);
		weight1.setBounds((int)(20.0 * zoom), (int)(100.0 * zoom), (int)(100.0 * zoom), (int)(25.0 * zoom));
		getContentPane().add(weight1);
		spectrum1 = new JComboBox<String>();
		spectrum1.setBounds((int)(130.0 * zoom), (int)(100.0 * zoom), (int)(450.0 * zoom), (int)(25.0 * zoom));
		spectrum1.setFont(CA.myFont);
		// Every combo box lists the spectra in CA.spectrum order, so a selected index can be
		// passed straight to Get_spectrum as the spectrum number.
		for (int spc = 0; spc < CA.numberofspectra; spc++)
		{
			spectrum1.addItem(ctsarea.spectrum[spc].filename + " (" + ctsarea.spectrum[spc].name + ")");
		}
		getContentPane().add(spectrum1);
		weight2 = new JTextArea("0.0");
		weight2.setFont(CA.myFont);
		weight2.setBounds((int)(20.0 * zoom), (int)(130.0 * zoom), (int)(100.0 * zoom), (int)(25.0 * zoom));
		getContentPane().add(weight2);
		spectrum2 = new JComboBox<String>();
		spectrum2.setBounds((int)(130.0 * zoom), (int)(130.0 * zoom), (int)(450.0 * zoom), (int)(25.0 * zoom));
		spectrum2.setFont(CA.myFont);
		for (int spc = 0; spc < CA.numberofspectra; spc++)
		{
			spectrum2.addItem(ctsarea.spectrum[spc].filename + " (" + ctsarea.spectrum[spc].name + ")");
		}
		getContentPane().add(spectrum2);
		weight3 = new JTextArea("0.0");
		weight3.setFont(CA.myFont);
		weight3.setBounds((int)(20.0 * zoom), (int)(160.0 * zoom), (int)(100.0 * zoom), (int)(25.0 * zoom));
		getContentPane().add(weight3);
		spectrum3 = new JComboBox<String>();
		spectrum3.setBounds((int)(130.0 * zoom), (int)(160.0 * zoom), (int)(450.0 * zoom), (int)(25.0 * zoom));
		spectrum3.setFont(CA.myFont);
		for (int spc = 0; spc < CA.numberofspectra; spc++)
		{
			spectrum3.addItem(ctsarea.spectrum[spc].filename + " (" + ctsarea.spectrum[spc].name + ")");
		}
		getContentPane().add(spectrum3);
		weight4 = new JTextArea("0.0");
		weight4.setFont(CA.myFont);
		weight4.setBounds((int)(20.0 * zoom), (int)(190.0 * zoom), (int)(100.0 * zoom), (int)(25.0 * zoom));
		getContentPane().add(weight4);
		spectrum4 = new JComboBox<String>();
		spectrum4.setBounds((int)(130.0 * zoom), (int)(190.0 * zoom), (int)(450.0 * zoom), (int)(25.0 * zoom));
		spectrum4.setFont(CA.myFont);
		for (int spc = 0; spc < CA.numberofspectra; spc++)
		{
			spectrum4.addItem(ctsarea.spectrum[spc].filename + " (" + ctsarea.spectrum[spc].name + ")");
		}
		getContentPane().add(spectrum4);
		weight5 = new JTextArea("0.0");
		weight5.setFont(CA.myFont);
		weight5.setBounds((int)(20.0 * zoom), (int)(220.0 * zoom), (int)(100.0 * zoom), (int)(25.0 * zoom));
		getContentPane().add(weight5);
		spectrum5 = new JComboBox<String>();
		spectrum5.setBounds((int)(130.0 * zoom), (int)(220.0 * zoom), (int)(450.0 * zoom), (int)(25.0 * zoom));
		spectrum5.setFont(CA.myFont);
		for (int spc = 0; spc < CA.numberofspectra; spc++)
		{
			spectrum5.addItem(ctsarea.spectrum[spc].filename + " (" + ctsarea.spectrum[spc].name + ")");
		}
		getContentPane().add(spectrum5);
		weight6 = new JTextArea("0.0");
		weight6.setFont(CA.myFont);
		weight6.setBounds((int)(20.0 * zoom), (int)(250.0 * zoom), (int)(100.0 * zoom), (int)(25.0 * zoom));
		getContentPane().add(weight6);
		spectrum6 = new JComboBox<String>();
		spectrum6.setBounds((int)(130.0 * zoom), (int)(250.0 * zoom), (int)(450.0 * zoom), (int)(25.0 * zoom));
		spectrum6.setFont(CA.myFont);
		for (int spc = 0; spc < CA.numberofspectra; spc++)
		{
			spectrum6.addItem(ctsarea.spectrum[spc].filename + " (" + ctsarea.spectrum[spc].name + ")");
		}
		getContentPane().add(spectrum6);
		spectrumnametext = new JLabel("<HTML>Spectrum name:</HTML>");
		spectrumnametext.setFont(CA.myFont);
		spectrumnametext.setBounds((int)(20.0 * zoom), (int)(300.0 * zoom), (int)(120.0 * zoom), (int)(25.0 * zoom));
		getContentPane().add(spectrumnametext);
		spectrumname = new JTextArea("My mixed spectrum");
		spectrumname.setFont(CA.myFont);
		spectrumname.setBounds((int)(120.0 * zoom), (int)(300.0 * zoom), (int)(250.0 * zoom), (int)(25.0 * zoom));
		getContentPane().add(spectrumname);
		spectrumnametext2 = new JLabel("<HTML>Mandatory, will be shown in the application</HTML>");
		spectrumnametext2.setFont(CA.myFont);
		spectrumnametext2.setBounds((int)(380.0 * zoom), (int)(300.0 * zoom), (int)(290.0 * zoom), (int)(25.0 * zoom));
		getContentPane().add(spectrumnametext2);
		outputfilenametext = new JLabel("<HTML>Output file name:</HTML>");
		outputfilenametext.setFont(CA.myFont);
		outputfilenametext.setBounds((int)(20.0 * zoom), (int)(330.0 * zoom), (int)(120.0 * zoom), (int)(25.0 * zoom));
		getContentPane().add(outputfilenametext);
		outputfilename = new JTextArea("my_mixed_spectrum.xml");
		outputfilename.setFont(CA.myFont);
		outputfilename.setBounds((int)(120.0 * zoom), (int)(330.0 * zoom), (int)(250.0 * zoom), (int)(25.0 * zoom));
		getContentPane().add(outputfilename);
		JButton createbtn = new JButton("Create");
		getContentPane().add(createbtn);
		createbtn.setBounds((int)(380.0 * zoom), (int)(330.0 * zoom), (int)(100.0 * zoom), (int)(25.0 * zoom));
		createbtn.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			// convert reads the weights, selections and texts as they stand at the moment of the
			// click.
			convert(CA);
			}});
		spectrumdescriptiontext = new JLabel("<HTML>Decription:</HTML>");
		spectrumdescriptiontext.setFont(CA.myFont);
		spectrumdescriptiontext.setBounds((int)(20.0 * zoom), (int)(360.0 * zoom), (int)(100.0 * zoom), (int)(25.0 * zoom));
		getContentPane().add(spectrumdescriptiontext);
		spectrumdescription = new JTextArea("");
		spectrumdescription.setFont(CA.myFont);
		spectrumdescription.setBounds((int)(120.0 * zoom), (int)(360.0 * zoom), (int)(460.0 * zoom), (int)(25.0 * zoom));
		getContentPane().add(spectrumdescription);
		JButton closebtn = new JButton("Close spectrum mixer");
		closebtn.setFont(CA.myFont);
		// Placed 100 zoomed pixels above the frame's bottom edge, so it moves with the frame
		// height.
		closebtn.setBounds((int)(25.0 * zoom), (int)(frameh - 100 * zoom), (int)(300.0 * zoom), (int)(25.0 * zoom));
		getContentPane().add(closebtn);
		closebtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
				setVisible(false);
				}});
	}
} // End of constructor

// Convert needed transformation: ---------------------------------------
void convert(CitiesArea CA)
{
	// The typed name is appended to the lights folder as it stands; FileWriter overwrites an
	// existing file of that name.
	File file = new File(CA.datapath + "/lights/" + outputfilename.getText());
	// Becomes true only once the writer has opened, so a failure to create the file never deletes
	// anything.
	boolean begun = false;
	try (FileWriter out = new FileWriter(file); 
			BufferedWriter writer = new BufferedWriter(out)) {
			begun = true;
			// The name and comment tags are written only for non-empty text; the interpolation tag
			// and the keypoints always follow.
			if (!spectrumname.getText().equals(""))
			{
				writer.write("<name> " + spectrumname.getText() + " </name>\n\n");
			}
			if (!spectrumdescription.getText().equals(""))
			{
				writer.write("<comment> " + spectrumdescription.getText() + " </comment>\n\n");
			}
			writer.write("<interpolation> linear </interpolation>\n\n");
			// Get photopic index:
			pindex = 0;
			// If no perception is named photopic in any letter case, pindex ends equal to
			// numberofperceptions.
			while ((pindex < CA.numberofperceptions) && (!CA.perception[pindex].name.equalsIgnoreCase("photopic")))
				pindex++;
			// The grid must exist before get_lumens, which sums over it, and before
			// calculate_new_spectrum.
			set_wavelsout();
			totallumens = 0;
			// All six rows are rated, including those whose weight is zero.
			lumens[0] = get_lumens(spectrum1.getSelectedIndex());
			totallumens += lumens[0];
			lumens[1] = get_lumens(spectrum2.getSelectedIndex());
			totallumens += lumens[1];
			lumens[2] = get_lumens(spectrum3.getSelectedIndex());
			totallumens += lumens[2];
			lumens[3] = get_lumens(spectrum4.getSelectedIndex());
			totallumens += lumens[3];
			lumens[4] = get_lumens(spectrum5.getSelectedIndex());
			totallumens += lumens[4];
			lumens[5] = get_lumens(spectrum6.getSelectedIndex());
			totallumens += lumens[5];
			calculate_new_spectrum();
			for (int out2 = 0; out2 < countout; out2++)
			{
				writer.write("<keypoint> <key> " + wavelout[out2] + " </key> <value> " + valueout[out2] + " </value> </keypoint>\n");
			}
			// Closing here flushes the buffer before readSpectra reloads the spectra, so the new
			// file is complete on disk; the later close by try-with-resources has no further
			// effect.
			writer.close(); 
			System.out.println("Spectrum '" + spectrumname.getText() + "' was succesfully mixed from source spectra");
			// Set only after every keypoint has been written.
			result = 0;
			CA.readSpectra();
		}
		catch (Exception e) 
		{ 
			// Also catches a non-numeric weight (NumberFormatException) and index errors from the
			// spectrum or perception lookups. A spectrum file that was begun is removed.
			System.err.println("Error writing file: " + outputfilename.getText() +  "\n" + e.getMessage()); 
			if (begun) file.delete();
		}
}
//-----------------------------------------------------------------------------------------------------
void set_wavelsout()
{
	// With the default values the grid is 350, 355, …, 850, so countout is 101; the half-step
	// margin in the loop test keeps lambdamax on the grid even if the running sum rounds slightly
	// above it.
	double w = lambdamin;
	countout = 0;
	while (w <= lambdamax + 0.5 * dlambda)
	{
		wavelout[countout] = w;
		w = w + dlambda;
		countout++;
	}
}
//----------------------------------------------------------------------------------------------------
double get_lumens(int snr)
{
	// Sums spectrum times photopic curve at each grid point and divides by dlambda times (countout
	// - 1), which is 5 × 100 = 500 for the default grid. The result serves only as a relative
	// lumen rating for calculate_new_spectrum, and it needs pindex and the grid set first.
	double lum = 0.0;
	// Simple numerical integration:
	for (int out = 0; out < countout; out++)
	{
		lum += Get_spectrum(snr, wavelout[out]) * Get_perception(pindex, wavelout[out]);
	}
	lum /= dlambda * (countout - 1);
	return(lum);
}
//--------------------------------------------------------------------------------------------------------
void calculate_new_spectrum()
{
	// At each grid point the value is the weighted mean Σ(w_i/L_i·S_i) / Σ(w_i/L_i), with w_i the
	// row weight and L_i its lumens. Dividing by L_i gives each source one lumen unit, so the
	// weight sets its share of lumens. Example: weights 2 and 1 with lumens 4 and 1 (other weights
	// 0) give factors 0.5 and 1, so the value is (0.5·S1 + S2) / 1.5.
	double sumW, value, sumWV;
	for (int out = 0; out < countout; out++)
	{
		sumW = 0.0;
		sumWV = 0.0;
		// The weights are parsed again at each grid point; non-numeric text throws
		// NumberFormatException, which reaches the catch in convert.
		sumW += Double.parseDouble(weight1.getText()) / lumens[0];
		sumWV += (Double.parseDouble(weight1.getText()) / lumens[0]) * Get_spectrum(spectrum1.getSelectedIndex(), wavelout[out]);
		sumW += Double.parseDouble(weight2.getText()) / lumens[1];
		sumWV += (Double.parseDouble(weight2.getText()) / lumens[1]) * Get_spectrum(spectrum2.getSelectedIndex(), wavelout[out]);
		sumW += Double.parseDouble(weight3.getText()) / lumens[2];
		sumWV += (Double.parseDouble(weight3.getText()) / lumens[2]) * Get_spectrum(spectrum3.getSelectedIndex(), wavelout[out]);
		sumW += Double.parseDouble(weight4.getText()) / lumens[3];
		sumWV += (Double.parseDouble(weight4.getText()) / lumens[3]) * Get_spectrum(spectrum4.getSelectedIndex(), wavelout[out]);
		sumW += Double.parseDouble(weight5.getText()) / lumens[4];
		sumWV += (Double.parseDouble(weight5.getText()) / lumens[4]) * Get_spectrum(spectrum5.getSelectedIndex(), wavelout[out]);
		sumW += Double.parseDouble(weight6.getText()) / lumens[5];
		sumWV += (Double.parseDouble(weight6.getText()) / lumens[5]) * Get_spectrum(spectrum6.getSelectedIndex(), wavelout[out]);
		value = sumWV / sumW;
		valueout[out] = value;
	}
}

// ************************************************************************************************
// Get value of spectrum number "snr" for wavelength "w":
// ************************************************************************************************
double Get_spectrum(int snr, double w)
{
	// Check boundaries:
	if (w < ctsarea.spectrum[snr].lambda[0])
		return(0.0);
	// Outside the sampled range the spectrum counts as zero, so it adds nothing to the lumens or
	// the blend there.
	if (w > ctsarea.spectrum[snr].lambda[ctsarea.spectrum[snr].numberofpoints - 1])
		return(0.0);
	// Find index of first lambda-value larger than w:
	int pnt = 0;
	// The search relies on ascending lambda values. Because w is at least lambda[0], it stops at
	// pnt 1 or later, so pnt - 1 below is never negative. pnt reaches numberofpoints only when w
	// equals the last lambda, which returns the last value. Example: lambdas 400 and 410 with
	// values 2 and 4 give 3 at w = 405.
	while ((pnt < ctsarea.spectrum[snr].numberofpoints) && !(ctsarea.spectrum[snr].lambda[pnt] > w))
		pnt++;
	// Check at the end of the arrray?
	if (pnt >= ctsarea.spectrum[snr].numberofpoints)
		return(ctsarea.spectrum[snr].value[ctsarea.spectrum[snr].numberofpoints - 1]);
	else
	{
		// Else make a simple interpolation:
		return((ctsarea.spectrum[snr].value[pnt] - ctsarea.spectrum[snr].value[pnt - 1]) 
		/ (ctsarea.spectrum[snr].lambda[pnt] - ctsarea.spectrum[snr].lambda[pnt - 1])
		* (w - ctsarea.spectrum[snr].lambda[pnt - 1]) + ctsarea.spectrum[snr].value[pnt - 1]);
	}
}

// **********************************************************************************************
// Get value of perception number "percnr" for wavelength "w":
// **********************************************************************************************
double Get_perception(int percnr, double w)
{
	// Check boundaries:
	if (w < ctsarea.perception[percnr].lambda[0])
		return(0.0);
	// Same range rule, search and linear interpolation as Get_spectrum, applied to perception
	// curve percnr.
	if (w > ctsarea.perception[percnr].lambda[ctsarea.perception[percnr].numberofpoints - 1])
		return(0.0);
	// Find index of first lambda-value larger than w:
	int pnt = 0;
	while ((pnt < ctsarea.perception[percnr].numberofpoints) && !(ctsarea.perception[percnr].lambda[pnt] > w))
		pnt++;
	// Check at the end of the arrray?
	if (pnt >= ctsarea.perception[percnr].numberofpoints)
		return(ctsarea.perception[percnr].value[ctsarea.perception[percnr].numberofpoints - 1]);
	else
	{
		// Else make a simple interpolation:
		return((ctsarea.perception[percnr].value[pnt] - ctsarea.perception[percnr].value[pnt - 1]) 
		/ (ctsarea.perception[percnr].lambda[pnt] - ctsarea.perception[percnr].lambda[pnt - 1])
		* (w - ctsarea.perception[percnr].lambda[pnt - 1]) + ctsarea.perception[percnr].value[pnt - 1]);
	}
}

} // End of class definition
