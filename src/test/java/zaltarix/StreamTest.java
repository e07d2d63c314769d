/*
 * Tests the stream workflow through the same calls the dialogs use, and also the summary, table
 * sorting, review timing and zoom code around it. Shared helpers build the data: streamWithCard
 * makes a one-card stream by typing into a BasicCard edit panel, saveAndLoad writes the card set,
 * stream and box into one fresh file and reads it back, label searches a Swing tree for a label,
 * and openFiles counts open file descriptors. BoxTest and ConvertersTest call these helpers, so
 * changing how the helpers behave changes those tests too.
 */
package zaltarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringReader;
import java.util.Collections;
import java.util.Date;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.xml.parsers.DocumentBuilderFactory;

import net.n3.nanoxml.IXMLElement;

import org.junit.Before;
import org.junit.Test;
import org.xml.sax.InputSource;

// Add, review and edit a card as AddCardsDialog and ZaltaRixFrame do, with a save and a load between.
public class StreamTest {

  @Before
  public void setUp() throws Exception {
    BaseFileCreator.CreateDTD();
  }

  static ZaltaRixData saveAndLoad(String filename, ZaltaRixData data) {
    // The file is deleted first because each saveTagToFile call adds its tag to the same file; any
    // part that is null is left out, and the tags go in the order card set, stream, box.
    File f = new File(filename);
    f.delete();
    if(data.getCardSet() != null) ZaltaRixData.saveTagToFile(data.getCardSetTag(), f);
    if(data.getStream() != null) ZaltaRixData.saveTagToFile(data.getStream().toXML(), f);
    if(data.getBox() != null) ZaltaRixData.saveTagToFile(data.getBox().toXML(), f);
    return ZaltaRixData.loadDataFromFile(filename);
  }

  static void setText(MetaCardDisplayPanel panel, String question, String answer) {
    ((BasicCard.bcPanel)panel).questionarea.setText(question);
    ((BasicCard.bcPanel)panel).answerarea.setText(answer);
  }

  static ZaltaRixData streamWithCard(String question, String answer) {
    ZaltaRixData data = new ZaltaRixData();
    data.setCardSet(new CardSet());
    data.setStream(new Stream());
    CardSet cs = data.getCardSet();
    // An empty set gives id 0, which the other tests rely on when they call getMetaCard(0).
    MetaCard mc = new BasicCard(cs.getNextAvailableID(), "", "");
    MetaCardDisplayPanel editpanel = mc.getEditPanel(null, data.getStream());
    setText(editpanel, question, answer);
    // The card starts empty and takes the tab-joined text that getEditedContent returns.
    mc.setContents(editpanel.getEditedContent());
    cs.addMetaCard(mc);
    data.getStream().add(cs.CreateCard(mc.getID()));
    return data;
  }

  static JLabel label(Container c, String start) {
    // Searches depth first: each child is tested as a label before its own children are searched,
    // the first match in that order is returned, and null means no label starts with the text.
    Component[] children = c.getComponents();
    for(int i = 0; i < children.length; i++) {
      if(children[i] instanceof JLabel && ((JLabel)children[i]).getText().startsWith(start))
        return (JLabel)children[i];
      if(children[i] instanceof Container) {
        JLabel l = label((Container)children[i], start);
        if(l != null) return l;
      }
    }
    return null;
  }

  static int openFiles() {
    // Each entry in /proc/self/fd is an open descriptor of this process, so this count works only
    // where /proc exists.
    return new File("/proc/self/fd").list().length;
  }

  // the DTD that every data file names reads as XML outside NanoXML too
  @Test
  public void theWrittenDtdIsWellFormed() throws Exception {
    InputSource doc = new InputSource(new StringReader("<!DOCTYPE ankistreamdata SYSTEM \"ankistreamdata.dtd\"><ankistreamdata/>"));
    // The DTD is named by a relative system id; a base in the working folder makes the parser read
    // the file setUp wrote, and parse throws if that DTD is not well formed.
    doc.setSystemId(new File("doc.xml").toURI().toString());
    DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(doc);
  }

  @Test
  public void addedCardIsFoundAfterSaveAndLoad() {
    ZaltaRixData loaded = saveAndLoad("add.xml", streamWithCard("dog", "inu"));
    MetaCard mc = loaded.getCardSet().getMetaCard(0);
    assertEquals("basic", mc.getType());
    assertEquals("dog", mc.getQuestion());
    assertEquals("inu", mc.getAnswer());
    assertEquals(1, loaded.getStream().getCardCount());
    assertEquals(1, loaded.getCardSet().getNextAvailableID());
  }

  // a load, a save (which loads the file first), the strings and the files written on first start
  @Test
  public void loadingAndSavingLeaveNoFileOpen() throws Exception {
    ZaltaRixData data = streamWithCard("dog", "inu");
    int open = 0;
    for(int round = 0; round < 2; round++) { // the first round opens the class files
      open = openFiles();
      saveAndLoad("files.xml", data);
      AnkiBoxData.saveTagToFile(data.getCardSetTag(), new File("files.abx"));
      AnkiBoxData.loadDataFromFile("files.abx"); // no ankiboxdata.dtd here: it does not parse
      BaseFileCreator.CreateStrings();
      Strings.load("strings");
      BaseFileCreator.CreateXML();
      BaseFileCreator.CreateDTD();
    }
    // Only the second round is measured: the count after it has to equal the count taken at its
    // start.
    assertEquals(open, openFiles());
  }

  @Test
  public void reviewShowsAnswerAfterFlipAndRightMovesTheCardLater() {
    ZaltaRixData data = saveAndLoad("review.xml", streamWithCard("dog", "inu"));
    Stream s = data.getStream();
    // Card 0 becomes current, and its due date is kept so the test can check that a right answer
    // pushes it later.
    s.beginReview();
    assertEquals(0, s.getCurrentCardID());
    long due = s.getCurrentCardBestReviewDate();

    MetaCardDisplayPanel panel = data.getCardSet().getMetaCard(0).getDisplayPanel();
    // The display panel has no children until layoutPanel runs, and layout ends with the answer
    // hidden.
    panel.layoutPanel(null);
    BasicCard.bcDisplayPanel bcpanel = (BasicCard.bcDisplayPanel)panel;
    assertEquals("dog", bcpanel.questionarea.getText());
    assertFalse(bcpanel.answerarea.isVisible());
    panel.showAnswer();
    assertTrue(bcpanel.answerarea.isVisible());
    assertEquals("inu", bcpanel.answerarea.getText());

    s.right();
    assertEquals(1, s.getRight());
    StreamCard sc = s.getFirstCardWithID(0);
    assertEquals(1, sc.getLifetimeRights());
    assertTrue(StreamCard.parseTime(sc.getBestNextReviewDate()) > due);
    // Undo takes the lifetime rights back to 0.
    assertTrue(s.Undo());
    assertEquals(0, s.getFirstCardWithID(0).getLifetimeRights());
  }

  @Test
  public void saveCardChangesDuringReviewKeepsTheEdit() {
    ZaltaRixData data = streamWithCard("dog", "inu");
    MetaCard mc = data.getCardSet().getMetaCard(0);
    MetaCardDisplayPanel panel = mc.getDisplayPanel();
    panel.layoutPanel(null);
    panel.showAnswer();
    // This is an edit made during review: the new answer goes through getEditedContent and
    // setContents and has to survive the save.
    setText(panel, "dog", "inu, the dog");
    mc.setContents(panel.getEditedContent());
    MetaCard loaded = saveAndLoad("savechanges.xml", data).getCardSet().getMetaCard(0);
    assertEquals("dog", loaded.getQuestion());
    assertEquals("inu, the dog", loaded.getAnswer());
  }

  @Test
  public void editedCardIsStillThereAfterALoad() {
    ZaltaRixData data = saveAndLoad("edit.xml", streamWithCard("dog", "inu"));
    MetaCard mc = data.getCardSet().getMetaCard(0);
    MetaCardDisplayPanel editpanel = mc.getEditPanel(null, null);
    assertEquals("dog\tinu", editpanel.getEditedContent());
    setText(editpanel, "the\tdog", "inu"); // a tab typed into the question
    mc.setContents(editpanel.getEditedContent());
    MetaCard edited = saveAndLoad("edit.xml", data).getCardSet().getMetaCard(0);
    // getEditedContent turned the typed tab into a space, so on load the split still finds "inu"
    // as the answer.
    assertEquals("the dog", edited.getQuestion());
    assertEquals("inu", edited.getAnswer());
  }

  @Test
  public void metacardsOfAnUnknownTypeOrWithoutATabAreReadSafely() {
    CardSet cs = new CardSet();
    MetaCard plain = new BasicCard(0, "x", "y");
    // The content is set directly with no tab, so all of it becomes the question.
    plain.setContents("no tab here");
    cs.addMetaCard(plain);
    MetaCard other = new BasicCard(1, "q", "a");
    // The set is expected to return null both for a type other than "basic" and for an id it does
    // not hold (7).
    other.setType("cloze");
    cs.addMetaCard(other);
    assertEquals("no tab here", cs.getMetaCard(0).getQuestion());
    assertEquals("", cs.getMetaCard(0).getAnswer());
    assertNull(cs.getMetaCard(1));
    assertNull(cs.getMetaCard(7));
  }

  @Test
  public void importedHistoryKeepsTheCardsInReviewOrderAfterALoad() {
    ZaltaRixData data = new ZaltaRixData();
    data.setCardSet(new CardSet());
    data.setStream(new Stream());
    // Each row holds a question, an answer, a next review date and lifetime rights; the second
    // card is due earlier.
    String[][] lines = { {"dog", "inu", "2026.12.03 10:00:00 AM", "3"}, {"cat", "neko", "2026.12.02 10:00:00 AM", "2"} };
    for(int id = 0; id < lines.length; id++) {
      data.getCardSet().addMetaCard(new BasicCard(id, lines[id][0], lines[id][1]));
      StreamCard sc = new StreamCard();
      sc.setID(id);
      sc.setCreationDate("2026.12.01 10:00:00 AM");
      sc.setBestNextReviewDate(lines[id][2]);
      sc.setLifetimeRights(Integer.parseInt(lines[id][3]));
      data.getStream().add(sc);
    }
    ZaltaRixData loaded = saveAndLoad("import.xml", data);
    // After the load the stream is expected to iterate in due order, so "cat" comes first although
    // it was added second; the lifetime rights add up to 3 + 2 = 5.
    StreamCard front = (StreamCard)loaded.getStream().iterator().next();
    assertEquals("cat", loaded.getCardSet().getMetaCard(front.getID()).getQuestion());
    assertEquals(5, loaded.getStream().getLifetimeRights());
    assertEquals(2, loaded.getCardSet().getCardCount());
  }

  // the summary of a stream of ten or more cards: ten cards due over two and a half hours
  @Test
  public void theSummaryDensityIsTakenOverTheWholeLengthOfTheStream() throws Exception {
    // The strings are written to memory and loaded from there, so no strings file is needed.
    ByteArrayOutputStream strings = new ByteArrayOutputStream();
    BaseFileCreator.CreateStrings(strings);
    Strings.load(strings);
    ZaltaRixData data = new ZaltaRixData();
    data.setCardSet(new CardSet());
    data.setStream(new Stream());
    long now = new Date().getTime();
    for(int id = 0; id < 10; id++) {
      StreamCard sc = new StreamCard();
      sc.setID(id);
      // Card id is due id * 1,000,000 ms from now, so the ten cards span 9,000,000 ms, which is
      // two and a half hours.
      sc.setBestNextReviewDate(StreamCard.formatTime(now + id * 1000000L));
      data.getStream().add(sc);
    }
    ZaltaRixFrame frame = mock(ZaltaRixFrame.class);
    when(frame.getData()).thenReturn(data);
    // 10 / 2.5 = 4.0, the density taken over the whole span.
    assertEquals(Strings.get(112) + Strings.get(113) + "4.0" + Strings.get(114), label(new SummaryPanel(frame), Strings.get(112)).getText());
  }

  // Streak sorts by the streak that the column shows, Total Rights by number (9 before 10)
  @Test
  public void sortingTheCardTablesFollowsTheirColumns() {
    CardSet cs = new CardSet();
    Vector cards = new Vector();
    // Card 1's history "01" ends in a shorter run of 1s than card 0's "0111", and card 1 has fewer
    // rights, so both sorts are expected to put card 1 first.
    String[] histories = {"0111", "01"};
    int[] rights = {10, 9};
    for(int id = 0; id < histories.length; id++) {
      cs.addMetaCard(new BasicCard(id, "q" + id, "a" + id));
      StreamCard sc = new StreamCard();
      sc.setID(id);
      sc.setLastHundredHistory(histories[id]);
      sc.setLifetimeRights(rights[id]);
      cards.add(sc.toXML());
    }
    StreamCardTablePanel table = new StreamCardTablePanel(cards, cs, mock(ZaltaRixFrame.class));
    // Sorting reorders the shared cards vector in place, which is why the check reads cards.get(0)
    // afterwards.
    table.onColumnHeaderClicked(1);
    assertEquals(1, new StreamCard((IXMLElement)cards.get(0)).getID());
    table.onColumnHeaderClicked(2);
    assertEquals(1, new StreamCard((IXMLElement)cards.get(0)).getID());
    // The vector is reversed first so that card 0 leads again, and the Card table's sort then has
    // to move card 1 to the front.
    Collections.reverse(cards);
    new CardTablePanel(cards, cs, mock(ZaltaRixFrame.class)).onColumnHeaderClicked(2);
    assertEquals(1, new Card((IXMLElement)cards.get(0)).getID());
  }

  @Test
  public void theAverageForgetPeriodIsTakenOverTheMissesOnly() {
    long day = 86400000L;
    StreamCard sc = new StreamCard();
    sc.setLifetimeRights(3);
    // The last review was eight days ago, so this miss ends an eight-day period; with one miss the
    // average is 8 days whatever the three rights.
    sc.setLastReviewDate(StreamCard.dateform.format(new Date(new Date().getTime() - 8 * day)));
    sc.wrong(new Stream());
    // The tolerance is a tenth of a day, 8,640,000 ms.
    assertEquals(8 * day, StreamCard.formatTimeSpan(sc.getAverageForgetPeriod()), day / 10);
  }

  @Test
  public void theMaximumReviewTimeCapsTheNextSpanOnlyWhenItIsUsed() {
    Stream s = new Stream();
    long day = 86400000L;
    String twentydaysago = StreamCard.dateform.format(new Date(new Date().getTime() - 20 * day));
    StreamCard capped = new StreamCard();
    capped.setLastReviewDate(twentydaysago);
    // Twenty days since the last review would give a long span, but the cap, which a new Stream
    // has on, makes it equal to getMaxReviewTimeMillis.
    assertEquals(s.getMaxReviewTimeMillis(), capped.right(s).nextReviewSpanLong);
    s.setUseMaxReviewTime(false);
    StreamCard uncapped = new StreamCard();
    uncapped.setLastReviewDate(twentydaysago);
    // With the cap off, the span from the same review date is more than 100 days.
    assertTrue(uncapped.right(s).nextReviewSpanLong > 100 * day);
  }

  @Test
  public void theZoomSliderGivesBackTheValueThatSetTheRange() {
    Stream s = new Stream();
    for(int id = 0; id < 2; id++) {
      StreamCard sc = new StreamCard();
      sc.setID(id);
      // Two cards due 20 and 40 minutes ago give the panel a range to zoom over.
      sc.setBestNextReviewDate(StreamCard.dateform.format(new Date(new Date().getTime() - (id + 1) * 20 * 60000L)));
      s.add(sc);
    }
    StreamDisplayPanel panel = new StreamDisplayPanel();
    panel.setStream(s);
    // The slider is found by its position in the panel's component tree: the first child, that
    // child's first child, and then its second child.
    JSlider slider = (JSlider)((Container)((Container)panel.getComponent(0)).getComponent(0)).getComponent(1);
    // Every slider value from 1 to 100 has to come back unchanged after the range is set from it
    // and the slider is set again from that range.
    for(int value = 1; value <= 100; value++) {
      panel.setZoomSliderNoRedraw(value);
      panel.adjustRangeToZoomSlider();
      panel.adjustZoomSliderToRange();
      assertEquals(value, slider.getValue());
    }
  }
}
