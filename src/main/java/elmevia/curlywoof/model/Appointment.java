/*
 * Holds one preventive-checkup appointment: a short name, a full name, the child it belongs to, a
 * start and end date, and a numeric id. Instances sort by start date through compareTo.
 */
package elmevia.curlywoof.model;

import java.util.Date;

/**
 * Stellt einen Termin für eine Vorsorgeuntersuchung dar
 */

public class Appointment implements Comparable<Appointment> {
    //Attribute
    private String name;
    private String fullname;
    private Child child;
    private Date pStart;
    private Date pEnd;
    private int id;

    /**
     * Leaves id at 0 until setId is called.
     */
    public Appointment(String name, String fullname, Child child, Date pStart, Date pEnd) {
        this.name = name;
        this.fullname = fullname;
        this.child = child;
        this.pStart = pStart;
        this.pEnd = pEnd;
    }

    public Appointment(int id, String name, String fullname, Child child, Date pStart, Date pEnd) {
        this.name = name;
        this.fullname = fullname;
        this.child = child;
        this.pStart = pStart;
        this.pEnd = pEnd;
        this.id=id;
    }

    //Getter Methoden
    public String getName() {
        return name;
    }

    public String getFullName() {
        return fullname;
    }

    public Child getChild() {
        return child;
    }

    public Date getStartDate() {
        return pStart;
    }

    public Date getEndDate() {
        return pEnd;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    //Compare Methode für die Sortierung
    @Override
    public int compareTo(Appointment other) {
        // Orders by start date only, so two appointments starting at the same instant compare as
        // 0. A null start date on either side throws NullPointerException.
        return getStartDate().compareTo(other.getStartDate());
    }
}
