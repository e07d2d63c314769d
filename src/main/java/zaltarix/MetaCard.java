package zaltarix;

import java.awt.Component;

import net.n3.nanoxml.IXMLElement;

/**
* Essentially an abstract class.  Subclasses may extend this to store
* extra data.
*/
public abstract class MetaCard
{
	/**
	 * Null until setXML runs, so the no-argument constructor leaves every accessor unusable until
	 * then.
	 */
	protected IXMLElement xml;

	public MetaCard()
	{

	}

	/**
	 * initializeFromCData is called from here, before subclass field initializers run, so it
	 * cannot rely on them.
	 */
	public MetaCard(IXMLElement newxml)
	{
		setXML(newxml);
	}

	public int getID()
	{
		// Returns -1 when the element has no id attribute.
		return xml.getAttribute("id", -1);
	}

	public String getType()
	{
		return xml.getAttribute("type", "undefined");
	}

	/**
	* Get the question text of this card.
	*/
	public abstract String getQuestion();

	/**
	* Get the answer text of this card.
	*/
	public abstract String getAnswer();

	public void setXML(IXMLElement nXML)
	{
		xml = nXML;
		initializeFromCData();
	}

	public IXMLElement getXML()
	{
		return xml;
	}

	public void setType(String newval)
	{
		xml.setAttribute("type", newval);
	}

	public void setID(int newID)
	{
		xml.setAttribute("id", String.valueOf(newID));
	}

	/**
	 * Changes only the XML content; parsed state is not rebuilt until setXML is called again.
	 */
	public void setContents(String newcontents)
	{
		xml.setContent(newcontents);
	}

	//Implementing classes should use their initialized CDATA to set themselves up for use.
	public abstract void initializeFromCData();

	public abstract MetaCardDisplayPanel getDisplayPanel();
	public abstract MetaCardDisplayPanel getEditPanel();
	public abstract MetaCardDisplayPanel getEditPanel(Component owner);
	public abstract MetaCardDisplayPanel getEditPanel(Component owner, Stream mystream);

} //end of class
