/*
 * Prompts for two file names, one for a new box and one for its card set, in a modal dialog that
 * the constructor builds and shows. The caller reads boxfilename, cardsetfilename and
 * usercancelled once the constructor returns. OK accepts only when both trimmed names are
 * non-empty and otherwise keeps the dialog open with an error. Browse fills just the card set
 * field from a file chooser.
 */
package zaltarix;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
* A dialog used to prompt the user for a new filename.
*/

public class NewBoxDialog extends JDialog
{
	JFrame owner;
	public String boxfilename;
	public String cardsetfilename;
	public boolean usercancelled;

	JTextField boxfilenamefield;
	JTextField cardsetfilenamefield;
	JButton browsebutton;
	JButton okbutton;
	JButton cancelbutton;

	public NewBoxDialog(JFrame newowner)
	{
		super(newowner);
		owner = newowner;
		boxfilename = "New Box.xml";
		cardsetfilename = "New Card Set.xml";
		// Starts true so that closing the window any way other than an accepted OK leaves the
		// result marked as cancelled.
		usercancelled = true;

		getContentPane().setLayout(new GridLayout(0, 1));
		JPanel p;

		p = new JPanel(new FlowLayout());
		p.add(new JLabel("Please specify file names to use to save the new box and card set."));
		getContentPane().add(p);

		p = new JPanel(new FlowLayout());
		p.add(new JLabel("Box file: "));
		boxfilenamefield = new JTextField(boxfilename, 25);
		p.add(boxfilenamefield);
		getContentPane().add(p);

		p = new JPanel(new FlowLayout());
		p.add(new JLabel("(Warning: If the file exists already it will be overwritten.)"));
		getContentPane().add(p);

		p = new JPanel(new FlowLayout());
		p.add(new JLabel("Card Set file: "));
		cardsetfilenamefield = new JTextField(cardsetfilename, 22);
		p.add(cardsetfilenamefield);
		browsebutton = new JButton("Browse");
		browsebutton.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					//do a file selection window
					JFileChooser fc = new JFileChooser();
					// The chooser opens in the working directory, and the card set field changes
					// only when the user approves a file.
					fc.setCurrentDirectory(new File("."));
					int returnVal = fc.showOpenDialog(owner);
					if (returnVal == JFileChooser.APPROVE_OPTION)
					{
						cardsetfilenamefield.setText(fc.getSelectedFile().getPath());
					}
				}
			}
		);
		p.add(browsebutton);
		getContentPane().add(p);

		p = new JPanel(new FlowLayout());
		p.add(new JLabel("(If the card set exists already it will supply the new box's cards.)"));
		getContentPane().add(p);

		p = new JPanel(new FlowLayout());
		okbutton = new JButton("OK");
		okbutton.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					// Both fields are overwritten with the trimmed text before the check, so after
					// a rejected OK they may hold empty strings while usercancelled is still true.
					boxfilename = boxfilenamefield.getText().trim();
					cardsetfilename = cardsetfilenamefield.getText().trim();
					if (boxfilename.length() > 0 && cardsetfilename.length() > 0)
					{
						usercancelled = false;
						dispose();
					}
					else
						JOptionPane.showMessageDialog(null, "Please specify a different file name.", "Invalid File Name", JOptionPane.ERROR_MESSAGE);
				}
			}
		);
		p.add(okbutton);
		cancelbutton = new JButton("Cancel");
		cancelbutton.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					usercancelled = true;
					dispose();
				}
			}
		);
		p.add(cancelbutton);
		getContentPane().add(p);

		setTitle("New Box");
		pack();
		setLocationRelativeTo(owner);
		setModal(true);
		// Because the dialog is modal, this call blocks until the dialog is disposed or hidden, so
		// the constructor returns only once the user has finished.
		setVisible(true);
	}

} //end of class
