/*
 * Drives SettingsActivity under Robolectric: the preference summaries, the About dialog, the Help
 * email chooser, Up navigation, and the alternate-trigger row that starts and stops SquawkService.
 * ShadowUpNavigation is installed so that navigateUpTo records a started activity. open and click
 * both drain the main looper, so each assertion sees the work that was posted. unlockReceivers
 * counts the receiver registrations for user-present that the alternate trigger adds and removes.
 */
package com.dalbetia.squawk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.dalbetia.squawk.activities.HomeActivity;
import com.dalbetia.squawk.activities.SettingsActivity;
import com.dalbetia.squawk.receivers.UserPresentBroadcastReceiver;
import com.dalbetia.squawk.services.SquawkService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowUpNavigation.class)
public class SettingsActivityTest {

	/**
	 * Row positions in the settings ListView as rendered, passed to click; reordering the
	 * preference screen moves them.
	 */
	private static final int ALTERNATE_TRIGGER = 3;
	private static final int ABOUT = 5;
	private static final int HELP = 6;

	private SettingsActivity open() {
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static void click(SettingsActivity activity, int position) {
		ListView list = activity.getListView();
		// getChildAt indexes visible rows, so it matches the adapter position only while the list
		// is scrolled to the top; the position also serves as the id.
		list.performItemClick(list.getChildAt(position), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void summariesAboutHelpAndUp() {
		// commit writes synchronously, so the value is stored before the activity reads it in
		// open.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("pref_active_swipe", "Delete").commit();
		SettingsActivity activity = open();
		assertEquals("Delete", activity.findPreference("pref_active_swipe").getSummary());
		// Only the active swipe key was written, so this summary and the next are asserted with no
		// stored value.
		assertEquals("Delete", activity.findPreference("pref_inactive_swipe").getSummary());
		assertEquals("Long", activity.findPreference("pref_reminder_duration").getSummary());

		click(activity, ABOUT);
		assertEquals(activity.getString(R.string.about),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		click(activity, HELP);
		// Each getNextStartedActivity call takes one intent off a queue of started activities, so
		// the chooser is read here and the Up intent is what remains for the later call.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the actual email intent in its EXTRA_INTENT extra.
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", email.getType());
		assertEquals("Squawk", email.getStringExtra(Intent.EXTRA_SUBJECT));

		// Clicking home reaches the activity's Up handling, and the shadow's navigateUpTo turns
		// that into a started HomeActivity intent.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertEquals(HomeActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	/** Robolectric registers the manifest's receiver too, so the runtime one adds a second. */
	private static int unlockReceivers() {
		int count = 0;
		for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication())
				.getRegisteredReceivers()) {
			BroadcastReceiver receiver = wrapper.getBroadcastReceiver();
			// Both the class and the action are checked, so a registration of this receiver for
			// other actions is not counted.
			if (receiver instanceof UserPresentBroadcastReceiver
					&& wrapper.getIntentFilter().hasAction(Intent.ACTION_USER_PRESENT))
				count++;
		}
		return count;
	}

	@Test
	public void alternateTriggerStartsAndStopsService() {
		Application application = RuntimeEnvironment.getApplication();
		PackageManager packageManager = application.getPackageManager();
		ComponentName manifestReceiver = new ComponentName(application, UserPresentBroadcastReceiver.class);
		SettingsActivity activity = open();
		// Before the trigger is switched on, only the manifest's receiver is registered.
		assertEquals(1, unlockReceivers());

		click(activity, ALTERNATE_TRIGGER);
		// Robolectric records the start but does not create the service, so it is built by hand
		// from the started intent with flags 0 and start id 1.
		Intent started = shadowOf(application).getNextStartedService();
		assertEquals(SquawkService.class.getName(), started.getComponent().getClassName());
		ServiceController<SquawkService> service = Robolectric.buildService(SquawkService.class, started)
				.create().startCommand(0, 1);
		// A foreground notification shows that the start command went through startForeground.
		assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
		// Two: the manifest's entry stays in the shadow's list even though its component is now
		// disabled, plus the one the service registered at runtime.
		assertEquals(2, unlockReceivers());
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				packageManager.getComponentEnabledSetting(manifestReceiver));

		click(activity, ALTERNATE_TRIGGER);
		assertEquals(SquawkService.class.getName(),
				shadowOf(application).getNextStoppedService().getComponent().getClassName());
		// A stopped service is not destroyed by itself, so destroy runs onDestroy; the count then
		// drops back to 1 and the manifest receiver is enabled again.
		service.destroy();
		assertEquals(1, unlockReceivers());
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				packageManager.getComponentEnabledSetting(manifestReceiver));
	}
}
