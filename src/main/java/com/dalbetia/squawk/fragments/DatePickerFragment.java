/*
 * Shows a date picker preset to a caller-given day and passes the chosen date, tagged with the
 * range point it was opened for, to a PickerResponse delegate.
 */
package com.dalbetia.squawk.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import com.dalbetia.squawk.activities.PickerResponse;
import com.dalbetia.squawk.utilities.DateTimeRangePoint;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment
        implements DatePickerDialog.OnDateSetListener {

    /**
     * Must be assigned before the user confirms a date, because onDateSet calls it without a null
     * check.
     */
    public PickerResponse delegate;

    private Calendar initialDate = Calendar.getInstance();

    private DateTimeRangePoint type;

    public void setInitialDate(Calendar c, DateTimeRangePoint point) {
        initialDate = c;
        type = point;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the initial date as the default date in the picker
        final int year = initialDate.get(Calendar.YEAR);
        // Calendar months are zero-based (January is 0), which is what DatePickerDialog expects,
        // so the value passes straight through.
        final int month = initialDate.get(Calendar.MONTH);
        final int day = initialDate.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        delegate.onDateSet(view, year, month, day, type);
    }
}
