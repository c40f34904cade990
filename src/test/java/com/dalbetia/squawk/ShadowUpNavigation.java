package com.dalbetia.squawk;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/**
 * Robolectric's host leaves Activity.navigateUpTo to a system service that it does not run; this
 * shadow does what the system does for a parent in the same task: it brings the parent up and
 * finishes the current screen.
 */
@Implements(Activity.class)
public class ShadowUpNavigation extends ShadowActivity {

	/**
	 * Robolectric injects the activity this shadow stands for.
	 */
	@RealObject
	private Activity activity;

	@Implementation
	protected boolean navigateUpTo(Intent upIntent) {
		// CLEAR_TOP reuses a parent already in the task and finishes the screens above it.
		activity.startActivity(upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		activity.finish();
		// true reports the up navigation as handled.
		return true;
	}
}
