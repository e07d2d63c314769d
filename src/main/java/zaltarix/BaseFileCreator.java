/*
 * Writes three resource files into the working directory: a DTD file, a default XML data file, and
 * a strings file that can also go to any caller-supplied stream. Each writer first tries to copy
 * the same-named entry out of a JAR file in the working directory, character by character. If that
 * fails for any reason, it writes built-in default text line by line through w instead. All
 * methods share the static fos and osw fields. w writes to whatever osw currently holds, so each
 * Create method must set osw before it calls w, and only one Create call may run at a time.
 */
package zaltarix;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.jar.JarFile;

/**
 * Holds only static state and static methods; it is never instantiated by the code here, and every
 * public method rebuilds the shared writer before using it.
 */
public class BaseFileCreator
{
    /**
     * Byte stream for the file being written by CreateDTD or CreateXML; CreateStrings leaves it
     * untouched and writes to its own target instead.
     */
    static FileOutputStream fos;
    /**
     * Shared writer used by w and by the JAR-copy loops; whichever Create method ran last owns it,
     * so an overlapping call from another thread would redirect the other's output.
     */
    static OutputStreamWriter osw;
	/**
	 * Produces the DTD file: opening the output comes first so a failure there aborts with an
	 * IOException before the JAR is touched, then either the JAR copy or the default content fills
	 * the file, and the finally block closes the JAR in both cases.
	 */
	public static void CreateDTD() throws IOException
    {
		// One name serves as both the output file name in the working directory and the entry name
		// looked up inside the JAR, so the two must stay equal.
		String filename = "ankistreamdata.dtd";
		try {
			fos = new FileOutputStream(filename);
			osw = new OutputStreamWriter(fos,"UNICODE");
		}
		catch (Exception e) {
			// Any failure to create the file or writer is rethrown as a bare IOException with no
			// message or cause, so callers learn only that this step failed.
			throw new IOException();
		}
		// Starts as null so the finally block can tell whether the JAR was actually opened before
		// it calls close.
		JarFile jf = null;
		try {
			// try to open ankistreamdata.dtd in JAR
			jf = new JarFile("ZaltaRix.jar");
			// If the entry is absent, getEntry yields null and getInputStream throws; that
			// exception, like one from opening the JAR itself, routes to the catch block and its
			// default content.
			InputStreamReader isr = new InputStreamReader(jf.getInputStream(jf.getEntry(filename)),"UNICODE");
			// Collects the whole entry in memory before anything is written, so a read failure
			// mid-entry leaves the output file with no copied text and the catch block can start
			// it over.
			StringBuffer sb = new StringBuffer();
		    while (true) {
		    	// read returns one UTF-16 char as 0..65535 or -1 at end of stream; for an entry of
		    	// three chars the loop appends three times, then sees -1 on the fourth read.
		    	int c = isr.read();
		    	if (c==-1) {
		    		// The single write plus close happens only at end of input; close also flushes
		    		// the writer's buffer and closes the underlying file stream.
		    		osw.write(sb.toString());
		    		osw.close();
		    		break;
		    	}
		    	else
		    		sb.append((char)c);
		    }
		}
		catch (Exception e) {
			// could not find or open ankistreamdata.dtd in JAR, create with default content
			osw.close();
			// The earlier writer is closed first and the file is opened again, which truncates it,
			// so the default text starts at offset zero regardless of what the first handle did.
			fos = new FileOutputStream(filename);
			osw = new OutputStreamWriter(fos,"UNICODE");
			// Root element of the data format; each of its four children is optional, so a file
			// may carry any subset of them in this order.
			w("<!ELEMENT ankistreamdata (preferences?,stream?,cardset?,box?)>");
			w("");
			// Each preference is an empty element whose setting lives in a required value
			// attribute rather than in element text.
			w("<!ELEMENT preferences (firststartup?,defaultstreamfile?,opendefaultstreamfileonstartup?,autosaveafterreview?)>");
			w("<!ELEMENT firststartup EMPTY>");
			w("<!ATTLIST firststartup value CDATA #REQUIRED>");
			w("<!ELEMENT defaultstreamfile EMPTY>");
			w("<!ATTLIST defaultstreamfile value CDATA #REQUIRED>");
			w("<!ELEMENT opendefaultstreamfileonstartup EMPTY>");
			w("<!ATTLIST opendefaultstreamfileonstartup value CDATA #REQUIRED>");
			w("<!ELEMENT language EMPTY>");
			w("<!ATTLIST language value CDATA #REQUIRED>");
			w("");
			// A card set is a flat list of metacards; the name attribute falls back to the quoted
			// default when absent.
			w("<!ELEMENT cardset (metacard*)>");
			w("<!ATTLIST cardset name CDATA \"Unnamed Card Set\">");
			w("<!ELEMENT metacard (#PCDATA)>");
	        // Declared as ID, so a validating parser requires each metacard id to be unique within
	        // the document; card elements below point at these through IDREF.
	        w("<!ATTLIST metacard id ID #REQUIRED>");
	        w("<!ATTLIST metacard type CDATA #REQUIRED>");
	        w("");
	        // A stream holds card entries, and most of its settings below carry defaults that
	        // apply whenever the XML leaves the attribute out.
	        w("<!ELEMENT stream (card*)>");
	        w("<!ATTLIST stream name CDATA \"Unnamed Stream\">");
	        w("<!ATTLIST stream cardsetfile CDATA #REQUIRED>");
	        // Attribute defaults are plain CDATA strings, so numbers such as 15 or 2.0 and flags
	        // such as true are parsed by whatever code reads them, not by the DTD.
	        w("<!ATTLIST stream secondspercard CDATA \"15\">");
	        w("<!ATTLIST stream questionfontsize CDATA \"16\">");
	        w("<!ATTLIST stream answerfontsize CDATA \"16\">");
	        w("<!ATTLIST stream randomizereviewtimes CDATA \"false\">");
	        w("<!ATTLIST stream initialzoom CDATA \"auto\">");
	        w("<!ATTLIST stream usemaxreviewtime CDATA \"true\">");
	        w("<!ATTLIST stream maxreviewtime CDATA \"60\">");
	        w("<!ATTLIST stream useautosaveevery CDATA \"true\">");
	        w("<!ATTLIST stream autosaveevery CDATA \"100\">");
	        w("<!ATTLIST stream autosaveafterreview CDATA \"true\">");
	        w("<!ATTLIST stream minreviewtime CDATA \"5\">");
	        w("<!ATTLIST stream increasespanby CDATA \"5.0\">");
	        w("<!ATTLIST stream penalizehardcards CDATA \"true\">");
	        w("<!ATTLIST stream worstpenaltymultiplier CDATA \"2.0\">");
	        w("<!ELEMENT card EMPTY>");
	        // IDREF ties each card in a stream to a metacard id, so a validating parse rejects a
	        // card whose id names no metacard in the same document.
	        w("<!ATTLIST card id IDREF #REQUIRED>");
	        w("<!ATTLIST card creationdate CDATA \"now\">");
	        w("<!ATTLIST card lastreviewdate CDATA \"never reviewed\">");
	        w("<!ATTLIST card lastreviewspan CDATA \"none\">");
	        w("<!ATTLIST card bestnextreviewdate CDATA \"now\">");
	        w("<!ATTLIST card lasthundredhistory CDATA \"\">");
	        w("<!ATTLIST card lastwrongdate CDATA \"never missed\">");
	        w("<!ATTLIST card lifetimerights CDATA \"0\">");
	        w("<!ATTLIST card lifetimewrongs CDATA \"0\">");
	        w("<!ATTLIST card averageforgetperiod CDATA \"never missed\">");
	        w("");
	        // A box needs at least one partition; the optional piles around it must appear in
	        // exactly this sequence.
	        w("<!ELEMENT box (prebox?,partition+,postbox?,postboxreviewpile?,prebox?)>");
	        w("<!ATTLIST box name CDATA \"Unnamed Box\">");
	        w("<!ATTLIST box cardsetfile CDATA #REQUIRED>");
	        w("<!ATTLIST box currentpartition CDATA \"-2\">");
	        w("<!ATTLIST box right CDATA \"0\">");
	        w("<!ATTLIST box wrong CDATA \"0\">");
	        w("<!ATTLIST box secondspercard CDATA \"15\">");
	        w("<!ATTLIST box questionfontsize CDATA \"16\">");
	        w("<!ATTLIST box answerfontsize CDATA \"16\">");
	        // Cards inside a box use the attribute set declared next, with their own defaults such
	        // as streak 0.
	        w("<!ELEMENT prebox (card*)>");
	        w("<!ELEMENT card EMPTY>");
	        w("<!ATTLIST card id IDREF #REQUIRED>");
	        w("<!ATTLIST card lastreviewdate CDATA \"none\">");
	        w("<!ATTLIST card lastwrongdate CDATA \"none\">");
	        w("<!ATTLIST card streak CDATA \"0\">");
	        w("<!ATTLIST card lifetimerights CDATA \"0\">");
	        w("<!ATTLIST card lifetimewrongs CDATA \"0\">");
	        w("<!ATTLIST card creationdate CDATA \"none\">");
	        // A partition may start with a waiting pile and then lists its cards; capacity
	        // defaults to 100 when absent.
	        w("<!ELEMENT partition (waiting?,card*)>");
	        w("<!ATTLIST partition capacity CDATA \"100\">");
	        w("<!ELEMENT waiting (card*)>");
	        w("<!ELEMENT postbox (card*)>");
	        w("<!ELEMENT postboxreviewpile (card*)>");
	        // Review statistics collect card migrations and review sessions, each session
	        // recording a date and right and wrong counts that default to none, 0 and 0.
	        w("<!ELEMENT reviewstatistics (cardmigration*,reviewsession*)>");
	        w("<!ELEMENT reviewsession EMPTY>");
	        w("<!ATTLIST reviewsession date CDATA \"none\">");
	        w("<!ATTLIST reviewsession right CDATA \"0\">");
	        w("<!ATTLIST reviewsession wrong CDATA \"0\">");
			// Closing flushes all lines buffered by w to disk; without it the file could end up
			// shorter than the text written.
			osw.close();
		}
		finally {
			// Runs on success and after the default-content path alike; if the catch block itself
			// throws, the JAR is still closed before the exception leaves.
			if (jf != null)
				jf.close();
		}
    }
	
	/**
	 * Produces the default XML data file with the same steps as CreateDTD: open output, try the
	 * JAR entry, else write built-in text, then close the JAR.
	 */
	public static void CreateXML() throws IOException
    {
		// Used both as the output path and as the JAR entry name, and it is also the value the
		// default content stores as the default stream file and the stream's card set file.
		String filename = "ZaltaRix.xml";
		try {
			fos = new FileOutputStream(filename);
			osw = new OutputStreamWriter(fos,"UNICODE");
		}
		catch (Exception e) {
			throw new IOException();
		}
		JarFile jf = null;
		try {
			// try to open ZaltaRix.xml in JAR
			jf = new JarFile("ZaltaRix.jar");
			// A missing entry or unreadable JAR throws here, so control passes to the catch block
			// below.
			InputStreamReader isr = new InputStreamReader(jf.getInputStream(jf.getEntry(filename)),"UNICODE");
			StringBuffer sb = new StringBuffer();
		    while (true) {
		    	int c = isr.read();
		    	if (c==-1) {
		    		osw.write(sb.toString());
		    		osw.close();
		    		break;
		    	}
		    	else
		    		sb.append((char)c);
		    }
		}
		catch (Exception e) {
			// could not find or open ZaltaRix.xml in JAR, create with default content
			osw.close();
			// Reopening truncates the file, so only the default document written next ends up in
			// it.
			fos = new FileOutputStream(filename);
			osw = new OutputStreamWriter(fos,"UNICODE");
			// Every line goes through w, so the file uses CRLF line endings throughout.
			w("<?xml version=\"1.0\"?>");
			w("");
			// The DTD is referenced by a relative system id; since both methods write into the
			// same working directory, a parser loading this file resolves the DTD file that sits
			// next to it.
			w("<!DOCTYPE ankistreamdata SYSTEM \"ankistreamdata.dtd\">");
			w("");
			w("<ankistreamdata>");
			w("<preferences>");
			// Marks a first run and names this same file as the stream file to open on startup;
			// language 0 selects the first language column.
			w("<firststartup value=\"yes\"/>");
			w("<defaultstreamfile value=\"ZaltaRix.xml\"/>");
			w("<opendefaultstreamfileonstartup value=\"yes\"/>");
			w("<autosaveafterreview value=\"yes\"/>");
			w("<language value=\"0\"/>");
			w("</preferences>");
			// The card set starts empty, and the stream below lists no cards.
			w("<cardset name=\"New Card Set\">");
			w("</cardset>");
			// Explicit attributes override the DTD defaults: autosaveevery becomes 50 instead of
			// 100, increasespanby 6.0 instead of 5.0, randomizereviewtimes true instead of false,
			// and secondspercard 0 instead of 15.
			w("<stream penalizehardcards=\"true\" name=\"New Stream\" questionfontsize=\"16\" worstpenaltymultiplier=\"2.0\" autosaveevery=\"50\" initialzoom=\"auto\" increasespanby=\"6.0\" minreviewtime=\"5\" answerfontsize=\"16\" usemaxreviewtime=\"true\" cardsetfile=\"ZaltaRix.xml\" maxreviewtime=\"60\" randomizereviewtimes=\"true\" secondspercard=\"0\">");
			w("</stream>");
			w("</ankistreamdata>");
			osw.close();
		}
		finally {
			// Closes the JAR whether the copy succeeded or the defaults were written.
			if (jf != null)
				jf.close();
		}
    }

	/**
	 * Writes the strings resource to a file in the working directory by opening it and handing the
	 * stream to the overload below.
	 */
	public static void CreateStrings() throws IOException
    {
		String filename = "strings";
		FileOutputStream filetarget;
		try {
			// Failure to create the file becomes a bare IOException before any writing begins.
			filetarget = new FileOutputStream(filename);
		}
		catch (Exception e) {
			throw new IOException();
		}
		// The overload closes the writer it wraps around filetarget, and that also closes
		// filetarget, so nothing further needs releasing here.
		CreateStrings(filetarget);
    }

	/**
	 * Writes the strings resource to any stream, taking the JAR entry if present and the built-in
	 * table otherwise. The target is closed on both paths because closing osw closes it, so
	 * callers must not write to the stream afterwards.
	 */
	public static void CreateStrings(OutputStream target) throws IOException
    {
		// Names only the JAR entry to read; unlike the other methods, the output location is set
		// by the caller.
		String filename = "strings";
		try {
			// Wraps the caller's stream in the shared writer so w and the copy loop can both reach
			// it.
			osw = new OutputStreamWriter(target,"UNICODE");
		}
		catch (Exception e) {
			throw new IOException();
		}
		JarFile jf = null;
		try {
			// try to open strings in JAR
			jf = new JarFile("ZaltaRix.jar");
			// Throws if the JAR or its entry is missing, which sends control to the default table.
			InputStreamReader isr = new InputStreamReader(jf.getInputStream(jf.getEntry(filename)),"UNICODE");
			StringBuffer sb = new StringBuffer();
		    while (true) {
		    	int c = isr.read();
		    	if (c==-1) {
		    		// Writes the whole entry in one call once the end of input is seen.
		    		osw.write(sb.toString());
		    		// Closes the writer and, through it, the caller's target stream.
		    		osw.close();
		    		break;
		    	}
		    	else
		    		sb.append((char)c);
		    }
		}
		catch (Exception e) {
			// could not find or open strings in JAR, create with default content
			osw = new OutputStreamWriter(target,"UNICODE");
			// Each entry is one line with an English text before '#' and its counterpart after it;
			// the first entry pairs the word for the current language with the name of the other
			// one.
			w("English#\u65e5\u672c\u8a9e");
	    	w("Loading...#\u30ed\u30fc\u30c9\u3055\u308c\u3066\u3044\u307e\u3059");
	    	w("One moment please...#\u3000\u3000\u5c11\u3005\u5f85\u3061\u4e0b\u3055\u3044...\u3000\u3000\u3000");
	    	
	    	// menu items
	    	w("Anki Stream#\u30a2\u30f3\u30ad \u30b9\u30c8\u30ea\u30fc\u30e0");
	    	// Menu labels follow; each English side is copied character for character, including
	    	// trailing dots and spaces, so a lookup must match them exactly.
	    	w("Stream#\u30b9\u30c8\u30ea\u30fc\u30e0");
	    	w("Cards#\u30ab\u30fc\u30c9");
	    	w("Review#\u5fa9\u7fd2");
	    	w("Box#\u30dc\u30af\u30b9");
	    	w("File#\u30d5\u30a1\u30a4\u30eb");
	    	w("New Stream...#\u65b0\u898f");
	    	w("New Box...#\u65b0\u898f");
	    	w("Open...#\u958b\u304f");
	    	w("Save#\u4fdd\u5b58");
	    	w("Save As...#\u30d5\u30a1\u30a4\u30eb\u540d\u3092\u6307\u5b9a\u3057\u3066\u4fdd\u5b58");
	    	w("Help#\u30d8\u30eb\u30d7");
	    	w("Add Cards...#\u30ab\u30fc\u30c9\u3092\u4f5c\u3063\u3066\u5165\u308c\u308b");
	    	w("Find Card...#\u30ab\u30fc\u30c9\u3092\u63a2\u3059");
	    	w("Import Cards...#\u30d5\u30a1\u30a4\u30eb\u304b\u3089\u30ab\u30fc\u30c9\u3092\u53d6\u308a\u8fbc\u3080");
	    	w("Export Cards...#\u30d5\u30a1\u30a4\u30eb\u3078\u30ab\u30fc\u30c9\u3092\u66f8\u304d\u51fa\u3059");
	    	w("Begin Review#\u5fa9\u7fd2\u3057\u59cb\u3081\u308b");
	    	w("Begin Long Term Review#Begin Long Term Review");
	    	w("Flip#\u3081\u304f\u308b(F)");
	    	w("Right#\u5f53\u305f\u308a(R)");
	    	w("Wrong#\u306f\u305a\u308c\u305f(W)");
	    	w("End Review#\u5fa9\u7fd2\u3057\u7d42\u308f\u308b");
	    	w("Save Card Changes#\u30ab\u30fc\u30c9\u306e\u5909\u66f4\u3092\u4fdd\u5b58\u3059\u308b");
	    	w("Time#\u671f\u9650");
	    	w("Undo#\u5143\u306b\u623b\u3059(U)");
	    	
	    	// Settings labels; some entries, such as the partition one, repeat the English text on
	    	// both sides of '#'.
	    	w("Seconds per card#\u30ab\u30fc\u30c9\u4e00\u679a\u306e\u671f\u9650(\u79d2)");
	    	w("Autosave after reviews.#\u5fa9\u7fd2\u5f8c\u81ea\u52d5\u4fdd\u5b58");
	    	w("Resize Partitions...#Resize Partitions...");
	    	w("Language:#\u8a00\u8a9e:");
	    	w("About Anki Stream...#\u30a2\u30f3\u30ad \u30b9\u30c8\u30ea\u30fc\u30e0\u306b\u3064\u3044\u3066");
	    	
	    	// messages

	    	w("New auto save value: #\u4eca\u304b\u3089 ");
	    	// Message fragments come in runs meant to be joined around a runtime value, so their
	    	// leading and trailing spaces and quotes are part of the key.
	    	w(" cards.# \u679a\u3092\u5fa9\u7fd2\u3059\u308b\u305f\u3073\u306b\u81ea\u52d5\u4fdd\u5b58\u3057\u307e\u3059\u3002");
	    	
	    	// These two fragments wrap a new name: the first ends with an opening quote and the
	    	// second, "'.", closes it.
	    	w(" name changed to '#\u306e\u984c\u540d\u306f\u300c");
	    	w("'.#\u300d\u306b\u5909\u3048\u307e\u3057\u305f\u3002");
	    	
	    	w("Could not read Anki Stream data from #\u300c");
	    	w(".#\u300d\u304b\u3089\u30a2\u30f3\u30ad \u30b9\u30c8\u30ea\u30fc\u30e0\u306e\u30c7\u30fc\u30bf\u3092\u8aad\u3081\u307e\u305b\u3093\u3067\u3057\u305f\u3002");
	    	
	    	w("Error#\u30a8\u30e9\u30fc");
	    	w("Data file #\u300c");
	    	w(" did not seem to contain any cards.#\u300d\u3068\u3044\u3046\u30d5\u30a1\u30a4\u30eb\u3067\u306f\u30ab\u30fc\u30c9\u304c\u306a\u3055\u305d\u3046\u3067\u3059\u3002");
	    	
	    	w("Could not read card set data from #\u300c");
	    	w(".#\u300d\u304b\u3089\u30ab\u30fc\u30c9\u30bb\u30c3\u30c8\u306e\u30c7\u30fc\u30bf\u3092\u8aad\u3081\u307e\u305b\u3093\u3067\u3057\u305f\u3002");
	    	
	    	w("Could not read card set data from file.#\u30d5\u30a1\u30a4\u30eb\u304b\u3089\u30ab\u30fc\u30c9\u30bb\u30c3\u30c8\u306e\u30c7\u30fc\u30bf\u3092\u8aad\u3081\u307e\u305b\u3093\u3067\u3057\u305f\u3002");
	    	
	    	// A three-part run that surrounds two runtime values; the English pieces end and begin
	    	// with spaces and quotes, which must be kept exactly.
	    	w("Loaded # ");
	    	w(" from file '#\u3092\u300c");
	    	w("'.#\u300d\u304b\u3089\u30ed\u30fc\u30c9\u3055\u308c\u307e\u3057\u305f\u3002");
	    	
	    	w("Do you want to save your changes?#\u5909\u66f4\u3092\u4fdd\u5b58\u3057\u307e\u3057\u3087\u3046\u304b\uff1f");
	    	w("Save Changes?#\u5909\u66f4\u306e\u4fdd\u5b58");
	    	
	    	w("Could not save!#\u4fdd\u5b58\u51fa\u6765\u307e\u305b\u3093\u3067\u3057\u305f!");
	    	w("Cards saved to file '#\u30ab\u30fc\u30c9\u306f\u300c");
	    	w("'.#\u300d\u3068\u3044\u3046\u30d5\u30a1\u30a4\u30eb\u3067\u4fdd\u5b58\u3057\u307e\u3057\u305f\u3002");
	    	w("Card changes saved to '#\u30ab\u30fc\u30c9\u306e\u5909\u66f4\u306f\u300c");
	    	w("'.#\u300d\u306b\u4fdd\u5b58\u3055\u308c\u307e\u3057\u305f\u3002");
	    	
	    	// add cards instruction panel text
	    	
	    	w("Welcome to Anki Stream!#\u30a2\u30f3\u30ad \u30b9\u30c8\u30ea\u30fc\u30e0\u3078\u3088\u3046\u3053\u305d\uff01");
	    	// Panel text is stored one display line per entry, so the English sentence is split
	    	// across several keys that are used in sequence.
	    	w("Please use the \"Add Cards\"#\u30b9\u30c8\u30ea\u30fc\u30e0\u306b\u30ab\u30fc\u30c9\u3092\u5165\u308a\u59cb\u3081\u308b\u305f\u3081\u306b");
	    	w("button below to start adding#\u4e0b\u306b\u3042\u308b\u300c\u30ab\u30fc\u30c9\u3092\u4f5c\u3063\u3066\u5165\u308c\u308b\u300d");
	    	w("cards to your stream.#\u3068\u3044\u3046\u30dc\u30bf\u30f3\u3092\u62bc\u3057\u3066\u4e0b\u3055\u3044\u3002");
	    	
	    	// common buttons
	    	w("Add Cards#\u30ab\u30fc\u30c9\u3092\u4f5c\u3063\u3066\u5165\u308c\u308b");
	    	w("Find Card#\u30ab\u30fc\u30c9\u3092\u63a2\u3059");
	    	w("Import Cards#\u30ab\u30fc\u30c9\u3092\u53d6\u308a\u8fbc\u3080");
	    	w("Export Cards#\u30ab\u30fc\u30c9\u3092\u66f8\u304d\u51fa\u3059");
	    	
	    	// rest
	    	
	    	w("Move#\u5f15\u8d8a\u3057\u3059\u308b");
	    	w("Remove#\u6368\u3066\u308b");
	    	w("Edit#\u5909\u66f4\u3059\u308b");
	    	w("Reshuffle Cards#\u9806\u756a\u3092\u5909\u308f\u308b");
	    	w("Really remove these cards from the stream?#\u672c\u5f53\u306b\u3053\u306e\u30ab\u30fc\u30c9\u3092\u6368\u3066\u305f\u3044\u306e\u3067\u3059\u304b\uff1f");
	    	w("Please Confirm...#\u78ba\u8a8d\u3057\u3066\u4e0b\u3055\u3044");
	    	// The removal message is split into three pieces around a count and a name; the second
	    	// halves of the pieces do not split at the same points as the English ones.
	    	w("Removed #\u30ab\u30fc\u30c9");
	    	w(" cards from #\u679a\u3092");
	    	w(".#\u304b\u3089\u6368\u3066\u3057\u307e\u3044\u307e\u3057\u305f\u3002");
	    	w("Save and Continue#\u4fdd\u5b58\u3057\u3066\u7d9a\u3051\u308b");
	    	w("Cancel#\u30ad\u30e3\u30f3\u30bb\u30eb");
	    	w("Editing Card...#\u30ab\u30fc\u30c9\u5909\u66f4");
	    	w("Reviewing... #\u5fa9\u7fd2\u4e2d... \u4eca\u307e\u3067 ");
	    	w(" correct so far.# \u6b63\u3057\u3044\u3002");
	    	w("Please add some cards first.#\u307e\u305a\u30ab\u30fc\u30c9\u3092\u5165\u308c\u3066\u4e0b\u3055\u3044\u3002");
	    	w("No Cards to Review#\u5fa9\u7fd2\u3059\u308b\u30ab\u30fc\u30c9\u304c\u306a\u3044");
	    	w("Review session complete: #\u4eca\u306e\u5fa9\u7fd2\u304c\u7247\u4ed8\u3044\u305f: ");
	    	w(" correct.# \u6b63\u3057\u3044\u3002");
	    	w("Find cards containing the following text:#\u6b21\u306e\u30c6\u30ad\u30b9\u30c8\u3092\u6301\u3063\u3066\u3044\u308b\u30ab\u30fc\u30c9\u3092\u63a2\u3059\uff1a");
	    	w("Find#\u63a2\u3059");
	    	w("Find Next#\u6b21\u306e\u3092\u63a2\u3059");
	    	w("OK#OK");
	    	w("Find Cards#\u30ab\u30fc\u30c9\u63a2\u3057");
	    	// Pairs with the " cards." entry just below, which shares its English key with the
	    	// earlier autosave message but has a different second half.
	    	w("Autosave every: #\u30ab\u30fc\u30c9 ");
	    	w(" cards.# \u679a\u306b\u81ea\u52d5\u4fdd\u5b58\u3059\u308b");
	    	w(" (0 for no time limit.)# (0\u306a\u3089\u671f\u9650\u304c\u306a\u3044)");
	    	w("Adjust Card Font Sizes#\u30d5\u30a9\u30f3\u30c8\u306e\u5927\u304d\u3055\u3092\u5909\u308f\u308b");
	    	w("Question: #\u8cea\u554f: ");
	    	w("Answer: #\u7b54\u3048: ");
	    	w("Edit Card Rules#\u30ab\u30fc\u30c9\u898f\u5247\u306e\u5909\u66f4");
	    	w("Reset new and missed cards to: #\u65b0\u898f\u30ab\u30fc\u30c9\u3068\u306f\u305a\u308c\u305f\u30ab\u30fc\u30c9\u3092");
	    	w(" minutes.#\u5206\u3078\u623b\u3089\u3059");
	    	w("On correct answers, multiply time span by: #\u5f53\u305f\u308a\u5834\u5408\u3001\u5fa9\u7fd2\u3059\u308b\u671f\u9593\u3092");
	    	w(" times.#\u500d\u639b\u3051\u3066\u4e88\u5b9a\u3059\u308b");
	    	w("Up to a maximum review time of: #\u6700\u3082\u4e0a\u306f");
	    	w(" days.#\u65e5\u5f8c\u307e\u3067\u4e88\u5b9a\u3067\u304d\u308b");
	    	w("Cards won't be scheduled any longer into the future than this.#(\u5f53\u305f\u3063\u305f\u30ab\u30fc\u30c9\u306f\u3053\u308c\u3088\u308a\u9060\u3044\u5c06\u6765\u306b\u4e88\u5b9a\u3057\u306a\u3044\u9650\u754c\u3067\u3059\u3002)");
	    	w("Increase times of often wrong cards more slowly:#\u6ca2\u5c71\u306f\u305a\u308c\u3066\u3044\u308b\u30ab\u30fc\u30c9\u306f\u3082\u3063\u3068\u9045\u304f\u671f\u9593\u3092\u5897\u52a0\u3055\u305b\u308b");
	    	w("Multiply by as few as #\u6700\u3082\u6ca2\u5c71\u306f\u305a\u308c\u3066\u3044\u308b\u306e\u3092");
	    	w(" times...# \u500d\u3057\u304b\u639b\u3051\u306a\u3044");
	    	w("...For cards answered wrong over 1/2 the time.#(1/2\u3088\u308a\u4ee5\u4e0a\u306f\u305a\u308c\u3066\u3044\u308b\u30ab\u30fc\u30c9\u306e\u5834\u5408)");
	    	w("Randomize review times slightly.#\u5fa9\u7fd2\u671f\u9593\u3092\u3061\u3087\u3063\u3068\u3060\u3051\u4efb\u610f\u306b\u5897\u3057\u305f\u308a\u6e1b\u3089\u3057\u305f\u308a\u3059\u308b");
	    	w("For cards answered correctly after longer than a week.#\u4e00\u9031\u9593\u4ee5\u4e0a\u306e\u5f8c\u3067\u5f53\u305f\u3063\u305f\u30ab\u30fc\u30c9\u306e\u5834\u5408\u306a\u3089\u3002");
	    	w(" cards)#\u679a)");
	    	w("Lifetime Reviews: #\u30b9\u30c8\u30ea\u30fc\u30e0\u5bff\u547d\u5168\u984d\u5fa9\u7fd2\u91cf:");
	    	w("No first card date.#\u6700\u521d\u30ab\u30fc\u30c9\u751f\u5e74\u6708\u65e5\u306a\u3057");
	    	w("First Card Added: #\u6700\u521d\u306e\u30ab\u30fc\u30c9\u751f\u5e74\u6708\u65e5:");
	    	w(" Ago)#\u524d)");
	    	w("Length: #\u9577\u3055: ");
	    	w("Avg. Density:#\u5e73\u5747\u6fc3\u5ea6: ");
	    	// A key made of a single space; its second half also contains text, so joining it
	    	// never yields just a space.
	    	w(" # \u4e00\u6642\u9593\u306b ");
	    	w(" cards per hour# \u679a");
	    	// Two streak keys differ only by a trailing '+', and they map to different second
	    	// halves.
	    	w("  Streak: #  \u9023\u6557: ");
	    	w("  Streak: +#  \u9023\u52dd: ");
	    	w(" Sec#\u79d2");
	    	w(" Min#\u5206\u9593");
	    	w(" Hours#\u6642\u9593");
	    	w(" Days#\u65e5\u9593");
	    	w(" Weeks#\u9031\u9593");
	    	w(" Months#\u30f6\u6708");
	    	w(" Years#\u5e74\u9593");
	    	w("Today #\u4eca\u65e5");
	    	w("Yesterday #\u6628\u65e5");
	    	w("Tomorrow #\u660e\u65e5");
	    	// Repeats a key and counterpart already written among the menu entries, so the output
	    	// carries two identical lines for it.
	    	w("Begin Review#\u5fa9\u7fd2\u3057\u59cb\u3081\u308b");
	    	w("Font...#\u6587\u5b57");
	    	w("Rules...#\u898f\u5247");
	    	// Unit words without a leading space duplicate the spaced variants above; both forms
	    	// are written, and each is a separate key.
	    	w("Min#\u5206\u9593");
	    	w("Hours#\u6642\u9593");
	    	w("Days#\u65e5\u9593");
	    	w("Weeks#\u9031\u9593");
	    	w("Months#\u30f6\u6708");
	    	w("Years#\u5e74\u9593");
	    	w(" cards#\u679a");
	    	w("last card reviewed#\u76f4\u524d\u306e\u30ab\u30fc\u30c9");
	    	w("current card#\u4eca\u306e\u30ab\u30fc\u30c9");
	    	w("current time#\u4eca");
	    	w("review until here#\u3053\u3053\u307e\u3067\u5fa9\u7fd2\u3059\u308b");
	    	w("Zoom#\u30ba\u30fc\u30e0");
	    	w("Auto#\u81ea\u52d5");
	    	w("Nice!#\u30ca\u30a4\u30b9\uff01");
	    	w("Yeah!#\u30e4\u30c3\u30bf!");
	    	w("Woot!#\u30b9\u30b4\u30a4\uff01");
	    	w("Ouch!#\u6b8b\u5ff5\uff01");
	    	w("Sorry!#\u5927\u5909\uff01");
	    	w("Oh No!#\u82e6\u3057\u3044\uff01");
	    	w("Last seen: #\u524d\u898b\u305f\u306e\u306f: ");
	    	w("  Next review: #  \u6b21\u306e\u5fa9\u7fd2: ");
	    	w("Last Card (Right):#\u76f4\u524d\u306e\u30ab\u30fc\u30c9(\u5f53\u305f\u308a)\uff1a");
	    	w("Last Card (Wrong):#\u76f4\u524d\u306e\u30ab\u30fc\u30c9(\u306f\u305a\u308c)\uff1a");
	    	w("Last Card (#\u76f4\u524d\u306e\u30ab\u30fc\u30c9(");
	    	w("History: #\u6b74\u53f2\uff1a");
	    	w("was #\u524d\u306f");
	    	w(" --> next in # \u30fc\uff1e \u6b21\u306f");
	    	w("(STILL MAXED OUT!!) #(\u307e\u305f\u6700\u9ad8\u306e\u671f\u9593\uff01)");
	    	w("(MAXED OUT!) #(\u6700\u9ad8\u306e\u671f\u9593\uff01)");
	    	w(" random offset#\u4efb\u610f\u306e\u8db3\u308a");
	    	
	    	// add card panel text
	    	w("Please fill out the question and answer sides for your new flash card below.#\u4e0b\u306e\u7a7a\u6240\u3092\u57cb\u3081\u3066\u65b0\u3057\u3044\u30d5\u30e9\u30c3\u30b7\u30e5\u30ab\u30fc\u30c9\u306e\u8cea\u554f\u3068\u7b54\u3048\u3092\u4f5c\u3063\u3066\u4e0b\u3055\u3044\u3002");
	    	// Sits between the long instruction line above and the "." line below, which completes
	    	// this sentence around a runtime name.
	    	w("Then use the buttons at the bottom to add the card to the #\u305d\u3057\u3066\u305d\u306e\u4e0b\u306b\u3042\u308b\u30dc\u30bf\u30f3\u3092\u62bc\u3057\u3066\u3001\u30ab\u30fc\u30c9\u3092");
	    	w(".#\u306b\u5165\u308c\u3066\u4e0b\u3055\u3044\u3002");
	    	w("Add and Continue#\u5165\u308c\u3066\u4f5c\u308a\u7d9a\u304f");
	    	w("Add and Close#\u5165\u308c\u3066\u7a93\u3092\u9589\u3058\u308b");
	    	w("Card #\u300c");
	    	w(" added to #\u300d\u3068\u3044\u3046\u30ab\u30fc\u30c9\u3092");
	    	w(".#\u306b\u5165\u308c\u307e\u3057\u305f\u3002");
	    	w("Front Side (Question):#\u30ab\u30fc\u30c9\u306e\u524d\u9762\uff08\u8cea\u554f\uff09\uff1a");
	    	w("Back Side (Answer):#\u30ab\u30fc\u30c9\u306e\u5f8c\u308d\uff08\u7b54\u3048\uff09\uff1a");
	    	
	    	// import/export stuff
	    	
	    	w("Click the button below to import cards from a text file.#\u4e0b\u306b\u3042\u308b\u30dc\u30bf\u30f3\u3092\u62bc\u3057\u3066\u3001\u30d5\u30a1\u30a4\u30eb\u304b\u3089\u30ab\u30fc\u30c9\u3092\u53d6\u308a\u8fbc\u3093\u3067\u4e0b\u3055\u3044\u3002");
	    	// Import instructions continue one display line per entry, with English breaks that
	    	// differ from where the second halves break.
	    	w("The file should be a plain text file with each line#\u53d6\u308a\u8fbc\u3081\u308b\u30d5\u30a1\u30a4\u30eb\u306f\u666e\u901a\u306e\u30c6\u30ad\u30b9\u30c8\u30d5\u30a1\u30a4\u30eb\u3067\u305d\u306e\u30d5\u30a1\u30a4\u30eb\u3067\u306f\u4e00\u5217\u305a\u3064\u306b");
	    	w("representing one card.  Card data fields should be#\u4e00\u679a\u305a\u3064\u306e\u30ab\u30fc\u30c9\u3092\u8868\u73fe\u3059\u308b\u3002\u305d\u306e\u5217\u306b\u30ab\u30fc\u30c9\u306e\u30c7\u30fc\u30bf\u306f\u30b3\u30f3\u30de\u3067\u5206\u3051\u3066\u4e0b\u3055\u3044\u3002");
	    	w("comma-delimited, in the following format:#\u3053\u3046\u3044\u3046\u5f62\u3067\u3059\uff1a");
	    	w("question,answer[,creation date,last review date, etc.]#\u8cea\u554f,\u7b54\u3048[,\u4f5c\u3063\u305f\u65e5,\u524d\u5fa9\u7fd2\u3057\u305f\u65e5, \u305d\u306e\u4ed6]");
	    	w("All data fields after \"answer\" are optional.  For examples,#\u7b54\u3048\u306e\u5f8c\u3067\u6b21\u306e\u30c7\u30fc\u30bf\u9818\u57df\u306f\u66f8\u304b\u306a\u304f\u3066\u3082\u3044\u3044\u3002");
	    	w("try exporting a stream and viewing the file output with a#\u7528\u4f8b\u3092\u898b\u305f\u304b\u3063\u305f\u3089\u3001\u30d5\u30a1\u30a4\u30eb\u3078\u30ab\u30fc\u30c9\u306e\u66f8\u304d\u51fa\u3057\u3092\u3057\u3066\u307f\u3066\u3001\u305d\u306e\u30d5\u30a1\u30a4\u30eb\u3092");
	    	w("text editor.#\u30c6\u30ad\u30b9\u30c8\u30a8\u30c7\u30a4\u30bf\u3067\u958b\u3044\u3066\u898b\u3066\u4e0b\u3055\u3044\u3002");
	    	w("You can also edit the xml data files used by Anki Stream by#\u305d\u3057\u3066\u30a2\u30f3\u30ad \u30b9\u30c8\u30ea\u30fc\u30e0\u306eXML\u30c7\u30fc\u30bf\u30d5\u30a1\u30a4\u30eb\u3092\u30c6\u30ad\u30b9\u30c8\u30a8\u30c7\u30a4\u30bf\u3067\u3082\u5909\u66f4");
	    	w("hand using a text editor. Please see web page for more info.#\u51fa\u6765\u307e\u3059\u3002\u8a73\u7d30\u3092\u7fd2\u3046\u305f\u3081\u306b\u30a6\u30a7\u30d6\u30da\u30fc\u30b8\u3092\u898b\u306b\u884c\u3063\u3066\u4e0b\u3055\u3044\u3002");
	    	w("Import only Question/Answers for each card.#\u8cea\u554f\u3068\u7b54\u3048\u306e\u30c7\u30fc\u30bf\u3057\u304b\u53d6\u308a\u8fbc\u307e\u306c\u3002");
	    	w("Import full History/Statistics for each card if available.#\u30ab\u30fc\u30c9\u306e\u6b74\u53f2\u3084\u7dcf\u8a08\u306e\u60c5\u5831\u304c\u3042\u308c\u3070\u5168\u3066\u53d6\u308a\u8fbc\u3080\u3002");
	    	w("Import from file...#\u30d5\u30a1\u30a4\u30eb\u304b\u3089\u53d6\u308a\u8fbc\u3080");
	    	w("Imported #\u30ab\u30fc\u30c9");
	    	w(" cards from #\u679a\u3092\u300c");
	    	w(".#\u300d\u3068\u3044\u3046\u30d5\u30a1\u30a4\u30eb\u304b\u3089\u53d6\u308a\u8fbc\u307f\u307e\u3057\u305f\u3002");
	    	w("Error importing cards from #\u30a8\u30e9\u30fc\uff1a\u300c");
	    	w(".#\u300d\u3068\u3044\u3046\u30d5\u30a1\u30a4\u30eb\u304b\u3089\u53d6\u308a\u8fbc\u3080\u4e8b\u304c\u51fa\u6765\u307e\u305b\u3093\u3067\u3057\u305f\u3002");
	    	
	    	// Export instructions follow the same one-line-per-entry layout as the import block
	    	// above.
	    	w("Cards will be exported to a comma-delimited text file that#\u30ab\u30fc\u30c9\u306f\u30b3\u30f3\u30de\u3067\u5206\u3051\u305f\u30c6\u30ad\u30b9\u30c8\u30d5\u30a1\u30a4\u30eb\u3078\u66f8\u304d\u51fa\u3059\u3002\u305d\u3057\u3066\u4ed6\u306e\u30b9\u30c8\u30ea\u30e0\u306b\u306f");
	    	w("can then be imported into other streams or edited by hand.#\u305d\u306e\u30d5\u30a1\u30a4\u30eb\u304b\u3089\u30ab\u30fc\u30c9\u3092\u53d6\u308a\u8fbc\u3080\u4e8b\u304c\u51fa\u6765\u307e\u3059\u3002\u307e\u305f\u306f\u305d\u306e\u30d5\u30a1\u30a4\u30eb\u3092\u5909\u66f4\u51fa\u6765\u307e\u3059\u3002");
	    	w("Export only Question/Answers for each card.#\u8cea\u554f\u3068\u7b54\u3048\u306e\u30c7\u30fc\u30bf\u3057\u304b\u66f8\u304d\u51fa\u3055\u306c\u3002");
	    	w("Export full History/Statistics for each card.#\u30ab\u30fc\u30c9\u306e\u6b74\u53f2\u3084\u7dcf\u8a08\u306e\u60c5\u5831\u3092\u5168\u3066\u66f8\u304d\u51fa\u3059\u3002");

	    	w("Export to file...#\u30d5\u30a1\u30a4\u30eb\u3078\u66f8\u304d\u51fa\u3059");
	    	w("Export Cards to File#\u30d5\u30a1\u30a4\u30eb\u3078\u30ab\u30fc\u30c9\u3092\u66f8\u304d\u51fa\u3059");
	    	w("Exporting...#\u66f8\u304d\u51fa\u3057\u4e2d");
	    	w("Importing...#\u53d6\u308a\u8fbc\u307f\u4e2d");
	    	w("Exported #\u30ab\u30fc\u30c9");
	    	w(" cards to #\u679a\u3092\u300c");
	    	w(".#\u300d\u3078\u66f8\u304d\u51fa\u3057\u307e\u3057\u305f\u3002");
	    	w("Error exporting cards to #\u30a8\u30e9\u30fc\uff1a\u30ab\u30fc\u30c9\u3092\u300c");
	    	w(".#\u300d\u3078\u66f8\u304d\u51fa\u3059\u4e8b\u304c\u51fa\u6765\u307e\u305b\u3093\u3067\u3057\u305f\u3002");

	    	w("Language changed to English.#\u8a00\u8a9e\u306f\u65e5\u672c\u8a9e\u306b\u5909\u308f\u308a\u307e\u3057\u305f\u3002");
	    	// The count in this key is literal text; it is not tied to any limit in this class.
	    	w("Can't select over 100 cards.#\u30ab\u30fc\u30c9\uff11\uff10\uff10\u679a\u4ee5\u4e0a\u306f\u9078\u629e\u51fa\u6765\u307e\u305b\u3093\u3002");
	    	w("Card#\u30ab\u30fc\u30c9");
	    	w("Streak#\u9023\u52dd");
	    	w("Total Right#\u5f53\u305f\u308a");
	    	w("Last Wrong#\u6700\u5f8c\u5931\u6557");
	    	w("Please click the new location for the cards on the stream.#\u30ab\u30fc\u30c9\u306e\u65b0\u3057\u3044\u5834\u6240\u3092\u30b9\u30c8\u30ea\u30fc\u30e0\u306e\u56f3\u306b\u6307\u3057\u3066\u4e0b\u3055\u3044\u3002");
	    	w("Card move cancelled.#\u30ab\u30fc\u30c9\u306e\u5f15\u8d8a\u3057\u306f\u30ad\u30e3\u30f3\u30bb\u30eb\u3055\u308c\u307e\u3057\u305f\u3002");
	    	w("Moved cards.#\u30ab\u30fc\u30c9\u3092\u5f15\u8d8a\u3057\u3057\u307e\u3057\u305f\u3002");
	    	w(" cards found.#\u679a\u898b\u3064\u3051\u307e\u3057\u305f\u3002");
	    	w("A tool for long term flash card review.#\u9577\u3044\u9593\u306e\u30d5\u30e9\u30c3\u30b7\u30e5\u30ab\u30fc\u30c9\u5fa9\u7fd2\u306e\u305f\u3081\u306e\u9053\u5177");
	    	w("Version 0.1.1#\u30d0\u30fc\u30b8\u30e7\u30f30.1.1");
	    	w("www.zaltarix.com");
	    	w("Last Updated 2008.09.02#\uff12\uff10\uff10\uff18\u5e74\uff10\uff19\u6708\uff10\uff12\u65e5\u30a2\u30c3\u30d7\u30c7\u30fc\u30c8\u3055\u308c\u307e\u3057\u305f");
	    	w("\u00a9 2008 by Jordan Sample#\u00a9 2008 Jordan Sample \u3088\u308a");
	    	w("Could not find or create the base ankistreamdata.dtd file.#\u57fa\u672c\u7684\u306a\u300cankistreamdata.dtd\u300d\u30d5\u30a1\u30a4\u30eb\u3092\u898b\u3064\u3051\u308b\u4e8b\u3082\u4f5c\u308c\u308b\u4e8b\u3082\u51fa\u6765\u307e\u305b\u3093\u3067\u3057\u305f\u3002");
	    	w("Could not create base ZaltaRix.xml data file.#\u57fa\u672c\u7684\u306a\u300cZaltaRix.xml\u300d\u30d5\u30a1\u30a4\u30eb\u3092\u898b\u3064\u3051\u308b\u4e8b\u3082\u4f5c\u308c\u308b\u4e8b\u3082\u51fa\u6765\u307e\u305b\u3093\u3067\u3057\u305f\u3002");
	    	w("Could not load data from default Anki Stream data file #\u30c7\u30d5\u30a9\u30eb\u30c8\u30d5\u30a1\u30a4\u30eb\u300c");
	    	w(".#\u300d\u304b\u3089\u30c7\u30fc\u30bf\u306f\u30ed\u30fc\u30c9\u3059\u308b\u4e8b\u304c\u51fa\u6765\u307e\u305b\u3093\u3067\u3057\u305f\u3002");
	    	w("This seems to be your first time using Anki Stream.#\u4eca\u306f\u30a2\u30f3\u30ad \u30b9\u30c8\u30ea\u30fc\u30e0\u3092\u4f7f\u3044\u59cb\u3081\u3066\u305d\u3046\u3067\u3059\u3002");
	    	w("Would you like to specify a file to store your first new stream in?#\u59cb\u3081\u3066\u306e\u30b9\u30c8\u30ea\u30fc\u30e0\u3068\u30ab\u30fc\u30c9\u3092\u4fdd\u5b58\u3059\u308b\u30d5\u30a1\u30a4\u30eb\u3092\u6307\u5b9a\u3057\u307e\u305b\u3093\u304b\uff1f");
	    	w("This is recommended.  If no other file is specified, the default ZaltaRix.xml file will be used.#\uff08\u6307\u5b9a\u3059\u308b\u65b9\u3092\u304a\u9032\u3081\u3044\u305f\u3057\u307e\u3059\u3002\u6307\u5b9a\u3057\u306a\u3044\u3068\u300cZaltaRix.xml\u300d\u3068\u3044\u3046\u30c7\u30d5\u30a9\u30eb\u30c8\u30d5\u30a1\u30a4\u30eb\u304c\u4f7f\u308f\u308c\u307e\u3059\u3002\uff09");
	    	w("Yes#\u306f\u3044");
	    	w("No#\u3044\u3044\u3048");
	    	w("Created new stream using stream file '#\u300c");
	    	w("'.#\u300d\u3092\u4f7f\u3063\u3066\u65b0\u3057\u3044\u30b9\u30c8\u30ea\u30fc\u30e0\u304c\u51fa\u6765\u307e\u3057\u305f\u3002");
	    	w("Please choose a file for your new stream.#\u65b0\u3057\u3044\u30b9\u30c8\u30ea\u30fc\u30e0\u306e\u305f\u3081\u306e\u30d5\u30a1\u30a4\u30eb\u3092\u6307\u5b9a\u3057\u3066\u4e0b\u3055\u3044\u3002");
	    	
	    	// instruction text
	    	w("        The stream is empty.#\u3000\u3000\u3000\u3000\u30b9\u30c8\u30ea\u30fc\u30e0\u306f\u7a7a\u865a\u3067\u3059\u3002");
	    	// The English sides keep leading spaces so the text lines up when shown, and the
	    	// second halves use full-width spaces for the same purpose.
	    	w("Please use the \"Add Cards\" button#\u5de6\u306b\u3042\u308b\u300c\u30ab\u30fc\u30c9\u3092\u4f5c\u3063\u3066\u5165\u308c\u308b\u300d\u3092\u62bc\u3057\u3066");
	    	w("   on the left to add some cards.#\u3000\u3000\u3000\u65b0\u3057\u3044\u30ab\u30fc\u30c9\u3092\u5165\u308c\u3066\u4e0b\u3055\u3044\u3002");
	    	
	    	// A long walkthrough split across twelve entries; the entry ending in "present if you
	    	// miss them." has a single space as its second half.
	    	w("Now that you've added cards, you should see them#\u30ab\u30fc\u30c9\u3092\u5165\u308c\u3066\u304b\u3089\u53f3\u306b\u3042\u308b\u30b9\u30c8\u30ea\u30fc\u30e0\u306e\u56f3\u306b");
	    	w("as white lines in the Stream diagram on the right.#\u767d\u3044\u7dda\u306e\u3088\u3046\u306b\u305d\u308c\u306e\u8868\u793a\u304c\u73fe\u308c\u307e\u3059\u3002");
	    	w("If you watch for a while you will notice they slowly#\u3057\u3070\u3089\u304f\u898b\u308b\u3068\u305d\u308c\u306f\u9045\u304f\u4e0b\u3078\u6d41\u308c\u307e\u3059\u3001");
	    	w("flow downward, toward the \"past\".  When they pass#\u300c\u904e\u53bb\u300d\u306e\u65b9\u3078\u3002\u300c\u4eca\u300d\u306e\u8868\u793a\u3092\u8d8a\u3048\u308b\u3068");
	    	w("the \"current time\" marker, it is time to review them.#\u5fa9\u7fd2\u3059\u308b\u3079\u304d\u3067\u3059\u3002\u305d\u306e\u305f\u3081\u306b");
	    	w("Click the \"Begin Review\" button in the lower left to#\u5de6\u4e0b\u306b\u3042\u308b\u300c\u5fa9\u7fd2\u3057\u59cb\u3081\u308b\u300d\u3068\u3044\u3046\u30dc\u30bf\u30f3");
	    	w("do this.  As you review, you will notice the cards#\u3092\u62bc\u3057\u3066\u4e0b\u3055\u3044\u3002\u5fa9\u7fd2\u3057\u306a\u304c\u3089\u3001\u5f53\u305f\u3063\u305f\u30ab\u30fc\u30c9");
	    	w("are scheduled further and further into the future as#\u304c\u3069\u3093\u3069\u3093\u9060\u304f\u5c06\u6765\u306b\u4e88\u5b9a\u3059\u308b\u4e8b\u3092\u898b\u3048\u307e\u3059\u3002");
	    	w("you correctly answer them, and scheduled back to the#\u5916\u308c\u305f\u30ab\u30fc\u30c9\u306f\u73fe\u5728\u307e\u3067\u623b\u3057\u3066\u304d\u307e\u3059\u3002");
	    	w("present if you miss them.# ");
	    	w("Try clicking the \"Begin Review\" button in the lower#\u4eca\u304b\u3089\u5de6\u4e0b\u306b\u3042\u308b\u300c\u5fa9\u7fd2\u3057\u59cb\u3081\u308b\u300d\u30dc\u30bf\u30f3\u3092\u3061\u3087\u3063\u3068");
	    	w("left now to see how it works.  Have fun!#\u62bc\u3057\u3066\u307f\u3066\u4e0b\u3055\u3044\u3002\u697d\u3057\u3093\u3067\u4e0b\u3055\u3044\uff01");
	    	
	    	// other
	    	w("Saving...#\u4fdd\u5b58\u3055\u308c\u3066\u3044\u307e\u3059\u2026");
	    	
	    	// Closing the writer flushes the table and closes the caller's target stream.
	    	osw.close();
		}
		finally {
			// Runs after either path, including when the default writing throws.
			if (jf != null)
				jf.close();
		}
    }
	
	/**
	 * Appends one line to whatever osw currently holds, ending it with CRLF; w("") therefore
	 * writes just "\r\n", which gives the blank separator lines in the DTD and XML output.
	 */
	private static void w(String s) throws IOException
	{
		// Any IOException from the writer propagates to the calling Create method, which passes it
		// on to its own caller once the finally block has run.
		osw.write(s + "\r\n");
	}
}
