/*
 * Provides the container page for the appointments tab: each time its view is created, it inflates
 * a container layout and places a new AppointmentFragment into it, tagged with
 * AppointmentFragmentTAG so it can be looked up later.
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
 * A dummy fragment containing an AppointmentFragment.
 * This is so the back stack can be used.
 */
public class AppointmentDummyFragment extends Fragment {
	
	public static final String AppointmentFragmentTAG = "AppointmentFragment";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.list_appointments_container, container, false);
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		// replace removes any fragment already in that container, so recreating the view does not
		// stack copies.
		transaction.replace(R.id.appointments_fragment, new AppointmentFragment(), AppointmentFragmentTAG);
		transaction.commit();
		
		return view;
	}
}
