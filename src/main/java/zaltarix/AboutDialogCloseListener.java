/*
 * Disposes the about dialog it was built with whenever the action it listens to fires.
 */
package zaltarix;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AboutDialogCloseListener implements ActionListener {

  final ZaltaRixFrame.AboutDialog dialog;

  AboutDialogCloseListener(ZaltaRixFrame.AboutDialog dialog) { this.dialog = dialog; }

  public void actionPerformed(ActionEvent ae) {
    dialog.dispose();
  }
  
}
