/*
 * Records a spoken take with a live visualizer and lets the user play it back. onResume builds a
 * MicPlayback from the RecordingSession's event bus, sample rate and recording offset, and onPause
 * releases it; between them the record button alternates startRecording and stopRecording, which
 * register and unregister the recorder, drive the visualizer and set the button text from the
 * start, stop and redo strings. The take's start and end from SystemClock.elapsedRealtime become
 * the SpeakSolution, rebased on getTimeBase(). Playback is offered only after a take ends and is
 * ignored while recording.
 */
package com.duolingo.testcenter.exam;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.duolingo.testcenter.R;
import com.duolingo.testcenter.models.session.BaseSolution;
import com.duolingo.testcenter.models.session.SpeakChallenge;
import com.duolingo.testcenter.models.session.SpeakSolution;
import com.duolingo.testcenter.drawable.BackgroundTint;
import com.duolingo.testcenter.video.MicPlayback;
import com.duolingo.testcenter.video.RecordingSession;
import com.duolingo.testcenter.widget.SpeakVisualizerView;

public class SpeakVisualizerFragment extends ChallengeFragment {

    private TextView sentenceView;
    private TextView startButton;
    private SpeakVisualizerView visualizer;
    private ImageView playButton;

    /**
     * Created anew on each resume and released on pause, so it is only usable while the fragment
     * is resumed.
     */
    private MicPlayback recorder;
    private boolean recording;
    /**
     * Zero marks no started or no finished take; hasAnswer needs both nonzero.
     */
    private long startMs;
    private long endMs;

    public static SpeakVisualizerFragment newInstance(SpeakChallenge challenge) {
        SpeakVisualizerFragment fragment = new SpeakVisualizerFragment();
        Bundle args = new Bundle();
        args.putString("challenge.speak.sentence", challenge.getText());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_challenge_speak_2, container, false);

        sentenceView = (TextView) view.findViewById(R.id.challenge_speak_sentence);
        startButton = (TextView) view.findViewById(R.id.challenge_speak_start_button);
        playButton = (ImageView) view.findViewById(R.id.challenge_speak_play_button);

        View playButtonWrapper = view.findViewById(R.id.challenge_speak_play_button_wrapper);
        visualizer = (SpeakVisualizerView) view.findViewById(R.id.challenge_speak_visualizer);

        BackgroundTint.applyBackgroundColor(playButtonWrapper,
                getResources().getColor(R.color.new_gray_lightest));
        BackgroundTint.applyBackgroundColor(playButton, getResources().getColor(R.color.blue));

        if (savedInstanceState != null) {
            startMs = savedInstanceState.getLong("challenge.speak.start_ms", 0);
            endMs = savedInstanceState.getLong("challenge.speak.end_ms", 0);
        }

        startButton.setOnClickListener(new RecordClickListener(this));
        playButton.setOnClickListener(new PlayClickListener(this));

        sentenceView.setText(getSentence());

        setTitle(getTitle());
        setSubmitEnabled(hasAnswer());

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        RecordingSession recordingSession = getRecordingSession();
        recorder = new MicPlayback(recordingSession.getEventBus(), recordingSession.getSampleRate(),
                (int) getRecordingOffset());

        // Must follow the recorder's construction, since resetRecording calls recorder.reset(); it
        // also zeroes any times restored in createContentView, so a resumed fragment starts
        // without an answer.
        resetRecording();
    }

    @Override
    public void onPause() {
        // The take is discarded while the recorder still exists and before it is released, so
        // leaving the screen drops the answer.
        resetRecording();
        recorder.release();

        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putLong("challenge.speak.start_ms", startMs);
        outState.putLong("challenge.speak.end_ms", endMs);
        super.onSaveInstanceState(outState);
    }

    /**
     * Returns to the idle state: no take, empty visualizer, submit off since hasAnswer is now
     * false, the start label and a disabled playback icon.
     */
    private void resetRecording() {
        recording = false;
        startMs = 0;
        endMs = 0;
        recorder.reset();
        visualizer.reset();
        setSubmitEnabled(hasAnswer());
        startButton.setText(getString(R.string.action_start));
        setPlayIcon(false);
    }

    private String getSentence() {
        return getArguments().getString("challenge.speak.sentence");
    }

    final void onRecordButtonClick() {
        if (recording) {
            stopRecording();
        } else {
            startRecording();
        }
    }

    final void onPlayButtonClick() {
        if (!recording) {
            recorder.startPlayback();
            // The visualizer runs for the take's length, e.g. start 10000 and end 14500 give 4500
            // ms.
            visualizer.start((int) (endMs - startMs));
        }
    }

    private void startRecording() {
        if (!recording) {
            recording = true;
            startMs = SystemClock.elapsedRealtime();
            // Clearing endMs drops any earlier take, so submit goes off until this one stops.
            endMs = 0;

            recorder.reset();
            recorder.register();
            visualizer.reset();
            // While recording, the visualizer runs for the session's maximum duration, since the
            // take's length is not yet known.
            visualizer.start(getRecordingSession().getMaxDuration());

            setSubmitEnabled(hasAnswer());
            startButton.setText(getString(R.string.action_stop));
            setPlayIcon(false);
        }
    }

    private void stopRecording() {
        if (recording) {
            recording = false;
            endMs = SystemClock.elapsedRealtime();
            recorder.unregister();
            visualizer.stop();
            // Submit readiness is reported once both times exist, and the playback icon is enabled
            // for the new take.
            setAnswerReady(hasAnswer(), true);
            startButton.setText(getString(R.string.action_redo));
            setPlayIcon(true);
        }
    }

    private void setPlayIcon(boolean enabled) {
        playButton.setEnabled(enabled);
        int resourceId = enabled
                ? R.raw.speak_playback_icon_active
                : R.raw.speak_playback_icon_inactive;
        playButton.setImageResource(resourceId);
    }

    @Override
    public BaseSolution getSolution() {
        // Example: base 2000, start 9000 and end 13000 are sent as 7000 and 11000; with no
        // finished take, 0 and 0 are sent.
        long rebase = getTimeBase();
        return !hasAnswer()
                ? new SpeakSolution(getChallengeId(), 0, 0)
                : new SpeakSolution(getChallengeId(), startMs - rebase, endMs - rebase);
    }

    @Override
    public CharSequence getTitle() {
        return getString(R.string.challenge_speak_title);
    }

    @Override
    public boolean hasAnswer() {
        return startMs != 0 && endMs != 0;
    }

    @Override
    protected void setInputEnabled(boolean enabled) {
        if (!enabled)
            stopRecording();
        startButton.setEnabled(enabled);
        // Playback stays disabled unless input is enabled and a take has finished.
        setPlayIcon(enabled && hasAnswer());
    }

}
