/*
 * Shows a fixed contact card for the practice. The fragment inflates its layout, sets the toolbar
 * caption and fills one text view with hard-coded HTML, which Html.fromHtml turns into styled
 * text. It keeps no state, so every view creation rebuilds the same content.
 */
package elmevia.curlywoof.information;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import elmevia.curlywoof.R;

public class ContactFragment extends Fragment {
	public ContactFragment() {
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_contact, container, false);
		TextView title = (TextView) rootView.findViewById(R.id.toolbar_title);
		title.setText("Kontakt");
		
		TextView tv = (TextView) rootView.findViewById(R.id.textViewContacts);
		// The double big tags enlarge all text two steps. The address lines are blue and the rest
		// is black.
		Spanned heading = Html.fromHtml("<br /><big><big><font color =\"black\">Kinder- und Jugendarztpraxis<br />Dr. P. Beispiel<br /></font><font color=\"#006EE6\">Musterstraße 1<br />00000 Musterstadt<br />Deutschland</font><font color =\"black\"><br/>Telefon: 0000000000<br/>Fax: 0000000001</font></big></big>");
		tv.setText(heading);
		
		return rootView;
	}
}
