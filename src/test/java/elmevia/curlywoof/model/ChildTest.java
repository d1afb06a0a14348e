/*
 * Checks the appointment windows Child.calculateAppointments builds from a birthday, which windows
 * it drops once over, and the two test appointments from joeyTest. Expected dates are built by
 * shifting clones of the birthday, so the shared Calendar never changes between checks.
 */
package elmevia.curlywoof.model;

import org.junit.Test;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;

public class ChildTest
{
	/**
	 * Works on a clone, so the Calendar passed in stays as it was.
	 */
	private static Calendar shifted(Calendar from, int field, int amount)
	{
		Calendar c = (Calendar)from.clone();
		c.add(field, amount);
		return c;
	}

	/**
	 * Joins the names with spaces; trim removes the last space, and an empty array gives "".
	 */
	private static String names(Appointment[] appointments)
	{
		StringBuilder names = new StringBuilder();
		for (Appointment appointment : appointments)
			names.append(appointment.getName()).append(' ');
		return names.toString().trim();
	}

	@Test
	public void checkUpWindowsRunFromU2ToJ2()
	{
		// The first of next month: no window is over, and adding months clamps no day.
		Calendar birthday = Calendar.getInstance();
		birthday.set(Calendar.DAY_OF_MONTH, 1);
		birthday.add(Calendar.MONTH, 1);
		// Short aliases keep the window table readable.
		int D = Calendar.DAY_OF_MONTH, M = Calendar.MONTH, Y = Calendar.YEAR;
		// name, then start and end as field, amount, days added
		Object[][] windows = {
				{"U2", D, 2, 0, D, 13, 0}, {"U3", D, 14, 0, D, 55, 0}, {"U4", M, 1, 0, M, 5, -18},
				{"U5", M, 4, 0, M, 8, -1}, {"U6", M, 8, 0, M, 14, -1}, {"U7", M, 19, 0, M, 27, -1},
				{"U7a", M, 32, 0, M, 38, -2}, {"U8", M, 42, 0, M, 50, -1}, {"U9", M, 57, 0, M, 66, -1},
				{"U10", Y, 7, 0, Y, 9, -1}, {"U11", Y, 9, 0, Y, 11, -1}, {"J1", Y, 12, 0, Y, 15, -1},
				{"J2", Y, 16, 0, Y, 18, -1}};
		Child child = new Child("Mia", Child.Gender.FEMALE, birthday, null);
		Appointment[] appointments = child.calculateAppointments();
		assertEquals(windows.length, appointments.length);
		for (int i = 0; i < windows.length; i++)
		{
			Object[] w = windows[i];
			// Example: the U4 row gives start at birthday plus 1 month and end at birthday plus 5
			// months, then minus 18 days.
			Calendar start = shifted(shifted(birthday, (Integer)w[1], (Integer)w[2]), D, (Integer)w[3]);
			Calendar end = shifted(shifted(birthday, (Integer)w[4], (Integer)w[5]), D, (Integer)w[6]);
			assertEquals(w[0], appointments[i].getName());
			assertEquals(start.getTime(), appointments[i].getStartDate());
			assertEquals(end.getTime(), appointments[i].getEndDate());
			// Every appointment must point back to the child that made it.
			assertEquals(child, appointments[i].getChild());
		}
	}

	@Test
	public void windowsUnderWayStayAndOverOnesGo()
	{
		Calendar now = Calendar.getInstance();
		// This U2 ends at birthday plus 13 days, one minute from now, so it is still kept; one
		// minute the other way it has ended and is dropped.
		Calendar u2EndsSoon = shifted(shifted(now, Calendar.DAY_OF_MONTH, -13), Calendar.MINUTE, 1);
		Calendar u2JustOver = shifted(shifted(now, Calendar.DAY_OF_MONTH, -13), Calendar.MINUTE, -1);
		assertEquals("U2 U3 U4 U5 U6 U7 U7a U8 U9 U10 U11 J1 J2", names(new Child("A", Child.Gender.MALE, u2EndsSoon, null).calculateAppointments()));
		assertEquals("U3 U4 U5 U6 U7 U7a U8 U9 U10 U11 J1 J2", names(new Child("B", Child.Gender.MALE, u2JustOver, null).calculateAppointments()));
		// Born 13 months ago: U6 is under way, U2 to U5 are over; U7 starts later.
		assertEquals("U6 U7 U7a U8 U9 U10 U11 J1 J2", names(new Child("C", Child.Gender.MALE, shifted(now, Calendar.MONTH, -13), null).calculateAppointments()));
		// Born 18 years ago: everything is over.
		assertEquals(0, new Child("D", Child.Gender.MALE, shifted(now, Calendar.YEAR, -18), null).calculateAppointments().length);
	}

	@Test
	public void joeyTestGivesTwoAppointmentsMinutesAhead()
	{
		long now = System.currentTimeMillis();
		// now is read before the call, so every time should be slightly ahead of its whole minute.
		Appointment[] appointments = new Child("Joey", Child.Gender.MALE, Calendar.getInstance(), null).joeyTest();
		assertEquals("T1 T2", names(appointments));
		long[] minutes = {1, 2, 3, 4};
		long[] times = {appointments[0].getStartDate().getTime(), appointments[0].getEndDate().getTime(),
				appointments[1].getStartDate().getTime(), appointments[1].getEndDate().getTime()};
		for (int i = 0; i < 4; i++)
		{
			long ahead = times[i] - now;
			// T1 runs from 1 to 2 minutes ahead and T2 from 3 to 4, at 60000 ms a minute; the 2000
			// ms tolerance covers the time between reading now and the call.
			assertEquals(minutes[i] * 60000, ahead, 2000);
		}
	}
}
