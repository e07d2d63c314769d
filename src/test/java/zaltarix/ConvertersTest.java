/*
 * Runs each Converters entry point end to end on files the tests write into the working folder:
 * main on a word list, the .abx box import, RemoveDuplicates, HBXToStream, AddReadings, the
 * word-list line conversion and the card set writer. Text inputs and outputs go through write and
 * read, which both use the "UNICODE" charset. Data files are loaded back with
 * ZaltaRixData.loadDataFromFile and checked through their card set and stream. Output files are
 * deleted before each conversion so that a file left by an earlier run cannot satisfy the
 * assertions.
 */
package zaltarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

// Each converter run on files made for it, in a folder that holds ankistreamdata.dtd.
public class ConvertersTest {

  @Before
  public void setUp() throws Exception {
    BaseFileCreator.CreateDTD();
    // main reads and writes under wordlists, so the folder has to exist before it runs.
    new File("wordlists").mkdir();
  }

  static void write(String filename, String text) throws Exception {
    OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(filename), "UNICODE");
    osw.write(text);
    osw.close();
  }

  static List read(String filename) throws Exception {
    BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(filename), "UNICODE"));
    Vector lines = new Vector();
    for(String line = br.readLine(); line != null; line = br.readLine())
      if(line.length() > 0) lines.add(line);
    br.close();
    return lines;
  }

  static long due(Stream s, int id) {
    // parseTime turns the stored date string into a number, so due dates can be compared with <.
    return StreamCard.parseTime(s.getFirstCardWithID(id).getBestNextReviewDate());
  }

  @Test
  public void mainScramblesTheFirstWordList() throws Exception {
    // The lines end in \r\n; since the scramble may reorder them, both lists are sorted before
    // they are compared.
    write("wordlists/level_1_prescramble", "犬[いぬ]/dog\r\n猫[ねこ]/cat\r\n鳥[とり]/bird\r\n");
    Converters.main(new String[0]);
    List left = read("wordlists/level_1_left");
    Collections.sort(left);
    List expected = Arrays.asList(new String[] {"犬[いぬ]/dog", "猫[ねこ]/cat", "鳥[とり]/bird"});
    Collections.sort(expected);
    assertEquals(expected, left);
  }

  @Test
  public void ankiBoxBecomesAStreamWithEachCardOnceInBoxOrder() throws Exception {
    // The .abx file is parsed against its own DTD, which setUp does not write; without one it does
    // not load, as StreamTest shows.
    write("ankiboxdata.dtd", "<!ELEMENT ankiboxdata (preferences?,box?,cardset?)>\r\n");
    File in = new File("animals.abx");
    // Both saveTagToFile calls below add to this one file, so it has to start empty.
    in.delete();
    Box b = new Box("animals.abx", new int[] {3, 5});
    b.setName("Animals");
    // The compartment of each card id: ids 2 and 3 share compartment 3 and id 4 is in 5, so due
    // order is expected to follow the compartments, with id 1 before 2 and id 3 before 4.
    int[] compartments = {0, 1, 3, 3, 5};
    CardSet cs = new CardSet();
    for(int id = 0; id < compartments.length; id++) {
      cs.addMetaCard(new BasicCard(id, "q" + id, "a" + id));
      Card c = new Card();
      c.setID(id);
      c.setLifetimeRights(150 * id); // more than a hundred answers: the history keeps the last hundred
      c.setLifetimeWrongs(80 * id);
      b.add(c, compartments[id]);
    }
    AnkiBoxData.saveTagToFile(cs.toXML(), in);
    AnkiBoxData.saveTagToFile(b.toXML(), in);

    new File("animals.xml").delete();
    Converters.AnkiBoxToZaltaRix("animals.abx", "animals.xml");
    ZaltaRixData out = ZaltaRixData.loadDataFromFile("animals.xml");
    Stream s = out.getStream();
    // The stream is named after the box, with " Stream" added.
    assertEquals("Animals Stream", s.getName());
    assertEquals(5, out.getCardSet().getCardCount());
    assertEquals(5, s.getCardCount());
    for(int id = 0; id < compartments.length; id++)
      assertEquals(1, s.instanceCount(id));
    assertTrue(due(s, 1) < due(s, 2));
    assertTrue(due(s, 3) < due(s, 4));
    // Card 4 had 600 rights and 320 wrongs, yet its history holds exactly 100 entries.
    assertEquals(100, s.getFirstCardWithID(4).getLastHundredHistory().length());
  }

  @Test
  public void removeDuplicatesKeepsOneCardForEachId() throws Exception {
    ZaltaRixData data = new ZaltaRixData();
    data.setCardSet(new CardSet());
    data.setStream(new Stream());
    for(int id = 0; id < 3; id++) data.getCardSet().addMetaCard(new BasicCard(id, "q" + id, "a" + id));
    int[] ids = {0, 1, 2, 1, 2}; // the last duplicate is found at the end of a pass
    // CreateCard gives one stream card per call, so ids 1 and 2 each appear twice in the saved
    // stream.
    for(int i = 0; i < ids.length; i++) data.getStream().add(data.getCardSet().CreateCard(ids[i]));
    StreamTest.saveAndLoad("dupes.xml", data);

    new File("nodupes.xml").delete();
    Converters.RemoveDuplicates("dupes.xml", "nodupes.xml");
    ZaltaRixData out = ZaltaRixData.loadDataFromFile("nodupes.xml");
    // Five cards become three, one per id, and the card set keeps all three metacards.
    assertEquals(3, out.getStream().getCardCount());
    for(int id = 0; id < 3; id++) assertEquals(1, out.getStream().instanceCount(id));
    assertEquals(3, out.getCardSet().getCardCount());
  }

  @Test
  public void hbxExportBecomesAStreamDueBoxByBox() throws Exception {
    // The prebox lists ids 1 and 2 and the postbox lists id 3; each card line has an id and three
    // tab-separated fields.
    write("animals.hbx", "<box>\n<prebox>\n1 2\n</prebox>\n<postbox>\n3\n</postbox>\n</box>\n<cardset name=\"x\">\n"
      + "1\t犬\tいぬ\tdog\n2\t猫\tねこ\tcat\n3\t鳥\tとり\tbird\n</cardset>\n");
    new File("hbx.xml").delete();
    Converters.HBXToStream("animals.hbx", "hbx.xml");
    ZaltaRixData out = ZaltaRixData.loadDataFromFile("hbx.xml");
    assertEquals(3, out.getStream().getCardCount());
    assertEquals("犬", out.getCardSet().getMetaCard(1).getQuestion());
    // The answer is the third field, four spaces and then the second field.
    assertEquals("dog    いぬ", out.getCardSet().getMetaCard(1).getAnswer());
    // Card 2 from the prebox is due before card 3 from the postbox.
    assertTrue(due(out.getStream(), 2) < due(out.getStream(), 3));
    // Comparing the open descriptors before and after a second run, which now overwrites hbx.xml,
    // checks that the converter closes every file it opens.
    int open = StreamTest.openFiles();
    Converters.HBXToStream("animals.hbx", "hbx.xml");
    assertEquals(open, StreamTest.openFiles());
  }

  // AddReadings on a card set file holding cs, with these reading lines after the blank line
  static CardSet addReadings(CardSet cs, String readings) throws Exception {
    new File("kanji.xml").delete();
    ZaltaRixData.saveTagToFile(cs.toXML(), new File("kanji.xml"));
    // The first line holds only an ideographic space (U+3000), and the reading lines come after
    // it.
    write("readings.txt", "\u3000\n" + readings);
    new File("kanji.xml.out").delete();
    // The result goes to kanji.xml.out beside the card set, and the added cards are listed in
    // readingcards.txt.
    Converters.AddReadings("readings.txt", "kanji.xml", "readingcards.txt");
    return ZaltaRixData.loadDataFromFile("kanji.xml.out").getCardSet();
  }

  /**
   * If a run never ends, the test fails after 20 seconds instead of hanging.
   */
  @Test(timeout = 20000)
  public void addReadingsInsertsReadingCardsAndSkipsUnknownKanji() throws Exception {
    CardSet cs = new CardSet();
    cs.addMetaCard(new BasicCard(1, "犬　いぬ", "dog, hound"));
    cs.addMetaCard(new BasicCard(2, "猫　ねこ", "cat, kitty"));
    // Two lines name the first character of card 1's question and the third names a character that
    // no card holds, so that line ends up first in skipped.txt.
    CardSet out = addReadings(cs, "子犬.犬.ケン.こいぬ\n犬.犬.いぬ\n魚.魚.さかな (fish)\n");
    // Two cards join the two originals: 10001 from the line with four fields and 20001 from the
    // line with three.
    assertEquals(4, out.getCardCount());
    assertEquals("犬　子犬", out.getMetaCard(10001).getQuestion());
    assertEquals("ケン　こいぬ　1", out.getMetaCard(10001).getAnswer());
    assertEquals("いぬ　1", out.getMetaCard(20001).getAnswer());
    // readingcards.txt holds the added cards as XML, as the id attribute in its first line shows.
    assertTrue(read("readingcards.txt").get(0).toString().contains("id=\"10001\""));
    assertTrue(read("skipped.txt").get(0).toString().startsWith("魚"));

    // the searches go on from the first missing id to the reading cards at 10001: a TBD card
    // there is filled in, and a reading that is there already is not added twice
    cs = new CardSet();
    cs.addMetaCard(new BasicCard(1, "犬　いぬ", "dog, hound"));
    cs.addMetaCard(new BasicCard(10001, "TBD:魚", "fish"));
    cs.addMetaCard(new BasicCard(20001, "犬", "いぬ　1"));
    out = addReadings(cs, "金魚.魚.キン.きんぎょ\n金魚.魚.キン.きんぎょ\n");
    // Three cards go in and three come out, so the repeated line adds nothing.
    assertEquals(3, out.getCardCount());
    assertEquals("魚　金魚", out.getMetaCard(10001).getQuestion());

    // run again on its own output (ids 1, 10001, 2), the next on-yomi card takes 10002
    cs = new CardSet();
    cs.addMetaCard(new BasicCard(1, "犬　いぬ", "dog, hound"));
    cs.addMetaCard(new BasicCard(2, "猫　ねこ", "cat, kitty"));
    // The inner call adds 10001 for card 1; fed that output, the outer call has to give card 2's
    // reading card 10002 and not reuse 10001.
    out = addReadings(addReadings(cs, "子犬.犬.ケン.こいぬ\n"), "愛猫.猫.ビョウ.あいびょう\n");
    assertEquals(4, out.getCardCount());
    assertEquals("犬　子犬", out.getMetaCard(10001).getQuestion());
    assertEquals("猫　愛猫", out.getMetaCard(10002).getQuestion());

    // the log of skipped readings cannot be written
    new File("skipped.txt").delete();
    // A folder named skipped.txt makes writing the log fail, and AddReadings has to throw an
    // IOException; finally removes the folder so later runs can write the file.
    new File("skipped.txt").mkdir();
    try {
      addReadings(cs, "子犬.犬.ケン.こいぬ\n");
      fail();
    } catch(IOException e) {
    } finally {
      new File("skipped.txt").delete();
    }
  }

  @Test
  public void wordListLineBecomesAnImportLine() {
    // The part after the slash comes first, with its comma escaped by a backslash, followed by a
    // comma and the part before the slash; a line with no slash gives an empty string.
    assertEquals("cat\\, kitty,猫[ねこ]", Converters.wordListLineToZaltaRixLine("猫[ねこ]/cat, kitty"));
    assertEquals("", Converters.wordListLineToZaltaRixLine("no slash here"));
  }

  @Test
  public void handWrittenCardSetLoads() throws Exception {
    // initializestreams needs an input file that exists; with missing.txt below it throws an
    // IOException.
    write("any.txt", "x");
    Converters.initializestreams("any.txt", "handmade.xml");
    // Header, metacards and then footer together make a complete card set file.
    Converters.writeheader();
    Converters.writemetacard(0, "dog & co", "inu");
    Converters.writemetacard(1, "cat", "neko");
    Converters.writefooter();
    CardSet cs = ZaltaRixData.loadDataFromFile("handmade.xml").getCardSet();
    assertEquals(2, cs.getCardCount());
    // The ampersand is written as "and", so "dog & co" loads back as "dog and co".
    assertEquals("dog and co", cs.getMetaCard(0).getQuestion());
    assertEquals("neko", cs.getMetaCard(1).getAnswer());
    try {
      Converters.initializestreams("missing.txt", "handmade.xml");
      fail();
    } catch(IOException e) {
    }
  }
}
