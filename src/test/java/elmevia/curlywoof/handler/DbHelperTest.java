/*
 * Checks DbHelper against a Robolectric database: opening a database file laid out in the
 * version-5 schema must keep its children and rebuild their appointments, and reads and deletes
 * keyed by child id must touch only that child. Each test builds its children, stores them, and
 * compares what the database returns with what Child.calculateAppointments gives for the same
 * child.
 */
package elmevia.curlywoof.handler;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import elmevia.curlywoof.AppTestSupport;
import elmevia.curlywoof.model.Child;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class DbHelperTest
{
	private Context context;

	/**
	 * Runs before every test, ahead of any DbHelper.getInstance call in it, so the test starts
	 * from what AppTestSupport.forgetDatabase leaves.
	 */
	@Before
	public void forget() throws Exception
	{
		context = RuntimeEnvironment.getApplication();
		AppTestSupport.forgetDatabase();
	}


	/**
	 * Builds a row in the old children column layout, with birthday as epoch millis daysOld days
	 * back and an 8x8 PNG as the picture; PNG ignores the quality argument 0.
	 */
	private static ContentValues oldChild(String name, int gender, int daysOld)
	{
		ByteArrayOutputStream picture = new ByteArrayOutputStream();
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 0, picture);
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("gender", gender);
		values.put("birthday", AppTestSupport.daysAgo(daysOld).getTimeInMillis());
		values.put("picture", picture.toByteArray());
		return values;
	}

	@Test
	public void upgradeKeepsChildrenAndRecomputesTheirAppointments() throws Exception
	{
		// Writes the old schema straight into the file DbHelper opens, so DbHelper finds existing
		// tables rather than creating them.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("ArztApp.db"), null);
		old.execSQL("CREATE TABLE children (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, birthday INT, gender INT, picture BLOB)");
		old.execSQL("CREATE TABLE appointments (appointmentsid INTEGER PRIMARY KEY, appointmentsname TEXT, appointmentsfullname TEXT, "
				+ "appointmentstart INT, appointmentend INT, id INT, FOREIGN KEY (id) REFERENCES children(id) ON DELETE CASCADE)");
		// Autoincrement gives Mia id 1 and Tom id 2; the stale U1 row points at id 1.
		old.insert("children", null, oldChild("Mia", 1, 20));
		old.insert("children", null, oldChild("Tom", 0, 400));
		ContentValues stale = new ContentValues();
		stale.put("appointmentsname", "U1");
		stale.put("id", 1);
		old.insert("appointments", null, stale);
		// Marks the file as version 5 so opening it through DbHelper goes through its version
		// handling.
		old.setVersion(5);
		old.close();

		// The app opens the database with reminders on, as it does on a device.
		DbHelper db = DbHelper.getInstance(AppTestSupport.startMain());
		List<Child> children = db.getChildren();
		assertEquals(2, children.size());
		// Gender 1 reads back as FEMALE and 0 as MALE.
		assertEquals("Mia", children.get(0).getName());
		assertEquals(Child.Gender.FEMALE, children.get(0).getGender());
		assertEquals("Tom", children.get(1).getName());
		assertEquals(Child.Gender.MALE, children.get(1).getGender());
		for (Child child : children)
		{
			// The stale U1 is not among the calculated names, so this only holds if the stored
			// appointments were rebuilt.
			assertEquals(AppTestSupport.names(child.calculateAppointments()), AppTestSupport.names(db.getAppointmentsById(child.getId())));
		}
		// Mia, 20 days old, is past U2 (ends at day 13), leaving U3 to J2, 12 windows; Tom, 400
		// days old, is past U5 (ends 8 months less a day) and inside U6, leaving U6 to J2, 9
		// windows.
		assertEquals(12 + 9, db.getAppointments().length);
	}

	@Test
	public void readsAndDeletesByChildIdTouchOnlyThatChild()
	{
		DbHelper db = DbHelper.getInstance(context);
		Child mia = AppTestSupport.child("Mia", Child.Gender.FEMALE, 20);
		Child tom = AppTestSupport.child("Tom", Child.Gender.MALE, 400);
		db.addChild(mia);
		db.addChild(tom);

		// The ids are read after addChild, so they come from the insert.
		assertEquals("Tom", db.getChild(tom.getId()).getName());
		assertEquals(Child.Gender.MALE, db.getChild(tom.getId()).getGender());
		// No child has the id after Tom's, so the lookup gives null instead of throwing.
		assertNull(db.getChild(tom.getId() + 1));
		assertEquals(AppTestSupport.names(mia.calculateAppointments()), AppTestSupport.names(db.getAppointmentsById(mia.getId())));
		assertEquals(AppTestSupport.names(tom.calculateAppointments()), AppTestSupport.names(db.getAppointmentsById(tom.getId())));

		// Deleting Mia's appointments must leave Tom's appointments and both child rows in place.
		db.deleteAppointmentsFromChild(mia.getId());
		assertEquals(0, db.getAppointmentsById(mia.getId()).length);
		assertEquals(AppTestSupport.names(tom.calculateAppointments()), AppTestSupport.names(db.getAppointmentsById(tom.getId())));
		assertEquals(2, db.getChildren().size());
	}
}
