/*
 * Calls the frame's onAutoSaveEveryChanged each time the component it is attached to loses focus.
 */
package zaltarix;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

final class AutoSaveEveryFocusListener extends FocusAdapter {

  final ZaltaRixFrame frame;

  AutoSaveEveryFocusListener(ZaltaRixFrame frame) { this.frame = frame; }

  public void focusLost(FocusEvent e) {
    frame.onAutoSaveEveryChanged();
  }
}
