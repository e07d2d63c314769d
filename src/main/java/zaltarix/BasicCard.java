/*
 * Implements the question-and-answer card on top of MetaCard. The constructor writes both fields
 * into the metacard XML as one content string split by a tab, and initializeFromCData splits that
 * content back into question and answer. A display panel and an edit panel share a base that
 * builds one wrapping text area per field and rejoins them in the same tab format through
 * getEditedContent. Both the constructor and getEditedContent turn tabs in the question into
 * spaces, so the first tab in content they write marks the end of the question, while the answer
 * may keep its tabs.
 */
package zaltarix;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.n3.nanoxml.XMLElement;

/**
* The "basic" card type: a question and an answer, stored in the metacard's
* content with a tab between them.
*/
public class BasicCard extends MetaCard
{
	/**
	 * These are filled only by initializeFromCData; until it runs, the getters return empty
	 * strings.
	 */
	private String question = "";
	private String answer = "";

	public BasicCard()
	{

	}

	/**
	 * Builds the metacard element directly, with the type "basic" that CardTypeIndex maps back to
	 * this class; for example, id 3, question "a\tb" and answer "c" give id "3" and content "a
	 * b\tc".
	 */
	public BasicCard(int id, String newquestion, String newanswer)
	{
		XMLElement newxml = new XMLElement("metacard");
		newxml.setAttribute("id", String.valueOf(id));
		newxml.setAttribute("type", "basic");
		newxml.setContent(newquestion.replace('\t', ' ') + "\t" + newanswer);
		setXML(newxml);
	}

	public String getQuestion()
	{
		return question;
	}

	public String getAnswer()
	{
		return answer;
	}

	public void initializeFromCData()
	{
		// A metacard with no content is read as an empty question and an empty answer.
		String content = xml.getContent();
		if (content == null)
			content = "";
		// Only the first tab splits, so "q\ta\tb" gives question "q" and answer "a\tb"; content
		// with no tab becomes the whole question and an empty answer.
		int tab = content.indexOf('\t');
		if (tab == -1)
		{
			question = content;
			answer = "";
		}
		else
		{
			question = content.substring(0, tab);
			answer = content.substring(tab + 1);
		}
	}

	public MetaCardDisplayPanel getDisplayPanel()
	{
		// A new panel is built on each call, and its text areas take the current question and
		// answer as they are at that moment.
		return new bcDisplayPanel(this);
	}

	public MetaCardDisplayPanel getEditPanel()
	{
		return new bcEditPanel(this);
	}

	/**
	 * This overload ignores the owner, and the one below also ignores the stream; both return the
	 * same kind of edit panel as the no-argument version.
	 */
	public MetaCardDisplayPanel getEditPanel(Component owner)
	{
		return getEditPanel();
	}

	public MetaCardDisplayPanel getEditPanel(Component owner, Stream mystream)
	{
		return getEditPanel();
	}

	private static JTextArea newTextArea(String text)
	{
		JTextArea area = new JTextArea(text);
		// Word wrapping keeps long text inside the fixed-size scroll pane below.
		area.setLineWrap(true);
		area.setWrapStyleWord(true);
		return area;
	}

	//A fixed size, so that large fonts wrap instead of widening the window.
	private static JScrollPane scrolled(JTextArea area)
	{
		JScrollPane pane = new JScrollPane(area);
		pane.setPreferredSize(new Dimension(360, 120));
		return pane;
	}

	//What the display and the edit panel share: the two text areas, their fonts and their content, and focus passed on to the question.
	static abstract class bcPanel extends MetaCardDisplayPanel
	{
		/**
		 * Each panel owns its own pair of areas, and getEditedContent reads back whatever has been
		 * typed into them.
		 */
		JTextArea questionarea;
		JTextArea answerarea;

		public bcPanel(BasicCard card)
		{
			questionarea = newTextArea(card.getQuestion());
			answerarea = newTextArea(card.getAnswer());
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			addFocusListener(new FocusAdapter()
			{
				public void focusGained(FocusEvent fe)
				{
					questionarea.requestFocus();
				}
			});
		}

		public void setQuestionFontSize(float fontsize)
		{
			questionarea.setFont(FontController.getSizedFont(fontsize));
		}

		public void setAnswerFontSize(float fontsize)
		{
			answerarea.setFont(FontController.getSizedFont(fontsize));
		}

		/**
		 * The owner is ignored; each subclass's layoutPanel() builds the children.
		 */
		public void layoutPanel(Component owner)
		{
			layoutPanel();
		}

		public String getEditedContent()
		{
			// Rejoins the areas in the constructor's format, so a typed tab cannot move the split:
			// question "the\tdog" and answer "inu" give "the dog\tinu".
			return questionarea.getText().replace('\t', ' ') + "\t" + answerarea.getText();
		}
	}

	static class bcDisplayPanel extends bcPanel
	{
		public bcDisplayPanel(BasicCard card)
		{
			super(card);
		}

		public void showQuestion()
		{
			// Hiding the answer area and revalidating lets BoxLayout give its space to the
			// question; showAnswer also repaints so the area appears at once.
			answerarea.setVisible(false);
			revalidate();
		}

		public void showAnswer()
		{
			answerarea.setVisible(true);
			revalidate();
			repaint();
		}

		public void layoutPanel()
		{
			// Clears the old children first so a second call does not add the areas twice; each
			// call wraps them in new scroll panes and ends with the answer hidden.
			removeAll();
			add(scrolled(questionarea));
			add(scrolled(answerarea));
			showQuestion();
		}
	}

	static class bcEditPanel extends bcPanel
	{
		public bcEditPanel(BasicCard card)
		{
			super(card);
			// Unlike the display panel, the edit panel lays itself out in its constructor and is
			// ready without a layoutPanel call.
			layoutPanel();
		}

		/**
		 * Both fields stay visible while editing, so the question and answer switches do nothing
		 * here.
		 */
		public void showQuestion()
		{

		}

		public void showAnswer()
		{

		}

		public void layoutPanel()
		{
			removeAll();
			JPanel p = new JPanel(new BorderLayout());
			// Each area sits under its own label from the Strings table, in a BorderLayout panel
			// that the outer BoxLayout stacks.
			p.add(new JLabel(Strings.get(168)), BorderLayout.NORTH);
			p.add(scrolled(questionarea), BorderLayout.CENTER);
			add(p);
			p = new JPanel(new BorderLayout());
			p.add(new JLabel(Strings.get(169)), BorderLayout.NORTH);
			p.add(scrolled(answerarea), BorderLayout.CENTER);
			add(p);
		}
	}

} //end of class
