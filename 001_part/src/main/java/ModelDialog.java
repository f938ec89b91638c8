/*
 * Shows a dialog for editing the model name and the calculation description, prefilled from the
 * projectName and calculationName of the CitiesArea passed in. Components exist only when
 * docalculation is true, in which case the dialog is application-modal. Each text field sits at x
 * 20 with its caption to the right at x 480, and all coordinates are multiplied by zoom. OK sets
 * result to 0 and Cancel sets it to 1 before disposing. After the dialog returns, the caller
 * checks result and reads both texts through getModel and getCalculation.
 */
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextArea;

public class ModelDialog extends JDialog {
	/**
	 * 0 after OK, 1 after Cancel; remains -1 when the dialog is closed any other way.
	 */
	public int result = -1;

	protected double zoom;
	
	protected JLabel label1;
	
	JLabel modeltext;   JTextArea model;
	protected JLabel label2;
	JLabel calculationtext;   JTextArea calculation;

	
	public ModelDialog(CitiesArea citiesarea, boolean docalculation) {
		super();
		
		this.zoom = citiesarea.zoom;

		this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE );
		
		if (docalculation) {
		this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        }
		else {
		this.setModalityType(Dialog.ModalityType.MODELESS);
        }
		
		this.setTitle ("Description of the model");
		
		this.setSize ((int) (650*zoom), (int) (250*zoom));

		getContentPane().setLayout(null);
		
		// When false the dialog stays empty and modeless, and model and calculation remain null,
		// so both getters would throw NullPointerException.
		if (docalculation) {

		label1 = new JLabel ("<HTML>Enter name of the model and the description of the calculation</HTML>");
		label1.setFont(citiesarea.myFont);
		label1.setBounds((int)(20*zoom),(int)(10*zoom),(int)(600*zoom),(int)(30*zoom));
		getContentPane().add(label1);

		modeltext = new JLabel ("<HTML>Model name</HTML>");
		modeltext.setFont(citiesarea.myFont);
		modeltext.setBounds((int)(480*zoom),(int)(50*zoom),(int)(100*zoom),(int)(25*zoom));
		getContentPane().add(modeltext);
		// String concatenation turns a null projectName into the text "null" rather than failing.
		model = new JTextArea (""+citiesarea.projectName);
		model.setFont(citiesarea.myFont);
		model.setBounds((int)(20*zoom),(int)(50*zoom),(int)(450*zoom),(int)(25*zoom));
		getContentPane().add(model);

		calculationtext = new JLabel ("<HTML>Calculation description</HTML>");
		calculationtext.setFont(citiesarea.myFont);
		calculationtext.setBounds((int)(480*zoom),(int)(80*zoom),(int)(150*zoom),(int)(25*zoom));
		getContentPane().add(calculationtext);
		calculation = new JTextArea (citiesarea.calculationName);
		calculation.setFont(citiesarea.myFont);
		calculation.setBounds((int)(20*zoom),(int)(80*zoom),(int)(450*zoom),(int)(25*zoom));
		getContentPane().add(calculation);

		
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
	 * Returns the raw text without trimming; because JTextArea accepts Enter, the result can
	 * contain line breaks.
	 */
	public String getModel() {
		return model.getText(); 
	}
	
	public String getCalculation() {
		return calculation.getText();
	}

}
