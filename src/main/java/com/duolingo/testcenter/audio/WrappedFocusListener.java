/*
 * Logs each focus change and forwards it to the caller's listener. When that listener is null,
 * only the log line remains. AudioPlayback stores the instance it creates, so the same object goes
 * to requestAudioFocus and to abandonAudioFocus.
 */
package com.duolingo.testcenter.audio;

import android.media.AudioManager;
import timber.log.Timber;

/**
 * The focus listener an AudioPlayback registers: logs each change and hands it to the listener
 * the caller gave, if any.
 */
class WrappedFocusListener implements AudioManager.OnAudioFocusChangeListener {

    private final AudioManager.OnAudioFocusChangeListener listener;

    WrappedFocusListener(AudioPlayback playback, AudioManager.OnAudioFocusChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        Timber.d("Audio focus changed: %s", focusChange);
        if (listener != null) {
            listener.onAudioFocusChange(focusChange);
        }
    }
}
