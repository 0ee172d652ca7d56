/*
 * Reads 16-bit mono microphone audio at 8000 Hz in a loop on its own thread, tracks the mean
 * absolute level, posts each read on the event bus and offers a copy to the encoder queue. Copies
 * go into arrays from a pool filled before the loop starts; when the pool is empty the frame is
 * dropped, but the level and the event still update. Failure to open or start the microphone, or
 * more than twenty failed reads in a row, is reported through notifyError. requestStop ends the
 * loop, after which the recorder is stopped and released.
 */
package com.duolingo.testcenter.video;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Process;
import android.os.SystemClock;

import com.duolingo.testcenter.results.audio.AudioEvent;

import timber.log.Timber;
import de.greenrobot.event.EventBus;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Records microphone audio with AudioRecord, posts it on the event bus
 * and hands sample frames to the encoder queue.
 */
public class MicRecorder extends WorkerThread {

  private final EventBus eventBus;
  private final BlockingQueue<AudioFrame> encodeQueue;
  private final BlockingQueue<short[]> bufferPool;
  private final long startTime;

  private AudioRecord recorder;
  private int minBufferSize;
  /**
   * Mean absolute amplitude of the latest read, readable from other threads through getLevel; 0
   * before the first read.
   */
  private AtomicReference<Short> lastLevel;

  public MicRecorder(long startTime, BlockingQueue<AudioFrame> encodeQueue, EventBus eventBus) {
    super("Microphone Recorder");

    this.startTime = startTime;
    this.encodeQueue = encodeQueue;
    this.bufferPool = new LinkedBlockingDeque<>();
    this.lastLevel = new AtomicReference<>((short) 0);
    this.eventBus = eventBus;
  }

  @Override
  public void run() {
    // Marked ready before opening the microphone, so awaitReady returns even when opening fails.
    markReady();

    openRecorder();
    // openRecorder leaves recorder null on every failure path, so this one check covers them all.
    if(recorder == null){
      Timber.e("Failed to create microphone recorder.");
      notifyError(new RuntimeException("Failed to open microphone for recording!"));
    } else {
      try{
        startRecording();
      } catch(RuntimeException e){
        Timber.e(e, "Failed to start microphone recorder.");
        releaseRecorder();
        notifyError(e);
        return;
      }

      // Reused on every read; the same array is passed to each AudioEvent.
      final short[] inBuffer = new short[minBufferSize];
      // At least ten pooled frames, and more when reads are small: minBufferSize 640 gives
      // 24000/640 = 37, while 4096 gives 5 and so 10.
      allocateBuffers(Math.max(24000/minBufferSize, 10));
      Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
      int consecutiveErrors = 0;

      while (!isStopRequested()) {
        int samples = recorder.read(inBuffer, 0, minBufferSize);
        
        // Only these negative codes count as errors; a read of 0 neither counts nor resets, and
        // any read with samples resets the streak.
        switch(samples){
          case AudioRecord.ERROR_INVALID_OPERATION:
          case AudioRecord.ERROR_BAD_VALUE:
          case AudioRecord.ERROR:
            consecutiveErrors++;
            // The 21st error in a row notifies the listener and requests a stop, which ends the
            // loop at its next check.
            if(consecutiveErrors > 20) {
              notifyError(new RuntimeException("Too many consecutive audio errors: "+samples));
              requestStop();
            }
        }

        if(samples > 0){
          beginProcessing();

          int offset = -samples;
          // Sample index of the first sample in this read: 8 samples per ms elapsed since
          // startTime, minus the samples just read. For example, 1000 ms and 640 samples give
          // 7360.
          offset += (int) (8*(SystemClock.elapsedRealtime()-startTime)); // 8000 samples/sec
          boolean written = false;

          short[] frame = bufferPool.poll();

          long sumOfAmplitudes = 0;
          short maxAmplitude = 0;
          for(int i = 0; i < samples; i++){
            if(frame != null)
              frame[i] = inBuffer[i];
            short amplitude = (short) (inBuffer[i] > 0 ? inBuffer[i] : -inBuffer[i]);
            if(amplitude > maxAmplitude)
              maxAmplitude = amplitude;
            sumOfAmplitudes += amplitude;
          }
          
          // Mean absolute amplitude of this read, e.g. samples 100 and -300 give 200.
          lastLevel.set((short)(sumOfAmplitudes / samples));
          eventBus.post(new AudioEvent(inBuffer, 0, samples));

          if(frame != null) {
            AudioFrame audioFrame = new PooledAudioFrame(bufferPool, frame, samples, offset);
            // offer does not wait; if the queue is full the frame is released instead of stalling
            // the audio thread.
            written = encodeQueue.offer(audioFrame);
            if (!written)
              audioFrame.release();
          } else {
            Timber.i("Audio encoder dropped frame");
          }

          // Two bytes per sample; frames that were not queued are counted in framesOut and
          // bytesOut.
          endProcessing(written, samples * 2);
          consecutiveErrors = 0;
        }
      }

      Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
      stopRecording();
      releaseRecorder();
    }
  }

  public short getLevel(){
    return this.lastLevel.get();
  }

  public int getSampleRate(){
    // Matches the fixed rate given to AudioRecord in openRecorder and the eight samples per
    // millisecond used for offsets.
    return 8000;
  }

  /**
   * Creates the AudioRecord, releasing it again if it failed to initialize.
   */
  private void openRecorder() {
    this.minBufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
    // A size of 0 is rejected too, since it would give empty read buffers and a division by zero
    // when sizing the pool in run.
    if(this.minBufferSize == AudioRecord.ERROR_BAD_VALUE ||
      this.minBufferSize == AudioRecord.ERROR ||
      this.minBufferSize == 0){
      Timber.e("Microphone init failure, minBufferSize = %d", this.minBufferSize);
    } else {
      try{
        this.recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, this.minBufferSize);
      } catch (IllegalArgumentException e){
        Timber.e(e, "Failed to open microphone for recording");
      }
      // A recorder that was built but did not initialize is released, which sets the field back to
      // null.
      if (this.recorder != null && this.recorder.getState() != AudioRecord.STATE_INITIALIZED)
        releaseRecorder();
    }
  }

  private void startRecording(){
    this.recorder.startRecording();
  }

  private void stopRecording(){
    try{
      this.recorder.stop();
    } catch (IllegalStateException e){
      Timber.e(e, "Failed to stop recorder");
    }
  }

  private void releaseRecorder() {
    if (this.recorder != null) {
      // Stop and release each have their own try, so release still runs when stop throws, for
      // example on a recorder that never started.
      try {
        this.recorder.stop();
      } catch (Throwable ignored) {
      }

      try {
        this.recorder.release();
      } catch (Throwable ignored) {
      }
      // Clearing the field makes a second call do nothing.
      this.recorder = null;
    }
  }

  private void allocateBuffers(int count){
    for (int i = 0; i < count; i++) {
      // Each array holds a full read of minBufferSize, so copying a read never runs past its end.
      bufferPool.add(new short[minBufferSize]);
    }
  }
}
