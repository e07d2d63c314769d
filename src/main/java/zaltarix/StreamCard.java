package zaltarix;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.XMLElement;

/**
* Card metadata stored in the stream; stores data about when 
* the card was last reviewed, when it should be reviewed next,
* average forget period, etc.
*/
public class StreamCard
implements CommonCard, Comparable
{
    /**
        Compares the current card to the StreamCard sc;
        based on the best next review date.
    */
    public int compareTo(Object o)
    {
        if(!(o instanceof StreamCard))
        {
            throw new ClassCastException("Can't compare StreamCard to "+o.getClass().getName());
        }
        StreamCard sc = (StreamCard) o;
        // Unparseable dates, such as the "now" default, count as time 0, so those cards sort
        // before all others.
        long mine = parseTime(this.getBestNextReviewDate());
        long theirs = parseTime(sc.getBestNextReviewDate());
        return mine < theirs ? -1 : (mine > theirs ? 1 : 0);
    }

    /*
        Contains all information
        stored on a StreamCard,
        in XML form; each attribute is
        a basic data type (i.e., String
        or int). See the getters and
        setters for details.
    */
    IXMLElement xml;

    /**
    * Random number generator for randomizing due dates
    */
    public static final Random random = new Random(new Date().getTime());

    /**
    * Date format used for the dates stored on a StreamCard
    */
    public static final SimpleDateFormat dateform = new SimpleDateFormat( "yyyy.MM.dd hh:mm:ss aa" );

    /**
    * Two months, in milliseconds
    */
    public final static long MAX_REVIEW_LENGTH_MILLIS = 5184000000L;

    /**
    * Five minutes
    */
    public final static long REVIEW_LENGTH_AFTER_MISS = 300000L;

    /**
    * Card intervals over one week long can possibly be randomized.
    */
    public final static long RANDOMIZE_AFTER = 604800000L;

    /**
    * Randomization range percentage (0.1 indicates 10% random range)
    */
    public final static double RANDOMIZE_BY = 0.10;

    /*
        Constructor from XML object.
    */
    public StreamCard(IXMLElement element)
    {
        // Only the known attributes are copied into a fresh element, with a default for each
        // missing one. Any other attributes on element are not kept.
        xml = new XMLElement("card");
        setID(element.getAttribute("id",-1));
        setCreationDate(element.getAttribute("creationdate","now"));
        setLastReviewDate(element.getAttribute("lastreviewdate","never reviewed"));
        setLastReviewSpan(element.getAttribute("lastreviewspan","none"));
        setBestNextReviewDate(element.getAttribute("bestnextreviewdate","now"));
        setLastHundredHistory(element.getAttribute("lasthundredhistory",""));
        setLastWrongDate(element.getAttribute("lastwrongdate","never missed"));
        setLifetimeRights(element.getAttribute("lifetimerights",0));
        setLifetimeWrongs(element.getAttribute("lifetimewrongs",0));
        setAverageForgetPeriod(element.getAttribute("averageforgetperiod","never missed"));
    }

    /*
        Constructor; creates XML object
        and initializes the attributes.
    */
    public StreamCard()
    {
        // No id is set here, so getID returns -1 until setID is called. The best next review date
        // equals the creation time, so a new card is due at once.
        String birthtime = getTimeString();
        xml = new XMLElement("card");
        setCreationDate(birthtime);
        setLastReviewDate("never reviewed");
        setLastReviewSpan("none");
        setBestNextReviewDate(birthtime);
        setLastHundredHistory("");
        setLastWrongDate("never missed");
        setLifetimeRights(0);
        setLifetimeWrongs(0);
        setAverageForgetPeriod("never missed");
    }

    /*
        Returns the XML object that stores
        the data for the current StreamCard.
    */
    public IXMLElement toXML()
    {
        return xml;
    }

    /*
        Simple getters and setters
    */
    public int getID()  { return xml.getAttribute("id",-1); }
    public String getCreationDate() { return xml.getAttribute("creationdate","now"); } 
    public String getLastReviewDate() { return xml.getAttribute("lastreviewdate","never reviewed"); } 
    public String getLastReviewSpan() { return xml.getAttribute("lastreviewspan","never reviewed"); } 
    public String getBestNextReviewDate() { return xml.getAttribute("bestnextreviewdate","now"); } 
    /*
        Returns the percentage of reviews that were correct
        for this card. This is formatted as such:
        50 / 100 (50 %)
        followed by the current streak (the number of consecutive
        right or wrong answers at the end of the history, positive
        for right and negative for wrong) when it is longer than one.
    */
    public String getHistoryString()
    {
        String rval = getLifetimeRights()+" / "+getLifetimeReviews();
        Float fval1 = (float) getLifetimeRights();
        Float fval2 = (float) getLifetimeReviews();
        // With no reviews the ratio is 0/0, which is NaN, and intValue turns NaN into 0, giving "0
        // / 0 (0 %)".
        int percentCorrect = new Float((fval1.floatValue() / fval2.floatValue())*100.0d).intValue();
        rval += " ("+percentCorrect+" %)";
        int streak = getStreak();
        // Streaks of one are left out; only two or more answers in a row are shown.
        if(streak < -1 || streak > 1)
        {
            if(streak < 0)
                rval += Strings.get(115)+streak;
            else 
                rval += Strings.get(116)+streak;
        }
        return rval;
    }

    /**
    * History of recent reviews for this card.
    * "1" or "0"
    */
    public String getLastHundredHistory() { return xml.getAttribute("lasthundredhistory",""); } 

    /**
    * Number of correct answers in the
    * last hundred reviews for this card.
    */
    public int getRightsInLastHundred()
    {
        String s = getLastHundredHistory();
        int rights = 0;
        for(int i = 0; i < s.length(); i++)
        {
            if(s.charAt(i) == '1') rights++;
        }
        return rights;
    }

    /**
    * Number of incorrect answers in the
    * last hundred reviews for this card.
    */
    public int getWrongsInLastHundred()
    {
        String s = getLastHundredHistory();
        int wrongs = 0;
        for(int i = 0; i < s.length(); i++)
        {
            if(s.charAt(i) == '0') wrongs++;
        }
        return wrongs;
    }

    public String getLastWrongDate() { return xml.getAttribute("lastwrongdate","now"); } 

    /**
        Returns the streak count for this card.
        If it's a wrong streak, it's negative.
        If it's a right streak, it's positive.
    */
    public int getStreak()
    {
        // Counts the run of identical characters at the end of the history. Example: "0111" gives
        // 3, "1100" gives -2, and an empty history gives 0.
        int index = getLastHundredHistory().length();
        if(index == 0) return 0;
        int streak = 1;
        index -= 1;
        char streakchar = getLastHundredHistory().charAt(index);
        while(index > 0)
        {
            index -= 1;
            if(getLastHundredHistory().charAt(index) != streakchar) 
                break;
            streak++;
        }
        if(streakchar == '0') streak *= -1;
        return streak;
    } 

    public int getLifetimeRights() { return xml.getAttribute("lifetimerights",0); } 
    public int getLifetimeWrongs() { return xml.getAttribute("lifetimewrongs",0); } 
    public int getLifetimeReviews() { return getLifetimeRights() + getLifetimeWrongs(); } 
    public String getAverageForgetPeriod() { return xml.getAttribute("averageforgetperiod","never missed"); } 

    public void setID(int newID) { xml.setAttribute("id", String.valueOf(newID)); } 
    public void setCreationDate(String val) { xml.setAttribute("creationdate", val); } 
    public void setLastReviewDate(String val) { xml.setAttribute("lastreviewdate", val); } 
    public void setLastReviewSpan(String val) { xml.setAttribute("lastreviewspan", val); } 
    public void setBestNextReviewDate(String val) { xml.setAttribute("bestnextreviewdate", val); } 
    public void setLastHundredHistory(String val) { xml.setAttribute("lasthundredhistory", val); } 
    public void setLastWrongDate(String val) { xml.setAttribute("lastwrongdate", val); } 
    public void setLifetimeRights(int val) { xml.setAttribute("lifetimerights", String.valueOf(val)); } 
    public void setLifetimeWrongs(int val) { xml.setAttribute("lifetimewrongs", String.valueOf(val)); } 
    public void setAverageForgetPeriod(String val) { xml.setAttribute("averageforgetperiod", val); } 

    /**
        Holds information about the *next* time
        a card is reviewed, including when to review
        it, what percentage correct it is, etc.
    */
    public class StreamCardStats
    {
        /**
        The last review span in short form
        */
        public String lastReviewSpan = "";

        /**
        The long value (in milliseconds) of the last review span
        */
        public long lastReviewSpanLong;

        /**
        The (hopefully most up-to-date) last review date for the card
        */
        public long lastReviewTime = 0;

        /**
        The review time that will be assigned to the card, in milliseconds
        */
        public long newReviewTime = 0;

        /**
        The planned next review span for the card (short form)
        */
        public String nextReviewSpan = "";

        /**
        The long value (in milliseconds) of the next review interval
        */
        public long nextReviewSpanLong;

        /**
        The record for the card (x right answers / y overall) (percentage %) followed by the current streak
        */
        public String record = "";

        /**
        The number of milliseconds before or after the date originally calculated for the card to wait before reviewing
        */
        public int randomOffset = 0;
    }

    /**
        Adjusts the review dates for the
        card when the user hit 'Right' to say
        that they answered the card
        correctly. Returns information about
        the next review interval for the card.
    */
    public StreamCardStats right(Stream s)
    {
        /*
            Calculate the maximum
            waiting time -- that is
            the interval after which
            the card *must* be
            reviewed.
        */
        long maxReviewTime = s.getMaxReviewTimeMillis();

        /*
            Minimum time is the same
            for every card.
        */
        long minReviewTime = s.getMinReviewTimeMillis();

        /*
            Grab dates
        */
        Date curDate = new Date();
        Date prevLastReviewDate;
        try
        {
            // "never reviewed" and other unparseable values fall back to the current time.
            prevLastReviewDate = StreamCard.dateform.parse(this.getLastReviewDate());
        }
        catch(ParseException pe)
        {
            prevLastReviewDate = new Date(); // unknown date now
        }

        Date prevBestReviewDate;
        try
        {
            prevBestReviewDate =  StreamCard.dateform.parse(this.getBestNextReviewDate());
        }
        catch(ParseException pe)
        {
            prevBestReviewDate = new Date(); // unknown date now
        }

        /*
            Adjust cards
        */
        setLastReviewDate(StreamCard.dateform.format(curDate));
        // Recording the answer first makes the history non-empty for the penalty ratio and puts
        // this answer into rval.record.
        setLifetimeRights(getLifetimeRights()+1);
        addCharToLastHundredHistory('1');

        /*
            Get previous span
        */
        long lastTimeSpan = prevBestReviewDate.getTime() - prevLastReviewDate.getTime();
        lastTimeSpan = Math.max(lastTimeSpan, minReviewTime);
        // A stored span that parses to a nonzero value overrides the date difference. "none" and
        // "never reviewed" parse to 0, so a new card falls back to the dates, clamped to the
        // minimum.
        if(StreamCard.formatTimeSpan(this.getLastReviewSpan()) != 0) 
            lastTimeSpan = StreamCard.formatTimeSpan(this.getLastReviewSpan());

        StreamCardStats rval = new StreamCardStats();
        rval.lastReviewTime = prevLastReviewDate.getTime();
        rval.lastReviewSpan = formatTimeSpanShortForm(lastTimeSpan);
        rval.lastReviewSpanLong = lastTimeSpan;
    
        /*
            Determine increased time span to review the card next
            (if hard cards are penalized, we make it shorter if difficult)
        */
        long bestNextTimeSpanEstimate = (long) (lastTimeSpan * s.getIncreaseSpanBy());
        if(s.getPenalizeHardCards())
        {
            long worstNextTimeSpanEstimate = (long) (lastTimeSpan * s.getWorstPenaltyMultiplier());
            long worstBestDifference = bestNextTimeSpanEstimate - worstNextTimeSpanEstimate;
            // The answer was appended to the history above, so its length is at least 1 here. Each
            // wrong counts twice, capped at the history length, so the ratio stays between 0 and
            // 1. Example: 10 entries with 2 wrongs give 4/10, so the estimate loses 40% of the gap
            // between the increase estimate and the worst-penalty estimate.
            long doubleWrongs = Math.min(getWrongsInLastHundred()*2, getLastHundredHistory().length());
            float failureDragRatio = ((float) doubleWrongs) / getLastHundredHistory().length();
            long failureDragSpan = (long) (worstBestDifference * failureDragRatio);
            bestNextTimeSpanEstimate -= failureDragSpan;
        }
        long nextTimeSpan = bestNextTimeSpanEstimate;
        if(s.getUseMaxReviewTime())
            nextTimeSpan = Math.min(bestNextTimeSpanEstimate, maxReviewTime);
        rval.nextReviewSpan = formatTimeSpanShortForm(nextTimeSpan);
        rval.nextReviewSpanLong = nextTimeSpan;
        rval.record = getHistoryString();
        Date bestNextReviewDate = new Date(curDate.getTime() + nextTimeSpan);

        // Randomization runs after the maximum-review cap, so the final date can land past the cap
        // by up to 5% of the span.
        if(s.getRandomizeReviewTimes()  && nextTimeSpan > RANDOMIZE_AFTER)
        {
            // The offset is drawn uniformly from minus half to just under plus half of 10% of the
            // span. Example: a 10-day span (864000000 ms) gives a range of 86400000 ms, so the
            // date moves by up to 12 hours either way. The span is over one week here, so the
            // range passed to nextInt is positive.
            int randomRange = (int)(nextTimeSpan * RANDOMIZE_BY);
            int randomizeBy = random.nextInt(randomRange);
            randomizeBy -= randomRange/2;
            bestNextReviewDate = new Date(bestNextReviewDate.getTime() + randomizeBy);
            rval.randomOffset = randomizeBy;
        }
        setBestNextReviewDate(StreamCard.dateform.format(bestNextReviewDate));
        // The stored span is the unrandomized one, so the offset does not carry into later
        // intervals.
        setLastReviewSpan(formatTimeSpan(nextTimeSpan));
        rval.newReviewTime = bestNextReviewDate.getTime();
        return rval;
    }

    /**
        The opposite of right(). Adjusts review times
        for the flashcard as if it were answered incorrectly.
        Returns stats for the flashcard's next review.
    */
    public StreamCardStats wrong(Stream s)
    {
        /*
            Minimum time is the same
            for every card.
        */
        long minReviewTime = s.getMinReviewTimeMillis();

        /*
            Grab dates
        */
        Date curDate = new Date();
        Date prevLastReviewDate;
        try
        {
            prevLastReviewDate = StreamCard.dateform.parse(this.getLastReviewDate());
        }
        catch(ParseException pe)
        {
            prevLastReviewDate = new Date(); // unknown date now
        }
    
        Date prevLastWrongDate;
        try
        {
            prevLastWrongDate =  StreamCard.dateform.parse(this.getLastWrongDate());
        }
        catch(ParseException pe)
        {
            prevLastWrongDate = new Date(); // unknown date now
        }
    
        Date prevBestReviewDate;
        try
        {
            prevBestReviewDate =  StreamCard.dateform.parse(this.getBestNextReviewDate());
        }
        catch(ParseException pe)
        {
            prevBestReviewDate = new Date(); // unknown date now
        }
    
        /*
            Adjust cards
        */
        setLastReviewDate(StreamCard.dateform.format(curDate));
        setLastWrongDate(StreamCard.dateform.format(curDate));
        // Incremented before the average below, so the divisor there counts this miss.
        setLifetimeWrongs(getLifetimeWrongs()+1);
        addCharToLastHundredHistory('0');
    
        /*
            Get previous span
        */
        long lastTimeSpan = prevBestReviewDate.getTime() - prevLastReviewDate.getTime();
        lastTimeSpan = Math.max(lastTimeSpan, minReviewTime);
        if(formatTimeSpan(this.getLastReviewSpan()) != 0) 
            lastTimeSpan = formatTimeSpan(this.getLastReviewSpan());

        StreamCardStats rval = new StreamCardStats();
        rval.lastReviewTime = prevLastReviewDate.getTime();
        rval.lastReviewSpan = formatTimeSpanShortForm(lastTimeSpan);
        rval.lastReviewSpanLong = lastTimeSpan;
    
        /*
            Reset the review span to the minimum
        */
        long nextTimeSpan = minReviewTime;
        // The span restarts at the minimum, so the next right() grows from there.
        setLastReviewSpan(formatTimeSpan(nextTimeSpan));
    
        Date bestNextReviewDate = new Date(curDate.getTime() + nextTimeSpan);
        setBestNextReviewDate(StreamCard.dateform.format(bestNextReviewDate));
        rval.newReviewTime = bestNextReviewDate.getTime();
        rval.nextReviewSpan = formatTimeSpanShortForm(nextTimeSpan);
        rval.nextReviewSpanLong = nextTimeSpan;
        rval.newReviewTime = bestNextReviewDate.getTime();
        rval.record = getHistoryString();
    
        /*
            Update the running average forget period.
        */
        long curForgetPeriod = curDate.getTime() - prevLastReviewDate.getTime();
        // Running mean over lifetime wrongs: the old mean times (n-1), plus this period, divided
        // by n. The count was incremented above, so n is at least 1. "never missed" parses to 0.
        // Example: a mean of 2 days after one miss, then a miss 4 days after the last review,
        // gives (2×1 + 4) / 2 = 3 days.
        long avgForgetPeriod = StreamCard.formatTimeSpan(this.getAverageForgetPeriod());
        avgForgetPeriod *= this.getLifetimeWrongs()-1;
        avgForgetPeriod += curForgetPeriod;
        avgForgetPeriod /= this.getLifetimeWrongs();
        setAverageForgetPeriod(StreamCard.formatTimeSpan(avgForgetPeriod));
    
        return rval;
    }

    /**
        Utility function that adds a character
        (of 0 or 1) to the last hundred history
        for the card, removing any extra characters
        past one hundred.
    */
    private void addCharToLastHundredHistory(char c)
    {
        String newval = this.getLastHundredHistory();
        newval += c;
        // Keeps only the newest 100 answers; the oldest drop off the front. Example: 100 entries
        // plus one more keeps entries 2 to 101.
        if(newval.length() > 100) 
        {
            newval = newval.substring(newval.length()-100, newval.length());
        }
        setLastHundredHistory(newval);
    }

    /**
        Returns a basic Card object
        that contains information
        shared across streams, such
        as a card's creation date,
        last reviewed date, total number
        of lifetime rights and wrongs,
        etc.
    */
    public Card toCard()
    {
        // Only fields shared across streams are copied. Review spans, the next review date, the
        // history and the average forget period stay on this StreamCard.
        Card c = new Card();
        c.setID(this.getID());
        c.setCreationDate(convertDate(this.getCreationDate()));
        c.setLastReviewDate(convertDate(this.getLastReviewDate()));
        c.setLastWrongDate(convertDate(this.getLastWrongDate()));
        c.setLifetimeRights(this.getLifetimeRights());
        c.setLifetimeWrongs(this.getLifetimeWrongs());
        return c;
    }

    /**
    *  Goes from my StreamCard date format to the
    *  general Card format.
    */
    private String convertDate(String cardformat)
    {
        try
        {
            // Unparseable values such as "never reviewed" are returned unchanged.
            return Card.dateform.format(dateform.parse(cardformat));
        }
        catch(ParseException pe)
        {
            return cardformat;
        }
    }

    /**
    * Parses a string representation of a date
    * and creates a long representing the date,
    * in milliseconds.
    */
    public static long parseTime(String s) 
    { 
        try
        {
            return dateform.parse(s).getTime();
        }
        catch(ParseException pe)
        {
            return 0;
        }
    }

    /**
    * Returns a string representation of the given
    * date object.
    */
    public static String formatTime(long t) 
    { 
        return dateform.format(new Date(t)); 
    }

    /**
    * Returns the current time in string form
    */
    public static String getTimeString() { return dateform.format(new Date()); }

    /**
    * Returns a string corresponding
    * to the amount of time in milliseconds
    * given. For example, six minutes is:
    * 6 minutes, 0 seconds
    */
    public static String formatTimeSpan(long span)
    {
        String rval = "";

        long years = 0; 
        long days = 0;
        long hours = 0;
        long minutes = 0;
        long seconds = 0;

        // The thresholds are strict, so exactly 60 seconds stays "60 seconds". Milliseconds are
        // dropped and a year is 365 days. Example: 90061000 ms gives "1 days, 1 hours, 1 minutes,
        // 1 seconds". This wording must stay in step with the parser below.
        seconds = span / 1000;
        if(seconds > 60) 
        {
            minutes = seconds / 60;
            seconds -= minutes * 60;
        }
        if(minutes > 60) 
        {
            hours = minutes / 60; 
            minutes -= hours * 60; 
        }
        if(hours > 24) 
        {
            days = hours / 24; 
            hours -= days * 24; 
        }
        if(days > 365) 
        {
            years = days / 365; 
            days -= years * 365; 
        }

        if(years > 0)
        {
            rval += years + " years, ";
        }
        if(days > 0)
        {
            rval += days + " days, ";
        }
        if(hours > 0)
        {
            rval += hours+" hours, ";
        }
        if(minutes > 0)
        {
            rval += minutes+" minutes, ";
        }
        rval += seconds+" seconds";
        return rval;
    }

    /**
    * Returns a (shorthand) string corresponding
    * to the amount of time in milliseconds
    * given. For example, six minutes is:
    * 6.0 minutes
    */
    public static String formatTimeSpanShortForm(long span)
    {
        span /= 1000; // now in seconds
        double dspan = span;
    
        DecimalFormat df = new DecimalFormat("#0.0");
        df.setMaximumFractionDigits(1);

        String rval;
        // The bands are: under 120 s in whole seconds, then minutes up to two hours, hours up to
        // two days, days up to 60 days, weeks up to 120 days, 28-day months up to 3600 days, then
        // 365-day years. All but the first use one decimal. Example: 5400 s gives "1.5" with the
        // second band's suffix.
        if(span < 120)
        {
            df = new DecimalFormat("#0");
            rval = df.format(dspan)+Strings.get(117);
        }
        else if(span < 7200) // two hours
        {
            rval = df.format(dspan / 60.0d)+Strings.get(118);
        }
        else if(span < 172800) // two days
        {
            rval = df.format(dspan / 3600.0d)+Strings.get(119);
        }
        else if(span < 5184000) // 60 days
        {
            rval = df.format(dspan / 86400.0d)+Strings.get(120);
        }
        else if(span < 2*86400*60) // 120 days
        {
            rval = df.format(dspan / (86400.0d*7.0d))+Strings.get(121);
        }
        else if(span < 3600*24*3600) // 3600 days
        {
            rval = df.format(dspan / (86400.0d*28.0d))+Strings.get(122);
        }
        else
        {
            rval = df.format(dspan / (86400.0d*365.0d))+Strings.get(123);
        }

        return rval;
    }

    /**
    * Parses a string corresponding to a
    * time span and returns the time 
    * span in milliseconds. For example:
    * 2 minutes, 0 seconds
    */
    public static long formatTimeSpan(String span)
    {
        long rval = 0;
    
        // Tokens are read from the end in value-unit pairs. The units must match exactly what
        // formatTimeSpan(long) writes: "seconds" last, and the others plural with a trailing
        // comma. Unknown units are skipped, and a non-numeric value makes the whole result 0.
        // Example: "2 minutes, 0 seconds" gives 120000.
        String[] tokens = span.split(" ");
        int imax = tokens.length;

        try
        {
            for(int i = imax-1; i > 0; i-=2)
            {
                if(tokens[i].compareToIgnoreCase("seconds") == 0)
                {
                    rval += Long.parseLong(tokens[i-1]) * 1000;
                }
                else if(tokens[i].compareToIgnoreCase("minutes,") == 0)
                {
                    rval += Long.parseLong(tokens[i-1]) * 60000;
                }
                else if(tokens[i].compareToIgnoreCase("hours,") == 0)
                {
                    rval += Long.parseLong(tokens[i-1]) * 3600000;
                }
                else if(tokens[i].compareToIgnoreCase("days,") == 0)
                {
                    rval += Long.parseLong(tokens[i-1]) * 86400000;
                }
                else if(tokens[i].compareToIgnoreCase("years,") == 0)
                {
                    rval += Long.parseLong(tokens[i-1]) * 31536000000L;
                }
            }
        }
        catch(NumberFormatException nfe)
        {
            return 0;
        }
    
        return rval;
    }

    /**
    * Returns a string representation of
    * the current date.
    */
    public String getDateString()
    {
        return dateform.format(new Date());
    }
    
    /**
    * Returns a relative, short representation of the date
    * if possible.
    */
    public static String formatRelativeShortTime(long t)
    {
        String rval = "unknown";
        Date now = new Date();
        Date target = new Date(t);
        SimpleDateFormat sdf = new SimpleDateFormat( "yyyy.MM.dd" );
        String nowstr = sdf.format(now);
        String tarstr = sdf.format(target);
        // On the same calendar day, a prefix and the time are shown. Within the same year, a
        // day-of-year difference of 1 or -1 uses other prefixes. Otherwise, dates more than 6 days
        // apart show month and day, and nearer ones show weekday and time.
        if(nowstr.equalsIgnoreCase(tarstr))
        {
            sdf = new SimpleDateFormat( "hh:mm aa" );
            rval = Strings.get(124) + sdf.format(target);
        }
        else
        {
            sdf = new SimpleDateFormat( "yyyy" );
            nowstr = sdf.format(now);
            tarstr = sdf.format(target);
            if(nowstr.equalsIgnoreCase(tarstr))
            {
                sdf = new SimpleDateFormat( "DDD" );
                nowstr = sdf.format(now);
                tarstr = sdf.format(target);
                int nowint = Integer.parseInt(nowstr);
                int tarint = Integer.parseInt(tarstr);
                // Day-of-year is compared only within one year, so 31 Dec seen on 1 Jan takes the
                // other-year branch and shows weekday and time.
                if(nowint - tarint == 1)
                {
                    sdf = new SimpleDateFormat( "hh:mm aa" );
                    rval = Strings.get(125) + sdf.format(target);
                }
                else if(nowint - tarint == -1)
                {
                    sdf = new SimpleDateFormat( "hh:mm aa" );
                    rval = Strings.get(126) + sdf.format(target);
                }
                else
                {
                    long timediff = Math.abs(now.getTime() - target.getTime());
                    if(timediff > 86400000*6)
                    {
                        sdf = new SimpleDateFormat( "MMM dd" );
                        rval = sdf.format(target);
                    }
                    else
                    {
                        sdf = new SimpleDateFormat( "EEE hh:mm aa" );
                        rval = sdf.format(target);
                    }
                }
            }
            else
            {
                long timediff = Math.abs(now.getTime() - target.getTime());
                if(timediff > 86400000*6)
                {
                    sdf = new SimpleDateFormat( "MMM dd yyyy" );
                    rval = sdf.format(target);
                }
                else
                {
                    sdf = new SimpleDateFormat( "EEE hh:mm aa" );
                    rval = sdf.format(target);
                }
            }
        }
        return rval;
    }
}
