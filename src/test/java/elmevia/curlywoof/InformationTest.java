/*
 * Robolectric tests of the Informationen tab. openInformation starts MainActivity with no
 * children, selects tab 1 and keeps its list, whose adapter holds one header and five entries. The
 * tests click list positions, then check which fragment fills information_fragment, its toolbar
 * title, and the intents started for the website and map entries.
 */
package elmevia.curlywoof;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.widget.ListView;
import android.widget.TextView;

import elmevia.curlywoof.fragments.InfoListFragment;
import elmevia.curlywoof.information.ContactFragment;
import elmevia.curlywoof.information.ImprintFragment;
import elmevia.curlywoof.information.MapFragment;
import elmevia.curlywoof.information.NotificationsFragment;
import elmevia.curlywoof.information.TimeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InformationTest
{
	private MainActivity activity;
	private ListView list;

	@Before
	public void openInformation() throws Exception
	{
		activity = AppTestSupport.startMain();
		ActionBar actionBar = activity.getSupportActionBar();
		actionBar.selectTab(actionBar.getTabAt(1));
		AppTestSupport.idle();
		list = (ListView)activity.findViewById(android.R.id.list);
	}

	private Fragment shown()
	{
		// Whatever currently fills information_fragment: the list, or the page that replaced it.
		return activity.getSupportFragmentManager().findFragmentById(R.id.information_fragment);
	}

	private void click(int position)
	{
		// Position and id both equal the list index. Position 0 is the header, so the entries are
		// clicked at 1 to 5.
		list.performItemClick(list.getChildAt(position), position, position);
		AppTestSupport.idle();
	}

	private String shownTitle()
	{
		return ((TextView)shown().getView().findViewById(R.id.toolbar_title)).getText().toString();
	}

	@Test
	public void listsAHeaderAndFiveEntries()
	{
		assertEquals(1, list.getHeaderViewsCount());
		assertEquals(6, list.getAdapter().getCount());
		String[] entries = {"Anfahrt", "Sprechzeiten", "Zur Webseite", "Benachrichtigungen", "Kontakt und Impressum"};
		for (int i = 0; i < entries.length; i++)
		{
			// getItem(i + 1) skips the header at position 0.
			assertEquals(entries[i], list.getAdapter().getItem(i + 1));
		}
	}

	@Test
	public void entriesOpenTheirPagesAndBackReturns()
	{
		// Each row holds a position, the expected fragment class and the expected title; null
		// skips the title check for the notifications page. Position 3 is absent because it opens
		// the browser instead of a page.
		Object[][] pages = {{1, MapFragment.class, "Anfahrt"}, {2, TimeFragment.class, "Sprechzeiten"},
				{4, NotificationsFragment.class, null}, {5, ImprintFragment.class, "Kontakt und Impressum"}};
		for (Object[] page : pages)
		{
			click((Integer)page[0]);
			assertEquals(page[1], shown().getClass());
			if (page[2] != null)
			{
				assertEquals(page[2], shownTitle());
			}
			activity.onBackPressed();
			AppTestSupport.idle();
			assertTrue(shown() instanceof InfoListFragment);
			// Going back gives the list fragment a new view, so the old ListView reference would
			// be stale.
			list = (ListView)activity.findViewById(android.R.id.list);
		}

		// commitNow shows ContactFragment at once, since no list entry opens it here.
		activity.getSupportFragmentManager().beginTransaction().replace(R.id.information_fragment, new ContactFragment()).commitNow();
		assertEquals("Kontakt", shownTitle());
	}

	@Test
	public void websiteOpensInTheBrowser()
	{
		click(3);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://praxis.example/", intent.getDataString());
	}

	@Test
	public void directionsAddressOpensTheMap()
	{
		click(1);
		shown().getView().findViewById(R.id.textViewMap).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The spaces and the comma arrive percent-encoded, as Uri.encode writes them.
		assertEquals("geo:0,0?q=Musterstrasse%201%2C%2000000%20Musterstadt", intent.getDataString());
	}
}
