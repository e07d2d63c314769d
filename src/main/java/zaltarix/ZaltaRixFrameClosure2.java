package zaltarix;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ZaltaRixFrameClosure2 implements ActionListener {

  final ZaltaRixFrame.editCardPanel panel;

  ZaltaRixFrameClosure2(ZaltaRixFrame.editCardPanel panel) { this.panel = panel; }

  public void actionPerformed(ActionEvent ae) {
    panel.dispose();
  }
  
}
