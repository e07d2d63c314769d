package zaltarix;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ZaltaRixFrameClosure4 implements ActionListener {

  final ZaltaRixFrame.FindCardPanel panel;

  ZaltaRixFrameClosure4(ZaltaRixFrame.FindCardPanel panel) { this.panel = panel; }

  public void actionPerformed(ActionEvent ae) {
    panel.onFindNext();
  }
  
}
