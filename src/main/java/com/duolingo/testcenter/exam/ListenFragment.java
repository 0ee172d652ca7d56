/*
 * Runs a listening challenge: the clip URL and replay limit travel in the fragment arguments, the
 * clip plays once automatically on first creation, and a play button replays it until the limit is
 * spent. Each play goes through playChallenge, which swaps in a new AudioPlayer subscription,
 * starts the icon animation and counts the play; ListenPlaybackCallback stops the animation when
 * the stream ends or is unsubscribed, and onPause unsubscribes. Typed text enables submit through
 * ListenTextWatcher, and keyboard submit actions go through ListenEditorActionListener. The play
 * count survives state saving under "listen.replays".
 */
package com.duolingo.testcenter.exam;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.duolingo.testcenter.R;
import com.duolingo.testcenter.models.session.BaseSolution;
import com.duolingo.testcenter.models.session.ListenChallenge;
import com.duolingo.testcenter.models.session.ListenSolution;
import com.duolingo.testcenter.support.AudioPlayer;
import com.duolingo.testcenter.support.ImageUtils;
import com.duolingo.testcenter.support.LocalizedStrings;
import com.duolingo.testcenter.support.PluralFormatterCache;
import com.duolingo.testcenter.support.RxTransformers;
import com.duolingo.testcenter.drawable.BackgroundTint;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;
import timber.log.Timber;

/**
 * Listen challenge: plays an audio clip a limited number of times and takes the typed answer.
 */
public class ListenFragment extends ChallengeFragment {

    private TextView playText;
    private TextView inputField;
    private ImageView playIcon;
    private View playButton;

    /**
     * Plays started so far, including the automatic first play; restored from saved state so
     * re-creation does not refill the limit.
     */
    private int replays;

    /**
     * Holds the active playback subscription; clear() unsubscribes it but leaves the container
     * usable for the next play.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();
    private TextWatcher inputWatcher = new ListenTextWatcher(this);

    /**
     * Everything needed later goes into the arguments bundle, so the values survive re-creation by
     * the framework.
     */
    public static ListenFragment newInstance(ListenChallenge challenge) {
        ListenFragment fragment = new ListenFragment();
        Bundle args = new Bundle();
        args.putString("challenge.url", challenge.getUrl());
        args.putInt("challenge.replays.max", challenge.getMaxReplays());
        fragment.setArguments(args);

        Timber.d("Listen challenge with url: %s", challenge.getUrl());
        return fragment;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_challenge_listen, container, false);

        playButton = view.findViewById(R.id.challenge_listen_play);
        playText = (TextView) view.findViewById(R.id.challenge_listen_play_text);
        inputField = (TextView) view.findViewById(R.id.challenge_listen_input);
        playIcon = (ImageView) view.findViewById(R.id.challenge_listen_play_icon);
        playButton.setOnClickListener(new ListenPlayClickListener(this));

        inputField.setOnEditorActionListener(new ListenEditorActionListener(this));

        int iconSize = getResources().getDimensionPixelSize(R.dimen.listen_icon_size);
        AnimationDrawable animationDrawable = ImageUtils.createAnimationDrawables(getActivity(), 1, iconSize)[0];
        playIcon.setImageDrawable(animationDrawable);
        // The play icon starts still; setPlaying animates it only while audio plays.
        ImageUtils.setAnimationRunning(animationDrawable, false);
        ImageUtils.prepareForSvgDrawables(playIcon);

        setTitle(getTitle());
        setSubmitEnabled(hasAnswer());

        inputField.addTextChangedListener(inputWatcher);

        if (savedInstanceState != null) {
            replays = savedInstanceState.getInt("listen.replays", 0);
        }
        // Runs after replays is restored so the label and enabled state reflect plays already
        // used.
        updatePlayButton();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState == null) {
            // Only play the challenge on first creation, not when restoring state
            playChallenge();
        }
    }

    @Override
    public void onPause() {
        // Unsubscribing here stops playback and fires the doOnUnsubscribe callback, which stops
        // the icon animation.
        subscriptions.clear();
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("listen.replays", replays);
        super.onSaveInstanceState(outState);
    }

    @Override
    public BaseSolution getSolution() {
        return new ListenSolution(getChallengeId(), inputField.getText().toString());
    }

    @Override
    public CharSequence getTitle() {
        String languageCode = "language_" + getLanguage();
        String format = getResources().getString(R.string.challenge_listen_title);
        return LocalizedStrings.formatWithResources(getActivity(), format, new Object[]{languageCode}, new boolean[]{true});
    }

    @Override
    public boolean hasAnswer() {
        // False before the views exist, since inputField is only set in createContentView.
        return inputField != null && inputField.getText().length() > 0;
    }

    @Override
    protected void setInputEnabled(boolean enabled) {
        inputField.setEnabled(enabled);
        playButton.setEnabled(enabled);
        // Re-applies the replay limit, so enabling input does not re-enable a play button whose
        // plays are spent.
        if (enabled) updatePlayButton();
    }

    private void updatePlayButton() {
        // Example with a limit of 3: after the automatic play remaining is 2 (blue), after one
        // replay 1 (orange), after two 0, which disables the button.
        int remaining = getMaxReplays() - replays;
        String playButtonText = PluralFormatterCache.getFormatter(getResources())
                .getQuantityString(R.plurals.challenge_listen_play_button_limited, remaining,
                    remaining);
        playText.setText(playButtonText);
        playButton.setEnabled(remaining > 0);
        int colorId = (remaining > 1 ? R.color.blue : R.color.orange);
        BackgroundTint.applyBackgroundColor(playButton, getResources().getColor(colorId));
    }

    public String getChallengeUrl() {
        return getArguments().getString("challenge.url");
    }

    public int getMaxReplays() {
        return getArguments().getInt("challenge.replays.max");
    }

    final void setPlaying(boolean playing) {
        Timber.d("Playing: %s", playing);
        // Playback callbacks can arrive while the activity is finishing or before views are bound,
        // so both are checked before touching the icon.
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (playIcon != null) {
                Drawable d = playIcon.getDrawable();
                ImageUtils.setAnimationRunning(d, playing);
            }
        }
    }

    public void playChallenge() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            // Clearing first cancels any play still running, so two clips never overlap.
            subscriptions.clear();

            setPlaying(true);
            ListenPlaybackCallback playbackCallback = new ListenPlaybackCallback(this);

            Subscription subscription = AudioPlayer.playAudio(getActivity(), getChallengeUrl())
                    .compose(RxTransformers.observeOnFragment(this))
                    .doOnTerminate(playbackCallback).doOnUnsubscribe(playbackCallback)
                    .subscribe(new ListenDownloadObserver(this));
            subscriptions.add(subscription);

            // The play is counted as soon as it is requested, whether or not the download later
            // succeeds.
            replays++;
            updatePlayButton();
        }
    }
}
