package zaltarix;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ZaltaRixFrameClosure5 implements ActionListener {

  final ZaltaRixFrame.FindCardPanel panel;

  ZaltaRixFrameClosure5(ZaltaRixFrame.FindCardPanel panel) { this.panel = panel; }

  public void actionPerformed(ActionEvent ae) {
    panel.dispose();
  }
  
}
