/*
 * Static camera helpers built on the android.hardware.Camera API. The id lookups read every
 * camera's info, the orientation helpers turn display and sensor angles into preview degrees, and
 * two path helpers name where recordings go without creating anything.
 */
package com.duolingo.testcenter.support;

import android.content.Context;
import android.hardware.Camera;
import android.view.Display;
import android.view.Surface;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Camera lookups, orientation math and where the exam recording is written.
 */
public class CameraUtils {

    /**
     * @return Info of every camera, in id order.
     */
    public static List<Camera.CameraInfo> getCameras() {
        List<Camera.CameraInfo> cameras = new ArrayList<>();
        // Ids run from 0 upward, so a camera's list index is its id, which getCameraIds relies on.
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(id, info);
            cameras.add(info);
        }
        return cameras;
    }

    /**
     * @return Ids of the front cameras, which the exam records.
     */
    public static List<Integer> getCameraIds() {
        return getCameraIds(true);
    }

    /**
     * @return Ids of the cameras facing the given way.
     */
    public static List<Integer> getCameraIds(boolean front) {
        int facing = front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        List<Camera.CameraInfo> cameras = getCameras();
        List<Integer> ids = new ArrayList<>();
        for (int id = 0; id < cameras.size(); id++) {
            if (cameras.get(id).facing == facing) {
                ids.add(id);
            }
        }
        return ids;
    }

    /**
     * @return The display's rotation in degrees: 0, 90, 180 or 270.
     */
    public static int getDisplayRotation(Display display) {
        // ROTATION_0 and any other value give 0.
        switch (display.getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * Clockwise degrees that turn the camera image upright on the display. A mirrored (front)
     * camera turns the other way. Example: sensor 270, display 0, mirrored gives 90.
     */
    public static int getDisplayOrientation(int displayRotation, int cameraOrientation, boolean mirrored) {
        if (mirrored) {
            // Example: sensor 270, display 90, mirrored gives (270 + 90) % 360 = 0, then (360 - 0)
            // % 360 = 0; the outer % 360 turns 360 into 0.
            return (360 - (cameraOrientation + displayRotation) % 360) % 360;
        }
        // Adding 360 keeps the result non-negative: camera 90 with display 270 gives (90 - 270 +
        // 360) % 360 = 180.
        return (cameraOrientation - displayRotation + 360) % 360;
    }

    /**
     * @return The first of the modes that the camera supports, or null. Null modes are skipped.
     */
    public static String findFocusMode(Camera.Parameters params, String... modes) {
        List<String> supported = params.getSupportedFocusModes();
        for (String mode : modes) {
            // A camera that lists no focus modes (null) gets null, as does a list holding none of
            // the wanted modes.
            if (mode != null && supported != null && supported.contains(mode)) {
                return mode;
            }
        }
        return null;
    }

    /**
     * @return The folder that holds the recording of the exam session with this id.
     */
    public static File getOutputDir(Context context, String sessionId) {
        // The path is recordings/<sessionId> under the app's private files folder; the folder is
        // not created here.
        return new File(new File(context.getFilesDir(), "recordings"), sessionId);
    }

    /**
     * @return name-offset-orientation.extension in base, e.g. front-12-270.ivf for a stream that
     * started 12 ms after the session.
     */
    public static File getOutputFile(File base, String name, String extension, int orientation, long offset) {
        // Locale.US keeps the numbers in ASCII digits whatever the device locale; the offset comes
        // before the orientation in the name.
        return new File(base, String.format(Locale.US, "%s-%d-%d.%s", name, offset, orientation, extension));
    }
}
