/*
 * Serves as the children tab's page: it inflates a container whose slot R.id.children_fragment
 * first holds a ChildrenFragment, which later swaps other fragments into that same slot.
 */
package elmevia.curlywoof.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import elmevia.curlywoof.R;

/**
 * A dummy fragment containing a ChildrenFragment.
 * This is so the back stack can be used.
 */
public class ChildrenDummyFragment extends Fragment
{

	public static final String ChildrenFragmentTAG = "ChildrenFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.list_children_conainer, container, false);

		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		// The tag lets the child list be found by name, and replace drops whatever fragment the
		// slot held before.
		transaction.replace(R.id.children_fragment, new ChildrenFragment(), ChildrenFragmentTAG);
		transaction.commit();
		return view;
	}


}
