package zaltarix;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.XMLElement;

/**
* This class is used to store user-specific preferences.
*/

public class Preferences
{
	/**
	* This data structure stores the user's preferences.
	*/
	IXMLElement xml;

	/**
	* Default constructor
	*/
	public Preferences()
	{
		xml = new XMLElement("preferences");
		setValue("firststartup", "no");
		setValue("defaultstreamfile", "ZaltaRix.xml");
		setValue("opendefaultstreamfileonstartup", "yes");
		setValue("language", "0");
	}

	/**
	* This is a copy constructor used for saving and restoring yet not altering
	* settings.
	*/
	public Preferences(Preferences sourceprefs)
	{
		// Built fresh, so later changes to the copy do not touch the source.
		xml = new XMLElement("preferences");
		setValue("defaultstreamfile", sourceprefs.getDefaultStreamFile());
		setValue("opendefaultstreamfileonstartup", sourceprefs.getOpenDefaultStreamFileOnStartup() ? "yes" : "no");
		setValue("language", String.valueOf(sourceprefs.getLanguage()));
		// do not copy the firststartup flag.
	}

	/**
	* Constructor, for fetching user preferences stored on disk.
	*/
	public Preferences(IXMLElement iXML)
	{
		// Wraps the given element directly; setters and missing-tag getters write into it.
		xml = iXML;
	}

	public String getDefaultStreamFile()
	{
		IXMLElement tag = xml.getFirstChildNamed("defaultstreamfile");
		if (tag == null)
		{
			// Writes the default back so the saved XML gains the missing tag.
			setValue("defaultstreamfile", "ZaltaRix.xml");
			return "ZaltaRix.xml";
		}
		return tag.getAttribute("value", "ZaltaRix.xml");
	}

	public IXMLElement toXML()
	{
		return xml;
	}

	private void setValue(String tagname, String value)
	{
		IXMLElement tag = xml.getFirstChildNamed(tagname);
		if (tag == null)
		{
			tag = new XMLElement(tagname);
			xml.addChild(tag);
		}
		tag.setAttribute("value", value);
	}

	/**
	* This returns a generic string value for a preference.
	* If you use this method to access tags, it is the programmer's responsibility to
	* know what those values mean, and how they should be interpreted.  The
	* structure of a preference is: <tagname value = "whatever" />
	*/
	private String getValue(String tagname)
	{
		IXMLElement tag = xml.getFirstChildNamed(tagname);
		// Returns the empty string when the tag has no value attribute.
		return tag.getAttribute("value", "");
	}

	public boolean getOpenDefaultStreamFileOnStartup()
	{
		IXMLElement tag = xml.getFirstChildNamed("opendefaultstreamfileonstartup");
		if (tag == null)
		{
			setValue("opendefaultstreamfileonstartup", "yes");
			return true;
		}
		// Only the exact text "yes" is true; a missing attribute counts as yes, any other text as
		// no.
		if ((tag.getAttribute("value", "yes")).compareTo("yes") == 0)
			return true;
		return false;
	}

	public boolean getFirstStartup()
	{
		IXMLElement tag = xml.getFirstChildNamed("firststartup");
		if (tag == null)
		{
			// Returns true but records "no", so only the first call on a missing tag reports first
			// startup.
			setValue("firststartup", "no");
			return true;
		}
		if ((tag.getAttribute("value", "yes")).compareTo("yes") == 0)
			return true;
		return false;
	}

	public int getLanguage()
	{
		IXMLElement tag = xml.getFirstChildNamed("language");
		if (tag == null)
		{
			setValue("language", "0");
			return 0;
		}
		int rval = 0;
		try
		{
			rval = Integer.parseInt(tag.getAttribute("value", "0"));
		}
		catch (Exception e)
		{
			// Unparseable text falls back to 0 without rewriting the stored value.
			rval = 0;
		}
		return rval;
	}

	public void setLanguage(int newval)
	{
		setValue("language", String.valueOf(newval));
	}

	public void setFirstStartup(boolean newval)
	{
		String setval = "yes";
		if (!newval)
			setval = "no";
		setValue("firststartup", setval);
	}

	public void setDefaultStreamFile(String newval)
	{
		setValue("defaultstreamfile", newval);
	}

	public void setOpenDefaultStreamFileOnStartup(boolean newval)
	{
		String setval = "yes";
		if (!newval)
			setval = "no";
		setValue("opendefaultstreamfileonstartup", setval);
	}

} //end of Preferences class
