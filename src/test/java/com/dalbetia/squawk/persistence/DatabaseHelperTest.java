/*
 * Exercises DatabaseHelper on a fresh database from Fixtures. Fixtures.store takes a type, delay
 * type, delay, WiFi name and any sub-task descriptions, and returns the new id, as the first
 * assertions show. The tests cover the whole squawk lifecycle and updates driven by per-sub-task
 * create, update and delete flags. They also cover unlock trackers, the all-sub-tasks-done check,
 * and how the open-alert flag filters getAllClosedActiveSquawks.
 */
package com.dalbetia.squawk.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalbetia.squawk.Fixtures;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

	private DatabaseHelper db;

	@Before
	public void setUp() {
		db = Fixtures.freshDatabase();
	}

	@Test
	public void squawkLifecycle() {
		int id = Fixtures.store("TASK", "UNLOCK", 3, "Home", "milk", "bread", "eggs");
		Squawk squawk = db.getSquawkById(id);
		assertEquals("TASK description", squawk.getDescription());
		assertEquals("UNLOCK", squawk.getDelayType());
		assertEquals(3, squawk.getDelay());
		assertEquals("Home", squawk.getWifi());
		// With no end given, the end is stored as Long.MAX_VALUE.
		assertEquals(Long.MAX_VALUE, squawk.getEnd());
		assertEquals(3, squawk.getSubTasksList().size());
		assertEquals(1, db.getAllActiveSquawks().size());

		db.deactivateSquawkById(id);
		assertTrue(db.getAllActiveSquawks().isEmpty());
		assertEquals(id, db.getAllInActiveSquawks().get(0).getId());

		// The squawk object was read before deactivation; only the flags set on it below decide
		// what updateSquawk does to each sub-task.
		ArrayList<SquawkSubTask> subTasks = squawk.getSubTasksList();
		subTasks.get(0).setDescription("oat milk");
		subTasks.get(0).setToUpdate(true);
		subTasks.get(1).setToDelete(true);
		SquawkSubTask added = new SquawkSubTask();
		added.setDescription("tea");
		added.setToCreate(true);
		subTasks.add(added);
		squawk.setDescription("Shopping");
		assertTrue(db.updateSquawk(squawk));

		squawk = db.getSquawkById(id);
		assertEquals("Shopping", squawk.getDescription());
		// After the update, the row reads as active again.
		assertTrue(squawk.isActive());
		// The three originals, less one deleted and plus one created, leave 3. The survivors keep
		// their order, and the new "tea" comes last.
		assertEquals(3, squawk.getSubTasksList().size());
		assertEquals("oat milk", squawk.getSubTasksList().get(0).getDescription());
		assertEquals("eggs", squawk.getSubTasksList().get(1).getDescription());
		assertEquals("tea", squawk.getSubTasksList().get(2).getDescription());

		assertTrue(db.updateSquawkTrackersById(id, 2));
		assertEquals(2, db.getSquawkById(id).getUnlocksPassed());
		assertTrue(db.resetSquawkTrackersById(id));
		assertEquals(0, db.getSquawkById(id).getUnlocksPassed());

		db.deleteSquawkById(id);
		// A deleted id gives null rather than throwing.
		assertNull(db.getSquawkById(id));
		assertEquals(0, db.getNumberOfSquawks());
		int other = Fixtures.store("REMINDER", "UNLOCK", 1, null);
		// A squawk stored without sub-task descriptions gets an empty list, not null.
		assertTrue(db.getSquawkById(other).getSubTasksList().isEmpty());
	}

	@Test
	public void subTasksCompleteOnlyWhenAllAreDone() {
		int none = Fixtures.store("TASK", "UNLOCK", 1, null);
		// A squawk with no sub-tasks counts as not completed, rather than as trivially done.
		assertFalse(db.areAllSubTasksCompletedById(none));

		int id = Fixtures.store("TASK", "UNLOCK", 1, null, "milk", "bread");
		ArrayList<SquawkSubTask> subTasks = db.getSquawkById(id).getSubTasksList();
		subTasks.get(0).setCompleted(true);
		// setCompleted changes only the object, and updateSquawkSubTask stores the change.
		db.updateSquawkSubTask(subTasks.get(0));
		assertFalse(db.areAllSubTasksCompletedById(id));
		subTasks.get(1).setCompleted(true);
		db.updateSquawkSubTask(subTasks.get(1));
		assertTrue(db.areAllSubTasksCompletedById(id));
	}

	@Test
	public void openAlertsAreLeftOutUntilClosed() {
		int id = Fixtures.store("TASK", "UNLOCK", 1, null);
		int other = Fixtures.store("REMINDER", "UNLOCK", 1, null);
		db.setAlertOpenById(id);
		db.setAlertOpenById(other);
		// Both alerts are open, so neither is listed.
		assertTrue(db.getAllClosedActiveSquawks().isEmpty());
		db.setAlertClosedById(id);
		assertEquals(id, db.getAllClosedActiveSquawks().get(0).getId());
		// setAllSquawksClosed clears the open flag on every squawk.
		db.setAllSquawksClosed();
		assertEquals(2, db.getAllClosedActiveSquawks().size());
		db.setAlertOpenById(other);
		db.activateSquawkById(other);
		// The count stays 2 after reopening other, so activateSquawkById also leaves it among the
		// closed ones.
		assertEquals(2, db.getAllClosedActiveSquawks().size());
	}
}
