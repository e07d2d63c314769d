/*
 * On action, passes the panel's card ID and edit panel to its frame's onSaveToCardSet, and only
 * then disposes the panel.
 */
package zaltarix;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class EditCardSaveListener implements ActionListener {

  final ZaltaRixFrame.editCardPanel panel;

  EditCardSaveListener(ZaltaRixFrame.editCardPanel panel) { this.panel = panel; }

  public void actionPerformed(ActionEvent ae) {
    panel.frame.onSaveToCardSet(panel.cardid, panel.mceditpanel);
    panel.dispose();
  }
  
}
