/*
 * Adds a playback-finished callback to the FocusDialogListener callbacks.
 */
package com.duolingo.testcenter.exam;

public interface ExamListener extends FocusDialogListener {

    void onPlaybackDone();

}
