/*
 * Shows the picture just taken so the user can accept it or retake it. The bitmap comes from a
 * shared PictureHolder looked up through the fragment manager in onCreate. onResume shows it
 * scaled to the view's width, and onPause clears it again. Retake and the back key open a new
 * capture screen for the same target, while accept calls the host's finish. release recycles the
 * bitmap and removes the holder.
 */
package com.duolingo.testcenter.onboarding2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.duolingo.testcenter.R;
import com.duolingo.testcenter.PictureHolder;

public class PictureRetakeFragment extends BaseOnboarding2Fragment
        implements View.OnClickListener {

    private View retakeButton;
    private View acceptButton;

    ImageView pictureView;
    PictureHolder pictureHolder;

    /**
     * The target is stored as a Serializable argument so getTarget can read it back after the
     * fragment is recreated.
     */
    public static PictureRetakeFragment newInstance(
            Onboarding2CaptureFragment.CaptureTarget selfieOrId) {
        PictureRetakeFragment fragment = new PictureRetakeFragment();
        Bundle args = new Bundle();
        args.putSerializable("target", selfieOrId);
        fragment.setArguments(args);
        return fragment;
    }

    private Onboarding2CaptureFragment.CaptureTarget getTarget() {
        return (Onboarding2CaptureFragment.CaptureTarget) getArguments().getSerializable("target");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pictureHolder = PictureHolder.getInstance(getFragmentManager());
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        ViewGroup root =
                (ViewGroup) inflater.inflate(
                        R.layout.fragment_onboarding2_retake, container, false);
        retakeButton = root.findViewById(R.id.onboarding2_retake_retake_button);
        acceptButton = root.findViewById(R.id.onboarding2_retake_accept_button);
        retakeButton.setOnClickListener(this);
        acceptButton.setOnClickListener(this);

        pictureView = (ImageView) root.findViewById(R.id.onboarding2_retake_picture_holder);
        return root;
    }

    @Override
    protected boolean isFullscreen() {
        return false;
    }

    private void openCapture() {
        navigateTo(new Onboarding2CaptureFragment.CaptureScreenState(getTarget().isId()).createFragment());

    }

    @Override
    public void onClick(View v) {
        final Activity activity = getActivity();
        // Clicks that arrive after the activity is gone or finishing are dropped, so no navigation
        // runs against a dead host.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        switch (v.getId()) {
            case R.id.onboarding2_retake_retake_button:
                openCapture();
                break;
            case R.id.onboarding2_retake_accept_button:
                getOnboardingHost().finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Without a picture there is nothing to confirm, so the fragment backs out at once.
        if (pictureHolder == null || pictureHolder.getBitmap() == null) {
            getActivity().onBackPressed();
            return;
        }

        // Posted so the size is read once the view has been laid out and has a width.
        pictureView.post(new Runnable() {
            @Override
            public void run() {
                pictureView.setImageDrawable(new android.graphics.drawable.BitmapDrawable(
                        getResources(), pictureHolder.getBitmap()));

                ViewGroup.LayoutParams params = pictureView.getLayoutParams();
                // The height keeps the bitmap's aspect ratio at the view's width: a 1200x1600
                // bitmap in a 600-pixel-wide view gives scale 2 and a height of 800.
                final float scale = pictureHolder.getBitmap().getWidth() / (float) pictureView.getWidth();
                params.height = (int) (pictureHolder.getBitmap().getHeight() / scale);
                pictureView.setLayoutParams(params);
            }
        });
    }

    /**
     * Drops the shown picture and gives the picture view its full height back.
     */
    @Override
    public void onPause() {
        pictureView.setImageDrawable(null);
        ViewGroup.LayoutParams params = pictureView.getLayoutParams();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        pictureView.setLayoutParams(params);

        super.onPause();
    }

    @Override
    public void release() {
        if (pictureHolder != null) {
            if (pictureView != null) {
                // The view lets go of the bitmap before it is recycled, so it never draws a
                // recycled bitmap.
                pictureView.setImageDrawable(null);
            }

            Bitmap bitmap = pictureHolder.getBitmap();
            if (bitmap != null) {
                bitmap.recycle();
                pictureHolder.setBitmap(null);
            }

            getFragmentManager().beginTransaction().remove(pictureHolder).commit();
            // Clearing the field makes a second release skip all of this.
            pictureHolder = null;
        }

        super.release();
    }

    @Override
    public CharSequence getTitle() {
        return null;
    }

    @Override
    public boolean isSkippable() {
        return false;
    }

    @Override
    public Drawable getIllustration() {
        return null;
    }

    @Override
    public boolean onBackPressed() {
        openCapture();
        return true;
    }
}
