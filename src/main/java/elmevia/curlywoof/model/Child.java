/*
 * Models a child with a name, gender, birthday, picture and id, and derives the checkup windows U2
 * through U11, U7a, J1 and J2 from the birthday. For each checkup, calculateAppointments clones
 * the birthday, shifts the copy to the window's start and then on to its end. It keeps the window
 * only while the current time has not passed that end. The remaining appointments are sorted by
 * start date and returned as an array, each pointing back to this child. joeyTest instead builds
 * two windows a few minutes from now and does not use the birthday.
 */
package elmevia.curlywoof.model;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

/**
 * Stellt ein Kind dar
 */
public class Child {
    //Attribute
    private String name;
    private Gender gender;
    private Calendar birthday;
    private Bitmap picture;
    private int id;

    /**
     * Leaves id at 0; setId fills it in later.
     */
    public Child(String name, Gender gender, Calendar birthday, Bitmap picture) {
        this.name = name;
        this.gender = gender;
        this.birthday = birthday;
        this.picture = picture;
    }

    public Child(String name, Gender gender, Calendar birthday, Bitmap picture, int id) {
        this.name = name;
        this.gender = gender;
        this.birthday = birthday;
        this.picture = picture;
        this.id=id;
    }

    /**
     * Methode zur Terminberechnung für die Vorsorgeuntersuchungen
     * @return die noch nicht abgelaufenen Termine, nach Startdatum sortiert
     */
    public Appointment[] calculateAppointments() {
        ArrayList<Appointment> result = new ArrayList<>();
        Date startDate;
        Date endDate;

        // Read once, so every checkup below is compared against the same instant.
        Calendar currentDate = Calendar.getInstance();
        currentDate.setTime(new Date());

        //U2
        Calendar cal = (Calendar) this.getBirthday().clone();
        // The clone matters: Calendar.add changes the object in place, so adding to getBirthday()
        // directly would shift the stored birthday and every later window. A null birthday throws
        // NullPointerException at the clone.
        cal.add(Calendar.DAY_OF_MONTH, 2);
        startDate = cal.getTime();
        cal.add(Calendar.DAY_OF_MONTH, 11);
        endDate = cal.getTime();

        // cal now holds the end date, so a window is kept while now is before or equal to its end.
        // An appointment that has started but not yet ended is still listed. Example: U2 runs from
        // birthday plus 2 days to birthday plus 13 days, at the birthday's clock time, and is
        // dropped once now passes that end.
        if (!currentDate.after(cal)) {
            result.add(new Appointment("U2", "Vorsorgeuntersuchung U2", this, startDate, endDate));
        }

        //U3
        cal = (Calendar) this.getBirthday().clone();
        cal.add(Calendar.DAY_OF_MONTH, 14);
        startDate = cal.getTime();
        cal.add(Calendar.DAY_OF_MONTH, 41);
        endDate = cal.getTime();

        if (!currentDate.after(cal)) {
            result.add(new Appointment("U3", "Vorsorgeuntersuchung U3", this, startDate, endDate));
        }

        //U4
        cal = (Calendar) this.getBirthday().clone();
        // Month steps clamp to the length of the target month, so a child born on the 31st gets
        // its U4 start on the last day of a shorter following month.
        cal.add(Calendar.MONTH, 1);
        startDate = cal.getTime();
        cal.add(Calendar.MONTH, 4);
        // The end is the birthday plus 1 month, then plus 4 months, then minus 18 days, applied in
        // that order, so any month clamping happens before the days are subtracted.
        cal.add(Calendar.DAY_OF_MONTH, -18);
        endDate = cal.getTime();

        if (!currentDate.after(cal)) {
            result.add(new Appointment("U4", "Vorsorgeuntersuchung U4", this, startDate, endDate));
        }

        //U5
        cal = (Calendar) this.getBirthday().clone();
        cal.add(Calendar.MONTH, 4);
        startDate = cal.getTime();
        cal.add(Calendar.MONTH, 4);
        // Subtracting one day ends the window on the day before the next 4-month mark: U5 runs
        // from month 4 up to the day before month 8.
        cal.add(Calendar.DAY_OF_MONTH, -1);
        endDate = cal.getTime();

        if (!currentDate.after(cal)) {
            result.add(new Appointment("U5", "Vorsorgeuntersuchung U5", this, startDate, endDate));
        }

        //U6
        cal = (Calendar) this.getBirthday().clone();
        cal.add(Calendar.MONTH, 8);
        startDate = cal.getTime();

        cal.add(Calendar.MONTH, 6);
        cal.add(Calendar.DAY_OF_MONTH, -1);
        endDate = cal.getTime();

        if (!currentDate.after(cal)) {
            result.add(new Appointment("U6", "Vorsorgeuntersuchung U6", this, startDate, endDate));
        }

        //U7
        cal = (Calendar) this.getBirthday().clone();
        cal.add(Calendar.MONTH, 19);
        startDate = cal.getTime();
        cal.add(Calendar.MONTH, 8);
        cal.add(Calendar.DAY_OF_MONTH, -1);
        endDate = cal.getTime();

        if (!currentDate.after(cal)) {
            result.add(new Appointment("U7", "Vorsorgeuntersuchung U7", this, startDate, endDate));
        }

        //U7a
        cal = (Calendar) this.getBirthday().clone();
        cal.add(Calendar.MONTH, 32);
        startDate = cal.getTime();
        cal.add(Calendar.MONTH, 6);
        cal.add(Calendar.DAY_OF_MONTH, -2);
        endDate = cal.getTime();

        if (!currentDate.after(cal)) {
            result.add(new Appointment("U7a", "Vorsorgeuntersuchung U7a", this, startDate, endDate));
        }

        //U8
        cal = (Calendar) this.getBirthday().clone();
        cal.add(Calendar.MONTH, 42);
        startDate = cal.getTime();
        cal.add(Calendar.MONTH, 8);
        cal.add(Calendar.DAY_OF_MONTH, -1);
        endDate = cal.getTime();

        if (!currentDate.after(cal)) {
            result.add(new Appointment("U8", "Vorsorgeuntersuchung U8", this, startDate, endDate));
        }

        //U9
        cal = (Calendar) this.getBirthday().clone();
        cal.add(Calendar.MONTH, 57);
        startDate = cal.getTime();
        cal.add(Calendar.MONTH, 9);
        cal.add(Calendar.DAY_OF_MONTH, -1);
        endDate = cal.getTime();

        if (!currentDate.after(cal)) {
            result.add(new Appointment("U9", "Vorsorgeuntersuchung U9", this, startDate, endDate));
        }

        //U10
        cal = (Calendar) this.getBirthday().clone();
        // Year steps clamp like month steps: a birthday on the 29th of February lands on the 28th
        // in a year that is not a leap year.
        cal.add(Calendar.YEAR, 7);
        startDate = cal.getTime();
        cal.add(Calendar.YEAR, 2);
        cal.add(Calendar.DAY_OF_MONTH, -1);
        endDate = cal.getTime();

        if (!currentDate.after(cal)) {
            result.add(new Appointment("U10", "Vorsorgeuntersuchung U10", this, startDate, endDate));
        }

        //U11
        cal = (Calendar) this.getBirthday().clone();
        cal.add(Calendar.YEAR, 9);
        startDate = cal.getTime();
        cal.add(Calendar.YEAR, 2);
        cal.add(Calendar.DAY_OF_MONTH, -1);
        endDate = cal.getTime();

        if (!currentDate.after(cal)) {
            result.add(new Appointment("U11", "Vorsorgeuntersuchung U11", this, startDate, endDate));
        }

        //J1
        cal = (Calendar) this.getBirthday().clone();
        cal.add(Calendar.YEAR, 12);
        startDate = cal.getTime();
        cal.add(Calendar.YEAR, 3);
        cal.add(Calendar.DAY_OF_MONTH, -1);
        endDate = cal.getTime();

        if (!currentDate.after(cal)) {
            result.add(new Appointment("J1", "Jugendgesundheitsuntersuchung J1", this, startDate, endDate));
        }

        //J2
        cal = (Calendar) this.getBirthday().clone();
        cal.add(Calendar.YEAR, 16);
        startDate = cal.getTime();
        cal.add(Calendar.YEAR, 2);
        cal.add(Calendar.DAY_OF_MONTH, -1);
        endDate = cal.getTime();

        if (!currentDate.after(cal)) {
            result.add(new Appointment("J2", "Jugendgesundheitsuntersuchung J2", this, startDate, endDate));
        }

        //Liste sortieren
        Collections.sort(result);

        // result was sorted just above by start date through Appointment.compareTo; with these
        // offsets the windows are already built in that order. An empty array comes back when
        // every window has ended.
        return result.toArray(new Appointment[result.size()]);
    }

    public Appointment[] joeyTest(){
        ArrayList<Appointment> result = new ArrayList<>();
        Date startDate;
        Date endDate;

        Calendar currentDate = Calendar.getInstance();
        currentDate.setTime(new Date());
        // Prints the Calendar's toString to standard output, not a formatted date.
        System.out.println("grade ist es: "+currentDate);

        //T1
        currentDate.add(Calendar.MINUTE,1);
        // Unlike calculateAppointments, this shifts currentDate itself. T1 spans minutes 1 to 2
        // from now, and T2 continues from there, spanning minutes 3 to 4. Neither is filtered by
        // its end date.
        startDate = currentDate.getTime();
        currentDate.add(Calendar.MINUTE, 1);
        endDate = currentDate.getTime();

        result.add(new Appointment("T1", "Testuntersuchung", this, startDate, endDate));

        //T2
        currentDate.add(Calendar.MINUTE,1);
        startDate = currentDate.getTime();
        currentDate.add(Calendar.MINUTE, 1);
        endDate = currentDate.getTime();

        result.add(new Appointment("T2", "Schmestuntersuchung", this, startDate, endDate));

        //Liste sortieren
        Collections.sort(result);

        return result.toArray(new Appointment[result.size()]);
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
    //Getter und Setter
    public Calendar getBirthday() {
        // Returns the stored Calendar itself, so a caller must clone it before calling add, as
        // calculateAppointments does.
        return birthday;
    }

    public void setBirthday(Calendar birthday) {
        this.birthday = birthday;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public Bitmap getPicture() {
        return picture;
    }

    public void setPicture(Bitmap picture) {
        this.picture = picture;
    }

    /**
     * Both adapters color rows from this: FEMALE gives pink, and anything else gives blue.
     */
    public enum Gender {
        MALE, FEMALE
    }
}
