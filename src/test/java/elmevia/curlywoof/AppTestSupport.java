package elmevia.curlywoof;

import android.graphics.Bitmap;
import android.os.Looper;

import elmevia.curlywoof.handler.DbHelper;
import elmevia.curlywoof.model.Child;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Calendar;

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
