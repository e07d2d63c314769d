package zaltarix;

import javax.swing.JFrame;

public class ZaltaRix {
  public static void main(String[] args) {
    System.setProperty("apple.laf.useScreenMenuBar", "true");

    ZaltaRixFrame lbf = new ZaltaRixFrame();
    lbf.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
  }
}
