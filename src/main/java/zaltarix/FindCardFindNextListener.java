/*
 * Forwards each action event to the find-card panel's onFindNext method to continue the search.
 */
package zaltarix;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class FindCardFindNextListener implements ActionListener {

  final ZaltaRixFrame.FindCardPanel panel;

  FindCardFindNextListener(ZaltaRixFrame.FindCardPanel panel) { this.panel = panel; }

  public void actionPerformed(ActionEvent ae) {
    panel.onFindNext();
  }
  
}
