/*
 * Disposes the edit-card panel it was built with when its action fires, without calling any save.
 */
package zaltarix;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class EditCardCancelListener implements ActionListener {

  final ZaltaRixFrame.editCardPanel panel;

  EditCardCancelListener(ZaltaRixFrame.editCardPanel panel) { this.panel = panel; }

  public void actionPerformed(ActionEvent ae) {
    panel.dispose();
  }
  
}
