/*
 * Runs a worker thread that takes VideoFrames from frameQueue, encodes each with libvpx as VP8 and
 * puts the output on packetQueue as an IVF stream. run opens the encoder, queues a 32-byte IVF
 * file header, then loops. In each pass encodeFrame converts, encodes and releases one frame,
 * muxPackets puts a 12-byte frame header before each encoded packet, and the joined bytes go out
 * as one EncodedPacket. After a stop request the loop keeps polling until a 50 ms poll returns
 * nothing; it then queues a second file header carrying the final timestamp and closes the
 * encoder. JPEG frames are first decoded and converted to packed BGR in reused scratch buffers.
 */
package com.duolingo.testcenter.video;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.os.SystemClock;

import com.google.libvpx.LibVpxEnc;
import com.google.libvpx.LibVpxEncConfig;
import com.google.libvpx.LibVpxException;
import com.google.libvpx.Rational;
import com.google.libvpx.VpxCodecCxPkt;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import org.apache.commons.io.output.ByteArrayOutputStream;
import timber.log.Timber;

public class VideoEncoder extends WorkerThread {
	private final BlockingQueue<VideoFrame> frameQueue;
	private final BlockingQueue<Chunk> packetQueue;
	private LibVpxEnc encoder;
	private LibVpxEncConfig encConfig;
	/**
	 * End of the latest frame, start plus duration cast to int; it is still 0 in the first IVF
	 * header and fills the last-pts field of the final one.
	 */
	private int lastPts;
	private final int width;
	private final int height;
	/**
	 * Minimum time per frame in ms; run sleeps off the rest whenever a frame is handled sooner.
	 */
	private final long frameIntervalMs;
	private final int bitrate;
    /**
     * Created on first use and reset for every frame, so one buffer serves to join each frame's
     * packets.
     */
    private ByteArrayOutputStream muxer;

    /**
     * Reused for every frame header; a 4-byte size plus an 8-byte pts fill all 12 bytes.
     */
    private ByteBuffer packetHeader = ByteBuffer.allocate(12);

	/**
	 * Last decoded JPEG, handed back to BitmapFactory as inBitmap so frames of the same size
	 * decode into it without a new allocation.
	 */
	private Bitmap scratchBitmap;
	private int pixels[];
	/**
	 * Packed BGR output of convertToRgb, 3 bytes per pixel, sized to the last bitmap and
	 * overwritten by each JPEG frame.
	 */
	private byte[] rgbBuffer;

	public VideoEncoder(int width, int height,
			BlockingQueue<VideoFrame> frameQueue,
			BlockingQueue<Chunk> packetQueue,
			long frameIntervalMs, int bitrate) {
		super("Video Encoder");
		this.frameQueue = frameQueue;
		this.packetQueue = packetQueue;
		this.width = width;
		this.height = height;
		this.frameIntervalMs = frameIntervalMs;
		this.lastPts = 0;
		this.bitrate = bitrate;
	}

	/**
	 * If LibVpxEnc throws, encConfig is already set, and run frees it through closeEncoder.
	 */
	private void openEncoder(final int encodeRate)
			throws LibVpxException {
		encConfig = new LibVpxEncConfig(width, height);
		encConfig.setRCTargetBitrate(encodeRate);
		encoder = new LibVpxEnc(encConfig);
	}
	
	private void closeEncoder() {
		if (encoder != null) {
			encoder.close();
			encoder= null;
		}
		if (encConfig != null) {
			encConfig.close();
			encConfig = null;
		}
	}
	
	@Override
	public void run() {
		// Prepare the actual capture.
		markReady();
		try {
			openEncoder(bitrate);
		} catch (LibVpxException e) {
			Timber.e(e, "Failed to initialize vpx encoder");
			closeEncoder();
			notifyError(e);
			return;
		}

		// Add in ivf header
		int position;
		try {
			byte[] ivfHeader = createIvfHeader(lastPts, width, height, this.encConfig);
			packetQueue.put(new EncodedPacket(ivfHeader, -1));
			position = -1;
		} catch (InterruptedException ex) {
			Timber.w("Encoding thread interrupted on sink (HEADER)!");
			// Header length; used as the first frame's position when the header was not queued.
			position = 32;
		}

		// main loop
		long startTime;
		List<VpxCodecCxPkt> encodedPackets;
		byte[] encodedBuffer;
		VideoFrame frame = null;
		// The loop also goes on after a stop request as long as the last poll returned a frame, so
		// frames still queued are encoded before the final header.
		while (!isStopRequested() || frame != null) {
			startTime = 0;
			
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
			
			// Start time for rate limiting
			startTime = SystemClock.elapsedRealtime();

			// A null result (failed JPEG decode or encode error) drops the frame without queuing
			// or sleeping; position stays as it was for the next frame.
			encodedPackets = encodeFrame(frame);
			if (encodedPackets == null) {
				continue;
			}

			// muxPackets returns null when libvpx gave no packets for this frame, and nothing is
			// queued then.
			encodedBuffer = muxPackets(encodedPackets);
			if (encodedBuffer == null) {
				continue;
			}
			if (encodedBuffer.length == 0) {
				continue;
			}

			try {
				packetQueue.put(new EncodedPacket(encodedBuffer, position));
			} catch (InterruptedException ex) {
				Timber.w("Encoding thread interrupted on sink!");
			}
			
			// If this testCycle was relatively fast, sleep until the next frame is allowed in.
			long elapsedTime = SystemClock.elapsedRealtime() - startTime;
			// Example: with frameIntervalMs 100 and 30 ms spent since the poll returned, the
			// thread sleeps 70 ms; once a stop is requested the wait is skipped so the queue
			// drains quickly.
			if (! isStopRequested() && elapsedTime < frameIntervalMs) {
				try {
					Thread.currentThread().setName("Video Encoder - limiting");
					Thread.sleep(frameIntervalMs - elapsedTime);
				} catch (InterruptedException ex) {}
			}
			// After the first frame that gets this far, every later packet carries -1.
			position = -1;
		}
		

		try {
			Timber.d("Generating final header: %d", lastPts);
			// Same layout as the first header, but lastPts is now the end of the last encoded
			// frame, and the packet is tagged with position 0.
			byte[] ivfHeader = createIvfHeader(lastPts, width, height, this.encConfig);
			packetQueue.put(new EncodedPacket(ivfHeader, 0));
		} catch (InterruptedException ex) {
			Timber.w("Encoding thread interrupted on sink!");
		}

		closeEncoder();
	}

	/**
	 * Maps the frame's ImageFormat to a libvpx FourCC and decodes a JPEG to BGR first, then
	 * encodes. A non-null frame is always released. The result is null for a null frame, a failed
	 * JPEG decode or an encode error.
	 */
	private List<VpxCodecCxPkt> encodeFrame(VideoFrame block) {
		List<VpxCodecCxPkt> encodedPackets = null;

		if (block != null) {
			// We have a valid frame block to process
			beginProcessing();

			// The frame's end, truncated to int: the start plus getDuration(), so a start of
			// 1000 and a duration of 33 give 1033.
			lastPts = (int)(block.getStartTime() + block.getDuration());
			
			long vpxFormat;
			byte[] pixelArray;
			pixelArray = block.getData();
			switch (block.getFormat()) {
			case ImageFormat.RGB_565:
				// FourCC "RGBP"
				vpxFormat = 1346520914L;
				break;

			case ImageFormat.NV16:
				// FourCC "NV12"
				vpxFormat = 842094158L;
				break;

			case ImageFormat.YUY2:
				// FourCC "YUY2"
				vpxFormat = 844715353L;
				break;

			case ImageFormat.YUV_420_888:
				// FourCC "I420"
				vpxFormat = 808596553L;
				break;

			case ImageFormat.JPEG:
				// FourCC "24BG"
				vpxFormat = 1195521074L;
				// pixelArray is now the shared rgbBuffer; it is handed to libvpx below before any
				// later JPEG frame can overwrite it.
				pixelArray = decodeBitmap(pixelArray);
				break;

			case ImageFormat.YV12:
				// FourCC "YV12"
				vpxFormat = 842094169L;
				break;

			default:
				// FourCC "NV21"
				vpxFormat = 825382478L;
				break;
			}
			
			// Null only when a JPEG failed to decode; the frame is then released without being
			// encoded.
			if (pixelArray != null) {
				boolean succeeded = true;
				try {
					encodedPackets = encoder.convertScaleByteEncodeFrame(
							pixelArray, 
							block.getStartTime(), block.getDuration(), vpxFormat, 				
							block.getWidth(), block.getHeight());
				} catch (LibVpxException e) {
					Timber.e(e,	"Failed to encode video block: (fcc: %d) - (%d x %d) - (%d -> %d)",
							vpxFormat, block.getWidth(), block.getHeight(), 
							block.getStartTime(), block.getDuration());
					succeeded = false;
					encodedPackets = null;
				}
				// Reports the size of the array given to libvpx, so a 640 × 480 JPEG frame reports
				// its decoded BGR size, 921600, not the JPEG size.
				endProcessing(succeeded, pixelArray.length);
			}

			// Released only after encoding, since the frame's data is read until
			// convertScaleByteEncodeFrame returns.
			block.release();
		}
		
		return encodedPackets;
	}
	
	/**
	 * Joins one frame's libvpx packets, each as a 12-byte header followed by its bytes. A null or
	 * empty list gives null. A failed write is logged and the loop goes on with the next packet.
	 */
	private byte[] muxPackets(List<VpxCodecCxPkt> frames) {
		byte[] frameBytes;
		frameBytes = null;
		
		if (frames != null && frames.size() != 0) {
			if (muxer == null) {
				muxer = new ByteArrayOutputStream();
			}

			// Clears the previous frame's bytes; toByteArray returns a new array, so a chunk
			// already queued is not touched by this reset.
			muxer.reset();

			for(VpxCodecCxPkt frame : frames) {
				byte[] header = createFrameHeader(frame);
				byte[] body = frame.buffer;

				try {
					muxer.write(header);
					muxer.write(body);
				} catch (IOException ex) {
					Timber.e(ex, "Failed to process packet!");
				}
			}

			frameBytes = muxer.toByteArray();
		}
		
		return frameBytes;
	}

	/**
	 * Writes the 32-byte little-endian IVF file header for VP8 at the configured size, with width
	 * and height cut to 16 bits; a null config gives an empty array.
	 */
	private byte[] createIvfHeader(int lastPts, int width, int height, LibVpxEncConfig config) {
		byte[] data;
		if (config == null) {
			data = new byte[0];
		} else {
			ByteBuffer header = ByteBuffer.allocate(32);
			Rational rational = config.getTimebase();

			((Buffer)header).clear();
			header.order(ByteOrder.LITTLE_ENDIAN);

			// signature
			header.put((byte)'D').put((byte)'K').put((byte)'I').put((byte)'F');

			// version
			header.putShort((short)0); 

			// header length
			header.putShort((short)32);

			// codec FourCC
			header.put((byte)'V').put((byte)'P').put((byte)'8').put((byte)'0');

			// width
			header.putShort((short)width);

			// height
			header.putShort((short)height);

			// timebase
			header.putInt((int) rational.den());
			// The timebase denominator goes before the numerator, so a 1/1000 timebase writes 1000
			// then 1.
			header.putInt((int) rational.num());

			// last pts
			header.putInt(lastPts);

			// padding
			header.putInt(0);

			data = header.array();
		}

		return data;
	}

	/**
	 * Fills the 12-byte IVF frame header: packet size as a 4-byte int, then pts as 8 bytes,
	 * little-endian. The result is packetHeader's own backing array, so the next call overwrites
	 * it; muxPackets writes it out before that. A null packet gives an empty array.
	 */
	private byte[] createFrameHeader(VpxCodecCxPkt pkt) {
		byte[] data;

		if (pkt == null) {
			data = new byte[0];
		} else {
			((Buffer)packetHeader).clear();
			packetHeader.order(ByteOrder.LITTLE_ENDIAN);

			packetHeader.putInt((int) pkt.sz);
			packetHeader.putLong(pkt.pts);

			data = packetHeader.array();
		}

		return data;
	}

	/**
	 * Decodes JPEG bytes to ARGB_8888, reusing the previous bitmap when it can, then converts it
	 * to BGR and returns the shared rgbBuffer, or null if decoding fails.
	 */
	private byte[] decodeBitmap(byte[] jpegData) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		byte[] result = null;
		options.inPreferredConfig = android.graphics.Bitmap.Config.ARGB_8888;
		
		// Scratch BitmapFactory
		if (scratchBitmap == null) {
			scratchBitmap = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, options);
		} else {
			Bitmap lastBitmap = scratchBitmap;
			options.inBitmap = scratchBitmap;
			try {
				scratchBitmap = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, options);
			} catch(IllegalArgumentException ex) {
				// BitmapFactory throws IllegalArgumentException when inBitmap cannot take the new
				// image, for example a larger frame, so the decode is retried into a fresh bitmap.
				options.inBitmap = null;
				scratchBitmap = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, options);
			}

			// A decode into inBitmap returns that same bitmap, so only a new one frees the old. A
			// failed decode (null) also recycles the old bitmap, and the next call then decodes
			// fresh.
			if (lastBitmap != scratchBitmap) {
				lastBitmap.recycle();
			}
		}
		
		if (scratchBitmap != null) {
			// Convert into the reusable output buffer.
			convertToRgb(scratchBitmap);
			result = this.rgbBuffer;
		}

		return result;
	}

	/**
	 * Reads the ARGB pixels into pixels and writes 3 bytes per pixel into rgbBuffer, dropping
	 * alpha. Both arrays are reallocated only when the pixel count changes, so 320 × 240 frames
	 * keep reusing a 76800-int array and a 230400-byte one.
	 */
	public void convertToRgb(Bitmap bitmap) {
		int width;
		int height;
		int pixelLength;
		int rgbLength;
		int pixel;

		width = bitmap.getWidth();
		height = bitmap.getHeight();
		pixelLength = width * height;
		rgbLength = pixelLength * 3;
		
		// Allocate the buffers to the expected size
		if (pixels == null || pixels.length != pixelLength) {
			pixels = new int[pixelLength];
		}
		
		if (rgbBuffer == null || rgbBuffer.length != rgbLength) {
			rgbBuffer = new byte[rgbLength];
		}

		// Move the unmodified bitmap into an array.
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

		// Shift the pixel colors into the raw byte buffer.
		for(int i = 0; i < pixelLength; ++i) {
			// For pixel 0xFF112233 the three bytes become 0x33, 0x22, 0x11: blue first, red last.
			pixel = pixels[i];

			// Pull off the input, split the bytes out,
			// and shift into the correct locations.
			// Output layout is BGR, no padding
			rgbBuffer[i * 3 + 2] = (byte)((pixel >> 16) & 0xFF);
			rgbBuffer[i * 3 + 1] = (byte)((pixel >>  8) & 0xFF);
			rgbBuffer[i * 3 + 0] = (byte)((pixel >>  0) & 0xFF);
		}
    }
}
