/*
 * Card operations shared by card types: XML conversion, ID, creation, review and wrong dates,
 * streak, and lifetime right and wrong counts.
 */
package zaltarix;

import net.n3.nanoxml.IXMLElement;

public interface CommonCard {

  public IXMLElement toXML();
  
  public int getID();
  public String getLastReviewDate();
  public String getLastWrongDate();
  public int getStreak();
  public int getLifetimeRights();
  public int getLifetimeWrongs();
  public String getCreationDate();
  public void setID(int newvalue);
  public String getDateString();
}
