/*
 * Drives the steps before the exam as a state machine over Onboarding2State, moving forward by
 * ordinal. setCurrentStep chooses the screen for each state. REQUIREMENTS shows the missing
 * requirements, or skips straight to SELFIE when none are missing. SELFIE and ID show capture
 * fragments, and DONE starts payment. When a picture is accepted on the retake screen, its call to
 * finish() is intercepted: the bitmap is saved to the state's file and the step advances. Payment
 * runs through PlayBillingClient and a headless PurchaseFragment; a verified purchase opens
 * ExamActivity and any error opens ExamErrorActivity.
 */
package com.duolingo.testcenter;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.duolingo.testcenter.billing.PlayBillingClient;
import com.duolingo.testcenter.billing.PurchaseDetails;
import com.duolingo.testcenter.billing.VerifiedPurchase;
import com.duolingo.testcenter.exam.requirements.BatteryRequirement;
import com.duolingo.testcenter.exam.requirements.CameraRequirement;
import com.duolingo.testcenter.exam.requirements.MicrophoneRequirement;
import com.duolingo.testcenter.exam.requirements.Requirement;
import com.duolingo.testcenter.exam.requirements.SpaceRequirement;
import com.duolingo.testcenter.onboarding2.BaseOnboarding2Fragment;
import com.duolingo.testcenter.onboarding2.MissingRequirementsFragment;
import com.duolingo.testcenter.onboarding2.Onboarding2CaptureFragment;
import com.duolingo.testcenter.onboarding2.OnboardingHost;
import com.duolingo.testcenter.onboarding2.PictureRetakeFragment;
import com.duolingo.testcenter.support.RxTransformers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;
import timber.log.Timber;

/**
 * The steps before the exam: the device requirements, then the selfie and the ID picture.
 */
public class ExamOnboarding2Activity extends Activity implements OnboardingHost {

    /** The onboarding steps, in order. */
    public enum Onboarding2State {
        /**
         * The order of the values is the flow: steps advance by ordinal + 1 and setCurrentStep
         * takes ordinals, so reordering them changes the sequence.
         */
        REQUIREMENTS, SELFIE, ID, DONE
    }

    /** The product type that the exam is bought as. */
    private static final String EXAM_PRODUCT_TYPE = "exam";

    /**
     * Holds the payment subscription so that onDestroy can drop its callbacks.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    private PlayBillingClient billingClient;
    /**
     * The current step; it is saved in onSaveInstanceState and restored in onCreate.
     */
    private Onboarding2State state;

    /**
     * Where an accepted picture is saved for the exam upload.
     */
    public static File getPictureFile(Context context, Onboarding2CaptureFragment.CaptureTarget target) {
        // The names are fixed, so a new capture overwrites the previous one of the same kind.
        // ExamActivity later finds the files through this same method.
        return new File(new File(context.getFilesDir(), "pictures"),
                target.isId() ? "id.jpg" : "selfie.jpg");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_onboarding2);
        if (savedInstanceState == null) {
            // A fresh start always enters REQUIREMENTS, which may pass straight on to SELFIE.
            setCurrentStep(Onboarding2State.REQUIREMENTS.ordinal());
        } else {
            state = (Onboarding2State) savedInstanceState.getSerializable("onboarding.state");
            // On recreation the fragment manager restores the screen that was shown, so only DONE
            // is replayed. The payment step must re-attach to the restored "purchase" fragment and
            // build a new billing client and subscription, because neither belongs to the restored
            // fragments.
            if (state == Onboarding2State.DONE) {
                setCurrentStep(state.ordinal());
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("onboarding.state", state);
    }

    private BaseOnboarding2Fragment getCurrentFragment() {
        return (BaseOnboarding2Fragment) getFragmentManager().findFragmentById(R.id.onboarding2_container);
    }

    @Override
    public void showFragment(BaseOnboarding2Fragment onboarding2Fragment) {
        BaseOnboarding2Fragment current = getCurrentFragment();
        if (current != null) {
            // The outgoing fragment is released before it is replaced.
            current.release();
        }
        getFragmentManager().beginTransaction()
                .replace(R.id.onboarding2_container, onboarding2Fragment)
                .commit();
    }

    /**
     * Accepting the picture on the retake screen saves it and moves on to the next step; any
     * other call ends the activity.
     */
    @Override
    public void finish() {
        Fragment current = getCurrentFragment();
        // The call is intercepted only while the retake screen is shown and the activity is not
        // already finishing. The exits to payment and to the error screen call super.finish()
        // directly, so they never reach this branch.
        if (current instanceof PictureRetakeFragment && !isFinishing()) {
            savePicture(PictureHolder.getInstance(getFragmentManager()).getBitmap());
            // SELFIE advances to ID and ID advances to DONE, which starts payment.
            setCurrentStep(state.ordinal() + 1);
            return;
        }
        super.finish();
    }

    private void savePicture(Bitmap picture) {
        // Every state other than ID saves to the selfie file.
        File file = getPictureFile(this, state == Onboarding2State.ID
                ? Onboarding2CaptureFragment.CaptureTarget.ID
                : Onboarding2CaptureFragment.CaptureTarget.SELFIE);
        //noinspection ResultOfMethodCallIgnored
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // The picture is stored as a JPEG at quality 90.
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Timber.e(e, "Failed to save picture %s", file);
        }
    }

    @Override
    public void onBackPressed() {
        BaseOnboarding2Fragment current = getCurrentFragment();
        // The fragment can consume the back press; only an unconsumed press, or having no
        // fragment, falls through to the default.
        if (current == null || !current.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onPreviousClicked() {
        onBackPressed();
    }

    /**
     * Shows the first screen of the step with this number (an Onboarding2State ordinal).
     */
    @Override
    public void setCurrentStep(int pageNum) {
        // pageNum must be a valid ordinal from 0 to 3; any other value throws
        // ArrayIndexOutOfBoundsException.
        state = Onboarding2State.values()[pageNum];
        switch (state) {
            case REQUIREMENTS:
                // The requirements are checked again each time this step is entered. When all are
                // met, nothing is shown and the call recurses into SELFIE.
                Requirement[] missing = getMissingRequirements(this);
                if (missing.length > 0) {
                    showFragment(MissingRequirementsFragment.newInstance(this, missing));
                } else {
                    setCurrentStep(Onboarding2State.SELFIE.ordinal());
                }
                break;
            case SELFIE:
            case ID:
                // getScreenState() is non-null only for SELFIE and ID, which are the cases here.
                showFragment(getScreenState().createFragment());
                break;
            // Only DONE reaches this branch. The last onboarding fragment is released because
            // payment shows no onboarding screen.
            default:
                BaseOnboarding2Fragment current = getCurrentFragment();
                if (current != null) {
                    current.release();
                }
                startPayment();
                break;
        }
    }

    /**
     * The payment step: the purchase details come from the server, PurchaseFragment runs the
     * purchase, and only a verified purchase opens the exam; an error opens the error screen.
     */
    private void startPayment() {
        // After recreation the tagged fragment is reused so its purchase is not lost. A new one is
        // added with commitNow so it is attached before startPurchase is called on it.
        PurchaseFragment restored = (PurchaseFragment) getFragmentManager().findFragmentByTag("purchase");
        final PurchaseFragment purchaseFragment = restored != null ? restored : new PurchaseFragment();
        if (restored == null) {
            getFragmentManager().beginTransaction().add(purchaseFragment, "purchase").commitNow();
        }
        billingClient = new PlayBillingClient(
                DuoApplication.getInstance().getNetworkClient().getCertService(), this);
        // Setup is fired and forgotten: its outcome and errors are not observed, and fetching the
        // details is not chained to it.
        billingClient.setupClient().subscribe(RxTransformers.silentSubscriber());
        subscriptions.add(billingClient.fetchPurchaseDetails(EXAM_PRODUCT_TYPE)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap((PurchaseDetails details) -> {
                    purchaseFragment.startPurchase(details);
                    return purchaseFragment.observePurchaseResults();
                })
                .subscribe(new Subscriber<VerifiedPurchase>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable error) {
                        // A failure in fetching the details or in the purchase itself both lead to
                        // the PAYMENT error screen.
                        showError(ExamErrorActivity.ErrorFlag.PAYMENT, error);
                    }

                    @Override
                    public void onNext(VerifiedPurchase purchase) {
                        startActivity(new Intent(ExamOnboarding2Activity.this, ExamActivity.class));
                        // super.finish() is called directly so that the overridden finish() cannot
                        // treat this as a picture acceptance.
                        ExamOnboarding2Activity.super.finish();
                    }
                }));
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing drops any pending payment callbacks so they never start activities from a
        // destroyed one.
        subscriptions.unsubscribe();
        if (billingClient != null) {
            // Disposal is also fired and forgotten, and happens only if payment was started.
            billingClient.disposeClient().subscribe(RxTransformers.silentSubscriber());
        }
        super.onDestroy();
    }

    /**
     * @return The exam's requirements that this device does not meet.
     */
    public static Requirement[] getMissingRequirements(Context context) {
        // The missing requirements keep this order. The returned array is empty when every
        // requirement is met.
        Requirement[] requirements = {
                new BatteryRequirement(context),
                new CameraRequirement(context),
                new MicrophoneRequirement(context),
                new SpaceRequirement(context)
        };
        List<Requirement> missing = new ArrayList<>();
        for (Requirement requirement : requirements) {
            if (!requirement.isMet()) {
                missing.add(requirement);
            }
        }
        return missing.toArray(new Requirement[missing.size()]);
    }

    @Override
    public void showError(ExamErrorActivity.ErrorFlag errorFlag, Throwable throwable) {
        Timber.e(throwable, "Onboarding error: %s", errorFlag);
        startActivity(ExamErrorActivity.newIntent(this, errorFlag));
        // super.finish() bypasses the retake interception in finish().
        super.finish();
    }

    @Override
    public BaseOnboarding2Fragment.ScreenState getScreenState() {
        // Returns null for REQUIREMENTS and DONE, which build their screens without a ScreenState.
        return state == Onboarding2State.SELFIE || state == Onboarding2State.ID
                ? new Onboarding2CaptureFragment.CaptureScreenState(state == Onboarding2State.ID) : null;
    }

    @Override
    public Onboarding2State getOnboardingState() {
        return state;
    }
}
