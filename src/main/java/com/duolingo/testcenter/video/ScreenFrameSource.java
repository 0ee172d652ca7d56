/*
 * Worker thread that captures the UI as video frames. It first allocates three bitmap and buffer
 * pairs and marks itself ready. Then, every 500 ms, it takes a free pair, asks the main thread to
 * draw the root view into its bitmap, waits for that draw, copies the pixels into the buffer and
 * offers a PooledVideoFrame to the shared queue. Frames are built over the pool, so no more than
 * three pairs are ever out at once. Every capture attempt, including an abandoned one, is
 * bracketed by beginProcessing and endProcessing.
 */
package com.duolingo.testcenter.video;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

/**
 * Draws the root view, scaled to width x height, into pooled RGB 565 frames once per interval and
 * queues them for the encoder. The view is drawn on the main thread; this thread waits for it.
 */
class ScreenFrameSource extends WorkerThread {
    /**
     * Also passed as each frame's duration, so the two stay equal.
     */
    private static final long FRAME_INTERVAL_MS = 500;
    /**
     * Caps how many captured frames the encoder can hold before captures get skipped.
     */
    private static final int POOL_SIZE = 3;

    private final int width;
    private final int height;
    private final View rootView;
    private final long startTime;
    private final BlockingQueue<VideoFrame> frameQueue;
    private final BlockingQueue<PendingFrame> pool = new LinkedBlockingDeque<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    ScreenFrameSource(int width, int height, View rootView, long startTime, BlockingQueue<VideoFrame> frameQueue) {
        super("Screen Recorder");
        this.width = width;
        this.height = height;
        this.rootView = rootView;
        this.startTime = startTime;
        this.frameQueue = frameQueue;
    }

    @Override
    public void run() {
        for (int i = 0; i < POOL_SIZE; i++) {
            PendingFrame frame = new PendingFrame();
            frame.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            // Sized to the bitmap's byte count. RGB_565 uses 2 bytes per pixel, so 360x640 needs
            // 460800 bytes.
            frame.buffer = ByteBuffer.allocate(frame.bitmap.getByteCount());
            pool.add(frame);
        }
        // Called only after the whole pool exists.
        markReady();

        while (!isStopRequested()) {
            long begin = SystemClock.elapsedRealtime();
            // An empty pool means the encoder still holds every frame, so this interval is skipped.
            PendingFrame frame = pool.poll();
            if (frame != null) {
                captureFrame(frame);
            }

            // Sleeps for what remains of the interval. A capture taking 120 ms leaves a wait of
            // 380 ms; one taking over 500 ms gives no sleep.
            long wait = FRAME_INTERVAL_MS - (SystemClock.elapsedRealtime() - begin);
            if (wait > 0 && !isStopRequested()) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException ignored) {}
            }
        }
    }

    private void captureFrame(final PendingFrame frame) {
        beginProcessing();
        // View drawing must happen on the main thread, so this latch is the only way this thread
        // learns that the bitmap is filled.
        final CountDownLatch drawn = new CountDownLatch(1);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                drawView(frame.bitmap);
                drawn.countDown();
            }
        });

        // Gives up when stopping, since the main thread may be the one waiting for this thread.
        boolean ready = false;
        while (!ready && !isStopRequested()) {
            try {
                // Waiting 50 ms at a time means a stop request is noticed within about 50 ms.
                ready = drawn.await(50, TimeUnit.MILLISECONDS);
            } catch (InterruptedException ignored) {}
        }
        if (!ready) {
            // The pair goes back to the pool, and the attempt ends as not delivered, with 0 bytes.
            pool.offer(frame);
            endProcessing(false, 0);
            return;
        }

        // Milliseconds of elapsedRealtime since startTime, taken after the draw finishes.
        frame.timestamp = SystemClock.elapsedRealtime() - startTime;
        // copyPixelsToBuffer writes from the buffer's position and advances it. Without clear,
        // reusing a pair would overflow the buffer.
        frame.buffer.clear();
        frame.bitmap.copyPixelsToBuffer(frame.buffer);
        VideoFrame videoFrame = new PooledVideoFrame(pool, frame, frame.buffer.array(), frame.timestamp,
                FRAME_INTERVAL_MS, width, height, ImageFormat.RGB_565);
        boolean offered = frameQueue.offer(videoFrame);
        // A full queue rejects the frame without blocking; releasing it right away makes its pair
        // available again.
        if (!offered) {
            videoFrame.release();
        }
        endProcessing(offered, frame.buffer.capacity());
    }

    private void drawView(Bitmap bitmap) {
        // Black fills the frame when the root view has no size yet.
        bitmap.eraseColor(Color.BLACK);
        if (rootView.getWidth() > 0 && rootView.getHeight() > 0) {
            Canvas canvas = new Canvas(bitmap);
            // Scales each axis on its own, so a 1080x1920 root drawn into 360x640 uses 1/3 in both
            // directions.
            canvas.scale(width / (float) rootView.getWidth(), height / (float) rootView.getHeight());
            rootView.draw(canvas);
        }
    }
}
