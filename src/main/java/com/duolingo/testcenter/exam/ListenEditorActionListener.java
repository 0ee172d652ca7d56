/*
 * Handles submit-like keyboard actions in a ListenFragment's answer field: it reports whether an
 * answer is typed, then hides the soft keyboard.
 */
package com.duolingo.testcenter.exam;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.duolingo.testcenter.R;

class ListenEditorActionListener implements TextView.OnEditorActionListener {

    final ListenFragment fragment;

    ListenEditorActionListener(ListenFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // The custom submit id, a bare Enter (IME_NULL), Done, Go and Next all count as submit;
        // any other action returns false so the system handles it.
        if (actionId == R.id.submit_action
                || actionId == EditorInfo.IME_NULL
                || actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_ACTION_GO
                || actionId == EditorInfo.IME_ACTION_NEXT
            ) {
            fragment.setAnswerReady(v.getText().length() > 0, true);
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            // Returning true consumes the action, so the keyboard's own default for it does not
            // also run.
            handled = true;
        }
        return handled;
    }

}
