package zaltarix;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.Vector;

/*
 * Each line of the loaded string data holds one string per language,
 * separated by #'s; the first line lists the supported languages. The
 * language in use is chosen with setLanguage. When a string is asked for,
 * the array of strings in that line is located, and the string specific to
 * the current language is provided.
 */
public class Strings
{
	private static Vector s = new Vector();
	private static int current_language = 0;

	/**
	 * A failed read is ignored and leaves s holding whatever lines were read before it, so get
	 * falls back or returns its error text.
	 */
	public static void load(ByteArrayOutputStream baos)
	{
		/*
		 * Reads strings from the given byte stream.
		 */
		s.clear();
		try
		{
			ByteArrayInputStream bais = 
			    new ByteArrayInputStream(baos.toByteArray());
			InputStreamReader isr =
				new InputStreamReader(
					bais, "UNICODE");
			StringBuffer sb = new StringBuffer();
			while (true)
			{
				int c = isr.read();
				if (c == -1)
					break;
				sb.append((char)c);
			}
			StringReader sr =
				new StringReader(sb.toString());
			BufferedReader br = 
				new BufferedReader(sr);
			{
				String line = br.readLine();
				while (line != null)
				{
					// split drops trailing empty fields. A line ending in "#" therefore gives a
					// shorter array, and get falls back to language 0 for the missing entries.
					s.add(line.split("#"));
					line = br.readLine();
				}
			}
			br.close();
		}
		catch (Exception e)
		{
		}
	}
	public static void load(String filename)
	{
		/*
		 * Reads strings from the given file.
		 */
		s.clear();
		FileInputStream fis = null;
		try
		{
			fis = new FileInputStream(filename);
			InputStreamReader isr =
				new InputStreamReader(
					fis, "UNICODE");
			StringBuffer sb = new StringBuffer();
			while (true)
			{
				int c = isr.read();
				if (c == -1)
					break;
				sb.append((char)c);
			}
			StringReader sr =
				new StringReader(sb.toString());
			BufferedReader br = 
				new BufferedReader(sr);
			{
				String line = br.readLine();
				while (line != null)
				{
					s.add(line.split("#"));
					line = br.readLine();
				}
			}
			br.close();
			
		}
		catch (Exception e)
		{
			// Fail quietly
		}
		finally
		{
			try
			{
				if (fis != null)
					fis.close();
			}
			catch (IOException e)
			{
			}
		}
	}
	public static String[] getLanguages(){
	    return (String[])s.get(0);
	}
	public static int getLanguage(){
	    return current_language;
	}
	public static void setLanguage(int languageNumber){
	    // No range check is done here. An index with no entry on a line makes get fall back to
	    // language 0.
	    current_language = languageNumber;
	}
	/**
	 * String numbers count from the first line, so 0 returns the current language's name.
	 */
	public static String get(int stringNumber){
        // Returns string in the current language:
        try
        { // This reads the string from the array provided based on
          // the current language
            return ((String[]) s.get(stringNumber))[current_language];
        } catch (Exception e)
        {
            try
            { // If it cannot find the string for the current language,
              // then it returns the string for Language Available no. 0
                return ((String[]) s.get(stringNumber))[0];
            } catch (Exception e2)
            {
                // Stuff really happened! Get outta here!
                return "STRING LOCALIZATION ERROR";
            } // end of second catch
        } // end of first catch
	}
}
