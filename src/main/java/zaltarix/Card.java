/*
 * Holds one card's review statistics in fields and mirrors each value as an attribute on an XML
 * element, so toXML returns the live element. toStreamCard derives a StreamCard from these values:
 * it reformats the dates, estimates a next review time, rebuilds an answer history string from the
 * counters, and measures the time since the last miss.
 */
package zaltarix;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.XMLElement;

public class Card implements CommonCard
{
	private int id = 0;
	private String lastReviewDate; //stored as "unreviewed" if unreviewed.
	private String lastWrongDate; //stored as "never missed" if never missed.
	private int streak;
	private int lifetimeRights;
	private int lifetimeWrongs;
	private String creationDate;
	/**
	 * Each setter writes its attribute here as well as its field.
	 */
	IXMLElement xml;

	/**
	 * Minute precision on a 12-hour clock with an AM/PM marker. getDateString and every date parse
	 * in this class use this pattern.
	 */
	public static final SimpleDateFormat dateform = new SimpleDateFormat("yyyy.MM.dd hh:mm aa");

	/**
	 * Missing attributes take defaults, and each value is written back, so the element gains any
	 * attribute it lacked. creationdate defaults to now.
	 */
	public Card(IXMLElement iXML)
	{
		xml = iXML;
		setID(xml.getAttribute("id", 0));
		setLastReviewDate(xml.getAttribute("lastreviewdate", "unreviewed"));
		setLastWrongDate(xml.getAttribute("lastwrongdate", "never missed"));
		setStreak(xml.getAttribute("streak", 0));
		setLifetimeRights(xml.getAttribute("lifetimerights", 0));
		setLifetimeWrongs(xml.getAttribute("lifetimewrongs", 0));
		setCreationDate(xml.getAttribute("creationdate", getDateString()));
	}

	/**
	 * id stays 0 and no id attribute is written until setID is called.
	 */
	public Card()
	{
		xml = new XMLElement("card");
		setLastReviewDate("unreviewed");
		setLastWrongDate("never missed");
		setStreak(0);
		setLifetimeRights(0);
		setLifetimeWrongs(0);
		setCreationDate(getDateString());
	}

	public IXMLElement toXML()
	{
		return xml;
	}

	public int getID()
	{
		return id;
	}

	public String getLastReviewDate()
	{
		return lastReviewDate;
	}

	public String getLastWrongDate()
	{
		return lastWrongDate;
	}

	public int getStreak()
	{
		return streak;
	}

	public int getLifetimeRights()
	{
		return lifetimeRights;
	}

	public int getLifetimeWrongs()
	{
		return lifetimeWrongs;
	}

	public String getCreationDate()
	{
		return creationDate;
	}

	public void setID(int newID)
	{
		id = newID;
		xml.setAttribute("id", String.valueOf(newID));
	}

	public void setLastReviewDate(String val)
	{
		lastReviewDate = val;
		xml.setAttribute("lastreviewdate", lastReviewDate);
	}

	public void setLastWrongDate(String val)
	{
		lastWrongDate = val;
		xml.setAttribute("lastwrongdate", lastWrongDate);
	}

	public void setStreak(int val)
	{
		streak = val;
		xml.setAttribute("streak", String.valueOf(streak));
	}

	public void setLifetimeRights(int val)
	{
		lifetimeRights = val;
		xml.setAttribute("lifetimerights", String.valueOf(lifetimeRights));
	}

	public void setLifetimeWrongs(int val)
	{
		lifetimeWrongs = val;
		xml.setAttribute("lifetimewrongs", String.valueOf(lifetimeWrongs));
	}

	public void setCreationDate(String val)
	{
		creationDate = val;
		xml.setAttribute("creationdate", creationDate);
	}

	public StreamCard toStreamCard()
	{
		StreamCard sc = new StreamCard();
		sc.setID(this.getID());

		String convertedcreationdate = convertDate(this.getCreationDate());
		sc.setCreationDate(convertedcreationdate);

		String convertedlastreviewdate = convertDate(this.getLastReviewDate());
		sc.setLastReviewDate(convertedlastreviewdate);

		//best next review date
		//  IF not previously missed, next review is now plus [now - creation date]
		//  IF previously missed, next review is now plus [now - last-missed date]
		Date nextreviewtime = new Date();
		// A card created 10 days ago and never missed gets its next review 10 days from now. If a
		// date cannot be parsed, t1 stays 0, so the span becomes the whole time since the epoch.
		long t1 = 0, t2 = 0;
		t2 = nextreviewtime.getTime();

		if(!lastWrongDate.equalsIgnoreCase("never missed"))
		{
			try {
				t1 = (dateform.parse(lastWrongDate)).getTime();
			} catch(ParseException pe) {
				t1 = 0;
			}
		}
		else
		{
			try {
				t1 = (dateform.parse(this.getCreationDate())).getTime();
			} catch(ParseException pe) {
				t1 = 0;
			}
		}

		long span = t2 - t1;
		nextreviewtime = new Date(t2+span);
		sc.setBestNextReviewDate(StreamCard.dateform.format(nextreviewtime));

		//workout last hundred history.
		StringBuffer sb = new StringBuffer("");
		int rights = Math.min(this.getLifetimeRights(), 100); //zero if undefined
		int wrongs = Math.min(this.getLifetimeWrongs(), 100); //zero if undefined
		// The string is built right to left, so the newest answer is the last character. The
		// streak goes at the end, and the remaining answers alternate before it. Rights 5, wrongs
		// 2, streak 3 give "1010111".
		if(this.getStreak()>0)
		{
			//NOTE: We might have greater than 100 in streak.
			for(int i=0; i<Math.abs(this.getStreak()); i++)
				sb.insert(0,'1');

			//NOTE: We can never have intervening wrongs if a streak exists.
			rights -= this.getStreak();
			while(rights > 0 || wrongs > 0)
			{
				if(wrongs > 0) { sb.insert(0,'0'); wrongs--; }
				if(rights > 0) { sb.insert(0,'1'); rights--; }
			}
		}
		else
		{
			// A streak of zero or less fills with '0's instead. Rights 2, wrongs 3, streak -2 give
			// "10100".
			for(int i=0; i<Math.abs(this.getStreak()); i++)
				sb.insert(0,'0');

			//NOTE: We can never have intervening rights if a streak exists.
			wrongs += this.getStreak();
			while(rights > 0 || wrongs > 0)
			{
				if(rights > 0) { sb.insert(0,'1'); rights--; }
				if(wrongs > 0) { sb.insert(0,'0'); wrongs--; }
			}
		}
		sc.setLastHundredHistory(sb.toString());
		sc.setLastWrongDate(convertDate(this.getLastWrongDate()));
		sc.setLifetimeRights(this.getLifetimeRights());
		sc.setLifetimeWrongs(this.getLifetimeWrongs());

		// convertDate cannot parse "never missed" and returns it unchanged, so this test still
		// works after the conversion.
		String s = sc.getLastWrongDate();
		if(s.equalsIgnoreCase("never missed"))
			sc.setAverageForgetPeriod("never missed");
		else
		{
			long lwt = 0, ct = 0;
			try
			{
				lwt = (StreamCard.dateform.parse(s)).getTime();
			} catch(ParseException pe) {
				lwt = new Date().getTime();
			}

			ct = new Date().getTime();
			// A last-wrong date in the future, or one that cannot be parsed, gives a period of 0.
			if(lwt > ct)
				lwt = ct;
			long period = ct - lwt;

			sc.setAverageForgetPeriod(StreamCard.formatTimeSpan(period));
		}

		return sc;
	}

	/**
	 * Reformats from this card's pattern to StreamCard's. Text that does not parse, such as
	 * "unreviewed", is returned as is.
	 */
	private String convertDate(String cardformat)
	{
		String rval = "";
		try
		{
			rval = StreamCard.dateform.format(dateform.parse(cardformat));
		}
		catch(ParseException pe)
		{
			rval = cardformat;
		}
		return rval;
	}

	public String getDateString()
	{
		return dateform.format(new Date());
	}
}
