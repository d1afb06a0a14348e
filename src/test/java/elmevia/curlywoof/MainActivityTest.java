/*
 * Robolectric tests of MainActivity's tabs and home news. One test checks that the four custom
 * tabs in the action bar and the ViewPager follow each other in both directions, swapping each
 * tab's icon between selected and default. The news tests point the news.url property at a local
 * HttpServer or at a closed port, give the window focus, and wait until the progress bar is gone
 * before reading the title and the body. tearDown clears the property so later tests fall back to
 * the default address.
 */
package elmevia.curlywoof;

import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	@After
	public void tearDown()
	{
		System.clearProperty("news.url");
	}

	private static int tabIcon(ActionBar.Tab tab)
	{
		ImageView icon = (ImageView)tab.getCustomView().findViewById(R.id.tabImage);
		// Returns the drawable resource id the tab's icon was created from, so icons can be
		// compared as ints.
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void startsWithFourTabsThatFollowThePager() throws Exception
	{
		MainActivity activity = AppTestSupport.startMain();
		ActionBar actionBar = activity.getSupportActionBar();
		ViewPager pager = (ViewPager)activity.findViewById(R.id.container);
		String[] names = {"Home", "Informationen", "Meine Kinder", "Termine"};
		assertEquals(4, actionBar.getTabCount());
		for (int i = 0; i < 4; i++)
		{
			assertEquals(names[i], ((TextView)actionBar.getTabAt(i).getCustomView().findViewById(R.id.tabText)).getText().toString());
		}
		assertEquals(R.drawable.home_icon_selected, tabIcon(actionBar.getTabAt(0)));

		// Selecting a tab must move the pager, and moving the pager below must select the tab; the
		// icons switch both times.
		actionBar.selectTab(actionBar.getTabAt(2));
		AppTestSupport.idle();
		assertEquals(2, pager.getCurrentItem());
		assertEquals(R.drawable.child_icon_selected, tabIcon(actionBar.getTabAt(2)));
		assertEquals(R.drawable.home_icon_default, tabIcon(actionBar.getTabAt(0)));

		pager.setCurrentItem(3);
		AppTestSupport.idle();
		assertEquals(3, actionBar.getSelectedNavigationIndex());
		assertEquals(R.drawable.schedule_icon_selected, tabIcon(actionBar.getTabAt(3)));
		assertEquals(R.drawable.child_icon_default, tabIcon(actionBar.getTabAt(2)));
	}

	/** Gives the window focus and waits until the news or the error are shown. */
	private static MainActivity focusAndWaitForNews() throws Exception
	{
		MainActivity activity = AppTestSupport.startMain();
		// Window focus is given by hand, since setup alone does not deliver it.
		activity.onWindowFocusChanged(true);
		AppTestSupport.waitForNews(activity);
		assertEquals(View.GONE, activity.findViewById(R.id.homeProgressBar).getVisibility());
		return activity;
	}

	private static String text(MainActivity activity, int id)
	{
		return ((TextView)activity.findViewById(id)).getText().toString().trim();
	}

	@Test
	public void showsTheNewsThatTheServerGives() throws Exception
	{
		// Port 0 lets the system pick a free port, which is read back when the news URL is built.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler()
		{
			public void handle(HttpExchange exchange) throws java.io.IOException
			{
				// stuff.GetNews takes the first line as the title and the rest as the body. When
				// shown, the HTML tags are dropped and the <br/> becomes a line break.
				byte[] news = "<b>Neue Sprechzeiten</b>\nAb Montag <i>auch</i> abends.<br/>Ihr Praxisteam".getBytes("UTF-8");
				exchange.sendResponseHeaders(200, news.length);
				OutputStream out = exchange.getResponseBody();
				out.write(news);
				out.close();
			}
		});
		server.start();
		try
		{
			System.setProperty("news.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
			MainActivity activity = focusAndWaitForNews();
			assertEquals("Neue Sprechzeiten", text(activity, R.id.textViewHomeTitle));
			// The trim in text() removes the trailing newline that GetNews appends after each body
			// line.
			assertEquals("Ab Montag auch abends.\nIhr Praxisteam", text(activity, R.id.textViewHome));
		}
		finally
		{
			server.stop(0);
		}
	}

	@Test
	public void showsTheErrorWhenTheFetchFails() throws Exception
	{
		// Binding a socket and then closing it leaves a local port that refuses connections, so
		// GetNews returns null and the error text is shown.
		ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		closed.close();
		System.setProperty("news.url", "http://127.0.0.1:" + closed.getLocalPort() + "/");
		MainActivity activity = focusAndWaitForNews();
		assertEquals("Fehler!", text(activity, R.id.textViewHomeTitle));
		assertEquals("Beim Abrufen der letzten Neuigkeiten ist leider etwas schief gelaufen.", text(activity, R.id.textViewHome));
	}
}
