// Replacement for com.aispeech.tts.MP3Decoder, the native (JNI) MP3 decoder of the AISpeech SDK,
// which is not served. Same static members; the decoding is handed on to javazoom:jlayer 1.0.1.
// It is a streaming decoder: decode() takes the next bytes of an MP3 stream (any split), and
// returns the PCM of the frames completed so far.
package com.aispeech.tts;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

public final class MP3Decoder {

    private static final int[][] BITRATE_V1 = {
            {0, 32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448},
            {0, 32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384},
            {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320}};
    private static final int[][] BITRATE_V2 = {
            {0, 32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256},
            {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160},
            {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}};
    private static final int[][] SAMPLE_RATE = {
            {11025, 12000, 8000}, {0, 0, 0}, {22050, 24000, 16000}, {44100, 48000, 32000}};

    /** Bytes not yet forming a whole frame. */
    private static byte[] pending = new byte[0];
    /** Whole frames waiting for jlayer. */
    private static FrameSource source;
    private static int framesQueued;
    private static Bitstream bitstream;
    private static Decoder decoder;

    private MP3Decoder() {
    }

    public static synchronized void init() {
        pending = new byte[0];
        source = new FrameSource();
        framesQueued = 0;
        bitstream = null;
        decoder = new Decoder();
    }

    /**
     * Decodes the next len bytes; returns the number of samples per channel written to outLeft
     * and outRight (a mono stream is written to both).
     */
    public static synchronized int decode(byte[] in, int len, short[] outLeft, short[] outRight) {
        if (source == null) {
            init();
        }
        byte[] all = new byte[pending.length + len];
        System.arraycopy(pending, 0, all, 0, pending.length);
        System.arraycopy(in, 0, all, pending.length, len);
        int pos = 0;
        while (all.length - pos >= 4) {
            int frameLength = frameLength(all, pos);
            if (frameLength <= 0) {
                pos++;
                continue;
            }
            if (all.length - pos < frameLength) {
                break;
            }
            byte[] frame = new byte[frameLength];
            System.arraycopy(all, pos, frame, 0, frameLength);
            source.frames.add(frame);
            framesQueued++;
            pos += frameLength;
        }
        pending = new byte[all.length - pos];
        System.arraycopy(all, pos, pending, 0, pending.length);

        int written = 0;
        while (framesQueued > 0 && written < outLeft.length) {
            framesQueued--;
            try {
                if (bitstream == null) {
                    bitstream = new Bitstream(source);
                }
                Header header = bitstream.readFrame();
                if (header == null) {
                    break;
                }
                SampleBuffer output = (SampleBuffer) decoder.decodeFrame(header, bitstream);
                int channels = output.getChannelCount();
                short[] samples = output.getBuffer();
                int count = output.getBufferLength() / channels;
                for (int i = 0; i < count && written < outLeft.length; i++, written++) {
                    outLeft[written] = samples[i * channels];
                    outRight[written] = samples[i * channels + channels - 1];
                }
            } catch (Exception e) {
                // a frame jlayer cannot decode yields no samples
            } finally {
                if (bitstream != null) {
                    bitstream.closeFrame();
                }
            }
        }
        return written;
    }

    /** Length in bytes of the MPEG audio frame whose header starts at pos, or 0 if none does. */
    private static int frameLength(byte[] b, int pos) {
        if ((b[pos] & 0xFF) != 0xFF || (b[pos + 1] & 0xE0) != 0xE0) {
            return 0;
        }
        int version = (b[pos + 1] >> 3) & 3;
        int layer = (b[pos + 1] >> 1) & 3;
        int bitrateIndex = (b[pos + 2] >> 4) & 0xF;
        int rateIndex = (b[pos + 2] >> 2) & 3;
        int padding = (b[pos + 2] >> 1) & 1;
        if (version == 1 || layer == 0 || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
            return 0;
        }
        int layerIndex = 3 - layer; // 0 = layer I, 1 = layer II, 2 = layer III
        int bitrate = (version == 3 ? BITRATE_V1 : BITRATE_V2)[layerIndex][bitrateIndex] * 1000;
        int sampleRate = SAMPLE_RATE[version][rateIndex];
        if (layerIndex == 0) {
            return (12 * bitrate / sampleRate + padding) * 4;
        }
        if (layerIndex == 2 && version != 3) {
            return 72 * bitrate / sampleRate + padding;
        }
        return 144 * bitrate / sampleRate + padding;
    }

    /** The whole frames handed to jlayer, read as one stream. */
    private static final class FrameSource extends InputStream {
        final ArrayDeque<byte[]> frames = new ArrayDeque<>();
        private int offset;

        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            return read(one, 0, 1) == 1 ? one[0] & 0xFF : -1;
        }

        @Override
        public int read(byte[] b, int off, int len) {
            if (len == 0) {
                return 0;
            }
            byte[] head = frames.peekFirst();
            if (head == null) {
                return -1;
            }
            int n = Math.min(len, head.length - offset);
            System.arraycopy(head, offset, b, off, n);
            offset += n;
            if (offset == head.length) {
                frames.removeFirst();
                offset = 0;
            }
            return n;
        }

        @Override
        public int available() {
            int n = -offset;
            for (byte[] f : frames) {
                n += f.length;
            }
            return Math.max(0, n);
        }
    }
}
