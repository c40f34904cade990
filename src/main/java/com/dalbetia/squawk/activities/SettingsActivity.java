package com.dalbetia.squawk.activities;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

import com.dalbetia.squawk.R;
import com.dalbetia.squawk.services.SquawkService;
import com.dalbetia.squawk.utilities.ActivityUtilities;
import com.dalbetia.squawk.utilities.SquawkUtilities;

public class SettingsActivity extends PreferenceActivity implements
Preference.OnPreferenceChangeListener {
	/**
	 * Static so the static change listener can start or stop the service. It holds the
	 * application context, so no destroyed activity is kept.
	 */
	private static Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupActionBar();
		// setupActionBar enables Up; the shared setup sets the icon and the title font.
		ActivityUtilities.setupActionBar(this);
		context = getApplicationContext();
	}

	/**
	 * Set up the {@link android.app.ActionBar}, if the API is available.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setupActionBar() {
		// Show the Up button in the action bar.
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean itemResult = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			break;
		default:
			itemResult = super.onOptionsItemSelected(item);
		}

		return itemResult;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// Preferences are loaded in onPostCreate, after onCreate has set the static context that
		// the change listener uses.
		setupSimplePreferencesScreen();
	}

	/**
	 * Loads the preferences and wires up their click and change listeners.
	 */
	@SuppressWarnings("deprecation")
	private void setupSimplePreferencesScreen() {
		addPreferencesFromResource(R.xml.preferences);
		// Set on click for about

		Preference myPref = findPreference("pref_about");
		myPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				showAboutDialog();
				return true;
			}
		});

		// Set on click for help

		myPref = findPreference("pref_help");
		myPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				showHelpDialog();
				return true;
			}
		});

		// Preset data for simple ones
		bindStringPreferenceSummaryToValue(findPreference(SquawkUtilities.SQUAWK_PREF_ACTIVE_SWIPE));
		bindStringPreferenceSummaryToValue(findPreference(SquawkUtilities.SQUAWK_PREF_INACTIVE_SWIPE));
		bindStringPreferenceSummaryToValue(findPreference(SquawkUtilities.SQUAWK_PREF_REMINDER_DURATION));
		bindBooleanPreferenceSummaryToValue(findPreference(SquawkUtilities.SQUAWK_ALTERNATIVE_TRIGGER));
	}

	/**
	 * Start send intent dialog for emailing help
	 */
	protected void showHelpDialog() {
		String to = "feedback@mailbox.example";
		String subject = "Squawk";

		Intent email = new Intent(Intent.ACTION_SEND);
		email.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
		email.putExtra(Intent.EXTRA_SUBJECT, subject);
		// need this to prompts email client only
		email.setType("message/rfc822");

		startActivity(Intent.createChooser(email, "Отправить е-маил..."));
	}

	/**
	 * Shows the about dialog
	 */
	public void showAboutDialog() {
		new AlertDialog.Builder(this).setMessage(R.string.about)
				.setTitle("О приложении").setNeutralButton("Готово", null)
				.show();
	}

	/**
	 * Updates summaries to match values based on new list prefs
	 */
	private static Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange(Preference preference, Object value) {
			// The summary shows the entry label for a list value. An unknown value, or the empty
			// default, clears the summary.
			String newStringValue = value.toString();
			if (preference instanceof ListPreference) {
				ListPreference listPreference = (ListPreference) preference;
				int index = listPreference.findIndexOfValue(newStringValue);
				preference.setSummary(index >= 0 ? listPreference.getEntries()[index]
						: null);
			}

			String preferenceKey = preference.getKey();
			// Only a user change reaches this branch for the alternate-trigger key, because that
			// preference is bound without an immediate call. Opening settings therefore never
			// starts or stops the service.
			if (preferenceKey.equals(SquawkUtilities.SQUAWK_ALTERNATIVE_TRIGGER)) {

				Boolean alternativeTriggerEnabled = Boolean
						.valueOf(newStringValue);
				Intent squawkService = new Intent(context, SquawkService.class);

				if (alternativeTriggerEnabled)
					context.startService(squawkService);
				else
					context.stopService(squawkService);

			}
			return true;
		}
	};

	/**
	 * Binds a preference's summary to its value. More specifically, when the
	 * preference's value is changed, its summary (line of text below the
	 * preference title) is updated to reflect the value. The summary is also
	 * immediately updated upon calling this method. The exact display format is
	 * dependent on the type of preference.
	 * 
	 * @see #sBindPreferenceSummaryToValueListener
	 */
	private void bindStringPreferenceSummaryToValue(Preference preference) {
		// Set the listener to watch for value changes.
		preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);

		// Trigger the listener immediately with the preference's
		// current value.
		sBindPreferenceSummaryToValueListener.onPreferenceChange(
				preference,
				PreferenceManager.getDefaultSharedPreferences(
						preference.getContext()).getString(preference.getKey(),
								""));
	}

	/**
	 * Sets the change listener on a boolean preference so that later value
	 * changes are handled. The listener is not triggered immediately.
	 * 
	 * @see #sBindPreferenceSummaryToValueListener
	 */
	private void bindBooleanPreferenceSummaryToValue(Preference preference) {
		// Set the listener to watch for value changes.
		preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);
	}

	/**
	 * This activity's own listener is never registered here and accepts every change.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		return true;
	}
}
