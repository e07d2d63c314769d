package zaltarix;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import javax.swing.JButton;

import org.junit.Test;

// WordListVacuum in a folder of word lists, answered with its own buttons (needs a display).
public class WordListVacuumTest {

  static JButton button(Container c, String text) {
    Component[] children = c.getComponents();
    for(int i = 0; i < children.length; i++) {
      if(children[i] instanceof JButton && text.equals(((JButton)children[i]).getText()))
        return (JButton)children[i];
      if(children[i] instanceof Container) {
        JButton b = button((Container)children[i], text);
        if(b != null) return b;
      }
    }
    return null;
  }

  @Test
  public void knownAndAddMoveTheWordAndSaveTheListsAndTheAddQueue() throws Exception {
    new File("wordlists").mkdir();
    for(int level = 1; level <= 4; level++) {
      ConvertersTest.write("wordlists/level_" + level + "_left", level == 4 ? "馬[うま]/horse\r\n牛[うし]/cow, ox\r\n" : "犬[いぬ]/dog\r\n");
      ConvertersTest.write("wordlists/level_" + level + "_known", "");
      ConvertersTest.write("wordlists/level_" + level + "_add", "");
    }
    ConvertersTest.write("wordlists/add_queue", "");

    WordListVacuum wlv = new WordListVacuum();
    try {
      button(wlv.getContentPane(), "Flip").doClick();
      button(wlv.getContentPane(), "Known").doClick();
      button(wlv.getContentPane(), "Flip").doClick();
      button(wlv.getContentPane(), "Add").doClick();
    } finally {
      wlv.dispose();
    }
    assertEquals(Collections.EMPTY_LIST, ConvertersTest.read("wordlists/level_4_left"));
    assertEquals(Arrays.asList(new String[] {"馬[うま]/horse"}), ConvertersTest.read("wordlists/level_4_known"));
    assertEquals(Arrays.asList(new String[] {"牛[うし]/cow, ox"}), ConvertersTest.read("wordlists/level_4_add"));
    assertEquals(Arrays.asList(new String[] {"cow\\, ox,牛[うし]"}), ConvertersTest.read("wordlists/add_queue"));
    assertEquals(1, ConvertersTest.read("wordlists/level_3_left").size());
  }
}
