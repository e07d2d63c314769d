/*
 * Main Swing window of a flash-card review program. It loads preferences and a card container,
 * which is a Stream or a partitioned Box, together with that container's card set from XML files.
 * It shows a card browser, a container display and a status line. A review swaps the browser for a
 * review panel and moves through the phases kept in currentphase: browsing, question and answer.
 * At each step the flip, right, wrong and undo handlers rebuild the card panel, the timer and the
 * menu. Handlers share the data object, the display panel and two unsaved-change flags. A current
 * card ID of -1 means no review is running.
 */
package zaltarix;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTextField;
import javax.swing.Timer;

public class ZaltaRixFrame extends JFrame
{
	/**
	 * Name of the preferences file. It is read at startup and rewritten whenever preferences
	 * change. The startup load of a default card container is skipped when that container's file
	 * name matches this one, ignoring case.
	 */
	public final static String defaultDataFile = "ZaltaRix.xml";
	/**
	 * Review phases stored in currentphase. PHASE_BROWSING applies outside a review, PHASE_REVIEW
	 * while the question is shown with the Flip button, and PHASE_RESULT while the answer is shown
	 * with Right and Wrong. The menu bar, the key listener and ReviewControlPanel all branch on
	 * this value.
	 */
	private static final int PHASE_BROWSING = 0;
	private static final int PHASE_REVIEW = 1;
	private static final int PHASE_RESULT = 2;
	private int currentphase = PHASE_BROWSING;
	/**
	 * Holds the preferences, the active card container and the card set. Handlers replace its
	 * container and card set when files are opened or created.
	 */
	private ZaltaRixData data;
	private int selectedCompartment;

	private SummaryPanel summaryPanel;
	/**
	 * Rebuilt by onSelectionChanged only when the display has a selected card. The move, remove,
	 * edit and find handlers read the selected card IDs from it.
	 */
	private CommonCardTablePanel cardTablePanel; //Needs to be accessed by multiple functions.
	/**
	 * Null until onSelectionChanged first builds it. clearLeftPanel removes it and sets it back to
	 * null before each rebuild.
	 */
	private JPanel cardBrowserPanel = null;

	/**
	 * Built by the container's getNewDisplay, so its concrete type follows the container. Handlers
	 * cast it to BoxDisplayPanel or StreamDisplayPanel after checking the container type. It is
	 * rebuilt in loadNewCardContainer after a file is opened.
	 */
	private CardContainerDisplayPanel displayPanel;

	/**
	 * Question and answer panel for the current card. A new one is made for each card, and the old
	 * one is removed from reviewpanel before the next is added.
	 */
	private MetaCardDisplayPanel metacarddisplaypanel;

	/**
	 * leftpanel and reviewpanel take turns in the center of the content pane: leftpanel while
	 * browsing, reviewpanel during a review.
	 */
	private JPanel leftpanel;
	private JPanel reviewpanel;
	private ReviewControlPanel reviewcontrolpanel;
	private FindCardPanel findcardpanel;
	private JDialog waitDialog = null;
    private JLabel waitDialogLabel = null;

	/**
	 * Ticks once a second while a time limit is set. secondspercard is the limit read from the
	 * time field, and secondsleft counts down to the automatic flip.
	 */
	private Timer cardtimer;
	private int secondspercard;
	private int secondsleft;

	/**
	 * Unsaved-change flags for the container file and the card set file. confirmClose asks about
	 * saving only when one of them is set, and each successful save clears its own flag.
	 */
	private boolean cardcontainerchangesmade;
	private boolean cardsetchangesmade;

	/**
	 * Current container file and card set file. onNewStream points both at the same chosen file,
	 * while onNewBox takes two names from NewBoxDialog.
	 */
	private File cardsfile = null;
	private File cardsetfile = null;

	//Menu components for language switching
	private JMenu mFile, mCardContainer, mReview, mHelp;

	private JPanel upperpanel;
	private JPanel lowerpanel;

	//From left side
	private JTextField timelimitfield;
	private JCheckBox autosavecheckbox;
	private JLabel autosaveeveryendlabel;
	private JLabel secondspercardlabel;
	private JLabel notimelimitexplainlabel;
	private JTextField autosavefield;
	private JCheckBox autosaveafterreviewscheckbox;
	private JButton beginreviewbutton;
	private JButton beginlongtermreviewbutton;

	//From lower panel
	private JLabel messagelabel;

	//From right side
	private JLabel reviewlabel;//Needs language switching
	private JButton flipbutton;
	private JButton rightbutton;
	private JButton wrongbutton;
	private JButton savetocardsetbutton;
	private JButton endreviewbutton;
	private JLabel timelabel;
	private JButton undobutton;

	//For Review Control Panel
	private JPanel rpupperpanel;
	private JPanel rplowerpanel;

	//From CardBrowserPanel
	private JLabel cardslabel; //Needs language switching
    private JButton addcardsbutton;
    private JButton findcardbutton;
    private JButton importcardsbutton;
    private JButton exportcardsbutton;
	private JButton movecardsbutton;
	private JButton removecardsbutton;
	private JButton editcardbutton;
	private JButton reshufflebutton;

	/**
	 * -1 outside the first-run tutorial. It is set to 0 on first startup and reset to -1 once
	 * onAddCards has shown the review explanation after cards exist.
	 */
	int tutorialphase = -1;

	/**
	 * Makes onCCNameChanged return early while the constructor builds the window. It is cleared at
	 * the end of the constructor.
	 */
	boolean donotchangenamesyet = true;

	/**
	 * Set when the first-run prompt is answered with the first choice. It makes the constructor
	 * call onNewStream after layout and keeps onNewStream from running its own UI refresh block
	 * during that call.
	 */
	private boolean opennewfiledialogafterlayout = false;

	/**
	 * Builds the whole window in a fixed order. First come the localization strings, then the DTD
	 * and preferences files (created when missing, exiting on failure), the preferences load, the
	 * optional first-run prompt and the optional load of the default container. Menus, buttons,
	 * panels and layout follow. The buttons must exist before ReviewControlPanel, and summaryPanel
	 * and leftpanel before onSelectionChanged, because those read the fields. It ends by clearing
	 * the change flags and resuming any review left open in the file.
	 */
	public ZaltaRixFrame()
	{
		//Deploy localization data file xml template.
		File basefilecheck = new File("strings");
		{
			// The localization template is generated into a memory buffer and loaded from there.
			// An IOException shows an error dialog and ends the program.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try { BaseFileCreator.CreateStrings(baos); }
			catch (IOException ioe) { JOptionPane.showMessageDialog(null,"Could not find or create base localization data file.","Missing File Error",JOptionPane.ERROR_MESSAGE); System.exit(1); }
			Strings.load(baos);
		}

		basefilecheck = new File("ankistreamdata.dtd");
		if (!basefilecheck.exists())
		{
			try { BaseFileCreator.CreateDTD(); }
			catch (IOException ioe) { JOptionPane.showMessageDialog(null,Strings.get(216),Strings.get(39),JOptionPane.ERROR_MESSAGE); System.exit(1); }
		}

		basefilecheck = new File(ZaltaRixFrame.defaultDataFile);
		if (!basefilecheck.exists())
		{
			try { BaseFileCreator.CreateXML(); }
			catch (IOException ioe) { JOptionPane.showMessageDialog(null,Strings.get(217),Strings.get(39),JOptionPane.ERROR_MESSAGE); System.exit(1); }
		}

		// A null result means the preferences file could not be read. That is fatal, because every
		// later step reads preferences and the card container from this object.
		data = ZaltaRixData.loadDataFromFile(ZaltaRixFrame.defaultDataFile);
		if (data==null)
		{ JOptionPane.showMessageDialog(null,Strings.get(218)+ZaltaRixFrame.defaultDataFile+Strings.get(219),Strings.get(39),JOptionPane.ERROR_MESSAGE); System.exit(1); }

		// The language comes from preferences, so every Strings.get call after this line uses the
		// saved language.
		Strings.setLanguage(data.getPreferences().getLanguage());

		//If we are running for the first time, begin the tutorial.
		if (data.getPreferences().getFirstStartup())
		{
			tutorialphase = 0;
			String[] choices = { Strings.get(223), Strings.get(224) };
			// choice is the index of the pressed option. Pressing the first choice gives
			// YES_OPTION (0), which schedules onNewStream for after the layout is built.
			int choice = JOptionPane.showOptionDialog(null,new String[] { Strings.get(220), Strings.get(221), Strings.get(222) },Strings.get(3),JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE,null,choices,choices[0]);
			opennewfiledialogafterlayout = (choice == JOptionPane.YES_OPTION);
		}

		// Non-modal wait dialog shared by long loads and saves. It is shown and hidden through
		// setWaitDialogVisible or directly.
		waitDialog = new JDialog(this,Strings.get(1),false);
		waitDialog.setLayout(new FlowLayout());
		waitDialogLabel = new JLabel(Strings.get(2));
		waitDialog.add(waitDialogLabel);
		Dimension ssize = Toolkit.getDefaultToolkit().getScreenSize();
		waitDialog.pack();
		waitDialog.setPreferredSize(new Dimension(200,30));
		// Places the dialog near the screen center. On a 1920x1080 screen its top-left corner goes
		// to (880, 525).
		waitDialog.setLocation(new Point(((ssize.width/2)-80),((ssize.height/2)-15)));

		// The default container is opened only when preferences ask for it and its file name
		// differs, ignoring case, from the preferences file.
		String cardsfilename = data.getPreferences().getDefaultStreamFile();
		cardsfile = new File(cardsfilename);
		// displayPanel and messagelabel are still null here. loadNewCardContainer therefore only
		// loads data and skips its UI rebuild, and the layout below is built from the loaded
		// container.
		if (	(data.getPreferences().getOpenDefaultStreamFileOnStartup()==true) &&
				(cardsfilename.compareToIgnoreCase(ZaltaRixFrame.defaultDataFile)!=0)	)
			  loadNewCardContainer(cardsfile.getPath());

		String cardsetfilename = data.getCardContainer().getCardSetFile();
		cardsetfile = new File(cardsetfilename);

		setTitle(Strings.get(3)+": "+data.getCardContainer().getName());

		{
			JMenuBar mb = new JMenuBar();
			JMenu m;
			m = new JMenu(Strings.get(8));
			m.setMnemonic(KeyEvent.VK_F);
			mFile = m;
			mb.add(m);

			m = new JMenu(Strings.get(4));
			m.setMnemonic(KeyEvent.VK_S);
			mCardContainer = m;
			mb.add(m);

			m = new JMenu(Strings.get(6));
			m.setMnemonic(KeyEvent.VK_R);
			mReview = m;
			mb.add(m);

			m = new JMenu(Strings.get(14));
			m.setMnemonic(KeyEvent.VK_H);
			mHelp = m;
			mb.add(m);

			reloadMenuBar();
			getContentPane().setLayout(new BorderLayout());
			upperpanel = new JPanel(new BorderLayout());
			getContentPane().add(mb,BorderLayout.NORTH);

			// Review buttons are created before the panels that hold them. ReviewControlPanel puts
			// the flip, undo, save and end buttons into its rows, and ToggleControls later swaps
			// the right and wrong buttons in.
			beginreviewbutton = new JButton(Strings.get(127));
			beginreviewbutton.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae) { onBeginReview(); } });

			beginlongtermreviewbutton = new JButton("Begin Long Term Review");
			beginlongtermreviewbutton.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae) { onBeginLongTermReview(); } });
			// Needs beginlongtermreviewbutton to exist already. For a Box it enables that button
			// only when the post-box compartment holds cards, and it also rebuilds the menu.
			enableOrDisableLongTermReviewControls();

			flipbutton = new JButton(Strings.get(21));
			flipbutton.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae) { onFlip(); } });
			// Each review button gets its own key listener, so the R, W, F and U shortcuts work
			// whichever button holds focus.
			flipbutton.addKeyListener(new AnkiBoxKeyListener(this));

			rightbutton = new JButton(Strings.get(22));
			rightbutton.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae) { onRight(); } });
			rightbutton.addKeyListener(new AnkiBoxKeyListener(this));

			wrongbutton = new JButton(Strings.get(23));
			wrongbutton.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae) { onWrong(); } });
			wrongbutton.addKeyListener(new AnkiBoxKeyListener(this));

			savetocardsetbutton = new JButton(Strings.get(25));
			savetocardsetbutton.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae) { onSaveToCardSet(); } });

			endreviewbutton = new JButton(Strings.get(24));
			endreviewbutton.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae) { onEndReview(); } });

			// timelabel, flipbutton and the undo and save buttons are single shared instances.
			// They move between rplowerpanel layouts instead of being recreated.
			timelabel = new JLabel(Strings.get(26)+": 00");

			undobutton = new JButton(Strings.get(27));
			undobutton.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae) { onUndo(); } });


			//Summary panel
			summaryPanel = new SummaryPanel(this);
			leftpanel = new JPanel(new BorderLayout()); //Contains controls and bottom panel
			leftpanel.add(summaryPanel,BorderLayout.NORTH);

			//Browser panel
			onSelectionChanged();

			//To the left of the browser, we have timer and review buttons.
			{
				JPanel p,p2;
				JLabel l;
				p= new JPanel();
				p.setLayout(new BoxLayout(p,BoxLayout.Y_AXIS));
				p.setBorder(BorderFactory.createTitledBorder(""));

				//Review label
				p2 = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
				l = new JLabel(Strings.get(6)+":");
				reviewlabel = l;
				l.setFont(l.getFont().deriveFont(Font.BOLD));
				p2.add(l);
				p.add(p2);

				//Time Limit
				p2 = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
				p2.add(new JLabel("  "));
				secondspercardlabel = new JLabel(Strings.get(28)+": ");
				p2.add(secondspercardlabel);
				// The time limit comes from the container, so each file keeps its own seconds per
				// card. A value of 0 makes startReviewTimer run untimed.
				secondspercard = data.getCardContainer().getSecondsPerCard();
				timelimitfield = new JTextField(Integer.toString(secondspercard),3);
				timelimitfield.addFocusListener(new TimeLimitFocusListener(this));
				p2.add(timelimitfield);
				notimelimitexplainlabel = new JLabel(Strings.get(88));
				p2.add(notimelimitexplainlabel);
				p.add(p2);

				//Autosave Every
				autosavecheckbox = new JCheckBox(Strings.get(86));
				autosavecheckbox.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae) { onUseAutoSaveEvery(); } });
				autosavefield = new JTextField("100",4);
				autosaveafterreviewscheckbox = new JCheckBox(Strings.get(29));
				autosaveafterreviewscheckbox.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae) { onAutoSaveAfterReviewsChecked(); } });
				// Autosave settings are read only from a Stream. For a Box the controls keep their
				// defaults: unchecked, with 100 in the field.
				if (getData().getCardContainer() instanceof Stream)
				{
					autosavecheckbox.setSelected(((Stream)getData().getCardContainer()).getUseAutoSaveEvery());
					autosavefield.setText(String.valueOf(((Stream)getData().getCardContainer()).getAutoSaveEvery()));
					autosaveafterreviewscheckbox.setSelected(((Stream)getData().getCardContainer()).getAutoSaveAfterReview());
				}
				autosavefield.addFocusListener(new AutoSaveEveryFocusListener(this));
				p2 = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
				p2.add(new JLabel("  "));
				p2.add(autosavecheckbox);
				p2.add(autosavefield);
				autosaveeveryendlabel = new JLabel(Strings.get(87));
				p2.add(autosaveeveryendlabel);
				p.add(p2);
				p2 = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
				p2.add(new JLabel("  "));
				p2.add(autosaveafterreviewscheckbox);
				p.add(p2);

				//Begin Review Button
				p2 = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
				p2.add(beginreviewbutton);
				// The long-term review button is added to the layout only for a Box.
				if (data.getCardContainer() instanceof Box)
					  p2.add(beginlongtermreviewbutton);
				p.add(p2);
				leftpanel.add(p,BorderLayout.SOUTH);
			}

			getContentPane().add(leftpanel,BorderLayout.CENTER);

			reviewpanel = new JPanel(new BorderLayout());

			reviewcontrolpanel = new ReviewControlPanel(this);
			reviewpanel.add(reviewcontrolpanel,BorderLayout.SOUTH);

			// The display's class follows the container. It is registered to notify this frame
			// about selections and is given the container to draw.
			displayPanel = data.getCardContainer().getNewDisplay();
			displayPanel.notifyMeOnSelection(this);
			displayPanel.setCardContainer(data.getCardContainer());
			getContentPane().add((JPanel)displayPanel,BorderLayout.EAST);

			{
				lowerpanel = new JPanel(new FlowLayout());
				messagelabel = new JLabel(" ");
				lowerpanel.add(messagelabel);
				lowerpanel.setBorder(BorderFactory.createTitledBorder(""));
				getContentPane().add(lowerpanel,BorderLayout.SOUTH);
				messagelabel.setText(this.loadedmsg());
			}

			// Runs after all components exist, so onNewStream can reach the display and summary
			// panels.
			if (opennewfiledialogafterlayout)
				  onNewStream();
			pack();
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			setLocation((int)(screenSize.getWidth() / 2) - (getWidth() / 2),
						(int)(screenSize.getHeight() / 2) - (getHeight() / 2));
			// Applies the stream's stored initial zoom. The following redraw with range adjustment
			// calls showCurrentAndLastReviewed on a stream display.
			adjustDisplayPanelZoomToInitial();
			redrawDisplayPanel(true);
			displayPanel.redraw();
			setVisible(true);
			beginreviewbutton.requestFocus();

			// Clearing both flags here means confirmClose will not prompt until the user changes
			// something.
			setCardContainerChangesMade(false);
			setCardSetChangesMade(false);

			// From here on, edits to the name field are applied to the container.
			donotchangenamesyet = false;
			opennewfiledialogafterlayout = false;

			//If it seems we have stopped a review prematurely, resume it.
			if (data.getCardContainer().getCurrentCardID()!=-1)
				  onBeginReview(((Box)data.getCardContainer()).getCurrentPartitionNumber(),false);
		}
	}

	/**
	 * Rebuilds every menu from scratch, so labels follow the current language and items follow the
	 * current state. New creates the same kind of container as the one open. A Box adds partition
	 * resizing and a Stream adds import and export. The Review menu shows the begin items outside
	 * a review, Flip during the question, and Right and Wrong during the answer. It is called
	 * after every phase change, language switch and file load.
	 */
	private void reloadMenuBar()
	{
		mFile.removeAll();
		mCardContainer.removeAll();
		mReview.removeAll();
		mHelp.removeAll();

		mFile.setText(Strings.get(8));
		mCardContainer.setText(Strings.get(4));
		mReview.setText(Strings.get(6));
		mHelp.setText(Strings.get(14));

		CardContainer cc = data.getCardContainer();
		String s;
		if (cc instanceof Stream)
			  s = Strings.get(9);
		else
			  s = Strings.get(10);
		// The New handler checks the container type at click time rather than using the type
		// captured in cc.
		JMenuItem mi = new JMenuItem(s); JMenu m = mFile; mi.setMnemonic(KeyEvent.VK_N); mi.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae) { if (data.getCardContainer() instanceof Box) onNewBox(); else onNewStream(); } } ); m.add(mi);

		mi = new JMenuItem(Strings.get(11)); mi.setMnemonic(KeyEvent.VK_O); mi.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae) { onOpen(); } } ); m.add(mi);
		mi = new JMenuItem(Strings.get(12)); mi.setMnemonic(KeyEvent.VK_S); mi.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae) { onSave(); } } ); m.add(mi);
		mi = new JMenuItem(Strings.get(13)); mi.setMnemonic(KeyEvent.VK_A); mi.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae) { onSaveAs(); } } ); m.add(mi);
		m = mCardContainer;

		m.setText(getCardContainerType());
		if (cc instanceof Box)
		{
			// On confirm, rePartition applies the sizes entered in the dialog and the display is
			// redrawn. On cancel nothing changes.
			mi = new JMenuItem(Strings.get(30)); mi.setMnemonic(KeyEvent.VK_P); mi.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae) { String s = "Please specify card capacities for your box partitions.\n(Numbers separated by commas.)\nYou can specify as many or as few partitions as desired.\n"+
																																																									   "Any cards orphaned by the removal of their partition will be\nmoved to the partition closest to the back of the box.";
																																									  PartitionSizesDialog psd = new PartitionSizesDialog(ZaltaRixFrame.this, s);
																																									  if (!psd.usercancelled) { data.getBox().rePartition(psd.sizes); redrawDisplayPanel(); messagelabel.setText("Resized box partitions."); } }});
			m.add(mi);
		}
		
		mi = new JMenuItem(Strings.get(15)); mi.setMnemonic(KeyEvent.VK_C); mi.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae) { onAddCards(); } }); m.add(mi);
		mi = new JMenuItem(Strings.get(16)); mi.setMnemonic(KeyEvent.VK_F); mi.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae) { onFindCards(); } }); m.add(mi);

		if (cc instanceof Stream)
		{
			m.addSeparator();
			mi = new JMenuItem(Strings.get(17)); mi.setMnemonic(KeyEvent.VK_F); mi.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae) { onImportCards(); } }); m.add(mi);
			mi = new JMenuItem(Strings.get(18)); mi.setMnemonic(KeyEvent.VK_F); mi.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae) { onExportCards(); } }); m.add(mi);
		}

		m = mReview;
		// -1 means no review is active, so only the begin items are offered.
		if (cc.getCurrentCardID()==-1)
		{
			mi = new JMenuItem(Strings.get(19)); mi.setMnemonic(KeyEvent.VK_B); mi.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae) { onBeginReview(); } }); m.add(mi);
			if (cc instanceof Box)
			{
				mi = new JMenuItem(Strings.get(20)); mi.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae) { onBeginLongTermReview(); } }); m.add(mi);
			}
		}
		else
		{
			// During the question only Flip applies; during the answer only Right and Wrong apply.
			// Undo and End Review are added in both cases.
			if (currentphase == PHASE_REVIEW)
			{
				mi = new JMenuItem(Strings.get(21)); mi.setMnemonic(KeyEvent.VK_F); mi.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae) { onFlip(); } }); m.add(mi);
			}
			else
			{
				mi = new JMenuItem(Strings.get(22)); mi.setMnemonic(KeyEvent.VK_R); mi.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae) { onRight(); } }); m.add(mi);
				mi = new JMenuItem(Strings.get(23)); mi.setMnemonic(KeyEvent.VK_W); mi.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae) { onWrong(); } }); m.add(mi);
			}
			mi = new JMenuItem(Strings.get(27)); mi.setMnemonic(KeyEvent.VK_W); mi.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae) { onUndo(); } }); m.add(mi);
			m.addSeparator();
			mi = new JMenuItem(Strings.get(24));
			if (cc instanceof Box)
			{
				//Only Show tooltip if this is a Box.
				s = "Abort the current review session:\nMove any waiting cards into their target\npartition.  Partitions will not be reshuffled.";
				mi.setToolTipText(s);
			}
			mi.setMnemonic(KeyEvent.VK_B); mi.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae) { onEndReview(); } }); m.add(mi);
		}

		m = mHelp;
		m.setMnemonic(KeyEvent.VK_H);
		mi = new JMenuItem(Strings.get(31)); m.add(mi);

		{
			String[] langs = Strings.getLanguages();
			JRadioButtonMenuItem b;
			ButtonGroup bg = new ButtonGroup();
			// Adds one radio item per language, all in one ButtonGroup so a single item is
			// checked. The item whose index equals the current language starts selected.
			for (int c=0; c<langs.length; c++)
			{
				b = new LanguageButton(this,langs[c], c);
				bg.add(b);
				m.add(b);
				if (Strings.getLanguage()==c)
					b.setSelected(true);
			}
		}

		m.addSeparator();
		mi = new JMenuItem(Strings.get(32)); mi.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae) { new AboutDialog(ZaltaRixFrame.this); } }); m.add(mi);
	}

	/**
	 * Radio menu item that carries a language index and calls onSetLanguage with it when clicked.
	 */
	static class LanguageButton extends JRadioButtonMenuItem implements ActionListener
	{
		int languageNumber = 0;
		final ZaltaRixFrame frame;

		public LanguageButton(ZaltaRixFrame frame, String s, int newLanguageNumber) { super(s); this.frame = frame; languageNumber = newLanguageNumber; addActionListener(this); }

		public void actionPerformed(ActionEvent ae) { frame.onSetLanguage(languageNumber); }
	}

	//This method reloads all strings in the program, and saves the new language choice to file.
	private void onSetLanguage(int languageNumber)
	{
		// Only the preferences tag is written to the preferences file, so the choice persists
		// without saving the open container or card set.
		Strings.setLanguage(languageNumber);
		data.getPreferences().setLanguage(languageNumber);
		ZaltaRixData.saveTagToFile(data.getPreferencesTag(),new File(ZaltaRixFrame.defaultDataFile));

		//Replace title
		setTitle(Strings.get(3)+": "+data.getCardContainer().getName());

		//Replace menu bar
		reloadMenuBar();

		// Rebuilding the browser recreates its labels and buttons with the new strings.
		summaryPanel.updateSummary();
		onSelectionChanged();
		{
			waitDialog.setTitle(Strings.get(1));
			waitDialogLabel.setText(Strings.get(2));
		}

		displayPanel.redraw();

		reviewlabel.setText(Strings.get(6)+":");
		autosavecheckbox.setText(Strings.get(86));
		autosaveeveryendlabel.setText(Strings.get(87));
		autosaveafterreviewscheckbox.setText(Strings.get(29));
		secondspercardlabel.setText(Strings.get(28)+": ");
		notimelimitexplainlabel.setText(Strings.get(88));
		beginreviewbutton.setText(Strings.get(19));
		beginlongtermreviewbutton.setText(Strings.get(20));
		messagelabel.setText(Strings.get(201));


		flipbutton.setText(Strings.get(21));
		rightbutton.setText(Strings.get(22));
		wrongbutton.setText(Strings.get(23));
		savetocardsetbutton.setText(Strings.get(25));
		endreviewbutton.setText(Strings.get(24));
		timelabel.setText(Strings.get(26)+": "+String.valueOf(secondsleft));
		undobutton.setText(Strings.get(27));

		cardslabel.setText(Strings.get(5)+":");
		// The edit, move, remove and reshuffle buttons are created only after the browser has once
		// been built with a selected card, so they may still be null here.
		if (addcardsbutton!=null)
			  addcardsbutton.setText(Strings.get(59));
		if (findcardbutton!=null)
			  findcardbutton.setText(Strings.get(60));
		if (importcardsbutton!=null)
			  importcardsbutton.setText(Strings.get(61));
		if (exportcardsbutton!=null)
			  exportcardsbutton.setText(Strings.get(62));
		if (movecardsbutton!=null)
			  movecardsbutton.setText(Strings.get(63));
		if (removecardsbutton!=null)
			  removecardsbutton.setText(Strings.get(64));
		if (editcardbutton!=null)
			  editcardbutton.setText(Strings.get(65));
		if (reshufflebutton!=null)
			  reshufflebutton.setText(Strings.get(66));

		repaint();
	}

	/**
	 * Reads the limit from the text field, where a non-number counts as 0, and stops any running
	 * timer. A limit of 0 clears the label and leaves the card untimed. Otherwise the timer counts
	 * down once per second; at zero it flips the card, moves focus to Wrong and disables Right.
	 * Example: a limit of 3 shows 3, then 2, 1 and 0, and flips on the third tick. A negative
	 * limit flips on the first tick.
	 */
	private void startReviewTimer()
	{
		try { this.secondspercard = Integer.parseInt(timelimitfield.getText()); } catch (NumberFormatException nfe) { this.secondspercard = 0; }
		//If the timer is already running
		if (cardtimer!=null)
			  cardtimer.stop();
		if (this.secondspercard==0)
		{
			timelabel.setText("");
			return;
		}

		this.secondsleft = this.secondspercard;

		ActionListener timerListener = new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				secondsleft-=1;
				timelabel.setText(Strings.get(26)+": "+secondsleft);
				if (secondsleft<=0)
				{
					// onFlip stops this timer, so the countdown ends here.
					onFlip();
					wrongbutton.requestFocus();
					rightbutton.setEnabled(false);
				}
			}
		};
		timelabel.setText(Strings.get(26)+": "+String.valueOf(secondsleft));
		cardtimer = new Timer(1000,timerListener);
		cardtimer.start();
	}

	private void stopReviewTimer()
	{
		if (cardtimer!=null)
			  cardtimer.stop();
	}

	public void setMessage(String newvalue)
	{ messagelabel.setText(newvalue); }

	public void setWaitDialogVisible(boolean value)
	{ setWaitDialogVisible(value,""); }
	/**
	 * With true, sets the title, packs the dialog, widens it to at least 200 pixels and shows it.
	 * With false, hides it. A null waitDialog is ignored.
	 */
	public void setWaitDialogVisible(boolean value, String message)
	{
		if (waitDialog!=null)
		{
			if (value==true)
			{
				waitDialogLabel.setText(Strings.get(2));
				waitDialog.setTitle(message);
				waitDialog.pack();
				if (waitDialog.getWidth()<200)
					  waitDialog.setSize(new Dimension(200,waitDialog.getHeight()));
			}
			waitDialog.setVisible(value);
			waitDialog.toFront();
		}
	}

	public void setCardContainerChangesMade(boolean newvalue)
	{ cardcontainerchangesmade = newvalue; }

	public void setCardSetChangesMade(boolean newvalue)
	{ cardsetchangesmade = newvalue; }

	public void redrawDisplayPanel()
	{ redrawDisplayPanel(false); }

	/**
	 * For a stream display with autoAdjustRange set, the range is first moved to show the current
	 * and last reviewed cards. Every other case just redraws.
	 */
	public void redrawDisplayPanel(boolean autoAdjustRange)
	{
		if ((displayPanel instanceof StreamDisplayPanel) && autoAdjustRange)
		{
			((StreamDisplayPanel)displayPanel).showCurrentAndLastReviewed();
			displayPanel.redraw();
		}
		else
			  displayPanel.redraw();
	}

	//Mostly event handlers beyond this point.  Functions are in rough order of event handling code.
	public void onTimeLimitChanged()
	{
		int newtimelimit = 0;
		// A non-number puts the last accepted limit back into the field and leaves the container
		// unchanged. A different number is stored on the container and marks it changed.
		try { newtimelimit = Integer.parseInt(timelimitfield.getText()); } catch (NumberFormatException nfe) { timelimitfield.setText(Integer.toString(secondspercard)); return; }
		if (this.secondspercard != newtimelimit)
		{
			this.secondspercard = newtimelimit;
			data.getCardContainer().setSecondsPerCard(secondspercard);
			setCardContainerChangesMade(true);
		}
	}

	private void onUseAutoSaveEvery()
	{
		Stream s = (Stream)getData().getCardContainer();
		boolean oldval = s.getUseAutoSaveEvery();
		// The change flag is raised only when the stored value actually differs from the old one.
		s.setUseAutoSaveEvery(autosavecheckbox.isSelected());
		if (s.getUseAutoSaveEvery()!=oldval)
		{ setCardContainerChangesMade(true); }
	}

	/**
	 * Accepts whole numbers from 1 to 1,000,000. Anything else, such as 0, -5 or text, puts the
	 * previous value back into the field. A new accepted value is reported on the message label
	 * and marks the container changed.
	 */
	final void onAutoSaveEveryChanged()
	{
		Stream s = (Stream)getData().getCardContainer();
		int oldval = s.getAutoSaveEvery();

		int newval = -1;
		try { newval = Integer.parseInt(autosavefield.getText()); } catch (Exception e) { newval = -1; }
		if ((newval<1) || (newval>1000000))
		{ autosavefield.setText(String.valueOf(oldval)); return; } //Ignore invalid values.  Restore original number.
		s.setAutoSaveEvery(newval);

		if (s.getAutoSaveEvery()!=oldval)
		{
			setMessage(Strings.get(33)+newval+Strings.get(34));
			setCardContainerChangesMade(true);
		}
	}

	private void onAutoSaveAfterReviewsChecked()
	{
		Stream s = (Stream)getData().getCardContainer();
		boolean oldval = s.getAutoSaveAfterReview();
		// As with the other autosave controls, the flag is raised only on a real change.
		s.setAutoSaveAfterReview(autosaveafterreviewscheckbox.isSelected());
		if (s.getAutoSaveAfterReview()!=oldval)
		{ setCardContainerChangesMade(true); }
	}

	/* No button is associated with this function, but the action of typing something into
	 * the name field and then tabbing out of the field triggers this change event.
	 */
	public void onCCNameChanged()
	{
		// Ignores name changes fired while the constructor is still building the window.
		if (donotchangenamesyet)
			  return;

		String newname = summaryPanel.namefield.getText();
		// A blank or all-space name is refused and the field is refilled with the current name.
		// The name is then set (unchanged in that case), and the title and message are updated.
		if (newname.trim().length() < 1)
		{
			newname = data.getCardContainer().getName();
			summaryPanel.namefield.setText(newname);
		}
		data.getCardContainer().setName(newname);
		setTitle(Strings.get(3)+": "+data.getCardContainer().getName());
		messagelabel.setText(getCardContainerType()+Strings.get(35)+newname+Strings.get(36));
		//As this event does not trigger setCardContainerChangesMade(true), you should
		//press save explicitly to make sure your changes are recorded.
	}

	//Data/file IO functions
	public boolean onNewStream()
	{
		// Creates a stream whose cards and card set share the one chosen file. If that file
		// already holds a readable card set it is reused; otherwise an empty card set is created.
		// The card set is written first, then onSave writes the stream. Returns false when the
		// user cancels the close prompt or the file chooser.
		if (!confirmClose())
		{ return false; }
		JFileChooser nsd = new JFileChooser();
		nsd.setSelectedFile(new File("NewStream.xml"));
		nsd.setApproveButtonText(Strings.get(84));
		nsd.setDialogTitle(Strings.get(227));
		nsd.setName(Strings.get(227));
		int rval = nsd.showSaveDialog(this);
		if (rval != JFileChooser.APPROVE_OPTION)
		{ return false; }
		//Otherwise, use the filenames we have now.
		cardsfile = nsd.getSelectedFile();
		cardsetfile = cardsfile;

		//Load existing card set or create new card set.
		{
			ZaltaRixData loadeddata = ZaltaRixData.loadDataFromFile(cardsetfile.getAbsolutePath());
			if (loadeddata == null)
			{ data.setCardSet(new CardSet()); }
			else
			{ data.setCardSet(loadeddata.getCardSet()); }
			ZaltaRixData.saveTagToFile(data.getCardSetTag(), cardsetfile);
		}

		//Create new stream to contain the set of review cards
		Stream newstream = new Stream(data.getCardSet().getName());
		newstream.setCardSetFile(cardsetfile.getPath());

		data.setStream(newstream);
		displayPanel.setCardContainer(newstream);
		summaryPanel.updateSummary();
		repaint();

		setTitle(Strings.get(3)+": "+data.getStream().getName());
		//If we are not currently doing the initial program load, update all interface elements and save.
		//If this IS the initial load, we can't do much anyway because the components have not yet been initialized and laid out.
		onSave();
		// Skipped during the constructor's first-run call, because the window has not been laid
		// out yet.
		if ((this.displayPanel!=null) && !opennewfiledialogafterlayout)
		{
			displayPanel.setCardContainer(data.getCardContainer());
			redrawDisplayPanel();
			summaryPanel.updateSummary();
			repaint();
		}

		if (this.messagelabel!=null)
		{
			String msg = Strings.get(225)+cardsfile.getName()+Strings.get(226);
			messagelabel.setText(msg);
		}
		return true;
	}

	/**
	 * Works like onNewStream, but NewBoxDialog supplies separate box and card set file names and
	 * PartitionSizesDialog supplies the partition capacities. Cancelling either dialog returns
	 * false before any state changes. The stream is set to null before the new box is set, and
	 * onSaveBox writes the box tag.
	 */
	public boolean onNewBox()
	{
		if (!confirmClose())
		{ return false; }

		NewBoxDialog nbd = new NewBoxDialog(this);
		if (nbd.usercancelled)
		{ return false; }

		String s = "Please specify card capacities for your box partitions.\n(Numbers separated by commas.)\nYou can specify as many or as few partitions as desired.";
		PartitionSizesDialog psd = new PartitionSizesDialog(this, s);

		if (psd.usercancelled)
			  return false;

		File oldstreamfile = cardsfile;
		File oldcardsetfile = cardsetfile;

		cardsfile = new File(nbd.boxfilename);
		cardsetfile = new File(nbd.cardsetfilename);

		//Load existing card set or create new card set.
		{
			ZaltaRixData loadeddata = ZaltaRixData.loadDataFromFile(cardsetfile.getAbsolutePath());
			if (loadeddata == null)
			{ data.setCardSet(new CardSet()); }
			else
			{ data.setCardSet(loadeddata.getCardSet()); }
			ZaltaRixData.saveTagToFile(data.getCardSetTag(), cardsetfile);
		}

		//Create new box to contain the set of review cards
		Box newbox = new Box(data.getCardSet().getName(),psd.sizes);
		newbox.setCardSetFile(cardsetfile.getPath());

		data.setStream(null);
		data.setBox(newbox);
		displayPanel.setCardContainer(newbox);
		summaryPanel.updateSummary();
		repaint();

		setTitle(Strings.get(3)+": "+data.getBox().getName());
		//If we are not currently doing the initial program load, update all interface elements and save.
		//If this IS the initial load, we can't do much anyway because the components have not yet been initialized and laid out.
		onSaveBox();
		if ((this.displayPanel!=null) && !opennewfiledialogafterlayout)
		{
			displayPanel.setCardContainer(data.getCardContainer());
			redrawDisplayPanel();
			summaryPanel.updateSummary();
			repaint();
		}

		if (this.messagelabel!=null)
		{
			String msg = "Created new box.  Using box file '"+cardsfile.getName()+"', and card set file '"+cardsetfile.getName()+"'.";
			messagelabel.setText(msg);
		}
		return true;
	}

	/**
	 * Asks to keep or save unsaved work, lets the user pick a file, ends any running review and
	 * loads the file. On success it resets the change flags, title and time limit. It then either
	 * focuses Begin Review or resumes the review stored in the file.
	 */
	public void onOpen()
	{
		if (!confirmClose())
		{ return; }

		JFileChooser fc = new JFileChooser();
		fc.setCurrentDirectory(new File("."));
		int result = fc.showOpenDialog(this);

		if (result==JFileChooser.APPROVE_OPTION)
		{
			//If we are currently in a review, end it.
			if (data.getCardContainer().getCurrentCardID() != -1)
			{ this.onEndReview(); }

			String file = fc.getSelectedFile().getPath();
			if (!loadNewCardContainer(file))
				  return;

			setCardContainerChangesMade(false);
			setCardSetChangesMade(false);

			setTitle(Strings.get(3)+": "+data.getCardContainer().getName());
			timelimitfield.setText(String.valueOf(data.getCardContainer().getSecondsPerCard()));

			if (data.getCardContainer().getCurrentCardID()==-1)
				  this.beginreviewbutton.requestFocus();
			else
				  onBeginReview();
		}
	}

	/**
	 * Loads a container file and then the card set file that container names. At the first failure
	 * it shows an error and returns false, so data is changed only after both loads succeed. On
	 * success it records the file as the default in preferences. When the UI already exists, it
	 * also rebuilds the display panel, summary panel, menus and autosave controls for the new
	 * container. Files over 1,000,000 bytes show the wait dialog, which each failure and the
	 * success path hide again.
	 */
	private boolean loadNewCardContainer(String file)
	{
		File f = new File(file);
		if (f==null)
			  return false;
		if (f.length() > 1000000)
		{
			waitDialog.setTitle(Strings.get(1));
			waitDialog.setVisible(true);
		}
		ZaltaRixData newdata = ZaltaRixData.loadDataFromFile(file);
		if (newdata==null)
		{
			JOptionPane.showMessageDialog(null,Strings.get(37)+file+Strings.get(38),Strings.get(39),JOptionPane.ERROR_MESSAGE);
			if (waitDialog!=null)
				  waitDialog.setVisible(false);
			return false;
		}

		CardContainer newcc = newdata.getCardContainer();
		if (newcc==null)
		{
			JOptionPane.showMessageDialog(null,Strings.get(40)+file+Strings.get(41),Strings.get(39),JOptionPane.ERROR_MESSAGE);
			if (waitDialog!=null)
				  waitDialog.setVisible(false);
			return false;
		}

		//If this stream file specifies a card set file, try to load it.
		//If the load fails, give up and return false.
		String cardsetfilename = newcc.getCardSetFile();
		newdata = ZaltaRixData.loadDataFromFile(cardsetfilename);
		if (newdata==null)
		{
			JOptionPane.showMessageDialog(null,Strings.get(42)+cardsetfilename+Strings.get(43),Strings.get(39),JOptionPane.ERROR_MESSAGE);
			if (waitDialog!=null)
				  waitDialog.setVisible(false);
			return false;
		}
		CardSet newcardset = newdata.getCardSet();
		if (newcardset==null)
		{
			JOptionPane.showMessageDialog(null,Strings.get(44),Strings.get(39),JOptionPane.ERROR_MESSAGE);
			if (waitDialog!=null)
				  waitDialog.setVisible(false);
			return false;
		}
		// State is replaced only here, after the container and the card set have both loaded.
		data.getPreferences().setDefaultStreamFile(file);
		data.setCardContainer(newcc);
		cardsfile = new File(file);
		data.setCardSet(newcardset);
		cardsetfile = new File(cardsetfilename);

		//Otherwise, we have loaded both files and we can continue.
		data.getPreferences().setDefaultStreamFile(cardsfile.getPath());
		ZaltaRixData.saveTagToFile(data.getPreferencesTag(),new File(ZaltaRixFrame.defaultDataFile));

		// displayPanel is null during the constructor's call, so the UI rebuild runs only for
		// loads after startup.
		if (displayPanel!=null)
		{
			getContentPane().remove((JPanel)displayPanel);
			displayPanel = data.getCardContainer().getNewDisplay();
			displayPanel.notifyMeOnSelection(this);
			displayPanel.setCardContainer(data.getCardContainer());
			adjustDisplayPanelZoomToInitial();
			getContentPane().add((JPanel)displayPanel,BorderLayout.EAST);
			pack();
			redrawDisplayPanel(true);

			// A fresh SummaryPanel is built for the new container rather than updating the old
			// one.
			leftpanel.remove(summaryPanel);
			summaryPanel = new SummaryPanel(this);
			leftpanel.add(summaryPanel,BorderLayout.NORTH);
			summaryPanel.updateSummary();
			reloadMenuBar();
			if (data.getCardContainer() instanceof Stream)
			{
				Stream stream = (Stream)getData().getCardContainer();
				autosavecheckbox.setSelected(stream.getUseAutoSaveEvery());
				autosavefield.setText(String.valueOf(stream.getAutoSaveEvery()));
				autosaveafterreviewscheckbox.setSelected(stream.getAutoSaveAfterReview());
			}
			repaint();
		}

		if (this.messagelabel!=null)
			  this.messagelabel.setText(this.loadedmsg());
		if (waitDialog!=null)
			  waitDialog.setVisible(false);

		return true;
	}

	/**
	 * Acts on stream displays only. An initial zoom of "auto" turns on auto zoom. Any other value
	 * is parsed and clamped to 1..10000, with 50 used when it is not a number. Examples: "20000"
	 * gives 10000, "0" gives 1 and "wide" gives 50. Box displays are left as they are.
	 */
	private void adjustDisplayPanelZoomToInitial()
	{
		if ((this.displayPanel) instanceof StreamDisplayPanel)
		{
			String s = ((Stream)data.getCardContainer()).getInitialZoom();
			if (s.equalsIgnoreCase("auto"))
				  ((StreamDisplayPanel)this.displayPanel).setAutoZoom(true);
			else
			{
				((StreamDisplayPanel)this.displayPanel).setAutoZoom(false);
				int initialval = 50;
				try
				{
					initialval = Integer.parseInt(s);
					initialval = Math.min(initialval,10000);
					initialval = Math.max(initialval,1);
				}
				catch (Exception e) { initialval = 50; }
				((StreamDisplayPanel)displayPanel).setZoomSlider(initialval);
			}
		}
	}

	/**
	 * Status text naming the container kind in lower case and the name of the open file.
	 */
	private String loadedmsg()
	{
		return Strings.get(45)+getCardContainerTypeLowerCase()+Strings.get(46)+cardsfile.getName()+Strings.get(47);
	}

	public ZaltaRixData getData()
	{ return this.data; }

	/**
	 * Returns true when nothing is unsaved. Otherwise, Yes saves each part that has changes and
	 * returns true whatever the save outcome. No discards the changes and returns true. Cancel or
	 * closing the dialog returns false, so the caller aborts.
	 */
	public boolean confirmClose()
	{
		if ((cardcontainerchangesmade == false) && (cardsetchangesmade == false)) { return true; }
		String msg = Strings.get(48);

		int choice = JOptionPane.showConfirmDialog(this,msg,Strings.get(49),JOptionPane.YES_NO_CANCEL_OPTION,JOptionPane.WARNING_MESSAGE);
		switch (choice)
		{
			case JOptionPane.YES_OPTION:
				//May not need to save one or the other if no changes were made to it.
				if (cardcontainerchangesmade) { onSave(); }
				if (cardsetchangesmade) { onSaveCardSet(); }
				return true; //It does not matter if we cancel the open or save dialogs.  We are closing this anyway.
			case JOptionPane.NO_OPTION:
				return true;
			default:
				return false;
		}
	}

	//File Save Functions
	public boolean onSave()
	{

		// With no file yet, Save As picks one. If that is cancelled, nothing is written and false
		// is returned.
		if (cardsfile==null)
		{
			//If the user no longer wants to save the file.
			if (!onSaveAs())
				  return false;
		}

		// The wait dialog is shown only for containers with more than 999 cards.
		if (data.getCardContainer().getCardCount() > 999)
		{
			waitDialog.setTitle(Strings.get(243));
			waitDialog.setVisible(true);
		}

		// The preferences file is rewritten first, recording this file as the default stream file.
		data.getPreferences().setDefaultStreamFile(cardsfile.getPath());
		ZaltaRixData.saveTagToFile(data.getPreferencesTag(),new File(ZaltaRixFrame.defaultDataFile));
		File f = new File(cardsfile.getPath());
		data.setCardContainer(getData().getCardContainer());
		// On a failed write the change flag stays set, so confirmClose will still prompt.
		if (!ZaltaRixData.saveTagToFile(data.getCardContainer().toXML(),f))
		{
			JOptionPane.showMessageDialog(this,Strings.get(50),Strings.get(39),JOptionPane.ERROR_MESSAGE);
			if (waitDialog!=null)
				  waitDialog.setVisible(false);
			return false;
		}
		setCardContainerChangesMade(false);
		String msg = this.getCardContainerSavedMessage();
		messagelabel.setText(msg);
		if (waitDialog!=null)
		{
			waitDialog.setVisible(false);
			// During a review, focus returns to Flip so the keyboard shortcuts keep working after
			// the save.
			if (data.getCardContainer().getCurrentCardID()!=-1)
				  this.flipbutton.requestFocus();
		}
		return true;
	}

	/**
	 * Box counterpart of onSave. It writes the box tag instead of the container XML and shows no
	 * wait dialog.
	 */
	public boolean onSaveBox()
	{
		if (cardsfile==null)
		{
			if (this.onSaveBoxAs()==false)
				  return false;
		}

		data.getPreferences().setDefaultStreamFile(cardsfile.getPath());
		ZaltaRixData.saveTagToFile(data.getPreferencesTag(),new File(ZaltaRixFrame.defaultDataFile));
		File f = new File(cardsfile.getPath());
		if (!ZaltaRixData.saveTagToFile(data.getBoxTag(),f))
		{
			JOptionPane.showMessageDialog(this,Strings.get(50),Strings.get(39),JOptionPane.ERROR_MESSAGE);
			return false;
		}
		setCardContainerChangesMade(false);
		String msg = this.getCardContainerSavedMessage();
		messagelabel.setText(msg);
		return true;
	}

	private String getCardContainerSavedMessage()
	{ return Strings.get(51)+cardsfile.getName()+Strings.get(52); }

	/**
	 * Returns true whenever a file is chosen, and false when the chooser is cancelled.
	 */
	public boolean onSaveAs()
	{
		JFileChooser jfc = new JFileChooser();
		int result = jfc.showSaveDialog(this);
		if (result == JFileChooser.APPROVE_OPTION)
		{
			cardsfile = jfc.getSelectedFile();
			onSave();
			return true;
		}
		return false;
	}

	public boolean onSaveBoxAs()
	{
		JFileChooser jfc = new JFileChooser();
		int result = jfc.showSaveDialog(this);
		if (result == JFileChooser.APPROVE_OPTION)
		{
			cardsfile = jfc.getSelectedFile();
			onSaveBox();
			return true;
		}
		return false;
	}

	public void onFindCards()
	{
		// Find, add and import are refused while a review is active.
		if (data.getCardContainer().getCurrentCardID()!=-1)
			  return;
		else
			  findcardpanel = new FindCardPanel(this,this);
	}

	public void onAddCards()
	{
		if (data.getCardContainer().getCurrentCardID()!=-1)
			  return;
		else
		{
			// Clears any display selection before opening the dialog, using the same onClick(0,0)
			// call the review start uses to deselect.
			if (displayPanel.getSelectedCardID()!=-1)
				  displayPanel.onClick(0,0);
			new AddCardsDialog(this,data.getCardContainer(),data.getCardSet(),displayPanel);
			// During the tutorial, once the modal add dialog closes with at least one card in the
			// container, an explanation dialog is shown once. First startup is then switched off
			// in preferences and saved, and the tutorial ends.
			if ((tutorialphase!=-1) && (data.getCardContainer().getCardCount()>0))
			{
				JDialog explainreviewdialog = new JDialog();
				explainreviewdialog.setTitle(Strings.get(3));
				Container cpane = explainreviewdialog.getContentPane();
				cpane.setLayout(new BoxLayout(cpane,BoxLayout.Y_AXIS));
				// One centered label for each string index from 231 through 242.
				for (int c=231; c<243; c++)
				{
					JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER,1,1));
					p.add(new JLabel(Strings.get(c)));
					cpane.add(p);
				}
				JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER,1,1));
				JButton okbutton = new JButton(Strings.get(84));
				// The OK button disposes the modal dialog, which lets the setVisible call below
				// return.
				okbutton.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae) { explainreviewdialog.dispose(); } });
				p.add(okbutton);
				cpane.add(p);
				explainreviewdialog.setModal(true);
				explainreviewdialog.pack();
				Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
				explainreviewdialog.setLocation((int)(screenSize.getWidth() / 2) - (explainreviewdialog.getWidth() / 2),
						(int)(screenSize.getHeight() / 2) - (explainreviewdialog.getHeight() / 2));
				explainreviewdialog.setVisible(true);
				this.data.getPreferences().setFirstStartup(false);
				ZaltaRixData.saveTagToFile(data.getPreferencesTag(),new File(ZaltaRixFrame.defaultDataFile));
				tutorialphase = -1;
			}
		}
	}

	public void onImportCards()
	{
		if (data.getCardContainer().getCurrentCardID()!=-1)
			  return;
		else
		{
			if (displayPanel.getSelectedCardID()!=-1)
				  displayPanel.onClick(0,0);
			new ImportCardsDialog(this);
		}
	}

	public void onExportCards()
	{
		new ExportCardsDialog(this);
	}

	/**
	 * Writes the card set to cardsetfile after recording that file's absolute path in the
	 * container. The card set change flag is cleared only on success.
	 */
	public boolean onSaveCardSet()
	{
		if (cardsetfile == null)
		{ if (this.onSaveBoxAs()==false) { return false; } }

		data.getCardContainer().setCardSetFile(cardsetfile.getAbsolutePath());
		File f = new File(cardsetfile.getPath());
		if (!ZaltaRixData.saveTagToFile(data.getCardSetTag(),f))
		{
			JOptionPane.showMessageDialog(this,Strings.get(50),Strings.get(39),JOptionPane.ERROR_MESSAGE);
			return false;
		}
		setCardSetChangesMade(false);
		String msg = Strings.get(53)+cardsetfile.getName()+Strings.get(54);
		messagelabel.setText(msg);
		return true;
	}

	private void clearLeftPanel()
	{
		if (cardBrowserPanel!=null)
		{
			leftpanel.remove(cardBrowserPanel);
			cardBrowserPanel = null;
		}
	}

	/**
	 * Rebuilds the whole card browser on each call. It adds a header, a notice when the container
	 * is empty, and the add/find and import/export button rows. Only when the display has a
	 * selected card does it add a card table of the display's current range, with edit, move and
	 * remove buttons, plus reshuffle for a Box. pack then resizes the window to fit.
	 */
	public void onSelectionChanged()
	{
		int sid;
		// During the constructor displayPanel is still null, so no table is built.
		if (displayPanel==null)
			  sid = -1;
		else
			  sid = displayPanel.getSelectedCardID();
		this.clearLeftPanel();

		cardBrowserPanel = new JPanel();
		cardBrowserPanel.setLayout(new BoxLayout(cardBrowserPanel,BoxLayout.Y_AXIS));

        //Header
		JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));
		JLabel l = new JLabel(Strings.get(5)+":");
		cardslabel = l;
		l.setFont(l.getFont().deriveFont(Font.BOLD));
		p.add(l);
		cardBrowserPanel.add(p);

		if (data.getCardContainer().getCardCount()<1)
		{
			p = new JPanel();
			p.setLayout(new BoxLayout(p,BoxLayout.Y_AXIS));
			p.setBorder(BorderFactory.createLineBorder(Color.BLACK));
			p.setBackground(Color.LIGHT_GRAY);

			JPanel p2 = new JPanel(new FlowLayout(FlowLayout.CENTER,0,0));
			p2.setBackground(Color.LIGHT_GRAY);
			p2.add(new JLabel(Strings.get(55)));
			p.add(p2);

			p2 = new JPanel(new FlowLayout(FlowLayout.CENTER,0,0));
			p2.setBackground(Color.LIGHT_GRAY);
			p2.add(new JLabel(Strings.get(56)));
			p.add(p2);

			p2 = new JPanel(new FlowLayout(FlowLayout.CENTER,0,0));
			p2.setBackground(Color.LIGHT_GRAY);
			p2.add(new JLabel(Strings.get(57)));
			p.add(p2);

			p2 = new JPanel(new FlowLayout(FlowLayout.CENTER,0,0));
			p2.setBackground(Color.LIGHT_GRAY);
			p2.add(new JLabel(Strings.get(58)));
			p.add(p2);

			cardBrowserPanel.add(p);
		}

		//Button Row 1
		p = new JPanel(new FlowLayout(FlowLayout.CENTER,1,1));
		addcardsbutton = new JButton(Strings.get(59));
		addcardsbutton.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae) { onAddCards(); } } );
		p.add(addcardsbutton);
		p.add(new JLabel("  "));
		findcardbutton = new JButton(Strings.get(60));
		findcardbutton.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae) { onFindCards(); } } );
		p.add(findcardbutton);
        cardBrowserPanel.add(p);

		//Button Row 2
		p = new JPanel(new FlowLayout(FlowLayout.CENTER,1,1));
		importcardsbutton = new JButton(Strings.get(61));
		importcardsbutton.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae) { onImportCards(); } } );
		p.add(importcardsbutton);
		p.add(new JLabel("  "));
		exportcardsbutton = new JButton(Strings.get(62));
		exportcardsbutton.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae) { onExportCards(); } } );
		p.add(exportcardsbutton);
        cardBrowserPanel.add(p);

		//Card Table
		if (sid != -1)
		{
			Vector clist = displayPanel.getCardRange();
			// The container picks the table class for its own kind. A stream table then selects
			// all of its rows.
			cardTablePanel = data.getCardContainer().getNewTablePanel(clist,data.getCardSet(),this);
			cardBrowserPanel.add((JPanel)cardTablePanel);

			//Button Row 3
			p = new JPanel(new FlowLayout(FlowLayout.CENTER,1,1));
			editcardbutton = new JButton(Strings.get(65));
			editcardbutton.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae) { onEditCard(); } } );
			p.add(editcardbutton);
			p.add(new JLabel(" "));
			movecardsbutton = new JButton(Strings.get(63));
			movecardsbutton.addActionListener(new ActionListener()
				{ public void actionPerformed(ActionEvent ae)
				  {
					  // A Box moves cards through a partition prompt. A Stream shows a notice and
					  // calls initiateMove on the stream display.
					  if (displayPanel instanceof BoxDisplayPanel) { onMoveCards(); return; }
					  JOptionPane.showMessageDialog(null,Strings.get(207),Strings.get(63),JOptionPane.INFORMATION_MESSAGE);
					  ((StreamDisplayPanel)displayPanel).initiateMove();
				  } }
				);
			p.add(movecardsbutton);
			p.add(new JLabel(" "));
			removecardsbutton = new JButton(Strings.get(64));
			removecardsbutton.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae) { onRemoveCards(); } } );
			p.add(removecardsbutton);
			if (data.getCardContainer() instanceof Box)
			{
				reshufflebutton = new JButton(Strings.get(66));
				reshufflebutton.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae) { onReshuffleCards(); } } );
				p.add(new JLabel(" "));
				p.add(reshufflebutton);
			}
			cardBrowserPanel.add(p);
			if (cardTablePanel instanceof StreamCardTablePanel)
				  ((StreamCardTablePanel)cardTablePanel).selectAll();
		}
		cardBrowserPanel.setBorder(BorderFactory.createTitledBorder(""));
		leftpanel.add(cardBrowserPanel,BorderLayout.CENTER);
		pack();
	}

	public void onCardTableSelectionChanged()
	{
		// Move, remove and edit act on the table selection, so they are enabled only while at
		// least one row is selected.
		int[] cards = cardTablePanel.getSelectedCardIDs();
		if (cards.length>0)
		{
			movecardsbutton.setEnabled(true);
			removecardsbutton.setEnabled(true);
			editcardbutton.setEnabled(true);
		}
		else
		{
			movecardsbutton.setEnabled(false);
			removecardsbutton.setEnabled(false);
			editcardbutton.setEnabled(false);
		}
	}
	//This event is triggered after the user has manually moved one or more
	//card(s) on the date chart.  We record the new review date of each card
	//in the stream.
	public void onMoveSelectedCardsTo(long newTime, Vector selectedCards)
	{
		// Each selected card is removed and added back with its new review date. The time steps by
		// 1000 per card, so three cards moved to T get T, T+1000 and T+2000. selectedCards is
		// cleared and refilled with each moved card's XML for the caller.
		Stream stream = (Stream)this.data.getCardContainer();
		int[] cardids = cardTablePanel.getSelectedCardIDs();
		selectedCards.removeAllElements();
		for (int i=0; i<cardids.length; i++)
		{
			int id = cardids[i];
			StreamCard sc = stream.getFirstCardWithID(id);
			stream.remove(id);
			sc.setBestNextReviewDate(StreamCard.formatTime(newTime));
			newTime += 1000;
			stream.add(sc);
			selectedCards.add(sc.toXML());
		}
		displayPanel.redraw();
		this.setCardContainerChangesMade(true);
	}

	//This function Moves selected cards to a Box Compartment.
	public void onMoveCards()
	{
		// Prompts for a destination partition and decreases the typed number by one. A result
		// equal to the partition count maps to the post-box compartment, partitionCount*2+2.
		// Example with 3 partitions: typing 4 gives 3, which equals the count, so compartment 8;
		// typing 1 gives partition 0's compartment. Text or Cancel aborts the move.
		int[] cardids = cardTablePanel.getSelectedCardIDs();
		int scomp = ((BoxDisplayPanel)displayPanel).getSelectedCompartment();
		if (cardids.length < 1)
			  return;
		if (scomp < 0)
			  return;

		String choice;
		int pchoice;
		int cchoice;
		Box b = this.data.getBox();
		String s = "Move cards to partition (0-"+(b.getPartitionCount()+1)+"):";
		choice = JOptionPane.showInputDialog(s,"0");
		try { pchoice = Integer.parseInt(choice); } catch (Exception nfe) { return; }
		pchoice--;
		if (pchoice == b.getPartitionCount())
			  cchoice = b.getPartitionCount()*2 + 2;  //Compartment number of the post-box.
		else
			  cchoice = b.partitionNumberToCompartmentNumber(pchoice);
		for (int c=0; c<cardids.length; c++)
		{ b.move(cardids[c],scomp,cchoice); }

		// If the source compartment is now empty, the selection is cleared. Otherwise the browser
		// is rebuilt because its cards changed.
		if (b.getCompartmentCardCount(scomp)==0)
			  displayPanel.onClick(0,0);
		else
		{
			this.redrawDisplayPanel();
			onSelectionChanged(); //Compartment has not actually changed, but the cards in it have.
		}
		messagelabel.setText("Moved " + cardids.length + " card(s) from partition " + b.compartmentNumberToPartitionNumber(scomp) + " to " + b.compartmentNumberToPartitionNumber(cchoice) + ".");
	}

	//This function removes selected cards from the card container.
	public void onRemoveCards()
	{
		// Box removal needs a selected compartment and at least one selected card. In every case
		// the user must answer Yes before anything is removed.
		int[] cardids = cardTablePanel.getSelectedCardIDs();
		int scomp = 0;
		if (data.getCardContainer() instanceof Box)
		{
			scomp = ((BoxDisplayPanel)displayPanel).getSelectedCompartment();
			if (cardids.length < 1)
				  return;
			if (scomp < 0)
				  return;
		}

		String s = Strings.get(67);
		int choice = JOptionPane.showConfirmDialog(this,s,Strings.get(68),JOptionPane.YES_NO_OPTION);
		if (choice != JOptionPane.YES_OPTION)
			  return;

		if (data.getCardContainer() instanceof Box)
		{
			for (int c=0; c<cardids.length; c++)
				  data.getBox().remove(cardids[c],scomp);
			if (data.getBox().getCompartmentCardCount(scomp)==0)
				  displayPanel.onClick(0,0);
			else
			{
				this.redrawDisplayPanel();
				onSelectionChanged(); //Compartment has not actually changed, but the cards in it have.
			}
		}
		else
		{
			// A stream removes cards by ID alone, then clears the display selection.
			for (int c=0; c<cardids.length; c++)
				  data.getCardContainer().remove(cardids[c]);
			displayPanel.onClick(0,0);
		}

		messagelabel.setText(Strings.get(69)+cardids.length+Strings.get(70)+getCardContainerTypeLowerCase()+".");
		summaryPanel.updateSummary();
	}

	public void onEditCard()
	{
		int[] cardids = cardTablePanel.getSelectedCardIDs();
		if (data.getCardContainer() instanceof Box)
		{
			int scomp = ((BoxDisplayPanel)displayPanel).getSelectedCompartment();
			if (cardids.length < 1)
				  return;
			if (scomp < 0)
				  return;
		}

		// Only the first selected card is edited.
		editCard(cardids[0]);
	}

	public void editCard(int cardid)
	{
		// The dialog is modal, so this call returns only after it closes. The browser is then
		// rebuilt to show any edits.
		new editCardPanel(this,this,cardid);
		onSelectionChanged();
	}

	/**
	 * Modal edit dialog for one card. It shows the card's edit panel from the card set with Save
	 * and Cancel buttons, whose listeners receive this dialog. Its constructor blocks until the
	 * dialog is closed.
	 */
	static class editCardPanel extends JDialog
	{
		MetaCardDisplayPanel mceditpanel;
		int cardid;
		final ZaltaRixFrame frame;

		public editCardPanel(ZaltaRixFrame frame,Component owner, int newcardid)
		{
			this.frame = frame;
			MetaCard mc = frame.data.getCardSet().getMetaCard(newcardid);
			cardid = newcardid;

			{
				getContentPane().setLayout(new BorderLayout());
				JButton b = new JButton(Strings.get(72));
				mceditpanel = mc.getEditPanel(b,frame.getData().getStream());
				getContentPane().add(mceditpanel,BorderLayout.CENTER);
				JPanel p = new JPanel(new FlowLayout());
				p.setBorder(BorderFactory.createTitledBorder(""));
				b.addActionListener(new EditCardSaveListener(this));
				p.add(b);
				b = new JButton(Strings.get(73));
				b.addActionListener(new EditCardCancelListener(this));
				p.add(b);
				getContentPane().add(p,BorderLayout.SOUTH);
				setTitle(Strings.get(74));
				pack();
				setLocationRelativeTo(owner);
				setModal(true);
				setVisible(true);
			}
		}
	}

	public void onReshuffleCards()
	{
		// -1 means no compartment is selected. Otherwise the compartment's cards are shuffled and
		// the browser is rebuilt.
		int compartment = ((BoxDisplayPanel)displayPanel).getSelectedCompartment();
		if (compartment == -1)
			  return;
		data.getBox().shuffleCompartment(compartment);
		onSelectionChanged(); //Compartment has not actually changed, but the cards in it have.
	}

	//During an active review, this function shows the review status on the message label.
	public void showReviewStatusMessage()
	{
		CardContainer cc = data.getCardContainer();
		// Outside a review the message label is left as it is.
		if (cc.getCurrentCardID()==-1)
			  return;
		String msg = Strings.get(75) + cc.getReviewStatusString() + Strings.get(76);
		messagelabel.setText(msg);
	}
	//REVIEW METHOD THINGS
	private void enableOrDisableLongTermReviewControls()
	{
		if (this.data.getCardContainer() instanceof Box)
		{
			// The post-box is compartment partitionCount*2+2, for example 8 with 3 partitions.
			// Long-term review is enabled only when it holds cards.
			int postboxccount = data.getBox().getCompartmentCardCount(data.getBox().getPartitionCount()*2 + 2);
			boolean enabled = false;
			if (postboxccount > 0)
				  enabled = true;
			beginlongtermreviewbutton.setEnabled(enabled);
			this.reloadMenuBar();
		}
	}

	private MetaCardDisplayPanel getSizedMCDisplayPanel(int cardID)
	{
		// A new display panel is made for each card and set to the container's question and answer
		// font sizes.
		MetaCardDisplayPanel mcdp = data.getCardSet().getMetaCard(cardID).getDisplayPanel();
		mcdp.setQuestionFontSize(data.getCardContainer().getQuestionFontSize());
		mcdp.setAnswerFontSize(data.getCardContainer().getAnswerFontSize());
		return mcdp;
	}

	/**
	 * Swaps the browser for the review panel showing the current card's question. It refreshes
	 * undo, status and display, focuses Flip and starts the timer. currentphase is set to
	 * PHASE_REVIEW before reloadMenuBar so the menu shows Flip.
	 */
	private void setUpReviewInterface()
	{
		int cardID = data.getCardContainer().getCurrentCardID();
		metacarddisplaypanel = getSizedMCDisplayPanel(cardID);

		//UI Changes for left panel
		getContentPane().remove(leftpanel);

		//Construct the new right panel
		reviewpanel.add(metacarddisplaypanel,BorderLayout.CENTER);
		getContentPane().add(reviewpanel);
		metacarddisplaypanel.layoutPanel(savetocardsetbutton); //resets the structure of metacarddisplaypanel
		this.redrawDisplayPanel(true);
		this.toggleUndo();
		showReviewStatusMessage();
		displayPanel.redraw();

		pack();
		repaint();
		flipbutton.requestFocus();
		startReviewTimer();

		currentphase = PHASE_REVIEW;
		reloadMenuBar();
	}

	public void onBeginLongTermReview()
	{
		if (this.data.getCardContainer() instanceof Box)
		{
			((Box)data.getCardContainer()).beginLongTermReview();
			setUpReviewInterface();
		}
	}

	public void onBeginReview()
	{ onBeginReview(-1,true); }
	public void onBeginReview(int beginAt)
	{ onBeginReview(beginAt,true); }
	/**
	 * beginAt and endoldreview are passed only to a Box; a Stream's review starts with no
	 * arguments. The shorter overloads supply -1 and true as defaults. If no card is current
	 * afterwards, a message is shown and the UI stays in browsing.
	 */
	public void onBeginReview(int beginAt, boolean endoldreview)
	{
		if (this.data.getCardContainer() instanceof Box)
		{
			//If some part of the box is already selected, deselect it.
			if ((data.getBox().getCurrentPartitionNumber() != -1) &&
				(((BoxDisplayPanel)displayPanel).getSelectedCompartment() != -1))
				  displayPanel.onClick(0,0);
			data.getBox().beginReview(beginAt,endoldreview);
		}
		else
			  data.getCardContainer().beginReview();
		if (data.getCardContainer().getCurrentCardID()==-1)
		{ JOptionPane.showMessageDialog(null,Strings.get(77),Strings.get(78),JOptionPane.INFORMATION_MESSAGE); return; }
		setUpReviewInterface();
	}

	/**
	 * A Box review ends with endReview(false). The card panel is removed and the browsing layout
	 * is restored with doNotSave set to true, so ending a review by hand does not autosave.
	 */
	public void onEndReview()
	{
		if (this.data.getCardContainer() instanceof Box)
			  ((Box)data.getCardContainer()).endReview(false);
		else
			  data.getCardContainer().endReview();
		reviewpanel.remove(metacarddisplaypanel);

		this.redrawDisplayPanel(true);
		reconfigurePanelsAfterReview(true);
	}

	/**
	 * The timer is stopped first, so a timed-out card and a manual flip end the same way.
	 * ToggleControls turns the Flip row into Right and Wrong, and both are enabled here. After a
	 * timeout, the timer handler disables Right once this returns.
	 */
	public void onFlip()
	{
		stopReviewTimer();
		if (data.getCardContainer().getCurrentCardID()==-1)
			  return;
		metacarddisplaypanel.showAnswer();
		reviewcontrolpanel.ToggleControls();
		currentphase = PHASE_RESULT;
		rightbutton.setEnabled(true);
		wrongbutton.setEnabled(true);
		rightbutton.requestFocus();
	}

	public void disableUndo()
	{ undobutton.setEnabled(false); }
	public void enableUndo()
	{ undobutton.setEnabled(true); }

	public void toggleUndo()
	{
		// Undo's enabled state follows the container's canUndo after each step.
		if (data.getCardContainer().canUndo())
			  enableUndo();
		else
			  disableUndo();
	}
	public void updateSummary()
	{ summaryPanel.updateSummary(); }

	/**
	 * Applies a right answer to the container and moves on. When no next card follows (-1), the
	 * review ends through reconfigurePanelsAfterReview, which may save. Otherwise the status is
	 * updated, the periodic autosave is checked and the controls switch back to Flip. The next
	 * card's panel is then shown with a fresh timer.
	 */
	public void onRight()
	{
		if (data.getCardContainer().getCurrentCardID()==-1)
			  return;
		setCardContainerChangesMade(true);
		data.getCardContainer().right();
		int cardID = data.getCardContainer().getCurrentCardID();

		toggleUndo();
		reviewpanel.remove(metacarddisplaypanel);
		this.redrawDisplayPanel(true);
		if (cardID == -1)
		{ reconfigurePanelsAfterReview(); return; }

		showReviewStatusMessage();
		checkForAutoSave();

		//UI changes for right panel
		reviewcontrolpanel.ToggleControls();

		metacarddisplaypanel = getSizedMCDisplayPanel(cardID);
		//Do UI changes for right panel
		reviewpanel.add(metacarddisplaypanel,BorderLayout.CENTER);
		metacarddisplaypanel.layoutPanel(savetocardsetbutton); //resets the structure of metacarddisplaypanel
		this.repaint();
		startReviewTimer();

		currentphase = PHASE_REVIEW;
		this.flipbutton.requestFocus();
	}
	/**
	 * Acts only for a Stream with periodic autosave on. It saves whenever the reviewed count is a
	 * multiple of the interval; with an interval of 100 it saves after reviews 100, 200 and 300.
	 * The save result is appended to the current status text.
	 */
	private void checkForAutoSave()
	{
		if (!(data.getCardContainer() instanceof Stream))
			  return;
		Stream s = (Stream)data.getCardContainer();
		if (!s.getUseAutoSaveEvery())
			  return;
		String msg = messagelabel.getText();

		if (s.getReviewed() % s.getAutoSaveEvery() == 0)
		{
			if (this.onSave())
			{ setMessage(msg+" "+getCardContainerSavedMessage()); }
			else
			{ setMessage(msg+" "+Strings.get(50)); }

			this.flipbutton.requestFocus(); //To bring focus back to the review panel after the file save window has left.
		}
	}

	/**
	 * Same flow as onRight for a wrong answer. It also disables the save-to-card-set button, which
	 * ToggleControls enables again at the next flip.
	 */
	public void onWrong()
	{
		if (data.getCardContainer().getCurrentCardID()==-1)
			  return;
		setCardContainerChangesMade(true);
		data.getCardContainer().wrong();
		int cardID = data.getCardContainer().getCurrentCardID();
		reviewpanel.remove(metacarddisplaypanel);
		this.toggleUndo();
		this.redrawDisplayPanel(true);
		savetocardsetbutton.setEnabled(false);
		if (cardID == -1)
		{ reconfigurePanelsAfterReview(); return; }

		showReviewStatusMessage();
		checkForAutoSave();

		//UI changes for right panel
		reviewcontrolpanel.ToggleControls();

		metacarddisplaypanel = getSizedMCDisplayPanel(cardID);

		//Do UI changes for right panel
		reviewpanel.add(metacarddisplaypanel,BorderLayout.CENTER);
		metacarddisplaypanel.layoutPanel(savetocardsetbutton); //resets the structure of metacarddisplaypanel
		this.repaint();
		startReviewTimer();

		currentphase = PHASE_REVIEW;
		flipbutton.requestFocus();
	}

	//Restore the UI to contain all the elements for main Browsing
	private void reconfigurePanelsAfterReview()
	{ reconfigurePanelsAfterReview(false); }
	/**
	 * Leaves review mode. If the answer was showing, it switches the controls back to Flip so the
	 * next review starts in the question layout. It swaps the review panel for the browser,
	 * refreshes the summary and long-term review state, and sets the browsing phase. A Box always
	 * saves unless doNotSave is set; a Stream saves only when its after-review autosave is on.
	 */
	private void reconfigurePanelsAfterReview(boolean doNotSave)
	{
		if (currentphase == PHASE_RESULT)
			  reviewcontrolpanel.ToggleControls();
		getContentPane().remove(reviewpanel);

		summaryPanel.updateSummary();
		enableOrDisableLongTermReviewControls();
		CardContainer cc = data.getCardContainer();
		String msg = Strings.get(79) + cc.getReviewStatusString() + Strings.get(80);

		boolean saveafterreview = true;
		if (data.getCardContainer() instanceof Stream)
			  saveafterreview = ((Stream)data.getCardContainer()).getAutoSaveAfterReview();
		if (saveafterreview && !doNotSave)
		{
			if (this.onSave())
			{ msg += " "+ this.getCardContainerSavedMessage();}
			else
			{ msg += " "+Strings.get(50); }
		}
		messagelabel.setText(msg);
		currentphase = PHASE_BROWSING;
		reloadMenuBar();
		displayPanel.onClick(0,0);
		getContentPane().add(leftpanel,BorderLayout.CENTER);
		pack();
		repaint();
		redrawDisplayPanel(true);
		beginreviewbutton.requestFocus();
	}

	/**
	 * Steps the container back; a false result leaves everything unchanged. The layout is then
	 * brought to the question phase from whichever phase it was in. From browsing, the browser is
	 * swapped for the review panel. From the answer, the controls are switched back and the card
	 * panel is dropped. A new card panel and a new timer follow.
	 */
	public void onUndo()
	{
		if (data.getCardContainer().Undo()==false)
			  return;
		//We have successfully undone.
		int cardID = data.getCardContainer().getCurrentCardID();

		//Transition from whichever phase the interface is in back to the question phase.
		if (currentphase == PHASE_BROWSING)
		{
			// Returning from browsing phase: swap the left panel for the review panel.
			getContentPane().remove(leftpanel);
			getContentPane().add(reviewpanel);
		}
		else if (currentphase == PHASE_RESULT)
		{
			// Returning from results phase: restore the question phase controls and drop the current card panel.
			this.reviewcontrolpanel.ToggleControls();
			reviewpanel.remove(metacarddisplaypanel);
		}
		else if (currentphase == PHASE_REVIEW)
		{
			reviewpanel.remove(metacarddisplaypanel);
		}

		// Stream displays first re-apply the zoom-slider range before redrawing.
		if (displayPanel instanceof StreamDisplayPanel)
			  ((StreamDisplayPanel)displayPanel).adjustRangeToZoomSlider();
		this.redrawDisplayPanel(true);

		//Now we redraw the things that should appear in the question phase:
		metacarddisplaypanel = getSizedMCDisplayPanel(cardID);
		reviewpanel.add(metacarddisplaypanel,BorderLayout.CENTER);
		metacarddisplaypanel.layoutPanel(savetocardsetbutton); //resets the structure of metacarddisplaypanel
		this.repaint();
		this.startReviewTimer();

		currentphase = PHASE_REVIEW;
		this.toggleUndo();
		showReviewStatusMessage();
		flipbutton.requestFocus();
	}

	/**
	 * Copies the edited text from the given display panel into the card set entry and writes the
	 * card set file at once.
	 */
	public void onSaveToCardSet(int cardid, MetaCardDisplayPanel mcdp)
	{
		MetaCard mc = data.getCardSet().getMetaCard(cardid);
		String newcontents = mcdp.getEditedContent();
		mc.setContents(newcontents);
		this.onSaveCardSet();
	}

	/**
	 * Same as the overload above, for the card under review, reading from the panel on screen.
	 */
	public void onSaveToCardSet()
	{
		int cardid = data.getCardContainer().getCurrentCardID();
		MetaCard mc = this.data.getCardSet().getMetaCard(cardid);
		String newcontents = metacarddisplaypanel.getEditedContent();
		mc.setContents(newcontents);
		onSaveCardSet();
	}

	//Static inner classes
	private static class ReviewControlPanel extends JPanel
	{
		final ZaltaRixFrame frame;

		/**
		 * Builds the review controls into the frame's rpupperpanel and rplowerpanel, so it must be
		 * constructed after the frame's review buttons exist. Save-to-card-set starts disabled and
		 * is enabled only while an answer is shown.
		 */
		public ReviewControlPanel(ZaltaRixFrame frame)
		{
			this.frame = frame;
			setPreferredSize(new Dimension(320,80));
			setBorder(BorderFactory.createTitledBorder(""));
			setLayout(new GridLayout(0,1));
			frame.rpupperpanel = new JPanel(new FlowLayout());
			frame.rpupperpanel.add(frame.savetocardsetbutton);
			frame.rpupperpanel.add(frame.endreviewbutton);
			add(frame.rpupperpanel);
			frame.rplowerpanel = new JPanel(new FlowLayout());
			frame.rplowerpanel.add(frame.flipbutton);
			frame.rplowerpanel.add(frame.timelabel);
			frame.rplowerpanel.add(frame.undobutton);
			add(frame.rplowerpanel);
			frame.savetocardsetbutton.setEnabled(false);
		}
		/**
		 * Switches the lower row between its two layouts, updates currentphase itself and rebuilds
		 * the menu. From REVIEW it goes to RESULT, showing Right, Wrong, the time and Undo, and
		 * enables saving the card. From any other phase it goes to REVIEW, showing Flip, the time
		 * and Undo.
		 */
		public void ToggleControls()
		{ //Switches between the question and answer phases of review.
			if (frame.currentphase==PHASE_REVIEW)
			{
				frame.currentphase=PHASE_RESULT;
				frame.rplowerpanel.removeAll();
				frame.rplowerpanel.add(frame.rightbutton);
				frame.rplowerpanel.add(frame.wrongbutton);
				frame.rplowerpanel.add(frame.timelabel);
				frame.rplowerpanel.add(frame.undobutton);
				frame.savetocardsetbutton.setEnabled(true);
				// Hiding and reshowing the panel forces a relayout of the swapped buttons.
				setVisible(false);
				setVisible(true);
			}
			else
			{
				frame.currentphase=PHASE_REVIEW;
				frame.rplowerpanel.removeAll();
				frame.rplowerpanel.add(frame.flipbutton);
				frame.rplowerpanel.add(frame.timelabel);
				frame.rplowerpanel.add(frame.undobutton);
				frame.savetocardsetbutton.setEnabled(false);
			}
			frame.reloadMenuBar();
		}
	}
	/**
	 * Modal search dialog whose constructor blocks until it is closed. Find stores all matches and
	 * highlights the first one, and Find Next cycles through them.
	 */
	static class FindCardPanel extends JDialog
	{
		private Vector results;
		private int nextresult;
		JTextField searchstringfield;
		JLabel resultsmessagelabel;
		JButton findbutton; JButton findnextbutton; JButton okbutton;
		final ZaltaRixFrame frame;

		public FindCardPanel(ZaltaRixFrame frame,JFrame owner)
		{
			super(owner);
			this.frame = frame;
			this.results = null;
			this.nextresult = 0;
			getContentPane().setLayout(new GridLayout(0,1));

			JPanel p = new JPanel(new FlowLayout());
			p.add(new JLabel(Strings.get(81)));
			getContentPane().add(p);

			p = new JPanel(new FlowLayout());
			searchstringfield = new JTextField("",17);
			p.add(searchstringfield);
			getContentPane().add(p);

			p = new JPanel(new FlowLayout());
			resultsmessagelabel = new JLabel("");
			p.add(this.resultsmessagelabel);
			getContentPane().add(p);

			p = new JPanel(new FlowLayout());
			findbutton = new JButton(Strings.get(82));
			findbutton.addActionListener(new FindCardFindListener(this));
			p.add(findbutton);
			findnextbutton = new JButton(Strings.get(83));
			findnextbutton.addActionListener(new FindCardFindNextListener(this));
			findnextbutton.setEnabled(false);
			p.add(findnextbutton);
			okbutton = new JButton(Strings.get(84));
			okbutton.addActionListener(new FindCardCloseListener(this));
			p.add(okbutton);
			getContentPane().add(p);

			setTitle(Strings.get(85));
			pack();
			setLocationRelativeTo(owner);
			setModal(true);
			setVisible(true);
			searchstringfield.requestFocus();
		}

		final void onFind()
		{
			String s = searchstringfield.getText();
			// Empty search text is ignored. Find Next is enabled only when there are two or more
			// matches.
			if (s.length()==0) { return; }
			results = frame.data.getCardContainer().findCardsContainingString(s,frame.data.getCardSet());
			s = results.size() + Strings.get(210);
			resultsmessagelabel.setText(s);
			if (results.size() > 1)
				 findnextbutton.setEnabled(true);
			else
				  findnextbutton.setEnabled(false);
			if (results.size() > 0)
			{
				nextresult = 0;
				highlightFoundCard();
			}
		}

		final void onFindNext()
		{
			// Wraps to the first match after the last, so with 3 matches the index goes 0, 1, 2,
			// 0.
			nextresult++;
			if (nextresult >= results.size()) { nextresult = 0; }
			if (results.size() > 0)
			{ highlightFoundCard(); }
		}

		private void highlightFoundCard()
		{ frame.highlightFoundCard(results, this.nextresult); }
	}
	//Scrolls the displayPanel so as to make the found card visible, then highlights the card.
	//Requires results array, and nextresult index.
	public void highlightFoundCard(Vector results, int nextresult)
	{
		// Box results are int arrays of {compartment, id}, and stream results are Integer card
		// IDs. The compartment or card is selected on the display, then the browser is rebuilt and
		// the card's table row is selected. A failed compartment selection stops here.
		int selectthisid = 0;
		if (this.data.getCardContainer() instanceof Box)
		{
			int[] r = (int[])results.get(nextresult); //For the Box, the r array is { compartment, id }
			selectthisid = r[1];
			if (!((BoxDisplayPanel)displayPanel).selectCompartment(r[0]))
					  return; //If the compartment selection failed, stop trying to do anything.
		}
		else
		{
			int r = ((Integer)results.get(nextresult)).intValue();
			((StreamDisplayPanel)displayPanel).selectCardWithID(r);
			selectthisid = r;
		}
		onSelectionChanged();
		cardTablePanel.selectCard(selectthisid);
	}

	/**
	 * Key shortcuts on the review buttons, read on key release. While the question shows, W, R and
	 * F all flip and U undoes. While the answer shows, W gives wrong and R gives right. doClick
	 * runs the same listeners as a mouse click.
	 */
	private static class AnkiBoxKeyListener extends KeyAdapter
	{
		final ZaltaRixFrame frame;

		private AnkiBoxKeyListener(ZaltaRixFrame frame)
		{
			this.frame = frame;
		}

		public void keyReleased(KeyEvent ke)
		{
			int keycode = ke.getKeyCode();
			if (frame.currentphase == PHASE_REVIEW)
				  switch (keycode)
				  {
					  case KeyEvent.VK_W: /* FALLTHROUGH */
					  case KeyEvent.VK_R: /* FALLTHROUGH */
					  case KeyEvent.VK_F: frame.flipbutton.doClick(); break;
					  case KeyEvent.VK_U: frame.undobutton.doClick(); break;
				  }
			else if (frame.currentphase == PHASE_RESULT)
				  switch (keycode)
				  {
					  case KeyEvent.VK_W: frame.wrongbutton.doClick(); break;
					  case KeyEvent.VK_R: frame.rightbutton.doClick(); break;
				  }
		}
	}

	/**
	 * Modal About dialog built from localized lines. Its constructor blocks until the dialog is
	 * closed.
	 */
	static class AboutDialog extends JDialog
	{
		final ZaltaRixFrame frame;

		public AboutDialog(ZaltaRixFrame frame)
		{
			super(frame);
			this.frame = frame;
			setTitle(Strings.get(32));
			getContentPane().setLayout(new BoxLayout(this.getContentPane(),BoxLayout.Y_AXIS));
			JPanel p;
			JLabel l;

			p = new JPanel(new FlowLayout(FlowLayout.CENTER,1,1));
			l = new JLabel(Strings.get(3)); l.setFont(l.getFont().deriveFont(Font.BOLD)); p.add(l); add(p);

			p = new JPanel(new FlowLayout(FlowLayout.CENTER,1,1));
			l = new JLabel(" "+Strings.get(211)+" "); p.add(l); add(p);

			p = new JPanel(new FlowLayout(FlowLayout.CENTER,1,1));
			l = new JLabel(Strings.get(212)); p.add(l); add(p);

			p = new JPanel(new FlowLayout(FlowLayout.CENTER,1,1));
			l = new JLabel(Strings.get(213)); p.add(l); add(p);

			p = new JPanel(new FlowLayout(FlowLayout.CENTER,1,1));
			l = new JLabel(Strings.get(214)); l.setFont(l.getFont().deriveFont(12f)); p.add(l); add(p);

			p = new JPanel(new FlowLayout(FlowLayout.CENTER,1,1));
			l = new JLabel(Strings.get(215)); l.setFont(l.getFont().deriveFont(12f)); p.add(l); add(p);

			p = new JPanel(new FlowLayout(FlowLayout.CENTER,1,1));
			JButton b = new JButton(Strings.get(84));
			b.addActionListener(new AboutDialogCloseListener(this));
			p.add(b);
			add(p);

			pack();
			setLocationRelativeTo(frame);
			setModal(true);
			setVisible(true);
		}
	}

	/**
	 * Localized name of the container kind: one string for a Stream and another for any other
	 * container. It is also used as the container menu title.
	 */
	public String getCardContainerType()
	{
		if (data.getCardContainer() instanceof Stream)
			  return Strings.get(4);
		else
			  return Strings.get(7);
	}
	public String getCardContainerTypeLowerCase()
	{ return getCardContainerType().toLowerCase(); }
	
}
