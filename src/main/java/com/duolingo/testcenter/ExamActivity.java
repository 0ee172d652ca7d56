/*
 * Runs the exam. onCreate adds the camera preview, registers on the event bus and starts loading a
 * session. The loaded session arrives in onEvent, which starts recording, and the
 * RecordingCallback onStarted shows the first challenge. Each submitted challenge appends its
 * solution and advances challengeIndex. After the last one the solutions are posted, and a
 * successful post stops recording and opens offboarding. Every failure, whether in loading,
 * recording or posting, goes through showError, which stops any recording and opens the error
 * screen.
 */
package com.duolingo.testcenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.ViewGroup;

import com.duolingo.testcenter.exam.ChallengeFragment;
import com.duolingo.testcenter.exam.ExamHost;
import com.duolingo.testcenter.exam.ListenFragment;
import com.duolingo.testcenter.exam.SpeakVisualizerFragment;
import com.duolingo.testcenter.models.session.BaseChallenge;
import com.duolingo.testcenter.models.session.BaseSolution;
import com.duolingo.testcenter.models.session.ExamSessionResponse;
import com.duolingo.testcenter.models.session.ExamSolutionsRequest;
import com.duolingo.testcenter.models.session.ListenChallenge;
import com.duolingo.testcenter.models.session.SpeakChallenge;
import com.duolingo.testcenter.offboarding2.OffboardingFlow;
import com.duolingo.testcenter.onboarding2.Onboarding2CaptureFragment;
import com.duolingo.testcenter.results.session.ExamSessionResult;
import com.duolingo.testcenter.support.CameraUtils;
import com.duolingo.testcenter.video.CameraPreviewView;
import com.duolingo.testcenter.video.RecordingCallback;
import com.duolingo.testcenter.video.RecordingSession;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit.client.Response;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import timber.log.Timber;

/**
 * The exam: loads a session, records camera, screen and microphone into the session's folder
 * while the challenges show one by one, sends the solutions and hands over to offboarding.
 */
public class ExamActivity extends Activity implements ExamHost, RecordingCallback {

    /**
     * The loader has no callback of its own; its result reaches this activity only as an
     * ExamSessionResult event on the bus, which onEvent receives.
     */
    private final ExamSessionLoader sessionLoader = new ExamSessionLoader();
    /**
     * Holds one solution per submitted challenge, in the order the challenges were shown, and is
     * posted as a single request after the last one.
     */
    private final List<BaseSolution> solutions = new ArrayList<>();
    private ExamSessionResponse session;
    private RecordingSession recordingSession;
    private CameraPreviewView preview;
    /** Elapsed-realtime ms at which the recording started. */
    private long recordingStart;
    /**
     * Index into session.getChallenges() of the challenge being shown; fragments read it through
     * getChallengeIndex().
     */
    private short challengeIndex;
    /**
     * Kept so that onDestroy can cancel an unfinished solutions post.
     */
    private Subscription solutionsSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam);
        preview = new CameraPreviewView(this);
        ((ViewGroup) findViewById(R.id.exam_camera_preview)).addView(preview);

        // Registration comes before load() because the loaded session is delivered only as a bus
        // event to onEvent.
        DuoApplication.getInstance().getEventBus().register(this);
        sessionLoader.load();
    }

    @Override
    protected void onDestroy() {
        // Unregistering and cancelling both pending requests stops a late result from reaching an
        // activity that is already destroyed.
        DuoApplication.getInstance().getEventBus().unregister(this);
        sessionLoader.cancel();
        if (solutionsSubscription != null) {
            solutionsSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    /**
     * Called by the EventBus for each posted ExamSessionResult. A null response means the load
     * failed, and error then holds the cause.
     */
    public void onEvent(ExamSessionResult result) {
        if (result.response == null) {
            showError(result.error);
            return;
        }
        session = result.response;
        // This is the zero point for every challenge's time offset. For example, if recording
        // starts at 10,000 ms of elapsed realtime and a challenge is shown at 75,000 ms, that
        // challenge gets an offset of 65,000 ms.
        recordingStart = SystemClock.elapsedRealtime();
        recordingSession = new RecordingSession(session.getSessionId(), recordingStart);
        // The onboarding's pictures go into the recording folder, which the upload sends.
        File outputDir = CameraUtils.getOutputDir(this, session.getSessionId());
        // Moves the selfie and the ID picture from the onboarding's pictures folder into this
        // session's output folder. The result of renameTo is ignored, so a picture that is missing
        // or fails to move is simply absent from the folder.
        for (Onboarding2CaptureFragment.CaptureTarget target : Onboarding2CaptureFragment.CaptureTarget.values()) {
            File picture = ExamOnboarding2Activity.getPictureFile(this, target);
            //noinspection ResultOfMethodCallIgnored
            picture.renameTo(new File(outputDir, picture.getName()));
        }
        // Recording starts asynchronously, so the first challenge waits for onStarted; a failure
        // arrives in onError instead.
        recordingSession.start(this, getWindowManager().getDefaultDisplay(), preview,
                findViewById(android.R.id.content));
    }

    @Override
    public void onStarted() {
        showChallenge();
    }

    @Override
    public void onError(Throwable error) {
        showError(error);
    }

    /**
     * Precondition: session is loaded and challengeIndex is in range. A challenge that is not a
     * ListenChallenge is cast to SpeakChallenge, so any other type fails the cast.
     */
    private void showChallenge() {
        BaseChallenge challenge = session.getChallenges().get(challengeIndex);
        ChallengeFragment fragment = challenge instanceof ListenChallenge
                ? ListenFragment.newInstance((ListenChallenge) challenge)
                : SpeakVisualizerFragment.newInstance((SpeakChallenge) challenge);
        // The second time argument is this challenge's offset from recordingStart, measured when
        // the challenge is shown.
        fragment.setExamArguments(challenge.getId(), session.getLanguage(), recordingStart,
                SystemClock.elapsedRealtime() - recordingStart);
        getFragmentManager().beginTransaction()
                .replace(R.id.exam_challenge_container, fragment)
                .commit();
    }

    /**
     * Keeps the challenge's solution and shows the next one; after the last, the solutions go to
     * the server.
     */
    public void onChallengeSubmitted(ChallengeFragment fragment) {
        solutions.add(fragment.getSolution());
        // The index is advanced before the check. With 3 challenges, the third submit raises the
        // index to 3, which is not below 3, so the solutions are sent.
        challengeIndex++;
        if (challengeIndex < session.getChallenges().size()) {
            showChallenge();
        } else {
            sendSolutions();
        }
    }

    private void sendSolutions() {
        // Results are observed on the main thread because both callbacks start activities and
        // touch the recording. onNext does nothing, so only completion or an error counts.
        solutionsSubscription = DuoApplication.getInstance().getNetworkClient()
                .getCertService()
                .postSolutions(session.getSessionId(), new ExamSolutionsRequest(solutions))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response>() {
                    @Override
                    public void onCompleted() {
                        // Recording stops only after the server has accepted the solutions; on
                        // failure, showError stops it.
                        recordingSession.stop();
                        onExamEnded();
                    }

                    @Override
                    public void onError(Throwable error) {
                        Timber.e(error, "Failed to send solutions");
                        showError(error);
                    }

                    @Override
                    public void onNext(Response response) {
                    }
                });
    }

    /**
     * This can run before any session has loaded, when there is no recording yet, which is why
     * recordingSession is null-checked.
     */
    private void showError(Throwable error) {
        Timber.e(error, "Exam failed");
        if (recordingSession != null) {
            recordingSession.stop();
        }
        startActivity(ExamErrorActivity.newIntent(this, ExamErrorActivity.ErrorFlag.EXAM));
        finish();
    }

    @Override
    public RecordingSession getRecordingSession() {
        return recordingSession;
    }

    @Override
    public short getChallengeIndex() {
        return challengeIndex;
    }

    @Override
    public int getAmplitude() {
        // Reports 0 until a recording session exists.
        return recordingSession != null ? recordingSession.getLevel() : 0;
    }

    /**
     * Requires a loaded session, whose id is passed to offboarding under "exam_id".
     */
    @Override
    public void onExamEnded() {
        startActivity(new Intent(this, OffboardingFlow.class)
                .putExtra("exam_id", session.getSessionId()));
        finish();
    }
}
