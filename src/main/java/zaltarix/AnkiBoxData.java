/*
 * Holds an XML tree rooted at ankiboxdata, with the preferences, box and card set objects parsed
 * from its children, and reads and writes that tree as a file. loadDataFromFile parses a file with
 * the "UNICODE" charset and returns null on any failure. Each setter replaces a child tag and its
 * matching object together, so the tree and the fields stay in step. saveTagToFile loads the
 * existing file, swaps in one tag and rewrites the whole file.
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

public class AnkiBoxData {
  private IXMLElement xml;
  private Preferences prefs;
  private Box box;
  private CardSet cardset;

  /**
   * Only the first preferences, box and cardset child is read. A missing child leaves its field
   * null, and a RuntimeException from parsing one is passed on to the caller.
   */
  public AnkiBoxData(IXMLElement newxml) throws RuntimeException {
    xml = newxml;
    prefs = null;
    box = null;
    cardset = null;

    IXMLElement ptag = xml.getFirstChildNamed("preferences");
    IXMLElement btag = xml.getFirstChildNamed("box");
    IXMLElement ctag = xml.getFirstChildNamed("cardset");

    if(ptag != null)
      prefs = new Preferences(ptag);
    if(btag != null)
      box = new Box(btag);
    if(ctag != null)
      cardset = new CardSet(ctag);
  }

  /**
   * An empty root with no children, used by saveTagToFile when no valid file could be loaded.
   */
  public AnkiBoxData() {
    xml = new XMLElement("ankiboxdata");
    prefs = null;
    box = null;
    cardset = null;
  }

  // note: failing to load data doesn't necessarily mean that the file doesn't exist, it could be corrupted
  public static AnkiBoxData loadDataFromFile(String filename) {
    IXMLParser parser;
    try {
      // Any failure to create the parser is reported as null, like every other failure in this
      // method.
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
      // The charset matches the one saveTagToFile writes with, so files it writes can be read back
      // here.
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
    
    // The root must be named ankiboxdata, compared ignoring case; any other root gives null.
    if(readxml.getFullName().compareToIgnoreCase("ankiboxdata") != 0) {
      return null;
    }

    try {
      AnkiBoxData output = new AnkiBoxData(readxml);
      return output;
    } catch(RuntimeException re) {
      return null;
    }
  }

  public IXMLElement getPreferencesTag() {
    return xml.getFirstChildNamed("preferences");
  }
  
  public IXMLElement getBoxTag() {
    return xml.getFirstChildNamed("box");
  }

  public IXMLElement getCardSetTag() {
    return xml.getFirstChildNamed("cardset");
  }
  
  public Preferences getPreferences() {
    return prefs;
  }

  public Box getBox() {
    return box;
  }

  public CardSet getCardSet() {
    return cardset;
  }
  
  /**
   * Removes the first existing preferences child before adding the new one, so repeated calls keep
   * a single such child. The argument must not be null, since its toXML is called.
   */
  public void setPreferences(Preferences newprefs) {
    IXMLElement oldprefs = xml.getFirstChildNamed("preferences");
    if(oldprefs != null) xml.removeChild(oldprefs);
    xml.addChild(newprefs.toXML());
    prefs = newprefs;
  }

  public void setBox(Box newbox) {
    IXMLElement oldbox = xml.getFirstChildNamed("box");
    if(oldbox != null) xml.removeChild(oldbox);
    xml.addChild(newbox.toXML());
    box = newbox;
  }

  public void setCardSet(CardSet newset) {
    IXMLElement oldset = xml.getFirstChildNamed("cardset");
    if(oldset != null) xml.removeChild(oldset);
    xml.addChild(newset.toXML());
    cardset = newset;
  }

  // returns true on success
  // if possible, load an existing ankiboxdata file and add the given tag to it (overwrite
  // any existing tag of the same name)
  // if the file's not there or the XML isn't valid, create a new ankiboxdata tag so that we have something
  // valid to save
  public static boolean saveTagToFile(IXMLElement tag, File file) {
    // Example: a tag named Box, in any case, replaces the box child. A tag with any other name
    // changes nothing, yet the file is still rewritten.
    String fullname = tag.getFullName();
    AnkiBoxData lbd = loadDataFromFile(file.getAbsolutePath());
    if(lbd == null) {
      lbd = new AnkiBoxData();
    }
    if(fullname.compareToIgnoreCase("preferences") == 0) {
      lbd.setPreferences(new Preferences(tag));
    } else if(fullname.compareToIgnoreCase("box") == 0) {
      lbd.setBox(new Box(tag));
    } else if(fullname.compareToIgnoreCase("cardset") == 0) {
      lbd.setCardSet(new CardSet(tag));
    }
    
    OutputStreamWriter osw;
    try {
      // Opening the stream truncates the file, which is why its contents were loaded first.
      FileOutputStream fos = new FileOutputStream(file);
      osw = new OutputStreamWriter(fos, "UNICODE");
    } catch(Exception e) {
      return false;
    }
    
    XMLWriter writer = new XMLWriter(osw);
    
    try {
      // The XML declaration and DOCTYPE are written by hand before XMLWriter writes the root
      // element.
      osw.write("<?xml version=\"1.0\"?>\r\n\r\n");
      osw.write("<!DOCTYPE ankiboxdata SYSTEM \"ankiboxdata.dtd\">");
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
