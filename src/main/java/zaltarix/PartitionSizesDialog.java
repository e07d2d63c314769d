/*
 * Lets the user edit a list of integer partition sizes as comma-separated text in a modal dialog,
 * with a read-only message shown above. The constructor blocks until OK or Cancel, and the caller
 * then reads sizes and usercancelled. The two private helpers convert between the array and its
 * text form. Any entry that does not parse replaces the whole result with a fixed default list.
 */
package zaltarix;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
* A dialog used to provide the user with a user interface for changing the
* partition sizes.
*/

public class PartitionSizesDialog extends JDialog
{
	JFrame owner;
	public int[] sizes;
	public boolean usercancelled;

	JTextField sizesfield;
	JButton okbutton;
	JButton cancelbutton;

	private String getsizesstring(int[] input)
	{
		// A null array produces the default list as text.
		if (input == null)
			return "10, 35, 75, 180, 300, 560";
		String result = "";
		for (int index = 0; index < input.length; index++)
			result += input[index] + ", ";
		// Removes the trailing separator, so {10, 35} builds "10, 35, " and becomes "10, 35".
		result = result.substring(0, result.length() - 2);
		return result;
	}

	private int[] getsizesarray(String input)
	{
		String[] strs = input.split(",");
		int[] values = new int[strs.length];
		for (int index = 0; index < strs.length; index++)
		{
			try
			{
				values[index] = Integer.parseInt(strs[index].trim());
			}
			catch (NumberFormatException nfe)
			{
				// One bad entry discards all the others. For example, "5, x" gives the defaults,
				// and so does an empty field, because it splits into a single empty entry.
				return (new int[] {10, 35, 75, 180, 300, 560});
			}
		}
		return values;
	}

	public PartitionSizesDialog(JFrame newowner, String message)
	{
		super(newowner);
		owner = newowner;
		// The field is pre-filled from these defaults, and they remain the result unless OK parses
		// new text.
		sizes = new int[] {10, 35, 75, 180, 300, 560};

		getContentPane().setLayout(new BorderLayout());
		JPanel lowerpanel = new JPanel(new GridLayout(0, 1));
		JTextArea ta;
		ta = new JTextArea(message, 5, 24);
		ta.setEditable(false);
		ta.setBackground(Color.LIGHT_GRAY);
		ta.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		JPanel p = new JPanel(new FlowLayout());
		p.add(ta);
		getContentPane().add(p, BorderLayout.CENTER);

		p = new JPanel(new FlowLayout());
		p.add(new JLabel("Sizes: "));
		sizesfield = new JTextField(getsizesstring(sizes), 18);
		p.add(sizesfield);
		lowerpanel.add(p);

		p = new JPanel(new FlowLayout());
		okbutton = new JButton("OK");
		okbutton.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					usercancelled = false;
					// The text is parsed only on OK. Cancel leaves sizes at its defaults.
					sizes = getsizesarray(sizesfield.getText());
					dispose();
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
		lowerpanel.add(p);
		getContentPane().add(lowerpanel, BorderLayout.SOUTH);

		setTitle("Partition Sizes");
		pack();
		setLocationRelativeTo(owner);
		setModal(true);
		setVisible(true);
	}

} //end of class
