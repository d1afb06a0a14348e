/*
 * Turns a broadcast into a status-bar notification: onReceive reads the title, text, id and alert
 * method from the intent extras, builds a notification that opens MainActivity when tapped, and
 * posts it under the given id. The intent keys are public so that senders fill the extras under
 * the same names.
 */
package elmevia.curlywoof;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Receiver for the notification service
 */
public class AlarmReceiver extends BroadcastReceiver {

	//intent keys
	public static String NOTIFICATION = "notification";
	public static String CONTENTTEXT = "contentText";
	public static String CONTENTTITLE= "contentTitle";
	public static String ID = "id";
	public static String METHOD = "method";
	public static String OFFSET = "offset";
	
	//entry point of a receiver builds a notification and shows it in the notification bar
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onReceive(Context context, Intent intent) {
		 NotificationManager mNotificationManager =
		 (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		 Notification.Builder mBuilder =
		 new Notification.Builder(context);
		 int colorAccent = context.getResources().getColor(R.color.tab_highlight);
		
		// The intent must carry an extras bundle; Bundle.getInt returns 0 for a missing key, so a
		// missing id or method falls back to 0.
		String contentText = intent.getExtras().getString(CONTENTTEXT);
		String contentTitle = intent.getExtras().getString(CONTENTTITLE);
		int id = intent.getExtras().getInt(ID);
		int method = intent.getExtras().getInt(METHOD);
		
		Intent notificationIntent = new Intent(context, MainActivity.class);
		
		// Request code 0 and flags 0 mean that a tap simply starts MainActivity without any extra
		// data.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		
		mBuilder.setContentTitle(contentTitle);
		mBuilder.setContentText(contentText);
		mBuilder.setSmallIcon(R.drawable.notify_icon);
		mBuilder.setContentIntent(pendingIntent);
		
		// Removes the notification once the user taps it.
		mBuilder.setAutoCancel(true);

		// the method selects which alert defaults the notification uses
		Notification notification = mBuilder.build();
		
		// Only 0 to 3 are handled, and any other value leaves the defaults as the builder set
		// them; for example 2 plays the default sound only, while 3 uses sound, vibration and
		// lights.
		switch(method){
		case 0:
			notification.defaults = 0;
			break;
		case 1:
			notification.defaults = 0;
			notification.defaults = Notification.DEFAULT_VIBRATE;
			break;
		case 2:
			notification.defaults = 0;
			notification.defaults = Notification.DEFAULT_SOUND;
			break;
		case 3:
			notification.defaults = 0;
			notification.defaults = Notification.DEFAULT_ALL;
			break;
		}
		
		// Posting with an id that is already shown replaces that notification instead of adding
		// another.
		mNotificationManager.notify(id, notification);
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void setCircle(Notification.Builder mBuilder, int circle)
	{
		mBuilder.setColor(circle);
	}

}
