package com.duolingo.testcenter.onboarding2;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import java.util.Calendar;

/** Date picker dialog; the picked date goes to the target fragment. */
public class DatePickerFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Missing arguments fall back to the defaults below.
        Bundle extras = getArguments();
        if (extras == null) {
            extras = new Bundle();
        }

        // With no date given, the picker opens on January 1 of the year 18 years back.
        final int defaultYear = Calendar.getInstance().get(Calendar.YEAR) - 18;
        int year = extras.getInt("date.year", defaultYear);
        int month = extras.getInt("date.month", Calendar.JANUARY);
        int day = extras.getInt("date.day", 1);

        return new DatePickerDialog(
                getActivity(), (DatePickerDialog.OnDateSetListener) getTargetFragment(),
                year, month, day);
    }
}
