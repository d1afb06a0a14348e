package elmevia.curlywoof.handler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import elmevia.curlywoof.information.NotificationsFragment;
import elmevia.curlywoof.model.Appointment;
import elmevia.curlywoof.model.Child;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Singleton around one open writable database that holds children and the appointments calculated
 * for them.
 */
public class DbHelper {
    private static DbHelper instance;

    private static final String DATABASE_NAME = "ArztApp.db";
    /**
     * Raising this runs onUpgrade, which rebuilds both tables. Children are kept; appointments are
     * recalculated.
     */
    private static final int DATABASE_VERSION = 6;


    //Table Children
    private static final String CHILDREN_TABLE_NAME = "children";
    private static final String CHILDREN_ID = "id";
    private static final String CHILDREN_NAME = "name";
    private static final String CHILDREN_BIRTHDAY = "birthday";
    private static final String CHILDREN_GENDER = "gender";
    private static final String CHILDREN_PICTURE = "picture";

    //Table Appointments
    private static final String APPOINTMENTS_TABLE_NAME = "appointments";
    private static final String APPOINTMENTS_ID = "appointmentsid";
    private static final String APPOINTMENTS_NAME = "appointmentsname";
    private static final String APPOINTMENTS_FULLNAME = "appointmentsfullname";
    private static final String APPOINTMENTS_START = "appointmentstart";
    private static final String APPOINTMENTS_END = "appointmentend";

    private SQLOpenHelper dbHelper;
    private SQLiteDatabase sqlDB;

    private Context context;

    private DbHelper(Context context) {
        this.dbHelper = new SQLOpenHelper(context);
        // Opening the writable database here runs onCreate or onUpgrade before sqlDB and context
        // are assigned, so during those callbacks both fields are still null.
        this.sqlDB = dbHelper.getWritableDatabase();
        this.context = context;
    }

    /**
     * Only the first context passed is kept; later calls get the same instance whatever context
     * they pass. The method is synchronized so that two concurrent first calls build only one
     * helper.
     */
    public static synchronized DbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DbHelper(context);
        }
        return instance;
    }

    /***********************
     *                     *
     *    CHILD METHODS    *
     *                     *
     ***********************/

    /**
     * Add a new child to the database
     * @param child - the child to be added
     */
    public void addChild(Child child) {
        long id = this.addChild(child.getName(), child.getGender(), child.getBirthday(), child.getPicture());
        // insert returns -1 on failure, which becomes id -1; updateChild and deleteChild skip ids
        // below 1. The id must be set before the appointments are saved, because saveAppointment
        // writes the child's id into each appointment row.
        child.setId((int) id);


        this.saveAppointmentsForChild(child);
        NotificationsFragment.updateNotifications(context);
    }

    /**
     * Add a new child to the database specified
     * @param child - the child to be added
     * @param db - database to set
     */
    public void addChild(SQLiteDatabase db, Child child) {
        // Same steps as addChild(Child), but on the given database; used during an upgrade, when
        // sqlDB is not yet set. No alarms are set here: the helper is still opening, and the
        // notification code would ask getInstance for a second one.
        long id = this.addChild(db, child.getName(), child.getGender(), child.getBirthday(), child.getPicture());
        child.setId((int) id);

        this.saveAppointmentsForChild(db, child);
    }

    /**
     * Add a new child to the database
     *
     * @param name     - the name of the child
     * @param gender   - the gender of the child
     * @param birthday - the birthday of the child
     * @param picture  - the bitmap of the picture
     * @return a long value representing the rowId
     */
    public long addChild(String name, Child.Gender gender, Calendar birthday, Bitmap picture) {
        long newRowId;
        ContentValues values = new ContentValues();
        values.put(CHILDREN_NAME, name);
        if (gender == Child.Gender.MALE) {
            // Gender is stored as 0 for MALE and 1 for every other value. Readers map 1 to FEMALE
            // and anything else to MALE.
            values.put(CHILDREN_GENDER, 0);
        } else {
            values.put(CHILDREN_GENDER, 1);
        }
        // The birthday is stored as epoch milliseconds. Readers rebuild a Calendar in the device's
        // default time zone.
        values.put(CHILDREN_BIRTHDAY, birthday.getTimeInMillis());
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 0 is ignored and the full image is stored.
        picture.compress(Bitmap.CompressFormat.PNG, 0, stream);
        values.put(CHILDREN_PICTURE, stream.toByteArray());

        newRowId = sqlDB.insert(CHILDREN_TABLE_NAME, null, values);
        return newRowId;
    }

    /**
     * Add a new child to the database specified
     *
     * @param name     - the name of the child
     * @param gender   - the gender of the child
     * @param birthday - the birthday of the child
     * @param picture  - the bitmap of the picture
     * @param db - the database to set
     * @return a long value representing the rowId
     */
    public long addChild(SQLiteDatabase db, String name, Child.Gender gender, Calendar birthday, Bitmap picture) {
        long newRowId;
        ContentValues values = new ContentValues();
        values.put(CHILDREN_NAME, name);
        if (gender == Child.Gender.MALE) {
            values.put(CHILDREN_GENDER, 0);
        } else {
            values.put(CHILDREN_GENDER, 1);
        }
        values.put(CHILDREN_BIRTHDAY, birthday.getTimeInMillis());
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 0, stream);
        values.put(CHILDREN_PICTURE, stream.toByteArray());

        newRowId = db.insert(CHILDREN_TABLE_NAME, null, values);
        return newRowId;
    }

    /**
     * Update a child in the database
     *
     * @param child - the child to be updated
     */
    public void updateChild(Child child) {
        if (child != null) {
            int id = child.getId();
            // Ids come from AUTOINCREMENT and start at 1, so a lower id means the child was never
            // stored or its insert failed.
            if (id >= 1) {
                ContentValues values = childToContentValues(child);
                sqlDB.update(CHILDREN_TABLE_NAME, values, CHILDREN_ID + " = " + id, null);

                // be careful if you only want to update the major attributes of a child:
                // the following lines delete and recalculate all appointments of the child
                this.deleteAppointmentsFromChild(child);
                // The recalculated appointments are inserted as new rows with new ids. Ids held by
                // earlier Appointment objects for this child no longer exist.
                this.saveAppointmentsForChild(child);

                NotificationsFragment.updateNotifications(context);
            }
        }
    }

    /**
     * Deletes all appointments of a child
     *
     * @param child - the child
     */
    private void deleteAppointmentsFromChild(Child child) {
        if (child != null) {
            int id = child.getId();
            if (id >= 1) {
                // Their alarms are cancelled first, so no reminder is left for a removed appointment.
                for (Appointment a : getAppointmentsById(id))
                    NotificationsFragment.deleteNotification(context, a.getId());
                sqlDB.delete(APPOINTMENTS_TABLE_NAME, CHILDREN_ID + "=" + id, null);
            }
        }
    }

    /**
     * Convert a child to ContentValues
     *
     * @param child - the child
     * @return a ContentValues object
     */
    private ContentValues childToContentValues(Child child) {
        ContentValues result = null;
        if (child != null) {
            result = new ContentValues();
            result.put(CHILDREN_NAME, child.getName());
            if (child.getGender() == Child.Gender.MALE) {
                result.put(CHILDREN_GENDER, 0);
            } else {
                result.put(CHILDREN_GENDER, 1);
            }
            result.put(CHILDREN_BIRTHDAY, child.getBirthday().getTimeInMillis());
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            child.getPicture().compress(Bitmap.CompressFormat.PNG, 0, stream);
            result.put(CHILDREN_PICTURE, stream.toByteArray());
        }
        return result;
    }

    /**
     * Get all children from the database
     *
     * @return a ArrayList containing the children
     */
    public ArrayList<Child> getChildren() {
        ArrayList<Child> children = new ArrayList<Child>();
        Cursor c = sqlDB.query(CHILDREN_TABLE_NAME, null, null, null, null, null, null);
        if (c != null && c.moveToFirst()) {
            while (!c.isAfterLast()) {
                String name = c.getString(c.getColumnIndex(CHILDREN_NAME));
                Child.Gender gender = Child.Gender.MALE;
                int genderInt = c.getInt(c.getColumnIndex(CHILDREN_GENDER));
                if (genderInt == 1) {
                    gender = Child.Gender.FEMALE;
                }
                Calendar birthday = Calendar.getInstance();
                birthday.setTimeInMillis(c.getLong(c.getColumnIndex(CHILDREN_BIRTHDAY)));
                byte[] pictureData = c.getBlob(c.getColumnIndex(CHILDREN_PICTURE));
                int id = c.getInt(c.getColumnIndex(CHILDREN_ID));
                // decodeByteArray returns null when the blob is not a decodable image, so the
                // child then has a null picture.
                Child child = new Child(name, gender, birthday, BitmapFactory.decodeByteArray(pictureData, 0, pictureData.length), id);
                children.add(child);
                c.moveToNext();
            }
        }
        c.close();
        return children;
    }

    /**
     * Get all children from the database specified
     *
     * @param dbi - the database to get from
     * @return a ArrayList containing the children
     */
    public ArrayList<Child> getChildren(SQLiteDatabase dbi) {
        ArrayList<Child> children = new ArrayList<Child>();
        Cursor c = dbi.query(CHILDREN_TABLE_NAME, null, null, null, null, null, null);
        if (c != null && c.moveToFirst()) {
            while (!c.isAfterLast()) {
                String name = c.getString(c.getColumnIndex(CHILDREN_NAME));
                Child.Gender gender = Child.Gender.MALE;
                int genderInt = c.getInt(c.getColumnIndex(CHILDREN_GENDER));
                if (genderInt == 1) {
                    gender = Child.Gender.FEMALE;
                }
                Calendar birthday = Calendar.getInstance();
                birthday.setTimeInMillis(c.getLong(c.getColumnIndex(CHILDREN_BIRTHDAY)));
                byte[] pictureData = c.getBlob(c.getColumnIndex(CHILDREN_PICTURE));
                int id = c.getInt(c.getColumnIndex(CHILDREN_ID));
                Child child = new Child(name, gender, birthday, BitmapFactory.decodeByteArray(pictureData, 0, pictureData.length), id);
                children.add(child);
                c.moveToNext();
            }
        }
        c.close();
        return children;
    }

    /**
     * Get a specific child
     *
     * @param id - the id of the child
     * @return - a child object
     */
    public Child getChild(int id) {
        // Returns null when no row has this id.
        Cursor c = sqlDB.query(CHILDREN_TABLE_NAME, null, CHILDREN_ID + "=" + id, null, null, null, null);
        Child child = null;
        if (c != null && c.moveToFirst()) {
            Child.Gender gender = Child.Gender.MALE;
            String name = c.getString(c.getColumnIndex(CHILDREN_NAME));

            int genderInt = c.getInt(c.getColumnIndex(CHILDREN_GENDER));
            if (genderInt == 1) {
                gender = Child.Gender.FEMALE;
            }
            Calendar birthday = Calendar.getInstance();
            birthday.setTimeInMillis(c.getLong(c.getColumnIndex(CHILDREN_BIRTHDAY)));
            byte[] pictureData = c.getBlob(c.getColumnIndex(CHILDREN_PICTURE));
            child = new Child(name, gender, birthday, BitmapFactory.decodeByteArray(pictureData, 0, pictureData.length), id);
        }
        c.close();

        return child;
    }

    /**
     * Delete a child and his appointments
     *
     * @param child - the child object to be deleted
     */
    public void deleteChild(Child child) {
        if (child != null) {
            int id = child.getId();
            if (id >= 1) {
                // Appointments are deleted here by hand first. The ON DELETE CASCADE clause only
                // acts when SQLite foreign keys are switched on, and nothing in this helper
                // switches them on.
                this.deleteAppointmentsFromChild(child);
                sqlDB.delete(CHILDREN_TABLE_NAME, CHILDREN_ID + "=" + id, null);
            }
        }
    }

    /***************************
     *                         *
     *  APPOINTMENT METHODS    *
     *                         *
     ***************************/

    /**
     * Get all appointments from datebase
     *
     * @return an array filled with appointments
     */
    public Appointment[] getAppointments() {
        ArrayList<Appointment> appointmentslist = new ArrayList<>();
        // Rows are sorted by start time, earliest first. Each row calls getChild, which is one
        // extra query per appointment; the child is null if no child row has that id.
        Cursor c = sqlDB.query(APPOINTMENTS_TABLE_NAME, null, null, null, null, null, APPOINTMENTS_START + " ASC");
        Appointment[] appointments;
        if (c != null && c.moveToFirst()) {
            while (!c.isAfterLast()) {
                int id = c.getInt(c.getColumnIndex(APPOINTMENTS_ID));
                String name = c.getString(c.getColumnIndex(APPOINTMENTS_NAME));
                String fullname = c.getString(c.getColumnIndex(APPOINTMENTS_FULLNAME));
                Child child = this.getChild(c.getInt(c.getColumnIndex(CHILDREN_ID)));
                Date startdate = new Date(c.getLong(c.getColumnIndex(APPOINTMENTS_START)));
                Date enddate = new Date(c.getLong(c.getColumnIndex(APPOINTMENTS_END)));

                Appointment appointment = new Appointment(id, name, fullname, child, startdate, enddate);
                appointmentslist.add(appointment);
                c.moveToNext();
            }
            appointments = appointmentslist.toArray(new Appointment[appointmentslist.size()]);
        } else {
            // With no rows the result is an empty array, never null.
            appointments = appointmentslist.toArray(new Appointment[appointmentslist.size()]);
        }
        c.close();
        return appointments;
    }

    /**
     * Get all appointments from a child from the database
     *
     * @param childid - the child id
     * @return a array with the appointments
     */
    public Appointment[] getAppointmentsById(int childid) {
        ArrayList<Appointment> appointmentslist = new ArrayList<>();
        // There is no ORDER BY here, so rows come in whatever order SQLite returns.
        Cursor c = sqlDB.query(APPOINTMENTS_TABLE_NAME, null, CHILDREN_ID + "=" + childid, null, null, null, null);
        Appointment[] appointments;
        if (c != null && c.moveToFirst()) {
            while (!c.isAfterLast()) {
                int id = c.getInt(c.getColumnIndex(APPOINTMENTS_ID));
                String name = c.getString(c.getColumnIndex(APPOINTMENTS_NAME));
                String fullname = c.getString(c.getColumnIndex(APPOINTMENTS_FULLNAME));
                Child child = this.getChild(c.getInt(c.getColumnIndex(CHILDREN_ID)));
                Date startdate = new Date(c.getLong(c.getColumnIndex(APPOINTMENTS_START)));
                Date enddate = new Date(c.getLong(c.getColumnIndex(APPOINTMENTS_END)));

                Appointment appointment = new Appointment(id, name, fullname, child, startdate, enddate);
                appointmentslist.add(appointment);
                c.moveToNext();
            }
            appointments = appointmentslist.toArray(new Appointment[appointmentslist.size()]);
        } else {
            appointments = appointmentslist.toArray(new Appointment[appointmentslist.size()]);
        }
        c.close();
        return appointments;
    }

    /**
     * Deletes all appointments from a child
     *
     * @param id - the id of the child
     */
    public void deleteAppointmentsFromChild(int id) {
        // The id is passed as a bound argument here. The private Child overload puts it directly
        // in the where clause; both remove the same rows.
        String selection = CHILDREN_ID + "=?";
        String[] selectionargs = {Integer.toString(id)};
        this.sqlDB.delete(APPOINTMENTS_TABLE_NAME, selection, selectionargs);
    }

    /**
     * Calculates and save appointments for a child
     *
     * @param child - the child for which the appointments should be calculated and saved
     */
    public void saveAppointmentsForChild(Child child) {

        Appointment[] appointments = child.calculateAppointments();
        saveAppointments(appointments);

    }

    /**
     * Calculates and save appointments for a child specified
     *
     * @param child - the child for which the appointments should be calculated and saved
     * @param db - the database to set
     */
    public void saveAppointmentsForChild(SQLiteDatabase db, Child child) {

        Appointment[] appointments = child.calculateAppointments();
        saveAppointments(db, appointments);

    }

    /**
     * Save an array of appointments
     *
     * @param appointments - the appointments to be saved
     */
    public void saveAppointments(Appointment[] appointments) {
        for (Appointment a : appointments) {
            saveAppointment(a);
        }
    }

    /**
     * Save an array of appointments specified
     *
     * @param appointments - the appointments to be saved
     * @param db - database to set
     */
    public void saveAppointments(SQLiteDatabase db, Appointment[] appointments) {
        for (Appointment a : appointments) {
            saveAppointment(db, a);
        }
    }

    /**
     * Save an appointment
     *
     * @param appointment - the appointment to be saved
     */
    public void saveAppointment(Appointment appointment) {
        ContentValues values = new ContentValues();
        values.put(CHILDREN_ID, appointment.getChild().getId());
        values.put(APPOINTMENTS_START, appointment.getStartDate().getTime());
        values.put(APPOINTMENTS_END, appointment.getEndDate().getTime());
        values.put(APPOINTMENTS_NAME, appointment.getName());
        values.put(APPOINTMENTS_FULLNAME, appointment.getFullName());

        long rowId = this.sqlDB.insert(APPOINTMENTS_TABLE_NAME, null, values);
        appointment.setId((int) rowId);
    }

    /**
     * Save an appointment specified
     *
     * @param appointment - the appointment to be saved
     * @param db - Database to set
     */
    public void saveAppointment(SQLiteDatabase db, Appointment appointment) {
        ContentValues values = new ContentValues();
        values.put(CHILDREN_ID, appointment.getChild().getId());
        values.put(APPOINTMENTS_START, appointment.getStartDate().getTime());
        values.put(APPOINTMENTS_END, appointment.getEndDate().getTime());
        values.put(APPOINTMENTS_NAME, appointment.getName());
        values.put(APPOINTMENTS_FULLNAME, appointment.getFullName());

        long rowId = db.insert(APPOINTMENTS_TABLE_NAME, null, values);
        appointment.setId((int) rowId);
    }

    /**
     * Save an array of children
     *
     * @param children - the children to be added
     */
    public void saveChildren(ArrayList<Child> children) {

        for (Child c : children) {
            // Add a new child - the ID will be automatically added
            addChild(c);
        }
    }

    /**
     * Save an array of children specified
     *
     * @param children - the children to be added
     * @param db - database to set
     */
    public void saveChildren(ArrayList<Child> children, SQLiteDatabase db) {

        for (Child c : children) {
            // Add a new child - the ID will be automatically added
            addChild(db, c);
        }
    }


    /**
     * A non-static inner class, so onUpgrade can call the outer getChildren and saveChildren.
     */
    public class SQLOpenHelper extends SQLiteOpenHelper {

        private static final String SQL_CREATE_ENTRIES =
                "CREATE TABLE " + CHILDREN_TABLE_NAME + " ("
                        + CHILDREN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + CHILDREN_NAME + " TEXT, "
                        + CHILDREN_BIRTHDAY + " INT, "
                        + CHILDREN_GENDER + " INT, "
                        + CHILDREN_PICTURE + " BLOB )";

        /**
         * CHILDREN_ID is reused as the foreign-key column name, so in appointment queries "id"
         * means the child's id, not APPOINTMENTS_ID. INTEGER PRIMARY KEY makes appointmentsid an
         * alias of the rowid, so the value insert returns is the appointment id.
         */
        private static final String SQL_CREATE_APPOINTMENTS =
                "CREATE TABLE " + APPOINTMENTS_TABLE_NAME + " ("
                        + APPOINTMENTS_ID + " INTEGER PRIMARY KEY, "
                        + APPOINTMENTS_NAME + " TEXT, "
                        + APPOINTMENTS_FULLNAME + " TEXT, "
                        + APPOINTMENTS_START + " INT, "
                        + APPOINTMENTS_END + " INT, "
                        + CHILDREN_ID + " INT,"
                        + "FOREIGN KEY " + "(" + CHILDREN_ID + ")" + " REFERENCES " + CHILDREN_TABLE_NAME + "(" + CHILDREN_ID + ")"
                        + " ON DELETE CASCADE)";

        private static final String SQL_DELETE_CHILD_TABLE =
                "DROP TABLE IF EXISTS " + CHILDREN_TABLE_NAME;

        private static final String SQL_DELETE_APPOINTMENT_TABLE =
                "DROP TABLE IF EXISTS " + APPOINTMENTS_TABLE_NAME;


        public SQLOpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            sqLiteDatabase.execSQL(SQL_CREATE_ENTRIES);
            sqLiteDatabase.execSQL(SQL_CREATE_APPOINTMENTS);
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
           // SQLiteOpenHelper calls onUpgrade only when the stored version is lower, so this check
           // always holds here.
           if (oldVersion < newVersion) {
                // Children are read before any table is dropped, because the drop erases them.
                // Their appointments are not kept; saveChildren below rebuilds them from each
                // child. The database passed in must be used here: sqlDB is still null while the
                // constructor's getWritableDatabase call runs this upgrade, and SQLiteOpenHelper
                // refuses a second getWritableDatabase from inside onUpgrade. This is why the
                // SQLiteDatabase overloads exist.
                ArrayList<Child> children = getChildren(sqLiteDatabase);

            // Database exists in older version and must be deleted before creating new version
            sqLiteDatabase.execSQL(SQL_DELETE_APPOINTMENT_TABLE);
            // The children table is dropped after appointments, whose foreign key references it.
            sqLiteDatabase.execSQL(SQL_DELETE_CHILD_TABLE);
            onCreate(sqLiteDatabase);

            // Re-inserted children get fresh AUTOINCREMENT ids, since addChild never writes the id
            // column. Each Child object and its new appointments take the new id.
            saveChildren(children, sqLiteDatabase);
           }
        }
    }

}
