/*
 * Callback for date and time pickers; each result carries the DateTimeRangePoint it applies to, so
 * the receiver knows which point to update.
 */
package com.dalbetia.squawk.activities;

import android.widget.DatePicker;
import android.widget.TimePicker;

import com.dalbetia.squawk.utilities.DateTimeRangePoint;

public interface PickerResponse {
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth, DateTimeRangePoint dayPoint);

	public void onTimeSet(TimePicker view, int hourOfDay, int minute,
			DateTimeRangePoint timePoint);
}
