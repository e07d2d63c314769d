/*
 * Keeps a review queue of cards, ordered by each card's next review date, on top of one XML
 * element. The element's attributes hold the stream's settings, and its card children are read
 * into Entry objects when the stream is built. Entries stay sorted, with no two sharing a time,
 * and the flag xmlOutOfDate marks when the card children must be rebuilt before toXML returns. A
 * review runs from beginReview until reviewUntil. During it, right() and wrong() take the front
 * card out, let the card update itself, put it back in date order and push an UndoData so that
 * Undo can reverse the step.
 */
package zaltarix;

import java.text.ParseException;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.Random;
import java.util.Vector;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.XMLElement;

public class Stream implements CardContainer {

    /**
     * Pairs a card's XML with its parsed next review date. Ordering and equality use the date
     * alone, and both compareTo and equals throw ClassCastException for anything that is not an
     * Entry.
     */
    private class Entry implements Comparable {

        public Date date;

        public IXMLElement xml;

        public int compareTo(Object o) {
            if (!(o instanceof Entry)) {
                throw new ClassCastException("Cant compare non-streamcards.");
            }
            Entry e = (Entry) o;
            return date.compareTo(e.date);
        }

        public boolean equals(Object o) {
            if (!(o instanceof Entry)) {
                throw new ClassCastException("Cant compare non-streamcards.");
            }
            Entry e = (Entry) o;
            return date.equals(e.date);
        }

    }

    /**
     * Root element of the stream. Its attributes store every setting read by the getters below.
     * Its card children match entries only after rebuildXML has run.
     */
    private IXMLElement xml;

    /**
     * True when entries have changed since the card children of xml were last rebuilt. While
     * false, rebuildXML returns at once.
     */
    private boolean xmlOutOfDate;

    // All the entries in the stream, always maintained in sorted order.
    // Each is of type Entry.
    private Vector entries;

    private Random random;

    // When the current review ends, or -1 if no review is running.
    private long reviewUntil;

    /**
     * In milliseconds: 1800000 ms is 30 minutes.
     */
    private long defaultReviewLength = 1800000;

    // How they've done on this review.
    private int right;

    private int wrong;

    /**
     * Sum of getLifetimeRights over every card in entries. add raises it by a card's count and
     * remove lowers it by the same count.
     */
    private int lifetimerights;

    private int lifetimereviews;

    /**
     * Earliest card creation time in milliseconds, or Long.MAX_VALUE when no card has been seen;
     * getFirstCardDate reports that case as -1.
     */
    private long firstcarddate;

    /**
     * Holds UndoData with the newest at index 0; beginReview clears it.
     */
    private Vector undoStack;

    /**
     * Snapshot of one answer. The constructor reads reviewUntil when the answer starts, before
     * endReviewIfDone can set it to -1, so Undo can revive a review that the answer ended.
     */
    private class UndoData {

        public StreamCard oldCard;

        public boolean right;

        public long oldReviewUntil;

        public StreamCard.StreamCardStats oldStats;

        public UndoData() {
            oldReviewUntil = reviewUntil;
            oldStats = null;
        }

    }

    /**
     * Builds an empty stream. xmlOutOfDate starts true, so the first toXML rebuilds the element.
     */
    public Stream() {
        undoStack = new Vector();
        lastCardStats = null;

        lifetimerights = 0;
        lifetimereviews = 0;
        firstcarddate = Long.MAX_VALUE;

        xml = new XMLElement("stream");
        createEntriesFromXML(xml);

        xmlOutOfDate = true;

        random = new Random(System.currentTimeMillis());
        reviewUntil = -1;

        right = 0;
        wrong = 0;
    }

    /**
     * Wraps an existing element; createEntriesFromXML reads its card children because xml is
     * assigned first.
     */
    public Stream(IXMLElement newXML) {
        undoStack = new Vector();
        lastCardStats = null;

        lifetimerights = 0;
        lifetimereviews = 0;
        firstcarddate = Long.MAX_VALUE;

        xml = newXML;
        createEntriesFromXML(xml);
        xmlOutOfDate = true;

        random = new Random(System.currentTimeMillis());
        reviewUntil = -1;

        right = 0;
        wrong = 0;
    }

    /**
     * Starts a new stream with a default name, the given card set file and the default seconds per
     * card. With no cards, the XML is already current.
     */
    public Stream(String cardSetFile) {
        undoStack = new Vector();
        lastCardStats = null;

        lifetimerights = 0;
        lifetimereviews = 0;
        firstcarddate = Long.MAX_VALUE;

        xml = new XMLElement("stream");
        xml.setAttribute("name", "New Stream");
        xml.setAttribute("cardsetfile", cardSetFile);
        xml.setAttribute("secondspercard", String.valueOf(DEFAULT_SECONDS_PER_CARD));
        createEntriesFromXML(xml);
        xmlOutOfDate = false;

        random = new Random(System.currentTimeMillis());
        reviewUntil = -1;

        right = 0;
        wrong = 0;
    }

    /**
     * Reads the "card" children of the field xml, not of the parameter. Each card is added without
     * sorting, so the list is sorted and spread only once at the end instead of once per card.
     */
    private void createEntriesFromXML(IXMLElement newXML) {
        entries = new Vector();

        Vector tags = xml.getChildrenNamed("card");

        Iterator i = tags.iterator();
        while (i.hasNext()) {
            IXMLElement x = (IXMLElement) i.next();
            StreamCard sc = new StreamCard(x);
            long cdate = StreamCard.parseTime(sc.getCreationDate());
            if (cdate < firstcarddate)
                firstcarddate = cdate;
            // add() also updates the lifetime totals.
            add(sc, false);
        }

        sortAndSpreadDuplicateTimes();
    }

    /**
     * Rebuilds first, so the returned element's children match the current order of entries.
     */
    public IXMLElement toXML() {
        rebuildXML();
        return xml;
    }

    public String getName() {
        return xml.getAttribute("name", "Unnamed Stream");
    }

    public void setName(String newname) {
        if (newname == null || newname.length() == 0)
            return;
        xml.setAttribute("name", newname);
    }

    public int getSecondsPerCard() {
        return xml.getAttribute("secondspercard", DEFAULT_SECONDS_PER_CARD);
    }

    /**
     * A negative value is stored as 0.
     */
    public void setSecondsPerCard(int newval) {
        if (newval < 0)
            newval = 0;
        xml.setAttribute("secondspercard", String.valueOf(newval));
    }

    /**
     * The setter stores whole numbers such as "16", which parse here as 16.0. A non-numeric
     * attribute makes Float.parseFloat throw NumberFormatException.
     */
    public float getQuestionFontSize() {
        String fontSize = xml.getAttribute("questionfontsize", "14.0");
        return Float.parseFloat(fontSize);
    }

    public void setQuestionFontSize(int newval) {
        xml.setAttribute("questionfontsize", String.valueOf(newval));
    }

    public float getAnswerFontSize() {
        String fontSize = xml.getAttribute("answerfontsize", "14.0");
        return Float.parseFloat(fontSize);
    }

    public void setAnswerFontSize(int newval) {
        xml.setAttribute("answerfontsize", String.valueOf(newval));
    }

    /**
     * Boolean.parseBoolean gives true only for "true" in any letter case; any other text reads as
     * false.
     */
    public boolean getRandomizeReviewTimes() {
        String sval = xml.getAttribute("randomizereviewtimes", "false");
        return Boolean.parseBoolean(sval);
    }

    public void setRandomizeReviewTimes(boolean newval) {
        xml.setAttribute("randomizereviewtimes", String.valueOf(newval));
    }

    public boolean getUseMaxReviewTime() {
        String sval = xml.getAttribute("usemaxreviewtime", "true");
        return Boolean.parseBoolean(sval);
    }

    public void setUseMaxReviewTime(boolean newval) {
        xml.setAttribute("usemaxreviewtime", String.valueOf(newval));
    }

    public int getMaxReviewTime() {
        String sval = xml.getAttribute("maxreviewtime", "60");
        return Integer.parseInt(sval);
    }

    /**
     * The attribute counts days. With the default of 60, this gives 60 * 86400000 = 5,184,000,000
     * ms; the L suffix keeps the product in long range.
     */
    public long getMaxReviewTimeMillis() {
        String sval = xml.getAttribute("maxreviewtime", "60");
        int i = Integer.parseInt(sval);
        return i * 86400000L;
    }

    public void setMaxReviewTime(int newval) {
        xml.setAttribute("maxreviewtime", String.valueOf(newval));
    }

    public boolean getUseAutoSaveEvery() {
        String sval = xml.getAttribute("useautosaveevery", "true");
        return Boolean.parseBoolean(sval);
    }

    public void setUseAutoSaveEvery(boolean newval) {
        xml.setAttribute("useautosaveevery", String.valueOf(newval));
    }

    public int getAutoSaveEvery() {
        String sval = xml.getAttribute("autosaveevery", "100");
        return Integer.parseInt(sval);
    }

    public void setAutoSaveEvery(int newval) {
        xml.setAttribute("autosaveevery", String.valueOf(newval));
    }

    public boolean getAutoSaveAfterReview() {
        String sval = xml.getAttribute("autosaveafterreview", "true");
        return Boolean.parseBoolean(sval);
    }

    public void setAutoSaveAfterReview(boolean newval) {
        xml.setAttribute("autosaveafterreview", String.valueOf(newval));
    }

    /**
     * With no review running, this estimates an end time as now plus the default length, for
     * example 30 minutes from now.
     */
    public long getReviewEndTime() {
        long rval = reviewUntil;
        if (rval == -1) {
            Date now = new Date();
            rval = now.getTime();
            rval += getDefaultReviewLength();
        }
        return rval;
    }

    public long getDefaultReviewLength() {
        return defaultReviewLength;
    }

    public void setDefaultReviewLength(long newlength) {
        defaultReviewLength = newlength;
    }

    public long getLifetimeRights() {
        return lifetimerights;
    }

    public long getLifetimeReviews() {
        return lifetimereviews;
    }

    public long getFirstCardDate() {
        if (firstcarddate == Long.MAX_VALUE)
            return -1;
        return firstcarddate;
    }

    public String getCardSetFile() {
        return xml.getAttribute("cardsetfile", "ZaltaRix.xml");
    }

    public void setCardSetFile(String newfile) {
        if (newfile == null || newfile.length() == 0)
            return;
        xml.setAttribute("cardsetfile", newfile);
    }

    public String getInitialZoom() {
        return xml.getAttribute("initialzoom", "auto");
    }

    public void setInitialZoom(String newval) {
        xml.setAttribute("initialzoom", newval);
    }

    public int getMinReviewTime() {
        String sval = xml.getAttribute("minreviewtime", "5");
        return Integer.parseInt(sval);
    }

    /**
     * The attribute counts minutes: the default of 5 gives 5 * 60000 = 300000 ms.
     */
    public long getMinReviewTimeMillis() {
        String sval = xml.getAttribute("minreviewtime", "5");
        int i = Integer.parseInt(sval);
        return 60000L * i;
    }

    public void setMinReviewTime(int newval) {
        xml.setAttribute("minreviewtime", String.valueOf(newval));
    }

    public float getIncreaseSpanBy() {
        String span = xml.getAttribute("increasespanby", "6.0");
        return Float.parseFloat(span);
    }

    public void setIncreaseSpanBy(float newval) {
        xml.setAttribute("increasespanby", String.valueOf(newval));
    }

    public float getWorstPenaltyMultiplier() {
        String sval = xml.getAttribute("worstpenaltymultiplier", "2.0");
        return Float.parseFloat(sval);
    }

    public void setWorstPenaltyMultiplier(float newval) {
        xml.setAttribute("worstpenaltymultiplier", String.valueOf(newval));
    }

    public boolean getPenalizeHardCards() {
        String sval = xml.getAttribute("penalizehardcards", "true");
        return Boolean.parseBoolean(sval);
    }

    public void setPenalizeHardCards(boolean newval) {
        xml.setAttribute("penalizehardcards", String.valueOf(newval));
    }

    /**
     * Replaces xml with a new element instead of clearing the old one. It copies every attribute,
     * then appends each entry's XML in sorted order, so the saved cards come out ordered by next
     * review date.
     */
    private void rebuildXML() {
        if (xmlOutOfDate == false)
            return;

        IXMLElement oldXML = xml;
        xml = new XMLElement("stream");

        // Copy the old attributes.
        Properties oldAttributes = oldXML.getAttributes();
        for (Enumeration en = oldAttributes.propertyNames(); en
                .hasMoreElements();) {
            String name = (String) en.nextElement();
            xml.setAttribute(name, oldAttributes.getProperty(name));
        }

        Iterator i = entries.iterator();
        while (i.hasNext()) {
            Entry e = (Entry) i.next();
            xml.addChild(e.xml);
        }

        xmlOutOfDate = false;
    }

    /**
     * Makes a linear scan that wraps each entry in a StreamCard to read its id, so a card that
     * appears more than once is counted each time.
     */
    public int instanceCount(int cardid) {
        int c = 0;
        Iterator i = entries.iterator();

        while (i.hasNext()) {
            Entry e = (Entry) i.next();
            StreamCard curcard = new StreamCard(e.xml);
            if (curcard.getID() == cardid)
                c++;
        }

        return c;
    }

    /**
     * Returns the card in the stream with the given id.
     */
    public StreamCard getFirstCardWithID(int id) {
        // getEntryByCardID returns null for an unknown id, so e.xml then throws
        // NullPointerException; callers must pass an id that is present.
        Entry e = getEntryByCardID(id);
        return new StreamCard(e.xml);
    }

    /**
     * Returns a vector of ids whose Question/Answer contains the target string.
     */
    public Vector findCardsContainingString(String searchstring, CardSet cset) {
        // The match is a case-sensitive substring test on the question, a space and the answer, in
        // review order. A card present more than once adds its id more than once.
        Vector rval = new Vector();

        Iterator i = iterator();
        while (i.hasNext()) {
            StreamCard sc = (StreamCard) i.next();
            MetaCard mc = cset.getMetaCard(sc.getID());

            String text = mc.getQuestion() + " " + mc.getAnswer();
            if (text.indexOf(searchstring) != -1)
                rval.add(new Integer(sc.getID()));
        }

        return rval;
    }

    /**
     * How many cards are in the stream?
     */
    public int getCardCount() {
        return entries.size();
    }

    /**
     * Returns the first index for which the time is after the target.
     */
    public int getFirstCardIndexAfterTime(long target) {
        // If the collection is empty, return -1 (since index 0
        // would put a card before the first card).
        if (entries.size() == 0)
            return -1;

        return getCardCountBefore(target);
    }

    /**
     * Returns the last index for which the time is before the target.
     */
    public int getFirstCardIndexBeforeTime(long target) {
        // On an empty stream getCardCountBefore returns 0, so this returns -1.
        return getCardCountBefore(target) - 1;
    }

    /**
     * Binary search that returns how many entries lie before target, which is also the index where
     * a card due at target would go. Example: dates 10,20,30,40 and target 25. Then low=0, high=3,
     * mid=1 (20<25), low=1, mid=2 (30>25), high=2, mid=2; the loop stops, and since 30 is not
     * below 25, the result is 2. On an exact match the loop stops at that entry's index.
     */
    public int getCardCountBefore(long target) {
        // If the collection is empty, return 0.
        if (entries.size() == 0)
            return 0;

        // If the first card is after the target time, return 0.
        if (((Entry) entries.firstElement()).date.getTime() > target)
            return 0;

        // If the last card is before the target time, return size.
        if (((Entry) entries.lastElement()).date.getTime() < target)
            return getCardCount();

        // Entries cannot share a time, so after the end checks target lies within the range from
        // first to last.
        int low = 0;
        int high = entries.size() - 1;

        int mid = high / 2;
        long curtime = ((Entry) entries.get(mid)).date.getTime();

        while (high - low > 1) {
            curtime = ((Entry) entries.get(mid)).date.getTime();

            // Is it exactly the target?
            if (curtime == target)
                break;

            // Is it before the target time?
            if (curtime < target) {
                low = mid;
                mid = mid + (high - low) / 2;
                continue;
            }

            // Must be after the target time.
            high = mid;
            mid = mid - (high - low) / 2;
        }

        // We want to add the new item after the one pointed to.
        if (curtime < target)
            mid += 1;

        return mid;
    }

    public void add(CommonCard newCard_cc) {
        StreamCard newCard;

        // A Card is turned into its stream form. Any other CommonCard is cast, so a type that is
        // neither throws ClassCastException.
        if (newCard_cc instanceof Card) {
            Card c = (Card) newCard_cc;
            newCard = c.toStreamCard();
        } else {
            newCard = (StreamCard) newCard_cc;
        }

        add(newCard, true);
    }

    public void add(StreamCard newCard) {
        add(newCard, true);
    }

    /**
     * With keepInvariant false the new entry is just appended, so the caller must call
     * sortAndSpreadDuplicateTimes before entries is used in order.
     */
    private void add(StreamCard newCard, boolean keepInvariant) {
        Entry e = new Entry();
        e.xml = newCard.toXML();

        // Check for a "now" creation date.
        if (newCard.getCreationDate().equalsIgnoreCase("now")) {
            Date now = new Date();
            long birthDate = now.getTime();
            newCard.setCreationDate(StreamCard.formatTime(birthDate));
            newCard.setBestNextReviewDate(StreamCard.formatTime(birthDate));
            e.xml = newCard.toXML();
        }

        try {
            // A review date that cannot be parsed puts the card at the current time, so it is due
            // at once.
            e.date = StreamCard.dateform.parse(newCard.getBestNextReviewDate());
        } catch (ParseException pe) {
            e.date = new Date();
        }

        lifetimerights += newCard.getLifetimeRights();
        lifetimereviews += newCard.getLifetimeReviews();
        long cdate = StreamCard.parseTime(newCard.getCreationDate());
        if (cdate < firstcarddate)
            firstcarddate = cdate;

        entries.add(e);

        if (keepInvariant)
            sortAndSpreadDuplicateTimes();
        xmlOutOfDate = true;
    }

    /**
     * Since we don't want two entries with the same date.
     */
    private void sortAndSpreadDuplicateTimes() {
        Collections.sort(entries);

        Iterator i = entries.iterator();
        if (!i.hasNext())
            return;

        Date lastdate = ((Entry) i.next()).date;
        while (i.hasNext()) {
            Entry e = (Entry) i.next();
            if (e.date.compareTo(lastdate) <= 0) {
                StreamCard sc = new StreamCard(e.xml);
                long t = lastdate.getTime() + 1000;
                sc.setBestNextReviewDate(StreamCard.formatTime(t));
                e.date = new Date(t);
                e.xml = sc.toXML();
            }
            lastdate = e.date;
        }
    }

    /**
     * Removes the first entry in the stream with the given cardID. Returns
     * true if the remove succeeded, false if no such element could be found.
     */
    public boolean remove(int cardID) {
        Entry e = getEntryByCardID(cardID);
        if (e == null)
            return false;
        StreamCard sc = new StreamCard(e.xml);
        lifetimerights -= sc.getLifetimeRights();
        lifetimereviews -= sc.getLifetimeReviews();
        // Vector.remove uses Entry.equals, which compares dates only. Because
        // sortAndSpreadDuplicateTimes keeps dates distinct, this removes e itself.
        entries.remove(e);
        Collections.sort(entries);
        xmlOutOfDate = true;
        long cdate = StreamCard.parseTime(sc.getCreationDate());
        if (cdate == firstcarddate)
            calculateNewFirstCard();
        return true;
    }

    private void calculateNewFirstCard() {
        firstcarddate = Long.MAX_VALUE;

        Iterator i = entries.iterator();
        while (i.hasNext()) {
            Entry e = (Entry) i.next();
            StreamCard sc = new StreamCard(e.xml);
            long cdate = StreamCard.parseTime(sc.getCreationDate());
            if (cdate < firstcarddate)
                firstcarddate = cdate;
        }
    }

    /**
     * Yields a new StreamCard for each entry's XML, in date order. remove() does nothing. Changing
     * entries while iterating makes the Vector iterator throw ConcurrentModificationException.
     */
    private class StreamIterator implements Iterator {

        private Iterator i;

        public StreamIterator() {
            i = entries.iterator();
        }

        public boolean hasNext() {
            return i.hasNext();
        }

        public Object next() {
            Entry e = (Entry) i.next();
            StreamCard sc = new StreamCard(e.xml);
            return sc;
        }

        public void remove() {
            // Do nothing.
        }

    }

    /**
     * Walks the entries by index from last to first, holding the next one in e. Once e is null,
     * hasNext is false and next() throws NullPointerException.
     */
    private class ReverseStreamIterator implements Iterator {

        // The current entry.
        private Entry e;

        // The index of the current entry.
        private int curindex;

        public ReverseStreamIterator() {
            curindex = entries.size() - 1;
            if (curindex >= 0)
                e = (Entry) entries.get(curindex);
            else
                e = null;
        }

        public boolean hasNext() {
            if (e != null)
                return true;
            return false;
        }

        public Object next() {
            StreamCard sc = new StreamCard(e.xml);

            curindex--;
            if (curindex >= 0)
                e = (Entry) entries.get(curindex);
            else
                e = null;

            return sc;
        }

        public void remove() {
            // Do nothing.
        }

    }

    public Iterator iterator() {
        return new StreamIterator();
    }

    public Iterator reverseIterator() {
        return new ReverseStreamIterator();
    }

    /**
     * Returns null if the Entry can't be found.
     */
    private Entry getEntryByCardID(int cardID) {
        Iterator i = entries.iterator();
        while (i.hasNext()) {
            Entry e = (Entry) i.next();
            IXMLElement x = e.xml;
            if (x.getAttribute("id", "-1").compareToIgnoreCase(
                    String.valueOf(cardID)) == 0)
                return e;
        }
        return null;
    }

    /**
     * This is called when we start reviewing the stream.
     */
    public void beginReview() {
        beginReview(true, defaultReviewLength);
    }

    public void beginReview(long timespan) {
        beginReview(true, timespan);
    }

    /**
     * With endreviewfirst false, a running review is kept as it is, including its counts and undo
     * history. Otherwise the undo history and counts are reset and the review lasts timespan ms
     * from now.
     */
    public void beginReview(boolean endreviewfirst, long timespan) {
        if (!endreviewfirst && reviewUntil != -1)
            return;

        if (endreviewfirst)
            endReview();

        undoStack.clear();

        setRight(0);
        setWrong(0);
        Date now = new Date();
        reviewUntil = now.getTime() + timespan;
    }

    /**
     * Called when we've finished reviewing the stream.
     */
    public void endReview() {
        reviewUntil = -1;
    }

    public int getRight() {
        return right;
    }

    public void setRight(int newval) {
        right = newval;
    }

    public int getWrong() {
        return wrong;
    }

    public void setWrong(int newval) {
        wrong = newval;
    }

    public int getReviewed() {
        return getRight() + getWrong();
    }

    /**
     * Example: 3 right out of 4 gives "3 / 4 (75 %)". With nothing reviewed, 0/0 is NaN and
     * intValue of NaN is 0, so it reads "0 / 0 (0 %)".
     */
    public String getReviewStatusString() {
        Float fval1 = (float) getRight();
        Float fval2 = (float) getReviewed();
        int percentCorrect = new Float(fval1 / fval2 * 100.0).intValue();
        String s = getRight() + " / " + getReviewed() + " (" + percentCorrect
                + " %)";
        return s;
    }

    /**
     * The current card is the front entry, the earliest due. The result is -1 when no review is
     * running or the stream is empty.
     */
    public int getCurrentCardID() {
        if (reviewUntil == -1)
            return -1;

        IXMLElement c = getCurrentCardXML();
        if (c == null)
            return -1;
        return c.getAttribute("id", -1);
    }

    public StreamCard getCurrentCard() {
        if (reviewUntil == -1)
            return null;

        IXMLElement c = getCurrentCardXML();
        if (c == null)
            return null;
        return new StreamCard(c);
    }

    /**
     * Returns the XML of the card which is supposed to be reviewed now.
     */
    private IXMLElement getCurrentCardXML() {
        if (entries.size() == 0)
            return null;
        Entry e = (Entry) entries.get(0);
        return e.xml;
    }

    /**
     * Returns -1 when no review is running or the stream is empty.
     */
    public long getCurrentCardBestReviewDate() {
        StreamCard sc = getCurrentCard();
        if (sc == null)
            return -1;
        return StreamCard.parseTime(sc.getBestNextReviewDate());
    }

    private StreamCard getFrontCard() {
        if (entries.size() == 0)
            return null;
        Entry e = (Entry) entries.get(0);
        return new StreamCard(e.xml);
    }

    /**
     * An empty stream reports the current time.
     */
    public long getFrontCardBestReviewDate() {
        StreamCard sc = getFrontCard();
        if (sc == null)
            return new Date().getTime();
        return StreamCard.parseTime(sc.getBestNextReviewDate());
    }

    private StreamCard getBackCard() {
        if (entries.size() == 0)
            return null;
        Entry e = (Entry) entries.lastElement();
        return new StreamCard(e.xml);
    }

    public long getBackCardBestReviewDate() {
        StreamCard sc = getBackCard();
        if (sc == null)
            return new Date().getTime();
        return StreamCard.parseTime(sc.getBestNextReviewDate());
    }

    /**
     * Stats returned by the card's latest right or wrong; null until the first answer. Undo puts
     * back the earlier value.
     */
    private StreamCard.StreamCardStats lastCardStats;

    public StreamCard.StreamCardStats getLastCardStats() {
        return lastCardStats;
    }

    /**
     * Needs a card in the stream. Removing the card first takes its old counts out of the lifetime
     * totals. oldCard is taken before sc.right(this) runs, and add(sc) then adds the new counts
     * and sorts the card back in by its new date.
     */
    public void right() {
        UndoData ud = new UndoData();
        ud.right = true;
        ud.oldStats = lastCardStats;
        StreamCard sc = getFrontCard();
        remove(sc.getID());
        ud.oldCard = new StreamCard(sc.toXML());
        lastCardStats = sc.right(this);
        add(sc);
        xmlOutOfDate = true;
        setRight(getRight() + 1);
        undoStack.insertElementAt(ud, 0);

        // Needs a running review: with none, getCurrentCard returns null and this call throws
        // NullPointerException.
        endReviewIfDone();
    }

    /**
     * Mirrors right(), but calls sc.wrong(this) and counts a wrong answer.
     */
    public void wrong() {
        UndoData ud = new UndoData();
        ud.right = false;
        ud.oldStats = lastCardStats;
        StreamCard sc = getFrontCard();
        remove(sc.getID());
        ud.oldCard = new StreamCard(sc.toXML());
        lastCardStats = sc.wrong(this);
        add(sc);
        xmlOutOfDate = true;
        setWrong(getWrong() + 1);
        undoStack.insertElementAt(ud, 0);

        endReviewIfDone();
    }

    /**
     * Ends the review once the front card is due after reviewUntil. For example, with reviewUntil
     * at 10:30, a front card due at 10:45 ends it and one due at 10:20 does not. If the date
     * cannot be parsed, nextCardTime stays reviewUntil + 1 and the review ends.
     */
    private void endReviewIfDone() {
        long nextCardTime = reviewUntil + 1;
        try {
            nextCardTime = StreamCard.dateform.parse(
                    getCurrentCard().getBestNextReviewDate()).getTime();
        } catch (ParseException e) {
        }

        if (nextCardTime > reviewUntil)
            endReview();
    }

    public boolean canUndo() {
        if (undoStack.size() > 0)
            return true;
        return false;
    }

    /**
     * Pops the newest answer and reverses its counter, stats and reviewUntil, which may revive an
     * ended review. Removing the card's current form and re-adding oldCard also puts back the
     * lifetime totals and the old position. Returns false when there is nothing to undo.
     */
    public boolean Undo() {
        if (undoStack.size() < 1)
            return false;

        // Get the front card off the stack.
        UndoData ud = (UndoData) undoStack.remove(0);

        // Gotta update stats.
        if (ud.right)
            right -= 1;
        else
            wrong -= 1;
        lastCardStats = ud.oldStats;

        reviewUntil = ud.oldReviewUntil;

        // Gotta add it back in the stream.
        remove(ud.oldCard.getID());
        add(ud.oldCard);

        return true;
    }

    public CardContainerDisplayPanel getNewDisplay() {
        return new StreamDisplayPanel();
    }

    public CommonCardTablePanel getNewTablePanel(Vector clist, CardSet cs,
            ZaltaRixFrame asf) {
        return new StreamCardTablePanel(clist, cs, asf);
    }

}
