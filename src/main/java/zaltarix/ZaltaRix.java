/*
 * Sets the screen-menu-bar system property before any frame exists, then creates the main frame so
 * closing it exits.
 */
package zaltarix;

import javax.swing.JFrame;

public class ZaltaRix {
  public static void main(String[] args) {
    System.setProperty("apple.laf.useScreenMenuBar", "true");

    ZaltaRixFrame frame = new ZaltaRixFrame();
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
  }
}
