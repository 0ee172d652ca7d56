/*
 * Builds the microphone pipeline: MicRecorder feeds AudioFrames to an AudioEncoderThread, and
 * VideoFileWriter stores its chunks in an ogg file named with the offset from the session start.
 * Level and sample rate are read straight from the recorder.
 */
package com.duolingo.testcenter.video;

import android.os.SystemClock;

import com.duolingo.testcenter.support.CameraUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

class MicrophoneRecorderGroup extends RecorderGroup {
    private MicRecorder audioRecorder;

    public MicrophoneRecorderGroup(File base, long startTime, EventBus eventBus) {
        final BlockingQueue<AudioFrame> frameQueue = new LinkedBlockingDeque<>();
        final BlockingQueue<Chunk> chunkQueue = new LinkedBlockingDeque<>();

        // Audio timestamps count from this moment; the rotation in the file name is always 0.
        long baseTime = SystemClock.elapsedRealtime();

        File output = CameraUtils.getOutputFile(base, "microphone", "ogg", 0, baseTime - startTime);
        audioRecorder = new MicRecorder(baseTime, frameQueue, eventBus);
        setRecorders(audioRecorder, new AudioEncoderThread(frameQueue, chunkQueue), new VideoFileWriter(chunkQueue, output));
    }

    public short getLevel() {
        return audioRecorder.getLevel();
    }

    public int getSampleRate() {
        return audioRecorder.getSampleRate();
    }
}
