package zaltarix;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

// We use the font controller to get a suitable Unicode font

public final class FontController {
  
  // Returns a Unicode capable font
  public static Font getUnicodeFont() {      
    
    Font[] allfonts;
    
    allfonts =
      GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();      

    Vector goodfonts = new Vector();
    int fontcount = 0;
    
    // Sample character a Unicode font must be able to display
    String sample = "\u4E00";
    
    // Gather list of fonts that can display the sample
    for(int j=0; j<allfonts.length; j++) {                
      // canDisplayUpTo returns -1 only when every character of the string can be shown.
      if(allfonts[j].canDisplayUpTo(sample)==-1) {        
        goodfonts.add(allfonts[j]);
      }
    }

    // Enough to claim unicode font support?
    if(goodfonts.size()>0) {

      // We have at least one unicode font
      // Look for a better default
      Font[] testedFonts = new Font[] {
        new Font("Dialog.plain", Font.PLAIN, 16),
        new Font("MS UI Gothic", Font.PLAIN, 16),
        new Font("Serif.plain", Font.PLAIN, 15),
        new Font("SansSerif.plain", Font.PLAIN, 15),
      };

      // Look for target present on test list
      for(Iterator i = Arrays.asList(testedFonts).iterator();
        i.hasNext(); ) {
        // Candidates are tried in list order, so the first one whose name matches a capable font
        // wins.
        Font f = (Font)i.next();

        // See if desired font present in list
        if(containsMatching(goodfonts, f.getName()) )
          return f;            
      }

      // None of the preferred fonts can display the sample
      // Fall back to returning the first font that can display
      return (Font)goodfonts.get(0);
    }            
    
    // No font can display the sample
    // Fall back to returning the first font
    return allfonts[0];
  }

  // Checks whether the vector holds a font with the given name
  public static boolean containsMatching(Vector v, String fontname) {

    for(Iterator i=v.iterator(); i.hasNext(); ) {      
      Font f = (Font)i.next();
      // Names are compared ignoring case.
      if(f.getName().compareToIgnoreCase(fontname)==0) return true;
    }
    return false;
  }

  public static Font getSizedFont(float size) {
    // Each call rescans every installed font through getUnicodeFont.
    return getUnicodeFont().deriveFont(size);
  }

  public static Font getBigFont() {
    // Three times the base size, for example 16 gives 48.
    return getSizedFont((float)(getUnicodeFont().getSize()*3.0));
  }

  // Sets the given font for every font entry in the UI defaults
  public static void setDefaultFonts(Font targetfont) {

    UIDefaults defaults = UIManager.getDefaults();
    for (Enumeration keys = defaults.keys(); keys.hasMoreElements();) {
      Object key = keys.nextElement();

      Object value = defaults.get(key);

      if (value != null && value instanceof Font) {

        // Removing the key lets getFont fall back to the look-and-feel value. Only keys that still
        // resolve to a font are replaced with the target font.
        UIManager.put(key, null);
        Font font = UIManager.getFont(key);

        if (font != null) {
          UIManager.put(key, new FontUIResource(targetfont));
        }
      }
    }
  }
}
