/*
 * Times a spoken answer: the speak button toggles a take whose start and end come from
 * SystemClock.elapsedRealtime, and those two instants become the SpeakSolution. While a take runs,
 * a main-thread Handler redraws the elapsed time every 30 ms through SpeakTimerRunnable, and a
 * single-thread scheduled executor calls sampleAmplitude every 20 ms through AmplitudeSampler to
 * feed the button's level meter. The executor is created in onResume and shut down in onPause, so
 * sampling can only be scheduled between the two. Start, stop and the sampler's meter update
 * synchronize on the fragment, since the sampler runs off the UI thread.
 */
package com.duolingo.testcenter.exam;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duolingo.testcenter.R;
import com.duolingo.testcenter.models.session.BaseSolution;
import com.duolingo.testcenter.models.session.SpeakChallenge;
import com.duolingo.testcenter.models.session.SpeakSolution;
import com.duolingo.testcenter.support.AppUtils;
import com.duolingo.testcenter.widget.SpeakButtonView;

import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import timber.log.Timber;

/**
 * Fragment to handle Speak challenges
 */
public class SpeakFragment extends ChallengeFragment {

    private TextView sentenceView;
    private TextView timerView;
    private TextView tooltipView;
    private SpeakButtonView speakButton;

    /**
     * Posted to handler; it re-posts itself while handler is non-null, so handler doubles as the
     * timer's running flag.
     */
    Runnable timerRunnable = new SpeakTimerRunnable(this);
    private String timerFormat;

    /**
     * Non-null only while the timer loop runs; package-visible so SpeakTimerRunnable can check it.
     */
    Handler handler;
    /**
     * Zero means no take has started, and endTimeMs zero means none has finished; hasAnswer relies
     * on both sentinels.
     */
    private long startTimeMs;
    private long endTimeMs;
    private boolean recording;
    private ScheduledExecutorService executor;
    /**
     * Handle of the repeating amplitude sample, cancelled when the take stops.
     */
    ScheduledFuture<?> amplitudeTask;
    /**
     * maxLevel starts at 1 and minLevel at Integer.MAX_VALUE so the first sample sets both; these
     * and the smoothing fields persist across takes, since startRecording does not reset them.
     */
    private int maxLevel = 1;
    private int minLevel = Integer.MAX_VALUE;
    private int smoothedAmplitude = 0;
    private double smoothedLevel = 0;
    /**
     * Time of the previously reported level
     */
    private long lastLevelTime = 0;

    private View.OnClickListener clickListener = new SpeakButtonClickListener(this);

    public static SpeakFragment newInstance(SpeakChallenge challenge) {
        SpeakFragment fragment = new SpeakFragment();
        Bundle args = new Bundle();
        args.putString("challenge.speak.sentence", challenge.getText());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_challenge_speak, container, false);

        sentenceView = (TextView) view.findViewById(R.id.challenge_speak_sentence);
        tooltipView = (TextView) view.findViewById(R.id.challenge_speak_tooltip);
        timerView = (TextView) view.findViewById(R.id.challenge_speak_timer);
        speakButton = (SpeakButtonView) view.findViewById(R.id.challenge_speak_button);

        speakButton.setOnClickListener(clickListener);

        if (savedInstanceState != null) {
            // Only the take times are restored; the recording flag is not saved, so a take running
            // at save time does not resume recording after re-creation.
            startTimeMs = savedInstanceState.getLong("challenge.speak.start_ms", 0);
            endTimeMs = savedInstanceState.getLong("challenge.speak.end_ms", 0);
        }

        timerFormat = getResources().getString(R.string.challenge_speak_timer);
        sentenceView.setText(getSentence());

        setTitle(getTitle());
        setSubmitEnabled(hasAnswer());

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A new executor for each resume, since onPause shuts it down
        executor = Executors.newSingleThreadScheduledExecutor();
        // The button is disabled in onPause, so it is re-enabled here together with the fresh
        // executor it depends on.
        speakButton.setEnabled(true);
        speakButton.setHasRecording(hasAnswer());
        updateTooltip();
        // Resume shows a static reading. The repeating timer starts from startRecording, or here
        // again, with level sampling, for a take still running.
        stopTimer();
        updateTimer();
        if (recording) {
            amplitudeTask = executor.scheduleWithFixedDelay(new AmplitudeSampler(this), 0,
                    20, TimeUnit.MILLISECONDS);
            startTimer();
        }
        setSubmitEnabled(hasAnswer());
    }

    @Override
    public void onPause() {
        if (executor != null) {
            // shutdownNow removes the queued amplitude task, so no samples run while paused.
            executor.shutdownNow();
            executor = null;
        }

        stopTimer();
        speakButton.setEnabled(false);

        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putLong("challenge.speak.start_ms", startTimeMs);
        outState.putLong("challenge.speak.end_ms", endTimeMs);
        super.onSaveInstanceState(outState);
    }

    private String getSentence() {
        return getArguments().getString("challenge.speak.sentence");
    }
    
    private void updateTooltip() {
        if (tooltipView != null) {
            // Once a take has finished the tooltip is hidden; otherwise it prompts to start or to
            // stop depending on recording.
            if (hasAnswer()) {
                tooltipView.setVisibility(View.INVISIBLE);
            } else {
                int resource;
                if (recording) {
                    resource = R.string.challenge_speak_tooltip_stop;
                } else {
                    resource = R.string.challenge_speak_tooltip_start;
                }
                tooltipView.setText(resource);
            }
        }
    }

    /**
     * Shows the elapsed recording time as whole seconds and hundredths of a second
     */
    final void updateTimer() {
        long elapsedMs = 0L;

        // With no start the timer reads zero; a finished take shows its fixed length, and a
        // running one measures up to now.
        if (startTimeMs != 0) {
            if (endTimeMs != 0) {
                elapsedMs = endTimeMs - startTimeMs;
            } else {
                elapsedMs = SystemClock.elapsedRealtime() - startTimeMs;
            }
        }

        // Example: 12345 ms gives 12 seconds and 345 / 10 = 34 centiseconds for the format string.
        long seconds = elapsedMs / 1000L;
        long centiseconds = (elapsedMs % 1000L) / 10;
        Spanned timerText = AppUtils.toSpanned(getActivity(), String.format(getResources().getConfiguration().locale,
                timerFormat, seconds, centiseconds));
        timerView.setText(timerText);
    }

    /**
     * Post boots up the timer
     */
    private void startTimer() {
        // The null check keeps a second call from starting a second posting chain.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
            // Delay 0 draws the first reading right away; SpeakTimerRunnable then repeats every 30
            // ms.
            handler.postDelayed(timerRunnable, 0);
        }
    }

    private void stopTimer() {
        if (handler != null) {
            // Removing the pending post and nulling handler together stop the loop, since
            // SpeakTimerRunnable re-posts only while handler is set.
            handler.removeCallbacks(timerRunnable);
            handler = null;
        }
    }

    /**
     * Synchronized with startRecording, stopRecording and the sampler's meter update, so the
     * recording flag cannot change partway through any of them.
     */
    final synchronized void toggleRecording() {
        if (recording) {
            stopRecording();
        } else {
            startRecording();
        }
    }

    private synchronized void startRecording() {
        if (!recording) {
            recording = true;
            startTimeMs = SystemClock.elapsedRealtime();
            endTimeMs = 0;
            speakButton.setRecording(true);
            // A new take discards the previous answer: endTimeMs is zero, so hasAnswer is false
            // until this take stops.
            speakButton.setHasRecording(false);
            speakButton.setAudioLevel(0);
            
            try {
                amplitudeTask = executor.scheduleWithFixedDelay(new AmplitudeSampler(this), 0,
                        20, TimeUnit.MILLISECONDS);
            } catch (RejectedExecutionException e) {
                Timber.e(e, "Failed to schedule amplitude");
            }

            startTimer();
            updateTooltip();
            setSubmitEnabled(hasAnswer());
        }
    }

    private synchronized void stopRecording() {
        if (recording) {
            recording = false;
            endTimeMs = SystemClock.elapsedRealtime();
            speakButton.setRecording(false);
            speakButton.setHasRecording(true);
            speakButton.setAudioLevel(0);
            
            if (amplitudeTask != null) {
                // cancel(false) lets a sample in progress finish; its meter update then sees
                // recording false and writes 0.
                amplitudeTask.cancel(false);
                amplitudeTask = null;
            }

            stopTimer();
            updateTooltip();

            setAnswerReady(hasAnswer(), true);
        }
    }

    final void sampleAmplitude() {
        // Runs on the executor thread; the host is null once the fragment is detached, in which
        // case the sample is skipped.
        ExamHost host = (ExamHost) getHost();
        if (host != null) {
            updateAmplitude(host.getAmplitude());
        }
    }

    private void updateAmplitude(int amplitude) {
        if (amplitude == 0) {
            // A zero sample decays the smoothed amplitude slightly instead of resetting it
            amplitude = (int) (0.9999 * smoothedAmplitude);
        }

        // If smoothedAmplitude was already 0, the decayed value is also 0 and the sample is
        // ignored entirely.
        if (amplitude != 0) {
            amplitude = Math.abs(amplitude);
            // Track the loudest and quietest amplitudes heard so far
            maxLevel = Math.max(amplitude, maxLevel);
            minLevel = Math.min(amplitude, minLevel);

            // Exponential smoothing of the amplitude
            if (smoothedAmplitude == 0) {
                // The first nonzero sample seeds the average so it does not start from 0; with
                // responsiveness 0.5, a smoothed 1000 and a sample of 3000 give 2000.
                smoothedAmplitude = amplitude;
            }
            double responsiveness = 0.5;
            smoothedAmplitude = (int) (responsiveness * amplitude + (1 - responsiveness) * smoothedAmplitude);

            // Let the floor threshold drift slowly toward the smoothed amplitude
            double floorResponsiveness = 0.0078125; // 1/128
            // Example: minLevel 500 and smoothed 2000 give 2000/128 + 500*127/128, about 511 after
            // int truncation.
            minLevel = (int) (floorResponsiveness * smoothedAmplitude + (1 - floorResponsiveness) * minLevel);

            double maxNegativeLevel = Math.log(maxLevel);
            // The level is the log of the smoothed amplitude over the log of the loudest sample,
            // about 7.60 / 8.01 = 0.95 for smoothed 2000 and max 3000.
            double level = Math.log(smoothedAmplitude) / maxNegativeLevel;
            if (minLevel > 0) {
                // The floor maps to 0 and the peak to 1, e.g. floor 511 gives 6.24 / 8.01 = 0.78
                // and level (0.95 - 0.78) / 0.22 = 0.77; the rescale is skipped once the floor
                // reaches the peak, which avoids dividing by zero.
                double minNegativeLevel = Math.log(minLevel) / maxNegativeLevel;
                if (minNegativeLevel < 1) {
                    level = (level - minNegativeLevel) / (1 - minNegativeLevel);
                }
            }

            long currentTime = SystemClock.elapsedRealtime();

            if (lastLevelTime > 0) {
                // The previous level falls off linearly over 750 ms
                double wait = (currentTime - lastLevelTime) / 750.;
                double keepLevel = smoothedLevel - wait;
                keepLevel = Math.max(keepLevel, 0);
                level = Math.max(level, keepLevel);
            }
            // Clamping turns a negative result, from a smoothed amplitude below the floor, into 0.
            level = Math.max(0, Math.min(level, 100));
            lastLevelTime = currentTime;
            smoothedLevel = level;

            // Synchronized with stopRecording so a level computed just as the take ends cannot
            // overwrite the meter's reset to 0.
            synchronized (this) {
                if (recording) {
                    speakButton.setAudioLevel(level);
                } else {
                    speakButton.setAudioLevel(0);
                }
            }
        }
    }

    @Override
    public BaseSolution getSolution() {
        // Both instants are sent relative to getTimeBase(), e.g. base 5000, start 12000 and end
        // 15500 give 7000 and 10500; with no finished take, 0 and 0 are sent.
        long rebase = getTimeBase();
        return !hasAnswer()
                ? new SpeakSolution(getChallengeId(), 0, 0)
                : new SpeakSolution(getChallengeId(), startTimeMs - rebase, endTimeMs - rebase);
    }

    @Override
    public CharSequence getTitle() {
        return getString(R.string.challenge_speak_title);
    }

    @Override
    public boolean hasAnswer() {
        return startTimeMs != 0 && endTimeMs != 0;
    }

    @Override
    protected void setInputEnabled(boolean enabled) {
        // Disabling ends a running take first, so its end time is recorded and the answer reported
        // before the button is locked.
        if (!enabled) stopRecording();
        speakButton.setEnabled(enabled);
    }
    
}
