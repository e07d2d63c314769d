/*
 * Tests Box through its public calls: a box saved next to a card set and loaded back, partition
 * review with right, wrong, Undo and endReview, a review ended by its last answer, rePartition to
 * fewer partitions, and Long Term Review from the post box. Each test builds its box with
 * boxWithCards, which puts cards with ids counting up from 0 into one partition. The compartment
 * numbers asserted follow the layout the tests expect: partition 0 of a two-partition box is
 * compartment 3, and the post box is getPartitionCount() * 2 + 2.
 */
package zaltarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.ByteArrayOutputStream;

import net.n3.nanoxml.IXMLElement;

import org.junit.Before;
import org.junit.Test;

// The box rules behind Open, review, Move, Resize Partitions and Long Term Review.
public class BoxTest {

  @Before
  public void setUp() throws Exception {
    // A fresh DTD is written before each test, because the saved data files name it and
    // openedBoxReplacesTheStream loads one.
    BaseFileCreator.CreateDTD();
  }

  /**
   * Ids run from 0 to cards - 1, and all the cards go into the compartment of the given partition;
   * capacities holds one entry per partition, so {3, 5} makes two partitions.
   */
  static Box boxWithCards(int[] capacities, int partition, int cards) {
    Box b = new Box("cards.xml", capacities);
    for(int id = 0; id < cards; id++) {
      Card c = new Card();
      c.setID(id);
      b.add(c, b.partitionNumberToCompartmentNumber(partition));
    }
    return b;
  }

  @Test
  public void openedBoxReplacesTheStream() throws Exception {
    ZaltaRixData boxdata = new ZaltaRixData();
    boxdata.setCardSet(new CardSet());
    boxdata.getCardSet().addMetaCard(new BasicCard(0, "dog", "inu"));
    // One card in partition 0 of a two-partition box, saved alongside a card set that holds the
    // card's metacard.
    boxdata.setBox(boxWithCards(new int[] {3, 5}, 0, 1));
    ZaltaRixData loaded = StreamTest.saveAndLoad("box.xml", boxdata);
    assertTrue(loaded.getCardContainer() instanceof Box);
    assertEquals(1, loaded.getCardContainer().getCardCount());

    ZaltaRixData data = StreamTest.streamWithCard("cat", "neko");
    // Setting a box as the card container is expected to clear the stream and its tag.
    data.setCardContainer(loaded.getCardContainer());
    assertSame(loaded.getBox(), data.getCardContainer());
    assertNull(data.getStream());
    assertNull(data.getStreamTag());

    // the review interval rules are a stream's: a box's summary does not offer them
    ByteArrayOutputStream strings = new ByteArrayOutputStream();
    // The summary panel takes its texts from Strings, so the table has to be loaded before the
    // panel is built; it is written to memory, not to disk.
    BaseFileCreator.CreateStrings(strings);
    Strings.load(strings);
    ZaltaRixFrame frame = mock(ZaltaRixFrame.class);
    when(frame.getData()).thenReturn(data);
    // button returns null when no button shows that text, so the pair of checks shows the button
    // appears for a stream and not for a box.
    assertNull(WordListVacuumTest.button(new SummaryPanel(frame), Strings.get(129)));
    when(frame.getData()).thenReturn(StreamTest.streamWithCard("cat", "neko"));
    assertTrue(WordListVacuumTest.button(new SummaryPanel(frame), Strings.get(129)) != null);
  }

  @Test
  public void partitionReviewMovesCardsAndUndoPutsThemBack() {
    Box b = boxWithCards(new int[] {3, 5}, 0, 3);
    // With these arguments the review starts on partition 0 and shows card 2, the last of the
    // three added, first.
    b.beginReview(-1, true);
    assertEquals(0, b.getCurrentPartitionNumber());
    assertEquals(2, b.getCurrentCardID());

    // A right answer moves card 2 from compartment 3 to compartment 4, and card 1 becomes current.
    b.right();
    assertEquals(4, b.findFirstCompartmentContainingCardID(2)); // waiting for partition 1
    assertEquals(1, b.getCurrentCardID());
    // Undo restores the card's place, the right count and the card's XML: the card is back as the
    // last element of compartment 3, with 0 lifetime rights and its review date reset.
    assertTrue(b.Undo());
    assertEquals(2, b.getCurrentCardID());
    assertEquals(0, b.getRight());
    IXMLElement undone = (IXMLElement)b.getCardsInCompartment(3).lastElement();
    assertEquals(0, undone.getAttribute("lifetimerights", -1));
    assertEquals("unreviewed", undone.getAttribute("lastreviewdate", null));

    // A wrong answer sends the card to compartment 0; endReview then moves it to compartment 1,
    // sets the partition number to -2 and counts the miss in the session record.
    b.wrong();
    assertEquals(0, b.findFirstCompartmentContainingCardID(2)); // waiting before the box
    b.endReview(false);
    assertEquals(1, b.findFirstCompartmentContainingCardID(2));
    assertEquals(-2, b.getCurrentPartitionNumber());
    assertEquals(1, b.getLastReviewSession().getWrong());
  }

  @Test
  public void theAnswerThatEndsTheReviewIsRecordedOnceAndCanBeUndone() {
    Box b = boxWithCards(new int[] {3, 5}, 0, 1);
    b.beginReview(-1, true);
    assertEquals(0, b.getReviewSessions().size());
    b.right(); // the last card of the review: its waiting compartment is merged into partition 1
    // No card is left (-1) and one session is stored, so Undo has to take back both the move and
    // the session.
    assertEquals(-1, b.getCurrentCardID());
    assertEquals(1, b.getReviewSessions().size());
    assertTrue(b.Undo());
    assertEquals(0, b.getCurrentCardID());
    assertEquals(3, b.findFirstCompartmentContainingCardID(0));
    assertEquals(0, b.getReviewSessions().size());
    assertNull(b.getLastReviewSession());

    // This right answer ends the review again, and the beginReview after it must not store that
    // session a second time.
    b.right();
    b.beginReview(-1, true);
    assertEquals(1, b.getReviewSessions().size());
  }

  @Test
  public void resizingToFewerPartitionsKeepsTheOrphanedCards() {
    Box b = boxWithCards(new int[] {3, 5, 8}, 2, 2);
    Card waiting = new Card();
    waiting.setID(2);
    // One below partition 2's compartment is its waiting compartment, so all three cards belong to
    // partitions that rePartition removes.
    b.add(waiting, b.partitionNumberToCompartmentNumber(2) - 1); // answered in a review, waiting for partition 2
    // Going from three partitions to one puts all three cards into the remaining partition, and
    // the box total stays 3.
    b.rePartition(new int[] {4});
    assertEquals(1, b.getPartitionCount());
    assertEquals(4, b.getPartitionCapacity(0));
    assertEquals(3, b.getPartitionCardCount(0));
    assertEquals(3, b.getCardCount());
  }

  @Test
  public void longTermReviewTakesTheCardsOfThePostBox() {
    Box b = boxWithCards(new int[] {3}, 0, 2);
    // With one partition this gives 1 * 2 + 2 = 4.
    int postbox = b.getPartitionCount() * 2 + 2;
    assertTrue(b.move(0, b.partitionNumberToCompartmentNumber(0), postbox));
    assertTrue(b.move(1, b.partitionNumberToCompartmentNumber(0), postbox));
    // Asked for one card, the long term review moves card 0 out of the post box into the next
    // compartment and leaves card 1 where it was.
    b.beginLongTermReview(1);
    assertEquals(1, b.getCompartmentCardCount(postbox + 1));
    assertEquals(1, b.getCompartmentCardCount(postbox));
    assertEquals(0, b.getCurrentCardID());
    assertEquals(postbox + 1, b.findFirstCompartmentContainingCardID(0));
    // A right answer returns card 0 to the post box and ends the review.
    b.right();
    assertEquals(-1, b.getCurrentCardID());
    assertEquals(postbox, b.findFirstCompartmentContainingCardID(0));
    b.beginReview(-1, true); // the next review has nothing to undo
    assertFalse(b.canUndo());
    // The long term review counts as one stored session, and the new review does not add it again.
    assertEquals(1, b.getReviewSessions().size());
  }
}
