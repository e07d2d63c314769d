/*
 * Batch conversions for flashcard data, where all methods share one set of static reader and
 * writer fields. initializestreams opens the input and output files in the "UNICODE" charset and
 * loads the whole input into br. The line-based converters then read br and write osw, so
 * initializestreams must run before any of them. The other methods load and save card sets,
 * streams and preferences through ZaltaRixData and map box or word-list formats onto StreamCard
 * and BasicCard objects.
 */
package zaltarix;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Random;
import java.util.Vector;

import net.n3.nanoxml.IXMLElement;

/**
 * The converters class holds utilities for object format conversion. <br>
 * Stateful.
 */
public class Converters
	{
	/**
	 * Shared by every method in the class: initializestreams replaces all four on each call, so
	 * only one input/output pair can be open at a time.
	 */
	public static InputStreamReader isr = null;
	public static StringReader sr = null;
	public static BufferedReader br = null;
	public static OutputStreamWriter osw = null;

	/**
	 * Reads readings lines of the form compound.kanji.yomi or compound.kanji.yomi.compoundyomi
	 * from readingsfile. Each new reading either replaces a "TBD" card or is inserted after the
	 * first card for its kanji. Readings that duplicate an existing card, or whose kanji has no
	 * card, go to skipped.txt. A stream card element is written to cardoutputfile for each card
	 * replaced or inserted, and the changed data is saved to cardsetfile + ".out".
	 */
	public static void AddReadings(String readingsfile, String cardsetfile, String cardoutputfile) throws IOException
		{
		ZaltaRixData asd = ZaltaRixData.loadDataFromFile(cardsetfile);
		CardSet cs = asd.getCardSet();
		Converters.initializestreams(readingsfile, cardoutputfile);
		Converters.osw.write("\n");
		OutputStreamWriter skippedosw;
		try {
			// Closing osw on failure keeps the output file from staying open when the method
			// aborts.
			FileOutputStream skippedfile = new FileOutputStream("skipped.txt");
			skippedosw = new OutputStreamWriter(skippedfile, "UNICODE");
		}
		catch (Exception e) {
			Converters.osw.close();
			throw new IOException(e);
			}
		int i;
		// IDs fall into three ranges, below 10000, 10000 to 19999, and 20000 up; this first pass
		// finds the last used ID in the second and third ranges so new cards can be numbered after
		// them.
		int imax = cs.getNextAvailableID();
		System.out.print("imax:" + imax + "\n");
		int c = 0;
		int highestonyomi = 10000;
		int highestkunyomi = 20000;
		int tbdcount = 0;
		int k_replaced = 0;
		int k_inserted = 0;
		int k_ignored = 0;
		int k_notfound = 0;
		for (i = 1; i < imax; i++)
			{
			MetaCard mc = cs.getMetaCard(i);
			if (mc == null)
				{
				// A null card marks the end of a range's used IDs, so the ID just before it
				// becomes that range's highest; the defaults 10000 and 20000 stay when a range has
				// no gap.
				if ((i > 10000) && (i < 20000))
					{
					highestonyomi = i-1;
					}
				if (i > 20000)
					{
					highestkunyomi = i-1;
					}
				// Skips over the gap of missing IDs to the next existing card, so each gap is
				// counted once.
				while (mc == null)
					{
					i++;
					mc = cs.getMetaCard(i);
					}
				c = 1;
				}
			else
				{
				String searchtext = mc.getAnswer() + mc.getQuestion();
				if (searchtext.contains("TBD"))
					{
					tbdcount++;
					}
				c ++;
				}
			}
		// After the loop, i is one past the last ID checked, so the last used ID in the top range
		// is also recorded here.
		if ((i > 10000) && (i < 20000))
			{
			highestonyomi = i-1;
			}
		if (i > 20000)
			{
			highestkunyomi = i-1;
			}
		System.out.print("highestonyomi: " + highestonyomi + "\n");
		System.out.print("highestkunyomi: " + highestkunyomi + "\n");
		System.out.print("TBD count: " + tbdcount + "\n");
		// Moved to the first free ID in each range, so each insert uses the current value and then
		// increments it.
		highestonyomi++;
		highestkunyomi++;

		// Start of a fresh, never-reviewed stream card element; the card ID and newcend are
		// appended to complete it.
		String newc = "        <card creationdate=\"now\" lastreviewdate=\"never reviewed\" bestnextreviewdate=\"now\" lasthundredhistory=\"\" lastwrongdate=\"never missed\" lifetimerights=\"0\" lifetimewrongs=\"0\" averageforgetperiod=\"never missed\" id=\"";
		String newcend = "\"/>\n";
		// The first line of the readings file is not a reading: its trimmed text becomes the
		// separator placed between fields in the built question and answer strings.
		String line = Converters.br.readLine().trim();
		String blanks = line;
		while (true)
			{
			boolean kunyomi = false;
			line = Converters.br.readLine();
			if (line == null)
				{
				break;
				}
			// A line with no period produces a blank line in the output stream file, so grouping
			// in the input is kept.
			int mark1 = line.indexOf(".");
			if (mark1 == -1) // blank
				{
				Converters.osw.write("\n");
				continue;
				}
			// Fields are cut at each period and trimmed; for example "C.K.y.z" gives compound "C",
			// kanji "K", yomi "y" and compoundyomi "z".
			String compound = line.substring(0, mark1);
			line = line.substring(mark1+1);
			line = line.trim();
			mark1 = line.indexOf(".");
			// A line with only one period lacks a kanji field and is dropped without output or a
			// skipped entry.
			if (mark1 == -1) // corrupt line
				{
				// should report
				continue;
				}
			String kanji = line.substring(0, mark1);
			line = line.substring(mark1+1);
			line = line.trim();
			mark1 = line.indexOf(".");
			String yomi = null;
			String compoundyomi = null;
			String mcQuestion = null;
			String mcAnswer = null;
			// With three fields the reading is treated as kun-yomi: the question is just the
			// compound and the answer is the reading plus the separator.
			if (mark1 == -1)
				{
				kunyomi = true;
				yomi = line;
				compoundyomi = "";
				mcQuestion = compound;
				mcAnswer = yomi + blanks;
				}
			else
				{
				// With four fields the question is kanji, separator, compound, and the answer
				// holds both readings, each followed by the separator.
				yomi = line.substring(0, mark1);
				line = line.substring(mark1+1);
				line = line.trim();
				compoundyomi = line;
				mcQuestion = kanji + blanks + compound;
				mcAnswer = yomi + blanks + compoundyomi + blanks;
				}
			boolean founddupe = false;
			boolean opcomplete = false;
			// Cards for a kanji are matched by their question+answer text starting with the kanji
			// plus separator, or with "TBD:" plus the kanji.
			String findme = kanji + blanks;
			String orfindme = "TBD:" + kanji;
			int finalID = 0;
			if (kunyomi)
				{
				System.out.print("Searching for \"" + compound + "." + yomi + "\"... ");
				// A kun-yomi counts as a duplicate when a card in the top ID range already has
				// this kanji as the first character of its question.
				for (i = 1; i < cs.getNextAvailableID(); i++)
					{
					MetaCard mc = cs.getMetaCard(i);
					if (mc == null)
						{
						// On a missing ID, i jumps to just before the next range, so the loop's
						// increment resumes at 10000 or 20000.
						if (i < 10000)
							{
							i = 9999;
							}
						else if (i < 20000)
							{
							i = 19999;
							}
						}
					else
						{
						String searchtext = mc.getQuestion();
						// Only the first character of the question is tested for the kanji, so a
						// kanji elsewhere in the question is not counted.
						searchtext = searchtext.substring(0, 1);
						if (searchtext.contains(kanji))
							{
							// find out if this kanji already has a kun-yomi card
							searchtext = mc.getAnswer();
							searchtext = yomi.split(" ")[0];
							if (mc.getID() >= 20000) // yes it exists
								{
								System.out.print("Ignored metacard " + i + " (" + mc.getQuestion() + "  " + mc.getAnswer() + ") which already has a kun-yomi.\n");
								skippedosw.write(compound + blanks + yomi + blanks + compoundyomi + "\n");
								opcomplete = true;
								k_ignored++;
								founddupe = true;
								break;
								}
							}
						}
					}
				}
			else // compound reading, not kun-yomi
				{
				findme = kanji + blanks;
				orfindme = "TBD:" + kanji;
				System.out.print("Searching for \"" + kanji + "." + compound + "." + yomi + "." + compoundyomi + "\"... ");
				// A compound reading is a duplicate when a matching kanji card's answer already
				// starts with this reading followed by the separator's first character.
				for (i = 1; i < cs.getNextAvailableID(); i++)
					{
					MetaCard mc = cs.getMetaCard(i);
					if (mc == null)
						{
						// On a missing ID, i is moved to the next range boundary so the rest of
						// the gap is not scanned.
						if (i < 10000)
							{
							i = 10000;
							}
						else if (i < 20000)
							{
							i = 20000;
							}
						}
					else
						{
						String searchtext = mc.getQuestion() + mc.getAnswer();
						// substring throws if the card text is shorter than findme or orfindme, so
						// this relies on card texts being at least that long.
						if ((searchtext.substring(0, findme.length()).equalsIgnoreCase(findme)) || (searchtext.substring(0, orfindme.length()).equalsIgnoreCase(orfindme)))
							{
							// find out if this card already has this reading
							searchtext = mc.getAnswer();
							String testvalue = yomi + blanks.charAt(0);
							if (searchtext.substring(0, testvalue.length()).equalsIgnoreCase(testvalue)) // yes it exists
								{
								System.out.print("Ignored metacard " + i + " (" + mc.getQuestion() + "  " + mc.getAnswer() + ") with duplicate reading " + yomi + ".\n");
								skippedosw.write("skipped" + kanji + "." + compound + "." + yomi + "." + compoundyomi + "\n");
								opcomplete = true;
								k_ignored++;
								founddupe = true;
								break;
								}
							}
						}
					}
				}
			// Duplicates were already logged and written to skipped.txt, so no card is created for
			// them.
			if (founddupe)
				{
				continue;
				}
			// search for an already-entered version of this kanji character
			for (i = 1; i < cs.getNextAvailableID(); i++)
				{
				// Placement pass: the first card matching the kanji, in ID order, decides where
				// the new card goes, and the loop stops there.
				int xrefID = 0;
				MetaCard mc = cs.getMetaCard(i);
				if (mc == null)
					{
					if (i < 10000)
						{
						i = 10000;
						}
					else if (i < 20000)
						{
						i = 20000;
						}
					}
				else
					{
					String searchtext = mc.getQuestion() + mc.getAnswer();
					boolean foundme = false;
					findme = kanji + blanks;
					orfindme = "TBD:" + kanji;
					if ((searchtext.substring(0, findme.length()).equalsIgnoreCase(findme)) || (searchtext.substring(0, orfindme.length()).equalsIgnoreCase(orfindme)))
						{
						// The matched card's ID is appended to the new card's answer as a
						// cross-reference.
						xrefID = i;
						// A "TBD" placeholder card is overwritten in place with the compound
						// reading, keeping its ID; kun-yomi readings never replace and are always
						// inserted.
						if (mc.getQuestion().contains("TBD") && !kunyomi)
							{
							BasicCard newmc = new BasicCard(i, mcQuestion, mcAnswer + xrefID);
							if (cs.replaceMetaCard(newmc))
								{
								System.out.print("Replaced metacard " + i + ":\"" + mcQuestion + "\t" + mcAnswer + "\"; ");
								}
							else
								{
								System.out.print("Failed to replace metacard " + i + ":\"" + mcQuestion + "\t" + mcAnswer + "\"; ");
								}
							k_replaced ++;
							opcomplete = true;
							finalID = i;
							}
						else
							{
							// Inserted cards take the next free ID of their range; the counters
							// are incremented even if the insert call reports failure.
							if (kunyomi)
								{
								BasicCard newmc = new BasicCard(highestkunyomi, mcQuestion, mcAnswer + xrefID);
								if (cs.insertMetaCardAfter(newmc, i))
									{
									System.out.print("Inserted metacard " + highestkunyomi + " after " + i + ":\"" + mcQuestion + "\t" + mcAnswer + "\"; ");
									}
								else
									{
									System.out.print("Failed to insert metacard " + i + ":\"" + mcQuestion + "\t" + mcAnswer + "\"; ");
									}
								k_inserted ++;
								highestkunyomi++;
								opcomplete = true;
								finalID = highestkunyomi-1;
								}
							else
								{
								BasicCard newmc = new BasicCard(highestonyomi, mcQuestion, mcAnswer + xrefID);
								if (cs.insertMetaCardAfter(newmc, i))
									{
									System.out.print("Inserted metacard " + highestonyomi + " after " + i + ":\"" + mcQuestion + "\t" + mcAnswer + "\"; ");
									}
								else
									{
									System.out.print("Failed to insert metacard " + i + ":\"" + mcQuestion + "\t" + mcAnswer + "\"; ");
									}
								k_inserted ++;
								highestonyomi++;
								opcomplete = true;
								finalID = highestonyomi-1;
								}
							}
						// The stream card element uses the replaced or newly assigned ID, so the
						// output stream references the card set's new cards.
						osw.write(newc + finalID + newcend);
						System.out.print("Wrote out new card to add to stream, id " + finalID + ".\n");
						break;
						}
					}
				}
			// No placement happened, meaning no card starts with this kanji; the reading is logged
			// to skipped.txt.
			if (!opcomplete)
				{
				System.out.print("Metacard with kanji " + kanji + " not found.\n");
				k_notfound ++;
				skippedosw.write(compound + blanks + yomi + blanks + compoundyomi + "\n");
				}
			}

		Converters.osw.write("\n");
		Converters.osw.close();
		skippedosw.write("\n");
		skippedosw.close();
		// Each part present in the loaded data is written with the same target file, card set
		// first, then stream, then preferences.
		if (asd.getCardSet() != null)
			{
			ZaltaRixData.saveTagToFile(cs.toXML(), new File(cardsetfile + ".out"));
			}
		if (asd.getStream() != null)
			{
			ZaltaRixData.saveTagToFile(asd.getStreamTag(), new File(cardsetfile + ".out"));
			}
		if (asd.getPreferences() != null)
			{
			ZaltaRixData.saveTagToFile(asd.getPreferencesTag(), new File(cardsetfile + ".out"));
			}
		System.out.print("\nReplaced:" + k_replaced + "  Inserted:" + k_inserted + "  Ignored:" + k_ignored + "\n");
		System.out.print("Done.\n");
		return;
		}

	/**
	 * Converts box data to a stream: cards in compartments 0 and 1 are due at once, and each later
	 * partition is scheduled further out on a growing interval.
	 */
	public static void AnkiBoxToZaltaRix(String infile, String outfile) throws Exception
		{
		AnkiBoxData abd = AnkiBoxData.loadDataFromFile(infile);
		ZaltaRixData asd = new ZaltaRixData();
		if (abd.getPreferences() != null)
			{
			asd.setPreferences(abd.getPreferences());
			}
		if (abd.getCardSet() != null)
			{
			asd.setCardSet(abd.getCardSet());
			}
		Stream s = new Stream(outfile);
		Box b = abd.getBox();
		s.setCardSetFile(outfile);
		s.setName(b.getName() + " Stream");



		long nextreviewtimeinseconds = 0;
		// nextreviewtimeinseconds is still 0 here, so cards waiting in front of the box are due
		// immediately too.
		Vector v = b.getCardsInCompartment(0); // cards waiting in front of the box
		Iterator i = v.iterator();
		while (i.hasNext())
			{
			Card c = new Card((IXMLElement)i.next());
			StreamCard newc = BoxCardToStreamCard(c, nextreviewtimeinseconds);
			s.add(newc);
			}

		v = b.getCardsInCompartment(1); // cards in compartment 1 are due immediately
		System.out.print("Converting partitions to stream:\n");
		System.out.print("0 seconds: " + v.size() + " cards\n");
		i = v.iterator();
		while (i.hasNext())
			{
			Card c = new Card((IXMLElement)i.next());
			StreamCard newc = BoxCardToStreamCard(c, 0);
			s.add(newc);
			}

		// Delays grow by a factor of five per partition: partition 0 at 60 s, then 360, 1860 and
		// 9360 s, since the span goes 60, 300, 1500, 7500.
		nextreviewtimeinseconds = 60;
		long nextreviewspaninseconds = 60;
		for (int p = 0; p < b.getPartitionCount(); p++)
			{
			v = b.getCardsInCompartment(b.partitionNumberToCompartmentNumber(p));
			System.out.print(nextreviewtimeinseconds + " seconds: " + v.size() + " cards\n");
			i = v.iterator();
			while (i.hasNext())
				{
				Card c = new Card((IXMLElement)i.next());
				StreamCard newc = BoxCardToStreamCard(c, nextreviewtimeinseconds);
				s.add(newc);
				}
			// The span is multiplied before it is added, so the first step after 60 s adds 300 s
			// rather than another 60 s.
			nextreviewspaninseconds *=5;
			nextreviewtimeinseconds += nextreviewspaninseconds;
			}


		asd.setStream(s);
		if (asd.getCardSet() != null)
			{
			ZaltaRixData.saveTagToFile(asd.getCardSetTag(), new File(outfile));
			}
		ZaltaRixData.saveTagToFile(asd.getStreamTag(), new File(outfile));
		if (asd.getPreferences() != null)
			{
			ZaltaRixData.saveTagToFile(asd.getPreferencesTag(), new File(outfile));
			}
		}

	/**
	 * Builds a stream card from a box card, keeping ID and right and wrong counts and converting
	 * dates to the seconds-precision format. The review history is synthesized, the last review is
	 * set to four minutes ago, and the average forget period is derived from the last wrong date.
	 */
	public static StreamCard BoxCardToStreamCard (Card c, long nextreviewtimeinseconds) throws Exception
		{
		StreamCard sc = new StreamCard ();
		Date lastReviewDate = new Date(new Date().getTime() - (4 * 60 * 1000)); // 4 minutes ago
		sc.setID(c.getID());
		sc.setCreationDate(BoxCardTimeToStreamCardTime(c.getCreationDate()));
		sc.setLastReviewDate(StreamCard.dateform.format(lastReviewDate));
		sc.setBestNextReviewDate(EstimateBestReviewTime(c, nextreviewtimeinseconds));
		sc.setLastHundredHistory(InventHistory(c));
		sc.setLastWrongDate(BoxCardTimeToStreamCardTime(c.getLastWrongDate()));
		sc.setLifetimeRights(c.getLifetimeRights());
		sc.setLifetimeWrongs(c.getLifetimeWrongs());
		// convert forget period
		SimpleDateFormat dateform = new SimpleDateFormat("yyyy.MM.dd hh:mm:ss aa");
		String s = sc.getLastWrongDate();
		// "never missed" is carried over as text because it cannot be parsed as a date.
		if (s.equalsIgnoreCase("never missed"))
			{
			sc.setAverageForgetPeriod("never missed");
			}
		else
			{
			long lwt = dateform.parse(s).getTime();
			long ct = (new Date().getTime());
			// A last wrong date in the future is clamped to now, so the period is never negative.
			if (lwt > ct)
				{
				lwt = ct;
				}
			long period = ct-lwt;
			sc.setAverageForgetPeriod(StreamCard.formatTimeSpan(period));
			}
		return sc;
		}

	/**
	 * Synthesizes a review history string of '1' (right) and '0' (wrong), most recent last, capped
	 * at 100 entries. The current streak sits at the end, and older answers alternate before it.
	 * For example, rights 3, wrongs 2 and streak 2 give "11", then "011", "1011" and finally
	 * "01011".
	 */
	public static String InventHistory (Card c)
		{
		// make up the rest of the history
		StringBuffer sb = new StringBuffer("");
		// Each count is capped at 100, and the total caps the returned length at 100.
		int rights = Math.min(c.getLifetimeRights(), 100);
		int wrongs = Math.min(c.getLifetimeWrongs(), 100);
		int total = Math.min(rights + wrongs, 100);
		// A positive streak counts rights at the end; zero or negative counts wrongs, with the
		// absolute value giving its length.
		if (c.getStreak() > 0) // current streak of right answers
			{
			for (int i = 0; i < Math.abs(c.getStreak()); i++)
				{
				sb.insert(0, '1');
				}
			rights -= c.getStreak();

			while ((rights > 0) || (wrongs > 0))
				{
				if (wrongs > 0)
					{
					sb.insert(0, '0');
					wrongs--;
					}
				if (rights > 0)
					{
					sb.insert(0, '1');
					rights--;
					}
				}
			}
		else // current streak of wrong answers
			{
			for (int i = 0; i < Math.abs(c.getStreak()); i++)
				{
				sb.insert(0, '0');
				}
			// The streak is negative here, so adding it removes the streak's wrongs from the
			// remaining count; with rights 2, wrongs 1 and streak -1 the result is "110".
			wrongs += c.getStreak();
			while ((rights > 0) || (wrongs > 0))
				{
				if (rights > 0)
					{
					sb.insert(0, '1');
					rights--;
					}
				if (wrongs > 0)
					{
					sb.insert(0, '0');
					wrongs--;
					}
				}
			}
		// Keeps only the last total characters, the most recent end, when the streak made the
		// string longer than the counts allow.
		return sb.substring(Math.max(0, sb.length() - total));
		}

	/**
	 * Ignores the card and returns now plus the given number of seconds, in the seconds-precision
	 * date format.
	 */
	public static String EstimateBestReviewTime (Card c, long nextreviewtimeinseconds) throws Exception
		{
		SimpleDateFormat olddateform = new SimpleDateFormat("yyyy.MM.dd hh:mm aa");
		SimpleDateFormat newform = new SimpleDateFormat("yyyy.MM.dd hh:mm:ss aa");

		long timespanmillis = (nextreviewtimeinseconds * 1000l);
		Date nextreviewtime = new Date(new Date().getTime() + timespanmillis);
		return newform.format(nextreviewtime);
		}

	/**
	 * Reformats a minute-precision box date into the stream's seconds format, with seconds always
	 * ":00"; unparsable text other than the two sentinels makes parse throw.
	 */
	public static String BoxCardTimeToStreamCardTime (String bct) throws Exception
		{
		// Sentinel strings are not dates and are passed through unchanged.
		if (bct.compareTo("never missed") == 0)
			{
			return bct;
			}
		if (bct.compareTo("unreviewed") == 0)
			{
			return bct;
			}
		SimpleDateFormat oldform = new SimpleDateFormat("yyyy.MM.dd hh:mm aa");
		SimpleDateFormat newform = new SimpleDateFormat("yyyy.MM.dd hh:mm:ss aa");
		return newform.format(oldform.parse(bct));
		}

	/**
	 * Removes stream cards whose ID has already appeared, repeating full scans until a pass finds
	 * no repeat, then saves the card set and stream to outfile.
	 */
	public static void RemoveDuplicates(String infile, String outfile)
		{
		ZaltaRixData asdin = ZaltaRixData.loadDataFromFile(infile);
		CardSet cs = asdin.getCardSet();
		Stream stream = asdin.getStream();
		boolean done = false;
		int dupes = 0;
		while (!done)
			{
			// A new iterator and ID list are made each pass, because the scan stops at the first
			// removal instead of iterating over a changed stream.
			Iterator i = stream.iterator();
			Vector ids = new Vector(); // IDs of all cards found so far
			// search for an id that matches another one in the stream
			while (i.hasNext())
				{
				StreamCard sc = (StreamCard) i.next();
				Integer id = new Integer(sc.getID());
				if (!ids.contains(id))
					{
					ids.add(id);
					}
				else
					{
					// Removal is by ID, so which of the cards with that ID goes is decided by
					// Stream.remove.
					stream.remove(sc.getID()); // remove the card
					dupes++;

					String s = "Found and removed duplicate ";
					s += cs.getMetaCard(sc.getID()).getQuestion();
					System.out.println(s);
					break;
					}
				}
			// A pass that saw every card with a new ID found no duplicate, which ends the loop.
			if (ids.size() == stream.getCardCount()) // every card's id was seen once: no duplicate is left
				{
				done = true;
				}
			}
		ZaltaRixData asd = new ZaltaRixData();
		asd.setCardSet(cs);
		asd.setStream(stream);
		ZaltaRixData.saveTagToFile(asd.getCardSetTag(), new File(outfile));
		ZaltaRixData.saveTagToFile(asd.getStreamTag(), new File(outfile));
		System.out.println("\nTotal duplicates: " + dupes);
		}

	/**
	 * Parses a text file with prebox/postbox blocks of space-separated card IDs, followed by
	 * cardset blocks of tab-separated cards, into a new stream and card set saved to outfile.
	 */
	public static void HBXToStream (String infile, String outfile) throws IOException
		{
		Converters.initializestreams(infile, outfile); // open files for read and write
		Converters.writeheader();
		Stream stream = new Stream();
		stream.setName(infile);
		stream.setCardSetFile(outfile);
		stream.setDefaultReviewLength(3600000);
		stream.setAnswerFontSize(24);
		stream.setQuestionFontSize(28);
		stream.setSecondsPerCard(15);
		CardSet cs = new CardSet();
		cs.setName(infile);

		String line = br.readLine();

		// add stream cards
		long currenttime = new Date().getTime();
		// The first box becomes due one day from now; each following box is due five days later
		// than the one before.
		long reviewtime = new Date().getTime() + (1000l * 60 * 60 * 24 * 1); // first pile comes up day from now
		long reviewspan = 1000l * 60 * 60 * 24 * 1; // once a day

		while (line != null) // go until we have exhausted all metacards
			{
			// Skips lines until a "<prebox>" or "<postbox>" tag; a line containing "</box>" ends
			// the box section.
			while ((line != null) && ! (line.equalsIgnoreCase("<prebox>") || line.equalsIgnoreCase("<postbox>")))
				{
				line = br.readLine(); // wait for box to start
				if (line != null && line.contains("</box>"))
					{
					break; // no more boxes
					}
				}
			if (line != null && line.contains("</box>"))
				{
				break; // no more boxes
				}
			if (line != null)
				{
				line = br.readLine(); // skip start tag, add stream cards
				// The line after the tag must hold decimal card IDs separated by single spaces;
				// anything else makes parseInt throw.
				String[] cardids = line.split(" ");
				for (int i = 0; i < cardids.length; i++)
					{
					StreamCard sc = new StreamCard();
					sc.setID (Integer.parseInt(cardids[i]));
					sc.setAverageForgetPeriod("never missed");
					String bnrd = StreamCard.formatTime(reviewtime);// how long until reviews of this card is best
					sc.setBestNextReviewDate(bnrd);
					sc.setCreationDate(StreamCard.getTimeString());
					// The last review date is set back by the current span, so later boxes look as
					// if they were last reviewed longer ago.
					sc.setLastReviewDate(StreamCard.formatTime(currenttime - reviewspan));
					sc.setLastHundredHistory("1");
					sc.setLastWrongDate("never missed");
					sc.setLifetimeRights(1);
					sc.setLifetimeWrongs(0);
					stream.add(sc);
					}
				}
			reviewtime += (1000l * 60 * 60 * 24 * 5);// next box 5 days later
			reviewspan += (1000l * 60 * 60 * 24 * 5);// next box 5 days later
			}


		// add card set cards
		while (line != null) // go until we have exhausted all metacards
			{
			// scroll over previous boxes to find the next cardset
			while ((line != null) && !line.contains("<cardset"))
				{
				line = br.readLine();
				}
			if (line != null) // if not at end of file, go through this block of cards
				{
				line = br.readLine(); // skip start tag, get cards
				while (line != null && !line.contains("</cardset>"))
					{
					// Each card line is tab-separated as ID, question, then two fields joined into
					// the answer in reverse order, third before second, with four spaces between.
					String[] elements = line.split("\t");
					String q = elements[1];
					String a = elements[3] + "    " + elements[2];
					MetaCard mc = new BasicCard(Integer.parseInt(elements[0]), q, a);
					cs.addMetaCard(mc);
					line = br.readLine();
					}
				}
			}
		// osw only ever received the header here; the card set and stream are written by
		// saveTagToFile.
		Converters.osw.close();
		ZaltaRixData asd = new ZaltaRixData();
		asd.setCardSet(cs);
		asd.setStream(stream);
		ZaltaRixData.saveTagToFile(asd.getCardSetTag(), new File(outfile));
		ZaltaRixData.saveTagToFile(asd.getStreamTag(), new File(outfile));
		}


	/**
	 * Writes the input lines to outfile in random order, ending each line with CRLF.
	 */
	public static void scrambleWordlist (String infile, String outfile) throws IOException
		{
		Random r = new Random(new Date().getTime());
		initializestreams(infile,outfile);
		Vector lines = new Vector();
		String line = Converters.br.readLine();
		while (line != null)
			{
			lines.add(line);
			line = br.readLine();
			}
		Converters.br.close();
		while (lines.size() > 0)
			{
			// Math.abs of the remainder gives an index in 0 to size-1; removing each chosen line
			// means every line is written exactly once.
			line = (String)lines.remove(Math.abs(r.nextInt()%lines.size()));
			Converters.osw.write(line + "\r\n");
			}
		Converters.osw.close();
		}

	/**
	 * Turns "answer/question" into "question,answer", splitting at the first slash; a line with no
	 * slash gives "".
	 */
	public static String wordListLineToZaltaRixLine (String in)
		{
		String question;
		String answer;

		// get answer field
		int firstslash = in.indexOf("/");
		if (firstslash == -1)
			{
			return "";
			}
		answer = in.substring (0, firstslash);
		question = in.substring(firstslash + 1);
		// Commas inside fields are escaped with a backslash so the comma added between the fields
		// stays the only separator; "a,b/c" becomes "c,a\,b".
		question = question.replace(",", "\\,");
		answer = answer.replace(",", "\\,");


		return question + "," + answer;
		}

	/**
	 * Opens infile for reading and outfile for writing, then reads all of infile into memory so
	 * later reads come from br.
	 */
	public static void initializestreams(String infile, String outfile) throws IOException
		{
		try
			{
			FileInputStream fis = new FileInputStream(infile);
			// If opening the output fails, the already opened reader is closed before the error is
			// rethrown.
			Converters.isr = new InputStreamReader(fis, "UNICODE");
			}
		catch (Exception e) {throw new IOException(e);}
		try
			{
			FileOutputStream fos = new FileOutputStream(outfile);
			Converters.osw = new OutputStreamWriter(fos, "UNICODE");
			}
		catch (Exception e) {Converters.isr.close(); throw new IOException(e);}

		// read the whole input into memory
		int c;
		// Reads char by char until -1, buffering the whole file, so very large inputs are held
		// fully in memory.
		StringBuffer sb = new StringBuffer();
		while (true)
			{
			c = Converters.isr.read();
			if (c == -1)
				{
				break;
				}
			sb.append((char)c);
			}
		Converters.isr.close();
		// The file reader is closed already, and callers read the buffered text through br.
		Converters.sr = new StringReader(sb.toString());
		Converters.br = new BufferedReader (Converters.sr);

		}

	/**
	 * Replaces each "&" with "and" so text placed inside metacard elements contains no bare
	 * ampersand; "R&D" becomes "RandD".
	 */
	public static String makesafe (String s)
		{
		s = s.replaceAll("&", "and");
		return s;
		}

	/**
	 * Opens the document and its cardset element; writemetacard calls go next and writefooter
	 * closes both elements.
	 */
	public static void writeheader() throws IOException
		{
		Converters.osw.write("<?xml version=\"1.0\"?>\r\n\r\n");
		Converters.osw.write("<!DOCTYPE ankistreamdata SYSTEM \"ankistreamdata.dtd\">");
		Converters.osw.write("\r\n\r\n");
		Converters.osw.write("<ankistreamdata>\r\n");
		Converters.osw.write("<cardset name=\"Generated Card Set\">" + "\r\n");
		}

	public static void writestring (String s) throws IOException
		{
		Converters.osw.write(s);
		}

	/**
	 * Writes one basic metacard element with front and back separated by a tab.
	 */
	public static void writemetacard (int id, String front, String back) throws IOException
		{
		Converters.osw.write("<metacard id=\"" + id + "\" type=\"basic\">" + makesafe(front) + "\t" + makesafe(back) + "</metacard>\r\n");
		}

	/**
	 * Also closes osw, so nothing can be written after the footer.
	 */
	public static void writefooter() throws IOException
		{
		Converters.osw.write("</cardset>\r\n");
		Converters.osw.write("</ankistreamdata>\r\n");
		Converters.osw.close();
		}

	/**
	 * Runs only the word-list scramble on fixed relative paths.
	 */
	public static void main (String[] args) throws Exception
		{
		Converters.scrambleWordlist("wordlists/level_1_prescramble", "wordlists/level_1_left");
		}
	}
