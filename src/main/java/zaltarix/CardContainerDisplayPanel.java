/*
 * Contract for a panel that draws a container and exposes the selected cards.
 */
package zaltarix;

import java.util.Vector;

public interface CardContainerDisplayPanel
{
	void notifyMeOnSelection(ZaltaRixFrame afs);
	void redraw();
	
	void onClick(int x, int y);
	
	int getSelectedCardID();
	Vector getCardRange();

	void setCardContainer(CardContainer cc);
}
