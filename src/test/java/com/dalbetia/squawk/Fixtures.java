package com.dalbetia.squawk;

import com.dalbetia.squawk.persistence.DatabaseHelper;
import com.dalbetia.squawk.persistence.Squawk;
import com.dalbetia.squawk.persistence.SquawkSubTask;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

/** Test data and the database reset that every Robolectric test needs. */
public final class Fixtures {

	private Fixtures() {
	}

	/** The helper is a process-wide singleton: each test starts with a fresh one. */
	public static DatabaseHelper freshDatabase() {
		DatabaseHelper.closeInstance();
		// closeInstance alone leaves the static field set, so it is nulled and getInstance builds
		// a helper on this test's application.
		ReflectionHelpers.setStaticField(DatabaseHelper.class, "db", null);
		return DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
	}

	/** Stores a squawk with no date range and no WiFi condition and returns its id. */
	public static int store(String type, String delayType, int delay, String wifi, String... subTasks) {
		Squawk squawk = new Squawk();
		squawk.setGeneralFields(type + " description", type);
		// 0 to Long.MAX_VALUE is the open range of a squawk saved without dates.
		squawk.setDateTimeRangeFields(0, Long.MAX_VALUE);
		squawk.setDelayFields(delayType, delay);
		squawk.setConnectivityFields(wifi, null);
		ArrayList<SquawkSubTask> list = new ArrayList<SquawkSubTask>();
		for (String description : subTasks) {
			SquawkSubTask subTask = new SquawkSubTask();
			subTask.setDescription(description);
			list.add(subTask);
		}
		squawk.setSubTasksList(list);
		DatabaseHelper db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
		db.createSquawk(squawk);
		// Relies on getAllSquawks listing the newest squawk last.
		ArrayList<Squawk> all = db.getAllSquawks();
		return all.get(all.size() - 1).getId();
	}
}
