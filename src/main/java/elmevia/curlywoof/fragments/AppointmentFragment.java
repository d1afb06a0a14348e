/*
 * Lists all appointments from the database: once the activity exists, it reads them through the
 * DbHelper singleton and binds them to the list with an AppointmentAdapter.
 */
package elmevia.curlywoof.fragments;

import android.os.Bundle;
import android.support.v4.app.ListFragment;

import elmevia.curlywoof.handler.DbHelper;
import elmevia.curlywoof.model.Appointment;
import elmevia.curlywoof.model.AppointmentAdapter;

public class AppointmentFragment extends ListFragment{

		@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		
		DbHelper dbHelper = DbHelper.getInstance(getActivity());
		Appointment[] appointments = dbHelper.getAppointments();
		
		AppointmentAdapter ea = new AppointmentAdapter(getActivity(), appointments);
		
		// A height of 0 hides the dividers between rows.
		getListView().setDividerHeight(0);
		
		setListAdapter(ea);
	}
	
}
