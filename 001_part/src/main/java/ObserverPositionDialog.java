/*
 * Shows a dialog for the observer's latitude and longitude, prefilled from observer.coordy and
 * observer.coordx. Components and modality follow docalculation, as in the other dialogs of this
 * kind. Fields and captions use absolute bounds scaled by zoom. OK stores 0 in result and Cancel
 * stores 1, then the window is disposed. The caller checks result and calls getLatitude and
 * getLongitude, which parse the text fields and cache the values.
 */
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextArea;

public class ObserverPositionDialog extends JDialog {
	public int result = -1;

	protected double zoom;

	/**
	 * Both values are overwritten by their getters; until a getter runs they keep these defaults,
	 * so longitudevalue reads 1.0, not 0.0.
	 */
	protected double latitudevalue = 0.0;
	protected double longitudevalue = 1.0;
	
	protected JLabel label1;
	
	JLabel latitudetext;   protected JTextArea latitude;
	protected JLabel label2;
	JLabel longitudetext;   protected JTextArea longitude;

	
	public ObserverPositionDialog(CitiesArea citiesarea, boolean docalculation) {
		super();
		
		this.zoom = citiesarea.zoom;

		this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE );
		
		if (docalculation) {
		this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        }
		else {
		this.setModalityType(Dialog.ModalityType.MODELESS);
        }
		
		this.setTitle ("Position of the observer");
		
		this.setSize ((int) (450*zoom), (int) (250*zoom));

		getContentPane().setLayout(null);
		
		// When false no fields are created, so both getters throw NullPointerException.
		if (docalculation) {

		label1 = new JLabel ("<HTML>Latitude and longitude of the observer's position</HTML>");
		label1.setFont(citiesarea.myFont);
		label1.setBounds((int)(20*zoom),(int)(10*zoom),(int)(600*zoom),(int)(30*zoom));
		getContentPane().add(label1);

		latitudetext = new JLabel ("<HTML>Latitude of the observer's position (-90&deg; to +90&deg;)</HTML>");
		latitudetext.setFont(citiesarea.myFont);
		latitudetext.setBounds((int)(120*zoom),(int)(50*zoom),(int)(500*zoom),(int)(25*zoom));
		getContentPane().add(latitudetext);
		// Casting to float shortens the printed text, for example 0.30000000000000004 is shown as
		// "0.3", so accepting the dialog unchanged can return a value that differs slightly from
		// the original double.
		latitude = new JTextArea (""+(float)citiesarea.observer.coordy);
		latitude.setFont(citiesarea.myFont);
		latitude.setBounds((int)(20*zoom),(int)(50*zoom),(int)(90*zoom),(int)(25*zoom));
		getContentPane().add(latitude);

		longitudetext = new JLabel ("<HTML>Longitude of the observer's position (-180&deg; to +180&deg;)</HTML>");
		longitudetext.setFont(citiesarea.myFont);
		longitudetext.setBounds((int)(120*zoom),(int)(80*zoom),(int)(500*zoom),(int)(25*zoom));
		getContentPane().add(longitudetext);
		// Longitude is taken from coordx, so the x coordinate holds longitude and the y coordinate
		// holds latitude.
		longitude = new JTextArea (""+(float)citiesarea.observer.coordx);
		longitude.setFont(citiesarea.myFont);
		longitude.setBounds((int)(20*zoom),(int)(80*zoom),(int)(90*zoom),(int)(25*zoom));
		getContentPane().add(longitude);

		final JButton okbutton = new JButton ("    OK    ");
		okbutton.setFont(citiesarea.myFont);
		okbutton.setBounds((int)(25*zoom),(int)(150*zoom),(int)(100*zoom),(int)(25*zoom));
		getContentPane().add(okbutton);
		okbutton.addActionListener(new ActionListener(){
					@Override
					public void actionPerformed(final ActionEvent event) {
						result = 0;
						dispose();
						setVisible(false);
					}		
		});

		final JButton cancelbutton = new JButton ("Cancel");
		cancelbutton.setFont(citiesarea.myFont);
		cancelbutton.setBounds((int)(155*zoom),(int)(150*zoom),(int)(100*zoom),(int)(25*zoom));
		getContentPane().add(cancelbutton);
		cancelbutton.addActionListener(new ActionListener(){
					@Override
					public void actionPerformed(final ActionEvent event) {
						result = 1;
						dispose();
						setVisible(false);
					}		
		});

		}
		
	}
	
	/**
	 * Parses the field as a double and caches it; empty or non-numeric text throws
	 * NumberFormatException, and values beyond ±90 are returned unchanged.
	 */
	public double getLatitude() {
		latitudevalue = Double.parseDouble(latitude.getText()); 
		return latitudevalue;
	}

	/**
	 * Same parsing as getLatitude, applied to the longitude field.
	 */
	public double getLongitude() {
		longitudevalue = Double.parseDouble(longitude.getText()); 
		return longitudevalue;
	}

}
