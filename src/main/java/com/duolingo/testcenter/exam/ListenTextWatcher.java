/*
 * Enables or disables a ListenFragment's submit button after each edit, depending on whether the
 * answer field holds any text.
 */
package com.duolingo.testcenter.exam;

import android.text.Editable;

import com.duolingo.testcenter.support.SimpleTextWatcher;

class ListenTextWatcher extends SimpleTextWatcher {

    final ListenFragment fragment;

    ListenTextWatcher(ListenFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void afterTextChanged(Editable s) {
        fragment.setSubmitEnabled(s.length() > 0);
    }

}
