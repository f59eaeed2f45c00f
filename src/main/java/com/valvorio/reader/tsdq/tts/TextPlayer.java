/*
 * Streams text-to-speech audio for one text part at a time to an AudioTrack (16 kHz, mono,
 * 16-bit), with speed change through Sonic. playPart starts a PlayTask, whose TTS callbacks append
 * PCM chunks to a shared queue from other threads. A dedicated play thread handles a
 * self-reposting MSG_START_PLAY step: it copies samples from readPointer, time-stretches them,
 * writes them to the track, and reports progress or the end through AudioCallback. A superseded
 * task is stopped through its volatile discard flag. destroy ends the play thread for good, so the
 * player cannot be reused afterwards.
 */
package com.valvorio.reader.tsdq.tts;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.aispeech.tts.MP3Decoder;
import com.valvorio.reader.tsdq.plugin.AudioPlayerPlugin;
import com.valvorio.reader.tsdq.sonic.Sonic;
import com.valvorio.reader.tsdq.statistic.UmengStatistic;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class TextPlayer {

    private static final String tag = "TextPlayer";

    /**
     * loading until the TTS task ends; fail covers both errors and cancellation.
     */
    private enum LoadState {
        loading, success, fail
    }

    private final Context context;
    private final String playerId;
    private float playRate = 1;

    /**
     * Input samples for one play step: bufferSize/2 shorts, which is bufferSize bytes.
     */
    private ShortBuffer writeBuffer;
    /**
     * Holds twice as many shorts as writeBuffer, so a rate of 0.5, which doubles the sample count,
     * still fits in one read.
     */
    private ShortBuffer rateOutBuffer;
    private final Sonic sonicRate;

    /**
     * At 16000 Hz there are 16 samples per millisecond, which is why sample counts are divided by
     * 16 before being reported as progress.
     */
    private static final int SampleRate = 16000;
    private static final int SampleBit = 16;
    private final int bufferSize;
    /**
     * A third of the track buffer's play time. For example, a bufferSize of 3200 bytes at 32 bytes
     * per ms gives 100 ms, so 33 ms.
     */
    private final int bufferTimeInMills;
    private final AudioTrack audioTrack;

    private static final int MSG_START_PLAY = 0x1000;
    private static final int MSG_DESTROY = 0x1002;
    private final Handler playHandler;
    /**
     * Changed only from the caller's thread; the play thread gets each task through msg.obj.
     */
    private PlayTask playingTask;
    private final AudioPlayerPlugin.AudioCallback playCallback;

    private static class PlayTask {

        private static final int Mp3DataBufferSize = 522;
        private final short[] Mp3ParseOutL = new short[Mp3DataBufferSize * 2 * 10];
        private final short[] Mp3ParseOutR = new short[Mp3DataBufferSize * 2 * 10];
        /**
         * Synchronized because TTS callbacks append to it while the play thread reads it.
         */
        private final List<short[]> dataQueue = Collections.synchronizedList(new ArrayList<>());

        private final Context context;
        private final TtsFactory.TtsTask ttsTask;
        private final PlayPart part;
        /**
         * Timestamps used only for logging and the tts-end statistics.
         */
        private long debugTimeOfRequestStart = 0;
        private long debugTimeOfFirst = 0;

        // Written on the TTS callback and caller threads, read on the play thread.
        private volatile LoadState loadState = LoadState.loading;
        private volatile int totalDataCount = 0;
        /**
         * Index, counted in samples across all queued chunks, of the next sample to play; after
         * construction it is advanced only on the play thread.
         */
        private int readPointer = 0;
        /**
         * Set when a newer task, stop or destroy replaces this one; loading and playing both check
         * it.
         */
        private volatile boolean discard = false;

        PlayTask(Context context, PlayPart params) {
            this.context = context;
            this.part = params;
            // Starts part way through by mapping a text offset to samples. For example, offset 50
            // of 200 characters with timeInMills 4000 gives 1000 ms, or 16000 samples.
            if (params.getPlayStartOffset() > 0) {
                int textLength = params.getTextLength();
                this.readPointer = Math.round(params.getPlayStartOffset() * 1.0f / textLength * params.getTimeInMills() * SampleRate / 1000.0f);
            }

            String vendor = params.getVendor();
            String vendorCode = params.getVendorCode();
            String text = params.getText();
            // With a URL the task is created for the file-cache source, and the URL itself is
            // later passed as its start data.
            if (params.getUrl() != null) {
                this.ttsTask = TtsFactory.createTask("file-cache", vendorCode, text);
            }
            else {
                this.ttsTask = TtsFactory.createTask(vendor, vendorCode, text);
            }
        }

        /**
         * Without a TTS task it fails at once. Otherwise it either fetches start data for the
         * voice over HTTP and then starts, or starts directly with the URL.
         */
        void load() {
            if (this.ttsTask == null) {
                this.loadState = LoadState.fail;
                return;
            }

            if (this.part.getUrl() == null) {
                TtsFactory.getStartData(this.part.getVoiceCode(), new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        loadState = LoadState.fail;
                        Log.e("TextPlayer", "get start data fail");
                        UmengStatistic.ttsParamFail(context, ttsTask.getVendor(), part.getVoiceCode());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        ResponseBody responseBody = response.body();
                        if (response.code() != 200 || responseBody == null) {
                            response.close();
                            loadState = LoadState.fail;
                            UmengStatistic.ttsParamFail(context, ttsTask.getVendor(), part.getVoiceCode());
                            return;
                        }
                        // A task discarded while the request was in flight is not started.
                        if (discard) {
                            response.close();
                            loadState = LoadState.fail;
                            return;
                        }

                        startTask(responseBody.string());
                    }
                });
            }
            else {
                startTask(this.part.getUrl());
            }
        }

        private void startTask(String data) {
            debugTimeOfRequestStart = System.currentTimeMillis();

            // A false result from start marks the load failed, so the play step ends with
            // playResult -1 once no data is left.
            boolean start = ttsTask.start(dataListener, data);
            if (start) {
                UmengStatistic.ttsStart(context, ttsTask.getVendor(), this.part.getVoiceCode());
            }
            else {
                this.loadState = LoadState.fail;
                UmengStatistic.ttsParamFail(context, ttsTask.getVendor(), this.part.getVoiceCode());
            }
        }

        /**
         * True when every received sample has been consumed, and also while nothing has arrived
         * yet.
         */
        boolean isReadOver() {
            return this.readPointer >= this.totalDataCount;
        }

        /**
         * Walks the chunks with readIdx as the start index of each one. For example, with chunks
         * of 100 and 100 samples, readPointer 150 and 80 free slots, the first chunk is skipped
         * and 50 samples come from index 50 of the second.
         */
        private void fillWriteBuffer(ShortBuffer writeBuffer) {
            int readIdx = 0;
            for (int i = 0, n = this.dataQueue.size(); i < n; i++) {
                short[] data = this.dataQueue.get(i);
                // Offset within this chunk of the next sample needed: the read position plus what
                // this call has already copied, minus the chunk's start index.
                int p = this.readPointer + writeBuffer.position() - readIdx;
                if (p < data.length) {
                    writeBuffer.put(data, p, Math.min(data.length - p, writeBuffer.capacity() - writeBuffer.position()));
                    if (writeBuffer.position() == writeBuffer.capacity()) {
                        break;
                    }
                }
                readIdx += data.length;
            }
        }

        private final TtsFactory.TtsTaskListener dataListener = new TtsFactory.TtsTaskListener() {
            @Override
            public void onSessionId(String sessionId) {
                Log.d("TextPlayer", "tts session id: " + sessionId);
            }

            @Override
            public void onAudio(byte[] buffer, int offset, int len, TtsFactory.AudioType audioType) throws IOException {
                // An empty queue means this is the first chunk, so its arrival time is recorded.
                if (dataQueue.size() == 0) {
                    debugTimeOfFirst = System.currentTimeMillis();
                    Log.d("TextPlayer", "first data frame cost : " + (debugTimeOfFirst - debugTimeOfRequestStart));
                }

                // Throws instead of queueing, so a superseded task accepts no more audio.
                if (discard) {
                    throw new IOException("play task discord.");
                }

                if (TtsFactory.AudioType.pcm.equals(audioType)) {

                    // Raw PCM is read as little-endian 16-bit samples, len/2 of them; an odd
                    // trailing byte is not used.
                    ShortBuffer sb = ByteBuffer.wrap(buffer, offset, len).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
                    short[] shorts = new short[sb.limit()];
                    sb.get(shorts);
                    dataQueue.add(shorts);
                    totalDataCount += shorts.length;

                }
                else if (TtsFactory.AudioType.mp3.equals(audioType)) {

                    // MP3 data is decoded in pieces of Mp3DataBufferSize bytes, and only the left
                    // channel output is kept for the mono track.
                    ByteArrayInputStream bis = new ByteArrayInputStream(buffer, offset, len);
                    byte[] mp3DataBuffer = new byte[Mp3DataBufferSize];
                    int readCount;
                    while ((readCount = bis.read(mp3DataBuffer)) >= 0) {
                        int frameCount = MP3Decoder.decode(mp3DataBuffer, readCount, Mp3ParseOutL, Mp3ParseOutR);
                        if (frameCount > 0) {
                            short[] data = new short[Math.min(frameCount, Mp3ParseOutL.length)];
                            System.arraycopy(Mp3ParseOutL, 0, data, 0, data.length);
                            dataQueue.add(data);
                            totalDataCount += data.length;
                        }
                    }

                }
            }

            @Override
            public void onEnd(TtsFactory.TtsTaskStatus status, String msg) {
                Log.d("TextPlayer", "load audio end [" + status.name() + "], cost [" + (System.currentTimeMillis() - debugTimeOfRequestStart) + " ms]");
                // Failure and cancellation both end as fail; any other status counts as success.
                if (status == TtsFactory.TtsTaskStatus.fail) {
                    loadState = LoadState.fail;
                }
                else if (status == TtsFactory.TtsTaskStatus.cancel) {
                    loadState = LoadState.fail;
                }
                else {
                    loadState = LoadState.success;
                }

                long ttsTime = System.currentTimeMillis() - debugTimeOfRequestStart;
                // When no audio ever arrived, the time to first data is reported as the whole TTS
                // time.
                long firstTime = debugTimeOfFirst == 0 ? ttsTime : debugTimeOfFirst - debugTimeOfRequestStart;
                UmengStatistic.ttsEnd(context, ttsTask.getVendor(), part.getVoiceCode(), status.name(), msg, firstTime, ttsTime);
            }
        };
    }

    public TextPlayer(Context context, String playerId, float playRate, AudioPlayerPlugin.AudioCallback playCallback) {
        this.context = context;
        this.playerId = playerId;
        this.playRate = playRate;
        this.playCallback = playCallback;

        // Minimum track buffer in bytes for this format; it sizes both work buffers and the step
        // delay.
        this.bufferSize = AudioTrack.getMinBufferSize(SampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // bytes per millisecond: 16-bit mono samples at SampleRate
        this.bufferTimeInMills = bufferSize / (SampleRate * 2 / 1000) / 3;
        Log.d(tag, "audio buffer size: " + this.bufferSize + ", keep: " + this.bufferTimeInMills + "ms.");
        this.writeBuffer = ShortBuffer.allocate(bufferSize / 2);
        this.rateOutBuffer = ShortBuffer.allocate(bufferSize);

        // One-channel Sonic stream at the track's sample rate; setSpeed applies the initial rate.
        this.sonicRate = new Sonic(SampleRate, 1);
        this.sonicRate.setSpeed(this.playRate);
        Log.d(tag, "play rate: " + this.playRate);

        this.audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SampleRate, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);

        // 设置获取当前位置的精度1秒
        this.audioTrack.setPositionNotificationPeriod(SampleRate);

        // The play loop runs on this thread until MSG_DESTROY quits its looper.
        HandlerThread playThread = new HandlerThread("play");
        playThread.start();
        this.playHandler = new Handler(playThread.getLooper(), playThreadCallback);
    }

    /**
     * Takes effect from the next play step, and also shortens the step delay when above 1.
     */
    public void setPlayRate(float playRate) {
        this.playRate = playRate;
        this.sonicRate.setSpeed(this.playRate);
    }

    /**
     * Once the message is handled the thread is gone, so later playPart calls post steps that
     * never run.
     */
    public void destroy() {
        // The current task stops loading and its queued play steps are dropped; the track is
        // released on the play thread, after any step in progress, before its looper quits.
        if (this.playingTask != null) {
            this.playingTask.discard = true;
        }
        this.playHandler.removeMessages(MSG_START_PLAY);
        this.playHandler.sendMessage(Message.obtain(playHandler, MSG_DESTROY));
    }

    /**
     * Feeds the samples filled into writeBuffer into Sonic and reads back as many as fit in
     * rateOutBuffer, leaving its position at the count returned.
     */
    private void rateChange() {
        sonicRate.writeShortToStream(writeBuffer.array(), writeBuffer.position());
        int n = sonicRate.readShortFromStream(rateOutBuffer.array(), rateOutBuffer.capacity());
        rateOutBuffer.position(n);
    }

    private final Handler.Callback playThreadCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {

                // Each handled step posts a copy of itself, so one chain runs per playPart until
                // the task is discarded, playback ends, or its messages are removed.
                case MSG_START_PLAY:
                    PlayTask currentTask = (PlayTask) msg.obj;
                    // A discarded task's chain ends here without reposting.
                    if (currentTask.discard) {
                        return true;
                    }

                    // While paused or stopped, the step keeps polling every two buffer periods
                    // instead of writing.
                    if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                        Message m = Message.obtain(msg);
                        msg.getTarget().sendMessageDelayed(m, bufferTimeInMills * 2);
                        break;
                    }

                    // The load state is read first: data that arrived before loading ended then
                    // counts in the read-over check.
                    LoadState loadState = currentTask.loadState;
                    boolean playOver = currentTask.isReadOver();
                    // Once all data is read: fail stops the track and reports -1, and success
                    // stops it and reports 1, both ending the chain. Loading reposts the step and
                    // reports 0 (playWait) on every retry.
                    if (playOver) {
                        int playResult = 0;
                        if (loadState == LoadState.fail) {
                            audioTrack.stop();
                            playResult = -1;
                        }
                        else if (loadState == LoadState.loading) {
                            Message m = Message.obtain(msg);
                            msg.getTarget().sendMessageDelayed(m, bufferTimeInMills * 2);
                        }
                        else if (loadState == LoadState.success) {
                            audioTrack.stop();
                            playResult = 1;
                        }
                        playCallback.playDataOver(playerId, playResult);
                        break;
                    }

                    // Both buffers start empty each step, so positions count only this step's
                    // samples.
                    writeBuffer.clear();
                    rateOutBuffer.clear();

                    currentTask.fillWriteBuffer(writeBuffer);

                    rateChange();

                    final int readLen = writeBuffer.position();
                    final int rateOutLen = rateOutBuffer.position();
                    long wstart = System.currentTimeMillis();
                    // Sonic may return nothing for a step; then nothing is written, progress is
                    // not reported and readPointer does not move.
                    if (rateOutLen > 0) {
                        int writeLen = audioTrack.write(rateOutBuffer.array(), 0, rateOutLen);
                        // from here on wstart holds how long the write took
                        wstart = System.currentTimeMillis() - wstart;

                        // A write of 0 with at most 32 samples pending is treated as written, so a
                        // tiny tail cannot stall the chain.
                        if (writeLen == 0 && rateOutLen <= 32) {
                            Log.w(tag, "jump data count: " + rateOutLen);
                            writeLen = rateOutLen;
                        }
                        if (writeLen > rateOutLen) {
                            Log.e(tag, "error state, write count bigger than ready count: " + writeLen + "/" + rateOutLen);
                            writeLen = rateOutLen;
                        }

                        // Maps written output back to input samples. For example, at rate 2, 320
                        // input samples become 160 output; writing 80 of them advances readPointer
                        // by 160.
                        int playPos = currentTask.readPointer + Math.round(writeLen * 1.0f / rateOutLen * readLen);
                        currentTask.readPointer = playPos;
                        int total = -1;
                        // The total length is known only once loading succeeded; until then -1 is
                        // sent.
                        if (currentTask.loadState == LoadState.success) {
                            total = currentTask.totalDataCount / 16;
                        }
                        playCallback.progress(playerId, total, playPos / 16);
                    }

                    Message m = Message.obtain(msg);
                    long delay = bufferTimeInMills;
                    // A write that took under 1 ms reposts at once; above rate 1 the period is
                    // shortened. Without a write, wstart still holds a clock time, so the normal
                    // delay applies.
                    if (wstart == 0) {
                        delay = 0;
                    }
                    else if (playRate > 1) {
                        delay = (long) (bufferTimeInMills / playRate);
                    }

                    msg.getTarget().sendMessageDelayed(m, delay);
                    break;

                // Stops and releases the track, then quits this thread's looper so no later
                // message is handled.
                case MSG_DESTROY:
                    audioTrack.pause();
                    audioTrack.flush();
                    audioTrack.stop();
                    audioTrack.release();
                    Looper myLooper = Looper.myLooper();
                    if (myLooper != null) {
                        myLooper.quit();
                    }
                    break;

            }

            return true;
        }
    };

    /**
     * Discards the previous task so its loading and chain stop, then starts loading the new part
     * before its chain begins.
     */
    public void playPart(final PlayPart part) {
        if (this.playingTask != null) {
            this.playingTask.discard = true;
        }
        this.playingTask = new PlayTask(this.context, part);
        this.playingTask.load();

        // The track is set playing first, so the first step writes immediately instead of polling.
        this.audioTrack.play();
        Message message = Message.obtain(this.playHandler, MSG_START_PLAY);
        message.obj = this.playingTask;
        message.sendToTarget();
        this.playCallback.startPlay(this.playerId);
    }

    /**
     * Restarts the track; a chain still running resumes writing on its next poll.
     */
    public void resume() {
        if (this.audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
            this.audioTrack.play();
        }
    }

    /**
     * The chain keeps polling while paused, so resume continues from the same readPointer.
     */
    public void pause() {
        this.audioTrack.pause();
    }

    /**
     * Discards the task and its pending steps and flushes queued audio; playback only starts again
     * with a new playPart.
     */
    public void stop() {
        if (this.audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
            if (this.playingTask != null) {
                this.playingTask.discard = true;
            }
            this.playHandler.removeMessages(MSG_START_PLAY);

            this.audioTrack.pause();
            this.audioTrack.flush();
        }
    }

}
