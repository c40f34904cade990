/*
 * Shows a time picker preset to a caller-given hour and minute and passes the chosen time, tagged
 * with its range point, to a PickerResponse delegate.
 */
package com.dalbetia.squawk.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.TimePicker;

import com.dalbetia.squawk.activities.PickerResponse;
import com.dalbetia.squawk.utilities.DateTimeRangePoint;

import java.util.Calendar;

public class TimePickerFragment extends DialogFragment
        implements TimePickerDialog.OnTimeSetListener {

    /**
     * Must be assigned before the user confirms a time; onTimeSet calls it without a null check.
     */
    public PickerResponse delegate;

    private DateTimeRangePoint type;

    /**
     * Both stay 0 (midnight) unless setInitialTime runs before the dialog is created.
     */
    private int initialHour;
    private int initialMinute;

    public void setInitialTime(Calendar c, DateTimeRangePoint point) {
        this.initialHour = c.get(Calendar.HOUR_OF_DAY);
        this.initialMinute = c.get(Calendar.MINUTE);
        this.type = point;
    }

    /**
     * The false flag asks for a 12-hour face; the hour still comes back as 0 to 23, matching
     * HOUR_OF_DAY.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Create a new instance of TimePickerDialog and return it
        return new TimePickerDialog(getActivity(), this, initialHour, initialMinute, false);
    }

    @Override
    public void onTimeSet(TimePicker view, int hour, int minute) {
        delegate.onTimeSet(view, hour, minute, type);
    }
}
