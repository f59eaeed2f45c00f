package com.valvorio.reader.tsdq.plugin;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Robolectric's AudioTrack shadow leaves write(short[]) unshadowed (it returns 0, so TextPlayer
 * never gets through its data). This one takes the samples like a blocking track: it counts them
 * and returns after the time they take to play at the track's rate.
 */
@Implements(AudioTrack.class)
public class ShadowPlayingAudioTrack extends ShadowAudioTrack {

    /** Samples written to all tracks since the last reset. */
    public static final AtomicLong samplesWritten = new AtomicLong();

    @RealObject
    private AudioTrack track;

    @Implementation
    protected int native_write_short(short[] audioData, int offsetInShorts, int sizeInShorts, int format, boolean isBlocking) {
        samplesWritten.addAndGet(sizeInShorts);
        try {
            // Sleeps the samples' playing time: shorts × 1000 / rate / channels, e.g. 1600 shorts
            // at 16000 Hz mono take 100 ms, and in stereo half that.
            Thread.sleep(sizeInShorts * 1000L / track.getSampleRate() / track.getChannelCount());
        } catch (InterruptedException e) {
            // Keeps the interrupt flag set so the writing thread can still see it.
            Thread.currentThread().interrupt();
        }
        // Reports every sample as taken, so the writer never writes the same data again.
        return sizeInShorts;
    }
}
