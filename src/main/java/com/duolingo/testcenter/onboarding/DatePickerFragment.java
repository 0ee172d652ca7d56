package com.duolingo.testcenter.onboarding;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import java.util.Calendar;

/**
 * A fragment for allowing the user to select a date. By default, will default to 18 years prior to today.
 * The target fragment must implement DatePickerDialog.OnDateSetListener; the date will be passed to it.
 */
public class DatePickerFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Missing arguments fall back to the defaults below rather than failing.
        if (args == null) {
            args = new Bundle();
        }

        // Defaults to the current year minus 18.
        int year = args.getInt("date.year", Calendar.getInstance().get(Calendar.YEAR) - 18);
        // Calendar months are zero-based, so JANUARY here is 0.
        int month = args.getInt("date.month", Calendar.JANUARY);
        int day = args.getInt("date.day", 1);

        // A target that is not an OnDateSetListener makes this cast throw a ClassCastException.
        return new DatePickerDialog(getActivity(), (DatePickerDialog.OnDateSetListener) getTargetFragment(), year, month, day);
    }
}
