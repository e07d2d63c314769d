package zaltarix;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Flashcard window that works through the word lists level by level, moving each shown line from a
 * level's "left" list to its "known" or "add" list and saving that level's files after every move.
 */
public class WordListVacuum extends JFrame
{
	private JLabel thissessionlabel	= new JLabel ("");
	private JLabel thislevellabel	= new JLabel ("");
	private JLabel totallabel	= new JLabel ("");
	private JPanel mcdpp		= new JPanel (new FlowLayout ());
	private MetaCardDisplayPanel mcdp;
	private JButton flipbutton;
	private JButton knowitbutton;
	private JButton additbutton;
	private JButton loadbutton;
	private JButton savebutton;
	private JLabel messages = new JLabel ("");
	private InputStreamReader isr;
	private StringReader sr;
	private BufferedReader br;
	private OutputStreamWriter osw;

	int cardsthissession	= 0;
	int totalcardspersession	= 200;
	Vector leftv	= new Vector ();	// 2D vector of Strings
	Vector knownv	= new Vector ();
	Vector addv	= new Vector ();
	Vector addqueue	= new Vector ();
	/**
	 * Levels run from 1 to totallevels. In leftv, knownv and addv, level n is the inner Vector at
	 * index n - 1.
	 */
	int totallevels = 4;
	int currentlevel = totallevels;
	String currentline = null;
	boolean questionphase = true;

	public WordListVacuum () throws IOException
	{
		loadAll ();
		// Set up the GUI
		getContentPane ().setLayout (new BorderLayout ());
		{
			JPanel p = new JPanel ();
			{
				p.setLayout (new BoxLayout (p, BoxLayout.Y_AXIS));
				{
					JPanel p2 = new JPanel (new FlowLayout ());
					{
						p2.add (thissessionlabel);
					}
					p.add (p2);
				}
				{
					JPanel p2 = new JPanel (new FlowLayout ());
					{
						p2.add (thislevellabel);
					}
					p.add (p2);
				}
				{
					JPanel p2 = new JPanel (new FlowLayout ());
					{
						p2.add (totallabel);
					}
					p.add (p2);
				}
				{
					JPanel p2 = new JPanel (new FlowLayout ());
					{
						p2.add (totallabel);
					}
					p.add (p2);
				}
			}
			getContentPane ().add (p, BorderLayout.NORTH);
		}
		{
			getContentPane ().add (mcdpp, BorderLayout.CENTER);
		}
		{
			JPanel p = new JPanel ();
			{
				p.setLayout (new BoxLayout (p, BoxLayout.Y_AXIS));
				{
					JPanel p2 = new JPanel (new FlowLayout ());
					{
						flipbutton = new JButton ("Flip");
						{
							// Each button gets its own key listener, because key events go to
							// whichever button has focus.
							flipbutton.addKeyListener (new WLVKeyListener (this));
							flipbutton.addActionListener (new ActionListener () 
							{
								public void actionPerformed (ActionEvent ae)
								{
									onFlip ();
								}
							});
						}
						p2.add (flipbutton);
					}
					{
						knowitbutton = new JButton ("Known");
						{
							knowitbutton.addKeyListener (new WLVKeyListener (this));
							knowitbutton.addActionListener (new ActionListener () 
							{
								public void actionPerformed (ActionEvent ae)
								{
									try { onKnown (); }
									catch (IOException ioe) { System.out.println ("IOException in onKnown(): " + ioe.toString ()); }
								}
							});
						}
						p2.add (knowitbutton);
					}
					{
						additbutton = new JButton ("Add");
						{
							additbutton.addKeyListener (new WLVKeyListener (this));
							additbutton.addActionListener (new ActionListener ()
							{
								public void actionPerformed (ActionEvent ae)
								{
									try { onAdd (); }
									catch (IOException ioe) { System.out.println ("IOException in onAdd(): " + ioe.toString ()); }
								}
							});
						}
						p2.add (additbutton);
					}
					p.add (p2);
				}
				{
					JPanel p2 = new JPanel (new FlowLayout ());
					{
						p2.add (messages);
					}
					p.add (p2);
				}
			}
			getContentPane ().add (p, BorderLayout.SOUTH);
		}
		pack ();
		Dimension screenSize = Toolkit.getDefaultToolkit ().getScreenSize ();
		// This runs after pack() so that getWidth() and getHeight() hold the packed size used to
		// centre the window.
		setLocation ((int)(screenSize.getWidth () / 2) - (getWidth () / 2), (int)(screenSize.getHeight () / 2) - (getHeight () / 2));
		setVisible (true);

	}



	private static class WLVKeyListener extends KeyAdapter
	{
		@Override
		public void keyReleased (KeyEvent ke)
		{
			// In the question phase F, W and R all flip the card. After the flip, W adds the word
			// and R marks it known.
			if (vacuum.questionphase)
			{
				switch (ke.getKeyCode ())
				{
					case KeyEvent.VK_F:
					case KeyEvent.VK_W:
					case KeyEvent.VK_R:
						vacuum.flipbutton.doClick ();
					break;
				}
			}

			else
			{
				switch (ke.getKeyCode ())
				{
					case KeyEvent.VK_W:
						vacuum.additbutton.doClick ();
					break;
					case KeyEvent.VK_R:
						vacuum.knowitbutton.doClick ();
					break;
				}
			}
		}
		private WLVKeyListener (WordListVacuum vacuum)
		{
			this.vacuum = vacuum;
		}
		final WordListVacuum vacuum;
	}

	/**
	 * currentlevel ends as the highest level whose "left" list is not empty, so the next run
	 * resumes from the deepest unfinished level.
	 */
	private void loadAll ()
	{
		// Clear the word lists in case we reload
		leftv.clear ();
		knownv.clear ();
		addv.clear ();
		// Initialize level and current line
		currentlevel = 1;
		currentline = null;
		// Load each level of words
		for (int c = 1; c <= totallevels; ++c)
		{
			Vector v = null;
			// Load the 'left' vector
			v = loadVectorFrom ("wordlists/level_" + c + "_left");
			leftv.add (v);
			// Initialize the level and current line to correspond with the
			// currently loaded cards so that the program can continue from
			// where the SRS left off next time it's run
			if (v.size () > 0)
			{
				currentlevel = c;
				currentline = (String)v.get (0);
			}
			v = loadVectorFrom ("wordlists/level_" + c + "_known");
			knownv.add (v);
			v = loadVectorFrom ("wordlists/level_" + c + "_add");
			addv.add (v);
		}
		// Load the add queue
		addqueue = loadVectorFrom ("wordlists/add_queue", ",");
		// Last minute GUI status updates
		updateLabels ();
		nextLine ();
		messages.setText ("Loaded all words.");
	}

	private Vector loadVectorFrom (String filename)
	{
		return loadVectorFrom (filename, "/");
	}

	// Keeps the lines that contain 'mark': "/" in a word list, "," in the add queue's import lines
	private Vector loadVectorFrom (String filename, String mark)
	{
		// A read failure ends the loop and keeps the lines read so far. A file that can't be
		// opened gives an empty list, because the reader it leaves behind is already used up or
		// null.
		initializeinputstream (filename);
		Vector v = new Vector ();
		try
		{
			String line = br.readLine ();
			while (line != null)
			{
				line = line.trim ();
				if (line.contains (mark))
				{
					v.add (line);
				}
				line = br.readLine ();
			}
		} catch (Exception e) {}
		return v;
	}

	// Saves what's been done with the current line by saving all data for the current level
	private void saveCurrentLevel () throws IOException
	{
		int clindex = currentlevel - 1;
		// Save the level's vectors
		saveVectorTo ((Vector)leftv.get (clindex), "wordlists/level_" + currentlevel + "_left");
		saveVectorTo ((Vector)knownv.get (clindex), "wordlists/level_" + currentlevel + "_known");
		saveVectorTo ((Vector)addv.get (clindex), "wordlists/level_" + currentlevel + "_add");
		// Save the 'add' queue
		saveVectorTo (addqueue, "wordlists/add_queue");
	}

	private void saveVectorTo (Vector v, String filename) throws IOException
	{
		initializeoutputstream (filename);
		Iterator i = v.iterator ();
		while (i.hasNext ())
		{
			// The whole file is rewritten. The "\r" does no harm on reload because every line is
			// trimmed.
			osw.write ((String)i.next () + "\r\n");
		}
		osw.close ();
	}

	private void onFlip ()
	{
		if (currentline == null)
			return;
		mcdp.showAnswer ();
		questionphase = false;
	}

	private void onKnown () throws IOException
	{
		// currentline is always element 0 of the current level's "left" list, so remove(0) takes
		// out this card. The save has to happen before nextLine(), which may lower currentlevel.
		if (currentline == null)
			return;
		// Transfer the current word to 'known' instead.
		((Vector)leftv.get (currentlevel - 1)).remove (0);
		((Vector)knownv.get (currentlevel - 1)).add (currentline);
		// do some file bookkeeping
		saveCurrentLevel ();
		messages.setText ("Known.");
		// loop on to next card
		nextLine ();
		// Update the status
		questionphase = true;
	}

	private void nextLine ()
	{
		// Check if that's all for this level
		while (((Vector)leftv.get (currentlevel - 1)).isEmpty ())
		{
			// Drops to the next lower level whenever a level runs out of cards. Reaching 0 means
			// every level is empty.
			--currentlevel;
			if (currentlevel == 0)
			{
				messages.setText ("Finished all cards.");
				currentline = null;
				return;
			}
		}
		
		// Get the current line

		currentline = (String)((Vector)leftv.get (currentlevel - 1)).get (0);

		// Split the current question into a string for the card

		BasicCard bc = new BasicCard (1, "ERROR", "ERROR");
		bc.setContents (lineToQuestion (currentline));
		bc.initializeFromCData ();
		mcdp = bc.getDisplayPanel ();
		mcdp.setQuestionFontSize (45);
		mcdp.setAnswerFontSize (25);

		// Add the card to the metacard display panel

		mcdpp.removeAll ();
		mcdpp.add (mcdp);

		// Show the card and text

		mcdp.layoutPanel ();
		mcdp.showQuestion ();
		updateLabels ();
		pack ();
		repaint ();
	}

	private void onAdd () throws IOException
	{
		if (currentline == null)
			return;
		// Transfer the current word to 'add' instead
		((Vector)leftv.get (currentlevel - 1)).remove (0);
		((Vector)addv.get (currentlevel - 1)).add (currentline);
		// The queue gets the converted import line, while the level's "add" list keeps the raw
		// line.
		addqueue.add (lineToZaltaRixImport (currentline));
		// do some file bookkeeping
		saveCurrentLevel ();
		messages.setText ("Added.");
		// Only added cards count toward this session, not known ones.
		cardsthissession++;
		// loop on to next card
		nextLine ();
		// Update the status
		questionphase = true;
	}

	// Converts a current line to a question string with a tab before the answer
	private String lineToQuestion (String line)
	{		
		// Needs a "/", which every loaded word-list line has. Only the first "[" and the first "]"
		// are used. For example, "食べる[たべる]/to eat" becomes "食べる" + tab + "たべる  to eat".
		int slashindex = line.indexOf ("/");
		String japanese = line.substring (0, slashindex);
		String english = line.substring (slashindex + 1);
		// Take the bracketed reading out of 'japanese'
		int obindex = japanese.indexOf ("[");
		int cbindex = japanese.indexOf ("]");
		// The first and last brackets HAVE to exist for us do to anything
		if ((obindex != -1) && (cbindex != -1))
		{
			String yomi = japanese.substring (obindex + 1, cbindex);
			// Drop the bracketed reading from 'japanese'
			japanese = japanese.substring (0, obindex);
			// Make it so that if we display in question, answer phase, the
			// reading will be right before the meaning and immediately
			// recognizable
			english = yomi + "  " + english;
		}
		// Replace tabs so they don't split the card in the wrong place
		japanese = japanese.replace ("\t", "TAB");
		english = english.replace ("\t", "TAB");
		return japanese + '\t' + english;
	}

	private String lineToZaltaRixImport (String line)
	{		
		int slashindex = line.indexOf ("/");
		String japanese = line.substring (0, slashindex);
		String english = line.substring (slashindex + 1);
		// Already-escaped commas are parked under a placeholder so they don't get escaped twice,
		// then restored. For example, a,b\,c becomes a\,b\,c. The output puts the English before
		// the Japanese.
		japanese = japanese.replace ("\\,", "|!@#$%PREVIOUSCOMMAESCAPE)(*&^");
		japanese = japanese.replace (",", "\\,");
		japanese = japanese.replace ("|!@#$%PREVIOUSCOMMAESCAPE)(*&^", "\\,");
		english = english.replace ("\\,", "|!@#$%PREVIOUSCOMMAESCAPE)(*&^");
		english = english.replace (",", "\\,");
		english = english.replace ("|!@#$%PREVIOUSCOMMAESCAPE)(*&^", "\\,");
		return english + ',' + japanese;
	}

	private void updateLabels ()
	{
		float f1, f2;
		int clindex = currentlevel - 1;
		String s = "Cards in add queue: " + addqueue.size ();
		thissessionlabel.setText (s);
		s = "On level " + currentlevel + ": ";
		s += ((Vector)leftv.get (clindex)).size () + " left / ";
		s += ((Vector)knownv.get (clindex)).size () + " known / ";
		s += ((Vector)addv.get (clindex)).size () + " added (";
		// This is known / (known + added). With 3 known and 1 added it shows 75%. When both counts
		// are 0, 0/0 gives NaN, and casting that to int shows 0%.
		f1 = (float)((Vector)knownv.get (clindex)).size ();
		f2 = f1 + ((Vector)addv.get (clindex)).size ();
		s += (int)((f1 / f2) * 100) + "%)";
		thislevellabel.setText (s);

		s = "Totals: ";
		s += getLinesIn (leftv) + " left / ";
		s += getLinesIn (knownv) + " known / ";
		s += getLinesIn (addv) + " added (";
		f1 = (float)getLinesIn (knownv);
		f2 = f1 + getLinesIn (addv);
		s += (int)((f1 / f2) * 100) + "%)";
		totallabel.setText (s);
	}

	/**
	 * Counts every string across all the inner per-level Vectors.
	 */
	private int getLinesIn (Vector v)
	{
		Iterator i = v.iterator ();
		int l = 0;
		while (i.hasNext ())
		{
			Iterator ii = ((Vector)i.next ()).iterator ();
			while (ii.hasNext ())
			{
				++l;
				ii.next ();
			}
		}
		return l;
	}

	private void initializeinputstream (String infile)
	{
		// "UNICODE" is Java's alias for UTF-16. Reading honours a byte order mark, and writing
		// produces big-endian text with a mark.
		StringBuffer sb = new StringBuffer ();
		try
		{
			// Create an input stream
			FileInputStream fis = new FileInputStream (infile);

			/* Create a character decoder based on the encoding for
			 * the input stream. */
			isr = new InputStreamReader (fis, "UNICODE");

			/* Now read the characters into a string buffer */
			while (true)
			{
				int c = isr.read ();
				if (c == -1) break;
				sb.append ((char)c);
			}
			isr.close ();
		}
		catch (Exception e)
		{
			System.out.println ("Caught exception " + e.toString ());
			return;
		}
		sr = new StringReader (sb.toString ());
		br = new BufferedReader (sr);
	}
	private void initializeoutputstream (String outfile)
	{
		try
		{
			// Create an output stream
			FileOutputStream fos = new FileOutputStream (outfile);
			/* Create a character encoder based on the encoding for
				the output stream. */
			osw = new OutputStreamWriter (fos, "UNICODE");
		}
		catch (Exception e)
		{
			return;
		}
	}

	public static void main (String [] args) throws IOException
	{
		// This property only has an effect if it is set before any Swing component is created.
		System.setProperty ("apple.laf.useScreenMenuBar", "true");
		WordListVacuum wlv = new WordListVacuum ();
		wlv.setDefaultCloseOperation (EXIT_ON_CLOSE);
	}
}
