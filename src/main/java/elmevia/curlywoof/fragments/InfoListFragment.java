/*
 * Shows a fixed list of information entries below a header row. Tapping an entry either opens a
 * web page in a browser or swaps the matching fragment into the information_fragment container,
 * with slide animations and a back stack entry. onCreateView stores listView, and
 * onActivityCreated, which runs after it, adds the header and adapter to it.
 */
package elmevia.curlywoof.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import elmevia.curlywoof.R;
import elmevia.curlywoof.information.ImprintFragment;
import elmevia.curlywoof.information.MapFragment;
import elmevia.curlywoof.information.NotificationsFragment;
import elmevia.curlywoof.information.TimeFragment;

public class InfoListFragment extends ListFragment {

    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.custom_listview, container, false);
        // Kept so that onActivityCreated can add the header and adapter after the activity exists.
        listView = (ListView) rootView.findViewById(android.R.id.list);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String[] values = new String[] {"Anfahrt", "Sprechzeiten", "Zur Webseite", "Benachrichtigungen", "Kontakt und Impressum"};

        // Each entry is rendered into textViewInfoList inside the list_information row layout.
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.list_information,R.id.textViewInfoList,values);

        View header = getLayoutInflater(savedInstanceState).inflate(R.layout.list_information_header,null);
        // The header is added before setAdapter, so it takes list position 0 and every entry's
        // position is its array index plus one.
        listView.addHeaderView(header);

        listView.setDividerHeight(3);
        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);

        listView.setAdapter(adapter);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id){

        // positions are shifted by one because of the header view
        if(position == 3 ){
            Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://praxis.example/"));
            startActivity(urlIntent);

        } else if (position != 0) {

            FragmentTransaction ft = getFragmentManager().beginTransaction();

            //Add Animation to transaction
            ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                    R.anim.slide_in_left, R.anim.slide_out_right);

            // Position 1 (index 0, "Anfahrt") opens MapFragment, 2 opens TimeFragment, 4 opens
            // NotificationsFragment and 5 opens ImprintFragment.
            if (position == 1) {
                ft.replace(R.id.information_fragment, new MapFragment());
            } else if (position == 2) {
                ft.replace(R.id.information_fragment, new TimeFragment());
            } else if (position == 4) {
                ft.replace(R.id.information_fragment, new NotificationsFragment());
            } else if (position == 5) {
                ft.replace(R.id.information_fragment, new ImprintFragment());
            }

            // With a back stack entry, the back button returns to this list and plays the
            // slide-in-left and slide-out-right pop animations.
            ft.addToBackStack(null);
            ft.commit();
        }
    }

}
