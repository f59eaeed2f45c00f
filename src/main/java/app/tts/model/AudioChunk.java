/*
 * Holds one slice of synthesized audio from an AudioSegment and maps its byte range onto the
 * segment's share of reading progress, from startRatio to endRatio. Bytes become seconds through
 * the segment's bitrate, or a share of its total byte length when no bitrate is known.
 */
package app.tts.model;

import com.valvorio.reader.tsdq.bo.BookPoint;

import app.tts.worker.TtsEngine;

public class AudioChunk {
    public final AudioSegment task;
    public final byte[] data;
    public final int offset;
    public final TtsEngine.AudioFormat format;
    public float progress = 0;

    public AudioChunk(AudioSegment task, byte[] data, int offset, TtsEngine.AudioFormat format) {
        this.task = task;
        this.data = data;
        this.offset = offset;
        this.format = format;

        // Each chunk stamps its format onto the shared segment.
        task.format = format;
    }

    public float getStartProgress() {
        if (offset == 0) {
            return task.startRatio;
        }

        float progress = 0.f;
        float bitrate = task.bitrate();
        if (bitrate > 0) {
            int duration = task.estimateDuration();
            // Example: offset 16000 at bitrate 32000 is 4 seconds; with a 10-second estimate and
            // ratios 0.2 to 0.6, the result is 0.2 + 0.4 * 0.4 = 0.36.
            int startSecond = (int)((offset * 8.0f)  / bitrate);
            progress = Math.min(1.f, startSecond * 1.0f / duration);
        } else if (task.byteLength > 0) {
            progress = offset * 1.f / task.byteLength;
        }
        return Math.min(1.f, task.startRatio + (task.endRatio - task.startRatio) * progress);
    }

    public float getEndProgress() {
        float bitrate = task.bitrate();
        int duration = task.estimateDuration();
        // With no bitrate the end is the chunk's share of the task's known byte length, as in
        // getStartProgress.
        int endSecond = bitrate > 0 ? (int)(((offset + data.length) * 8.0f) / bitrate) : 0;
        float progress = Math.min(1.f, endSecond * 1.0f / duration);
        if (bitrate <= 0 && task.byteLength > 0) {
            progress = Math.min(1.f, (offset + data.length) * 1.f / task.byteLength);
        }
        return Math.min(1.f, task.startRatio + (task.endRatio - task.startRatio) * progress);
    }

    /**
     * Returns 1 if the chunk starts at or past the point, -1 if it ends at or before it, else 0;
     * chapter order decides first.
     */
    public int comparePosition(BookPoint point) {
        int chapter = task.chapter.getChapterOrder();
        if (chapter > point.getChapter()) {
            return 1;
        }
        if (chapter < point.getChapter()) {
            return -1;
        }
        float p = task.progressAt(point.getOffset());
        if (getStartProgress() >= p) {
            return 1;
        }
        if (getEndProgress() <= p) {
            return -1;
        }
        return 0;
    }

    public void setProgress(float progress) {
        float end = getEndProgress();
        float start = getStartProgress();
        // Example: bounds 0.36 and 0.44 turn overall progress 0.40 into 0.5; results clamp to
        // 0..1.
        this.progress = Math.max(Math.min(1.f, (progress - start) / (end - start)), 0);
    }

    public float getProgress() {
        return progress;
    }
}
