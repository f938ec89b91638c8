/*
 * Shows a dialog for the azimuth of the observer's view, prefilled from
 * citiesarea.observer.direction. As in the other dialogs, input components exist only when
 * docalculation is true. OK stores 0 in result and Cancel stores 1, and both dispose the window.
 * The caller reads result after the modal dialog returns, then calls getDirection to parse the
 * field into a double. The dialog only reads the observer; the caller decides whether to write the
 * parsed value back.
 */
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextArea;

public class ObserverDirectionDialog extends JDialog {
	public int result = -1;

	protected double zoom;
	/**
	 * Holds the most recently parsed azimuth; it is updated only when getDirection is called.
	 */
	protected double directionvalue = 0.0;
	
	protected JLabel label1;
	
	JLabel directiontext;   protected JTextArea direction;

	
	public ObserverDirectionDialog(CitiesArea citiesarea, boolean docalculation) {
		super();
		
		this.zoom = citiesarea.zoom;

		this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE );
		
		if (docalculation) {
		this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        }
		else {
		this.setModalityType(Dialog.ModalityType.MODELESS);
        }
		
		this.setTitle ("Direction of view");
		
		this.setSize ((int) (550*zoom), (int) (200*zoom));

		getContentPane().setLayout(null);
		
		// Without docalculation the dialog is an empty modeless window and direction stays null.
		if (docalculation) {

		label1 = new JLabel ("<HTML>Observer's direction of view (for Hammer projection only)</HTML>");
		label1.setFont(citiesarea.myFont);
		label1.setBounds((int)(20*zoom),(int)(10*zoom),(int)(600*zoom),(int)(30*zoom));
		getContentPane().add(label1);

		directiontext = new JLabel ("<HTML>Azimuth of the direction of view (0&deg; to 360&deg;, 0 = north, 90 - east, ...)</HTML>");
		directiontext.setFont(citiesarea.myFont);
		directiontext.setBounds((int)(120*zoom),(int)(50*zoom),(int)(500*zoom),(int)(25*zoom));
		getContentPane().add(directiontext);
		// Concatenation prints the double in Java's form, so a direction of 90 appears as "90.0".
		direction = new JTextArea (""+citiesarea.observer.direction);
		direction.setFont(citiesarea.myFont);
		direction.setBounds((int)(20*zoom),(int)(50*zoom),(int)(90*zoom),(int)(25*zoom));
		getContentPane().add(direction);

		final JButton okbutton = new JButton ("    OK    ");
		okbutton.setFont(citiesarea.myFont);
		okbutton.setBounds((int)(25*zoom),(int)(100*zoom),(int)(100*zoom),(int)(25*zoom));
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
		cancelbutton.setBounds((int)(155*zoom),(int)(100*zoom),(int)(100*zoom),(int)(25*zoom));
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
	 * Double.parseDouble accepts "45" or "45.5" and returns the number as typed, so 400 comes back
	 * as 400.0; empty or non-numeric text throws NumberFormatException.
	 */
	public double getDirection() {
		directionvalue = Double.parseDouble(direction.getText()); 
		return directionvalue;
	}

}
