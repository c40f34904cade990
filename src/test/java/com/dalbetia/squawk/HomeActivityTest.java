/*
 * Starts the home screen under Robolectric against an empty database and checks what it shows and
 * starts. Squawks are stored through Fixtures before start, or before a list update broadcast.
 * Results are read back from the list adapter, the started intents and the database. Card menus
 * are driven through the latest popup menu. Swipes reach the list as synthetic touch events, with
 * the looper idled long enough for the slide-out animation to end and the dismiss callback to run.
 */
package com.dalbetia.squawk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.afollestad.cardsui.Card;
import com.afollestad.cardsui.CardHeader;
import com.dalbetia.squawk.activities.CreateEditSquawkActivity;
import com.dalbetia.squawk.activities.HomeActivity;
import com.dalbetia.squawk.activities.SettingsActivity;
import com.dalbetia.squawk.persistence.DatabaseHelper;
import com.dalbetia.squawk.persistence.SquawkSubTask;
import com.dalbetia.squawk.utilities.SquawkUtilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class HomeActivityTest {

	private DatabaseHelper db;

	@Before
	public void setUp() {
		// Replaces the process-wide helper so no rows carry over between tests.
		db = Fixtures.freshDatabase();
	}

	private HomeActivity start() {
		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private ListView list(HomeActivity activity) {
		return (ListView) activity.findViewById(R.id.squawk_list);
	}

	@Test
	public void startShowsEmptyStateNoteOnceAndRecordsKnownNetworks() {
		Context context = RuntimeEnvironment.getApplication();
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		WifiConfiguration home = new WifiConfiguration();
		// The SSID carries the quotes WifiConfiguration uses, and the saved set holds it without
		// them.
		home.SSID = "\"Home\"";
		wifi.addNetwork(home);

		HomeActivity activity = start();
		// A first start shows a note dialog over the empty list.
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(activity.findViewById(android.R.id.empty).isShown());
		assertEquals(activity.getString(R.string.no_squawk_set),
				((TextView) activity.findViewById(R.id.empty_title)).getText().toString());
		Set<String> known = PreferenceManager.getDefaultSharedPreferences(context)
				.getStringSet(SquawkUtilities.SQUAWK_KNOWN_SSIDS, null);
		assertTrue(known.contains("Home"));

		activity.findViewById(R.id.empty_image).performClick();
		assertEquals(CreateEditSquawkActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// The preference written by the first start remains, so a second start shows no dialog.
		ShadowAlertDialog.reset();
		start();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void menuOpensCreateAndSettings() {
		HomeActivity activity = start();
		shadowOf(activity).clickMenuItem(R.id.action_create);
		Intent create = shadowOf(activity).getNextStartedActivity();
		assertEquals(CreateEditSquawkActivity.class.getName(), create.getComponent().getClassName());
		// Create starts the editor without the edit extra, so it opens empty.
		assertFalse(create.hasExtra(SquawkUtilities.SQUAWK_EDIT_MODE));
		shadowOf(activity).clickMenuItem(R.id.action_settings);
		assertEquals(SettingsActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void listShowsSectionsAndCards() {
		// The active task and the inactive reminder land in separate sections, each led by a
		// header: header, card, header, card gives four items.
		int task = Fixtures.store("TASK", "UNLOCK", 1, null, "one", "two");
		int reminder = Fixtures.store("REMINDER", "UNLOCK", 1, null);
		db.deactivateSquawkById(reminder);
		SquawkSubTask done = db.getSquawkById(task).getSubTasksList().get(0);
		done.setCompleted(true);
		db.updateSquawkSubTask(done);

		HomeActivity activity = start();
		ListView list = list(activity);
		assertEquals(4, list.getAdapter().getCount());
		assertTrue(list.getAdapter().getItem(0) instanceof CardHeader);
		assertTrue(list.getAdapter().getItem(2) instanceof CardHeader);
		Card taskCard = (Card) list.getAdapter().getItem(1);
		assertEquals("TASK", taskCard.getTitle());
		// The content appends completed over total sub tasks, 1/2 here after one was marked done.
		assertEquals("TASK description\n(с 1/2 выполненными под-задачами)", taskCard.getContent());
		// The card tag is the squawk id, which the item click passes on as the edit extra.
		assertEquals(task, taskCard.getTag());
		assertEquals("REMINDER description", ((Card) list.getAdapter().getItem(3)).getContent());
		View card = list.getChildAt(1);
		assertEquals("TASK", ((TextView) card.findViewById(android.R.id.text1)).getText().toString());
		assertEquals(R.drawable.task, shadowOf(((ImageView) card.findViewById(android.R.id.icon))
				.getDrawable()).getCreatedFromResId());
		// Headers are disabled, so only card rows respond to clicks.
		assertFalse(list.getAdapter().isEnabled(0));

		list.performItemClick(card, 1, 1);
		Intent edit = shadowOf(activity).getNextStartedActivity();
		assertEquals(task, edit.getIntExtra(SquawkUtilities.SQUAWK_EDIT_MODE, -1));
	}

	@Test
	public void listRebuildsOnUpdateBroadcast() {
		HomeActivity activity = start();
		assertEquals(0, list(activity).getAdapter().getCount());
		Fixtures.store("REMINDER", "UNLOCK", 1, null);
		// Storing alone does not change the list; the broadcast makes it rebuild, adding a header
		// and one card.
		activity.sendBroadcast(new Intent(SquawkUtilities.SQUAWK_UPDATE_LIST));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, list(activity).getAdapter().getCount());
	}

	/** Picks the menu item at the given index from the card's popup menu and returns its title. */
	private String clickCardMenu(HomeActivity activity, int position, int item) {
		list(activity).getChildAt(position).findViewById(android.R.id.button1).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(item));
		shadowOf(Looper.getMainLooper()).idle();
		return popup.getMenu().getItem(item).getTitle().toString();
	}

	@Test
	public void cardMenuActions() {
		int id = Fixtures.store("REMINDER", "UNLOCK", 1, null);
		HomeActivity activity = start();

		assertEquals("Edit", clickCardMenu(activity, 1, 0));
		assertEquals(id, shadowOf(activity).getNextStartedActivity()
				.getIntExtra(SquawkUtilities.SQUAWK_EDIT_MODE, -1));

		assertEquals("Deactivate", clickCardMenu(activity, 1, 2));
		assertFalse(db.getSquawkById(id).isActive());
		assertEquals("Squawk деактивирован!", ShadowToast.getTextOfLatestToast());

		assertEquals("Activate", clickCardMenu(activity, 1, 2));
		assertTrue(db.getSquawkById(id).isActive());

		assertEquals("Delete", clickCardMenu(activity, 1, 1));
		assertNull(db.getSquawkById(id));
		// Deleting the last squawk removes its header too, leaving no items.
		assertEquals(0, list(activity).getAdapter().getCount());
	}

	/** Drags the row at the given list position horizontally by dx pixels and lets go. */
	private void swipe(HomeActivity activity, int position, float dx) {
		ListView list = list(activity);
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		// The drag starts at the row's vertical middle, 60 px from the left.
		float x = 60;
		float y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Four moves of a quarter of dx each, 100 ms apart, then the release 500 ms after the
		// down.
		for (int step = 1; step <= 4; step++)
			list.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 100,
					MotionEvent.ACTION_MOVE, x + dx * step / 4, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(down, down + 500, MotionEvent.ACTION_UP, x + dx, y, 0));
		// Idling one second lets the slide animation end and the dismiss callback run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void swipeFollowsSettings() {
		int active = Fixtures.store("REMINDER", "UNLOCK", 1, null);
		int inactive = Fixtures.store("TASK", "UNLOCK", 1, null);
		db.deactivateSquawkById(inactive);
		HomeActivity activity = start();

		// Position 0 is a header and does not move, and the 40 px drag on the card does not
		// dismiss it either, as the unchanged count of four shows.
		swipe(activity, 0, 300);
		swipe(activity, 1, 40);
		assertEquals(4, list(activity).getAdapter().getCount());

		// Reads the scroll listener the list holds so the test can report scroll states to it
		// directly.
		AbsListView.OnScrollListener scrolling = ReflectionHelpers.getField(list(activity), "mOnScrollListener");
		scrolling.onScrollStateChanged(list(activity), AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		// While a touch scroll is reported, a full swipe on the inactive card leaves it stored.
		swipe(activity, 3, 300);
		assertNotNull(db.getSquawkById(inactive));
		scrolling.onScrollStateChanged(list(activity), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// Back at idle, the same swipe deletes the inactive squawk, with no preference set.
		swipe(activity, 3, 300);
		assertNull(db.getSquawkById(inactive));

		// With no preference set, swiping the active card deactivates it; one section remains,
		// with its header and that card.
		swipe(activity, 1, 300);
		assertFalse(db.getSquawkById(active).isActive());
		assertEquals(2, list(activity).getAdapter().getCount());

		PreferenceManager.getDefaultSharedPreferences(activity).edit()
				.putString(SquawkUtilities.SQUAWK_PREF_INACTIVE_SWIPE, "Activate").commit();
		// A leftward drag dismisses just as a rightward one does, here activating the squawk per
		// the changed preference.
		swipe(activity, 1, -300);
		assertTrue(db.getSquawkById(active).isActive());

		PreferenceManager.getDefaultSharedPreferences(activity).edit()
				.putString(SquawkUtilities.SQUAWK_PREF_ACTIVE_SWIPE, "Delete").commit();
		// With the active swipe set to Delete, swiping the now active squawk removes it.
		swipe(activity, 1, 300);
		assertNull(db.getSquawkById(active));
	}
}
