/*
 * Robolectric tests of appointment reminders. Each test starts MainActivity on an empty database
 * and keeps the shadow AlarmManager and DbHelper. Adding a child through DbHelper schedules alarms
 * unless reminders were switched off, and the settings page can reschedule or cancel them. Trigger
 * times are read per appointment id from each alarm's saved intent and compared with times
 * computed from the database. AlarmReceiver is fired through an alarm and also called directly to
 * check the posted notification.
 */
package elmevia.curlywoof;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;

import elmevia.curlywoof.handler.DbHelper;
import elmevia.curlywoof.information.NotificationsFragment;
import elmevia.curlywoof.model.Appointment;
import elmevia.curlywoof.model.Child;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest
{
	private MainActivity activity;
	private ShadowAlarmManager alarms;
	private DbHelper db;

	@Before
	public void start() throws Exception
	{
		activity = AppTestSupport.startMain();
		alarms = shadowOf((AlarmManager)activity.getSystemService(Context.ALARM_SERVICE));
		db = DbHelper.getInstance(activity);
	}

	/** Opens Benachrichtigungen from the Informationen tab. */
	private void openSettings()
	{
		ActionBar actionBar = activity.getSupportActionBar();
		actionBar.selectTab(actionBar.getTabAt(1));
		AppTestSupport.idle();
		ListView list = (ListView)activity.findViewById(android.R.id.list);
		// Position 4 is Benachrichtigungen, counting the list header at 0.
		list.performItemClick(list.getChildAt(4), 4, 4);
		AppTestSupport.idle();
	}

	private void apply(boolean on)
	{
		((Switch)activity.findViewById(R.id.switch1)).setChecked(on);
		// Setting the switch alone is never checked; each test presses the button right after
		// setting it.
		activity.findViewById(R.id.button).performClick();
	}

	/** Trigger time by appointment id, read from each alarm's intent. */
	private Map<Integer, Long> alarmTimes()
	{
		Map<Integer, Long> times = new HashMap<Integer, Long>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
		{
			// Keyed by the ID extra, with -1 when it is missing; two alarms with one id would
			// collapse into a single entry.
			times.put(shadowOf(alarm.operation).getSavedIntent().getIntExtra(AlarmReceiver.ID, -1), alarm.triggerAtTime);
		}
		return times;
	}

	/**
	 * Only appointments that still lie in the future are expected. Exams named in small move back
	 * by weeks, all others by months; with weeks 2, for example, a U4 reminder is expected 14 days
	 * before its start date.
	 */
	private Map<Integer, Long> expectedTimes(int weeks, int months)
	{
		Map<Integer, Long> times = new HashMap<Integer, Long>();
		List<String> small = Arrays.asList("U2", "U3", "U4", "U5", "U6", "U7", "U7a");
		for (Appointment appointment : db.getAppointments())
		{
			if (appointment.getStartDate().getTime() > System.currentTimeMillis())
			{
				Calendar c = Calendar.getInstance();
				c.setTime(appointment.getStartDate());
				if (small.contains(appointment.getName()))
					c.add(Calendar.WEEK_OF_YEAR, -weeks);
				else
					c.add(Calendar.MONTH, -months);
				times.put(appointment.getId(), c.getTimeInMillis());
			}
		}
		return times;
	}

	@Test
	public void settingsSetOneAlarmPerFutureAppointmentOrCancelThem()
	{
		db.addChild(AppTestSupport.child("Mia", Child.Gender.FEMALE, 20));
		openSettings();
		((Spinner)activity.findViewById(R.id.spinner2)).setSelection(1);
		((Spinner)activity.findViewById(R.id.spinner3)).setSelection(2);
		// Spinner positions 1 and 2 must give the 2 weeks and 3 months that expectedTimes(2, 3)
		// assumes.
		AppTestSupport.idle();

		apply(true);
		assertEquals(11, alarms.getScheduledAlarms().size());
		assertEquals(expectedTimes(2, 3), alarmTimes());

		// Switched off, the existing alarms are cancelled, and a child added afterwards schedules
		// none.
		apply(false);
		assertEquals(0, alarms.getScheduledAlarms().size());
		db.addChild(AppTestSupport.child("Tom", Child.Gender.MALE, 400));
		assertEquals(0, alarms.getScheduledAlarms().size());

		// Switching on again schedules alarms for both children.
		apply(true);
		assertEquals(expectedTimes(2, 3), alarmTimes());

		int id = db.getAppointments()[5].getId();
		// Removing one appointment's reminder must leave every other alarm as it was.
		NotificationsFragment.deleteNotification(activity, id);
		Map<Integer, Long> left = expectedTimes(2, 3);
		left.remove(id);
		assertEquals(left, alarmTimes());
	}

	@Test
	public void alarmPostsTheReminderThatOpensTheApp()
	{
		db.addChild(AppTestSupport.child("Mia", Child.Gender.FEMALE, 20));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
		// The alarm's saved intent carries the appointment id, which is also the id the
		// notification is posted under.
		int id = shadowOf(alarm.operation).getSavedIntent().getIntExtra(AlarmReceiver.ID, -1);
		alarms.fireAlarm(alarm);
		AppTestSupport.idle();

		Notification notification = shadowOf((NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
		assertEquals("Eine Untersuchung ist fällig!", notification.extras.getString(Notification.EXTRA_TITLE));
		// The first scheduled alarm for the 20-day-old child is expected to be the U4 reminder.
		assertEquals("Mia: Vorsorgeuntersuchung U4", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(Notification.DEFAULT_ALL, notification.defaults);
		assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void alertFollowsTheMethod()
	{
		// Methods 0 to 3 map to no default, vibration, sound and all, read from the notification's
		// defaults.
		int[] defaults = {0, Notification.DEFAULT_VIBRATE, Notification.DEFAULT_SOUND, Notification.DEFAULT_ALL};
		NotificationManager manager = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
		for (int method = 0; method < 4; method++)
		{
			Intent intent = new Intent(activity, AlarmReceiver.class);
			intent.putExtra(AlarmReceiver.CONTENTTITLE, "Titel");
			intent.putExtra(AlarmReceiver.CONTENTTEXT, "Text");
			intent.putExtra(AlarmReceiver.ID, method);
			intent.putExtra(AlarmReceiver.METHOD, method);
			// onReceive is called directly with a hand-built intent whose id equals the method, so
			// each notification is looked up on its own.
			new AlarmReceiver().onReceive(activity, intent);
			assertEquals(defaults[method], shadowOf(manager).getNotification(method).defaults);
		}
	}
}
