/*
 * Renders the imprint page. The layout is inflated, its toolbar title is set, and a single text
 * view receives a hard-coded HTML block converted by Html.fromHtml. The block names the practice,
 * its specialities, address, phone, fax and mail. Nothing is stored between calls.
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

public class ImprintFragment extends Fragment {
	public ImprintFragment() {
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_imprint, container, false);
		TextView title = (TextView) rootView.findViewById(R.id.toolbar_title);
		title.setText("Kontakt und Impressum");
		
		TextView tv = (TextView) rootView.findViewById(R.id.textViewImprint);
		// Labels stay black while their numbers and the mail address are blue, because each such
		// line is split into two font runs. The double big nesting enlarges the whole block.
		Spanned heading = Html.fromHtml("<br /><big><big><font color=\"black\">Dr. med. Paula Beispiel<br />Kinderheilkunde und Jugendmedizin<br />Naturheilverfahren \t\t Akupunktur<br /></font><br /><font color=\"#006EE6\">Musterstrasse 1<br />00000 Musterstadt<br /></font><br /><font color=\"black\">Telefon</font><font color=\"#006EE6\"> 0 00 00 - 0 00 00</font><br /><font color=\"black\">Telefax</font><font color=\"#006EE6\"> 0 00 00 - 0 00 01</font><br /><br /><font color=\"#006EE6\">info@praxis.example</font></big></big>");
		tv.setText(heading);
		return rootView;
	}

}
