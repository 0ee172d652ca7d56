/*
 * Drives the offboarding activity through its screens: start upload, uploading, NPS, rate, thanks
 * and in review. Setup writes a 20,000-byte recording into the exam's camera output folder, points
 * the upload at a temporary s3 folder through a system property, stores a user, then opens the
 * flow. Helpers click buttons and idle the main looper so fragment transactions and posted results
 * take effect before the current fragment is read. Robolectric does not run a started service by
 * itself, so startUpload catches the intent the tap sent and runs it on a built
 * UploadServiceAdapter, after which waitFor polls until the expected screen shows.
 */
package com.duolingo.testcenter.offboarding2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.duolingo.testcenter.R;
import com.duolingo.testcenter.managers.UserManager;
import com.duolingo.testcenter.models.User;
import com.duolingo.testcenter.networking.NetworkClient;
import com.duolingo.testcenter.support.CameraUtils;
import com.duolingo.testcenter.upload2.UploadServiceAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class OffboardingFlowTest {

  /**
   * A new folder per test, so each test starts with an empty s3 folder.
   */
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private OffboardingFlow flow;
  private File s3;

  @Before
  public void startFlow() throws Exception {
    s3 = folder.newFolder("s3");
    // The upload is expected to write under this folder; tearDown clears the property so later
    // test classes do not inherit it.
    System.setProperty("testcenter.s3.dir", s3.getPath());
    File exam = CameraUtils.getOutputDir(RuntimeEnvironment.getApplication(), "exam-1");
    exam.mkdirs();
    // 20,000 zero bytes, the length completedUploadLeadsToNps expects in the uploaded copy.
    Files.write(new File(exam, "screen.ivf").toPath(), new byte[20_000]);
    // This user's email is the one the in-review subtitle must show.
    new UserManager(RuntimeEnvironment.getApplication()).setUser(NetworkClient.createGson()
        .fromJson("{\"id\":7,\"email\":\"ana@exam.test\"}", User.class));
    startFlow("exam-1");
  }

  /** Opened as the exam opens it when it ends. */
  private void startFlow(String examId) {
    // setup() runs create, start and resume, so the first screen is in place before a test acts.
    flow = Robolectric.buildActivity(OffboardingFlow.class, new Intent()
        .putExtra(OffboardingFlow.EXTRA_EXAM_ID, examId)).setup().get();
  }

  @After
  public void tearDown() {
    System.clearProperty("testcenter.s3.dir");
  }

  private Fragment screen() {
    // Idling runs pending main-thread work, such as committed fragment transactions and upload
    // results posted back, before the fragment in the content view is read.
    shadowOf(Looper.getMainLooper()).idle();
    return flow.getFragmentManager().findFragmentById(android.R.id.content);
  }

  private void click(int id) {
    // performClick returns false when no click listener ran, so this also fails on a button that
    // does nothing.
    assertTrue(flow.findViewById(id).performClick());
    screen();
  }

  /** Taps start and hands the upload service the command the tap sent (the server gives the credentials first). */
  private void startUpload() throws InterruptedException {
    click(R.id.offboarding_start_button);
    Intent command = null;
    // Up to 500 checks 20 ms apart, about 10 s, since the service is started only after the
    // credentials come back.
    for (int i = 0; i < 500 && command == null; i++) {
      Thread.sleep(20);
      command = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }
    assertNotNull(command);
    // startCommand(0, 1) hands the intent to onStartCommand with flags 0 and start id 1.
    Robolectric.buildService(UploadServiceAdapter.class, command).create().startCommand(0, 1);
  }

  private Fragment waitFor(Class<?> type) throws InterruptedException {
    // Same 10 s bound; screen() idles the looper on each check so posted results can switch the
    // fragment.
    for (int i = 0; i < 500 && !type.isInstance(screen()); i++) {
      Thread.sleep(20);
    }
    assertTrue(type.isInstance(screen()));
    return screen();
  }

  private NpsFragment reachNps() throws InterruptedException {
    startUpload();
    return (NpsFragment) waitFor(NpsFragment.class);
  }

  @Test
  public void startUploadShowsUploadingScreenWithDisabledButton() {
    assertTrue(screen() instanceof StartUploadFragment);
    click(R.id.offboarding_start_button);
    assertTrue(screen() instanceof UploadingFragment);
    // Checked straight after the tap, before any command has reached the service.
    assertFalse(flow.findViewById(R.id.offboarding_uploading_button).isEnabled());
  }

  @Test
  public void completedUploadLeadsToNps() throws InterruptedException {
    reachNps();
    // The recording lands under testcenter-recordings/exams/<exam id>/ with all 20,000 bytes.
    assertEquals(20_000, new File(s3, "testcenter-recordings/exams/exam-1/screen.ivf").length());
  }

  @Test
  public void failedUploadIsReportedAndCanStartAgain() throws InterruptedException {
    // No recording exists for this exam id, so the upload has nothing to send; this replaces the
    // flow setUp opened.
    startFlow("exam-without-recording");
    startUpload();
    waitFor(StartUploadFragment.class);
    // The failure returns to the start screen with a toast, and tapping start again goes back to
    // uploading.
    assertEquals(flow.getString(R.string.offboarding_upload_failed), ShadowToast.getTextOfLatestToast());
    click(R.id.offboarding_start_button);
    assertTrue(screen() instanceof UploadingFragment);
  }

  @Test
  public void npsSliderSetsZeroToTenAndSubmitMovesOn() throws InterruptedException {
    NpsFragment nps = reachNps();
    SeekBar slider = (SeekBar) flow.findViewById(R.id.offboarding_slider);
    // The score stays null until the slider has moved.
    assertEquals(null, nps.getScore());
    slider.setProgress(0);
    // Moving away from 0 and back would not be seen by a listener, so 50 is used; it still scores
    // 0, while 730 scores 7 and the maximum scores 10.
    slider.setProgress(50);
    assertEquals(Integer.valueOf(0), nps.getScore());
    slider.setProgress(730);
    assertEquals(Integer.valueOf(7), nps.getScore());
    slider.setProgress(slider.getMax());
    assertEquals(Integer.valueOf(10), nps.getScore());
    click(R.id.offboarding_nps_submit_button);
    assertTrue(screen() instanceof OffboardingRateFragment);
  }

  @Test
  public void noThanksMovesFromNpsToRateToThanks() throws InterruptedException {
    reachNps();
    click(R.id.offboarding_no_thanks_button);
    assertTrue(screen() instanceof OffboardingRateFragment);
    // The rate screen has no single-button layout, so that view is not found.
    assertEquals(null, flow.findViewById(R.id.offboarding_single_button));
    click(R.id.offboarding_no_thanks_button);
    assertTrue(screen() instanceof ThanksFragment);
  }

  @Test
  public void rateOpensStorePageAndMovesOn() throws InterruptedException {
    reachNps();
    click(R.id.offboarding_nps_submit_button);
    click(R.id.offboarding_rate_button);
    // The next started activity is a VIEW intent for the app's store page, and the flow moves on
    // to the thanks screen.
    Intent store = shadowOf(flow).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, store.getAction());
    assertEquals("market://details?id=com.duolingo.testcenter", store.getDataString());
    assertTrue(screen() instanceof ThanksFragment);
  }

  @Test
  public void shareButtonsHandShareIntentsWithTextAndUrl() throws InterruptedException {
    reachNps();
    click(R.id.offboarding_no_thanks_button);
    click(R.id.offboarding_no_thanks_button);
    ViewGroup buttons = (ViewGroup) flow.findViewById(R.id.offboarding_container_buttons);
    // The three buttons are built from the server's sharing settings.
    assertEquals(3, buttons.getChildCount());

    // The server's sharing settings: title, url, and a text that holds the url.
    assertTrue(buttons.getChildAt(0).performClick());
    Intent facebook = shadowOf(flow).getNextStartedActivity();
    assertEquals(Intent.ACTION_SEND, facebook.getAction());
    assertEquals("My exam is in review", facebook.getStringExtra(Intent.EXTRA_SUBJECT));
    String url = facebook.getStringExtra(Intent.EXTRA_TEXT);
    // The local test server listens on a port that changes per run, so the URL is matched by
    // pattern.
    assertTrue(url, url.matches("http://127.0.0.1:\\d+/results/exam-1"));

    assertTrue(buttons.getChildAt(1).performClick());
    Intent plus = shadowOf(flow).getNextStartedActivity();
    assertEquals(Intent.ACTION_SEND, plus.getAction());
    // The second button shares another text, which must contain the exact URL read from the first
    // intent.
    assertEquals("I just took my language exam: " + url, plus.getStringExtra(Intent.EXTRA_TEXT));
  }

  @Test
  public void inReviewShowsEmailAndHoursAndDoneEnds() throws InterruptedException {
    reachNps();
    click(R.id.offboarding_no_thanks_button);
    click(R.id.offboarding_no_thanks_button);
    click(R.id.offboarding_thanks_button);
    assertTrue(screen() instanceof InReviewFragment);
    String subtitle = ((TextView) flow.findViewById(R.id.offboarding_container_subtitle)).getText().toString();
    // The subtitle is formatted from the stored user's email and the review hours the upload
    // response carried.
    assertEquals("We will email your result to ana@exam.test within 48 hours.", subtitle);
    click(R.id.offboarding_end_button);
    // The end button finishes the activity.
    assertTrue(flow.isFinishing());
  }
}
