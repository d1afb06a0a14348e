/*
 * Lets the user configure appointment reminders and turns them into system alarms. Spinner and
 * switch changes go at once to a pending preference file. The button copies them into a saved file
 * and the static fields, then either cancels or schedules one AlarmManager alarm per appointment
 * read from DbHelper. Each alarm targets AlarmReceiver with the appointment id as request code, so
 * later scheduling replaces it and cancelling finds it. The static initVars must run first,
 * because it is the only place that sets the two preference handles and loads the static values.
 */
package elmevia.curlywoof.information;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import elmevia.curlywoof.AlarmReceiver;
import elmevia.curlywoof.R;
import elmevia.curlywoof.handler.DbHelper;
import elmevia.curlywoof.model.Appointment;

import java.util.Calendar;

public class NotificationsFragment extends Fragment {
	/**
	 * The saved file holds the settings last applied with the button, and initVars starts the
	 * static fields from it.
	 */
	public final static String PREFS_NAME_SAVED = "MyPrefsFileSaved";
	/**
	 * The pending file receives each spinner and switch change immediately, before the user
	 * applies it.
	 */
	public final static String PREFS_NAME = "MyPrefsFile";
    private static SharedPreferences sharedPrefsSaved;
    private static SharedPreferences sharedPrefs;

	private Spinner spinnerMethod;
	private Spinner spinnerU7;
	private Spinner spinnerU7Plus;
	/**
	 * Static copies of the applied settings, shared by every instance and by the static scheduling
	 * methods. The spinner values are list positions, not durations.
	 */
	static int spinnerMethod_value;
	static int spinnerU7_value;
	static int spinnerU7Plus_value;
	static boolean switch_value;
	
	/**
	 * Loads the applied settings. Without a saved value, the method position defaults to 3, both
	 * offsets to the first entry and reminders to on.
	 */
	public static void initVars(Context context){
		sharedPrefsSaved = context.getSharedPreferences(PREFS_NAME_SAVED, Context.MODE_PRIVATE); // 0 - for private mode
		sharedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE); // 0 - for private mode
		spinnerMethod_value = sharedPrefsSaved.getInt("spinnerMethod_value", 3);
		spinnerU7_value = sharedPrefsSaved.getInt("spinnerU7_value", 0);
		spinnerU7Plus_value = sharedPrefsSaved.getInt("spinnerU7Plus_value", 0);
		switch_value = sharedPrefsSaved.getBoolean("switch_value", true);
	}

	public NotificationsFragment() {
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_notifications, container, false);
		setUpSpinners(rootView);
		
		// The layout is dimmed to match the applied switch state, which is not the pending one.
		if(switch_value == false) disableLayout(rootView);
		
	    Switch sw = (Switch) rootView.findViewById(R.id.switch1);
	    sw.setChecked(switch_value);
	    sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	        @Override
	        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The change is only stored as pending and the controls are dimmed or restored.
                // Alarms stay untouched until the button is pressed.
                SharedPreferences.Editor e = sharedPrefs.edit();
	        	if(!isChecked){
		        	disableLayout(getView());
	        		e.putBoolean("switch_value", false);
	                e.commit();
	        	}else{
	        		enableLayout(getView());
	        		e.putBoolean("switch_value", true);
	                e.commit();
	        	}
	        }

	    });
		
		Button button = (Button) rootView.findViewById(R.id.button);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
	            // Applying copies every pending value into the static fields and the saved file,
	            // so the next initVars reloads what was applied. A method never chosen in the
	            // pending file falls back to 0 here, not to the saved default of 3.
	            SharedPreferences.Editor es = sharedPrefsSaved.edit();
	            
	            spinnerMethod_value = sharedPrefs.getInt("spinnerMethod_value", 0);
	            spinnerU7_value = sharedPrefs.getInt("spinnerU7_value", 0);
	            spinnerU7Plus_value = sharedPrefs.getInt("spinnerU7Plus_value", 0);
	            switch_value = sharedPrefs.getBoolean("switch_value", true);
	        	
	            es.putInt("spinnerMethod_value",spinnerMethod_value);
	            es.putInt("spinnerU7_value",spinnerU7_value);
	            es.putInt("spinnerU7Plus_value",spinnerU7Plus_value);
	            es.putBoolean("switch_value",switch_value);
	            es.commit();

	        	
	        	System.out.println("alarmmdoe:"+spinnerMethod_value);
	        	// Turning reminders off cancels every appointment's alarm. Otherwise all future
	        	// appointments are rescheduled, and each new alarm replaces its earlier one.
	        	if(switch_value == false)
	        		deleteNotifications(getContext());
	        	else
	        		scheduleNotifications(getContext(), spinnerMethod_value, spinnerU7_value, spinnerU7Plus_value);
			}
			
		});
		return rootView;
	}
	
	/**
	 * Each spinner is filled from a string-array resource and preselected from the applied static
	 * value. On every selection it writes its new position to the pending file.
	 */
	public void setUpSpinners(View rootView){
		spinnerMethod = (Spinner) rootView.findViewById(R.id.spinner);
		ArrayAdapter<CharSequence> adapterSpinnerMethod = ArrayAdapter.createFromResource(getContext(), R.array.notification_method_array, android.R.layout.simple_spinner_dropdown_item);
		adapterSpinnerMethod.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerMethod.setAdapter(adapterSpinnerMethod);
		spinnerMethod.setSelection(spinnerMethod_value);
		spinnerMethod.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
	            SharedPreferences.Editor e = sharedPrefs.edit();
	            e.putInt("spinnerMethod_value",position);
	            e.commit();
			}

            @Override
            public void onNothingSelected(
                    AdapterView<?> parent) {
                // NO - Nothing I do here.
            }
		});
		
		spinnerU7 = (Spinner) rootView.findViewById(R.id.spinner2);
		ArrayAdapter<CharSequence> adapterSpinnerU7 = ArrayAdapter.createFromResource(getContext(), R.array.timescale_small_array, android.R.layout.simple_spinner_dropdown_item);
		adapterSpinnerU7.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerU7.setAdapter(adapterSpinnerU7);
		// scheduleNotifications maps positions 0, 1 and 2 of this spinner to one, two and three
		// weeks of lead time.
		spinnerU7.setSelection(spinnerU7_value);
		spinnerU7.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
	            SharedPreferences.Editor e = sharedPrefs.edit();
	            e.putInt("spinnerU7_value",position);
	            e.commit();
			}

            @Override
            public void onNothingSelected(
                    AdapterView<?> parent) {
                // NO - Nothing I do here.
            }
		});
		
		spinnerU7Plus = (Spinner) rootView.findViewById(R.id.spinner3);
		ArrayAdapter<CharSequence> adapterSpinnerU7Plus = ArrayAdapter.createFromResource(getContext(), R.array.timescale_big_array, android.R.layout.simple_spinner_dropdown_item);
		adapterSpinnerU7Plus.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerU7Plus.setAdapter(adapterSpinnerU7Plus);
		// Positions 0, 1 and 2 of this spinner map to one, two and three months of lead time for
		// every appointment not named U1 to U7a.
		spinnerU7Plus.setSelection(spinnerU7Plus_value);
		spinnerU7Plus.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
	            SharedPreferences.Editor e = sharedPrefs.edit();
	            e.putInt("spinnerU7Plus_value",position);
	            e.commit();
			}

            @Override
            public void onNothingSelected(
                    AdapterView<?> parent) {
                // NO - Nothing I do here.
            }
		});		
	
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static void scheduleNotifications(Context context, int notifyMethod, int U7Offset, int U7PlusOffset){
		if(switch_value == true){
	    	DbHelper db = DbHelper.getInstance(context);
			
	    	Appointment appointments[] = db.getAppointments();
			
			for(Appointment appointment : appointments){
		    	Calendar c = Calendar.getInstance(); 
		    	c.setTime(appointment.getStartDate()); 
				Calendar now = Calendar.getInstance(); 
				now.setTime(Calendar.getInstance().getTime());
				

				// Only the start date is compared with now, so the shifted reminder time itself
				// may already have passed.
				if(c.after(now)){
					//reminder notification
			    	if(appointment.getName().equals("U1") || appointment.getName().equals("U2") || appointment.getName().equals("U3") || appointment.getName().equals("U4") || appointment.getName().equals("U5") || appointment.getName().equals("U6") || appointment.getName().equals("U7") || appointment.getName().equals("U7a")){
						// An offset outside 0 to 2 matches no case, so the alarm stays at the
						// start date.
						switch(U7Offset){
						case 0:
							c.add(Calendar.WEEK_OF_YEAR, -1);
							break;
						case 1:
							c.add(Calendar.WEEK_OF_YEAR, -2);
							break;
						case 2:
							c.add(Calendar.WEEK_OF_YEAR, -3);
							break;
						}
			    	}else{
						switch(U7PlusOffset){
						case 0:
							// Calendar.add clamps the day of month, so 31 March minus one month
							// becomes the last day of February.
							c.add(Calendar.MONTH, -1);
							break;
						case 1:
							c.add(Calendar.MONTH, -2);
							break;
						case 2:
							c.add(Calendar.MONTH, -3);
							break;
						}
			    	}
					
					String title = "Eine Untersuchung ist fällig!";
					String text = appointment.getChild().getName()+": "+appointment.getFullName();
					Intent notificationIntent = new Intent(context, AlarmReceiver.class);
					notificationIntent.putExtra(AlarmReceiver.CONTENTTITLE, title);
					notificationIntent.putExtra(AlarmReceiver.CONTENTTEXT, text);
					notificationIntent.putExtra(AlarmReceiver.ID, appointment.getId());
					// The delivery method comes from the static applied value, not from the
					// notifyMethod argument.
					notificationIntent.putExtra(AlarmReceiver.METHOD, spinnerMethod_value);
					// The appointment id as request code gives each appointment its own
					// PendingIntent. FLAG_UPDATE_CURRENT refreshes the extras of an existing one,
					// and am.set with an equal PendingIntent replaces its earlier alarm.
					PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appointment.getId(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

					AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
					// Convert alarm date to milliseconds since 1970 (UTC)
					long notificationDateMilliSec = c.getTimeInMillis();

					// Set the alarm
					am.set(AlarmManager.RTC_WAKEUP, notificationDateMilliSec, pendingIntent);
				}
			}
		}
	}
	
	/**
	 * Reschedules every appointment using the applied static settings. Like scheduleNotifications,
	 * it does nothing while reminders are off.
	 */
	public static void updateNotifications(Context context){
		scheduleNotifications(context, spinnerMethod_value, spinnerU7_value, spinnerU7Plus_value);
	}
	
	/**
	 * Cancels the alarm of every appointment currently in the database. The intent carries no
	 * extras, which is enough because PendingIntent matching ignores extras and compares the
	 * target and the request code.
	 */
	public void deleteNotifications(Context context){
		DbHelper db = DbHelper.getInstance(context);
		Appointment appointments[] = db.getAppointments();
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		for(Appointment appointment : appointments){
			Intent notificationIntent = new Intent(context, AlarmReceiver.class);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appointment.getId(), notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			am.cancel(pendingIntent);
		}
	}
	
	/**
	 * Cancels a single alarm by appointment id, with the same matching as deleteNotifications.
	 */
	public static void deleteNotification(Context context, int id) {
		DbHelper.getInstance(context);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent notificationIntent = new Intent(context, AlarmReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		am.cancel(pendingIntent);
	}
	
	/**
	 * Greys out the four labels and three spinners at half opacity and disables the spinners, so
	 * no pending change can be made.
	 */
	public void disableLayout(View rootView){
		TextView text1 = (TextView) rootView.findViewById(R.id.textView2);
		TextView text2 = (TextView) rootView.findViewById(R.id.textView3);
		TextView text3 = (TextView) rootView.findViewById(R.id.textView5);
		TextView text4 = (TextView) rootView.findViewById(R.id.textView6);
		Spinner spin1 = (Spinner) rootView.findViewById(R.id.spinner);
		Spinner spin2 = (Spinner) rootView.findViewById(R.id.spinner2);
		Spinner spin3 = (Spinner) rootView.findViewById(R.id.spinner3);
		
		text1.setAlpha(0.5f);
		text2.setAlpha(0.5f);
		text3.setAlpha(0.5f);
		text4.setAlpha(0.5f);
		spin1.setAlpha(0.5f);
		spin1.setEnabled(false);
		spin2.setAlpha(0.5f);
		spin2.setEnabled(false);
		spin3.setAlpha(0.5f);
		spin3.setEnabled(false);
	}
	
	/**
	 * Reverses disableLayout for the same seven views, restoring full opacity and re-enabling the
	 * three spinners.
	 */
	public void enableLayout(View rootView){
		TextView text1 = (TextView) rootView.findViewById(R.id.textView2);
		TextView text2 = (TextView) rootView.findViewById(R.id.textView3);
		TextView text3 = (TextView) rootView.findViewById(R.id.textView5);
		TextView text4 = (TextView) rootView.findViewById(R.id.textView6);
		Spinner spin1 = (Spinner) rootView.findViewById(R.id.spinner);
		Spinner spin2 = (Spinner) rootView.findViewById(R.id.spinner2);
		Spinner spin3 = (Spinner) rootView.findViewById(R.id.spinner3);
		
		text1.setAlpha(1.0f);
		text2.setAlpha(1.0f);
		text3.setAlpha(1.0f);
		text4.setAlpha(1.0f);
		spin1.setAlpha(1.0f);
		spin1.setEnabled(true);
		spin2.setAlpha(1.0f);
		spin2.setEnabled(true);
		spin3.setAlpha(1.0f);
		spin3.setEnabled(true);
	}
}
