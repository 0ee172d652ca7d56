package com.duolingo.testcenter.audio;

import android.media.MediaPlayer;

/**
 * An exception wrapping errors that generate from media players
 */
public class MediaPlayerException extends RuntimeException {
    /**
     * Wraps the provided media players errors into an exception
     * @param mediaPlayer the media player reporting the error
     * @param what the id associated with the error
     * @param extra additional information from the player
     */
    public MediaPlayerException(MediaPlayer mediaPlayer, int what, int extra) {
        // Example: what 1 and extra 2 give the message "MP Error (1,2)".
        super("MP Error (" + what + "," + extra + ")");
    }
}
