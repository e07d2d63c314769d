package zaltarix;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

final class BasicCardClosure extends FocusAdapter {

  final BasicCard.bcDisplayPanel panel;

  BasicCardClosure(BasicCard.bcDisplayPanel panel) { this.panel = panel; }

  public void focusGained(FocusEvent fe) {
    panel.questionarea.requestFocus();
  }
}
