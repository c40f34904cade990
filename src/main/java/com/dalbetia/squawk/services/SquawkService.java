/*
 * This foreground service takes over unlock handling from the manifest-declared
 * UserPresentBroadcastReceiver. On create it disables that component and registers its own
 * instance for ACTION_USER_PRESENT, then goes foreground with a notification that opens
 * HomeActivity. On destroy it unregisters the instance and re-enables the component, so only one
 * of the two receives unlocks at any time. START_STICKY asks the system to recreate the service
 * after it is killed.
 */
package com.dalbetia.squawk.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.dalbetia.squawk.R;
import com.dalbetia.squawk.activities.HomeActivity;
import com.dalbetia.squawk.receivers.UserPresentBroadcastReceiver;

public class SquawkService extends Service {

	UserPresentBroadcastReceiver userPresentBroadcastReceiver;

	@Override
	public void onCreate() {
		// The manifest component is disabled before the runtime receiver is registered, so each
		// unlock is handled only once.
		disableManifestRegisteredBroadcastReceiver();

		userPresentBroadcastReceiver = new UserPresentBroadcastReceiver();
		IntentFilter theFilter = new IntentFilter();
		theFilter.addAction(Intent.ACTION_USER_PRESENT);

		getApplicationContext().registerReceiver(userPresentBroadcastReceiver, theFilter);

		createAndShowNotification();
	}

	private void createAndShowNotification() {
		// Going foreground ties the service's lifetime to this notification.
		startForeground((int) System.currentTimeMillis(), buildNotification());
	}

	private Notification buildNotification() {

		Intent resultIntent = new Intent(this, HomeActivity.class);

		// FLAG_UPDATE_CURRENT reuses any matching pending intent and refreshes it with this
		// intent's extras.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.ic_bird)
				.setContentTitle("Squawk")
				.setContentIntent(resultPendingIntent);

		return mBuilder.build();
	}

	private void disableManifestRegisteredBroadcastReceiver() {
		ComponentName component = new ComponentName(getApplicationContext(), UserPresentBroadcastReceiver.class);
		getPackageManager().setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP);
	}

	private void enableManifestRegisteredBroadcastReceiver() {
		ComponentName component = new ComponentName(getApplicationContext(), UserPresentBroadcastReceiver.class);
		getPackageManager().setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported.
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The runtime receiver is unregistered before the manifest component is re-enabled, so
		// unlocks are not handled twice in between.
		getApplicationContext().unregisterReceiver(userPresentBroadcastReceiver);

		enableManifestRegisteredBroadcastReceiver();
	}
}
