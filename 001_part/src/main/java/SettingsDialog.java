/*
 * A settings window that takes its zoom, font and current values from a CitiesArea and lets the
 * user edit a supersampling factor and a sample count. In modal mode it places labels, two
 * prefilled text areas and OK/Cancel buttons at fixed positions scaled by zoom. In modeless mode
 * it only sets the title and size. Each button stores its choice in result and closes the window,
 * after which the caller reads result and parses the fields through the two getters.
 */
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

public class SettingsDialog extends JDialog
	{  public int
		result= -1;
		protected double
		zoom;
		/**
		 * Holds 3500 only until getSamples replaces it with the parsed field text.
		 */
		protected int
		samplesvalue= 3500;
		protected double
		supersamplingvalue= 1;
		protected JLabel
		label1;
		JLabel
		supersamplingtext;
		protected JTextArea
		supersampling;
		protected JLabel
		label2;
		JLabel
		samplestext;
		protected JTextArea
		samples;
		public SettingsDialog //2 kinds of dialog: modal with 2 text areas and buttons, or an empty modeless one
		( CitiesArea upperclass, boolean modal ) 
		{  zoom= upperclass.zoom; 
		
			// Closing through the window frame only hides the dialog and leaves result at -1.
			setDefaultCloseOperation( WindowConstants.HIDE_ON_CLOSE ); 
			if( modal )
				{ setModalityType( Dialog.ModalityType.APPLICATION_MODAL );
					// BLOCKS all top windows output until dialog closed
				}
			else{ setModalityType( Dialog.ModalityType.MODELESS ); // doesnt block output of other windows
				}
			setTitle( "Settings of precision and resolution" );
		  // Every size and position is multiplied by zoom and truncated, so zoom 1.5 gives a 975
		  // by 375 window.
		  setSize( (int)(650*zoom), (int)(250*zoom) );
			// With no layout manager, setBounds alone decides where each component appears.
			getContentPane().setLayout( null ); // absolute positioning
			if( modal )
				{ label1= new JLabel( "<HTML>Resolution of the model of cities and of the calculated picture of the sky (both influence the calculation speed)</HTML>" );
		
					label1.setFont( upperclass.myFont );
					label1.setBounds( (int)(20*zoom), (int)(10*zoom), (int)(600*zoom), (int)(30*zoom) );
					getContentPane().add( label1 );
				//.....................................................................................
					supersamplingtext= new JLabel( "<HTML>Resolution of the model of cities. Enter any number, e.g. 0.03=low, 0.1=normal, 0.3=high.</HTML>" );
		
					supersamplingtext.setFont( upperclass.myFont );
					supersamplingtext.setBounds( (int)(80*zoom), (int)(50*zoom), (int)(500*zoom), (int)(25*zoom) );
					getContentPane().add( supersamplingtext );

					// Prefilled with the caller's current value so that OK without edits keeps it.
					supersampling= new JTextArea( Double.toString( upperclass.supersampling ) );
		
					supersampling.setFont( upperclass.myFont );
					supersampling.setBounds( (int)(20*zoom), (int)(50*zoom), (int)(50*zoom), (int)(25*zoom) );
					getContentPane().add( supersampling );
				//..................................................................................:
					samplestext= new JLabel( "<HTML>Resolution of calculated sky pattern. Enter any number, 3500 is recommended.</HTML>" );
		
					samplestext.setFont( upperclass.myFont );
					samplestext.setBounds( (int)(80*zoom), (int)(80*zoom), (int)(500*zoom), (int)(25*zoom) );
					getContentPane().add( samplestext );

					samples= new JTextArea( upperclass.samples+"" );
			
					samples.setFont( upperclass.myFont );
					samples.setBounds( (int)(20*zoom), (int)(80*zoom), (int)(50*zoom), (int)(25*zoom) );
					getContentPane().add( samples );
				//..........................................................................
					JButton okbutton= new JButton( "    OK    " );		
					okbutton.setFont( upperclass.myFont );
					okbutton.setBounds( (int)(25*zoom), (int)(150*zoom), (int)(100*zoom), (int)(25*zoom) );
					getContentPane().add( okbutton );
					okbutton.addActionListener( new ActionListener()
					{ public void actionPerformed( ActionEvent ae ) 
								{  result= 0; // OK
									// For a modal dialog, closing it lets the caller's blocked
									// setVisible(true) call return so it can check result.
									dispose(); setVisible( false );
								}
					} 
					);
			//..............................................................		
					JButton cancelbutton= new JButton( "Cancel" );		
					cancelbutton.setFont( upperclass.myFont );
					cancelbutton.setBounds( (int)(155*zoom), (int)(150*zoom), (int)(100*zoom), (int)(25*zoom) );
					getContentPane().add( cancelbutton );
					cancelbutton.addActionListener( new ActionListener()
					{ public void actionPerformed( ActionEvent ae ) 
								{  result= 1; // Cancel
									dispose(); setVisible( false );
								}
					} 
					);
				}
		} //SettingsDialog constructor    
//==========================================================================================
		public double getSupersampling() 
		{ supersamplingvalue= Double.parseDouble( supersampling.getText() );
					// The text areas exist only in the modal dialog, and non-numeric text makes
					// the parse above throw NumberFormatException.
					return supersamplingvalue;
		}
//...............................................................................................
		public int getSamples() 
		{ samplesvalue= Integer.parseInt( samples.getText() );
					// Integer.parseInt accepts only whole numbers, so text such as 3500.0 throws
					// NumberFormatException.
					return samplesvalue;
		}
//...............................................................................................
	}
