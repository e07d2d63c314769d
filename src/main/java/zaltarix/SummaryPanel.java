/*
 * Shows the loaded card container's type, name, card count and statistics, and opens modal dialogs
 * that edit its font sizes and, for a Stream, its scheduling rules. The constructor builds the
 * widgets, fills them through updateSummary, then places them once in a GridBagLayout whose rows
 * depend on whether the container is a Stream with more than 9 cards. Later calls to updateSummary
 * only rewrite texts. Edits to the name field flow back into the container through a document
 * listener, and acceptChangeNotifications keeps updateSummary's own setText calls from counting as
 * user edits. Both dialogs write parsed values into the container and call
 * setCardContainerChangesMade(true) on the frame.
 */
package zaltarix;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class SummaryPanel extends JPanel{
	
	/**
	 * Package-private so the nested dialogs can reach the data and the frame through panel.frame.
	 */
	ZaltaRixFrame frame;
	private JLabel ccontainerlabel;
	public JTextField namefield;	
	
	private JLabel cardcountlabel;
	private JButton cardrulesbutton;	//for streams
	private JButton fontbutton;
	private JLabel lifetimereviewslabel;
	private JLabel firstcardaddedlabel;
	private JLabel lengthlabel;
	private JLabel densitylabel;
	
	private JLabel lastreviewlabel;//for boxes
	private JLabel lastreviewcorrectlabel;//for boxes

	/**
	 * Cleared while updateSummary rewrites namefield, so filling the field in code does not rename
	 * the container or call setCardContainerChangesMade.
	 */
	private boolean acceptChangeNotifications = true;
	
	public SummaryPanel(ZaltaRixFrame newframe){
		super();
		frame = newframe;
		
		ccontainerlabel = new JLabel();
		// updateSummary sets this same text again, so it follows the current container type after
		// a refresh.
		ccontainerlabel.setText(" " + frame.getCardContainerType() + ":  ");
		ccontainerlabel.setFont(ccontainerlabel.getFont().deriveFont(Font.BOLD));
		namefield = new JTextField(20);
		// Losing focus calls the frame's onCCNameChanged, separately from the per-keystroke
		// document listener added at the end of the constructor.
		namefield.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				frame.onCCNameChanged();
			}
		});
		
		//initialize other labels
		cardcountlabel = new JLabel();
		
		
		
		JPanel fontbuttonpanel = new JPanel(new BorderLayout());
		fontbuttonpanel.setPreferredSize(new Dimension(200,24));
		fontbutton = new JButton(Strings.get(128));
		fontbutton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				new FontDialog(SummaryPanel.this);
			}
		});
		fontbutton.setPreferredSize(new Dimension(90,20));
		
		cardrulesbutton = new JButton(Strings.get(129));
		cardrulesbutton.setPreferredSize(new Dimension(100,20));
		
		cardrulesbutton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				new CardRulesDialog(SummaryPanel.this);
			}
		});
		// CardRulesDialog casts the container to Stream, so its button is placed in the layout
		// only for streams; updateSummary still sets its text in every case.
		if (frame.getData().getCardContainer() instanceof Stream)
			fontbuttonpanel.add(cardrulesbutton, BorderLayout.CENTER);
		fontbuttonpanel.add(fontbutton, BorderLayout.EAST);
		
		
		
		Font smallfont = new JLabel().getFont().deriveFont(12f);
		
		// These texts are placeholders; updateSummary replaces them for a Stream, and for other
		// containers the labels are never added to the layout.
		lifetimereviewslabel = new JLabel("Lifetime Reviews: 98200 / 892002 (xx %)");
		lifetimereviewslabel.setFont(smallfont);
		firstcardaddedlabel = new JLabel("First Card Added: MMM dd (xx.x months ago)");
		firstcardaddedlabel.setFont(smallfont);
		lengthlabel = new JLabel("Length: MMM dd ~ MMM dd (xx.x weeks)");
		lengthlabel.setFont(smallfont);
		densitylabel = new JLabel("Avg. Density: xx.x cards per hour");
		densitylabel.setFont(smallfont);

		
		lastreviewlabel = new JLabel();
		lastreviewcorrectlabel = new JLabel();
		// Runs before the document listener is attached, so filling namefield here cannot be taken
		// as a user edit.
		updateSummary();
		
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createTitledBorder(""));
				
		JPanel northpanel = new JPanel();
		northpanel.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		GridBagLayout gbl = new GridBagLayout();
		northpanel.setLayout(gbl);
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.NONE;
		c.weightx = 1.0;
		c.weighty = 1.0;

		c.anchor = GridBagConstraints.WEST;
		// An empty label in row 0, spanning all four columns, leaves a blank row above the name.
		addC(northpanel, new JLabel(" "), gbl, c, 0, 0, 4, 1);
		addC(northpanel, ccontainerlabel, gbl, c, 0, 1, 1,1);
		addC(northpanel, namefield, gbl, c, 1, 1, 3, 1);
		addC(northpanel, cardcountlabel, gbl, c, 1, 2, 2, 1);
		addC(northpanel, fontbuttonpanel, gbl, c, 3, 2, 1, 1);
		
		if (frame.getData().getCardContainer() instanceof Stream){
			// The statistics rows are chosen only here, so a stream that later passes 9 cards gets
			// the rows only when a new panel is built.
			if (frame.getData().getCardContainer().getCardCount() > 9){
				addC(northpanel, lifetimereviewslabel, gbl, c, 1, 3, 3, 1);
				addC(northpanel, firstcardaddedlabel, gbl, c, 1, 4, 3, 1);
				addC(northpanel, lengthlabel, gbl, c, 1, 5, 3, 1);
				addC(northpanel, densitylabel, gbl, c, 1, 6, 3, 1);
			}
		} else {
			addC(northpanel, lastreviewlabel, gbl, c, 1, 3, 2, 1);
			addC(northpanel, lastreviewcorrectlabel, gbl, c, 1, 4, 2, 1);
		}
		add(northpanel, BorderLayout.NORTH);

		// Each insert or removal in the name field calls onCardContainerNameChanged, so the
		// container name follows every keystroke.
		namefield.getDocument().addDocumentListener(new DocumentListener() {
			public void changedUpdate(DocumentEvent e) {
				onCardContainerNameChanged();
			}

			public void insertUpdate(DocumentEvent e) {
				onCardContainerNameChanged();
			}

			public void removeUpdate(DocumentEvent e) {
				onCardContainerNameChanged();
			}
		});
		
		acceptChangeNotifications = true;
	}
	
	
	/**
	 * Reuses one GridBagConstraints for every component; GridBagLayout.setConstraints stores a
	 * copy, so changing gbc for the next component does not move earlier ones. For example,
	 * (1,1,3,1) places namefield at column 1, row 1, three columns wide.
	 */
	private void addC(Container parent,Component c, GridBagLayout gbl, 
			GridBagConstraints gbc, int xPos, int yPos,int width, int height) {
		gbc.gridx = xPos;
		gbc.gridy = yPos;
		gbc.gridwidth = width;
		gbc.gridheight = height;
		gbl.setConstraints(c,gbc);
		parent.add(c);
	}
	
	
	/**
	 * Static, so it gets the panel through its constructor. Because the dialog is modal, the
	 * constructor does not return from setVisible(true) until dispose is called.
	 */
	static class FontDialog extends JDialog {
		private JTextField questionFontSizeField;
		private JTextField answerFontSizeField;
		final SummaryPanel summaryPanel;
		
		public FontDialog(SummaryPanel panel){
			super(panel.frame);
			summaryPanel = panel;
			setTitle(Strings.get(89));
			
			// Font sizes are cast to int for display, so a stored 14.5 shows as 14.
			String s = String.valueOf((int)panel.frame.getData().getCardContainer().getQuestionFontSize());
            questionFontSizeField = new JTextField(s, 4);
			
            s =  String.valueOf((int)panel.frame.getData().getCardContainer().getAnswerFontSize());
			answerFontSizeField = new JTextField(s, 4);
			
			getContentPane().setLayout(new GridLayout(0,1));
			JPanel p = new JPanel(new FlowLayout());
			p.add(new JLabel(Strings.get(90)));
			p.add(questionFontSizeField);
			add(p);
			
			p = new JPanel(new FlowLayout());
			p.add(new JLabel(Strings.get(91)));
			p.add(answerFontSizeField);
			add(p);

			p = new JPanel(new FlowLayout());
			JButton b = new JButton(Strings.get(84));
			b.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent ae){
					onOK();
				}
			});
			p.add(b);
			
			b = new JButton(Strings.get(73));
			b.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent ae){
					dispose();
				}
			});
			p.add(b);
			add(p);

			// Set before setVisible so that showing the dialog blocks the button's action listener
			// until the dialog closes.
			setModal(true);
			
			Dimension prefSize = new Dimension(260,140);
			setPreferredSize(prefSize);
			pack();
						
			// Centres the fixed 260x140 size on the frame, for example a frame at x=100 that is
			// 800 wide gives 100+400-130=370.
			int x = panel.frame.getX() + panel.frame.getWidth()/2 - prefSize.width/2;
			int y = panel.frame.getY() + panel.frame.getHeight()/2 - prefSize.height/2;
			setLocation(x,y);
			setVisible(true);
		}

		/**
		 * A value of zero or less becomes 1, and text that does not parse keeps the current size,
		 * so "0" gives 1 and "abc" leaves the size unchanged. Changes are reported even when both
		 * sizes are unchanged.
		 */
		final void onOK(){
			int newQSize;
			try {
				newQSize = Integer.parseInt(questionFontSizeField.getText());
				if (newQSize <= 0)
					newQSize = 1;
			} catch (Exception e){
				newQSize = (int)summaryPanel.frame.getData().getCardContainer().getQuestionFontSize();
			}
			int newASize;
			try {
				newASize = Integer.parseInt(answerFontSizeField.getText());
				if (newASize <= 0)
					newASize = 1;
			} catch (Exception e){
				newASize = (int)summaryPanel.frame.getData().getCardContainer().getAnswerFontSize();
			}
			
			summaryPanel.frame.getData().getCardContainer().setQuestionFontSize(newQSize);
			summaryPanel.frame.getData().getCardContainer().setAnswerFontSize(newASize);
			summaryPanel.frame.setCardContainerChangesMade(true);
			
			dispose();
		}
	}

	
	/**
	 * Assumes the container is a Stream; the cast in the constructor would throw for any other
	 * container.
	 */
	static class CardRulesDialog extends JDialog {
		private JTextField minreviewtimefield;
		private JTextField increasereviewtimebyfield;
		private JCheckBox maxreviewtimecheckbox;
		private JTextField maxreviewtimefield;
		private JPanel maxreviewtimepanel;
		private JCheckBox penalizecheckbox;
		private JTextField worstpenaltyfield;
		private JCheckBox randomizetimescheckbox;
		final SummaryPanel summaryPanel;
		
		public CardRulesDialog(SummaryPanel panel){
			super(panel.frame);
			summaryPanel = panel;
			setTitle(Strings.get(92));
			
			Stream st = (Stream) panel.frame.getData().getCardContainer();
			
			getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
			
			JPanel pgroup = new JPanel(new GridLayout(0,1));
			pgroup.setBorder(BorderFactory.createTitledBorder(""));
			
			JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER, 0,0));
			p.add(new JLabel(Strings.get(93)));
			// The default text is replaced at once by the stream's current value; the same holds
			// for the other fields below.
			minreviewtimefield = new JTextField("5",2);
			minreviewtimefield.setText(String.valueOf(st.getMinReviewTime()));
			p.add(minreviewtimefield);
			p.add(new JLabel(Strings.get(94)));
			pgroup.add(p);
			
			p = new JPanel(new FlowLayout(FlowLayout.CENTER, 0,0));
			p.add(new JLabel(Strings.get(95)));
			increasereviewtimebyfield = new JTextField("5.0", 4); 
			increasereviewtimebyfield.setText(String.valueOf(st.getIncreaseSpanBy()));
			p.add(increasereviewtimebyfield);
			p.add(new JLabel(Strings.get(96)));
			pgroup.add(p);
			
			maxreviewtimecheckbox = new JCheckBox(Strings.get(97));
			String s =  Strings.get(99);
			maxreviewtimecheckbox.setToolTipText(s);
			maxreviewtimefield = new JTextField("60", 4);
			maxreviewtimecheckbox.setSelected(st.getUseMaxReviewTime());
			maxreviewtimefield.setText(String.valueOf(st.getMaxReviewTime()));
			
			maxreviewtimepanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0,0));
			maxreviewtimepanel.add(maxreviewtimecheckbox);
			maxreviewtimepanel.add(maxreviewtimefield);
			JLabel jlbl = new JLabel(Strings.get(98)); 
			maxreviewtimepanel.add(jlbl);
			pgroup.add(maxreviewtimepanel);
			
			add(pgroup);

			
			pgroup = new JPanel(new GridLayout(0,1));
			pgroup.setBorder(BorderFactory.createTitledBorder(""));
			p = new JPanel(new FlowLayout(FlowLayout.CENTER, 0,0));
			penalizecheckbox = new JCheckBox(Strings.get(100));
			penalizecheckbox.setSelected(st.getPenalizeHardCards());
			p.add(penalizecheckbox);
			pgroup.add(p);
			
			p = new JPanel(new FlowLayout(FlowLayout.CENTER, 0,0));
			p.add(new JLabel(Strings.get(101)));
			worstpenaltyfield = new JTextField("2.0", 4);
			worstpenaltyfield.setText(String.valueOf(st.getWorstPenaltyMultiplier()));
			p.add(worstpenaltyfield);
			p.add(new JLabel(Strings.get(102)));
			pgroup.add(p);
			
			p = new JPanel(new FlowLayout(FlowLayout.CENTER, 0,0));
			p.add(new JLabel(Strings.get(103)));
			pgroup.add(p);
			
			add(pgroup);
			
			
			pgroup = new JPanel(new GridLayout(0,1));
			pgroup.setBorder(BorderFactory.createTitledBorder(""));
			
			randomizetimescheckbox = new JCheckBox(Strings.get(104));
			s = Strings.get(105);
			randomizetimescheckbox.setToolTipText(s);
			randomizetimescheckbox.setSelected(st.getRandomizeReviewTimes());
			JPanel randomizetimespanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0,0));
			randomizetimespanel.add(randomizetimescheckbox);
			pgroup.add(randomizetimespanel);
			add(pgroup);

			
			pgroup = new JPanel(new GridLayout(0,1));
			pgroup.setBorder(BorderFactory.createTitledBorder(""));
			p = new JPanel(new FlowLayout(FlowLayout.CENTER, 0,0));
			
			JButton b = new JButton(Strings.get(84));
			b.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent ae){
					onOK();
				}
			});
			p.add(b);
			
			b = new JButton(Strings.get(73));
			b.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent ae){
					dispose();
				}
			});
			p.add(b);
			pgroup.add(p);
			add(pgroup);
			
			setModal(true);
			pack();
			
			// Unlike FontDialog, this centres on the frame using the size that pack computed.
			Dimension prefSize = new Dimension(getWidth(), getHeight());
			int x = panel.frame.getX() + panel.frame.getWidth()/2 - prefSize.width/2;
			int y = panel.frame.getY() + panel.frame.getHeight()/2 - prefSize.height/2;
			setLocation(x,y);
			setVisible(true);
		}

		/**
		 * Each setting is read from its widget, written to the stream and read back; changed
		 * becomes true if any value read back differs from the old one, and only then is a message
		 * shown and the frame told of changes.
		 */
		final void onOK(){
			Stream s;
			
			s = (Stream) summaryPanel.frame.getData().getCardContainer();
			boolean changed = false;
			int oldival = s.getMinReviewTime();
			int newival = -1;
			try {
				newival = Integer.parseInt(minreviewtimefield.getText());				
			} catch (Exception e) {newival = -1;}
			// Accepts 1 to 525600 (60*24*365); out-of-range or unparsable input keeps the old
			// value.
			if (newival < 1 || newival > (60*24*365))
				newival = oldival;
			s.setMinReviewTime(newival);
			// Compares the value read back from the stream rather than newival, so any adjustment
			// made by the setter decides whether this counts as a change.
			if (s.getMinReviewTime() != oldival)
				changed = true;
			
			float oldfval = s.getIncreaseSpanBy();
			float newfval = -1;
			try {
				newfval = Float.parseFloat(increasereviewtimebyfield.getText());				
			} catch (Exception e) {newfval = -1;}
			// Unlike the integer fields there is no range check here; the parsed value, or -1 when
			// parsing fails, goes straight to the setter, and the read-back comparison decides the
			// change.
			s.setIncreaseSpanBy(newfval);
			if (s.getIncreaseSpanBy() != oldfval)
				changed = true;
			
			boolean oldbval = s.getUseMaxReviewTime();
			s.setUseMaxReviewTime(maxreviewtimecheckbox.isSelected());
			if (s.getUseMaxReviewTime() != oldbval)
				changed = true;
			
			oldival = s.getMaxReviewTime();
			newival = -1;
			try {
				newival = Integer.parseInt(maxreviewtimefield.getText());				
			} catch (Exception e) {newival = -1;}
			// Accepts 1 to 365000 (1000*365); otherwise the old maximum is kept.
			if (newival < 1 || newival > (1000*365))
				newival = oldival;
			s.setMaxReviewTime(newival);
			if (s.getMaxReviewTime() != oldival)
				changed = true;
			
			oldbval = s.getPenalizeHardCards();
			s.setPenalizeHardCards(penalizecheckbox.isSelected());
			if (s.getPenalizeHardCards() != oldbval)
				changed = true;
			
			oldfval = s.getWorstPenaltyMultiplier();
			newfval = -1;
			try {
				newfval = Float.parseFloat(worstpenaltyfield.getText());				
			} catch (Exception e) {newfval = -1;}
			s.setWorstPenaltyMultiplier(newfval);
			if (s.getWorstPenaltyMultiplier() != oldfval)
				changed = true;
			
			oldbval = s.getRandomizeReviewTimes();
			s.setRandomizeReviewTimes(randomizetimescheckbox.isSelected());
			if (s.getRandomizeReviewTimes() != oldbval)
				changed = true;
			
			if (changed){
				summaryPanel.frame.setMessage("Updated card rules.");
				summaryPanel.frame.setCardContainerChangesMade(true);
			}
			
			dispose();
		}
	}
	
	
	// panel management
	public void onCardContainerNameChanged() {
		// Empty text is ignored, so clearing the field keeps the previous name. For example,
		// deleting every character and then typing "A" skips the empty state and renames the
		// container to "A".
		if (!acceptChangeNotifications
				|| namefield.getText().length() == 0)
			return;
		frame.getData().getCardContainer().setName(namefield.getText());
		frame.setCardContainerChangesMade(true);
	}
	
	
	public void updateSummary(){
		acceptChangeNotifications = false;

		ZaltaRixData data = frame.getData();
		ccontainerlabel.setText(" " + frame.getCardContainerType() + ":  ");
		namefield.setText(data.getCardContainer().getName());
		// Builds the count text from "(", the number of cards and a localized suffix.
		cardcountlabel.setText("(" + data.getCardContainer().getCardCount() + Strings.get(106));
		fontbutton.setText(Strings.get(128));
		cardrulesbutton.setText(Strings.get(129));
		
		if (data.getCardContainer() instanceof Stream){
			
			// A date in the current calendar year is shown as "MMM dd"; a date in any other year
			// also shows the year.
			SimpleDateFormat dfy = new SimpleDateFormat("yyyy");
			SimpleDateFormat dfym = new SimpleDateFormat("MMM dd yyyy");
			SimpleDateFormat dfm = new SimpleDateFormat("MMM dd");
			Date now = new Date();
			
			
			Stream stream = (Stream)data.getCardContainer();
			//LIFETIME REVIEWS
			String s = Strings.get(107);
			s += stream.getLifetimeRights() + " / " + stream.getLifetimeReviews();
			Float fval1 = (float)stream.getLifetimeRights();
			Float fval2 = (float)stream.getLifetimeReviews();
			// Truncated by intValue, so 2 right out of 3 reviews gives 66. With no reviews 0f/0f
			// is NaN, and intValue turns NaN into 0.
			int percentCorrect = new Float((fval1 / fval2) * 100.0).intValue();
			s += " (" + percentCorrect + " %)";
			lifetimereviewslabel.setText(s);
			//MMM dd (xx days/months/years ago)
			long firstcardtime = stream.getFirstCardDate();
			// -1 marks a stream with no first-card date, which gets a fixed localized text
			// instead.
			if (firstcardtime == -1)
				s = Strings.get(108);
			else {
				Date fcdate = new Date(firstcardtime);
				long span = now.getTime() - fcdate.getTime();
				s = Strings.get(109);
				if (dfy.format(now).equalsIgnoreCase(dfy.format(fcdate)))
					s += dfm.format(fcdate);
				else
					s += dfym.format(fcdate);
				
				// The span is the milliseconds from the first card's date to now.
				s += " (" + StreamCard.formatTimeSpanShortForm(span) + Strings.get(110);
			}
			firstcardaddedlabel.setText(s);
			//Length: MMM dd ~ MMM dd (xx.x weeks)
			s = Strings.get(111);
			long cclong = stream.getFrontCardBestReviewDate();
			long bclong = stream.getBackCardBestReviewDate();
			long span = -1;
			// Both best-review dates are needed; otherwise span stays -1, and the length and
			// density labels show only their prefixes.
			if (cclong != -1 && bclong != -1){
				Date cctime = new Date(cclong);
				Date bctime = new Date(bclong);
				span = bclong - cclong;
				if (dfy.format(now).equalsIgnoreCase(dfy.format(cctime)))
					s += dfm.format(cctime);
				else
					s += dfym.format(cctime);
				
				s += " ~ ";
				if (dfy.format(now).equalsIgnoreCase(dfy.format(bctime)))
					s += dfm.format(bctime);
				else
					s += dfym.format(bctime);
				
				
				s += " (" + StreamCard.formatTimeSpanShortForm(span) + ")";
			}
			lengthlabel.setText(s);
			
			//Avg. Density: xx.x cards per hour
			s = Strings.get(112);
			if (span != -1){
				// Converts milliseconds to hours and treats anything under one hour as one hour,
				// so 10 cards over 30 minutes gives 10.0 and not 20.0, while 10 cards over 5 hours
				// gives 2.0.
				float totalhours = span / (1000f*60*60);
				if (totalhours < 1)
					totalhours = 1;
				float cardstohours = stream.getCardCount() / totalhours;
				// Always shows exactly one decimal place, for example 2 becomes "2.0".
				DecimalFormat df = new DecimalFormat("#0.0");
				df.setMaximumFractionDigits(1);
				s += Strings.get(113) + df.format(cardstohours) + Strings.get(114);
			}
			densitylabel.setText(s);
			
		} else {//Card Box
			// Any non-Stream container gets its last session from data.getBox(); a null result
			// means no session has finished yet.
			ReviewSession rs = data.getBox().getLastReviewSession();
			if (rs == null){
				lastreviewlabel.setText("No review sessions complete.");
				lastreviewcorrectlabel.setText("");
			} else {
				lastreviewlabel.setText("Last Reviewed " + rs.getDate());
				lastreviewcorrectlabel.setText(rs.getReviewStatusString() + " Correct");					
			}
		}
		acceptChangeNotifications = true;
	}
}
