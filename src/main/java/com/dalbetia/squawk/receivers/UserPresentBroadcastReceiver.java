/*
 * On each unlock broadcast, this receiver loads the squawks the database helper returns as closed
 * and active and keeps those whose Wi-Fi rule and start/end window match now. For each kept squawk
 * it raises the unlock counter, then fires the squawk once its delay is reached, counted either in
 * unlocks or in minutes since the last alert. A task fires as a non-cancelable dialog with
 * linkified text and sub-task checkboxes; any other type fires as a toast, and the trackers are
 * then reset. Dialog buttons and checkboxes write back through DatabaseHelper and broadcast
 * SQUAWK_UPDATE_LIST so that open lists can refresh.
 */
package com.dalbetia.squawk.receivers;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalbetia.squawk.R;
import com.dalbetia.squawk.persistence.DatabaseHelper;
import com.dalbetia.squawk.persistence.Squawk;
import com.dalbetia.squawk.persistence.SquawkSubTask;
import com.dalbetia.squawk.utilities.SquawkDelayType;
import com.dalbetia.squawk.utilities.SquawkType;
import com.dalbetia.squawk.utilities.SquawkUtilities;

import java.util.ArrayList;

public class UserPresentBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Set at the start of every onReceive and read by every helper below, so the helpers only work
	 * after onReceive has stored it.
	 */
	Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;

		// Any other action is ignored.
		if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
			iterateAndProcessSquawks();
		}
	}

	private void iterateAndProcessSquawks() {
		DatabaseHelper dbInstance = DatabaseHelper.getInstance(context);
		ArrayList<Squawk> squawkList = dbInstance.getAllClosedActiveSquawks();

		for (Squawk squawk : squawkList) {
			boolean conditionsHold = false;
			// Both checks must pass; if either fails, the unlock counter is left unchanged for
			// this unlock.
			if (isWifiOptionTrue(squawk) && currentDateTimeIsWithinRange(squawk)) {
				conditionsHold = true;
			}

			if (conditionsHold) {
				// The counter is saved before the delay test so this unlock counts: with delay 3
				// and unlocksPassed 2, it becomes 3 and the squawk fires.
				updateTrackers(squawk);
				notifyUserIfPossible(squawk);
			}
		}
	}

	private void notifyUserIfPossible(Squawk squawk) {

		String squawkDelayType = squawk.getDelayType();

		int squawkDelay = squawk.getDelay();
		int unlocksPassed = squawk.getUnlocksPassed();
		long lastAlertTime = squawk.getLastAlertTime();
		long now = System.currentTimeMillis();

		// Integer division truncates, so 179,999 ms since the last alert counts as 2 minutes.
		int minutesSinceLastSquawk = (int) ((now - lastAlertTime) / DateUtils.MINUTE_IN_MILLIS);

		boolean notify = false;

		// With a TIME delay of 15 and an alert 16 minutes ago, the squawk fires; a delay type
		// other than UNLOCK or TIME never fires.
		if ((squawkDelayType.equals(SquawkDelayType.UNLOCK.name()) && unlocksPassed >= squawkDelay)
				|| (squawkDelayType.equals(SquawkDelayType.TIME.name()) && minutesSinceLastSquawk >= squawkDelay)) {
			notify = true;
		}

		if (notify) {
			notifyUser(squawk);
			// Resetting restarts both the unlock and time counting from this alert.
			resetTrackers(squawk);
		}
	}

	private void resetTrackers(Squawk squawk) {
		DatabaseHelper dbInstance = DatabaseHelper.getInstance(context.getApplicationContext());
		dbInstance.resetSquawkTrackersById(squawk.getId());
	}

	private void notifyUser(Squawk squawk) {
		// Only the TASK type gets a dialog; every other type gets a toast.
		if (squawk.getType().equals(SquawkType.TASK.name())) {
			showAlertDialog(squawk);
		} else {
			showOnScreenMessage(squawk);
		}
	}

	private void showOnScreenMessage(Squawk squawk) {
		Toast.makeText(context.getApplicationContext(), squawk.getDescription(), Toast.LENGTH_LONG).show();
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		// "Long" is used when the preference was never set.
		String toastDuration = settings.getString(SquawkUtilities.SQUAWK_PREF_REMINDER_DURATION, "Long");

		if (toastDuration.equals("Long")) {
			Toast.makeText(context.getApplicationContext(), squawk.getDescription(), Toast.LENGTH_LONG).show();
		}

		snoozeSquawk(squawk);
	}

	/**
	 * Snoozing only resets the trackers, so the squawk stays active and fires again once its delay
	 * passes.
	 */
	private void snoozeSquawk(Squawk squawk) {
		resetTrackers(squawk);
	}

	/**
	 * Deactivates the squawk in the database, then broadcasts so that any list showing it can
	 * refresh.
	 */
	private void dismissSquawk(Squawk squawk) {
		DatabaseHelper dbInstance = DatabaseHelper.getInstance(context.getApplicationContext());
		dbInstance.deactivateSquawkById(squawk.getId());

		// notify activities if they need to update their list
		Intent updateListView = new Intent(SquawkUtilities.SQUAWK_UPDATE_LIST);
		context.getApplicationContext().sendBroadcast(updateListView);
	}

	private void showAlertDialog(final Squawk squawk) {

		final DatabaseHelper dbInstance = DatabaseHelper.getInstance(context.getApplicationContext());

		// The wrapper applies the squawk dialog style to the application context.
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context.getApplicationContext(),
				R.style.squawkAlertDialog));

		String alertTitle = new StringBuilder("Squawk ")
				.append(squawk.getDelayType().equals(SquawkType.REMINDER.name()) ? "Reminder" : "Task").toString();

		builder.setTitle(alertTitle);
		builder.setIcon(R.drawable.ic_launcher);

		SpannableString description = new SpannableString(squawk.getDescription());
		Linkify.addLinks(description, Linkify.ALL);

		// The positive button snoozes the squawk, then clears its open-alert flag.
		builder.setPositiveButton("Повтор", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				snoozeSquawk(squawk);

				dbInstance.setAlertClosedById(squawk.getId());
			}
		});

		// Complete deactivates the squawk, then clears its open-alert flag.
		builder.setNegativeButton("Complete", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dismissSquawk(squawk);

				dbInstance.setAlertClosedById(squawk.getId());
			}
		});

		final AlertDialog alert = builder.create();

		setAlertDialogView(squawk, description, alert);

		// Back and outside taps cannot close the dialog, so it only closes through a button or
		// sub-task auto-completion, and each of these paths clears the open flag set below.
		alert.setCanceledOnTouchOutside(false);
		alert.setCancelable(false);
		// The dialog is built from the application context rather than an activity, so it is given
		// a system alert window type.
		alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		alert.show();
		// The flag is set only after show, and each closing path clears it again.
		dbInstance.setAlertOpenById(squawk.getId());
	}

	private void setAlertDialogView(final Squawk squawk, SpannableString description, final AlertDialog alert) {
		LayoutInflater inflater = (LayoutInflater) context.getApplicationContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		final View alertDialogView = inflater.inflate(R.layout.alert_dialog, null);
		alert.setView(alertDialogView);

		TextView squawkDescriptionTextView = (TextView) alertDialogView.findViewById(R.id.squawk_description);
		squawkDescriptionTextView.setText(description);
		// The movement method makes the Linkify spans in the description clickable.
		squawkDescriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());

		ArrayList<SquawkSubTask> squawkSubTasks = squawk.getSubTasksList();

		// With no sub-tasks, the dialog shows only the description.
		if (squawkSubTasks == null || squawkSubTasks.isEmpty()) {
			return;
		}

		LinearLayout subTaskContainer = (LinearLayout) alertDialogView.findViewById(R.id.sub_tasks);

		// Each sub-task gets its own checkbox, seeded from its stored completion state and given
		// its own listener.
		for (final SquawkSubTask subTask : squawkSubTasks) {
			View subTaskView = inflater.inflate(R.layout.sub_task_view, null);
			subTaskContainer.addView(subTaskView);
			CheckBox subTaskCheckBox = (CheckBox) subTaskView.findViewById(R.id.sub_task);
			subTaskCheckBox.setText(subTask.getDescription());
			subTaskCheckBox.setChecked(subTask.isCompleted());

			subTaskCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

					DatabaseHelper dbInstance = DatabaseHelper.getInstance(context.getApplicationContext());
					// Each toggle is saved at once and broadcast, so the lists stay in step even
					// if the dialog stays open.
					subTask.setCompleted(isChecked);

					dbInstance.updateSquawkSubTask(subTask);

					// notify activities if they need to update their list
					Intent updateListView = new Intent(SquawkUtilities.SQUAWK_UPDATE_LIST);
					context.getApplicationContext().sendBroadcast(updateListView);

					SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context
							.getApplicationContext());
					boolean autoCompletedOnLastSubTask = settings.getBoolean(SquawkUtilities.SQUAWK_PREF_COMPLETE, false);
					// When the auto-complete preference is on and the database reports every
					// sub-task done, this acts like Complete and also closes the dialog.
					if (autoCompletedOnLastSubTask) {
						boolean allSubTasksCompleted = dbInstance.areAllSubTasksCompletedById(squawk.getId());
						if (allSubTasksCompleted) {
							dismissSquawk(squawk);
							dbInstance.setAlertClosedById(squawk.getId());
							alert.dismiss();
						}
					}

				}
			});
		}
	}

	private void updateTrackers(Squawk squawk) {
		// The in-memory count is raised as well, so notifyUserIfPossible sees the new value
		// without reading the database again.
		squawk.setUnlocksPassed(squawk.getUnlocksPassed() + 1);
		DatabaseHelper dbInstance = DatabaseHelper.getInstance(context.getApplicationContext());
		dbInstance.updateSquawkTrackersById(squawk.getId(), squawk.getUnlocksPassed());
	}

	private boolean currentDateTimeIsWithinRange(Squawk squawk) {
		long currentDateTime = System.currentTimeMillis();
		// Both ends of the window are inclusive.
		return currentDateTime >= squawk.getStart() && currentDateTime <= squawk.getEnd();
	}

	private boolean isWifiOptionTrue(Squawk squawk) {

		boolean wifiConditionHolds = true;
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		String squawkWifi = squawk.getWifi();
		// A squawk with no Wi-Fi entry has no network rule and always passes.
		boolean squawkWifiEntryFound = squawkWifi != null;

		if (!squawkWifiEntryFound) {
			wifiConditionHolds = true;
		} else {

			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			String wifiSSID = wifiInfo.getSSID();
			boolean wifiIsOn = wifiManager.isWifiEnabled();

			boolean wifiIsConnected = true;
			// A null SSID or any of these placeholder values counts as not connected, even when
			// Wi-Fi is on.
			if (wifiSSID == null || wifiSSID.equals("0x")
					|| wifiSSID.equals("<none>")
					|| wifiSSID.equals("<unknown ssid>")) {
				wifiIsConnected = false;
			}

			// The two fixed labels are rules rather than network names: the first needs Wi-Fi on
			// and connected, the second needs Wi-Fi off or not connected.
			if ((squawkWifi.equals("Любое WiFi Подключение") && wifiIsOn && wifiIsConnected)
					|| (squawkWifi.equals("Нет WiFi Подключения") && (!wifiIsOn || !wifiIsConnected))) {

				wifiConditionHolds = true;

			} else if (wifiIsOn && wifiIsConnected) {
				wifiSSID = SquawkUtilities.sanitizeWifiSSID(wifiSSID);
				if (squawkWifi.equals(wifiSSID)) {
					wifiConditionHolds = true;
				} else {
					wifiConditionHolds = false;
				}
			} else {
				wifiConditionHolds = false;
			}
		}

		return wifiConditionHolds;
	}
}
