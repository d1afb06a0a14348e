package elmevia.curlywoof.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import elmevia.curlywoof.R;

/**
 * A dummy fragment containing an InfoListFragment.
 * This is so the back stack can be used.
 */
public class InfoDummyFragment extends Fragment
{

	public static final String InfoListFragmentTAG = "InfoListFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.list_information_container, container, false);

		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		// InfoListFragment replaces itself in information_fragment with its detail pages.
		transaction.replace(R.id.information_fragment, new InfoListFragment(), InfoListFragmentTAG);
		transaction.commit();
		return view;
	}

}
