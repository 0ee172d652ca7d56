/*
 * Builds the screen pipeline: ScreenFrameSource captures the root view into frames, VideoEncoder
 * encodes them and VideoFileWriter writes an ivf file. The capture size is 320x240 or 240x320,
 * depending on whether the display is wider than it is tall.
 */
package com.duolingo.testcenter.video;

import android.graphics.Point;
import android.os.SystemClock;
import android.view.Display;
import android.view.View;

import com.duolingo.testcenter.support.CameraUtils;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

class ScreenRecorderGroup extends RecorderGroup {
    public ScreenRecorderGroup(File base, long startTime, Display display, View rootView) {
        final Point size = new Point();
        display.getSize(size);

        // A square display counts as portrait and gets 240x320.
        boolean landscape = size.x > size.y;

        int screenWidth = landscape ? 320 : 240;
        int screenHeight = landscape ? 240 : 320;

        final BlockingQueue<VideoFrame> frameQueue = new LinkedBlockingDeque<>();
        final BlockingQueue<Chunk> chunkQueue = new LinkedBlockingDeque<>();

        long baseTime = SystemClock.elapsedRealtime();

        File output = CameraUtils.getOutputFile(base, "screen", "ivf", 0, baseTime - startTime);
        setRecorders(new ScreenFrameSource(screenWidth, screenHeight, rootView, baseTime, frameQueue),
                new VideoEncoder(screenWidth, screenHeight, frameQueue, chunkQueue, 500, 32),
                new VideoFileWriter(chunkQueue, output));
    }
}
