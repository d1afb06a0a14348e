/*
 * Hosts the app's four sections in a swipeable ViewPager tied to action-bar tabs (Home,
 * Informationen, Meine Kinder, Termine). Swiping selects the matching tab, selecting a tab moves
 * the pager, and the tab listener swaps each tab's icon between its selected and default image.
 * When the window gains focus in portrait, news is fetched on a background thread and written into
 * views of the home page on the UI thread. The pager adapter hands out fragments kept in fields,
 * so tab order, adapter positions and the switch cases must agree.
 */
package elmevia.curlywoof;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import elmevia.curlywoof.fragments.AppointmentDummyFragment;
import elmevia.curlywoof.fragments.ChildrenDummyFragment;
import elmevia.curlywoof.fragments.HomeFragment;
import elmevia.curlywoof.fragments.InfoDummyFragment;
import elmevia.curlywoof.information.NotificationsFragment;

/**
 * Creates the tabbed view that represents the menu.
 *
 */
public class MainActivity extends AppCompatActivity implements ActionBar.TabListener
{
	private SectionsPagerAdapter mSectionsPagerAdapter;
	/**
	 * The four page fragments are created once in onCreate and returned by
	 * SectionsPagerAdapter.getItem: position 0 is home, 1 is info, 2 is children and 3 is
	 * appointments.
	 */
	private HomeFragment homeFragment;
	private ChildrenDummyFragment childrenDummyFragment;
	private AppointmentDummyFragment appointmentDummyFragment;
	private InfoDummyFragment infoDummyFragment;
	
	private ViewPager mViewPager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
		mViewPager = (ViewPager)findViewById(R.id.container);

		mViewPager.setAdapter(mSectionsPagerAdapter);
		//let the appointment fragment keep it's state
		mViewPager.setOffscreenPageLimit(3);
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		// Keeps the tab bar in step with swipes; selecting the tab calls onTabSelected, which sets
		// the pager to that same page.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				actionBar.setSelectedNavigationItem(position);
			}
		});

		// Each tab uses the custom layout with an image and a label. Tabs are added in adapter
		// order and start with the default icon; onTabSelected then sets the highlighted one.
		ActionBar.Tab tab;

		tab = actionBar.newTab();
		tab.setTabListener(this);
		
		tab.setCustomView(R.layout.custom_tabview);
		ImageView iv = (ImageView)tab.getCustomView().findViewById(R.id.tabImage);
		iv.setImageResource(R.drawable.home_icon_default);
		TextView tv = (TextView)tab.getCustomView().findViewById(R.id.tabText);
		tv.setText("Home");

		actionBar.addTab(tab);
		

		tab = actionBar.newTab();
		tab.setTabListener(this);
		
		tab.setCustomView(R.layout.custom_tabview);
		iv = (ImageView)tab.getCustomView().findViewById(R.id.tabImage);
		iv.setImageResource(R.drawable.info_icon_default);

		tv = (TextView)tab.getCustomView().findViewById(R.id.tabText);
		tv.setText("Informationen");

		actionBar.addTab(tab);

		tab = actionBar.newTab();
		tab.setTabListener(this);
		tab.setCustomView(R.layout.custom_tabview);
		iv = (ImageView)tab.getCustomView().findViewById(R.id.tabImage);
		iv.setImageResource(R.drawable.child_icon_default);
		
		tv = (TextView)tab.getCustomView().findViewById(R.id.tabText);
		tv.setText("Meine Kinder");

		actionBar.addTab(tab);

		tab = actionBar.newTab();
		tab.setTabListener(this);
		tab.setCustomView(R.layout.custom_tabview);
		iv = (ImageView)tab.getCustomView().findViewById(R.id.tabImage);
		iv.setImageResource(R.drawable.schedule_icon_default);

		tv = (TextView)tab.getCustomView().findViewById(R.id.tabText);
		tv.setText("Termine");

		actionBar.addTab(tab);


		// getItem returns these fields, so they must be assigned before the pager asks for its
		// pages.
		homeFragment = new HomeFragment();
		appointmentDummyFragment = new AppointmentDummyFragment();
		childrenDummyFragment = new ChildrenDummyFragment();
		infoDummyFragment = new InfoDummyFragment();

		//initialize variables needed for local notifications
		NotificationsFragment.initVars(this);
	}

	/**
	 * TODO: find a suiting menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return true;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		// Runs on every focus gain, so returning to the app in portrait triggers another fetch;
		// landscape or a loss of focus fetches nothing.
		int orientation = this.getResources().getConfiguration().orientation;
		if (hasFocus && orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			fetchNewsAsync();
		}
	}

	/**
	 * Open the fragment that represents the selected tab.
	 * Highlight the selected icon and text
	 */
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction)
	{

		// The tab position is used directly as the pager page, which works because the tabs were
		// added in adapter order.
		mViewPager.setCurrentItem(tab.getPosition());


		tab.getCustomView().invalidate();
		ImageView iv = (ImageView)tab.getCustomView().findViewById(R.id.tabImage);
		TextView tv = (TextView)tab.getCustomView().findViewById(R.id.tabText);
		int tabId = tab.getPosition();

		// Positions outside 0 to 3 match no case and leave the tab unchanged.
		switch (tabId)
		{
			case 0:
				iv.setImageResource(R.drawable.home_icon_selected);
				tv.setText("Home");
				break;

			case 1:
				iv.setImageResource(R.drawable.info_icon_selected);
				tv.setText("Informationen");
				break;

			case 2:
				iv.setImageResource(R.drawable.child_icon_selected);
				tv.setText("Meine Kinder");
				break;

			case 3:
				iv.setImageResource(R.drawable.schedule_icon_selected);
				tv.setText("Termine");
				break;
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction)
	{
		// Undoes onTabSelected by restoring the default icon of the tab being left.
		int tabId = tab.getPosition();
		tab.getCustomView().invalidate();
		ImageView iv = (ImageView)tab.getCustomView().findViewById(R.id.tabImage);
		TextView tv = (TextView)tab.getCustomView().findViewById(R.id.tabText);

		switch (tabId)
		{
			case 0:
				iv.setImageResource(R.drawable.home_icon_default);
				tv.setText("Home");
				break;

			case 1:
				iv.setImageResource(R.drawable.info_icon_default);
				tv.setText("Informationen");
				break;

			case 2:
				iv.setImageResource(R.drawable.child_icon_default);
				tv.setText("Meine Kinder");
				break;

			case 3:
				iv.setImageResource(R.drawable.schedule_icon_default);
				tv.setText("Termine");
				break;
		}

	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction)
	{

	}

	/**
	 * Get the news asynchronously.
	 * This is done in an extra thread; the result is handed to the UI thread.
	 */
	public void fetchNewsAsync()
	{

		new Thread(new Runnable()
		{
			public void run()
			{
				// GetNews runs on this background thread; its result is handed to the UI thread
				// because views may only be changed there.
				final String[] currentNews = stuff.GetNews();
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						onNewsfetched(currentNews);
					}
				});
			}
		}).start();

	}

	/**
	 * Updates the home fragment with the newest news.
	 * @param news news to display
	 */
	public void onNewsfetched(String[] news)
	{
		TextView content = (TextView)findViewById(R.id.textViewHome);
		TextView title = (TextView)findViewById(R.id.textViewHomeTitle);
		ProgressBar pb = (ProgressBar)findViewById(R.id.homeProgressBar);




		// The home views exist only while the home page's view is created; if the title is not
		// found, nothing is updated. Content and progress bar are assumed present whenever the
		// title is.
		if (title != null)
		{
			if(news == null)
			{
				title.setText("Fehler!");
				content.setText("Beim Abrufen der letzten Neuigkeiten ist leider etwas schief gelaufen.");
			}
			else
			{
				// A non-null result is expected to hold the title at index 0 and the body at index
				// 1, and both are rendered as HTML.
				title.setText(Html.fromHtml(news[0]));
				content.setText(Html.fromHtml(news[1]));
			}

			// The spinner is hidden on success and on error alike.
			pb.setVisibility(View.GONE);
		}
	}

	public class SectionsPagerAdapter extends FragmentPagerAdapter
	{

		public SectionsPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int position)
		{
			// Any position other than 0, 1 or 2 yields the appointment fragment, which matches the
			// fourth tab.
			return (position == 0) ? homeFragment : (position == 1) ? infoDummyFragment : (position == 2) ?childrenDummyFragment : appointmentDummyFragment;
		}

		@Override
		public int getCount()
		{
			// Must match the number of tabs added in onCreate.
			return 4;
		}
	}

}
