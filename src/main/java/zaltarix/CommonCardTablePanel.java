/*
 * Card table views expose selected card IDs and select a card by ID.
 */
package zaltarix;

public interface CommonCardTablePanel {

  public int[] getSelectedCardIDs();
  public boolean selectCard(int cardid);
}
