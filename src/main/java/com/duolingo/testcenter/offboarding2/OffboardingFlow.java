/*
 * Runs the post-exam flow in one activity that swaps full-screen fragments into
 * android.R.id.content. The start button begins the upload of the exam's recording folder, and the
 * outcome arrives as UploadProgressResult events. On success, the handler keeps the complete
 * response, builds the share providers and moves from uploading to NPS after a short delay. On
 * failure, it returns to the start screen. Later buttons record the score, the rating and the
 * dismissal in the shared OffboardingState.
 */
package com.duolingo.testcenter.offboarding2;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.duolingo.testcenter.DuoApplication;
import com.duolingo.testcenter.R;
import com.duolingo.testcenter.managers.UserManager;
import com.duolingo.testcenter.models.User;
import com.duolingo.testcenter.models.session.ExamUploadCompleteResponse;
import com.duolingo.testcenter.models.sharing.SharingSettings;
import com.duolingo.testcenter.results.upload.UploadProgressResult;
import com.duolingo.testcenter.sharing.FacebookShareProvider;
import com.duolingo.testcenter.sharing.GooglePlusShareProvider;
import com.duolingo.testcenter.sharing.ShareProvider;
import com.duolingo.testcenter.support.CameraUtils;
import com.duolingo.testcenter.upload2.UploadManager;
import com.duolingo.testcenter.uploading.UploadJobListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import timber.log.Timber;

/**
 * The screens after the exam, in order: start upload, uploading, NPS, rate, thanks (with the share
 * buttons) and in review. The screens' buttons call onButtonClick, which tells them apart by the
 * ids the screens give them.
 */
public class OffboardingFlow extends Activity {

  /** The exam whose recording folder (CameraUtils.getOutputDir) is uploaded. */
  public static final String EXTRA_EXAM_ID = "exam_id";

  /** Delayed action: leave the uploading screen for the NPS screen. */
  static final String ACTION_SHOW_NPS = "show_nps";

  /** How long the finished uploading screen stays before the NPS screen. */
  static final long UPLOADED_DELAY_MILLIS = 500;

  /**
   * Answers gathered during the flow. It lives as long as this activity instance.
   */
  private final OffboardingState state = new OffboardingState();
  /**
   * Built from the complete response's sharing settings once the upload succeeds, and empty before
   * that.
   */
  private final List<ShareProvider> shareProviders = new ArrayList<>();

  private String examId;
  private ExamUploadCompleteResponse completeResponse;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    examId = getIntent().getStringExtra(EXTRA_EXAM_ID);
    User user = new UserManager(this).getUser();
    state.email = user != null ? user.getEmail() : null;

    // Stays registered until onDestroy, so upload results that arrive while the activity is in the
    // background still change the screen.
    DuoApplication.getInstance().getEventBus().register(this);
    // On re-creation the fragment manager restores the screen that was showing, so the start
    // screen is added only the first time.
    if (savedInstanceState == null) {
      showScreen(new StartUploadFragment());
    }
  }

  @Override
  protected void onDestroy() {
    DuoApplication.getInstance().getEventBus().unregister(this);
    super.onDestroy();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Share activities report back here, and every provider receives every result whatever its
    // request code.
    for (ShareProvider provider : shareProviders) {
      provider.onActivityResult(requestCode, resultCode, data);
    }
  }

  /**
   * Called by a DelayedActionSubscriber when its timer fires. Nothing happens once the fragment
   * that set the timer has left the screen.
   */
  static void onDelayedAction(BaseOffboardingFragment fragment, String action) {
    if (!fragment.isAdded() || !(fragment.getActivity() instanceof OffboardingFlow)) {
      return;
    }
    OffboardingFlow flow = (OffboardingFlow) fragment.getActivity();
    if (ACTION_SHOW_NPS.equals(action)) {
      flow.showScreen(new NpsFragment());
    }
  }

  /**
   * The onClick of every offboarding button (set in their layouts).
   */
  public void onButtonClick(View button) {
    Fragment screen = getFragmentManager().findFragmentById(android.R.id.content);
    int id = button.getId();
    if (id == R.id.offboarding_start_button) {
      startUpload();
    } else if (id == R.id.offboarding_nps_submit_button) {
      // Precondition: this button sits on the NPS screen, otherwise the cast throws
      // ClassCastException.
      state.score = ((NpsFragment) screen).getScore();
      Timber.d("NPS score: %s", state.score);
      showScreen(new OffboardingRateFragment());
    } else if (id == R.id.offboarding_no_thanks_button) {
      // The NPS and rate screens both offer it; each moves on to its next screen.
      showScreen(screen instanceof NpsFragment ? new OffboardingRateFragment() : new ThanksFragment());
    } else if (id == R.id.offboarding_rate_button) {
      state.isRated = true;
      // Opens the store listing for this app's own package through a market: link, then moves on
      // to the thanks screen without waiting for a return.
      startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
      showScreen(new ThanksFragment());
    } else if (id == R.id.offboarding_thanks_button) {
      // Without a complete response the in-review screen promises 48 hours. Otherwise it shows the
      // server's review hours, for example 24.
      int hours = completeResponse != null ? completeResponse.getReviewHours() : 48;
      showScreen(InReviewFragment.newInstance(state.email, hours));
    } else if (id == R.id.offboarding_end_button) {
      state.isDismissed = true;
      finish();
    }
  }

  public void onEventMainThread(UploadProgressResult result) {
    // An event with neither a job result nor an error is a progress update and changes no screen.
    if (result.jobResult == null && result.error == null) {
      // Progress only.
      return;
    }
    state.isLoading = false;
    // Success needs both no error and COMPLETED. Any other job result takes the failure branch,
    // even when there is no error.
    if (result.error == null && result.jobResult == UploadJobListener.UploadJobResult.COMPLETED) {
      state.isSubmitted = true;
      completeResponse = result.completeResponse;
      createShareProviders();
      Fragment screen = getFragmentManager().findFragmentById(android.R.id.content);
      // The NPS step is scheduled only while the uploading screen shows. If that fragment leaves
      // within the 500 ms, onDelayedAction drops the action.
      if (screen instanceof UploadingFragment) {
        Observable.timer(UPLOADED_DELAY_MILLIS, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new DelayedActionSubscriber((BaseOffboardingFragment) screen, ACTION_SHOW_NPS));
      }
    } else {
      // Failed or canceled: say so and offer the upload again.
      Toast.makeText(this, R.string.offboarding_upload_failed, Toast.LENGTH_LONG).show();
      showScreen(new StartUploadFragment());
    }
  }

  private void startUpload() {
    state.isLoading = true;
    showScreen(new UploadingFragment());
    // Uploads the folder that CameraUtils.getOutputDir gives for this exam.
    UploadManager.startUpload(this, examId, CameraUtils.getOutputDir(this, examId));
  }

  private void createShareProviders() {
    // Cleared first, so a second completion event does not add a second set of buttons.
    shareProviders.clear();
    if (completeResponse == null) {
      return;
    }
    SharingSettings facebook = completeResponse.getFacebookSharing();
    if (facebook != null) {
      shareProviders.add(new FacebookShareProvider(facebook));
    }
    SharingSettings googlePlus = completeResponse.getGooglePlusSharing();
    if (googlePlus != null) {
      shareProviders.add(new GooglePlusShareProvider(googlePlus));
    }
    for (ShareProvider provider : shareProviders) {
      // Each provider is set up at once, with this activity and no saved state.
      provider.onCreate(this, null);
    }
  }

  private void showScreen(BaseOffboardingFragment screen) {
    // commitAllowingStateLoss lets an upload result change the screen after onSaveInstanceState,
    // but such a change can be lost if the activity is re-created.
    getFragmentManager().beginTransaction().replace(android.R.id.content, screen).commitAllowingStateLoss();
    if (screen instanceof ThanksFragment) {
      // The thanks screen's view exists once the transaction has run; the share buttons go above
      // its own button.
      getFragmentManager().executePendingTransactions();
      addShareButtons(screen);
    }
  }

  private void addShareButtons(BaseOffboardingFragment screen) {
    // Buttons go in at indexes 0, 1 and so on, ahead of the container's existing children. With
    // both providers, Facebook lands at 0, Google+ at 1, and the screen's own button moves to 2.
    int index = 0;
    for (final ShareProvider provider : shareProviders) {
      View button = provider.createButton(this, screen.buttonContainer);
      button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          provider.share(OffboardingFlow.this);
        }
      });
      screen.buttonContainer.addView(button, index++);
    }
  }
}
