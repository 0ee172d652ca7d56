/*
 * Builds audio playback from Rx observables: a factory picks a file or asset source, the builder
 * methods set focus options on the same instance, and play turns each player the source emits into
 * a chain of focus request, preparation, start and progress. The focus fields are shared by
 * requestFocus, abandonFocus and every playback made by this instance, and are read when those
 * methods run, so set them before subscribing. When a chain terminates or is unsubscribed,
 * PlaybackCallback gives focus back and releases that chain's player.
 */
package com.duolingo.testcenter.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.File;
import rx.Observable;
import timber.log.Timber;

/**
 * A class used to play audio on a Rx player
 */
public class AudioPlayback {

    /**
     * Observable which emits media players on subscription
     */
    private Observable<MediaPlayer> playerObservable;
    /**
     * The audio manager to request and manage focus
     */
    private AudioManager audioManager;
    /**
     * The behavior of the audio focus listener
     */
    private AudioManager.OnAudioFocusChangeListener focusListener;
    /**
     * The audio focus requested before starting playback
     */
    int audioFocusGain = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK;
    /**
     * The audio stream type used for focus requests, if applicable
     */
    private int streamType;

    /**
     * Constructor for file paths
     * @param path the path to file to play
     */
    private AudioPlayback(File path) {
        playerObservable = MediaPlayers.fromFile(path);
    }

    /**
     * Constructor for file assets
     * @param assetName the asset to be opened and played
     * @param context a context used to access the asset
     */
    private AudioPlayback(String assetName, Context context) {
        // The context is passed on to MediaPlayers and is not stored by this class.
        playerObservable = MediaPlayers.fromAsset(assetName, context);
    }

    /**
     * Creates an audio player for the file at the provided location
     * @param path the path for a local audio file
     * @return a new audio player
     */
    public static AudioPlayback fromFile(File path) {
        // Construction goes through these factories, since both constructors are private.
        return new AudioPlayback(path);
    }

    /**
     * Creates an audio player for the provided asset
     * @param assetName the audio asset to be opened and played
     * @param context the context needed to access the provided asset
     * @return a new audio player
     */
    public static AudioPlayback fromAsset(String assetName, Context context) {
        // Each new instance has no audio manager, so requestFocus returns false and abandonFocus
        // does nothing until a focus method is called.
        return new AudioPlayback(assetName, context);
    }

    /**
     * Change the audio focus gain behavior used by the this player
     * @param gain the gain behavior to use
     * @return the instance to enable a builder-style interface
     */
    public AudioPlayback setAudioFocusGain(int gain) {
        // The default is AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK. Gain and stream type only matter once
        // a focus method has set an audio manager.
        this.audioFocusGain = gain;
        // Calls chain, as in fromAsset(name,
        // context).setAudioFocusGain(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT).withAudioFocus(context,
        // listener).play(); the gain is read each time requestFocus runs, so a later change
        // applies to the next request.
        return this;
    }

    /**
     * Associates an audio focus request with the provided listener when playing,
     * using the music stream
     * @param context the context used to acquire audio services
     * @param listener the listener to act in response to focus changes
     * @return the instance to enable a builder-style interface
     */
    public AudioPlayback withAudioFocus(
            // A context for the audio focus request
            Context context,
            // A listener for focus changes
            AudioManager.OnAudioFocusChangeListener listener) {
        // Delegates with STREAM_MUSIC. Calling either focus method again replaces the manager, the
        // stream and the wrapped listener.
        return withAudioFocusAndStream(context, AudioManager.STREAM_MUSIC, listener);
    }

    /**
     * Associates an audio focus request with the provided listener when playing
     * @param context the context used to acquire audio services
     * @param streamType the type of audio being played at the provided stream
     * @param listener the listener to act in response to focus changes
     * @return the instance to enable a builder-style interface
     */
    public AudioPlayback withAudioFocusAndStream(
            // A context for the audio focus request
            Context context,
            // The stream for the listener
            int streamType,
            // A listener for focus changes
            AudioManager.OnAudioFocusChangeListener listener) {
        // Acquire the audio manager (for focus requests)
        this.audioManager = (AudioManager)context
                .getSystemService(Context.AUDIO_SERVICE);
        // Set the audio stream for focus requests
        this.streamType = streamType;
        // Wrap the provided listener
        this.focusListener = new WrappedFocusListener(this, listener);
        // The wrapped listener is stored once, so requestFocus and abandonFocus pass the same
        // object. abandonAudioFocus identifies a request by its listener.
        return this;
    }

    /**
     * Starts playback on a new media player
     * @return an observable wrapping audio playback
     */
    public Observable<PlayerProgress> play() {
        // Each player that playerObservable emits becomes its own playback, and flatMap merges the
        // progress of all of them into the returned stream.
        return playerObservable
                // Create a playback observable on a new player instance
                .flatMap(new CreatePlaybackFunc(this));
    }

    /**
     * Creates an observable which will play the provided media player
     * @param mediaPlayer media player to use with this playback
     * @return observable which wraps playback of media
     */
    Observable<PlayerProgress> createPlayback(
            final MediaPlayer mediaPlayer) {
        // The stages run as focus request, then preparation, then start. One PlaybackCallback
        // instance serves both of the last two stages, so both hold the same player.
        final PlaybackCallback playbackCallback
                = new PlaybackCallback(this, mediaPlayer);
        // takeUntil with a predicate emits the player before testing it and then completes, so
        // playback goes on whether or not focus was granted. Unsubscribing and terminating run the
        // same callback, so focus is abandoned and the player released however the playback ends.
        return Observable
                .just(mediaPlayer)
                .takeUntil(new AudioFocusRequest(this))
                .flatMap(new PlayerPreparation(this))
                .flatMap(new PlaybackStart(this))
                .doOnUnsubscribe(playbackCallback)
                .doOnTerminate(playbackCallback);
    }

    /**
     * Attempts to request focus from the audio focus manager
     * @return true if focus was granted, false if not or if no audio manager is set
     */
    final boolean requestFocus() {
        // If we are configured to request focus
        if(this.audioManager != null) {
            // The listener hash is logged so that request and release lines for one player can be
            // matched.
            Timber.d("Requesting audio focus: %s", this.focusListener.hashCode());
            // Return true if the request was granted
            return audioManager.requestAudioFocus(
                    focusListener,
                    audioFocusGain,
                    streamType)
                    == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        } else {
            // With no audio manager, no focus is asked for, yet the chain still plays the player.
            return false;
        }
    }

    /**
     * Attempt to get rid of focus
     */
    final void abandonFocus() {
        // Without a manager this player never requested focus, so there is nothing to abandon.
        if (audioManager != null) {
            // withAudioFocusAndStream sets focusListener together with audioManager, so it is not
            // null here.
            Timber.d("Releasing audio focus: %s", this.focusListener.hashCode());
            audioManager.abandonAudioFocus(focusListener);
        }
    }


}
