package elmevia.curlywoof;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import elmevia.curlywoof.handler.DbHelper;
import elmevia.curlywoof.model.Appointment;
import elmevia.curlywoof.model.Child;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the Robolectric tests. */
public final class AppTestSupport
{
	private AppTestSupport()
	{
	}

	/** DbHelper keeps its singleton across tests, whose databases Robolectric removes: drop it. */
	public static void forgetDatabase() throws Exception
	{
		Field instance = DbHelper.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/** Starts MainActivity as Android does, on a new database that holds the given children. */
	public static MainActivity startMain(Child... children) throws Exception
	{
		forgetDatabase();
		for (Child child : children)
		{
			DbHelper.getInstance(RuntimeEnvironment.getApplication()).addChild(child);
		}
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return activity;
	}

	/** Idles the main looper until the news fetch has ended and the progress bar is gone, 10 s at most. */
	public static void waitForNews(MainActivity activity) throws InterruptedException
	{
		View progress = activity.findViewById(R.id.homeProgressBar);
		for (int i = 0; i < 500 && progress.getVisibility() != View.GONE; i++)
		{
			Thread.sleep(20);
			idle();
		}
	}

	/** Each appointment as its exam and its child's name. */
	public static List<String> names(Appointment[] appointments)
	{
		List<String> names = new ArrayList<String>();
		for (Appointment appointment : appointments)
			names.add(appointment.getName() + " " + appointment.getChild().getName());
		return names;
	}

	public static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static Calendar daysAgo(int days)
	{
		Calendar birthday = Calendar.getInstance();
		birthday.add(Calendar.DAY_OF_MONTH, -days);
		return birthday;
	}

	public static Child child(String name, Child.Gender gender, int daysOld)
	{
		return new Child(name, gender, daysAgo(daysOld), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
	}
}
