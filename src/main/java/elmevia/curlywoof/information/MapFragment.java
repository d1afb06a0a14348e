/*
 * Shows a fixed directions page: the layout is inflated, its toolbar title set, and an HTML
 * heading is rendered into one text view through Html.fromHtml. Tapping that view starts an
 * ACTION_VIEW intent with a geo URI, so the device's map app opens the address.
 */
package elmevia.curlywoof.information;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import elmevia.curlywoof.R;

/**
 * Static directions page. A tap on the address opens it in the device's map app.
 */
public class MapFragment extends Fragment {
	public MapFragment() {
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_map, container, false);
		TextView title = (TextView) rootView.findViewById(R.id.toolbar_title);
		title.setText("Anfahrt");

		TextView tv = (TextView) rootView.findViewById(R.id.textViewMap);
		Spanned heading = Html.fromHtml("<br /><big><big><font color=\"black\">Dr. med. Paula Beispiel<br /></font><font color=\"#006EE6\">Musterstrasse 1<br />00000 Musterstadt</font><br /><br /><font color=\"black\">Adresse antippen, um sie in der Karte zu öffnen.</font></big></big>");
		tv.setText(heading);
		tv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The 0,0 coordinates with a q query ask the map app to search for the address
				// text. Uri.encode escapes the spaces and the comma so the address stays a single
				// parameter; InformationTest checks the exact encoded string.
				Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode("Musterstrasse 1, 00000 Musterstadt")));
				startActivity(mapIntent);
			}
		});

		return rootView;
	}

}
