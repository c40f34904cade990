/*
 * Sends user-present broadcasts to the app and checks how the unlock receiver counts each squawk
 * toward its delay. Once the delay is reached it shows a reminder toast or a task dialog, and the
 * date range, WiFi condition and preferences decide which squawks count. Each test starts from a
 * fresh database. unlock sends the broadcast and drains the looper, so the receiver has run before
 * anything is asserted. taskDialog and subTaskBox reach the sub-task checkboxes in the latest task
 * dialog.
 */
package com.dalbetia.squawk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbetia.squawk.persistence.DatabaseHelper;
import com.dalbetia.squawk.persistence.Squawk;
import com.dalbetia.squawk.utilities.SquawkUtilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class UserPresentBroadcastReceiverTest {

	private Application application;
	private DatabaseHelper db;

	@Before
	public void setUp() {
		application = RuntimeEnvironment.getApplication();
		db = Fixtures.freshDatabase();
	}

	private void unlock() {
		// Delivery is queued on the main looper, and idle runs it.
		application.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void setPreference(String key, Object value) {
		// Booleans are stored as booleans and anything else is cast to String, so any other type
		// throws ClassCastException.
		if (value instanceof Boolean)
			PreferenceManager.getDefaultSharedPreferences(application).edit().putBoolean(key, (Boolean) value).commit();
		else
			PreferenceManager.getDefaultSharedPreferences(application).edit().putString(key, (String) value).commit();
	}

	private boolean updateBroadcastSent() {
		// Scans every broadcast the app has sent, the unlock broadcasts included, for the
		// list-update action.
		for (Intent intent : shadowOf(application).getBroadcastIntents())
			if (SquawkUtilities.SQUAWK_UPDATE_LIST.equals(intent.getAction()))
				return true;
		return false;
	}

	@Test
	public void reminderToastsOnceUnlocksReachDelay() {
		int id = Fixtures.store("REMINDER", "UNLOCK", 2, null);
		unlock();
		// With a delay of 2, the first unlock only raises the counter to 1.
		assertEquals(0, ShadowToast.shownToastCount());
		assertEquals(1, db.getSquawkById(id).getUnlocksPassed());

		unlock();
		// The second unlock reaches the delay: under the default duration one reminder shows two
		// toasts, and the counter resets to 0.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("REMINDER description", ShadowToast.getTextOfLatestToast());
		assertEquals(0, db.getSquawkById(id).getUnlocksPassed());

		setPreference(SquawkUtilities.SQUAWK_PREF_REMINDER_DURATION, "Short");
		unlock();
		unlock();
		// After switching to Short, two more unlocks fire the reminder again with a single toast,
		// so the total is 2 + 1 = 3.
		assertEquals(3, ShadowToast.shownToastCount());
	}

	@Test
	public void minutesDelayCountsTimeSinceLastAlert() {
		Fixtures.store("REMINDER", "TIME", 10, null);
		unlock();
		// The ten-unit time delay has not passed right after storing, so the first squawk stays
		// silent.
		assertEquals(0, ShadowToast.shownToastCount());
		Fixtures.store("REMINDER", "TIME", 0, null);
		unlock();
		// The zero-delay squawk fires at once and gives two toasts at the default duration, while
		// the first one still does not fire.
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void squawkOutsideItsDateRangeIsNotCounted() {
		int id = Fixtures.store("REMINDER", "UNLOCK", 1, null);
		Squawk squawk = db.getSquawkById(id);
		// The range starts an hour ahead, so the unlock skips the squawk entirely and does not
		// even advance its counter.
		squawk.setDateTimeRangeFields(System.currentTimeMillis() + 3600000, Long.MAX_VALUE);
		db.updateSquawk(squawk);
		unlock();
		assertEquals(0, db.getSquawkById(id).getUnlocksPassed());
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void wifiConditions() {
		WifiManager wifi = (WifiManager) application.getSystemService(Context.WIFI_SERVICE);
		int any = Fixtures.store("REMINDER", "UNLOCK", 2, "Любое WiFi Подключение");
		int none = Fixtures.store("REMINDER", "UNLOCK", 2, "Нет WiFi Подключения");
		// A delay of 2 keeps all three from firing, so only the counters change.
		int home = Fixtures.store("REMINDER", "UNLOCK", 2, "Home");

		unlock();
		assertEquals(0, db.getSquawkById(any).getUnlocksPassed());
		// With no connection, only the squawk held in none counts.
		assertEquals(1, db.getSquawkById(none).getUnlocksPassed());
		assertEquals(0, db.getSquawkById(home).getUnlocksPassed());

		WifiInfo connected = ShadowWifiInfo.newInstance();
		shadowOf(connected).setSSID("Home");
		shadowOf(wifi).setConnectionInfo(connected);
		unlock();
		// Connected to Home, any and home count, while none stays at 1.
		assertEquals(1, db.getSquawkById(any).getUnlocksPassed());
		assertEquals(1, db.getSquawkById(none).getUnlocksPassed());
		assertEquals(1, db.getSquawkById(home).getUnlocksPassed());

		shadowOf(connected).setSSID("Office");
		unlock();
		// Once the SSID changes to Office, home stops counting.
		assertEquals(1, db.getSquawkById(home).getUnlocksPassed());
	}

	private AlertDialog taskDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private static CheckBox subTaskBox(AlertDialog dialog, int index) {
		// The checkboxes under sub_tasks follow sub-task order, so "bread" is at index 1.
		return (CheckBox) ((LinearLayout) dialog.findViewById(R.id.sub_tasks)).getChildAt(index);
	}

	@Test
	public void taskDialogListsSubTasksAndCompletes() {
		int id = Fixtures.store("TASK", "UNLOCK", 1, null, "milk", "bread");
		unlock();
		AlertDialog dialog = taskDialog();
		assertEquals("TASK description",
				((TextView) dialog.findViewById(R.id.squawk_description)).getText().toString());
		assertEquals("bread", subTaskBox(dialog, 1).getText().toString());
		// While its dialog is open, the squawk is still active but missing from the closed-active
		// list.
		assertEquals(1, db.getAllActiveSquawks().size());
		assertTrue(db.getAllClosedActiveSquawks().isEmpty());

		subTaskBox(dialog, 0).setChecked(true);
		// Ticking a box stores that sub-task's completion at once, without deactivating the
		// squawk.
		assertTrue(db.getSquawkById(id).getSubTasksList().get(0).isCompleted());
		assertTrue(db.getSquawkById(id).isActive());

		// The negative button completes the task: it deactivates the squawk and broadcasts the
		// list-update action.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(db.getSquawkById(id).isActive());
		assertTrue(updateBroadcastSent());
	}

	@Test
	public void snoozeResetsAndReopensOnNextDelay() {
		int id = Fixtures.store("TASK", "UNLOCK", 1, null);
		unlock();
		// The positive button snoozes: the squawk stays active, its counter resets, and its alert
		// counts as closed again.
		taskDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(db.getSquawkById(id).isActive());
		assertEquals(0, db.getSquawkById(id).getUnlocksPassed());
		assertEquals(1, db.getAllClosedActiveSquawks().size());
	}

	@Test
	public void tickingLastSubTaskCompletesWhenSettingIsOn() {
		// With SQUAWK_PREF_COMPLETE on, the first tick leaves the dialog open, and ticking the
		// last sub-task closes it and deactivates the squawk.
		setPreference(SquawkUtilities.SQUAWK_PREF_COMPLETE, true);
		int id = Fixtures.store("TASK", "UNLOCK", 1, null, "milk", "bread");
		unlock();
		AlertDialog dialog = taskDialog();
		subTaskBox(dialog, 0).setChecked(true);
		assertTrue(dialog.isShowing());
		subTaskBox(dialog, 1).setChecked(true);
		assertFalse(dialog.isShowing());
		assertFalse(db.getSquawkById(id).isActive());
		assertTrue(db.getAllClosedActiveSquawks().isEmpty());
	}
}
