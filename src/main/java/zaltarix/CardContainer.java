/*
 * Contract for a card collection that can be written to XML. It carries a name, a card set file
 * and font and timing settings, adds and removes cards by id, and runs a review session with right
 * and wrong counts, a current card and undo. Each container also builds its own display and table
 * panels.
 */
package zaltarix;

import java.util.Vector;

import net.n3.nanoxml.IXMLElement;

public interface CardContainer
{
	static final int DEFAULT_SECONDS_PER_CARD = 0;

	IXMLElement toXML();
	String getName();
	void setName(String name);
	String getCardSetFile();
	void setCardSetFile(String cardSetFile);
	int getSecondsPerCard();
	void setSecondsPerCard(int seconds);
	float getQuestionFontSize();
	void setQuestionFontSize(int size);
	float getAnswerFontSize();
	void setAnswerFontSize(int size);
	int instanceCount(int cardID);
	Vector findCardsContainingString(String str, CardSet cs);

	int getCardCount();
	void add(CommonCard card);
	boolean remove(int cardID);
	
	void beginReview();
	void endReview();
	int getRight();
	void setRight(int value);
	int getWrong();
	void setWrong(int value);
	int getReviewed();
	String getReviewStatusString();

	int getCurrentCardID();
	void right();
	void wrong();

	boolean canUndo();
	boolean Undo();

	CardContainerDisplayPanel getNewDisplay();
	CommonCardTablePanel getNewTablePanel(Vector clist, CardSet cs, ZaltaRixFrame asf);
}
