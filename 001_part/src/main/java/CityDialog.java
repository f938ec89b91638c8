/*
 * Builds a modal dialog for the city at one index of ctsarea.mesto and, on OK, writes the edited
 * values into that City object. Every widget sits at fixed coordinates scaled by ctsarea.zoom,
 * with field, label and radio building the repeated parts. The two combo boxes list the loaded
 * spectra and CEF data in array order, so a selected index maps straight back to ctsarea.spectrum
 * or ctsarea.cef. The caller stays blocked in setVisible(true) until OK, Cancel or closing hides
 * the dialog, and can then read result.
 */
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;

/**
 * Modal settings of one city: its light values and its light emission function (CEF). The values
 * are written into ctsarea.mesto[n] only on OK.
 */
public class CityDialog extends JDialog implements ActionListener {
	CitiesArea ctsarea;
	/**
	 * The same object as ctsarea.mesto[n], not a copy, so the assignments in actionPerformed
	 * change the loaded city directly.
	 */
	City city;
	/**
	 * 0 after OK, 1 after Cancel, -1 if closed from the window frame.
	 */
	public int result = -1;
	public JTextArea population, totalpower, reflection, uplight;
	public JRadioButton watts, lumens, cosine, garstang, datafile;
	ButtonGroup buttongroup1, buttongroup2;
	public JComboBox<String> spectrum, cef;
	public JButton button1, button2;

	public CityDialog(CitiesArea cts, int n) {
		ctsarea = cts;
		city = ctsarea.mesto[n];
		double zoom = ctsarea.zoom;
		// Closing only hides the dialog, so the caller's setVisible call returns and result stays
		// -1.
		this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		this.setTitle("Settings of the city " + city.fullcityname);
		this.setSize((int) (520 * zoom), (int) (400 * zoom));
		getContentPane().setLayout(null);

		population = field(String.valueOf(city.population), 10, "Population of the city");
		totalpower = field(String.valueOf(city.totalpower), 40, "Total lumens (0 = based on the population)");
		label("Total lumens given in:", 20, 70, 160);
		buttongroup1 = new ButtonGroup();
		watts = radio("watts", buttongroup1, 180, 70, 100);
		lumens = radio("lumens", buttongroup1, 290, 70, 100);
		// A value other than 0 or 1 leaves both buttons unselected, and OK then keeps the old
		// value.
		watts.setSelected(city.radiativecharacteristics == 0);
		lumens.setSelected(city.radiativecharacteristics == 1);
		reflection = field(String.valueOf(city.reflection), 100, "Reflection from the ground (0 ... 1)");
		uplight = field(String.valueOf(city.uplight), 130, "Uplight, emitted directly upwards (0 ... 1)");

		label("Spectrum of the lights (select data file):", 20, 165, 450);
		spectrum = new JComboBox<String>();
		spectrum.setBounds((int) (20 * zoom), (int) (190 * zoom), (int) (470 * zoom), (int) (25 * zoom));
		spectrum.setFont(ctsarea.myFont);
		int selected = -1;
		for (int i = 0; i < ctsarea.numberofspectra; i++) {
			spectrum.addItem(ctsarea.spectrum[i].filename + " (" + ctsarea.spectrum[i].name + ")");
			if (ctsarea.spectrum[i].filename.equals(city.spectrumfile)) selected = i;
		}
		// A city whose spectrumfile isn't among the loaded spectra gets index -1, so nothing is
		// selected and OK leaves its spectrumfile as it is.
		spectrum.setSelectedIndex(selected);
		getContentPane().add(spectrum);

		label("Light emission function of the city (CEF):", 20, 225, 450);
		buttongroup2 = new ButtonGroup();
		cosine = radio("cosine", buttongroup2, 20, 250, 110);
		garstang = radio("Garstang", buttongroup2, 140, 250, 120);
		datafile = radio("data file:", buttongroup2, 270, 250, 120);
		cosine.setSelected(city.ceftype == 0);
		garstang.setSelected(city.ceftype == 1);
		datafile.setSelected(city.ceftype == 2);
		cef = new JComboBox<String>();
		cef.setBounds((int) (20 * zoom), (int) (280 * zoom), (int) (470 * zoom), (int) (25 * zoom));
		cef.setFont(ctsarea.myFont);
		// The CEF list is matched the same way; with ceftype 0 or 1 the ceffile is still kept and
		// saved.
		selected = -1;
		for (int i = 0; i < ctsarea.numberofcefs; i++) {
			cef.addItem(ctsarea.cef[i].filename + " (" + ctsarea.cef[i].name + ")");
			if (ctsarea.cef[i].filename.equals(city.ceffile)) selected = i;
		}
		cef.setSelectedIndex(selected);
		getContentPane().add(cef);

		button1 = new JButton("OK");
		button1.setBounds((int) (140 * zoom), (int) (325 * zoom), (int) (100 * zoom), (int) (25 * zoom));
		button1.setFont(ctsarea.myFont);
		button1.addActionListener(this);
		button1.setActionCommand("OK");
		getContentPane().add(button1);

		button2 = new JButton("Cancel");
		button2.setBounds((int) (260 * zoom), (int) (325 * zoom), (int) (100 * zoom), (int) (25 * zoom));
		button2.setFont(ctsarea.myFont);
		button2.addActionListener(this);
		button2.setActionCommand("Cancel");
		getContentPane().add(button2);
	}

	/**
	 * A 110-wide text area at the left with its label to the right, in row y.
	 */
	JTextArea field(String value, int y, String text) {
		JTextArea t = new JTextArea(value);
		// Each bound is multiplied by zoom and truncated; for example, width 110 at zoom 1.5
		// becomes 165 pixels.
		t.setBounds((int) (20 * ctsarea.zoom), (int) (y * ctsarea.zoom), (int) (110 * ctsarea.zoom), (int) (25 * ctsarea.zoom));
		t.setFont(ctsarea.myFont);
		getContentPane().add(t);
		label(text, 140, y, 370);
		return t;
	}

	void label(String text, int x, int y, int w) {
		JLabel l = new JLabel(text);
		l.setBounds((int) (x * ctsarea.zoom), (int) (y * ctsarea.zoom), (int) (w * ctsarea.zoom), (int) (25 * ctsarea.zoom));
		l.setFont(ctsarea.myFont);
		getContentPane().add(l);
	}

	/**
	 * Buttons of one group exclude each other; the constructor then selects the one that matches
	 * the city.
	 */
	JRadioButton radio(String text, ButtonGroup group, int x, int y, int w) {
		JRadioButton r = new JRadioButton(text);
		r.setBounds((int) (x * ctsarea.zoom), (int) (y * ctsarea.zoom), (int) (w * ctsarea.zoom), (int) (25 * ctsarea.zoom));
		r.setFont(ctsarea.myFont);
		Tools.scaleRadioButtonIcon(r);
		group.add(r);
		getContentPane().add(r);
		return r;
	}

	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		if (command.equals("OK")) {
			// All numbers are parsed before anything is written, so a bad entry changes nothing.
			double p = Double.parseDouble(population.getText());
			// A NumberFormatException from any of these ends the handler before setVisible(false),
			// so the dialog stays open with the entries.
			double t = Double.parseDouble(totalpower.getText());
			double r = Double.parseDouble(reflection.getText());
			double u = Double.parseDouble(uplight.getText());
			city.population = p;
			city.totalpower = t;
			city.reflection = r;
			city.uplight = u;
			if (watts.isSelected()) city.radiativecharacteristics = 0;
			if (lumens.isSelected()) city.radiativecharacteristics = 1;
			// The combo box index equals the array index because the items were added in array
			// order; -1 means nothing is chosen.
			if (spectrum.getSelectedIndex() >= 0) city.spectrumfile = ctsarea.spectrum[spectrum.getSelectedIndex()].filename;
			if (cosine.isSelected()) city.ceftype = 0;
			if (garstang.isSelected()) city.ceftype = 1;
			if (datafile.isSelected()) city.ceftype = 2;
			if (cef.getSelectedIndex() >= 0) city.ceffile = ctsarea.cef[cef.getSelectedIndex()].filename;
			result = 0;
			setVisible(false);
			System.out.println("Settings of the city " + city.fullcityname + " were updated");
		}
		// Cancel only hides the dialog; every write happens in the OK branch.
		if (command.equals("Cancel")) {
			result = 1;
			setVisible(false);
		}
	}
}
