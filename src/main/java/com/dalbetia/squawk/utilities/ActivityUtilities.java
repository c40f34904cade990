/*
 * Static helpers for activities: one styles the action bar with the bird icon and a bold font, the
 * other reports whether any squawks are stored.
 */
package com.dalbetia.squawk.utilities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import com.dalbetia.squawk.R;
import com.dalbetia.squawk.persistence.DatabaseHelper;

public class ActivityUtilities {

	public static void setupActionBar(Activity act) {
		act.getActionBar().setIcon(R.drawable.ic_bird);
		
		// The title view id is looked up by name in the android package at run time, because it is
		// not in the app's R class.
		int actionBarTitleId = act.getResources().getIdentifier("action_bar_title", "id", "android");
		TextView actionBarTextView = (TextView) act.findViewById(actionBarTitleId);
		Typeface typeFace = Typeface.createFromAsset(act.getAssets(), "Roboto-Bold.ttf");
		actionBarTextView.setTypeface(typeFace);
	}

	public static boolean showSquawkList(Context c) {
		DatabaseHelper db = DatabaseHelper.getInstance(c);
		return (db.getNumberOfSquawks() > 0);
	}
	
}
