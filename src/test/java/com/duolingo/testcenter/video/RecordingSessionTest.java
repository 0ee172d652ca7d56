/*
 * Runs the video recording pipeline under Robolectric with a fake front camera, a scripted
 * microphone and a shadowed AudioTrack, then checks the files a session leaves in its token's
 * folder and the worker pieces it is built from. setUp registers the camera and installs the
 * microphone source before any test calls start(), which builds the session with its preview and
 * root views. feedCamera pushes frames through the preview surface, and waitFor pumps the main
 * looper until a condition holds. tearDown stops whatever session a test left running, and the
 * static ShadowTrack list is cleared in setUp so tests don't see each other's samples.
 */
package com.duolingo.testcenter.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import com.duolingo.testcenter.results.audio.AudioEvent;
import com.duolingo.testcenter.support.CameraUtils;
import com.duolingo.testcenter.widget.CameraCaptureView;
import com.duolingo.testcenter.widget.CaptureCallback;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * NATIVE graphics mode makes views and bitmaps draw real pixels, which the screen file's colour
 * check needs; the Config line puts ShadowTrack in place of every AudioTrack.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = RecordingSessionTest.ShadowTrack.class)
public class RecordingSessionTest {
    /** Keeps the 16-bit samples written to an AudioTrack. */
    @Implements(AudioTrack.class)
    public static class ShadowTrack extends ShadowAudioTrack {
        /**
         * Static, so it outlives each test and setUp must clear it; copy-on-write lets the
         * playback thread append while the test thread reads.
         */
        static final List<Short> played = new CopyOnWriteArrayList<>();

        /**
         * Replaces the native write: records the size samples starting at offset and returns size,
         * so the caller sees every write as complete.
         */
        @Implementation
        protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
            for (int i = 0; i < size; i++) {
                played.add(data[offset + i]);
            }
            return size;
        }
    }

    /** Keeps the first two samples of each event. */
    public static class Listener extends CopyOnWriteArrayList<short[]> {
        /**
         * Stores a copy, so later changes to the event's buffer can't alter what a test compares.
         */
        public void onEvent(AudioEvent event) {
            add(Arrays.copyOf(event.getBuffer().array(), 2));
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Filled by the session callback's onError, which may run off the test thread; a successful
     * run expects it empty.
     */
    private final List<Throwable> errors = new CopyOnWriteArrayList<>();
    /**
     * Counts onStarted calls; the full recording test expects exactly one, the failing-group test
     * zero.
     */
    private final AtomicInteger started = new AtomicInteger();
    /**
     * At -1 microphone reads succeed; once set to 0 or more, every read fails and this counts the
     * failures.
     */
    private final AtomicInteger micErrors = new AtomicInteger(-1);
    private RecordingSession session;
    private CameraPreviewView preview;

    /** Microphone samples: sample i is i % 1000 - 500, each read starting at a multiple of 4000. */
    private static short sample(int i) {
        // Example: i = 0 gives -500, i = 1 gives -499, i = 1001 gives -499 again; values stay in
        // -500..499, well inside a short.
        return (short) (i % 1000 - 500);
    }

    @Before
    public void setUp() {
        // Camera 0 is registered as front-facing with orientation 270 before any recorder opens
        // it.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, front);
        ShadowTrack.played.clear();
        // Counts samples across all reads of this test, so consecutive reads continue the sequence
        // instead of restarting at 0.
        final AtomicInteger produced = new AtomicInteger();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                try {
                    // The 20 ms pause paces reads like a live microphone and keeps the reading
                    // thread from spinning.
                    Thread.sleep(20);
                } catch (InterruptedException ignored) {}
                // Every read fails from the moment micErrors is 0 or more; no samples are produced
                // and the counter only climbs.
                if (micErrors.get() >= 0) {
                    micErrors.incrementAndGet();
                    return AudioRecord.ERROR_INVALID_OPERATION;
                }
                for (int i = 0; i < size; i++) {
                    buffer[offset + i] = sample(produced.getAndIncrement());
                }
                return size;
            }
        });
    }

    @After
    public void tearDown() {
        // A test that fails before stopping would otherwise leave its recording threads running
        // into the next test.
        if (session != null) {
            session.stop();
        }
    }

    private void start() {
        // The start time is the shadow clock's now, so timestamps count from here: feedCamera's
        // first frame, 100 ms later, is expected with timestamp 100.
        session = new RecordingSession("token", SystemClock.elapsedRealtime());
        preview = new CameraPreviewView(context);
        View root = new View(context);
        root.setBackgroundColor(Color.RED);
        // Laying the root out at 480x640 gives it a size to capture; the screen file is expected
        // at half that, 240x320, filled with red.
        root.layout(0, 0, 480, 640);
        session.start(new RecordingCallback() {
            @Override
            public void onError(Throwable error) {
                errors.add(error);
            }

            @Override
            public void onStarted() {
                started.incrementAndGet();
            }
        }, context.getSystemService(WindowManager.class).getDefaultDisplay(), preview, root);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 1000 times about 10 ms apart, idling the main looper each time so work
        // posted to it runs; the final assert fails the test if the condition is still false.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Shows the preview surface, then feeds four 320x240 NV21 frames 100 ms apart; returns the first. */
    private byte[] feedCamera(CameraPreviewView preview) throws InterruptedException {
        // Robolectric never creates the surface on its own, so the test calls each holder callback
        // and emits a size change to make the preview open its camera.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) preview.getPreviewStrategy().getView()).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(PixelFormat.OPAQUE, 480, 640);
        final SurfacePreview surface = (SurfacePreview) preview.getPreviewStrategy();
        // Frames can only be injected once the preview has opened its camera.
        waitFor(() -> surface.camera != null);
        // An NV21 frame of 320x240 is the Y plane plus half as much chroma: 76800 + 38400 = 115200
        // bytes.
        byte[][] frames = new byte[4][320 * 240 * 3 / 2];
        for (int k = 0; k < 4; k++) {
            // Frame k is fed 100*(k+1) ms after start and filled with byte k, so a test can tell
            // which frame came through.
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            Arrays.fill(frames[k], (byte) k);
            final byte[] frame = frames[k];
            final CountDownLatch fed = new CountDownLatch(1);
            // Injected on the preview's handler thread; the latch makes each frame land before the
            // clock moves again.
            preview.handler.post(() -> {
                shadowOf(surface.camera).invokePreviewCallback(frame);
                fed.countDown();
            });
            assertTrue(fed.await(5, TimeUnit.SECONDS));
        }
        return frames[0];
    }

    /**
     * Returns the first file whose name starts with prefix; listFiles has no set order, so a
     * prefix must match only one file.
     */
    private static byte[] read(File dir, String prefix) throws Exception {
        for (File file : dir.listFiles()) {
            if (file.getName().startsWith(prefix)) {
                return Files.readAllBytes(file.toPath());
            }
        }
        throw new AssertionError("No " + prefix + " file");
    }

    @Test
    public void recordsCameraScreenAndMicrophoneIntoTheTokensFolder() throws Exception {
        start();
        Listener events = new Listener();
        // Registered before any frame is fed, so the first microphone event can't be missed.
        session.getEventBus().register(events);
        byte[] firstFrame = feedCamera(preview);
        // The first event holding -500 and -499 means it carries sample(0) and sample(1), the
        // microphone's very first read.
        waitFor(() -> started.get() == 1 && !events.isEmpty());
        assertArrayEquals(new short[] {-500, -499}, events.get(0));
        // The files are read only after stop, which the test expects to have finished writing
        // them.
        session.stop();
        assertTrue(errors.isEmpty());

        File dir = CameraUtils.getOutputDir(context, "token");
        // IVF layout: a 32-byte file header, then per frame a 4-byte size, an 8-byte timestamp and
        // the data, so offset 32 is the first frame's size, 36 its timestamp and 44 its bytes.
        ByteBuffer front = ByteBuffer.wrap(read(dir, "front-0-90.ivf")).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("DKIF", new String(front.array(), 0, 4));
        assertEquals(400, front.getInt(24)); // pts + duration of the last frame encoded (third of four)
        assertEquals(firstFrame.length, front.getInt(32));
        assertEquals(100, front.getLong(36));
        assertArrayEquals(firstFrame, Arrays.copyOfRange(front.array(), 44, 44 + firstFrame.length));
        // Three frames of 12 + 115200 bytes after the header: 32 + 3 * 115212 = 345668.
        assertEquals(32 + 3 * (12 + firstFrame.length), front.capacity());

        ByteBuffer screen = ByteBuffer.wrap(read(dir, "screen-")).order(ByteOrder.LITTLE_ENDIAN);
        // Offset 12 of the IVF header is the frame width, here 240.
        assertEquals(240, screen.getShort(12));
        // A 240x320 frame at two bytes per RGB 565 pixel is 153600 bytes.
        assertEquals(240 * 320 * 2, screen.getInt(32));
        assertEquals((short) 0xf800, screen.getShort(44)); // red in RGB 565

        ByteBuffer ogg = ByteBuffer.wrap(read(dir, "microphone-")).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("OggS", new String(ogg.array(), 0, 4));
        assertEquals("PCM16LE ", new String(ogg.array(), 28, 8));
        // The second Ogg page starts at 48; its body follows the 27-byte fixed page header and a
        // segment table whose length is byte 26 of that page.
        int body = 48 + 27 + (ogg.get(48 + 26) & 0xff);
        assertEquals("OggS", new String(ogg.array(), 48, 4));
        // The first 160 audio samples must be sample(0) to sample(159) in order, with none lost or
        // repeated.
        for (int i = 0; i < 160; i++) {
            assertEquals(sample(i), ogg.getShort(body + 2 * i));
        }

        String metadata = new String(read(dir, "metadata.txt"));
        assertTrue(metadata, metadata.contains("--Camera--\nCamera Recorder-Frames: (3 | 0)"));
    }

    @Test
    public void micPlaybackPlaysWhatTheMicrophoneRecordedButNotWhileListening() throws Exception {
        start();
        // While registered on the bus the playback is listening, so startPlayback must throw; once
        // unregistered it may play what it heard.
        MicPlayback playback = new MicPlayback(session.getEventBus(), session.getSampleRate(), 500);
        playback.register();
        Listener heard = new Listener();
        session.getEventBus().register(heard);
        waitFor(() -> !heard.isEmpty());
        try {
            playback.startPlayback();
            fail();
        } catch (IllegalStateException expected) {
        }
        playback.unregister();

        playback.startPlayback();
        // Each played sample is expected at four times the recorded one, e.g. sample(0) = -500
        // plays as -2000.
        waitFor(() -> ShadowTrack.played.size() >= 4000);
        for (int i = 0; i < 4000; i++) {
            assertEquals(sample(i) * 4, (int) ShadowTrack.played.get(i));
        }
        // Registering during playback must throw too, so listening and playing never overlap.
        try {
            playback.register();
            fail();
        } catch (IllegalStateException expected) {
        }
        playback.release();
    }

    @Test
    public void micPlaybackWithoutASampleRatePlaysAtTheDefaultRate() throws Exception {
        // A stopped session reports a sample rate of 0.
        MicPlayback playback = new MicPlayback(new EventBus(), 0, 500);
        // Feeds one event directly, with no session; the samples 1 and -1 should play back as 4
        // and -4.
        playback.onEvent(new AudioEvent(new short[] {1, -1}, 0, 2));
        playback.startPlayback();
        waitFor(() -> ShadowTrack.played.size() == 2);
        assertEquals(Arrays.asList((short) 4, (short) -4), ShadowTrack.played);
        playback.release();
    }

    @Test
    public void aGroupThatCannotStartReportsAnError() throws Exception {
        // From the first read on, every microphone read returns ERROR_INVALID_OPERATION.
        micErrors.set(0);
        start();
        waitFor(() -> !errors.isEmpty());
        // After a run of failed reads the session reports through onError and never calls
        // onStarted.
        assertTrue(errors.get(0).getMessage().startsWith("Too many consecutive audio errors"));
        assertEquals(0, started.get());
        // No read has given a level yet.
        assertEquals(0, session.getLevel());
    }

    @Test
    public void audioEncoderCarriesASplitFrameOverAndTakesEachFrameOnce() throws Exception {
        // The test plays both sides: it fills frames, the encoder drains them into pages and hands
        // each sample array back to pool when done with it.
        BlockingQueue<AudioFrame> frames = new LinkedBlockingDeque<>();
        BlockingQueue<Chunk> pages = new LinkedBlockingDeque<>();
        BlockingQueue<short[]> pool = new LinkedBlockingDeque<>();
        AudioEncoderThread encoder = new AudioEncoderThread(frames, pages);
        encoder.start();
        // Two frames of 100 samples, 0 to 99 and 100 to 199: the first encoded frame spans both.
        for (int k = 0; k < 2; k++) {
            short[] samples = new short[100];
            for (int i = 0; i < 100; i++) {
                samples[i] = (short) (100 * k + i);
            }
            frames.add(new PooledAudioFrame(pool, samples, 100, 100 * k));
        }
        // Both arrays back in the pool means both frames were taken; the size check after join
        // shows neither came back twice.
        waitFor(() -> pool.size() == 2);
        // Interrupting before requestStop ends the encoder's wait for input by interruption, the
        // case under test.
        encoder.interrupt();
        encoder.requestStop();
        encoder.join();
        assertEquals(2, pool.size());
        assertEquals(2, pages.size());
        pages.poll(); // the header page
        ByteBuffer page = ByteBuffer.wrap(pages.poll().getData()).order(ByteOrder.LITTLE_ENDIAN);
        int body = 27 + (page.get(26) & 0xff);
        // The data page's first 160 samples run 0..159: all 100 of the first frame and 60 of the
        // second.
        for (int i = 0; i < 160; i++) {
            assertEquals(i, page.getShort(body + 2 * i));
        }
    }

    @Test
    public void anEncoderOrWriterInterruptedWhileWaitingTakesNoInputTwice() throws Exception {
        BlockingQueue<VideoFrame> frames = new LinkedBlockingDeque<>();
        // A 2x2 NV21 frame needs 2 * 2 * 3 / 2 = 6 bytes.
        frames.add(new PooledVideoFrame(new LinkedBlockingDeque<PendingFrame>(), new PendingFrame(), new byte[6], 0, 100, 2, 2, ImageFormat.NV21));
        BlockingQueue<Chunk> chunks = new LinkedBlockingDeque<>();
        chunks.add(new FramePacket(new byte[] {1, 2}));
        File file = new File(context.getCacheDir(), "chunks");
        // Each worker gets one input, is interrupted while waiting for a second, and must not
        // count or process the first again.
        for (WorkerThread worker : new WorkerThread[] {new VideoEncoder(2, 2, frames, new LinkedBlockingDeque<Chunk>(), 0, 1), new VideoFileWriter(chunks, file)}) {
            worker.start();
            waitFor(() -> worker.getStats().getFramesIn() == 1);
            worker.interrupt();
            worker.requestStop();
            worker.join();
            assertEquals(1, worker.getStats().getFramesIn());
        }
        // The two-byte packet was written to the file exactly once.
        assertEquals(2, file.length());
    }

    @Test
    public void withoutAPreferredSizeThePreviewTakesTheBestScoringSupportedSize() {
        // Built with zeros, which this test treats as no preferred preview size; only
        // configurePreviewSize is exercised.
        CameraRecorder recorder = new CameraRecorder(0, 0, 0, null);
        recorder.camera = Camera.open(0);
        Camera.Parameters params = recorder.camera.getParameters();
        // Limits the supported sizes to two; the smaller, 320x240, is expected to score best.
        params.set("preview-size-values", "1280x720,320x240");
        recorder.camera.setParameters(params);
        recorder.configurePreviewSize();
        assertEquals(320, recorder.camera.getParameters().getPreviewSize().width);
        recorder.camera.release();
    }

    @Test
    public void captureViewRunsTheCameraRecorderAndTakesTheNewestPreviewFrame() throws Exception {
        CameraCaptureView view = new CameraCaptureView(context);
        final List<Object> captured = new CopyOnWriteArrayList<>();
        // Camera 0, orientation 90 and mirrored true should come back unchanged in
        // onFrameCaptured.
        view.startCamera(0, 90, true, new CaptureCallback() {
            @Override
            public void onError(Throwable t) {
                captured.add(t);
            }

            @Override
            public void onFrameCaptured(byte[] frame, int orientation, boolean mirrored) {
                captured.add(Arrays.asList(frame.length, frame[0], orientation, mirrored));
            }

            @Override
            public void onSurfaceDestroyed() {
                captured.add("destroyed");
            }
        });
        // Four frames filled with bytes 0 to 3 are fed; the newest is the one filled with 3.
        feedCamera(view);
        view.takePicture();
        waitFor(() -> !captured.isEmpty());
        // Robolectric's YuvImage makes no JPEG, so the newest preview frame comes back raw.
        assertEquals(Arrays.asList(320 * 240 * 3 / 2, (byte) 3, 90, true), captured.get(0));
        // The callback hears of the surface's end, not of the preview's start.
        ((SurfacePreview) view.getPreviewStrategy()).surfaceDestroyed(null);
        // Exactly one capture, then the destroyed notice, in that order, with no other callback.
        assertEquals(Arrays.asList(captured.get(0), "destroyed"), captured);
        view.stop();
    }
}
