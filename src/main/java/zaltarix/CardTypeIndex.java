package zaltarix;

/**
* Maps the type attribute of a metacard to the class that handles it.
*/
public class CardTypeIndex
{
	public static String getClassName(String cardType)
	{
		if (cardType.compareTo("basic") == 0)
			return BasicCard.class.getName();
		return null;
	}
}
