/*
 * Base class for exam challenges: it builds a fixed frame of title, scrolling content and submit
 * button, and subclasses supply the content and answer state through the abstract methods.
 * Challenge data lives only in the fragment arguments, written by setExamArguments and read by the
 * getters. Submitting locks the input and hands the fragment to the ExamActivity host. The
 * recording session comes from the host, which must also be an ExamHost.
 */
package com.duolingo.testcenter.exam;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.duolingo.testcenter.ExamActivity;
import com.duolingo.testcenter.R;
import com.duolingo.testcenter.models.session.BaseSolution;
import com.duolingo.testcenter.video.RecordingSession;

/**
 * One challenge of the exam: its content sits in a scroll view under a title, above a submit
 * button. The exam activity puts the challenge id, the language and the recording times into
 * the arguments.
 */
public abstract class ChallengeFragment extends Fragment {

    ScrollView scrollView;
    private TextView titleView;
    private View submitButton;
    private View bottomAnchor;

    /**
     * Adds what the exam knows of the challenge to the arguments newInstance made.
     */
    public void setExamArguments(String challengeId, String language, long timeBase,
                                 long recordingOffset) {
        // The arguments must already be set, for example by a subclass's newInstance; with none,
        // getArguments returns null and this throws NullPointerException.
        Bundle args = getArguments();
        args.putString("challenge.id", challengeId);
        args.putString("challenge.language", language);
        args.putLong("challenge.time_base", timeBase);
        args.putLong("challenge.recording_offset", recordingOffset);
    }

    /**
     * Final, so every challenge gets the same frame and subclasses shape only the content.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_challenge, container, false);
        titleView = (TextView) rootView.findViewById(R.id.challenge_title);
        scrollView = (ScrollView) rootView.findViewById(R.id.challenge_scroll);
        submitButton = rootView.findViewById(R.id.challenge_submit);
        bottomAnchor = rootView.findViewById(R.id.challenge_bottom);
        submitButton.setOnClickListener(new ChallengeClickListener(this));

        ViewGroup content = (ViewGroup) rootView.findViewById(R.id.challenge_content);
        // The content view must not already have a parent, because addView rejects a view that has
        // one, so subclasses should inflate with attachToRoot false.
        content.addView(createContentView(inflater, content, savedInstanceState));
        return rootView;
    }

    public abstract View createContentView(LayoutInflater inflater, ViewGroup container,
                                           Bundle savedInstanceState);

    public abstract BaseSolution getSolution();

    public abstract CharSequence getTitle();

    public abstract boolean hasAnswer();

    protected abstract void setInputEnabled(boolean enabled);

    public void setTitle(CharSequence title) {
        // The views exist only after onCreateView, so calling this or setSubmitEnabled earlier
        // fails on a null view.
        titleView.setText(title);
    }

    public void setSubmitEnabled(boolean enabled) {
        submitButton.setEnabled(enabled);
    }

    /**
     * Enables submit for a ready answer and, when asked, scrolls it into view.
     */
    public void setAnswerReady(boolean ready, boolean scrollToSubmit) {
        setSubmitEnabled(ready);
        if (ready && scrollToSubmit) {
            // The scroll is posted to the scroll view's queue instead of running at once.
            scrollView.post(new ScrollToViewRunnable(this, submitButton, bottomAnchor));
        }
    }

    /**
     * Submit: the input is locked and the exam moves on to the next challenge.
     */
    final void onButtonClicked() {
        // Submit is disabled before the activity is told, so a second tap on the disabled button
        // cannot submit twice; the host must be an ExamActivity, or the cast below fails.
        setSubmitEnabled(false);
        setInputEnabled(false);
        ((ExamActivity) getActivity()).onChallengeSubmitted(this);
    }

    public String getChallengeId() {
        return getArguments().getString("challenge.id");
    }

    public String getLanguage() {
        return getArguments().getString("challenge.language");
    }

    /**
     * @return The elapsed-realtime ms at which the exam's recording started.
     */
    public long getTimeBase() {
        // Reads 0 if setExamArguments has not run, because Bundle.getLong defaults to 0.
        return getArguments().getLong("challenge.time_base");
    }

    /**
     * @return How far into the recording, in ms, this challenge was shown.
     */
    public long getRecordingOffset() {
        // Adds to the time base: a time base of 100000 and an offset of 5000 put the challenge at
        // elapsed realtime 105000.
        return getArguments().getLong("challenge.recording_offset");
    }

    public RecordingSession getRecordingSession() {
        // The host activity must implement ExamHost, or this cast throws ClassCastException.
        return ((ExamHost) getActivity()).getRecordingSession();
    }
}
