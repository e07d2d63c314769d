/*
 * Forwards each action event to the find-card panel's onFind method to start a search.
 */
package zaltarix;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class FindCardFindListener implements ActionListener {

  final ZaltaRixFrame.FindCardPanel panel;

  FindCardFindListener(ZaltaRixFrame.FindCardPanel panel) { this.panel = panel; }

  public void actionPerformed(ActionEvent ae) {
    panel.onFind();
  }
  
}
