/*
 * Wraps a "cardset" XML element whose "metacard" children, keyed by an integer "id" attribute, are
 * the cards. Lookups scan the children in order and use the first match. getMetaCard maps a
 * child's "type" to a class through CardTypeIndex and instantiates it reflectively. The replace
 * and insert operations rebuild a new root element, so the set's element changes identity.
 */
package zaltarix;

import java.util.Iterator;
import java.util.Vector;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.XMLElement;

public class CardSet
{
	private IXMLElement xml;

	//* cardsets are "wrappers" for a builtin pile of cards, and can have
	//    some "wrapper stuff" along for the ride as well.

	public CardSet(IXMLElement newXML)
	{
		xml = newXML;
	}

	public CardSet()
	{
		xml = new XMLElement("cardset");
		xml.setAttribute("name", "New Card Set");
	}

	public String getName()
	{
		return xml.getAttribute("name", "New Card Set");
	}

	public IXMLElement toXML()
	{
		return xml;
	}

	public void setName(String newval)
	{
		if(newval == null || newval.length() == 0)
			return;

		xml.setAttribute("name", newval);
	}

	public int getCardCount()
	{
		// Counts only metacard children and ignores any other child element.
		return xml.getChildrenNamed("metacard").size();
	}

	public MetaCard getMetaCard(int metaCardID)
	{
		MetaCard output = null;
		IXMLElement mcTag = getMetaCardTag(metaCardID);

		if(mcTag == null)
			return null;

		// Any lookup or reflection failure, including a class that is not a MetaCard, gives null
		// rather than an exception.
		String cardType = mcTag.getAttribute("type","unknown");
		String className = CardTypeIndex.getClassName(cardType);
		Class c = null;
		if(className == null)
			return null;

		try
		{
			c = getClass().getClassLoader().loadClass(className);
			output = (MetaCard)(c.newInstance());
			output.setXML(mcTag);
			return output;
		}
		catch(ClassNotFoundException cnfe)
		{
			return null;
		} catch (InstantiationException ie) {
			return null;
		} catch (IllegalAccessException iae) {
			return null;
		} catch (Exception e) {
            return null;
        }
	}

	private IXMLElement getMetaCardTag(int metaCardID)
	{
		// A metacard without an id counts as id -1.
		Iterator i = xml.getChildrenNamed("metacard").iterator();

		IXMLElement output = null;
		do
		{
			if(!i.hasNext())
				return null;
			output = (IXMLElement)i.next();
		}
		while(metaCardID != output.getAttribute("id", -1));

		return output;
	}

	public IXMLElement removeMetaCard(int metaCardID)
	{
		Iterator i = xml.getChildrenNamed("metacard").iterator();

		IXMLElement output = null;
		do
		{
			if(!i.hasNext())
				return null;
			output = (IXMLElement)i.next();
		}
		while(metaCardID != output.getAttribute("id", -1));

		xml.removeChild(output);

		return output;
	}

	public int getNextAvailableID()
	{
		Iterator i = xml.getChildrenNamed("metacard").iterator();
		IXMLElement curmc;
		// An empty set gives 0. The result is one past the highest id, so gaps left by removals
		// are not reused.
		int highestid = -1;
		int curmcid;

		while(i.hasNext())
		{
			curmc = (IXMLElement)i.next();
			curmcid = curmc.getAttribute("id", -1);

			if(curmcid > highestid)
				highestid = curmcid;
		}

		return (highestid + 1);
	}

	public IXMLElement addMetaCard(MetaCard mc)
	{
		// Looks the id up again after appending, so if the id is a duplicate the earlier metacard
		// is returned, not the one just added.
		xml.addChild(mc.getXML());

		return getMetaCardTag(mc.getID());
	}

	//rebuilds the xml tree, putting the new metacard in place of the first
	//element with a matching id; the order of the other elements is kept.

	public boolean replaceMetaCard(MetaCard mc)
	{
		// Builds a fresh root that carries only the name, so other root attributes are dropped. An
		// element obtained from an earlier toXML is no longer this set's element. Every child is
		// re-added in order.
		String name = getName();
		Vector v = xml.getChildren();
		xml = new XMLElement("cardset");
		xml.setAttribute("name", name);
		Iterator i = v.iterator();
		IXMLElement e;
		boolean replaced = false;

		while(i.hasNext())
		{
			e = (IXMLElement)i.next();
			if(e.getAttribute("id", -1) == mc.getID() && !replaced)
			{
				xml.addChild(mc.getXML());
				replaced = true;
			}
			else xml.addChild(e);
		}

		return replaced;
	}

	public boolean insertMetaCardAfter(MetaCard mc, int afterCardID)
	{
		// Uses the same rebuild as replaceMetaCard. The new metacard goes right after the first
		// child with id afterCardID, and nothing is added when no child matches.
		String name = getName();
		Vector v = xml.getChildren();
		xml = new XMLElement("cardset");
		xml.setAttribute("name", name);
		Iterator i = v.iterator();
		IXMLElement e;
		boolean added = false;

		while(i.hasNext())
		{
			e = (IXMLElement)i.next();
			xml.addChild(e);
			if(e.getAttribute("id", -1) == afterCardID && !added)
			{
				xml.addChild(mc.getXML());
				added = true;
			}
		}

		return added;
	}

	public StreamCard CreateCard(int metaCardID)
	{
		// Sets only the id and does not touch this set's XML.
		StreamCard output = new StreamCard();
		output.setID(metaCardID);

		return output;
	}
}
