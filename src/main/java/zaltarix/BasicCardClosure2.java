package zaltarix;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

final class BasicCardClosure2 extends FocusAdapter {

  final BasicCard.bcEditPanel panel;

  BasicCardClosure2(BasicCard.bcEditPanel panel) { this.panel = panel; }

  public void focusGained(FocusEvent fe) {
    panel.questionarea.requestFocus();
  }
}
