/*
 * Calls the frame's onTimeLimitChanged each time the component it is attached to loses focus.
 */
package zaltarix;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

final class TimeLimitFocusListener extends FocusAdapter {

  final ZaltaRixFrame frame;

  TimeLimitFocusListener(ZaltaRixFrame frame) { this.frame = frame; }

  public void focusLost(FocusEvent e) {
    frame.onTimeLimitChanged();
  }
}
