package zaltarix;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

final class ZaltaRixFrameClosure18 extends FocusAdapter {

  final ZaltaRixFrame frame;

  ZaltaRixFrameClosure18(ZaltaRixFrame frame) { this.frame = frame; }

  public void focusLost(FocusEvent e) {
    frame.onAutoSaveEveryChanged();
  }
}
