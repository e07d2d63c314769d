/*
 * Holds an XML tree rooted at ankistreamdata, with optional preferences, cardset, stream and box
 * children and the objects parsed from them, and loads and saves that tree as a file. Each setter
 * removes the old child tag, stores the new object and, unless it is null, adds its XML, so the
 * tree and the fields change together. getCardContainer and setCardContainer treat the stream and
 * the box as one slot, with the stream taking precedence. saveTagToFile merges one tag into
 * whatever the file already holds and rewrites it.
 */
package zaltarix;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.IXMLParser;
import net.n3.nanoxml.IXMLReader;
import net.n3.nanoxml.StdXMLReader;
import net.n3.nanoxml.XMLElement;
import net.n3.nanoxml.XMLParserFactory;
import net.n3.nanoxml.XMLWriter;

public class ZaltaRixData {
  private IXMLElement xml;
  private Preferences prefs;
  private CardSet cardset;
  private Stream stream;
  private Box box;

  /**
   * Each of the four children is optional, and only the first of each name is read. A missing
   * child leaves its field null, and RuntimeExceptions from parsing reach the caller.
   */
  public ZaltaRixData(IXMLElement newxml) throws RuntimeException {
    xml = newxml;
    prefs = null;
    cardset = null;
    stream = null;
    box = null;

    IXMLElement ptag = xml.getFirstChildNamed("preferences");
    IXMLElement ctag = xml.getFirstChildNamed("cardset");
    IXMLElement stag = xml.getFirstChildNamed("stream");
    IXMLElement btag = xml.getFirstChildNamed("box");

    if(ptag != null)
      prefs = new Preferences(ptag);
    if(ctag != null)
      cardset = new CardSet(ctag);
    if(stag != null)
      stream = new Stream(stag);
    if(btag != null)
      box = new Box(btag);
  }

  /**
   * An empty root used by saveTagToFile when the file could not be loaded.
   */
  public ZaltaRixData() {
    xml = new XMLElement("ankistreamdata");
    prefs = null;
    cardset = null;
    stream = null;
    box = null;
  }

  // note: failing to load data doesn't necessarily mean that the file doesn't exist, it could be corrupted
  public static ZaltaRixData loadDataFromFile(String filename) {
    IXMLParser parser;
    try {
      parser = XMLParserFactory.createDefaultXMLParser();
    } catch(ClassNotFoundException cnfe) {
      return null;
    } catch(IllegalAccessException iae) {
      return null;
    } catch(InstantiationException ie) {
      return null;
    }
    
    IXMLElement readxml; // this will contain the data loaded from disk
    FileInputStream fis = null;
    try {
      fis = new FileInputStream(filename);
      // Uses the same charset that saveTagToFile writes with, so saved files read back.
      InputStreamReader isr = new InputStreamReader(fis, "UNICODE");
      IXMLReader reader = new StdXMLReader(isr);
      
      parser.setReader(reader);
      
      readxml = (IXMLElement)parser.parse();
    } catch(Exception e) {
      return null;
    } finally {
      try {
        if(fis != null) fis.close();
      } catch(IOException ioe) {
      }
    }
    
    // Only a non-null root named ankistreamdata, ignoring case, is accepted. Anything else, or a
    // RuntimeException while building the objects, gives null.
    if(readxml != null && readxml.getFullName().compareToIgnoreCase("ankistreamdata") == 0) {
        try {
          ZaltaRixData output = new ZaltaRixData(readxml);
          return output;
        } catch(RuntimeException re) {
          return null;
        }
    }
    return null;
  }

  public IXMLElement getPreferencesTag() {
    return xml.getFirstChildNamed("preferences");
  }
  
  public IXMLElement getCardSetTag() {
    return xml.getFirstChildNamed("cardset");
  }
  
  public IXMLElement getStreamTag() {
    return xml.getFirstChildNamed("stream");
  }
  
  public IXMLElement getBoxTag() {
    return xml.getFirstChildNamed("box");
  }

  public Preferences getPreferences() {
    return prefs;
  }

  public CardSet getCardSet() {
    return cardset;
  }

  /**
   * Returns the stream whenever one is set; otherwise returns the box, which may itself be null.
   */
  public CardContainer getCardContainer() {
    if(stream != null) return getStream();
    else return getBox();
  }

  public Stream getStream() {
    return stream;
  }

  public Box getBox() {
    return box;
  }
  
  /**
   * Passing null removes the tag and clears the field without adding anything.
   */
  public void setPreferences(Preferences newprefs) {
    IXMLElement oldprefs = xml.getFirstChildNamed("preferences");
    if(oldprefs != null) xml.removeChild(oldprefs);
    prefs = newprefs;
    if(newprefs == null) return;
    xml.addChild(newprefs.toXML());
  }

  public void setCardSet(CardSet newset) {
    IXMLElement oldset = xml.getFirstChildNamed("cardset");
    if(oldset != null) xml.removeChild(oldset);
    cardset = newset;
    if(newset == null) return;
    xml.addChild(newset.toXML());
  }
  
  public void setCardContainer(CardContainer newcc) {
    // Any container that is not a Stream is cast to Box, and null also takes this branch, clearing
    // both. Setting a stream leaves an existing box in place, and getCardContainer then returns
    // the stream.
    if(newcc instanceof Stream) setStream((Stream)newcc);
    else { setStream(null); setBox((Box)newcc); }
  }

  public void setStream(Stream newstream) {
    // remove every existing stream tag, retrying a limited number of times if removal fails
    int tries = 10;
    // Unlike the other setters, this removes every stream child. The non-short-circuit & evaluates
    // both sides. tries counts down from 10, so at most 11 removals are attempted, with a 500 ms
    // pause after each one that throws NullPointerException.
    while(xml.getFirstChildNamed("stream") != null & tries >= 0) {
      try {
        xml.removeChild(xml.getFirstChildNamed("stream"));
      } catch(NullPointerException npe) {
        try { Thread.sleep(500); } catch(InterruptedException e) { }
      }
      tries--;
    }
    stream = newstream;
    if(newstream == null) return;
    xml.addChild(newstream.toXML());
  }

  public void setBox(Box newbox) {
    IXMLElement oldbox = xml.getFirstChildNamed("box");
    if(oldbox != null) xml.removeChild(oldbox);
    box = newbox;
    if(newbox == null) return;
    xml.addChild(newbox.toXML());
  }

  // returns true on success
  // if possible, load an existing ankistreamdata file and add the given tag to it (overwrite
  // any existing tag of the same name)
  // if the file's not there or the XML isn't valid, create a new ankistreamdata tag so that we have something
  // valid to save
  public static boolean saveTagToFile(IXMLElement tag, File file) {
    // Handles tags named preferences, stream, cardset or box, ignoring case. Other names leave the
    // loaded data unchanged, but the file is still rewritten.
    String fullname = tag.getFullName();
    ZaltaRixData lbd = loadDataFromFile(file.getAbsolutePath());
    if(lbd == null) {
      lbd = new ZaltaRixData();
    }
    if(fullname.compareToIgnoreCase("preferences") == 0) {
      lbd.setPreferences(new Preferences(tag));
    } else if(fullname.compareToIgnoreCase("stream") == 0) {
      lbd.setStream(new Stream(tag));
    } else if(fullname.compareToIgnoreCase("cardset") == 0) {
      lbd.setCardSet(new CardSet(tag));
    } else if(fullname.compareToIgnoreCase("box") == 0) {
      lbd.setBox(new Box(tag));
    }
    
    OutputStreamWriter osw;
    try {
      // Opening truncates the file, so its previous contents had to be loaded first.
      FileOutputStream fos = new FileOutputStream(file);
      osw = new OutputStreamWriter(fos, "UNICODE");
    } catch(Exception e) {
      return false;
    }
    
    XMLWriter writer = new XMLWriter(osw);
    
    try {
      // The declaration and DOCTYPE are written by hand ahead of the root element from XMLWriter.
      // On a write error the writer is closed and false is returned.
      osw.write("<?xml version=\"1.0\"?>\r\n\r\n");
      osw.write("<!DOCTYPE ankistreamdata SYSTEM \"ankistreamdata.dtd\">");
      osw.write("\r\n\r\n");
      writer.write(lbd.xml, true);
      
      osw.close();
    } catch(IOException ioe) {
      try {
        osw.close();
      } catch(IOException ioe2) {
      }
      return false;
    }
    
    return true;
  }

}
