package elmevia.curlywoof;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the practice's current news from its site. The system property news.url points it at
 * another address.
 */
public class stuff
{
	private static final String NEWS_URL = "http://praxis.example/";

	/**
	 * Reads the news text: its first line is the title, the remaining lines are the body, both
	 * HTML.
	 * @return {title, body}, or null when the fetch fails in any way
	 */
	public static String[] GetNews()
	{
		try
		{
			HttpURLConnection connection = (HttpURLConnection)new URL(System.getProperty("news.url", NEWS_URL)).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			try
			{
				String title = reader.readLine();
				StringBuilder body = new StringBuilder();
				for (String line = reader.readLine(); line != null; line = reader.readLine())
				{
					body.append(line).append('\n');
				}
				return (title == null) ? null : new String[] {title, body.toString()};
			}
			finally
			{
				reader.close();
			}
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
