package zaltarix;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

final class ZaltaRixFrameClosure15 extends FocusAdapter {

  final ZaltaRixFrame frame;

  ZaltaRixFrameClosure15(ZaltaRixFrame frame) { this.frame = frame; }

  public void focusLost(FocusEvent e) {
    frame.onTimeLimitChanged();
  }
}
