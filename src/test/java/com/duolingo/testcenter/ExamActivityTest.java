/*
 * Robolectric tests that drive ExamActivity end to end. Each test reaches the exam through the
 * onboarding activity's final step and feeds camera frames and microphone samples until the first
 * challenge appears. The tests then work the listen and speak challenges through their views.
 * setUp registers a front camera, a synthetic audio source and 300 ms clips for the two listen
 * URLs, and records every MediaPlayer created. Recording runs on background threads, so the tests
 * poll with waitFor, idling the main looper between checks, and read private view and session
 * fields by reflection.
 */
package com.duolingo.testcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Handler;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.duolingo.testcenter.billing.util.BillingClient;
import com.duolingo.testcenter.config.DuoConfig;
import com.duolingo.testcenter.exam.ChallengeFragment;
import com.duolingo.testcenter.exam.SpeakFragment;
import com.duolingo.testcenter.models.session.SpeakChallenge;
import com.duolingo.testcenter.models.session.SpeakSolution;
import com.duolingo.testcenter.offboarding2.OffboardingFlow;
import com.duolingo.testcenter.onboarding2.Onboarding2CaptureFragment;
import com.duolingo.testcenter.support.AudioFileCache;
import com.duolingo.testcenter.video.CameraPreviewView;
import com.duolingo.testcenter.widget.SpeakButtonView;
import com.duolingo.testcenter.widget.SpeakVisualizerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import rx.subscriptions.CompositeSubscription;

/** The exam as the payment step opens it, against the exam server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExamActivityTest {
    /**
     * Filled by the create listener in creation order, so played.size() >= 2 means a second player
     * was created.
     */
    private final List<MediaPlayer> played = new ArrayList<>();
    private ActivityController<ExamActivity> exam;
    private ExamActivity activity;

    @Before
    public void setUp() {
        // Camera id 0 is registered as front-facing, so the exam finds a front camera to open.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                // Each read sleeps 20 ms, so the recording thread is paced instead of spinning.
                try {
                    Thread.sleep(20);
                } catch (InterruptedException ignored) {
                }
                for (int i = 0; i < size; i++) {
                    // A sawtooth from -10000 to 9900 in steps of 100, repeating every 200 samples,
                    // so every buffer holds nonzero audio.
                    buffer[offset + i] = (short) (i % 200 * 100 - 10000);
                }
                return size;
            }
        });
        // Duration 300 ms and no preparation delay, so each clip prepares at once and ends
        // quickly.
        ShadowMediaPlayer.addMediaInfo(clip(1), new ShadowMediaPlayer.MediaInfo(300, 0));
        ShadowMediaPlayer.addMediaInfo(clip(2), new ShadowMediaPlayer.MediaInfo(300, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> played.add(player));
    }

    /** The cached file of the question file's clip i, as the player opens it. */
    private static DataSource clip(int i) {
        // The host comes from a system property. The cached path must equal exactly what the app
        // gives the player, or the DataSource comparisons never match.
        String url = System.getProperty(DuoConfig.CERT_HOST_PROPERTY) + "/audio/listen_" + i + ".ogg";
        return DataSource.toDataSource(AudioFileCache.getCachedFile(RuntimeEnvironment.getApplication(), url).getPath());
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 1000 rounds of about 10 ms each. The final assertTrue fails the test if the
        // condition never became true.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class, so the field must be declared there,
        // not on a superclass; otherwise NoSuchFieldException is thrown.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private ChallengeFragment challenge() {
        // Null until the first challenge fragment is added; startExam waits on that.
        return (ChallengeFragment) activity.getFragmentManager().findFragmentById(R.id.exam_challenge_container);
    }

    private <T extends View> T view(int id) {
        // Unchecked cast; a wrong type surfaces as a ClassCastException where the result is
        // assigned.
        return (T) activity.findViewById(id);
    }

    /** Opens the exam as onboarding's payment step does, once a test's own call has paid. */
    private static ActivityController<ExamActivity> openExamBehindPayment() throws Exception {
        ExamOnboarding2ActivityTest.device(RuntimeEnvironment.getApplication(), 80, true);
        BillingClient.payNextPurchase();
        ActivityController<ExamOnboarding2Activity> onboarding =
                Robolectric.buildActivity(ExamOnboarding2Activity.class).setup();
        // Jumps straight to the DONE step, after the payment has been set to go through.
        onboarding.get().setCurrentStep(ExamOnboarding2Activity.Onboarding2State.DONE.ordinal());
        waitFor(() -> shadowOf(onboarding.get()).peekNextStartedActivity() != null);
        Intent exam = shadowOf(onboarding.get()).getNextStartedActivity();
        assertEquals(ExamActivity.class.getName(), exam.getComponent().getClassName());
        // Onboarding is destroyed before the exam is built from its intent, so the two activities
        // never run together.
        onboarding.pause().stop().destroy();
        return Robolectric.buildActivity(ExamActivity.class, exam).setup();
    }

    /** Opens the exam and shows the camera frames until the first challenge is up. */
    private void startExam() throws Exception {
        exam = openExamBehindPayment();
        activity = exam.get();
        // The recording session appears asynchronously; the preview is used only after it exists.
        waitFor(() -> activity.getRecordingSession() != null);
        CameraPreviewView preview = (CameraPreviewView) ((ViewGroup) activity.findViewById(R.id.exam_camera_preview)).getChildAt(0);
        SurfaceView surfaceView = (SurfaceView) preview.getPreviewStrategy().getView();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surfaceView).getFakeSurfaceHolder();
        // Robolectric's holder does not create a surface by itself, so each registered callback,
        // including SurfacePreview's, is told directly.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // Reports a 480x640 opaque surface, which reaches the preview callback through
        // surfaceChanged.
        holder.emitSurfaceChanged(android.graphics.PixelFormat.OPAQUE, 480, 640);
        Object surface = preview.getPreviewStrategy();
        waitFor(() -> {
            try {
                Camera camera = (Camera) field(surface, "camera");
                if (camera != null) {
                    // Each round advances the clock by 100 ms and posts a zeroed 115200-byte frame
                    // to the camera handler. Frames therefore arrive on the camera thread with
                    // growing timestamps until the first challenge appears.
                    ShadowSystemClock.advanceBy(Duration.ofMillis(100));
                    ((Handler) field(preview, "handler")).post(
                            () -> shadowOf(camera).invokePreviewCallback(new byte[320 * 240 * 3 / 2]));
                }
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return challenge() != null;
        });
    }

    private void click(int id) {
        // performClick returns true only if a click listener ran. idle then runs the work the
        // click posted.
        assertTrue(view(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the listen challenge on screen and submits. */
    private void answerListen() {
        ((TextView) view(R.id.challenge_listen_input)).setText("an answer");
        click(R.id.challenge_submit);
    }

    /** Records a take of 1.5 s on the speak challenge on screen and submits; returns its solution. */
    private SpeakSolution answerSpeak() {
        // Start, 1.5 s on the clock, then stop. The solution is read before submitting, because
        // submit moves on to the next challenge.
        click(R.id.challenge_speak_start_button);
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
        click(R.id.challenge_speak_start_button);
        SpeakSolution solution = (SpeakSolution) challenge().getSolution();
        click(R.id.challenge_submit);
        return solution;
    }

    @Test
    public void sessionLoadsAndFirstChallengeShowsWithTitle() throws Exception {
        startExam();
        assertEquals("Type the English sentence you hear",
                ((TextView) view(R.id.challenge_title)).getText().toString());
        assertEquals(0, activity.getChallengeIndex());
    }

    @Test
    public void listenPlaysAtOnceCountsReplaysAndTakesTypedText() throws Exception {
        startExam();
        // Waits until some player has opened clip 1; the listen clip starts with no click.
        waitFor(() -> played.stream().anyMatch(player -> clip(1).equals(shadowOf(player).getDataSource())));
        TextView playText = view(R.id.challenge_listen_play_text);
        View play = view(R.id.challenge_listen_play);
        // Each replay counts down from 2; at 0 the play button is disabled.
        assertEquals("Play (2 replays left)", playText.getText().toString());
        click(R.id.challenge_listen_play);
        assertEquals("Play (1 replay left)", playText.getText().toString());
        int orange = activity.getResources().getColor(R.color.orange);
        // While a replay plays, the play background carries an orange MULTIPLY filter.
        assertEquals(new PorterDuffColorFilter(orange, PorterDuff.Mode.MULTIPLY), play.getBackground().getColorFilter());
        assertTrue(play.isEnabled());
        // Each replay creates a new player, so played grows by one per click.
        waitFor(() -> played.size() >= 2);
        click(R.id.challenge_listen_play);
        assertEquals("Play (0 replays left)", playText.getText().toString());
        assertFalse(play.isEnabled());
        waitFor(() -> played.size() >= 3);

        TextView input = view(R.id.challenge_listen_input);
        View submit = view(R.id.challenge_submit);
        // Submit follows the text: disabled when empty, enabled when not.
        assertFalse(submit.isEnabled());
        input.setText("hello");
        assertTrue(submit.isEnabled());
        input.setText("");
        assertFalse(submit.isEnabled());
        input.setText("hello");
        // Submit is disabled by hand; IME_ACTION_DONE must enable it again from the non-empty
        // text.
        submit.setEnabled(false);
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(submit.isEnabled());
        click(R.id.challenge_submit);
        // Index 1 is the speak challenge.
        assertEquals(1, activity.getChallengeIndex());
        assertEquals("Read this sentence aloud", ((TextView) view(R.id.challenge_title)).getText().toString());
    }

    @Test
    public void speakRecordsPlaysBackAndRedoResets() throws Exception {
        startExam();
        answerListen();
        TextView start = view(R.id.challenge_speak_start_button);
        View play = view(R.id.challenge_speak_play_button);
        SpeakVisualizerView visualizer = view(R.id.challenge_speak_visualizer);
        assertEquals("Start recording", start.getText().toString());
        assertFalse(play.isEnabled());
        click(R.id.challenge_speak_start_button);
        assertEquals("Stop recording", start.getText().toString());
        // A live take runs the visualizer for 30000 ms; stopping clears running.
        assertEquals(30000, field(visualizer, "durationMs"));
        assertTrue((Boolean) field(visualizer, "running"));
        ShadowSystemClock.advanceBy(Duration.ofMillis(1200));
        click(R.id.challenge_speak_start_button);
        assertFalse((Boolean) field(visualizer, "running"));
        assertEquals("Record again", start.getText().toString());
        assertTrue(play.isEnabled() && view(R.id.challenge_submit).isEnabled());
        click(R.id.challenge_speak_play_button);
        // Playback restarts the visualizer with the take's own length, which is at least the 1200
        // ms that passed.
        int take = (Integer) field(visualizer, "durationMs");
        assertTrue(take >= 1200 && take < 30000);

        click(R.id.challenge_speak_start_button);
        assertEquals("Stop recording", start.getText().toString());
        // Recording again clears the answer and disables play and submit until the new take stops.
        assertFalse(play.isEnabled() || view(R.id.challenge_submit).isEnabled());
        assertFalse(challenge().hasAnswer());

        // A pause drops the take in progress; after the resume the button starts a new one.
        exam.pause().resume();
        assertEquals("Start recording", start.getText().toString());
        click(R.id.challenge_speak_start_button);
        assertEquals("Stop recording", start.getText().toString());
    }

    @Test
    public void lastSubmitSendsSolutionsStopsRecordingAndOpensOffboarding() throws Exception {
        // Writes a two-byte file for each capture target, so the picture files exist when the
        // upload folder is checked at the end.
        for (Onboarding2CaptureFragment.CaptureTarget target : Onboarding2CaptureFragment.CaptureTarget.values()) {
            File picture = ExamOnboarding2Activity.getPictureFile(RuntimeEnvironment.getApplication(), target);
            picture.getParentFile().mkdirs();
            java.nio.file.Files.write(picture.toPath(), new byte[] {(byte) 0xff, (byte) 0xd8});
        }
        startExam();
        // Taken once the first challenge shows. The first speak take's start offset must fall
        // between 0 and the time elapsed since then.
        long shown = android.os.SystemClock.elapsedRealtime();
        answerListen();
        SpeakSolution first = answerSpeak();
        answerListen();
        answerSpeak();
        assertTrue(first.getStartMs() >= 0 && first.getStartMs() <= android.os.SystemClock.elapsedRealtime() - shown);
        // The take lasts at least the 1500 ms advanced in answerSpeak.
        assertTrue(first.getEndMs() - first.getStartMs() >= 1500 && first.getEndMs() - first.getStartMs() < 30000);

        // After the last submit, OffboardingFlow is started. The folder named by its exam_id
        // extra, under files/recordings, must hold the front, screen and microphone recordings,
        // both pictures and a non-empty metadata file.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(OffboardingFlow.class.getName(),
                shadowOf(activity).peekNextStartedActivity().getComponent().getClassName());
        File folder = new File(new File(activity.getFilesDir(), "recordings"),
                shadowOf(activity).peekNextStartedActivity().getStringExtra("exam_id"));
        String files = String.join(",", folder.list());
        assertTrue(files, files.contains("front-") && files.contains("screen-") && files.contains("microphone-"));
        assertTrue(files, files.contains("selfie.jpg") && files.contains("id.jpg"));
        assertTrue(new File(folder, "metadata.txt").length() > 0);
    }

    @Test
    public void sessionFailingToLoadShowsTheErrorScreen() throws Exception {
        ActivityController<ExamActivity> controller = openExamBehindPayment();
        activity = controller.get();
        // Sends an IOException to a subscriber on a new loader. The test expects the activity to
        // open ExamErrorActivity with the EXAM flag and finish.
        ExamSessionLoader loader = new ExamSessionLoader();
        loader.subscription = new CompositeSubscription();
        new ExamSessionSubscriber(loader).onError(new IOException("offline"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent error = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExamErrorActivity.class.getName(), error.getComponent().getClassName());
        assertEquals(ExamErrorActivity.ErrorFlag.EXAM, error.getSerializableExtra("error.flag"));
        assertTrue(activity.isFinishing());
        controller.destroy();
    }

    @Test
    public void speakFragmentHostedByTheExamRecordsWithTimerAndAmplitude() throws Exception {
        startExam();
        // A challenge with only its text, hosted directly in the exam's challenge container.
        SpeakChallenge challenge = new com.google.gson.Gson().fromJson("{\"text\":\"Hello\"}", SpeakChallenge.class);
        SpeakFragment fragment = SpeakFragment.newInstance(challenge);
        fragment.setExamArguments("c", "en", 0, 0);
        activity.getFragmentManager().beginTransaction().replace(R.id.exam_challenge_container, fragment).commitNow();
        TextView timer = view(R.id.challenge_speak_timer);
        // The timer reads 0.00 s before recording starts.
        assertEquals("0.00 s", timer.getText().toString());
        click(R.id.challenge_speak_button);
        SpeakButtonView button = view(R.id.challenge_speak_button);
        // Waits until the synthetic samples have pushed the button's audio level above 0.
        waitFor(() -> {
            try {
                return (Float) field(button, "audioLevel") > 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Advances the clock by 2340 ms, then idles 30 ms so the timer refreshes and shows
        // 2.something seconds.
        ShadowSystemClock.advanceBy(Duration.ofMillis(2340));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
        assertTrue(timer.getText().toString(), timer.getText().toString().startsWith("2."));
        click(R.id.challenge_speak_button);
        // Stopping sets the level back to exactly 0 and leaves the take as the answer.
        assertEquals(0f, (Float) field(button, "audioLevel"), 0f);
        assertTrue(fragment.hasAnswer());
    }
}
