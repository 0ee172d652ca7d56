/*
 * Robolectric tests for ExamOnboarding2Activity's requirement check, selfie and ID capture, retake
 * and payment hand-off, run with native graphics so views and bitmaps really render. device()
 * fakes battery, camera, microphone and storage before launch() builds the activity. Each test
 * then drives whatever fragment sits in onboarding2_container through click() and current().
 * capture() plays the camera's part: it raises the preview surface, waits for the preview strategy
 * to hold a Camera, feeds it one frame and lets the JpegYuvImage shadow turn that frame into a
 * JPEG. Screens are saved as PNGs under target/screens, and tearDown() closes the controller that
 * launch() stored.
 */
package com.duolingo.testcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.duolingo.testcenter.onboarding2.Onboarding2CaptureFragment;
import com.duolingo.testcenter.onboarding2.PictureRetakeFragment;
import com.duolingo.testcenter.video.CameraPreviewView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ExamOnboarding2ActivityTest.JpegYuvImage.class)
public class ExamOnboarding2ActivityTest {
    /** The device's JPEG encoder for preview frames: the luma plane as a grey picture. */
    @Implements(YuvImage.class)
    public static class JpegYuvImage {
        /**
         * Robolectric injects the YuvImage being shadowed, which gives access to its size and
         * data.
         */
        @RealObject
        YuvImage real;

        /**
         * Ignores the rectangle and reads only the first width*height bytes, the luma plane that
         * starts the frame; for the 320x240 test frame that is 76800 of its 115200 bytes, and the
         * chroma bytes after them are never read.
         */
        @Implementation
        protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) {
            int[] pixels = new int[real.getWidth() * real.getHeight()];
            for (int i = 0; i < pixels.length; i++) {
                int y = real.getYuvData()[i] & 0xff;
                // Each luma byte, masked to 0..255, becomes equal red, green and blue, so the test
                // frame's 60 and 200 bytes give a dark and a light grey.
                pixels[i] = Color.rgb(y, y, y);
            }
            // The boolean from Bitmap.compress is returned as the encoder's success flag.
            return Bitmap.createBitmap(pixels, real.getWidth(), real.getHeight(), Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.JPEG, quality, stream);
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by launch(), which every test calls, and closed again by tearDown().
     */
    private ActivityController<ExamOnboarding2Activity> controller;

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /** A device with this battery, a front (or only a back) camera, a microphone and 1 GB free. */
    static void device(Context context, int battery, boolean frontCamera) {
        // Sent sticky so a later registration for ACTION_BATTERY_CHANGED still receives it; with
        // scale 100 the level is a percentage, so 10 means 10% and 80 means 80%.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putExtra(BatteryManager.EXTRA_LEVEL, battery)
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = frontCamera ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        // The camera is mounted at 270 degrees, and the selfie test checks that the 320x240 frame
        // ends up turned to portrait.
        info.orientation = 270;
        // Registered as camera id 0, the id the tests expect to see opened.
        ShadowCamera.addCameraInfo(0, info);
        // The front-camera feature is declared even for a back-only device; a test that wants it
        // missing turns it off after calling device().
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
        // Robolectric's ShadowStatFs uses 4096-byte blocks, so 262144 total, free and available
        // blocks give the 1 GB named above.
        ShadowStatFs.registerStats(context.getFilesDir(), 262144, 262144, 262144);
    }

    /**
     * Polls up to 500 times with 10 ms sleeps, about five seconds, idling the main looper each
     * time so posted work runs; the final assert fails the test if the condition never held.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Draws the decor view into a bitmap of its laid-out size and writes target/screens/<name>.png
     * relative to the working directory; the view must already have a non-zero size, or
     * createBitmap throws.
     */
    static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private void launch() {
        // setup() takes the activity through create, start and resume and makes it visible; the
        // idle then runs what it posted, such as fragment transactions.
        controller = Robolectric.buildActivity(ExamOnboarding2Activity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        // Clicks inside the current fragment's view, then idles so the fragment change the click
        // causes has landed before the next assertion.
        current().getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment current() {
        // Looks up the container on the platform FragmentManager, so it returns the fragment of
        // the last committed transaction.
        return controller.get().getFragmentManager().findFragmentById(R.id.onboarding2_container);
    }

    private static Object field(Object owner, Class<?> type, String name) {
        try {
            // getDeclaredField sees only fields declared on exactly the class given, not inherited
            // ones, so callers pass the declaring class; any lookup or access failure becomes an
            // AssertionError and fails the test.
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Shows the capture screen's surface, feeds the camera a grey 320x240 frame and captures it. */
    private void capture() throws Exception {
        // The preview view belongs to a separate fragment in onboarding2_capture_camera, looked up
        // on the activity's FragmentManager.
        CameraPreviewView preview = (CameraPreviewView) controller.get().getFragmentManager()
                .findFragmentById(R.id.onboarding2_capture_camera).getView();
        ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf((SurfaceView) preview.getPreviewStrategy().getView()).getFakeSurfaceHolder();
        // Every callback the preview registered is told the surface exists, then
        // emitSurfaceChanged reports a 480x640 portrait size; together these act out the surface
        // appearing.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(PixelFormat.OPAQUE, 480, 640);
        Object strategy = preview.getPreviewStrategy();
        // The strategy's private camera field may be filled in only after these calls return, so
        // the code waits for it rather than reading it at once.
        waitFor(() -> field(strategy, strategy.getClass(), "camera") != null);
        Camera camera = (Camera) field(strategy, strategy.getClass(), "camera");
        // 320*240*3/2 = 115200 bytes: a 76800-byte luma plane, then half as much again. Every
        // 320-byte row holds 60 in columns 0 to 159 and 200 in 160 to 319, giving a dark left half
        // and a light right half.
        byte[] frame = new byte[320 * 240 * 3 / 2];
        for (int i = 0; i < frame.length; i++) {
            frame[i] = (byte) (i % 320 < 160 ? 60 : 200);
        }
        ((android.os.Handler) field(preview, CameraPreviewView.class, "handler")).post(() -> shadowOf(camera).invokePreviewCallback(frame));
        // The frame is posted on the preview's own handler just before the click, so the preview
        // callback runs on that handler's thread; the wait ends once the retake screen is showing.
        current().getView().findViewById(R.id.onboarding2_capture_button).performClick();
        waitFor(() -> current() instanceof PictureRetakeFragment);
    }

    @Test
    public void missingRequirementsListsTheUnmetOnes() throws Exception {
        device(context, 10, true);
        // Battery at 10% is under the 25% the message asks for, and the front camera is switched
        // off after device() enabled it. Both therefore appear among the three missing items, with
        // battery first and camera third.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, false);
        launch();

        View root = current().getView();
        assertEquals("Before you start", text(root, R.id.onboarding2_title));
        assertEquals("Some things are missing", text(root, R.id.onboarding_missing_title));
        ViewGroup list = root.findViewById(R.id.onboarding_missing_list);
        assertEquals(3, list.getChildCount());
        assertEquals("Charge your battery to at least 25% or plug it in.",
                text(list.getChildAt(0), R.id.onboarding_rules_item_text));
        assertEquals(context.getString(R.string.exam_requirement_camera),
                text(list.getChildAt(2), R.id.onboarding_rules_item_text));
        assertNotNull(((ImageView) list.getChildAt(2).findViewById(R.id.onboarding_rules_item_image)).getDrawable());
        screenshot(controller.get(), "onboarding2_missing_requirements");
        // Skipping moves on to capture even though requirements are unmet.
        click(R.id.onboarding2_skip_button);
        assertTrue(current() instanceof Onboarding2CaptureFragment);
    }

    @Test
    public void noFrontCameraIdReachesTheErrorScreen() throws Exception {
        // Only a back-facing camera is registered, so launching hands off to ExamErrorActivity and
        // finishes instead of showing capture.
        device(context, 80, false);
        launch();

        Intent error = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ExamErrorActivity.class.getName(), error.getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
        // The error screen is built from the exact intent onboarding started, so the message
        // checked next is the one onboarding asked for.
        ActivityController<ExamErrorActivity> errorScreen =
                Robolectric.buildActivity(ExamErrorActivity.class, error).setup();
        assertEquals("The camera could not be started.",
                text(errorScreen.get().getWindow().getDecorView(), R.id.exam_error_message));
        screenshot(errorScreen.get(), "exam_error");
        // Retry starts ExamOnboarding2Activity again.
        errorScreen.get().findViewById(R.id.exam_error_retry_button).performClick();
        assertEquals(ExamOnboarding2Activity.class.getName(),
                shadowOf(errorScreen.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void selfieIsCapturedRetakenAndAcceptedThenTheId() throws Exception {
        device(context, 80, true);
        launch();
        assertTrue(current() instanceof Onboarding2CaptureFragment);
        // Camera id 0 is the front camera that device() registered.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        screenshot(controller.get(), "onboarding2_selfie_capture");

        capture();
        ImageView picture = current().getView().findViewById(R.id.onboarding2_retake_picture_holder);
        Bitmap shown = ((BitmapDrawable) picture.getDrawable()).getBitmap();
        assertEquals(240, shown.getWidth()); // 320x240 turned by 90 degrees
        screenshot(controller.get(), "onboarding2_retake");
        // Retake returns to the SELFIE state and its capture fragment, without moving on to ID.
        click(R.id.onboarding2_retake_retake_button);
        assertEquals(ExamOnboarding2Activity.Onboarding2State.SELFIE, controller.get().getOnboardingState());
        assertTrue(current() instanceof Onboarding2CaptureFragment);

        capture();
        click(R.id.onboarding2_retake_accept_button);
        assertEquals(ExamOnboarding2Activity.Onboarding2State.ID, controller.get().getOnboardingState());
        assertTrue(current() instanceof Onboarding2CaptureFragment);
        // Accepting writes the selfie file; decoding it gives height 320, so the stored JPEG is
        // portrait too, with the frame's 320-pixel width standing upright.
        byte[] jpeg = java.nio.file.Files.readAllBytes(ExamOnboarding2Activity.getPictureFile(
                context, Onboarding2CaptureFragment.CaptureTarget.SELFIE).toPath());
        Bitmap selfie = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(320, selfie.getHeight());

        capture();
        click(R.id.onboarding2_retake_accept_button);
        // Accepting the ID writes its own file and leads to the payment step with no further
        // clicks.
        assertTrue(ExamOnboarding2Activity.getPictureFile(context, Onboarding2CaptureFragment.CaptureTarget.ID).exists());

        // The payment step: the billing service answers unpaid, so the exam does not open.
        waitFor(() -> shadowOf(controller.get()).peekNextStartedActivity() != null);
        // getNextStartedActivity takes the intent that peekNextStartedActivity only looked at.
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ExamErrorActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ExamErrorActivity.ErrorFlag.PAYMENT, next.getSerializableExtra("error.flag"));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void recreatedAtThePaymentStepResumesThePayment() throws Exception {
        device(context, 80, true);
        launch();
        capture();
        click(R.id.onboarding2_retake_accept_button);
        capture();
        click(R.id.onboarding2_retake_accept_button);
        // recreate() destroys and rebuilds the activity from its saved state after both pictures
        // were accepted; the new instance still reaches the PAYMENT error and finishes.
        controller.recreate();
        waitFor(() -> controller.get().isFinishing());
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ExamErrorActivity.ErrorFlag.PAYMENT, next.getSerializableExtra("error.flag"));
    }

    @Test
    public void retakeWithoutPictureGoesBackToCapture() throws Exception {
        device(context, 80, true);
        launch();
        // A retake screen for ID is shown without an ID picture captured in this test, and it
        // sends the flow straight back to ID capture.
        controller.get().showFragment(PictureRetakeFragment.newInstance(Onboarding2CaptureFragment.CaptureTarget.ID));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(current() instanceof Onboarding2CaptureFragment);
        assertEquals("Take a picture of your photo ID", ((Onboarding2CaptureFragment) current()).getTitle());
    }
}
