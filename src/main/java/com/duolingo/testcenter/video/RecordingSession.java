/*
 * Owns one recording in a directory chosen by token. start builds the camera, screen and
 * microphone groups and starts them, each blocking until its threads are ready, then a StartWaiter
 * thread reports the outcome on the main thread. All three groups share one StartCallback and a
 * latch of 3. stop takes the groups down and writes a metadata file with device info, thread stats
 * and app info. Methods that touch group state are synchronized on the session, which
 * StartNotifier also locks.
 */
package com.duolingo.testcenter.video;

import android.view.Display;
import android.view.View;

import com.duolingo.testcenter.DuoApplication;
import com.duolingo.testcenter.support.AppUtils;
import com.duolingo.testcenter.support.CameraUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import org.apache.commons.io.FileUtils;
import timber.log.Timber;

public class RecordingSession {
    private final File outputDir;
    private final long startTime;
    private final EventBus eventBus;

    private CameraRecorderGroup cameraRecorder;
    private ScreenRecorderGroup screenRecorder;
    MicrophoneRecorderGroup microphoneRecorder;

    public RecordingSession(String token, long startTime) {
        this.startTime = startTime;
        outputDir = CameraUtils.getOutputDir(DuoApplication.getInstance().getApplicationContext(), token);

        // The session has its own EventBus, passed to the microphone recorder, with the app's
        // subscriber registered.
        eventBus = new EventBus();
        eventBus.register(AppUtils.getSubscriber());

        if (!outputDir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            outputDir.mkdirs();
        }
    }

    public synchronized void start(RecordingCallback callback, Display display, CameraPreviewView preview, View rootView) {
        cameraRecorder = new CameraRecorderGroup(outputDir, startTime, display, preview);
        screenRecorder = new ScreenRecorderGroup(outputDir, startTime, display, rootView);
        microphoneRecorder = new MicrophoneRecorderGroup(outputDir, startTime, eventBus);

        // One count per group; StartWaiter waits on it for up to 15 seconds.
        CountDownLatch latch = new CountDownLatch(3);
        EncoderCallback completionWaiter = new StartCallback(this, callback, latch);

        Timber.d("Starting recording streams");
        // Each start returns only after that group's threads are ready, so the groups come up one
        // after another on the caller's thread, which holds the session lock the whole time.
        cameraRecorder.start(completionWaiter);
        screenRecorder.start(completionWaiter);
        microphoneRecorder.start(completionWaiter);

        // The wait runs off the caller's thread, and the result comes back through the main
        // looper.
        new StartWaiter(this, latch, callback).start();
    }

    /**
     * Stops microphone, then screen, then camera. Stats are built before the fields are nulled, so
     * they still include every group. Afterwards getLevel and getSampleRate return 0.
     */
    public synchronized void stop() {
        if (microphoneRecorder != null) {
            microphoneRecorder.stop();
        }

        if (screenRecorder != null) {
            screenRecorder.stop();
        }

        if (cameraRecorder != null) {
            cameraRecorder.stop();
        }

        // build stats
        final String stats = buildStats();
        Timber.d("Recording stats: %s", stats);

        writeMetadata(outputDir, stats);

        microphoneRecorder = null;
        screenRecorder = null;
        cameraRecorder = null;
    }

    /**
     * Section headers are always written; a group's stats appear only while its field is set.
     */
    final synchronized String buildStats() {
        StringBuilder builder = new StringBuilder();
        builder.append("--Microphone--").append("\n");
        if (microphoneRecorder != null) {
            builder.append(microphoneRecorder.getStats());
        }

        builder.append("--Camera--").append("\n");
        if (cameraRecorder != null) {
            builder.append(cameraRecorder.getStats());
        }

        builder.append("--Screen--").append("\n");
        if (screenRecorder != null) {
            builder.append(screenRecorder.getStats());
        }

        return builder.toString();
    }

    private void writeMetadata(File outputDir, String stats) {
        // metadata.txt in the session directory is overwritten on each stop.
        File metadataFile = new File(outputDir, "metadata.txt");
        StringBuilder data = new StringBuilder();
        data.append("Device --\n").append(AppUtils.getDeviceInfo()).append("\n--\n");
        data.append("Stats --\n").append(stats).append("\n--\n");
        DuoApplication application = DuoApplication.getInstance();
        if (application != null) {
            data.append("App --\n").append(AppUtils.getAppInfo(application, null)).append("\n--\n");
        }

        try {
            FileUtils.writeStringToFile(metadataFile, data.toString(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Timber.e(e, "Failed to write metadata file");
        }
    }

    public synchronized short getLevel() {
        return microphoneRecorder != null ? microphoneRecorder.getLevel() : 0;
    }

    /**
     * @return The longest take, in ms, that a speak challenge records within this session.
     */
    public int getMaxDuration() {
        return 30000;
    }

    public synchronized EventBus getEventBus() {
        return eventBus;
    }

    public synchronized int getSampleRate() {
        if(microphoneRecorder != null) {
            return microphoneRecorder.getSampleRate();
        }
        else {
            // After stop, a RuntimeException is logged with its stack trace and 0 is returned
            // instead of throwing.
            Timber.e(new RuntimeException("Sample rate requested but recording stopped!"), "Unable to get sample rate");
            return 0;
        }
    }
}
