/*
 * Shows a dialog warning that the current cities will be replaced by cities within a radius around
 * the observer. When docalculation is true it also asks for that radius in km and offers OK and
 * Cancel buttons. Every component is placed at absolute coordinates scaled by the zoom copied from
 * CitiesArea. OK sets result to 0 and Cancel sets it to 1, and both close the window. The caller
 * reads result once the modal dialog returns and then calls getDistance to parse the radius.
 */
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextArea;

public class LoadCitiesDialog extends JDialog {
	/**
	 * Stays -1 if the window is closed from its title bar, because HIDE_ON_CLOSE hides the dialog
	 * without touching this field.
	 */
	public int result = -1;

	protected double zoom;
	protected int maxdistance = 100;
	
	protected JLabel label1;
	
	JLabel distancetext;   protected JTextArea distancearea;

	
	public LoadCitiesDialog(CitiesArea citiesarea, boolean docalculation) {
		super();
		
		this.zoom = citiesarea.zoom;

		this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE );
		
		// Modal only when input is requested, so the caller's setVisible(true) blocks until OK or
		// Cancel closes the dialog.
		if (docalculation) {
		this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        }
		else {
		this.setModalityType(Dialog.ModalityType.MODELESS);
        }
		
		this.setTitle ("Load cities near the observer");
		
		this.setSize ((int) (320*zoom), (int) (250*zoom));

		// With no layout manager each component needs setBounds; for example zoom 1.5 turns the
		// 320 by 250 window into 480 by 375.
		getContentPane().setLayout(null);
		
		label1 = new JLabel ("<HTML>You are going to remove current cities and to load new cities located within given radius around the observer.</HTML>");
		label1.setFont(citiesarea.myFont);
		label1.setBounds((int)(10*zoom),(int)(10*zoom),(int)(280*zoom),(int)(100*zoom));
		getContentPane().add(label1);

		// Without docalculation the dialog has only the warning text, and distancearea stays null,
		// so getDistance throws NullPointerException.
		if (docalculation)
		{
		
		distancetext = new JLabel ("<HTML>Radius in km:</HTML>");
		distancetext.setFont(citiesarea.myFont);
		distancetext.setBounds((int)(55*zoom),(int)(100*zoom),(int)(100*zoom),(int)(25*zoom));
		getContentPane().add(distancetext);
		distancearea = new JTextArea (""+maxdistance);
		distancearea.setFont(citiesarea.myFont);
		distancearea.setBounds((int)(155*zoom),(int)(100*zoom),(int)(50*zoom),(int)(25*zoom));
		getContentPane().add(distancearea);
		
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
	 * Integer.parseInt throws NumberFormatException for text such as "12.5", " 100" or an empty
	 * field; otherwise the parsed value also replaces maxdistance.
	 */
	public int getDistance() {
		maxdistance = Integer.parseInt(distancearea.getText()); 
		return maxdistance;
	}

}
