/*
 * Drives the create and edit screen under Robolectric, each test on an empty database. Helpers
 * fill fields, read the dynamic sub task rows and confirm date and time pickers the way a user
 * would. Each test then clicks the save menu item and reads the stored squawk back. Together they
 * pin down the type and delay choices, the open range of 0 to Long.MAX_VALUE, the growing and
 * shrinking rows, the validation toasts, shared text and edit mode.
 */
package com.dalbetia.squawk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.dalbetia.squawk.activities.CreateEditSquawkActivity;
import com.dalbetia.squawk.activities.HomeActivity;
import com.dalbetia.squawk.persistence.DatabaseHelper;
import com.dalbetia.squawk.persistence.Squawk;
import com.dalbetia.squawk.persistence.SquawkSubTask;
import com.dalbetia.squawk.utilities.SquawkUtilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * The qualifiers fix a 360 by 640 dp screen, and ShadowUpNavigation is installed for every test
 * here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp", shadows = ShadowUpNavigation.class)
public class CreateEditSquawkActivityTest {

	private DatabaseHelper db;

	@Before
	public void setUp() {
		db = Fixtures.freshDatabase();
	}

	private CreateEditSquawkActivity open(Intent intent) {
		CreateEditSquawkActivity activity = Robolectric.buildActivity(CreateEditSquawkActivity.class, intent)
				.setup().get();
		// Runs work the activity posted to the main looper during setup before any view is read.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static EditText field(CreateEditSquawkActivity activity, int id) {
		return (EditText) activity.findViewById(id);
	}

	private static View row(CreateEditSquawkActivity activity, int index) {
		return ((LinearLayout) activity.findViewById(R.id.sub_tasks)).getChildAt(index);
	}

	private static EditText subTask(CreateEditSquawkActivity activity, int index) {
		return (EditText) row(activity, index).findViewById(R.id.sub_task);
	}

	private static int rows(CreateEditSquawkActivity activity) {
		return ((LinearLayout) activity.findViewById(R.id.sub_tasks)).getChildCount();
	}

	/** Opens a picker from its field and confirms it, as the user would. */
	private static void pick(CreateEditSquawkActivity activity, int fieldId, int year, int month, int day,
			int hour, int minute) {
		// The dialog the click opens decides which arguments count: a date picker takes year,
		// month and day, a time picker hour and minute, and the rest are ignored.
		activity.findViewById(fieldId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog instanceof DatePickerDialog)
			((DatePickerDialog) dialog).updateDate(year, month, day);
		else
			((TimePickerDialog) dialog).updateTime(hour, minute);
		((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Uses the default time zone and a zero-based month, so millis(2027, 0, 15, 9, 5) is 15
	 * January 2027 at 09:05 local time.
	 */
	private static long millis(int year, int month, int day, int hour, int minute) {
		return new GregorianCalendar(year, month, day, hour, minute).getTimeInMillis();
	}

	@Test
	public void createTaskWithRangeAndSubTasks() {
		CreateEditSquawkActivity activity = open(new Intent());
		// Both date fields start at today, formatted day/month/year without zero padding.
		String today = new SimpleDateFormat("d/M/yyyy").format(new Date());
		assertEquals(today, field(activity, R.id.start_date).getText().toString());
		assertEquals(today, field(activity, R.id.end_date).getText().toString());

		field(activity, R.id.description).setText("Shopping");
		subTask(activity, 0).setText("milk");
		subTask(activity, 1).setText("bread");
		subTask(activity, 2).setText("x");
		// Typing into the last row appends a new empty row, so three filled rows show four;
		// clearing that third row removes the trailing empty one again.
		assertEquals(4, rows(activity));
		subTask(activity, 2).setText("");
		assertEquals(3, rows(activity));

		((Spinner) activity.findViewById(R.id.unlocks)).setSelection(3);
		((CheckBox) activity.findViewById(R.id.from)).setChecked(true);
		((CheckBox) activity.findViewById(R.id.till)).setChecked(true);
		// Spinner index 3 saves as a delay of 5 unlocks, as asserted below; the picks put both
		// ends of the range on 15 January 2027.
		pick(activity, R.id.start_date, 2027, 0, 15, 0, 0);
		pick(activity, R.id.start_time, 0, 0, 0, 9, 5);
		pick(activity, R.id.end_date, 2027, 0, 15, 0, 0);
		pick(activity, R.id.end_time, 0, 0, 0, 15, 30);
		assertEquals("15/1/2027", field(activity, R.id.start_date).getText().toString());
		// Times show the hour without padding, as 9:05 in the edit test, and the minutes with two
		// digits.
		assertEquals("15:30", field(activity, R.id.end_time).getText().toString());

		shadowOf(activity).clickMenuItem(R.id.action_save);
		// The save toast appears and the activity finishes.
		assertEquals("Squawk сохранен!", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());

		Squawk saved = db.getAllActiveSquawks().get(0);
		assertEquals("Shopping", saved.getDescription());
		assertEquals("TASK", saved.getType());
		assertEquals("UNLOCK", saved.getDelayType());
		assertEquals(5, saved.getDelay());
		assertEquals(millis(2027, 0, 15, 9, 5), saved.getStart());
		assertEquals(millis(2027, 0, 15, 15, 30), saved.getEnd());
		// The empty trailing row is not saved, leaving two sub tasks in entry order.
		assertEquals(2, saved.getSubTasksList().size());
		assertEquals("bread", saved.getSubTasksList().get(1).getDescription());
	}

	@Test
	public void blankMiddleSubTaskKeepsTheRowsAfterIt() {
		CreateEditSquawkActivity activity = open(new Intent());
		field(activity, R.id.description).setText("Shopping");
		subTask(activity, 0).setText("milk");
		subTask(activity, 1).setText("bread");
		subTask(activity, 2).setText("eggs");
		subTask(activity, 1).setText("");
		shadowOf(activity).clickMenuItem(R.id.action_save);

		ArrayList<SquawkSubTask> saved = db.getAllActiveSquawks().get(0).getSubTasksList();
		assertEquals(2, saved.size());
		assertEquals("eggs", saved.get(1).getDescription());
	}

	@Test
	public void createTimedReminderOnAnyWifi() {
		CreateEditSquawkActivity activity = open(new Intent());
		field(activity, R.id.description).setText("Stretch");
		((RadioButton) activity.findViewById(R.id.reminder)).setChecked(true);
		// Choosing a reminder hides the sub task rows, and the saved reminder has an empty sub
		// task list.
		assertEquals(View.GONE, activity.findViewById(R.id.sub_tasks).getVisibility());
		((RadioButton) activity.findViewById(R.id.time_delay)).setChecked(true);
		field(activity, R.id.time).setText("45");
		((CheckBox) activity.findViewById(R.id.wifi_enabled)).setChecked(true);
		shadowOf(activity).clickMenuItem(R.id.action_save);

		Squawk saved = db.getAllActiveSquawks().get(0);
		assertEquals("REMINDER", saved.getType());
		assertEquals("TIME", saved.getDelayType());
		assertEquals(45, saved.getDelay());
		// Enabling WiFi without choosing a network saves the any-connection label.
		assertEquals("Любое WiFi Подключение", saved.getWifi());
		// With both range checkboxes unchecked, the open range is saved.
		assertEquals(0, saved.getStart());
		assertEquals(Long.MAX_VALUE, saved.getEnd());
		assertTrue(saved.getSubTasksList().isEmpty());
	}

	@Test
	public void invalidInputGivesToastAndStoresNothing() {
		// Three checks run in order on one activity, each failed save showing its own toast: a
		// blank description, a time delay with no minutes, then an end time before the start time
		// on the same default date.
		CreateEditSquawkActivity activity = open(new Intent());
		field(activity, R.id.description).setText("  ");
		shadowOf(activity).clickMenuItem(R.id.action_save);
		assertEquals("Пожалуйста введите описание для Squawk!", ShadowToast.getTextOfLatestToast());

		field(activity, R.id.description).setText("Stretch");
		((RadioButton) activity.findViewById(R.id.time_delay)).setChecked(true);
		shadowOf(activity).clickMenuItem(R.id.action_save);
		assertEquals("Пожалуйста введите диапозон времени в минутах для Squawk!",
				ShadowToast.getTextOfLatestToast());

		field(activity, R.id.time).setText("5");
		((CheckBox) activity.findViewById(R.id.from)).setChecked(true);
		((CheckBox) activity.findViewById(R.id.till)).setChecked(true);
		pick(activity, R.id.start_time, 0, 0, 0, 15, 0);
		pick(activity, R.id.end_time, 0, 0, 0, 9, 0);
		shadowOf(activity).clickMenuItem(R.id.action_save);
		assertEquals("Пожалуйста введите правильную дату и время!", ShadowToast.getTextOfLatestToast());

		// No failed save finishes the activity or stores a row.
		assertFalse(activity.isFinishing());
		assertEquals(0, db.getNumberOfSquawks());
	}

	@Test
	public void sharedTextBecomesDescription() {
		Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_TEXT, "Call the bank");
		// Confirms the manifest resolves a plain-text share to this activity before opening it
		// with the shared text.
		String target = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(share, 0).get(0).activityInfo.name;
		assertEquals(CreateEditSquawkActivity.class.getName(), target);
		CreateEditSquawkActivity activity = open(share);
		assertEquals("Call the bank", field(activity, R.id.description).getText().toString());
	}

	@Test
	public void upGoesHome() {
		CreateEditSquawkActivity activity = open(new Intent());
		// Up starts HomeActivity and finishes this screen.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void editLoadsEveryFieldAndSavesSubTaskChanges() {
		// Fixtures.store saves an open range, so the real range is set afterwards through
		// updateSquawk.
		int id = Fixtures.store("TASK", "UNLOCK", 5, "Нет WiFi Подключения", "milk", "bread");
		Squawk stored = db.getSquawkById(id);
		stored.setDateTimeRangeFields(millis(2027, 0, 15, 9, 5), millis(2027, 1, 2, 15, 30));
		db.updateSquawk(stored);

		// The extra carries the squawk id and switches the screen to edit mode.
		CreateEditSquawkActivity activity = open(new Intent().putExtra(SquawkUtilities.SQUAWK_EDIT_MODE, id));
		assertEquals("TASK description", field(activity, R.id.description).getText().toString());
		assertTrue(((RadioButton) activity.findViewById(R.id.task)).isChecked());
		assertTrue(((RadioButton) activity.findViewById(R.id.unlock_delay)).isChecked());
		assertEquals("5", ((Spinner) activity.findViewById(R.id.unlocks)).getSelectedItem().toString());
		assertTrue(((CheckBox) activity.findViewById(R.id.wifi_enabled)).isChecked());
		assertEquals("Нет WiFi Подключения",
				((Spinner) activity.findViewById(R.id.wifi_list)).getSelectedItem().toString());
		assertEquals("15/1/2027", field(activity, R.id.start_date).getText().toString());
		assertEquals("9:05", field(activity, R.id.start_time).getText().toString());
		assertEquals("2/2/2027", field(activity, R.id.end_date).getText().toString());
		assertEquals("15:30", field(activity, R.id.end_time).getText().toString());
		assertTrue(((CheckBox) activity.findViewById(R.id.till)).isChecked());
		// Two stored sub tasks plus one empty trailing row.
		assertEquals(3, rows(activity));
		assertEquals("bread", subTask(activity, 1).getText().toString());
		assertEquals("", subTask(activity, 2).getText().toString());
		// The checkbox is enabled on every row, the empty trailing one included.
		for (int i = 0; i < 3; i++)
			assertTrue(row(activity, i).findViewById(R.id.checkbox).isEnabled());

		((CheckBox) row(activity, 0).findViewById(R.id.checkbox)).setChecked(true);
		// One save checks milk as done, deletes the cleared bread and creates eggs from the
		// trailing row.
		subTask(activity, 1).setText("");
		subTask(activity, 2).setText("eggs");
		shadowOf(activity).clickMenuItem(R.id.action_save);

		ArrayList<SquawkSubTask> subTasks = db.getSquawkById(id).getSubTasksList();
		assertEquals(2, subTasks.size());
		assertEquals("milk", subTasks.get(0).getDescription());
		assertTrue(subTasks.get(0).isCompleted());
		assertEquals("eggs", subTasks.get(1).getDescription());
		// Saving without touching the pickers keeps the stored end time.
		assertEquals(millis(2027, 1, 2, 15, 30), db.getSquawkById(id).getEnd());
	}

	@Test
	public void editTimedSquawkShowsMinutes() {
		// Stored with no WiFi condition and no sub tasks.
		int id = Fixtures.store("REMINDER", "TIME", 30, null);
		CreateEditSquawkActivity activity = open(new Intent().putExtra(SquawkUtilities.SQUAWK_EDIT_MODE, id));
		assertTrue(((RadioButton) activity.findViewById(R.id.reminder)).isChecked());
		assertTrue(((RadioButton) activity.findViewById(R.id.time_delay)).isChecked());
		assertEquals("30", field(activity, R.id.time).getText().toString());
		// The stored open range leaves the from checkbox unchecked.
		assertFalse(((CheckBox) activity.findViewById(R.id.from)).isChecked());
	}
}
