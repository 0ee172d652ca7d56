/*
 * Robolectric test for ExamOnboardingActivity that walks its intro, missing-requirements and
 * camera-preview pages with the Next and Previous buttons, checking the screen state, the shown
 * fragments and the opened camera at each step. It reuses device() and screenshot() from
 * ExamOnboarding2ActivityTest, so both classes fake the same device.
 */
package com.duolingo.testcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.duolingo.testcenter.onboarding.BaseOnboardingFragment.ScreenState;
import com.duolingo.testcenter.onboarding.CameraPreviewFragment;
import com.duolingo.testcenter.onboarding.MissingRequirementsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExamOnboardingActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Clicks a view found anywhere in the activity, then idles the main looper so the page change
     * lands before the next assertion.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void stepsThroughItsPagesWithNextAndPrevious() throws Exception {
        // 10% battery with a front camera leaves exactly one unmet requirement, hence "One thing
        // is missing" on the second page.
        ExamOnboarding2ActivityTest.device(context, 10, true);
        ActivityController<ExamOnboardingActivity> controller =
                Robolectric.buildActivity(ExamOnboardingActivity.class).setup();
        ExamOnboardingActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ScreenState.INTRO, activity.getScreenState());
        assertEquals("Before you start",
                ((TextView) activity.findViewById(R.id.onboarding_page_title)).getText().toString());

        click(activity, R.id.onboarding_next_button);
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.onboarding_container)
                instanceof MissingRequirementsFragment);
        assertEquals("One thing is missing",
                ((TextView) activity.findViewById(R.id.onboarding_missing_title)).getText().toString());

        click(activity, R.id.onboarding_next_button);
        assertEquals(ScreenState.CAMERA_PREVIEW, activity.getScreenState());
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.onboarding_page_camera)
                instanceof CameraPreviewFragment);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(activity.findViewById(R.id.onboarding_next_button).isEnabled());
        ExamOnboarding2ActivityTest.screenshot(activity, "onboarding_camera_page");

        // Going back leaves the camera page and removes its fragment from onboarding_page_camera.
        click(activity, R.id.onboarding_previous_button);
        assertEquals(ScreenState.MISSING_REQUIREMENTS, activity.getScreenState());
        assertEquals(null, activity.getFragmentManager().findFragmentById(R.id.onboarding_page_camera));
        click(activity, R.id.onboarding_next_button);
        // Two more Next clicks, past missing requirements and the camera page, finish the
        // activity.
        click(activity, R.id.onboarding_next_button);
        assertTrue(activity.isFinishing());
        // Closed here rather than in an @After method because the controller is local to this
        // test.
        controller.pause().stop().destroy();
    }
}
