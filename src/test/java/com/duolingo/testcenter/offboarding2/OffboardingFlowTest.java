package com.duolingo.testcenter.offboarding2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.duolingo.testcenter.DuoApplication;
import com.duolingo.testcenter.R;
import com.duolingo.testcenter.managers.UserManager;
import com.duolingo.testcenter.models.User;
import com.duolingo.testcenter.models.session.ExamUploadCompleteResponse;
import com.duolingo.testcenter.networking.NetworkClient;
import com.duolingo.testcenter.results.upload.UploadProgressResult;
import com.duolingo.testcenter.uploading.UploadJobListener.UploadJobResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OffboardingFlowTest {

  private static final String COMPLETE = "{\"review_hours\":36,"
      + "\"facebook_sharing\":{\"url\":\"https://exam.test/fb\",\"title\":\"Certified\",\"description\":\"I took it\"},"
      + "\"google_plus_sharing\":{\"url\":\"https://exam.test/gp\",\"text\":\"Took the exam\"}}";

  private OffboardingFlow flow;

  @Before
  public void startFlow() {
    new UserManager(RuntimeEnvironment.getApplication()).setUser(NetworkClient.createGson()
        .fromJson("{\"id\":7,\"email\":\"ana@exam.test\"}", User.class));
    flow = Robolectric.buildActivity(OffboardingFlow.class,
        new Intent().putExtra(OffboardingFlow.EXTRA_EXAM_ID, "exam-1")).setup().get();
  }

  private Fragment screen() {
    shadowOf(Looper.getMainLooper()).idle();
    return flow.getFragmentManager().findFragmentById(android.R.id.content);
  }

  private TextView click(int id) {
    TextView button = (TextView) flow.findViewById(id);
    assertTrue(button.performClick());
    screen();
    return button;
  }

  private void uploadEnds(UploadJobResult result) {
    ExamUploadCompleteResponse response = NetworkClient.createGson()
        .fromJson(COMPLETE, ExamUploadCompleteResponse.class);
    DuoApplication.getInstance().getEventBus().post(new UploadProgressResult(100, result, response));
    screen();
  }

  /** Start, complete the upload, and wait for the delayed move to the NPS screen. */
  private void reachNps() throws InterruptedException {
    click(R.id.offboarding_start_button);
    uploadEnds(UploadJobResult.COMPLETED);
    long until = SystemClock.uptimeMillis() + 5000;
    while (!(screen() instanceof NpsFragment) && SystemClock.uptimeMillis() < until) {
      Thread.sleep(20);
    }
  }

  @Test
  public void startUploadShowsUploadingScreenWithDisabledButton() {
    assertTrue(screen() instanceof StartUploadFragment);
    click(R.id.offboarding_start_button);
    assertTrue(screen() instanceof UploadingFragment);
    assertFalse(flow.findViewById(R.id.offboarding_uploading_button).isEnabled());
  }

  @Test
  public void completedUploadLeadsToNps() throws InterruptedException {
    reachNps();
    assertTrue(screen() instanceof NpsFragment);
  }

  @Test
  public void failedUploadIsReportedAndCanStartAgain() {
    click(R.id.offboarding_start_button);
    uploadEnds(UploadJobResult.FAILED);
    assertEquals(flow.getString(R.string.offboarding_upload_failed), ShadowToast.getTextOfLatestToast());
    assertTrue(screen() instanceof StartUploadFragment);
    click(R.id.offboarding_start_button);
    assertTrue(screen() instanceof UploadingFragment);
  }

  @Test
  public void npsSliderSetsZeroToTenAndSubmitMovesOn() throws InterruptedException {
    reachNps();
    NpsFragment nps = (NpsFragment) screen();
    SeekBar slider = (SeekBar) flow.findViewById(R.id.offboarding_slider);
    assertEquals(null, nps.getScore());
    slider.setProgress(0);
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
    click(R.id.offboarding_no_thanks_button);
    assertTrue(screen() instanceof ThanksFragment);
  }

  @Test
  public void rateOpensStorePageAndMovesOn() throws InterruptedException {
    reachNps();
    click(R.id.offboarding_nps_submit_button);
    click(R.id.offboarding_rate_button);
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
    assertEquals(3, buttons.getChildCount());

    assertTrue(buttons.getChildAt(0).performClick());
    Intent facebook = shadowOf(flow).getNextStartedActivity();
    assertEquals(Intent.ACTION_SEND, facebook.getAction());
    assertEquals("Certified", facebook.getStringExtra(Intent.EXTRA_SUBJECT));
    assertEquals("I took it https://exam.test/fb", facebook.getStringExtra(Intent.EXTRA_TEXT));

    assertTrue(buttons.getChildAt(1).performClick());
    Intent plus = shadowOf(flow).getNextStartedActivity();
    assertEquals(Intent.ACTION_SEND, plus.getAction());
    assertEquals("Took the exam https://exam.test/gp", plus.getStringExtra(Intent.EXTRA_TEXT));
  }

  @Test
  public void inReviewShowsEmailAndHoursAndDoneEnds() throws InterruptedException {
    reachNps();
    click(R.id.offboarding_no_thanks_button);
    click(R.id.offboarding_no_thanks_button);
    click(R.id.offboarding_thanks_button);
    assertTrue(screen() instanceof InReviewFragment);
    String subtitle = ((TextView) flow.findViewById(R.id.offboarding_container_subtitle)).getText().toString();
    assertEquals("We will email your result to ana@exam.test within 36 hours.", subtitle);
    click(R.id.offboarding_end_button);
    assertTrue(flow.isFinishing());
  }
}
