/*
 * Disposes the find-card panel it was built with whenever the action it listens to fires.
 */
package zaltarix;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class FindCardCloseListener implements ActionListener {

  final ZaltaRixFrame.FindCardPanel panel;

  FindCardCloseListener(ZaltaRixFrame.FindCardPanel panel) { this.panel = panel; }

  public void actionPerformed(ActionEvent ae) {
    panel.dispose();
  }
  
}
