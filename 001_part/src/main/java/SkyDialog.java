/*
 * Presents a modal, four-tab dialog for editing the cloud, aerosol, horizon-masking and
 * output-unit settings held in ctsarea.observer. The constructor places every component at
 * absolute positions scaled by ctsarea.zoom. It fills the four combo boxes from ctsarea's cloud,
 * albedo, asymmetry and horizont arrays, then calls dataFromProgramToDialog to copy the observer's
 * current values in and opens the tab chosen by index. On OK, actionPerformed first checks that
 * every number field parses, then dataFromDialogToProgram writes everything back and result
 * becomes 0. Cancel sets result to 1 and leaves the observer untouched.
 */
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

public class SkyDialog extends JDialog implements ActionListener  
{
	/**
	 * Supplies the font, the zoom factor, the spectrum lists and the observer object that this
	 * dialog reads at construction and writes on OK.
	 */
	CitiesArea ctsarea;
	/**
	 * Tab shown when the dialog opens, following the addTab order: 0 Clouds, 1 Aerosols, 2
	 * Horizon, 3 Outputs.
	 */
	int index;
	JLabel label1,label2,label14,label17,label18,label19,label20;
	public JCheckBox renderclouds;
	public JTextArea altitude, topaltitude, coverage, density, seed;
	public JRadioButton cloudless, cloudy;
	ButtonGroup buttongroup1;
	public JComboBox<String> combobox1, combobox2, combobox3;
	public JTextArea othickness, angstrom, scale_height, gradient;
	JLabel label3,label4,label5,label6,label12,label13,label16,label15,label7;
	public JComboBox<String> combobox4;
	public JRadioButton nomasking, maskingfile;
	ButtonGroup buttongroup2;
	JLabel label8,label9,label10,label11;
	public JTextArea lambdamin, lambdamax;
	public JRadioButton lumens, watts;
	ButtonGroup buttongroup3;
	public JButton button1,button2;
	/**
	 * Outcome for the caller: 0 after OK, 1 after Cancel; it stays 2 if the window's close button
	 * hides the dialog before either button is pressed.
	 */
	public int result=2;
	int winsizex,winsizey;
	File programpath;
	JTabbedPane tabbedPane;

	// Constructor 
	public SkyDialog(CitiesArea cts, int i) 
	{	
		ctsarea=cts;
		// Every size and position below is a base pixel value times zoom, truncated by the int
		// cast; with zoom 1.5 the window becomes 900 by 540 and the OK button's x of 155 becomes
		// 232.
		double zoom=ctsarea.zoom;
		index=i;		
		programpath = new File(SkyGlow.class.getProtectionDomain().getCodeSource().getLocation().getPath());
		// Closing only hides the dialog, so its components and their current text survive and the
		// same instance can be shown again.
		this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		// Application modality makes a caller's setVisible(true) block until OK or Cancel hides
		// the dialog, so result can be read once that call returns.
		this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		this.setTitle("Local conditions and outputs");
		this.winsizex=(int)(600*zoom);
		this.winsizey=(int)(360*zoom);
		this.setSize(winsizex, winsizey);
		// With a null layout nothing is sized automatically; each component appears only where its
		// setBounds call puts it.
		this.getContentPane().setLayout(null);

		button1 = new JButton("OK");
		// The buttons sit at y=275, below the tabbed pane whose height is 260, so they stay
		// visible whichever tab is selected.
		button1.setBounds((int)(155*zoom),(int)(275*zoom),(int)(100*zoom),(int)(25*zoom));
		button1.setFont(ctsarea.myFont);
		button1.addActionListener(this);
		button1.setActionCommand("OK");
		this.getContentPane().add(button1);

		button2 = new JButton("Cancel");
		button2.setBounds((int)(275*zoom),(int)(275*zoom),(int)(100*zoom),(int)(25*zoom));
		button2.setFont(ctsarea.myFont);
		button2.addActionListener(this);
		button2.setActionCommand("Cancel");
		this.getContentPane().add(button2);
		
		//TABBED PANE
		tabbedPane = new JTabbedPane();
		tabbedPane.setBounds((int)(0*zoom),(int)(0*zoom),(int)(585*zoom),(int)(260*zoom));
		tabbedPane.setFont(ctsarea.myFont);
        // JDialog.add forwards to the content pane, so the tabbed pane shares the same null layout
        // as the two buttons.
        this.add(tabbedPane);
        
        //Clouds tab
        JPanel panel1 = new JPanel();
        panel1.setLayout(null);
        tabbedPane.addTab("Clouds", null, panel1,"Set the parameters of the clouds");
        
        //Aerosols tab
        JPanel panel2 = new JPanel();
        panel2.setLayout(null);
        tabbedPane.addTab("Aerosols", null, panel2,"Set the parameters of the aerosols");        
        
        //Horizont tab
        JPanel panel3 = new JPanel();
        panel3.setLayout(null);
        tabbedPane.addTab("Horizon", null, panel3,"Set the horizon masking profile");        

        //Output Settings tab
        JPanel panel4 = new JPanel();
        panel4.setLayout(null);
        tabbedPane.addTab("Outputs", null, panel4,"Set the output units");        
		
		//Clouds -----------------------------------
		buttongroup1=new ButtonGroup();
		cloudless=new JRadioButton("Cloudless");
		cloudless.setBounds((int)(10*zoom),(int)(10*zoom),(int)(100*zoom),(int)(25*zoom));
		cloudless.setFont(ctsarea.myFont);
		// A Swing component has only one parent, so the panel1.add on the next line moves the
		// button from the content pane into the Clouds tab; the same pairing recurs for the
		// components below.
		this.getContentPane().add(cloudless);
		panel1.add(cloudless);
		// The group keeps at most one of Cloudless and Cloudy selected; both start unselected
		// until dataFromProgramToDialog picks one.
		buttongroup1.add(cloudless);				

		cloudy=new JRadioButton("Cloudy:");
		cloudy.setBounds((int)(10*zoom),(int)(40*zoom),(int)(100*zoom),(int)(25*zoom));
		cloudy.setFont(ctsarea.myFont);
		this.getContentPane().add(cloudy);
		panel1.add(cloudy);
		buttongroup1.add(cloudy);						
		
		// The checkbox's initial state is taken from observer.render here rather than in
		// dataFromProgramToDialog; any value other than 1 leaves it unchecked.
		if(ctsarea.observer.render==1)
			renderclouds=new JCheckBox("<HTML>Render<BR>cloud field</HTML>",true);		    
		else
			renderclouds=new JCheckBox("<HTML>Render<BR>cloud field</HTML>",false);
		renderclouds.setBounds((int)(10*zoom),(int)(105*zoom),(int)(100*zoom),(int)(75*zoom));
		renderclouds.setFont(ctsarea.myFont);
		this.getContentPane().add(renderclouds);
		panel1.add(renderclouds);
		
		
		altitude = new JTextArea("");
		this.getContentPane().add(altitude);
		panel1.add(altitude);
		altitude.setBounds((int)(130*zoom),(int)(40*zoom),(int)(70*zoom),(int)(25*zoom));
		altitude.setFont(ctsarea.myFont);
		label1=new JLabel("Altitude of the cloud base [km]");
		label1.setBounds((int)(210*zoom),(int)(40*zoom),(int)(350*zoom),(int)(25*zoom));
		label1.setFont(ctsarea.myFont);
		this.getContentPane().add(label1);
		panel1.add(label1);

		
		topaltitude = new JTextArea("");
		label17=new JLabel("Altitude of the cloud top [km]");
		label17.setBounds((int)(210*zoom),(int)(40*zoom),(int)(350*zoom),(int)(25*zoom));
		label17.setFont(ctsarea.myFont);
		this.getContentPane().add(label17);

		coverage= new JTextArea("");
		this.getContentPane().add(coverage);
		panel1.add(coverage);
		coverage.setBounds((int)(130*zoom),(int)(70*zoom),(int)(70*zoom),(int)(25*zoom));
		coverage.setFont(ctsarea.myFont);				
		label18=new JLabel("Cloud fraction [-]   (0=cloudless, 0.1-0.2=cumulus, 1=stratus)");
		label18.setBounds((int)(210*zoom),(int)(70*zoom),(int)(350*zoom),(int)(25*zoom));
		label18.setFont(ctsarea.myFont);
		this.getContentPane().add(label18);
		panel1.add(label18);

		density= new JTextArea("");
		label19=new JLabel("Cloud density [-]   (0=transparent, ..., 1=dense)");

		seed = new JTextArea("");
		this.getContentPane().add(seed);
		panel1.add(seed);
		seed.setBounds((int)(130*zoom),(int)(130*zoom),(int)(70*zoom),(int)(25*zoom));
		seed.setFont(ctsarea.myFont);		
		label20=new JLabel("Seed of random cloud pattern [-]  (negative=fully random)");
		label20.setBounds((int)(210*zoom),(int)(130*zoom),(int)(350*zoom),(int)(25*zoom));
		label20.setFont(ctsarea.myFont);
		this.getContentPane().add(label20);
		panel1.add(label20);

		label14=new JLabel("Spectral albedo (select data file):");
		label14.setBounds((int)(130*zoom),(int)(170*zoom),(int)(300*zoom),(int)(25*zoom));
		label14.setFont(ctsarea.myFont);
		this.getContentPane().add(label14);
		panel1.add(label14);

		combobox1 = new JComboBox<String>();
		combobox1.setBounds((int)(130*zoom),(int)(195*zoom),(int)(400*zoom),(int)(25*zoom));
		combobox1.setFont(ctsarea.myFont);
		// Entry i shows cloud[i] as "filename (name)", so the selected index stored in the
		// observer is a position in that array.
		for(int i1=0; i1<ctsarea.numberofclouds ; i1++)
			combobox1.addItem(ctsarea.cloud[i1].filename+" ("+ctsarea.cloud[i1].name+")");
		this.getContentPane().add(combobox1);
		panel1.add(combobox1);
		
		//Aerosols -----------------------------------
		othickness = new JTextArea("");
		othickness.setBounds((int)(10*zoom),(int)(12*zoom),(int)(50*zoom),(int)(25*zoom));
		othickness.setFont(ctsarea.myFont);
		this.getContentPane().add(othickness);
		panel2.add(othickness);
		label3=new JLabel("Reference erosol optical thickness at 500 nm");
		label3.setBounds((int)(70*zoom),(int)(10*zoom),(int)(400*zoom),(int)(25*zoom));
		label3.setFont(ctsarea.myFont);
		this.getContentPane().add(label3);
		panel2.add(label3);

		angstrom = new JTextArea("");
		angstrom.setBounds((int)(10*zoom),(int)(42*zoom),(int)(50*zoom),(int)(25*zoom));
		angstrom.setFont(ctsarea.myFont);
		this.getContentPane().add(angstrom);
		panel2.add(angstrom);
		label4=new JLabel("Angstrom exponent");
		label4.setBounds((int)(70*zoom),(int)(40*zoom),(int)(400*zoom),(int)(25*zoom));
		label4.setFont(ctsarea.myFont);
		this.getContentPane().add(label4);
		panel2.add(label4);

		scale_height = new JTextArea("");
		scale_height.setBounds((int)(10*zoom),(int)(72*zoom),(int)(50*zoom),(int)(25*zoom));
		scale_height.setFont(ctsarea.myFont);
		this.getContentPane().add(scale_height);
		panel2.add(scale_height);
		label5=new JLabel("Scale height for the molecular atmosphere [km]");
		label5.setBounds((int)(70*zoom),(int)(70*zoom),(int)(400*zoom),(int)(25*zoom));
		label5.setFont(ctsarea.myFont);
		this.getContentPane().add(label5);
		panel2.add(label5);

		gradient = new JTextArea("");
		gradient.setBounds((int)(10*zoom),(int)(102*zoom),(int)(50*zoom),(int)(25*zoom));
		gradient.setFont(ctsarea.myFont);
		this.getContentPane().add(gradient);
		panel2.add(gradient);
		label6=new JLabel("Vertical gradient of the aerosol concentration [1/km]");
		label6.setBounds((int)(70*zoom),(int)(100*zoom),(int)(400*zoom),(int)(25*zoom));
		label6.setFont(ctsarea.myFont);
		this.getContentPane().add(label6);
		panel2.add(label6);
										

		label16=new JLabel("Data files for:");
		label16.setBounds((int)(10*zoom),(int)(135*zoom),(int)(250*zoom),(int)(25*zoom));
		label16.setFont(ctsarea.myFont);
		this.getContentPane().add(label16);
		panel2.add(label16);

		label12=new JLabel("single scattering albedo:");
		label12.setBounds((int)(10*zoom),(int)(165*zoom),(int)(160*zoom),(int)(25*zoom));
		label12.setFont(ctsarea.myFont);
		this.getContentPane().add(label12);
		panel2.add(label12);

		combobox2 = new JComboBox<String>();
		combobox2.setBounds((int)(170*zoom),(int)(165*zoom),(int)(350*zoom),(int)(25*zoom));
		combobox2.setFont(ctsarea.myFont);
		// Same mapping as the cloud list: entry i stands for albedo[i].
		for(int i1=0; i1<ctsarea.numberofalbedos ; i1++)
			combobox2.addItem(ctsarea.albedo[i1].filename+" ("+ctsarea.albedo[i1].name+")");
		this.getContentPane().add(combobox2);
		panel2.add(combobox2);

		label13=new JLabel("asymmetry parameter:");
		label13.setBounds((int)(10*zoom),(int)(195*zoom),(int)(160*zoom),(int)(25*zoom));
		label13.setFont(ctsarea.myFont);
		this.getContentPane().add(label13);
		panel2.add(label13);

		combobox3 = new JComboBox<String>();
		combobox3.setBounds((int)(170*zoom),(int)(195*zoom),(int)(350*zoom),(int)(25*zoom));
		combobox3.setFont(ctsarea.myFont);
		// Entry i stands for asymmetry[i].
		for(int i1=0; i1<ctsarea.numberofasymmetries ; i1++)
			combobox3.addItem(ctsarea.asymmetry[i1].filename+" ("+ctsarea.asymmetry[i1].name+")");
		this.getContentPane().add(combobox3);
		panel2.add(combobox3);

		//Horizont tab ---------------------------------------------------		
		buttongroup2=new ButtonGroup();
		nomasking=new JRadioButton("No light blocking objects near horizon");
		nomasking.setBounds((int)(10*zoom),(int)(10*zoom),(int)(340*zoom),(int)(25*zoom));
		nomasking.setFont(ctsarea.myFont);
		this.getContentPane().add(nomasking);
		panel3.add(nomasking);
		buttongroup2.add(nomasking);				

		maskingfile=new JRadioButton("Masking file:");
		maskingfile.setBounds((int)(10*zoom),(int)(40*zoom),(int)(240*zoom),(int)(25*zoom));
		maskingfile.setFont(ctsarea.myFont);
		this.getContentPane().add(maskingfile);
		panel3.add(maskingfile);
		buttongroup2.add(maskingfile);				

		combobox4 = new JComboBox<String>();
		combobox4.setBounds((int)(30*zoom),(int)(70*zoom),(int)(440*zoom),(int)(25*zoom));
		combobox4.setFont(ctsarea.myFont);
		// Entry i stands for horizont[i]; the list is filled regardless of which masking button is
		// chosen.
		for(int i1=0; i1<ctsarea.numberofhorizonts ; i1++)
			combobox4.addItem(ctsarea.horizont[i1].filename+" ("+ctsarea.horizont[i1].name+")");
		this.getContentPane().add(combobox4);
		panel3.add(combobox4);
				
		//Output Settings----------------------------
		label15=new JLabel("Output characteristics: ");
		label15.setFont(ctsarea.myFont);
		label15.setBounds((int)(10*zoom),(int)(10*zoom),(int)(400*zoom),(int)(25*zoom));
		this.getContentPane().add(label15);
		panel4.add(label15);

		buttongroup3=new ButtonGroup();		
		lumens=new JRadioButton("Visual (lumen, lux, cd/m2)");		
		lumens.setBounds((int)(10*zoom),(int)(40*zoom),(int)(340*zoom),(int)(25*zoom));
		lumens.setFont(ctsarea.myFont);
		this.getContentPane().add(lumens);
		panel4.add(lumens);
		buttongroup3.add(lumens);				


		watts=new JRadioButton("Energetic (W, W/m2, W/m2/sr)");		
		watts.setBounds((int)(10*zoom),(int)(70*zoom),(int)(340*zoom),(int)(25*zoom));
		watts.setFont(ctsarea.myFont);
		this.getContentPane().add(watts);
		panel4.add(watts);
		buttongroup3.add(watts);				
		
		// The limits printed around the wavelength fields are read from ctsarea.maxlambdamin and
		// ctsarea.minlambdamax once, at construction.
		label8=new JLabel(ctsarea.maxlambdamin+" <=" );
		label8.setBounds((int)(40*zoom),(int)(130*zoom),(int)(400*zoom),(int)(25*zoom));
		label8.setFont(ctsarea.myFont);
		this.getContentPane().add(label8);
		panel4.add(label8);

		lambdamin = new JTextArea("");
		lambdamin.setBounds((int)(100*zoom),(int)(132*zoom),(int)(50*zoom),(int)(25*zoom));
		lambdamin.setFont(ctsarea.myFont);
		this.getContentPane().add(lambdamin);
		panel4.add(lambdamin);
		

		label11=new JLabel("<   lambda [nm]   <");
		label11.setBounds((int)(160*zoom),(int)(130*zoom),(int)(120*zoom),(int)(25*zoom));
		label11.setFont(ctsarea.myFont);
		this.getContentPane().add(label11);
		panel4.add(label11);

		lambdamax = new JTextArea("");
		lambdamax.setBounds((int)(270*zoom),(int)(132*zoom),(int)(50*zoom),(int)(25*zoom));
		lambdamax.setFont(ctsarea.myFont);
		this.getContentPane().add(lambdamax);
		panel4.add(lambdamax);
		
		label9=new JLabel("<= "+ctsarea.minlambdamax);
		label9.setBounds((int)(330*zoom),(int)(130*zoom),(int)(400*zoom),(int)(25*zoom));
		label9.setFont(ctsarea.myFont);
		this.getContentPane().add(label9);
		panel4.add(label9);

		label10=new JLabel("Wavelength limit (for energetic output only):" );
		label10.setBounds((int)(30*zoom),(int)(100*zoom),(int)(400*zoom),(int)(25*zoom));
		label10.setFont(ctsarea.myFont);
		this.getContentPane().add(label10);
		panel4.add(label10);						
											
		Tools.scaleRadioButtonIcon(cloudless);
		Tools.scaleRadioButtonIcon(cloudy);
		Tools.scaleRadioButtonIcon(nomasking);
		Tools.scaleRadioButtonIcon(maskingfile);
		Tools.scaleRadioButtonIcon(lumens);
		Tools.scaleRadioButtonIcon(watts);
	
		// Values are loaded before the tab is chosen; JTabbedPane.setSelectedIndex throws
		// IndexOutOfBoundsException unless index is -1 or one of the four tabs.
		dataFromProgramToDialog();
		tabbedPane.setSelectedIndex(index);
		
	}


	public void actionPerformed (ActionEvent e)
	{
		String command = e.getActionCommand();
		if( command.equals( "OK" ))
		{
			// A field that fails to parse throws NumberFormatException here, before any field is
			// written: the observer and result keep their values, and the dialog stays open.
			for (JTextArea t : new JTextArea[] {altitude, topaltitude, coverage, density, othickness, angstrom, scale_height, gradient, lambdamin, lambdamax})
				Double.parseDouble(t.getText());
			// The seed must be an integer: 3.0 fails here though it would pass a double parse, and
			// unlike Double.parseDouble, which trims surrounding whitespace, Integer.parseInt
			// rejects a trailing newline typed into the text area.
			Integer.parseInt(seed.getText());
			// Reached only after every parse above succeeded, so the write-back cannot stop midway
			// on bad text.
			dataFromDialogToProgram();
			result=0;
			// result is not reset when the dialog is shown again, so a later close by the window
			// button reports this outcome.
			setVisible(false);
			System.out.println("Sky conditions and output settings were updated");
		}
		if( command.equals( "Cancel" ))
		{
			// Cancel writes nothing to the observer, but the edited text stays in the widgets,
			// because dataFromProgramToDialog runs only from the constructor.
			result=1;
			setVisible(false);
		}
	}


	//From data to dialog
	void dataFromProgramToDialog()
	{
		//Clouds
		altitude.setText(String.valueOf(ctsarea.observer.altitude));
		// String.valueOf on a double gives a form that parses back to the same value, e.g. 2
		// becomes "2.0", so an untouched field survives the OK round trip unchanged.
		topaltitude.setText(String.valueOf(ctsarea.observer.topaltitude));
		coverage.setText(String.valueOf(ctsarea.observer.coverage));
		density.setText(String.valueOf(ctsarea.observer.density));
		seed.setText(String.valueOf(ctsarea.observer.seed));
		// clouds 0 selects Cloudy and 1 selects Cloudless; any other value selects neither, and
		// dataFromDialogToProgram then keeps the old value unless the user picks one.
		switch(ctsarea.observer.clouds) {
		case 0:
			cloudy.setSelected(true);
			cloudless.setSelected(false);
			break;
		case 1:
			cloudless.setSelected(true);
			cloudy.setSelected(false);
			break;
		}
		// JComboBox.setSelectedIndex throws IllegalArgumentException for an index below -1 or at
		// or past the list size, so clouddataindex must fit the list filled in the constructor; -1
		// clears the selection.
		combobox1.setSelectedIndex(ctsarea.observer.clouddataindex);
		//Aerosols
		othickness.setText(String.valueOf(ctsarea.observer.othickness));			
		angstrom.setText(String.valueOf(ctsarea.observer.angstrom));		
		scale_height.setText(String.valueOf(ctsarea.observer.scale_height));
		gradient.setText(String.valueOf(ctsarea.observer.gradient));
		// The albedo and asymmetry indexes follow the same range rule against their own lists.
		combobox2.setSelectedIndex(ctsarea.observer.albedodataindex);
		combobox3.setSelectedIndex(ctsarea.observer.asymmetrydataindex);
		//Horizont
		switch(ctsarea.observer.masking) {
		case 0:
			nomasking.setSelected(true);
			maskingfile.setSelected(false);
			break;
		case 1:
			nomasking.setSelected(false);
			maskingfile.setSelected(true);
			break;
		}	
		// The saved file index is shown even when masking is 0.
		combobox4.setSelectedIndex(ctsarea.observer.maskingfileindex);
		//Outputs
		switch(ctsarea.observer.outputunit) {
		case 0:
			watts.setSelected(true);
			 lumens.setSelected(false);
			break;
		case 1:
			watts.setSelected(false);
			lumens.setSelected(true);
			break;
		}	
		lambdamin.setText(String.valueOf(ctsarea.observer.lambdamin));			
		lambdamax.setText(String.valueOf(ctsarea.observer.lambdamax));		
	}


	//OK button - from dialog to data
	void dataFromDialogToProgram()
	{
		//Clouds 
		ctsarea.observer.clouddataindex=combobox1.getSelectedIndex();
		// Fields are assigned one by one, so a caller that skips the checks in actionPerformed and
		// passes bad text would leave the earlier fields updated when a later parse throws;
		// clouddataindex above becomes -1 if the combo box has no selection.
		ctsarea.observer.altitude=Double.parseDouble(altitude.getText());
		ctsarea.observer.topaltitude=Double.parseDouble(topaltitude.getText());
		ctsarea.observer.coverage=Double.parseDouble(coverage.getText());
		ctsarea.observer.density=Double.parseDouble(density.getText());
		ctsarea.observer.seed=Integer.parseInt(seed.getText());
		// Each radio pair maps back to the codes used when loading; if neither button of a pair is
		// selected, the matching observer field keeps its previous value.
		if(cloudy.isSelected()) ctsarea.observer.clouds=0;
		if(cloudless.isSelected()) ctsarea.observer.clouds=1;
		// The checkbox becomes render 1 when ticked and 0 otherwise, matching the test in the
		// constructor.
		if(renderclouds.isSelected()) ctsarea.observer.render=1;
		else ctsarea.observer.render=0;
		
		//Aerosols
		ctsarea.observer.othickness = Double.parseDouble(othickness.getText());
		ctsarea.observer.angstrom = Double.parseDouble(angstrom.getText());
		ctsarea.observer.scale_height = Double.parseDouble(scale_height.getText());
		ctsarea.observer.gradient = Double.parseDouble(gradient.getText());
		ctsarea.observer.albedodataindex=combobox2.getSelectedIndex();
		ctsarea.observer.asymmetrydataindex=combobox3.getSelectedIndex();
		//Horizont
		if(nomasking.isSelected()) ctsarea.observer.masking=0;
		// The file index is stored even when no masking is chosen, so the observer keeps the file
		// selection for a later switch back to masking.
		ctsarea.observer.maskingfileindex=combobox4.getSelectedIndex();
		if(maskingfile.isSelected()) ctsarea.observer.masking=1;
		//Output
		if(lumens.isSelected()) ctsarea.observer.outputunit=1;
		// The wavelengths are copied as typed; the limits shown on the Outputs tab are not applied
		// here.
		ctsarea.observer.lambdamin = Double.parseDouble(lambdamin.getText());
		ctsarea.observer.lambdamax = Double.parseDouble(lambdamax.getText());
		if(watts.isSelected()) ctsarea.observer.outputunit=0;
	}
	


};
