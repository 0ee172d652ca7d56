package com.duolingo.testcenter.exam;

/**
 * This interface is implemented by Activities that are interested in being notified when FocusDialogFragments that are
 * currently active change focus or are dismissed.
 */
public interface FocusDialogListener {
    /**
     * Called before the dialog window's own callback sees the change.
     */
    public void onWindowFocusChanged(boolean hasFocus);

    /**
     * Called before the fragment's own dismiss handling runs.
     */
    public void onDialogDismissed();
}
