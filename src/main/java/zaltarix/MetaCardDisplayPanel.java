package zaltarix;

import java.awt.Component;

import javax.swing.JPanel;

/**
* Essentially an abstract class.
* Each MetaCard needs a panel to display in, and the panel needs these methods
* to allow proper box/card manipulation.
*/

public abstract class MetaCardDisplayPanel extends JPanel
{
	public MetaCardDisplayPanel()
	{

	}

	/**
	 * Question and answer font sizes are set separately, so each side can use its own size.
	 */
	public abstract void setQuestionFontSize(float fontsize);
	public abstract void setAnswerFontSize(float fontsize);
	public abstract void showQuestion();
	public abstract void showAnswer();
	public abstract void layoutPanel();
	public abstract void layoutPanel(Component owner);
	public abstract String getEditedContent();

}
