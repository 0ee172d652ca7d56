/*
 * Captures microphone samples from AudioEvents on an event bus into an amplified 16-bit buffer,
 * then plays that buffer back through a streaming mono AudioTrack. Capture and playback are kept
 * apart: samples arrive through onEvent only while registered, startPlayback refuses while
 * registered, and register refuses while the track is playing. bufferLock guards the sample buffer
 * across onEvent, writeBuffer and reset, while trackLock guards pausing, flushing and releasing
 * the track. Playback tasks run on one named executor thread, and release ends both the track and
 * the executor.
 */
package com.duolingo.testcenter.video;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.duolingo.testcenter.results.audio.AudioEvent;
import com.duolingo.testcenter.support.AppUtils;

import timber.log.Timber;
import de.greenrobot.event.EventBus;

import java.nio.ShortBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class MicPlayback {
  AudioTrack track;
  private static int defaultSampleRate = 8000;

  private EventBus eventBus;
  private int minBufferSize;
  private ShortBuffer buffer;
  private volatile boolean playing;
  private Lock bufferLock;
  Lock trackLock;
  private ExecutorService executor;
  /**
   * Multiplier applied to each captured sample; it starts at 4 and only decreases, see onEvent.
   */
  private double gain;
  private int sampleRate;
  private int latencyMs;

  public MicPlayback(EventBus eventBus, int sampleRate, int latencyMs){
    this.eventBus = eventBus;
    this.sampleRate = sampleRate;
    this.latencyMs = latencyMs;
    this.bufferLock = new ReentrantLock();
    this.trackLock = new ReentrantLock();
    this.executor = Executors.newSingleThreadExecutor(AppUtils.namedThreadFactory("Mic Playback"));
    gain = 4.0;

    setupTrack(sampleRate, latencyMs);
  }

  private void setupTrack(int sampleRate, int latencyMs){
    // A non-positive rate is replaced in the field as well, so later chunk sizing in writeBuffer
    // uses the same rate.
    if(sampleRate <= 0)
      sampleRate = this.sampleRate = defaultSampleRate;
    // Bytes for latencyMs plus one second of 16-bit mono audio; at 8000 Hz with 500 ms this is
    // 8000*2*1500/1000 = 24000.
    int playbackBufferSize = (sampleRate * 2 * (latencyMs + 1000))/1000;

    minBufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
    if(minBufferSize == AudioTrack.ERROR_BAD_VALUE || minBufferSize == AudioTrack.ERROR){
      Timber.e(new RuntimeException(), "Failed to get min buffer size!? %s", minBufferSize);
      minBufferSize = sampleRate * 2; // Just assume it's good for 1 second of audio
    }

    // The track keeps only the minimum internal buffer; the full recording lives in buffer and is
    // streamed in by writeBuffer.
    track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
      AudioFormat.CHANNEL_OUT_MONO,
      AudioFormat.ENCODING_PCM_16BIT,
      minBufferSize,
      AudioTrack.MODE_STREAM);

    // Two bytes per short plus one spare slot, so 24000 bytes gives 12001 samples.
    buffer = ShortBuffer.allocate(playbackBufferSize / 2 + 1);

    // An uninitialized track is only logged, so later track calls may throw IllegalStateException,
    // which writeBuffer and stopPlayback catch.
    if(track.getState() == AudioTrack.STATE_UNINITIALIZED){
      Timber.w(new RuntimeException(), "Failed to initialize audio track!");
    }

    int rateSet = track.setPlaybackRate(this.sampleRate);
    if(rateSet != AudioTrack.SUCCESS)
      Timber.w("Failed to set audio track playback rate: %s", rateSet);
  }

  public void register(){
    if(track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING)
      throw new IllegalStateException("Can't listen and playback at the same time!");

    this.eventBus.register(this);
  }

  public void unregister(){
    this.eventBus.unregister(this);
  }

  /**
   * Stops any current playback and starts playing the buffered microphone audio.
   */
  public synchronized void startPlayback(){
    if(this.eventBus.isRegistered(this))
      throw new IllegalStateException("Can't listen and playback at the same time!");

    stopPlayback();
    CountDownLatch latch = new CountDownLatch(1);
    // Set before submitting so the task's write loop sees true on its first check.
    playing = true;
    executor.submit(new PlaybackRunnable(this, latch));

    try {
      // Blocks until the latch handed to PlaybackRunnable is counted down; an interrupt is only
      // logged and the method returns.
      latch.await();
    } catch (InterruptedException e) {
      Timber.e(e, "Interrupted while waiting for playback to start!");
    }
  }

  final void writeBuffer(){
    bufferLock.lock();
    try{
      Timber.d("Writing to track - started");

      int scale = 100;
      // Chunks are one hundredth of a second, 80 samples at 8000 Hz, and playing is checked
      // between chunks.
      int writeSize = sampleRate / scale;
      int i = 0;
      // Reads from the start of the backing array up to the write position without moving it, so
      // the same audio can be played again.
      while(i < buffer.position() && playing){
        // The last chunk is cut to what is left: 200 samples in chunks of 80 are written as 80, 80
        // and 40.
        int toWrite = Math.min(writeSize, buffer.position() - i);
        int written = track.write(buffer.array(), buffer.arrayOffset() + i, toWrite);
        if(written != toWrite)
          Timber.w("Failed to write entire pcm buffer: %s of %s", written, toWrite);

        i += writeSize;
      }

      Timber.d("Writing to track - completed");
    } catch(IllegalStateException e){
      Timber.e(e, "Failed to start playback!");
    } finally{
      bufferLock.unlock();
    }
  }

  /**
   * Immediately stops playback and clears audio.
   */
  public synchronized void stopPlayback(){
    // Cleared before taking trackLock so a running write loop leaves at its next chunk check.
    playing = false;
   trackLock.lock();
    try {
      // Pause then flush discards audio already written to the track but not yet played.
      track.pause();
      track.flush();
    } catch(IllegalStateException e){
      // Failures are logged only while the track is paused or playing and ignored in any other
      // state.
      switch(track.getPlayState()){
        case AudioTrack.PLAYSTATE_PAUSED:
        case AudioTrack.PLAYSTATE_PLAYING:
          Timber.e(e, "Failed to clear playback!");
        default:
      }
    } finally{
      trackLock.unlock();
    }
  }

  /**
   * Unregisters listener and clears buffer, but leaves the track alive.
   */
  public void reset(){
    // Unregistering first stops new samples arriving before the buffer is cleared.
    unregister();
    stopPlayback();
    bufferLock.lock();
    try{
      buffer.clear();
    } finally {
      bufferLock.unlock();
    }
  }

  /**
   * Destroys entire Mic Playback object. All subsequent uses will fail.
   */
  public void release(){
    reset();
    trackLock.lock();
    try {
      track.release();
    } finally {
      trackLock.unlock();
    }
    executor.shutdown();
  }

  public void onEvent(AudioEvent event){
    // Samples arriving while writeBuffer or reset holds the lock are dropped rather than blocking
    // the event poster.
    if (bufferLock.tryLock()) {
      try{
        ShortBuffer sampleBuffer = event.getBuffer();
        while (sampleBuffer.hasRemaining()){
          short sample = sampleBuffer.get();
          // Largest gain that keeps this sample in short range; a zero sample gives infinity and
          // leaves gain alone. Example: a sample of 10000 gives 3.2767, below 4, so gain drops and
          // the sample maps to 32767.
          double maxGain = 32767.0 / Math.abs(sample);
          // Gain is never raised again, so one loud sample sets the level for everything captured
          // afterwards.
          if(maxGain < gain)
            gain = maxGain;

          short processed = (short)(sample * gain);

          buffer.put(processed);
        }
      } catch (Exception e) {
        Timber.e(e, "Failed to copy microphone buffer");
      } finally {
        bufferLock.unlock();
      }
    }
  }

  }
