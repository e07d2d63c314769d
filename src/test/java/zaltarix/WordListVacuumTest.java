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

  /**
   * Depth-first search of the component tree, returning the first button whose text matches. It
   * returns null when none matches, so a missing button fails the test at the following doClick.
   */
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

  /**
   * left needs four entries, one per level. The known and add lists are emptied so files from an
   * earlier run don't change the results.
   */
  static void writeWordLists(String[] left, String addqueue) throws Exception {
    new File("wordlists").mkdir();
    for(int level = 1; level <= 4; level++) {
      ConvertersTest.write("wordlists/level_" + level + "_left", left[level - 1]);
      ConvertersTest.write("wordlists/level_" + level + "_known", "");
      ConvertersTest.write("wordlists/level_" + level + "_add", "");
    }
    ConvertersTest.write("wordlists/add_queue", addqueue);
  }

  // The add queue holds an import line from an earlier run, which is read back and kept.
  @Test
  public void knownAndAddMoveTheWordAndSaveTheListsAndTheAddQueue() throws Exception {
    String dog = "犬[いぬ]/dog\r\n";
    writeWordLists(new String[] {dog, dog, dog, "馬[うま]/horse \r\n牛[うし]/cow, ox\r\n"}, "dog,犬[いぬ]\r\n");

    WordListVacuum wlv = new WordListVacuum();
    try {
      button(wlv.getContentPane(), "Flip").doClick();
      button(wlv.getContentPane(), "Known").doClick();
      button(wlv.getContentPane(), "Flip").doClick();
      button(wlv.getContentPane(), "Add").doClick();
    } finally {
      // Disposed in finally so a failing click doesn't leave the window open.
      wlv.dispose();
    }
    assertEquals(Collections.EMPTY_LIST, ConvertersTest.read("wordlists/level_4_left"));
    assertEquals(Arrays.asList(new String[] {"馬[うま]/horse"}), ConvertersTest.read("wordlists/level_4_known"));
    assertEquals(Arrays.asList(new String[] {"牛[うし]/cow, ox"}), ConvertersTest.read("wordlists/level_4_add"));
    // The queue line puts the meaning before the word, and its comma is escaped. For example,
    // "牛[うし]/cow, ox" becomes "cow\, ox,牛[うし]".
    assertEquals(Arrays.asList(new String[] {"dog,犬[いぬ]", "cow\\, ox,牛[うし]"}), ConvertersTest.read("wordlists/add_queue"));
    // Only level 4 was answered, so level 3 still holds its dog.
    assertEquals(1, ConvertersTest.read("wordlists/level_3_left").size());
  }

  @Test
  public void emptyLevelsAreSkippedOnTheWayDown() throws Exception {
    writeWordLists(new String[] {"", "犬[いぬ]/dog\r\n", "", "馬[うま]/horse\r\n"}, "");
    WordListVacuum wlv = new WordListVacuum();
    try {
      for(int i = 0; i < 2; i++) { // the horse on level 4, then the dog on level 2
        button(wlv.getContentPane(), "Flip").doClick();
        button(wlv.getContentPane(), "Known").doClick();
      }
      button(wlv.getContentPane(), "Known").doClick(); // every level is done: the buttons do nothing
      button(wlv.getContentPane(), "Add").doClick();
    } finally {
      wlv.dispose();
    }
    assertEquals(Arrays.asList(new String[] {"犬[いぬ]/dog"}), ConvertersTest.read("wordlists/level_2_known"));
    wlv = new WordListVacuum(); // every level is done: it still starts
    try {
      button(wlv.getContentPane(), "Flip").doClick();
    } finally {
      wlv.dispose();
    }
  }
}
