// Stand-in for the native Speex encoder with its Ogg muxer (libspeex cannot be had): no
// compression. Each frame of 160 mono 16-bit samples (8 kHz) is packed unchanged, little-endian,
// as one packet into Ogg pages (real page headers and CRCs). The first page holds one header
// packet: "PCM16LE " then sample rate (int), channels (short), bits (short) and samples per
// packet (int), all little-endian.
package org.xiph.speex;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayDeque;
import java.util.Deque;

public class LibSpeexEnc {
    public enum Quality { MEDIUM }

    private static final int SAMPLE_RATE = 8000;
    private static final int FRAME_SIZE = 160;
    private static final int PAGE_BODY_SIZE = 4096;

    private final Deque<byte[]> packets = new ArrayDeque<>();
    private final Deque<Long> granules = new ArrayDeque<>();
    private final int serial;
    private int pageSequence;
    private boolean endOfStream;
    private boolean closed;

    /**
     * Quality is only checked for null and changes nothing, while real Speex sets the bitrate from
     * it.
     */
    public LibSpeexEnc(Quality quality) throws LibSpeexException {
        if (quality == null) {
            throw new LibSpeexException("No quality given");
        }
        serial = (int) System.nanoTime();
    }

    public int getFrameSize() {
        return FRAME_SIZE;
    }

    /** Queues the stream's header packet; flush() puts it on the first page. */
    public void addFirstHeader() {
        // Not the Speex header that Ogg Speex streams start with, and no comment packet follows,
        // so Speex decoders will not read this stream.
        ByteBuffer header = ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN);
        header.put("PCM16LE ".getBytes()).putInt(SAMPLE_RATE).putShort((short) 1).putShort((short) 16).putInt(FRAME_SIZE);
        packets.add(header.array());
        granules.add(0L);
    }

    /**
     * @param granulePosition sample index just after this frame
     * @param last true for the final frame of the stream
     */
    public void encodeFrame(short[] pcm, int granulePosition, boolean last) throws LibSpeexException {
        if (closed) {
            throw new LibSpeexException("Encoder closed");
        }
        if (pcm == null || pcm.length < FRAME_SIZE) {
            throw new LibSpeexException("A frame needs " + FRAME_SIZE + " samples");
        }
        // Samples are copied raw, 320 bytes per frame, where Speex would compress each 20 ms
        // frame.
        ByteBuffer packet = ByteBuffer.allocate(FRAME_SIZE * 2).order(ByteOrder.LITTLE_ENDIAN);
        packet.asShortBuffer().put(pcm, 0, FRAME_SIZE);
        packets.add(packet.array());
        granules.add((long) granulePosition);
        endOfStream = last;
    }

    /** @return a full page, or null while the queued packets do not fill one */
    public byte[] pageOut() {
        int bytes = 0;
        int segments = 0;
        for (byte[] packet : packets) {
            bytes += packet.length;
            segments += packet.length / 255 + 1;
        }
        return bytes >= PAGE_BODY_SIZE || segments > 255 ? flush() : null;
    }

    /** @return a page holding the queued packets, or null when none are queued */
    public byte[] flush() {
        if (packets.isEmpty()) {
            return null;
        }
        ByteArrayOutputStream lacing = new ByteArrayOutputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        long granule = 0;
        // Whole packets only; a packet is never split across pages.
        while (!packets.isEmpty() && lacing.size() + packets.peek().length / 255 + 1 <= 255) {
            byte[] packet = packets.poll();
            granule = granules.poll();
            for (int left = packet.length; ; left -= 255) {
                lacing.write(Math.min(left, 255));
                if (left < 255) {
                    break;
                }
            }
            body.write(packet, 0, packet.length);
        }
        int type = (pageSequence == 0 ? 2 : 0) | (packets.isEmpty() && endOfStream ? 4 : 0);
        ByteBuffer page = ByteBuffer.allocate(27 + lacing.size() + body.size()).order(ByteOrder.LITTLE_ENDIAN);
        page.put("OggS".getBytes()).put((byte) 0).put((byte) type).putLong(granule)
                .putInt(serial).putInt(pageSequence++).putInt(0).put((byte) lacing.size())
                .put(lacing.toByteArray()).put(body.toByteArray());
        page.putInt(22, crc(page.array()));
        return page.array();
    }

    public void close() {
        closed = true;
        packets.clear();
        granules.clear();
    }

    /** Ogg's CRC-32: polynomial 0x04c11db7, initial value 0, no reflection. */
    private static int crc(byte[] data) {
        int crc = 0;
        for (byte b : data) {
            crc ^= (b & 0xff) << 24;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x80000000) != 0 ? (crc << 1) ^ 0x04c11db7 : crc << 1;
            }
        }
        return crc;
    }
}
