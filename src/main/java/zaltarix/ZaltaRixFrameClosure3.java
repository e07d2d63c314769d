package zaltarix;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ZaltaRixFrameClosure3 implements ActionListener {

  final ZaltaRixFrame.FindCardPanel panel;

  ZaltaRixFrameClosure3(ZaltaRixFrame.FindCardPanel panel) { this.panel = panel; }

  public void actionPerformed(ActionEvent ae) {
    panel.onFind();
  }
  
}
