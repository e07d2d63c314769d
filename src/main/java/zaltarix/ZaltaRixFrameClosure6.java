package zaltarix;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ZaltaRixFrameClosure6 implements ActionListener {

  final ZaltaRixFrame.AboutDialog dialog;

  ZaltaRixFrameClosure6(ZaltaRixFrame.AboutDialog dialog) { this.dialog = dialog; }

  public void actionPerformed(ActionEvent ae) {
    dialog.dispose();
  }
  
}
