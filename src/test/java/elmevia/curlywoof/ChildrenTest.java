/*
 * Robolectric tests of the children tab and the appointment tab. Each test starts MainActivity
 * through AppTestSupport.startMain on a fresh database seeded with children, selects a tab by
 * index, then drives the screen with clicks and simulated activity results. Assertions read back
 * both the views and DbHelper, so adding, editing or deleting a child is checked in storage, in
 * the grid, in the appointment list and in the scheduled alarms. The helpers at the top wrap view
 * lookups, and click idles the main looper so posted work has run before anything is checked.
 */
package elmevia.curlywoof;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ListFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import elmevia.curlywoof.fragments.CreateKidFragment;
import elmevia.curlywoof.handler.DbHelper;
import elmevia.curlywoof.model.Appointment;
import elmevia.curlywoof.model.Child;
import elmevia.curlywoof.model.ChildAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChildrenTest
{
	/**
	 * Set anew by start or openForm; every helper below reads it, so one of those must run first
	 * in each test.
	 */
	private MainActivity activity;

	/**
	 * Tab indexes follow the action bar order checked in MainActivityTest: 2 is the children grid
	 * and 3 the appointment list. Idling after the selection lets the pager and its fragments
	 * settle before views are looked up.
	 */
	private void start(int tab, Child... children) throws Exception
	{
		activity = AppTestSupport.startMain(children);
		activity.getSupportActionBar().setSelectedNavigationItem(tab);
		AppTestSupport.idle();
	}

	/**
	 * Returns the instance that startMain reset, so it sees exactly what the app wrote during this
	 * test.
	 */
	private DbHelper db()
	{
		return DbHelper.getInstance(activity);
	}

	/**
	 * Looked up on each call rather than cached, so it always reflects whatever view currently
	 * holds that id.
	 */
	private RecyclerView grid()
	{
		return (RecyclerView)activity.findViewById(R.id.child_recylerview);
	}

	/**
	 * Children take the first positions and the add button the last, so with no children position
	 * 0 is the button. The row must already be laid out, or findViewHolderForAdapterPosition
	 * returns null.
	 */
	private View item(int position)
	{
		return grid().findViewHolderForAdapterPosition(position).itemView;
	}

	/**
	 * Rows are expected to carry a plain ColorDrawable background; any other drawable fails the
	 * cast.
	 */
	private int colour(View view)
	{
		return ((ColorDrawable)view.getBackground()).getColor();
	}

	/**
	 * Resolves a colour resource to its ARGB int so it can be compared with the value colour(View)
	 * reads.
	 */
	private int colour(int id)
	{
		return activity.getResources().getColor(id);
	}

	/**
	 * The unchecked cast lets callers assign to whatever view type they expect; a wrong type fails
	 * with ClassCastException at the assignment.
	 */
	private <T extends View> T view(int id)
	{
		return (T)activity.findViewById(id);
	}

	private void click(View view)
	{
		view.performClick();
		AppTestSupport.idle();
	}


	/** Types the name and picks the birthday on the form. */
	private Calendar enter(String name, int daysOld)
	{
		((EditText)view(R.id.newKidEditName)).setText(name);
		// The birthday lies daysOld days before now. DatePicker months are zero-based like
		// Calendar.MONTH, so the fields pass across unchanged.
		Calendar birthday = AppTestSupport.daysAgo(daysOld);
		((DatePicker)view(R.id.newKidDatePicker)).updateDate(birthday.get(Calendar.YEAR), birthday.get(Calendar.MONTH), birthday.get(Calendar.DAY_OF_MONTH));
		// Returned so the caller can compare it with the stored birthday by day.
		return birthday;
	}

	private ListView appointmentList()
	{
		// The appointment list lives in the fragment tagged AppointmentFragment; its adapter count
		// is the number of listed appointments.
		return ((ListFragment)activity.getSupportFragmentManager().findFragmentByTag("AppointmentFragment")).getListView();
	}

	/**
	 * Two children fill one row of single spans, and the add button spans both columns, so it sits
	 * below them. Gender chooses each row's colour.
	 */
	@Test
	public void listShowsTwoColumnsColouredByGenderAndAWideButton() throws Exception
	{
		start(2, AppTestSupport.child("Mia", Child.Gender.FEMALE, 20), AppTestSupport.child("Tom", Child.Gender.MALE, 400));
		GridLayoutManager layout = (GridLayoutManager)grid().getLayoutManager();
		// Three items: two children plus the add button.
		assertEquals(3, grid().getAdapter().getItemCount());
		assertEquals(2, layout.getSpanCount());
		assertEquals(1, layout.getSpanSizeLookup().getSpanSize(1));
		assertEquals(2, layout.getSpanSizeLookup().getSpanSize(2));
		// Equal tops mean the two children share the first row.
		assertEquals(item(0).getTop(), item(1).getTop());
		assertTrue(item(2).getTop() > item(0).getBottom());
		assertEquals("Mia", ((TextView)item(0).findViewById(R.id.list_children_textview_name)).getText().toString());
		assertEquals(colour(R.color.female_pink), colour(item(0)));
		assertEquals(colour(R.color.male_blue), colour(item(1)));
		assertEquals("Neues Kind hinzufügen", ((TextView)item(2)).getText().toString());

		// A tap while an update is pending has no position and is ignored.
		View mia = item(0);
		// After notifyDataSetChanged the holder has no adapter position until the next layout, so
		// the click lands in that no-position case. The grid still being on screen shows that no
		// form was opened.
		grid().getAdapter().notifyDataSetChanged();
		mia.performClick();
		AppTestSupport.idle();
		assertEquals(grid(), view(R.id.child_recylerview));

		// A row bound again to a child without a picture shows the no-photo image.
		ChildAdapter adapter = new ChildAdapter(new ArrayList<Child>(Arrays.asList(AppTestSupport.child("Mia", Child.Gender.FEMALE, 20),
				new Child("Tom", Child.Gender.MALE, AppTestSupport.daysAgo(400), null))), null, null);
		// A fresh adapter binds one holder twice, first to a child with a picture and then to one
		// whose picture is null. This checks that the image is reset to the no-photo drawable
		// rather than kept from the first bind.
		ChildAdapter.ChildHolder holder = (ChildAdapter.ChildHolder)adapter.onCreateViewHolder(grid(), adapter.CONTENT_TYPE);
		adapter.onBindViewHolder(holder, 0);
		adapter.onBindViewHolder(holder, 1);
		assertEquals(R.drawable.nofotoface, shadowOf(holder.childPicture.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void addingAChildStoresItAndItsAppointments() throws Exception
	{
		start(2);
		// With no children, position 0 is the add button. The empty form defaults to female, the
		// no-photo image and a hidden delete button.
		click(item(0));
		assertTrue(((RadioButton)view(R.id.newKidRadioButtonFemale)).isChecked());
		assertEquals(R.drawable.nofotoface, shadowOf(((ImageView)view(R.id.newKidImageKid)).getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, view(R.id.newKidButtonDelete).getVisibility());

		Calendar birthday = enter("Lena", 20);
		click(view(R.id.newKidButtonSave));

		Child lena = db().getChildren().get(0);
		assertEquals("Lena", lena.getName());
		assertEquals(Child.Gender.FEMALE, lena.getGender());
		// Both dates are formatted as dd.MM.yyyy strings, so only the day is compared and the time
		// of day is ignored.
		assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(birthday.getTime()), new SimpleDateFormat("dd.MM.yyyy").format(lena.getBirthday().getTime()));
		// The stored appointments must match the ones the child calculates itself, in the same
		// order, by exam name and child name.
		assertEquals(AppTestSupport.names(lena.calculateAppointments()), AppTestSupport.names(db().getAppointmentsById(lena.getId())));
		assertEquals("Lena", ((TextView)item(0).findViewById(R.id.list_children_textview_name)).getText().toString());
		// A child born 20 days ago yields 12 listed appointments, the same count
		// appointmentsAreListedEarliestFirstWithTheirChild uses for such a child.
		assertEquals(12, appointmentList().getAdapter().getCount());
	}

	private Intent nextStarted(String action)
	{
		// Pops the next activity that was started for a result and fails unless its action
		// matches. The intent is returned so a result can be fed back to it.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(action, started.intent.getAction());
		return started.intent;
	}

	/** Stands in for the device's media provider, which gives the camera's file a content Uri. */
	public static class MediaProvider extends ContentProvider
	{
		/**
		 * Answers every call with a bundle holding one fixed content Uri under EXTRA_STREAM, the
		 * value the camera test then expects as EXTRA_OUTPUT. The remaining methods do nothing and
		 * return null or zero.
		 */
		public Bundle call(String method, String arg, Bundle extras)
		{
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/** Opens the new-child form on a device whose storage is mounted. */
	private void openForm() throws Exception
	{
		// Storage must read as mounted before the form opens; when it is unmounted, the camera
		// button shows the system-error toast checked in pictureFailuresShowTheirMessages.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers MediaProvider under the MediaStore authority so requests there reach it.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		start(2);
		click(item(0));
	}

	private Intent picture()
	{
		// A result intent carrying a 256x256 bitmap in the data extra, the form in which these
		// tests hand back crop and gallery results.
		return new Intent().putExtra("data", Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888));
	}

	/**
	 * The camera flow captures to the provider's Uri and then requests a crop of a local jpg file.
	 * The gallery flow has no crop step, and its bitmap is what the saved child keeps.
	 */
	@Test
	public void pictureComesFromCameraAndCropOrFromGallery() throws Exception
	{
		openForm();
		ImageView image = view(R.id.newKidImageKid);

		click(view(R.id.newKidButtonCamera));
		Intent camera = nextStarted(MediaStore.ACTION_IMAGE_CAPTURE);
		assertEquals("content://media/external/images/media/1", camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString());
		// A camera result with no data still counts as success and leads straight to the crop
		// request.
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = nextStarted("com.android.camera.action.CROP");
		assertEquals("file", crop.getData().getScheme());
		assertTrue(crop.getData().getPath().endsWith(".jpg"));
		shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, picture());
		assertEquals(image.getHeight(), ((BitmapDrawable)image.getDrawable()).getBitmap().getHeight());

		click(view(R.id.newKidButtonGallery));
		Intent gallery = nextStarted(Intent.ACTION_PICK);
		shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, picture());
		Bitmap chosen = ((BitmapDrawable)image.getDrawable()).getBitmap();
		click(view(R.id.newKidButtonSave));
		// Only the widths are compared: the chosen bitmap's against the picture of the child read
		// back from the database.
		assertEquals(chosen.getWidth(), db().getChildren().get(0).getPicture().getWidth());
	}

	@Test
	public void pictureFailuresShowTheirMessages() throws Exception
	{
		// Each failure is identified by the latest toast: a cancelled capture, a device with no
		// crop handler, and unmounted storage.
		openForm();
		// A gallery that gives back only the picture's location leaves the picture as it was.
		click(view(R.id.newKidButtonGallery));
		shadowOf(activity).receiveResult(nextStarted(Intent.ACTION_PICK), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		assertEquals(R.drawable.nofotoface, shadowOf(((ImageView)view(R.id.newKidImageKid)).getDrawable()).getCreatedFromResId());

		click(view(R.id.newKidButtonCamera));
		// RESULT_CANCELED from the camera gives the camera-error toast.
		shadowOf(activity).receiveResult(nextStarted(MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_CANCELED, null);
		assertEquals("Kamerafehler! Bild über Album hinzufügen!", ShadowToast.getTextOfLatestToast());

		click(view(R.id.newKidButtonCamera));
		// With checkActivities(true), Robolectric refuses to start intents that no activity
		// resolves, so the crop request cannot start and the no-crop toast appears.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf(activity).receiveResult(nextStarted(MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_OK, null);
		assertEquals("Ihr Handy unterstützt kein Zuschneiden des Bildes!", ShadowToast.getTextOfLatestToast());

		// With storage unmounted, the camera button shows the system-error toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		click(view(R.id.newKidButtonCamera));
		assertEquals("Systemfehler! Bild über Album hinzufügen!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void editingAChildUpdatesItAndItsAppointments() throws Exception
	{
		// Opening an existing child fills the form and shows the delete button. Saving a new name,
		// a 400-day-old birthday and male gender must rewrite the child and recompute its
		// appointments.
		start(2, AppTestSupport.child("Mia", Child.Gender.FEMALE, 20));
		click(item(0));
		assertEquals("Mia", ((EditText)view(R.id.newKidEditName)).getText().toString());
		assertEquals(View.VISIBLE, view(R.id.newKidButtonDelete).getVisibility());

		enter("Max", 400);
		click(view(R.id.newKidRadioButtonMale));
		click(view(R.id.newKidButtonSave));

		Child max = db().getChildren().get(0);
		assertEquals("Max", max.getName());
		assertEquals(Child.Gender.MALE, max.getGender());
		assertEquals(AppTestSupport.names(max.calculateAppointments()), AppTestSupport.names(db().getAppointmentsById(max.getId())));
		// getAppointments lists the earliest first, so for the only child, now 400 days old, the
		// first is U6; the old 20-day schedule must be gone.
		assertEquals("U6", db().getAppointments()[0].getName());
		assertEquals(colour(R.color.male_blue), colour(item(0)));
	}

	@Test
	public void deletingAChildAfterConfirmingRemovesItsAppointments() throws Exception
	{
		start(2, AppTestSupport.child("Mia", Child.Gender.FEMALE, 20));
		ShadowAlarmManager alarms = shadowOf((AlarmManager)activity.getSystemService(Context.ALARM_SERVICE));
		// 11 alarms for 12 appointments: alarms are set only for appointments that start in the
		// future, as NotificationsTest's expected times assume.
		assertEquals(11, alarms.getScheduledAlarms().size());
		click(item(0));
		click(view(R.id.newKidButtonDelete));
		AlertDialog dialog = (AlertDialog)ShadowDialog.getLatestDialog();
		// Only the dialog's positive button deletes, so the dialog must be confirmed before
		// anything is removed.
		click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));

		assertEquals(0, db().getChildren().size());
		assertEquals(0, db().getAppointments().length);
		// Only the add button is left in the grid.
		assertEquals(1, grid().getAdapter().getItemCount());
		assertEquals(0, appointmentList().getAdapter().getCount());
		assertEquals(0, alarms.getScheduledAlarms().size());
	}

	@Test
	public void appointmentsAreListedEarliestFirstWithTheirChild() throws Exception
	{
		// Two children give 12 + 9 rows. Every row must follow the database's order with
		// non-decreasing start dates, show the name, the date range and the child, and be coloured
		// by the child's gender.
		start(3, AppTestSupport.child("Mia", Child.Gender.FEMALE, 20), AppTestSupport.child("Tom", Child.Gender.MALE, 400));
		ListView list = appointmentList();
		ListAdapter adapter = list.getAdapter();
		assertEquals(12 + 9, adapter.getCount());
		SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
		long last = 0;
		for (int i = 0; i < adapter.getCount(); i++)
		{
			// Row i is compared with element i of getAppointments, so the list must keep the
			// database's order.
			Appointment appointment = db().getAppointments()[i];
			assertTrue(appointment.getStartDate().getTime() >= last);
			last = appointment.getStartDate().getTime();
			// A null convertView makes getView inflate a fresh row, so each row is checked without
			// recycling.
			View row = adapter.getView(i, null, list);
			boolean mia = appointment.getChild().getName().equals("Mia");
			assertEquals(appointment.getName(), ((TextView)row.findViewById(R.id.list_appointments_textview_name)).getText().toString());
			assertEquals(format.format(appointment.getStartDate()) + " - " + format.format(appointment.getEndDate()),
					((TextView)row.findViewById(R.id.list_appointments_textview_date)).getText().toString());
			assertEquals(mia ? "Mia" : "Tom", ((TextView)row.findViewById(R.id.list_appointments_textview_childname)).getText().toString());
			assertTrue(((ImageView)row.findViewById(R.id.list_appointments_imageview_childpicture)).getDrawable() != null);
			assertEquals(colour(mia ? R.color.female_pink : R.color.male_blue), colour(row.findViewById(R.id.list_appointments_layout_item)));
		}
	}
}
