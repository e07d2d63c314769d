/*
 * Keeps a study box of cards entirely in one XML element tree and runs review sessions over it.
 * Cards sit in numbered compartments: 0 is the prebox waiting pile and 1 the prebox. For partition
 * p, 2p+2 is its waiting pile and 2p+3 its body; with n partitions, 2n+2 is the postbox and 2n+3
 * its review pile. A review works through one partition at a time and always takes the last card
 * of that partition: right() moves it one compartment up and wrong() sends it to compartment 0.
 * When waiting piles fill or the partition empties, advanceCompartmentIfNecessary moves on to the
 * next partition or ends the review, which merges waiting piles back, records a session and still
 * leaves the last answer undoable.
 */
package zaltarix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Vector;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.XMLElement;

public class Box implements CardContainer{

    /**
     * Holds only the most recent right/wrong answer. Each answer replaces it, Undo consumes it and
     * beginning a review clears it, so at most one step can be undone.
     */
    private UndoData undodata = null;
    /**
     * ReviewSessionReference entries for every reviewsession tag, sorted by their date-derived key
     * so the last element is the latest session. It has to be updated whenever such tags are added
     * or removed.
     */
    private ArrayList orderedreviewsessions;
    /**
     * The whole persistent state lives here: name, counters, current partition and all
     * compartments.
     */
    private IXMLElement xml;
    /**
     * Used only by shuffleCompartment; seeding from the clock gives a different card order on each
     * run.
     */
    private Random random;
   
    public Box(IXMLElement newXML){
        xml = newXML;
        random = new Random(System.currentTimeMillis());
        orderedreviewsessions = new ArrayList();
        
        // A tree without reviewstatistics is still accepted; the session list stays empty until
        // endReview creates the tag.
        IXMLElement tag = xml.getFirstChildNamed("reviewstatistics");
        if(tag==null){
            return;
        }
        Vector sessions = tag.getChildrenNamed("reviewsession");
        Iterator i = sessions.iterator();
        while(i.hasNext()){
            orderedreviewsessions.add(new ReviewSessionReference((IXMLElement)i.next()));
        }
        // After sorting, the last entry is the session with the greatest date key.
        Collections.sort(orderedreviewsessions);
    }
    
    /**
     * The default layout is five partitions with growing capacities 35, 75, 180, 300 and 560.
     */
    public Box(String cardSetFile){
        this(cardSetFile, new int[] {35, 75, 180, 300, 560});
    }
    
    /**
     * Builds the children in the order prebox, partitions, postbox, postboxreviewpile,
     * reviewstatistics. Partition numbers come from the order of the partition tags, and only
     * partition tags get a capacity. currentpartition -2 means no review is running.
     */
    public Box(String cardSetFile, int[] capacities){
        xml = new XMLElement("box");
        xml.setAttribute("name", "New Box");
        xml.setAttribute("cardsetfile", cardSetFile);
        xml.setAttribute("currentpartition", "-2");
        xml.setAttribute("right", "0");
        xml.setAttribute("wrong", "0");
        xml.setAttribute("secondspercard", String.valueOf(DEFAULT_SECONDS_PER_CARD));
        IXMLElement newTag = new XMLElement("prebox");
        newTag.addChild(new XMLElement("waiting"));
        xml.addChild(newTag);

        for(int c=0;c<capacities.length;c++){
            newTag = new XMLElement("partition");
            newTag.setAttribute("capacity", String.valueOf(capacities[c]));
            newTag.addChild(new XMLElement("waiting"));
            xml.addChild(newTag);
        }

        xml.addChild(new XMLElement("postbox"));
        xml.addChild(new XMLElement("postboxreviewpile"));

        xml.addChild(new XMLElement("reviewstatistics"));
        
        orderedreviewsessions = new ArrayList();        
        random = new Random(System.currentTimeMillis());
    }

    /**
     * Returns the live tree, so changes made through it change the box itself.
     */
    public IXMLElement toXML(){
        return xml;
    }

    /**
     * The order of this Vector defines partition numbers 0..n-1, and through them every
     * compartment number from 2 upward.
     */
    private Vector getPartitions(){
        return xml.getChildrenNamed("partition");
    }

    public String getName(){
        return xml.getAttribute("name", "Unnamed Box");
    }

    /**
     * Null or empty names are ignored and the old name stays.
     */
    public void setName(String newname){
        if(newname==null){
            return;
        }
        if(newname.length()==0){
            return;
        }
        xml.setAttribute("name", newname);
    }

    /**
     * Resizes the partition list to psizes.length, giving partition i capacity psizes[i]. When
     * shrinking, every card from each dropped partition and its waiting pile is first moved into
     * the body of the last surviving partition. E.g. 5 partitions and psizes {10,20,30}:
     * compartments 9, 8, 11 and 10 move into 7, partitions 0 to 2 get new capacities, and
     * partitions 3 and 4 are removed. Postbox numbers are 2n+2 and 2n+3, so they shift with the
     * count, and compartment numbers held before this call are stale afterwards.
     */
    public void rePartition(int[] psizes){
        if(psizes==null){
            return;
        }
        if(psizes.length<1){
            return;
        }
        if(psizes.length<getPartitionCount()){
            //need to merge some partitions together.
            //find destination partition, lowest index partition in a series of partitions being tossed to one of lower index that will survive.
            int source = psizes.length;
            int dest = partitionNumberToCompartmentNumber(psizes.length-1);
            int sourcemax = getPartitionCount();
            
            for(;source<sourcemax;source++){
                // Both the body (2s+3) and the waiting pile (2s+2) are emptied, so no card is lost
                // when the tag is removed below.
                moveAll(partitionNumberToCompartmentNumber(source), dest);
                moveAll(partitionNumberToCompartmentNumber(source)-1, dest);
            }
        }

        Vector parts = getPartitions();
        //may be different size than number of partitions if partitions added or removed.
        Iterator i = parts.iterator();
        int c=0;
        // Existing partitions get the new capacities in order; of the two loops below, one appends
        // missing partitions or the other deletes the surplus, never both.
        while(i.hasNext()&&c<psizes.length){
            IXMLElement curpart = (IXMLElement)i.next();
            curpart.setAttribute("capacity", String.valueOf(psizes[c]));
            c++;
        }
        while(c<psizes.length){
            // New partitions get no waiting child here; getOrMakeWaitingTag creates one the first
            // time compartment 2p+2 is asked for. They are appended after the postbox tags, which
            // does not matter because partitions are looked up by name.
            XMLElement newpart = new XMLElement("partition");
            newpart.setAttribute("capacity", String.valueOf(psizes[c]));
            xml.addChild(newpart);
            c++;
        }
        while(i.hasNext()){
            IXMLElement curpart = (IXMLElement)i.next();
            xml.removeChild(curpart);
        }
    }

    public String getCardSetFile(){
        return xml.getAttribute("cardsetfile", "ZaltaRix.xml");
    }

    public void setCardSetFile(String newfile){
        if(newfile==null){
            return;
        }
        if(newfile.length()==0){
            return;
        }
        xml.setAttribute("cardsetfile", newfile);
    }

    /**
     * A missing attribute falls back to DEFAULT_SECONDS_PER_CARD.
     */
    public int getSecondsPerCard(){
	return xml.getAttribute("secondspercard",DEFAULT_SECONDS_PER_CARD);
    }

    public void setSecondsPerCard(int newval){
	// Negative values are clamped to 0 before storing.
	if(newval<0){
	    newval = 0;
	}
        xml.setAttribute("secondspercard", String.valueOf(newval));
    }

    /**
     * Sizes are stored as whole numbers but read as float. Without the attribute, the size of
     * FontController's unicode font is used.
     */
    public float getQuestionFontSize(){
        return Float.parseFloat(xml.getAttribute("questionfontsize",String.valueOf(FontController.getUnicodeFont().getSize())));
    }

    public void setQuestionFontSize(int newval){
        xml.setAttribute("questionfontsize", String.valueOf(newval));
    }

    public float getAnswerFontSize(){
        return Float.parseFloat(xml.getAttribute("answerfontsize",String.valueOf(FontController.getUnicodeFont().getSize())));
    }

    public void setAnswerFontSize(int newval){
        xml.setAttribute("answerfontsize", String.valueOf(newval));
    }

    /**
     * Counts across every compartment, so a card ID stored several times returns more than 1; an
     * unknown ID gives 0.
     */
    public int instanceCount(int cardid){
        int c=0;
        Iterator i = getAllCards().iterator();
        while(i.hasNext()){
            Card curcard = new Card((IXMLElement)i.next());
            if(curcard.getID()==cardid){
                c++;
            }
        }
        return c;
    }

    public Vector getAllCards(){
        Vector rval = new Vector();
        // Compartments 0 to 2n+3 are walked in order, so prebox cards come first and postbox
        // review pile cards last.
        for(int c=0;c<=(getPartitionCount()*2)+3;c++){
            rval.addAll(getCardsInCompartment(c));
        }
        return rval;
    }

    /**
     * The lowest-numbered compartment wins; -1 when the ID is nowhere in the box.
     */
    public int findFirstCompartmentContainingCardID(int cardID){
        for(int c=0;c<=getPartitionCount()*2+3;c++){
            IXMLElement compartment = getCompartment(c);
            Vector ccards = compartment.getChildrenNamed("card"); 
            for(int b=0;b<ccards.size();b++){
                Card ccard = new Card((IXMLElement)ccards.get(b));
                if(ccard.getID()==cardID){
                    return c;
                }
            }
        }
        return -1;
    }
    
    //allcardids[0][] line for compartment numbers, allcardids[1][] for card id's
    public Vector findCardsContainingString(String searchstring, CardSet cset){
        // Sized by getCardCount, which covers the same compartments 0..2n+3 as the loop, so j
        // stays within the array.
        int[][] allcardids = new int[2][getCardCount()];
        int j=0;
        for(int c=0;c<=(getPartitionCount()*2)+3;c++){
            Vector curcompartmentcards = getCompartment(c).getChildrenNamed("card");
            Iterator i = curcompartmentcards.iterator();
            while(i.hasNext()){
                Card curcard = new Card((IXMLElement)i.next());
                allcardids[0][j]=c;
                allcardids[1][j]=curcard.getID();
                j++;
            }
        }
        Vector rval = new Vector();
        for(int c=0;c<allcardids[0].length;c++){
            MetaCard mc = cset.getMetaCard(allcardids[1][c]);
            String text = mc.getAnswer() + mc.getQuestion();
            if(text.toUpperCase().indexOf(searchstring.toUpperCase())!=-1){
                int[] addme = new int[2];
                addme[0]=allcardids[0][c];
                addme[1]=allcardids[1][c];
                rval.add(addme);
            }
        }
        return rval;
    }
    
    public int getPartitionCount(){
        return getPartitions().size();
    }

    /**
     * -1 maps to the prebox (1), p to 2p+3, and n (the long-term review) to 2n+3, the postbox
     * review pile. -2 and anything outside -2..n give -2, which getCompartment resolves to null.
     * E.g. with 5 partitions, partition 2 gives 7 and partition 5 gives 13.
     */
    public int partitionNumberToCompartmentNumber(int partitionNumber){
        if(partitionNumber<-2||partitionNumber>getPartitionCount()){
            return -2;
        }
        if(partitionNumber==-2){
            return -2;
        }
        if(partitionNumber==-1){
            return 1;
        }
        if(partitionNumber==getPartitionCount()){
            return (getPartitionCount()*2)+3;
        }
        return (partitionNumber*2)+3;
    }

    /**
     * Inverse mapping: a body and its waiting pile give the same partition, e.g. 6 and 7 give 2,
     * and 12 and 13 give 5 with 5 partitions. Compartments 0 and 1 both give -1, because Java's
     * remainder of -1 is -1, which sends 1 down the odd branch as (-1-1)/2.
     */
    public int compartmentNumberToPartitionNumber(int compartmentNumber){
        compartmentNumber = compartmentNumber-2;
        if(compartmentNumber%2==0){
            return compartmentNumber/2;
        }
        return (compartmentNumber-1)/2;
    }

    /**
     * Only partition capacities are summed; the prebox and postbox have no limit.
     */
    public int getCapacity(){
        int output = 0;
        int cMax = getPartitionCount();
        for(int c =0;c<cMax;c++){
	    output+=getPartitionCapacity(c);
        }
        return output;
    }

    public int getCardCount(){
        int output = 0;
	// There are 2n+4 compartments: two prebox piles, two per partition and two postbox piles.
	int cMax = (getPartitionCount()*2)+4;
        for(int c=0;c<cMax;c++){
            output+=getCompartmentCardCount(c);
        }
        return output;
    }

    public int getCompartmentCardCount(int compartmentNumber){
        // Out-of-range numbers count as 0 rather than failing.
        if(compartmentNumber<0||compartmentNumber>(getPartitionCount()*2)+3){
            return 0;
        }
        IXMLElement compartment= getCompartment(compartmentNumber);
        return compartment.getChildrenNamed("card").size();
    }

    public Vector getCardsInCompartment(int compartmentNumber){
        IXMLElement compartment= getCompartment(compartmentNumber);
        return compartment.getChildrenNamed("card");        
    }

    public int getPartitionCardCount(int partitionNumber){
        // Accepts -1 (prebox) through n (postbox review pile), and counts only the body, not the
        // waiting pile.
        if(partitionNumber<-1||partitionNumber>getPartitionCount()){
            return 0;
        }
        IXMLElement compartment= getPartition(partitionNumber);
        return compartment.getChildrenNamed("card").size();        
    }    

    /**
     * Only partition bodies carry a capacity attribute, so waiting piles, the prebox and the
     * postbox report 0.
     */
    public int getCompartmentCapacity(int compartmentNumber){
        IXMLElement compartment = getCompartment(compartmentNumber);
        return compartment.getAttribute("capacity", 0);
    }

    public int getPartitionCapacity(int partitionNumber){
	int cNumber = partitionNumberToCompartmentNumber(partitionNumber);
	IXMLElement compartment =getCompartment(cNumber);
        return compartment.getAttribute("capacity", 0);
    }    

    private IXMLElement getPartition(int partitionNumber){
        int cNumber = partitionNumberToCompartmentNumber(partitionNumber);
        return getCompartment(cNumber);
    }

    /**
     * Resolves a compartment number to the XML element whose card children it holds. Compartment 0
     * is a waiting child inside the prebox, so the prebox's own cards and its waiting cards are
     * separate child lists. A missing prebox, postbox or review pile tag is treated as bad data.
     */
    private IXMLElement getCompartment(int compartmentNumber){
        if(compartmentNumber==0){
            IXMLElement preboxxml = xml.getFirstChildNamed("prebox");
            if(preboxxml==null){
                throw new RuntimeException("Bad box data.");
            }
            return getOrMakeWaitingTag(preboxxml);
        }
        if(compartmentNumber==1){
            IXMLElement preboxxml = xml.getFirstChildNamed("prebox");
            if(preboxxml==null){
                throw new RuntimeException("Bad box data.");
            }
            return preboxxml;
        }
        
        int pCount = getPartitionCount();
        int postboxNumber = (pCount*2)+2; 
        if(compartmentNumber==postboxNumber){
            IXMLElement postboxxml = xml.getFirstChildNamed("postbox");
            if(postboxxml==null){
                throw new RuntimeException("Bad box data.");
            }
            return postboxxml;
        }

  
        if(compartmentNumber==(postboxNumber+1)){
            IXMLElement postboxxml = xml.getFirstChildNamed("postboxreviewpile");
            if(postboxxml==null){
                throw new RuntimeException("Bad box data.");
            }
            return postboxxml;
        }

   
        // Numbers below 0 or above 2n+3 end up here, where Vector.get throws
        // ArrayIndexOutOfBoundsException and null is returned. E.g. compartment -1 becomes -3,
        // odd, index -2; 2n+4 becomes index n+1.
        try{
            Vector parts = getPartitions();
            //subtract 2; if even, the waiting tag of partition n/2.
            //if odd, then -1 and return partition.
            compartmentNumber = compartmentNumber-2;
            if(compartmentNumber%2==0){
                IXMLElement p = (IXMLElement)parts.get(compartmentNumber/2);
                return getOrMakeWaitingTag(p);
            }
            //here for odd
            return (IXMLElement)parts.get((compartmentNumber-1)/2);

        }
        catch(ArrayIndexOutOfBoundsException aioobe){
            return null;
        }
    }

    /**
     * Creates the waiting child lazily, so even a read can add a tag to the tree.
     */
    private IXMLElement getOrMakeWaitingTag(IXMLElement parent){
        IXMLElement output = parent.getFirstChildNamed("waiting");
        if(output==null){
            output = new XMLElement("waiting");
            parent.addChild(output);
        }
        return output;
    }
        
    // Will remove and reinsert cards in random order.
    public void shuffleCompartment(int compartmentNumber){
        IXMLElement compartment = getCompartment(compartmentNumber);

        Vector cards = compartment.getChildrenNamed("card");
	
        while(!cards.isEmpty()){

            int c = random.nextInt(cards.size());
            IXMLElement moveme = (IXMLElement)cards.remove(c);
            compartment.removeChild(moveme);
            compartment.addChild(moveme);
	}
    }

    public void add(CommonCard newCard){
        // StreamCard instances are converted first; any other CommonCard is cast to Card.
        if(newCard instanceof StreamCard){
            newCard = ((StreamCard)newCard).toCard();
        }
        add((Card)newCard);
    }

    /**
     * New cards always go into the prebox body (compartment 1), which beginReview() does not
     * review because it starts from partition 0.
     */
    public void add(Card newCard){
        IXMLElement compartment = getCompartment(1);

        compartment.addChild(newCard.toXML());
    }

    /**
     * Places a card straight into any compartment; no capacity limit is checked.
     */
    public void add(Card newCard, int compartmentNumber){
        IXMLElement compartment = getCompartment(compartmentNumber);

        compartment.addChild(newCard.toXML());
    }

    /**
     * Removes only the first matching card in that compartment, and returns false if it is not
     * there.
     */
    public boolean remove(int cardID, int compartmentNumber){
        IXMLElement c = getCardByID(cardID, compartmentNumber);
        if(c==null){
            return false;
        }
        IXMLElement compartment = getCompartment(compartmentNumber);
        compartment.removeChild(c);
        return true;
    }

    /**
     * Removes one instance only: the first match in the lowest-numbered compartment.
     */
    public boolean remove(int cardID){
        int compartment = findFirstCompartmentContainingCardID(cardID);
        if(compartment==-1){
            return false;
        }
        return remove(cardID, compartment);
    }
    
    /**
     * IDs are compared as strings, ignoring case, with the id attribute. A card without an id
     * reads "-1", and negative IDs are rejected up front, so they never match such cards.
     */
    private IXMLElement getCardByID(int cardID, int compartmentNumber){
        if(cardID<0){
            return null;
        }
        IXMLElement c = getCompartment(compartmentNumber);
        if(c==null){
            return null;
        }
        Vector cards = c.getChildrenNamed("card");
        Iterator i=cards.iterator();
        while(i.hasNext()){
            IXMLElement x = (IXMLElement)i.next();
            if(x.getAttribute("id", "-1").compareToIgnoreCase(String.valueOf(cardID)) == 0){
                return x;
            }            
        }
        return null;        
    }

    /**
     * Moves the first matching card. Nothing changes and false is returned when the card is not in
     * from or when to does not resolve. The card is appended, so in the partition under review it
     * becomes the next card.
     */
    public boolean move(int cardID, int from, int to){
        IXMLElement c = getCardByID(cardID, from);
        if(c==null){
            return false;
        }
        IXMLElement f = getCompartment(from);
        IXMLElement t = getCompartment(to);
        
        if(t==null){
            return false;
        }
        
        f.removeChild(c);
        t.addChild(c);
        
        return true;
    }

    /**
     * Starts at partition 0, so cards still in the prebox are not reviewed by this overload.
     */
    public void beginReview(){
        beginReview(0,true);
    }
    
    public void beginReview(int partitionNumber){
        beginReview(partitionNumber,true);
    }

    /**
     * With endreviewfirst, a running review is ended without reshuffling, which records a session
     * with the old counters, and the counters are then reset. Without it, a running review is left
     * untouched. The review starts at the first non-empty partition from partitionNumber upward,
     * or is set to -2 if none has cards. E.g. from 0, with partitions 0 and 1 empty and 2 filled,
     * partition 2 becomes current.
     */
    public void beginReview(int partitionNumber, boolean endreviewfirst){
        if(endreviewfirst){
            if(getCurrentPartitionNumber()!=-2){
                endReview(false);
            }
            setRight(0);
            setWrong(0);
        }
        if(getCurrentPartitionNumber()!=-2){
            return;
        }
        undodata = null;
        //c = partition index to review.
        int c;
        int cMax = getPartitionCount();
        
        for(c=partitionNumber;c<cMax&&getPartitionCardCount(c)<=0;c++){
            //do nothing;
        }
        if(c==cMax){
            c=-2;
        }
        setCurrentPartition(c);          
    }

    /**
     * begin a long term review session.
     * move all cards from the post box into the postboxreviewpile.
     * set reviewing partition number to #partitions.
     */
    public void beginLongTermReview(){
        beginLongTermReview(getCompartmentCardCount(getPostBoxCompartmentNumber()));
    }

    /**
     * Waiting piles are merged first, either by ending a running review or directly. Then up to
     * ccount cards, taken from the front of the postbox, move into its review pile, and partition
     * n, which maps to that pile, becomes current. ccount is clamped to the postbox size, so with
     * an empty postbox no review starts.
     */
    public void beginLongTermReview(int ccount){
        if(getCurrentPartitionNumber()!=-2){
            endReview(true);
        }
        else{
            mergeInWaiting(true);
        }
        undodata = null;
        if(ccount>getCompartmentCardCount(getPostBoxCompartmentNumber())){
            ccount=getCompartmentCardCount(getPostBoxCompartmentNumber());
        }
        IXMLElement csrc = getCompartment(getPostBoxCompartmentNumber());
        IXMLElement cdest = getCompartment(getPostBoxCompartmentNumber()+1);
        
        Vector srccards = csrc.getChildrenNamed("card");
        Iterator i = srccards.iterator();
        int moved=0;
        while(i.hasNext()&&moved<ccount){
            IXMLElement curcard = (IXMLElement)i.next();
            csrc.removeChild(curcard);
	    cdest.addChild(curcard);
            moved++;
        }

	setRight(0);
	setWrong(0);
	if(ccount==0){
	    setCurrentPartition(-2);
	    return;
	}
	setCurrentPartition(getPartitionCount());
    }
    
    public void endReview(){
        endReview(true);
    }
    
    /**
     * Order matters: currentpartition is cleared, then waiting piles are merged back, and only
     * then is a session with the current right/wrong counters appended. The counters are not reset
     * here, so Undo can still decrement them after a review has ended.
     */
    public void endReview(boolean reshuffle){
        xml.setAttribute("currentpartition", "-2");

        mergeInWaiting(reshuffle);

        IXMLElement statstag = xml.getFirstChildNamed("reviewstatistics");
        if(statstag==null){
            statstag = new XMLElement("reviewstatistics");
            xml.addChild(statstag);
        }

        //save review session stats
        IXMLElement newtag = new XMLElement("reviewsession");
        newtag.setAttribute("date",new Card().getDateString());
        newtag.setAttribute("right",String.valueOf(getRight()));
        newtag.setAttribute("wrong",String.valueOf(getWrong()));
        statstag.addChild(newtag);
        // Keeps the sorted list in step with the tag just added; getLastReviewSession reads its
        // last element.
        orderedreviewsessions.add(new ReviewSessionReference(newtag));
        Collections.sort(orderedreviewsessions);
    }

    /**
     * No range check is made; getCurrentPartitionNumber parses whatever is stored.
     */
    public void setCurrentPartition(int newval){
        xml.setAttribute("currentpartition", String.valueOf(newval));
    }

    public int getRight(){
        return xml.getAttribute("right", 0);
    }
        
    public void setRight(int newval){
        xml.setAttribute("right", String.valueOf(newval));
    }

    public int getWrong(){
        return xml.getAttribute("wrong", 0);
    }
        
    public void setWrong(int newval){
        xml.setAttribute("wrong", String.valueOf(newval));
    }

    public int getReviewed(){
        return getRight()+getWrong();
    }
    
    /**
     * The percentage is truncated, e.g. 7 right of 9 gives 77.7, shown as 77. With nothing
     * reviewed, 0/0 is NaN, whose intValue is 0, giving "0 / 0 (0 %)".
     */
    public String getReviewStatusString(){
        Float fval1 = (float)getRight();
        Float fval2 = (float)getReviewed();
        int percentCorrect = (new Float((fval1.floatValue()/fval2.floatValue())*100.0)).intValue();
        String s = getRight() + " / " + getReviewed() + " (" + percentCorrect + " %)";
        return s;
    }
    
    /**
     * Returns tags in document order, unlike the date-sorted list used by getLastReviewSession,
     * and an empty list when the statistics tag is absent.
     */
    public List getReviewSessions(){
        List output = new Vector();
        IXMLElement stats = xml.getFirstChildNamed("reviewstatistics");
        if(stats==null){
            return output;
        }
        output= stats.getChildrenNamed("reviewsession");
        return output;
    }
    
    //returns null if no sessions
    public ReviewSession getLastReviewSession(){
        // "Last" means the greatest date key, not the last session appended.
        if(orderedreviewsessions.size()<1){
            return null;
        }
        ReviewSessionReference ref = (ReviewSessionReference)orderedreviewsessions.get(orderedreviewsessions.size()-1);
        IXMLElement session = ref.xml;
        if(session==null){
            return null;
        }
        String sDate = session.getAttribute("date", "No Date");
        String sRight = session.getAttribute("right", "0");
        String sWrong = session.getAttribute("wrong", "0");
        return new ReviewSession(sDate, sRight, sWrong);
    }

    //returns # of cards moved.
    public int moveAll(int from, int to){
        IXMLElement f = getCompartment(from);
        IXMLElement t = getCompartment(to);
        if(f==null||t==null){
            return 0;
        }
        
        Vector fcards = f.getChildrenNamed("card");
        Iterator i = fcards.iterator();
        int num=0;
        
        while(i.hasNext()){
            IXMLElement c = (IXMLElement)i.next();
            f.removeChild(c);
            t.addChild(c);
            num++;            
        }
        return num;
    }
       
    /**
     * Moves 0 into 1 and each 2p+2 into 2p+3, optionally shuffling each destination. It then
     * returns the postbox review pile (2n+3) to the postbox (2n+2), so long-term cards not yet
     * answered go back unreviewed.
     */
    private void mergeInWaiting(boolean shuffle){
        //from prebox
        moveAll(0,1);
	if(shuffle){
	    shuffleCompartment(1);
	}
	int c;
	int pcount = getPartitionCount();
        for(int p=0;p<pcount;p++){
            //waiting
            c=p*2+2;
            moveAll(c,c+1);
	    if(shuffle){
		shuffleCompartment(c+1);
	    }
        }
        
        moveAll(pcount*2+3,pcount*2+2);
        
    }

    public int getCurrentPartitionNumber(){
        // -2 means no review, -1 the prebox and n the postbox review pile.
        return Integer.parseInt(xml.getAttribute("currentpartition", "-2"));
    }

    private IXMLElement getCurrentPartition(){
        return getPartition(getCurrentPartitionNumber());
    }

    /**
     * -1 when no review is running or the current partition is empty.
     */
    public int getCurrentCardID(){
        IXMLElement c = getCurrentCard();
        if(c==null){
            return -1;
        }
        return c.getAttribute("id", -1);   
    }


    /**
     * The current card is the last card child of the current partition's body; moving it away
     * exposes the next one.
     */
    private IXMLElement getCurrentCard(){
        IXMLElement p = getCurrentPartition();
        if(p==null){
            return null;
        }
        Vector v = p.getChildrenNamed("card");
        if(v.size()==0){
            return null;
        }
        return (IXMLElement)v.get(v.size()-1);
    }

    public int getCurrentCompartmentNumber(){
	return partitionNumberToCompartmentNumber(getCurrentPartitionNumber());
    }

    /**
     * In a long-term review, cards leave the pile for the postbox. Otherwise current+1 is the next
     * partition's waiting pile, e.g. partition 1 (5) gives 6 and the prebox (1) gives 2; for the
     * last partition, 2n+1 gives 2n+2, the postbox.
     */
    private int getNextCompartmentNumber(){
        if(getCurrentPartitionNumber()==getPartitionCount()){
            return getPostBoxCompartmentNumber();
        }

        return getCurrentCompartmentNumber()+1;
        
    }

    private int getPostBoxCompartmentNumber(){
	return (getPartitionCount()*2)+2;
    }

    /**
     * Stamps the review date and raises the streak, resetting zero or negative streaks to 1 (e.g.
     * -3 gives 1, 2 gives 3). It counts a lifetime right, moves the card to the next compartment
     * and may then advance or end the review. The undo record notes where the card went, where it
     * came from and whether the review ended.
     */
    public void right(){
        IXMLElement c = getCurrentCard();
        int cardID = c.getAttribute("id", -1);

        // A card without an id is left untouched and nothing is counted.
        if(cardID==-1){
            return;
        }

	// Old values are read before they are overwritten so Undo can restore them.
	String undoLastCardReviewDate = c.getAttribute("lastreviewdate", "...");

	int undoSetCompartmentBackTo = getCurrentCompartmentNumber();

	c.setAttribute("lastreviewdate", new Card().getDateString());

        int streak = c.getAttribute("streak",0);
	int undostreak = streak;
        if(streak<1){
            streak = 1;
        }
        else{
            streak++;
        }
        c.setAttribute("streak", String.valueOf(streak));
        c.setAttribute("lifetimerights", String.valueOf((c.getAttribute("lifetimerights",0)+1)));        
        
        int from = getCurrentCompartmentNumber();
	int to = getNextCompartmentNumber();
        move(cardID, from, to);
	
        setRight(getRight()+1);
        advanceCompartmentIfNecessary();
	
	//Undo info.
	addUndoData(cardID, undoLastCardReviewDate, "undo error", to, from, undoSetCompartmentBackTo, (getCurrentCompartmentNumber()==-2),undostreak, true);
    }


    /**
     * Works like right(), with three differences. The streak becomes -1 if it was positive and
     * otherwise drops by one (e.g. 3 gives -1, -1 gives -2). The wrong date is stamped as well.
     * The card always falls back to compartment 0, the prebox waiting pile.
     */
    public void wrong(){
	IXMLElement c = getCurrentCard();
        int cardID = c.getAttribute("id", -1);

        if(cardID==-1){
            return;
        }

	String undoLastCardReviewDate = c.getAttribute("lastreviewdate", "...");
	int undoSetCompartmentBackTo = getCurrentCompartmentNumber();
        String undoLastWrongDate = c.getAttribute("lastwrongdate", "none");

	String ds = new Card().getDateString();
	c.setAttribute("lastreviewdate", ds);
	c.setAttribute("lastwrongdate", ds);
        int streak = c.getAttribute("streak",0);
	int undostreak = streak;
	if(streak>0){
	    streak = -1;
	}
	else{
	    streak--;
	}
	c.setAttribute("streak", String.valueOf(streak));
        c.setAttribute("lifetimewrongs", String.valueOf((c.getAttribute("lifetimewrongs",0)+1)));

        int from = getCurrentCompartmentNumber();
        move(cardID, from, 0);

        setWrong(getWrong()+1);
        advanceCompartmentIfNecessary();

	//undo info	
	addUndoData(cardID, undoLastCardReviewDate, undoLastWrongDate, 0, from, undoSetCompartmentBackTo, (getCurrentCompartmentNumber()==-2), undostreak, false);
    }

    /**
     * Consumes the record, so a second Undo returns false.
     */
    private UndoData getNextUndo(){
	UndoData output = undodata;
	undodata = null;
	return output;
    }

    /**
     * fromcompartment is where the card now lies and tocompartment is where Undo returns it;
     * right() and wrong() pass their to and from in that order.
     */
    private void addUndoData(int cardid, String lastcardreviewdate, String lastwrongdate, int fromcompartment, int tocompartment, int setcompartmentbackto, boolean removelastreviewrecord, int streak, boolean itwasright){
	UndoData ud = new UndoData();
	ud.cardid=cardid;
	ud.lastcardreviewdate=lastcardreviewdate;
	ud.lastwrongdate=lastwrongdate;
	ud.fromcompartment=fromcompartment;
	ud.tocompartment=tocompartment;
	ud.setcompartmentbackto=setcompartmentbackto;
	ud.removelastreviewrecord=removelastreviewrecord;
	ud.streak=streak;
	ud.itwasright=itwasright;
	undodata=ud;
    }

    /**
     * After each answer, the current partition keeps being reviewed while it still has cards and
     * either the next compartment is the postbox or the next partition's waiting pile is below
     * that partition's capacity. Otherwise the review ends after the last partition or the
     * long-term pile. Failing that, it tries to fit the next partition's waiting pile into its
     * body, which also ends the review; only when the pile does not fit does that partition become
     * current.
     */
    private void advanceCompartmentIfNecessary(){
        IXMLElement cpartition = getCurrentPartition();
        int pnumber = getCurrentPartitionNumber();
        
        // getNextCompartmentNumber()+1 is the body of the partition whose waiting pile is next, so
        // its capacity is compared with the cards waiting for it.
        if(getNextCompartmentNumber()==getPostBoxCompartmentNumber()||getCompartmentCapacity(getNextCompartmentNumber()+1)>getCompartmentCardCount(getNextCompartmentNumber())){
            if(getCurrentCard()!=null){
                //still have cards
                return;
            }
        }

        if(pnumber==getPartitionCount()){
            xml.setAttribute("currentpartition", "-2");
            endReview();
            return;
        }

        if(pnumber==getPartitionCount()-1){
            xml.setAttribute("currentpartition", "-2");
            endReview();
            return;
        }

        // E.g. in a prebox review with partition 0 at capacity 35, once 35 cards wait, pnumber
        // becomes 0. With an empty body, 35-0>=35, so the pile merges and the review ends; with 10
        // cards in the body it does not fit and partition 0 is reviewed.
        pnumber++;
        if(tryToMergeInWaiting(pnumber)){
            xml.setAttribute("currentpartition", "-2");
            endReview();
            return;
        }

        xml.setAttribute("currentpartition", String.valueOf(pnumber));
        if(getCurrentCard()==null){
            xml.setAttribute("currentpartition", "-2");
            endReview();
            return;
        }
    }

    //move waiting if waiting can fit in the partition
    private boolean tryToMergeInWaiting(int partitionNumber){
	// A pile fits when the body's free space covers all waiting cards, e.g. capacity 75 with 60
	// cards takes a pile of up to 15.
	int compartmentNumber = partitionNumberToCompartmentNumber(partitionNumber);
        int from = compartmentNumber-1;
        int to = compartmentNumber;
        if(getCompartmentCapacity(to)-getCompartmentCardCount(to)>=getCompartmentCardCount(from)){
            //will fit
            moveAll(from,to);
            return true;
        }
        return false;
    }

    public boolean canUndo(){
	if(undodata!=null){
	    return true;
	}
	return false;
    }
    
    /**
     * Finds the card where the last answer put it, restores its review date, streak and the
     * matching counters, and moves it back. If that answer ended the review, it also deletes the
     * session record and resumes the old partition. E.g. a right answer from partition 1 (5) to 6
     * that ended the review finds the card in 7 after the merge, moves it to 5 and makes partition
     * 1 current.
     */
    public boolean Undo(){
	UndoData ud = getNextUndo();
	if(ud==null){
	    return false;
	}

	IXMLElement c = getCardByID(ud.cardid, ud.fromcompartment);
	if(c==null&&ud.removelastreviewrecord){
	    //the end of the review merged the waiting compartment into its partition.
	    ud.fromcompartment++;
	    c = getCardByID(ud.cardid, ud.fromcompartment);
	}
	if(c==null){
	    return false;
	}
	c.setAttribute("lastreviewdate", ud.lastcardreviewdate);
	c.setAttribute("streak", String.valueOf(ud.streak));
	if(ud.itwasright){
	    setRight(getRight()-1);
	    c.setAttribute("lifetimerights", String.valueOf((c.getAttribute("lifetimerights",0)-1)));
	}
	else{
	    setWrong(getWrong()-1);
	    c.setAttribute("lifetimewrongs", String.valueOf((c.getAttribute("lifetimewrongs",0)-1)));
	    c.setAttribute("lastwrongdate", ud.lastwrongdate);
	}
	move(ud.cardid, ud.fromcompartment, ud.tocompartment);

	// The removed tag is the last reviewsession in document order, the one endReview appended. The
	// sorted entry is matched by identity, so sessions with equal dates are not confused.
	if(ud.removelastreviewrecord){
	    IXMLElement rrecs = xml.getFirstChildNamed("reviewstatistics");
	    Vector sessions = rrecs.getChildrenNamed("reviewsession");
	    if(sessions.size()>0){
		IXMLElement lastsession = (IXMLElement)sessions.lastElement();
		rrecs.removeChildAtIndex(sessions.size()-1);
		for(int r=orderedreviewsessions.size()-1;r>=0;r--){
		    if(((ReviewSessionReference)orderedreviewsessions.get(r)).xml==lastsession){
			orderedreviewsessions.remove(r);
		    }
		}
	    }
	}
	// Going through the partition number maps e.g. compartment 5 back to partition 1, and a prebox
	// answer (1) back to -1.
	setCurrentPartition(compartmentNumberToPartitionNumber(ud.setcompartmentbackto));
	return true;
    }


    private class UndoData{
	
	public int cardid;
	public String lastcardreviewdate;
	public String lastwrongdate;
	public int fromcompartment;
	public int tocompartment;
	/**
	 * Compartment under review when the answer was given.
	 */
	public int setcompartmentbackto;
	/**
	 * True when the answer ended the review, so Undo must also remove the session record.
	 */
	public boolean removelastreviewrecord;
	public int streak;
	public boolean itwasright;

    }    

    /**
     * Pairs a reviewsession tag with a sort key built from its date attribute; xml is kept so Undo
     * can match the entry by identity.
     */
    private static class ReviewSessionReference implements Comparable{
        public IXMLElement xml;
        private String ordernumber;
        public ReviewSessionReference(IXMLElement newxml){
            xml=newxml;
            ordernumber = dateStringToOrderNumber(xml.getAttribute("date", "none"));
        }

        /**
         * Splits on spaces and needs exactly three parts. It then joins part 0, part 2 and the two
         * colon-separated fields of part 1 with no separators, e.g. "a b:c d" gives "adbc". Any
         * other shape gives "0".
         */
        public static String dateStringToOrderNumber(String s){
            String[] datecomponents = s.split(" ");
            if(datecomponents.length!=3){
                return "0";
            }
            String[] component2 = datecomponents[1].split(":");
            String ordernumber = datecomponents[0];
            ordernumber += datecomponents[2];
            ordernumber += component2[0] + component2[1];
            return ordernumber;
        }

        public int compareTo(Object other){
            // Plain string comparison, so keys order lexicographically, not numerically.
            return ordernumber.compareTo(((ReviewSessionReference)other).ordernumber);

            //note this equals method inconsistent with compareTo.
        }
    }
    
    /**
     * Each call builds a fresh panel.
     */
    public CardContainerDisplayPanel getNewDisplay(){
        return new BoxDisplayPanel();
    }

    public CommonCardTablePanel getNewTablePanel(Vector clist, CardSet cs, ZaltaRixFrame asf){
        return new CardTablePanel(clist, cs, asf);
    }
}
