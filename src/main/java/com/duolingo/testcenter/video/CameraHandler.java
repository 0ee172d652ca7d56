/*
 * Moves requests from other threads onto the camera recorder's looper thread as numbered messages.
 * Each public method posts one message, and handleMessage sends it to the matching CameraRecorder
 * method, so all camera work happens on that one thread. The recorder is held weakly. Messages
 * that arrive after it has been collected are logged and dropped.
 */
package com.duolingo.testcenter.video;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import timber.log.Timber;

/*
* Handle preview messages
* */
public class CameraHandler extends Handler {
    /**
     * Weak reference, so the handler does not keep the recorder reachable; get() returns null once
     * the recorder has been collected.
     */
    private final WeakReference<CameraRecorder> cameraRef;

    CameraHandler(CameraRecorder cameraRecorder) {
        cameraRef = new WeakReference<>(cameraRecorder);
    }

    @Override
    public void handleMessage(Message message) {
        final int what = message.what;
        CameraRecorder recorder = cameraRef.get();

        if (recorder == null) {
            Timber.d("No camera recording thread in handler!");
            return;
        }

        if (!recorder.isAlive()) {
            Timber.d("Camera thread is dead. Long live the camera thread.");
            return;
        }

        switch (what) {
            case 0: // create preview
                recorder.attachPreview((PreviewRequest) message.obj);
                break;
            case 1: // preview changed
                recorder.onPreviewChanged((CameraHolder) message.obj, message.arg1, message.arg2);
                break;
            case 2: // destroy preview
                recorder.onPreviewDestroyed((CameraHolder) message.obj);
                break;
            case 3: // quit
                recorder.quitLooper();
                break;
            case 4: // return buffer
                // The consumer has released this frame, so its buffer no longer counts as queued,
                // and adding it again lets the camera refill it.
                recorder.queuedFrames--;
                recorder.addCallbackBuffer((byte[]) message.obj);
                break;
            case 5: // request last frame
                recorder.deliverLastFrame((FrameCallback)message.obj);
                break;
            case 6: // update container
                recorder.updateContainerSize(message.arg1, message.arg2, false);
                break;
            default:
                // Only codes 0 to 6 are valid; anything else throws on the recorder's looper
                // thread.
                throw new RuntimeException("Unknown message " + what);
        }
    }

    public void attachPreview(CameraHolder surface, PreviewListener listener) {
        sendMessage(obtainMessage(0, new PreviewRequest(surface, listener)));
    }

    /**
     * The format argument is not sent; arg1 and arg2 carry width and height, which handleMessage
     * passes on in that order.
     */
    public void previewChanged(CameraHolder surface, int format, int width, int height) {
        sendMessage(obtainMessage(1, width, height, surface));
    }

    public void previewDestroyed(CameraHolder surface) {
        sendMessage(obtainMessage(2, surface));
    }

    public void quit() {
        sendMessage(obtainMessage(3));
    }

    public void returnBuffer(byte[] buffer) {
        sendMessage(obtainMessage(4, buffer));
    }

    public void requestLastFrame(FrameCallback callback) {
        sendMessage(obtainMessage(5, callback));
    }
}
