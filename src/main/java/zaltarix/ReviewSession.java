/*
 * Holds one review session's date and its right and wrong counts, and formats them as a score
 * line.
 */
package zaltarix;

/**
* Record of a review session: its date and the counts of right and wrong answers.
*/

public class ReviewSession
{
	public String date;
	public int right, wrong;

	public ReviewSession(String newDate, String newRight, String newWrong)
	{
		date = newDate;
		try
		{
			// Text that is not a number counts as zero, here and for wrong.
			right = Integer.parseInt(newRight);
		}
		catch (NumberFormatException nfe)
		{
			right = 0;
		}
		try
		{
			wrong = Integer.parseInt(newWrong);
		}
		catch (NumberFormatException nfe)
		{
			wrong = 0;
		}
	}

	public ReviewSession(String newDate, int newRight, int newWrong)
	{
		date = newDate;
		right = newRight;
		wrong = newWrong;
	}

	public String getDate()
	{
		return date;
	}

	public int getRight()
	{
		return right;
	}

	public int getWrong()
	{
		return wrong;
	}

	public int getTotal()
	{
		return right + wrong;
	}

	public String getReviewStatusString()
	{
		Float rightValue = (float) getRight();
		Float totalValue = (float) (getRight() + getWrong());
		// The percentage is truncated, so 2 right and 1 wrong gives 66, not 67. With no answers,
		// 0/0 is NaN, which converts to 0 and gives "0 / 0 (0 %)".
		int percentCorrect = new Float((rightValue.floatValue() / totalValue.floatValue() * 100.0)).intValue();
		String s = "";
		s += getRight();
		s += " / ";
		s += (getRight() + getWrong());
		s += " (";
		s += percentCorrect;
		s += " %)";
		return s;
	}
} //end of class
