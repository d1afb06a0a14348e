/*
 * Displays the practice's consultation hours. After inflating its layout, the fragment sets the
 * toolbar title and puts fixed HTML, parsed by Html.fromHtml, into one text view. The page content
 * changes only by editing this string.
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

	public class TimeFragment extends Fragment {
		public TimeFragment() {
		}
		
		@Override
		public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_time, container, false);
			TextView title = (TextView) rootView.findViewById(R.id.toolbar_title);
			title.setText("Sprechzeiten");
			
			TextView tv = (TextView) rootView.findViewById(R.id.textViewTime);
			// Line breaks come only from br tags, and the double big nesting enlarges the whole
			// block two steps.
			Spanned heading = Html.fromHtml("<br /><big><big><font color =\"black\">Montag - Freitag<br />8.00 - 11.00<br />Montag, Dienstag, Donnerstag<br />15.00 - 17.00<br /><br />Bitte vereinbaren Sie in jedem Fall einen telefonischen Termin, damit wir die Wartezeiten für alle Patienten möglichst kurz halten können.</font></big></big>");
			tv.setText(heading);
			
			return rootView;
		}

	}
