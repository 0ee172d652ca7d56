package com.duolingo.testcenter.video;

import android.os.Process;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.xiph.speex.LibSpeexEnc;
import org.xiph.speex.LibSpeexException;
import timber.log.Timber;

/**
 * Pulls PCM frames from frameQueue, encodes them with Speex and queues every page produced on
 * packetQueue as a FramePacket.
 */
public class AudioEncoderThread extends WorkerThread {

	private LibSpeexEnc encoder;
	private final BlockingQueue<AudioFrame> frameQueue;
	private final BlockingQueue<Chunk> packetQueue;

	public AudioEncoderThread(BlockingQueue<AudioFrame> frameQueue,
			BlockingQueue<Chunk> packetQueue) {
		super("Audio Encoder");
		this.frameQueue = frameQueue;
		this.packetQueue = packetQueue;
	}

	private void initEncoder() throws LibSpeexException {
		encoder = new LibSpeexEnc(LibSpeexEnc.Quality.MEDIUM);
	}

	private void releaseEncoder() {
		if (encoder != null) {
			encoder.close();
			encoder = null;
		}
	}
	
	@Override
	public void run() {
		// Prepare the actual capture.
		markReady();
		short[] pcm;
		
		try {
			initEncoder();
		} catch (LibSpeexException e) {
			Timber.e(e, "Failed to initialize speex encoder");
			releaseEncoder();
			notifyError(e);
			return;
		}
		
		// The header is flushed right away so its pages reach packetQueue before any audio page.
		encoder.addFirstHeader();
		
		flushEncoder();
		// Priority is raised only after encoder setup succeeded.
		Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);
		
		pcm = new short[encoder.getFrameSize()];
		// Samples held in pcm from the end of earlier frames, not yet encoded.
		int pcmFill = 0;
		boolean succeeded = true;
		AudioFrame frame = null;
		// After a stop request the loop keeps going while polls return frames, and ends on the
		// first empty poll.
		while(!isStopRequested() || frame != null) {

			// Repeatedly process frames until we have fully drained the entire frame.
			try {
				frame = frameQueue.poll(50, TimeUnit.MILLISECONDS);				
			} catch (InterruptedException ex) {
				Timber.w("Encoding thread interrupted on source!");
				frame = null;
			}
			
			if (frame == null) {
				continue;
			}
			
			short[] block = frame.getSamples();
			int blockLength = frame.getLength();
			int readOffset;
			int spaceLeft;
			int delta;
			int remainder;
			
			if (block == null || block.length == 0) {
				// If we see a block without any length, don't bother
				// processing it.
				frame.release();
				continue;
			}

			if (blockLength == 0) {
				// Nothing in the frame block; so do nothing!
				frame.release();
				continue;
			}
			
			// Each pass fills pcm up to one encoder frame of samples. With a frame size of 160, an
			// empty pcm and a length of 400, the passes copy 160, 160 and 80: the two full chunks
			// are encoded, and the last 80 samples stay in pcm for the next frame to fill up.
			readOffset = 0;
			while (readOffset < blockLength) {
				spaceLeft = pcm.length - pcmFill;
				delta = Math.min(spaceLeft, blockLength - readOffset);
				System.arraycopy(block, readOffset, pcm, pcmFill, delta);
				
				readOffset += delta;
				pcmFill += delta;
				spaceLeft -= delta;
				remainder = spaceLeft;

				// We filled up the block
				if (remainder == 0) {
					pcmFill = 0;
					beginProcessing();
					succeeded = true;
					try {
						succeeded = true;
						encoder.encodeFrame(pcm, frame.getOffset() + readOffset, false);
					} catch (LibSpeexException e) {
						succeeded = false;
						Timber.e(e, "Speex frame encode failed");
					}

					drainPages();
					// Each sample is a 16-bit short, so the bytes in are twice the sample count.
					endProcessing(succeeded, pcm.length * 2);
				}
			}

			// Release only after every chunk has been copied out of the block.
			frame.release();
		}

		flushEncoder();
		releaseEncoder();
	}

	/**
	 * Calls flush until it returns null and queues each page. BlockingQueue.add throws if a
	 * bounded queue is full.
	 */
	private void flushEncoder() {
		byte[] page = encoder.flush();
		while (page != null) {
			packetQueue.add(new FramePacket(page));
			page = encoder.flush();
		}
	}
	
	private void drainPages() {
		byte[] page = encoder.pageOut();
		while (page != null) {
			packetQueue.add(new FramePacket(page));
			page = encoder.pageOut();
		}
	}
}
