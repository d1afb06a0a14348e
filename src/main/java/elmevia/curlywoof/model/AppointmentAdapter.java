/*
 * Feeds an array of appointments into a list view, one row each. getView reuses a recycled row
 * when it is given one. It fills the row's name, date range, child name and picture, and tints the
 * row pink for a female child and blue otherwise.
 */
package elmevia.curlywoof.model;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import elmevia.curlywoof.R;

import java.text.SimpleDateFormat;

public class AppointmentAdapter extends BaseAdapter {

    /**
     * Held by reference. getCount returns its length, and getView indexes it by position, so the
     * array's size sets the number of rows.
     */
    private Appointment[] appointments=null;
    private LayoutInflater inflater=null;

    public AppointmentAdapter(Activity activity, Appointment[] appointments) {
        this.appointments=appointments;
        this.inflater=(LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public int getCount() {
        return appointments.length;
    }
    @Override
    public Object getItem(int position) {
        return position;
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view=convertView;
        // Inflates a new row only when there is none to reuse. Every field below is overwritten on
        // each call, so a reused row keeps nothing from its last appointment.
        if(convertView==null)
            view = inflater.inflate(R.layout.list_appointments, null);

        Appointment appointment = appointments[position];
        TextView appointmentName = (TextView)   view.findViewById(R.id.list_appointments_textview_name);
        TextView appointmentDate = (TextView)   view.findViewById(R.id.list_appointments_textview_date);
        TextView childName = (TextView)         view.findViewById(R.id.list_appointments_textview_childname);
        ImageView childPicture = (ImageView)    view.findViewById(R.id.list_appointments_imageview_childpicture);
        RelativeLayout itemLayout = (RelativeLayout) view.findViewById(R.id.list_appointments_layout_item);

        // Holds a color resource id, not a color value; it is turned into an actual color through
        // the view's resources further down. Any gender other than FEMALE, null included, gets
        // blue.
        int backgroundColor;
        if (appointment.getChild().getGender() == Child.Gender.FEMALE) {
            backgroundColor = R.color.female_pink;
        } else {
            backgroundColor = R.color.male_blue;
        }

        // Both ends of the range print as a two-digit day, a two-digit month and a four-digit
        // year, joined by " - ".
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");

        appointmentName.setText(appointment.getName());
        appointmentDate.setText(String.format("%s - %s", sdf.format(appointment.getStartDate()), sdf.format(appointment.getEndDate())));
        childName.setText(appointment.getChild().getName());
        childPicture.setImageBitmap(appointment.getChild().getPicture());

        itemLayout.setBackgroundColor(view.getContext().getResources().getColor(backgroundColor));

        return view;
    }
}
