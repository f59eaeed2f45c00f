/*
 * Plays synthesized speech by taking audio chunks from the speech pipeline, decoding MP3 to 16 kHz
 * mono PCM, changing its tempo and streaming it to an AudioTrack. All work runs on one
 * urgent-audio handler thread driven by message codes: 4100 starts the track and the fill loop,
 * 4096 fills one buffer through PlaybackBuffer.fillBuffer, writes it and re-posts itself, 4097
 * stops the loop and pauses, 4099 clears buffered playback state and 4098 ends the thread and
 * releases the track. The fill loop keeps polling while the track is not playing, no frames are
 * ready or the pipeline is buffering, and it reports loading or playing through the state
 * callback. Bytes that do not fit one write wait in pendingChunks and go out first on the next
 * pass.
 */
package app.tts.model;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.aispeech.tts.MP3Decoder;
import com.valvorio.reader.tsdq.sonic.Sonic;

import app.tts.model.TtsController.PlayState;
import app.tts.model.TtsController.PlayerStateHandler;
import app.tts.worker.TtsEngine;

import okio.Buffer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

public class TtsPlayer {
  /**
   * One rate serves the track, the stretcher and the position report, where bytesPlayed / 2 /
   * 16000 gives seconds.
   */
  private static final int DEFAULT_SAMPLE_RATE = 16000;
  public final int minBufferSize;
  public final int bufferMs;
  public final int messageDelay;
  /**
   * setSpeed clamps to 0.75..3.0, but the constructor stores its argument as given.
   */
  public float speed = 1f;
  public final PlayerStateHandler stateCallback;
  public final SpeechPipeline queue;
  /**
   * Holds one write's worth of PCM; it is cleared before each fill, and its position afterwards is
   * the number of bytes to write.
   */
  public final ByteBuffer buffer;
  public final PlaybackBuffer chunkBuffer;
  public final AudioTrack audioTrack;
  public final Handler handler;
  /**
   * When set, fillBuffer skips position updates; the reset message clears it.
   */
  public boolean progressBlocked = false;

  public TtsPlayer(SpeechPipeline queue, float speed, PlayerStateHandler callback) {
    this.queue = queue;
    this.speed = speed;
    stateCallback = callback;
    minBufferSize = AudioTrack.getMinBufferSize(DEFAULT_SAMPLE_RATE,
        AudioFormat.CHANNEL_OUT_MONO,
        AudioFormat.ENCODING_PCM_16BIT);
    // This depends on the device. At 32 bytes per millisecond of 16 kHz 16-bit mono, a 2048-byte
    // minimum gives bufferMs 64 and a messageDelay of 32, which is used as milliseconds when
    // re-posting.
    bufferMs = minBufferSize / 32;
    messageDelay = bufferMs / 2;
    buffer = ByteBuffer.allocate(minBufferSize);
    chunkBuffer = new PlaybackBuffer(minBufferSize);
    // The stretcher starts at the initial speed; later changes go through setSpeed.
    chunkBuffer.stretcher.setTempo(this.speed);
    audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
        DEFAULT_SAMPLE_RATE,
        AudioFormat.CHANNEL_OUT_MONO,
        AudioFormat.ENCODING_PCM_16BIT,
        minBufferSize,
        AudioTrack.MODE_STREAM);
    // A period of 16000 frames is one second of audio at this rate.
    audioTrack.setPositionNotificationPeriod(DEFAULT_SAMPLE_RATE);
    HandlerThread playerThread = new HandlerThread("play", Process.THREAD_PRIORITY_URGENT_AUDIO);
    playerThread.start();
    // messageCallback is an instance field initialised before this constructor body runs, so it is
    // already set here.
    handler = new Handler(playerThread.getLooper(), messageCallback);
  }

  public Handler.Callback messageCallback = new Handler.Callback() {
    @Override
    public boolean handleMessage(Message msg) {
      switch (msg.what) {
        case 4096: { // stream the next block into the audio track
          // The chain is kept alive while the track is not playing, polling at twice messageDelay
          // until play starts it.
          if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
            // A copy is posted because the message being handled is recycled once this callback
            // returns.
            Message message = Message.obtain(msg);
            msg.getTarget().sendMessageDelayed(message, messageDelay * 2);
            return true;
          }
          if (queue != null) {
            boolean playable;
            try {
              // Resets position to 0 so the fill starts at the front of the array.
              buffer.clear();
              // Frames are added on the loading thread and the queue is reset on the caller's.
              synchronized (queue) {
                playable = PlaybackBuffer.fillBuffer(chunkBuffer, queue, buffer);
              }
            } catch (IOException e) {
              e.printStackTrace();
              playable = false;
            }
            // fillBuffer reports failure when 32 bytes or fewer were placed; the pass writes
            // nothing and retries later, marking the player as loading.
            if (!playable) {
              Message message = Message.obtain(msg);
              msg.getTarget().sendMessageDelayed(message, messageDelay * 2);
              stateCallback.onStateChanged(PlayState.loading);
              return true;
            } else {
              stateCallback.onStateChanged(PlayState.playing);
            }
            int writeLength = buffer.position();
            long writeTime = System.currentTimeMillis();
            if (writeLength > 0) {
              // In stream mode the track may accept fewer bytes than offered and returns how many
              // it took.
              int writeSample = audioTrack.write(buffer.array(), 0, writeLength);
              writeTime = System.currentTimeMillis() - writeTime;
              // The unwritten tail goes to the front of pendingChunks so the next fill sends it
              // first and order is kept; with 2048 offered and 1500 taken, 548 bytes are saved.
              if (writeSample < writeLength) {
                int remain = writeLength - writeSample;
                byte[] saveArray = new byte[remain];
                buffer.position(writeSample);
                buffer.get(saveArray);
                chunkBuffer.pendingChunks.add(0, saveArray);
              }
            }
            Message message = Message.obtain(msg);
            // writeTime is the write duration only when something was written; otherwise it still
            // holds the clock value and is nonzero. A write that returned within the same
            // millisecond re-posts with no delay.
            long tryDelay = (writeTime != 0) ? messageDelay : 0;
            // Above normal speed the delay shrinks in proportion, replacing the value just chosen:
            // a messageDelay of 32 at speed 2 gives 16 ms.
            if (speed > 1f) {
              tryDelay = (long) (messageDelay / speed);
            }
            handler.sendMessageDelayed(message, tryDelay);
            return true;
          }
          Message message = Message.obtain(msg);
          msg.getTarget().sendMessageDelayed(message, messageDelay * 2);
          return true;
        }
        case 4097: { // pause
          // Removing queued fill messages stops the loop until a play message posts it again.
          handler.removeMessages(4096);
          audioTrack.pause();
          stateCallback.onStateChanged(PlayState.pause);
          break;
        }
        case 4100: { // play
          // Acting only when not playing, and clearing queued fill messages first, keeps a single
          // fill chain running.
          if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
            handler.removeMessages(4096);
            audioTrack.play();
            handler.sendEmptyMessage(4096);
          }
          break;
        }
        case 4099: { // reset
          // Leftover bytes, the current chunk and the byte count are dropped so the next fill
          // starts from fresh frames.
          chunkBuffer.pendingChunks.clear();
          chunkBuffer.currentChunk = null;
          chunkBuffer.bytesPlayed = 0;
          progressBlocked = false;
          break;
        }
        case 4098: { // release
          // This runs on the player thread, so quitting its looper stops all later message
          // handling before the track is released.
          Looper looper = Looper.myLooper();
          if (looper != null) looper.quit();
          audioTrack.release();
          break;
        }
      }
      return true;
    }
  };

  public void setSpeed(float speed) {
    // For example, 5 becomes 3.0 and 0.5 becomes 0.75.
    speed = Math.max(0.75f, Math.min(3.0f, speed));
    // The fill loop's re-post delay follows the new speed too.
    this.speed = speed;
    // setTempo is called only when the value differs.
    if (chunkBuffer.stretcher.tempo != speed) {
      chunkBuffer.stretcher.setTempo(speed);
    }
  }

  /**
   * Holds, for one player, the bytes still to write, the stretcher's state, scratch arrays for MP3
   * decoding and the bookkeeping for position reports.
   */
  public class PlaybackBuffer {
    public final byte[] outBytes;
    public final Sonic stretcher = new Sonic(DEFAULT_SAMPLE_RATE, 1);
    /**
     * Decoded sample counts are clamped to this length, and only the left array is copied out.
     */
    public final short[] decodeLeft = new short[10440];
    public final short[] decodeRight = new short[10440];
    /**
     * Ready PCM byte arrays not yet written, played in list order; short writes are put back at
     * index 0.
     */
    public List<byte[]> pendingChunks = new ArrayList<>();
    /**
     * Output bytes per input byte of the last chunk that produced output, used to map written
     * bytes back to source bytes.
     */
    public float rateScale = 1;
    /**
     * Source PCM bytes of the current task that have been filled; restarts at 0 when a chunk of
     * another task arrives.
     */
    public long bytesPlayed = 0;
    public AudioChunk currentChunk;

    public PlaybackBuffer(int minBufferSize) {
      this.outBytes = new byte[minBufferSize];
      MP3Decoder.init();
    }

    public static boolean fillBuffer(PlaybackBuffer buf, SpeechPipeline stream, ByteBuffer buffer) throws IOException {
      // Leftovers go first. One larger than the space left is split: with 100 bytes free and a
      // 300-byte leftover, 100 are put and 200 go back to the front, and the loop stops because
      // the buffer is full.
      while (buf.pendingChunks.size() > 0) {
        byte[] pendingBuffer = buf.pendingChunks.remove(0);
        int writeSize = Math.min(buffer.remaining(), pendingBuffer.length);
        buffer.put(pendingBuffer, 0, writeSize);
        if (writeSize < pendingBuffer.length) {
          int remain = pendingBuffer.length - writeSize;
          byte[] saveArray = new byte[remain];
          System.arraycopy(pendingBuffer, writeSize, saveArray, 0, saveArray.length);
          buf.pendingChunks.add(0, saveArray);
          break;
        }
      }
      while (buffer.remaining() > 0) {
        AudioChunk chunk = null;
        // Head frames are dropped until startPoint.consume accepts one, which stays queued as
        // chunk; nothing is taken while the pipeline is buffering.
        while (!stream.pendingFrames.isEmpty() && !stream.isBuffering()) {
          chunk = stream.pendingFrames.peekFirst();
          if (stream.startPoint != null && stream.startPoint.consume(chunk)) {
            break;
          }
          try {
            stream.pendingFrames.removeFirst();
          } catch (NoSuchElementException e) {
            // already gone
          }
          chunk = null;
        }
        // When the next chunk starts another chapter, the rest of a partly filled buffer is padded
        // with silence and filling stops, so one write never holds two chapters.
        if (buffer.position() > 0 && chunk != null && buf.currentChunk != null && chunk.task.chapter != buf.currentChunk.task.chapter) {
          byte[] padding = new byte[buffer.remaining()];
          buffer.put(padding); // chapter end
          break;
        }
        // The head is now taken off the queue; it is the frame the skip loop left in place.
        if (!stream.pendingFrames.isEmpty() && !stream.isBuffering()) {
          chunk = stream.pendingFrames.removeFirst();
        } else {
          chunk = null;
        }
        // With no frame ready the fill ends with whatever is already in the buffer.
        if (chunk == null) break;
        // Progress restarts whenever the chunk belongs to a different task.
        if (buf.currentChunk == null || chunk.task != buf.currentChunk.task) {
          buf.bytesPlayed = 0;
        }
        buf.currentChunk = chunk;
        Buffer data = new Buffer();
        data.write(chunk.data);
        // MP3 data is decoded in fixed 522-byte reads, and each decoded left-channel block is
        // written to output as 16-bit little-endian PCM.
        if (chunk.format == TtsEngine.AudioFormat.mp3) {
          Buffer output = new Buffer();
          byte[] mp3Bytes = new byte[522];
          while (true) {
            int len = data.read(mp3Bytes);
            if (len <= 0) break;
            int sampleCount = MP3Decoder.decode(mp3Bytes, len, buf.decodeLeft, buf.decodeRight);
            if (sampleCount > 0) {
              sampleCount = Math.min(sampleCount, buf.decodeLeft.length);
              // asShortBuffer keeps this order, and its put leaves pcm's own position at 0, so the
              // whole block is written.
              ByteBuffer pcm = ByteBuffer.allocate(sampleCount * 2).order(ByteOrder.LITTLE_ENDIAN);
              pcm.asShortBuffer().put(buf.decodeLeft, 0, sampleCount);
              try {
                output.write(pcm);
              } catch (IOException e) {
                e.printStackTrace();
              }
            }
          }
          data = output;
        }
        // Encoded bytes over PCM bytes, times 256: 4000 MP3 bytes decoding to 64000 PCM bytes give
        // 16, and raw PCM gives 256.
        chunk.task.fallbackKbps = chunk.data.length * 256f / data.size();
        if (chunk.getProgress() > 0) {
          // Resuming part-way skips that share of the PCM, rounded down to even so samples stay
          // aligned: 10003 bytes at 0.5 give 5001, then 5000.
          int skipped = (int) (data.size() * chunk.getProgress()) / 2 * 2;
          data.skip(skipped);
        }
        // Measured after the skip, so rateScale compares output with the audio actually fed in.
        long totalLength = data.size();
        byte[] bytes = data.readByteArray();
        Buffer output = new Buffer();

        // append the 16-bit little-endian samples to the stretcher input
        Sonic stretcher = buf.stretcher;
        int byteCount = bytes.length;
        int frameCount = byteCount / (stretcher.channels * 2);
        int required = stretcher.numInputSamples + frameCount;
        int inputSize = stretcher.inputBufferSize;
        if (required > inputSize) {
          // Growth is half the old size plus the new frames: size 1000 with 800 frames arriving
          // becomes 2300.
          stretcher.inputBufferSize = (inputSize >> 1) + frameCount + inputSize;
          stretcher.inputSamples = stretcher.resize(stretcher.inputSamples, stretcher.inputBufferSize);
        }
        int inputPos = stretcher.numInputSamples * stretcher.channels;
        for (int bytePos = 0; bytePos + 1 < byteCount; bytePos += 2) {
          // The low byte is masked and the high byte shifted with its sign; because of the loop
          // bound an odd final byte is dropped.
          stretcher.inputSamples[inputPos] = (short) (bytes[bytePos] & 0xff | bytes[bytePos + 1] << 8);
          inputPos++;
        }
        stretcher.numInputSamples += frameCount;

        // change the speed of the buffered input
        int originalOutputFill = stretcher.outputFill;
        // Tempo is divided by pitch because the pitch step later changes duration again.
        float speedRatio = stretcher.tempo / stretcher.pitch;
        float rate = stretcher.rate;
        if (!stretcher.useChordPitch) {
          rate *= stretcher.pitch;
        }
        double ratio = speedRatio;
        // A ratio within 0.00001 of 1 passes samples straight to output and empties the input.
        if (!(ratio > 1.00001) && !(ratio < 0.99999)) {
          stretcher.copyToOutput(stretcher.inputSamples, 0, stretcher.numInputSamples);
          stretcher.numInputSamples = 0;
        } else {
          int inputCount = stretcher.numInputSamples;
          // A pitch period can only be found with at least maxRequired samples, so shorter input
          // waits for the next chunk.
          if (inputCount >= stretcher.maxRequired) {
            int position = 0;
            do {
              // Samples owed from an earlier period step are copied unchanged, at most maxRequired
              // per pass.
              int toCopy = stretcher.remainingInputToCopy;
              if (toCopy > 0) {
                int copyCount = stretcher.maxRequired;
                if (toCopy <= copyCount) {
                  copyCount = toCopy;
                }
                stretcher.copyToOutput(stretcher.inputSamples, position, copyCount);
                stretcher.remainingInputToCopy -= copyCount;
                position += copyCount;
              } else {
                int period = stretcher.findPitchPeriod(stretcher.inputSamples, position, true);
                short[] samples = stretcher.inputSamples;
                if (ratio > 1.0) {
                  // speed up: skip pitch periods
                  int newSamples;
                  // At 3.0 with a period of 100, 50 samples are made while position moves 150. At
                  // 1.5, 100 samples replace 200 and the next 100 are copied, so 300 in give 200
                  // out.
                  if (speedRatio >= 2.0f) {
                    newSamples = (int) (period / (speedRatio - 1.0f));
                  } else {
                    stretcher.remainingInputToCopy = (int) ((2.0f - speedRatio) * period / (speedRatio - 1.0f));
                    newSamples = period;
                  }
                  stretcher.enlargeOutputBuffer(newSamples);
                  stretcher.overlapAdd(newSamples, stretcher.channels, stretcher.outputSamples, stretcher.outputFill,
                      samples, position, samples, position + period);
                  stretcher.outputFill += newSamples;
                  position = period + newSamples + position;
                } else {
                  // slow down: repeat pitch periods
                  int newSamples;
                  // At 0.75 with a period of 100, 200 samples are made while position moves 100,
                  // then 200 are copied, so 300 in give 400 out.
                  if (speedRatio < 0.5f) {
                    newSamples = (int) (period * speedRatio / (1.0f - speedRatio));
                  } else {
                    stretcher.remainingInputToCopy = (int) ((2.0f * speedRatio - 1.0f) * period / (1.0f - speedRatio));
                    newSamples = period;
                  }
                  int total = period + newSamples;
                  stretcher.enlargeOutputBuffer(total);
                  stretcher.copySamples(stretcher.outputSamples, stretcher.outputFill, samples, position, period);
                  stretcher.overlapAdd(newSamples, stretcher.channels, stretcher.outputSamples, stretcher.outputFill + period,
                      samples, position + period, samples, position);
                  stretcher.outputFill += total;
                  position += newSamples;
                }
              }
            } while (stretcher.maxRequired + position <= inputCount);
            // The unused tail moves to the front of the input to join the next chunk.
            int rest = stretcher.numInputSamples - position;
            short[] input = stretcher.inputSamples;
            stretcher.copySamples(input, 0, input, position, rest);
            stretcher.numInputSamples = rest;
          }
        }

        // change the pitch or the sample rate of the new output
        if (stretcher.useChordPitch) {
          // Only output made for this chunk, from originalOutputFill on, is moved to the pitch
          // buffer and reshaped period by period.
          if (stretcher.pitch != 1.0f && stretcher.outputFill != originalOutputFill) {
            stretcher.moveNewSamplesToPitchBuffer(originalOutputFill);
            int pitchPos;
            int period;
            for (pitchPos = 0; stretcher.numPitchSamples - pitchPos >= stretcher.maxRequired; pitchPos += period) {
              period = stretcher.findPitchPeriod(stretcher.pitchBuffer, pitchPos, false);
              int newPeriod = (int) (period / stretcher.pitch);
              stretcher.enlargeOutputBuffer(newPeriod);
              if (stretcher.pitch >= 1.0f) {
                int channels = stretcher.channels;
                short[] out = stretcher.outputSamples;
                int outPos = stretcher.outputFill;
                short[] pitchBuffer = stretcher.pitchBuffer;
                stretcher.overlapAdd(newPeriod, channels, out, outPos, pitchBuffer, pitchPos,
                    pitchBuffer, pitchPos + period - newPeriod);
              } else {
                // Below pitch 1 each period grows by separation samples: a linear cross-fade of
                // newPeriod samples between the period fading out from its start and the same
                // period fading in after a delay of separation.
                int separation = newPeriod - period;
                int channels = stretcher.channels;
                short[] out = stretcher.outputSamples;
                int outPos = stretcher.outputFill;
                short[] pitchBuffer = stretcher.pitchBuffer;
                for (int ch = 0; ch < channels; ch++) {
                  int outIndex = outPos * channels + ch;
                  int downIndex = pitchPos * channels + ch;
                  int upIndex = downIndex;
                  for (int t = 0; t < period + separation; t++) {
                    if (t < separation) {
                      out[outIndex] = (short) ((period - t) * pitchBuffer[downIndex] / period);
                      downIndex += channels;
                    } else {
                      if (t < period) {
                        int down = (period - t) * pitchBuffer[downIndex];
                        out[outIndex] = (short) (((t - separation) * pitchBuffer[upIndex] + down) / period);
                        downIndex += channels;
                      } else {
                        out[outIndex] = (short) ((t - separation) * pitchBuffer[upIndex] / period);
                      }
                      upIndex += channels;
                    }
                    outIndex += channels;
                  }
                }
              }
              stretcher.outputFill += newPeriod;
            }
            // Consumed pitch samples are dropped; the rest wait for the next chunk.
            stretcher.removePitchSamples(pitchPos);
          }
        } else if (rate != 1.0f) {
          int oldRate = stretcher.sampleRate;
          int newRate;
          // Both rates are halved together until neither exceeds 16384, keeping
          // position-times-rate products within int range: 16000 and a rate of 0.5 give 32000,
          // then 8000 and 16000.
          for (newRate = (int) (oldRate / rate); newRate > 16384 || oldRate > 16384; newRate >>= 1, oldRate >>= 1) {
            // scale both rates down to keep the products in range
          }
          if (stretcher.outputFill != originalOutputFill) {
            stretcher.moveNewSamplesToPitchBuffer(originalOutputFill);
            int pitchPos;
            for (pitchPos = 0; pitchPos < stretcher.numPitchSamples - 1; pitchPos++) {
              int nextOldPosition;
              int newPosition;
              while (true) {
                nextOldPosition = stretcher.oldRatePosition + 1;
                newPosition = stretcher.newRatePosition;
                // Output samples are made for this input position until the next input position,
                // scaled by newRate, no longer passes the output position scaled by oldRate.
                if (nextOldPosition * newRate <= newPosition * oldRate) {
                  break;
                }
                stretcher.enlargeOutputBuffer(1);
                for (int ch = 0; ch < stretcher.channels; ch++) {
                  int channels = stretcher.channels;
                  short[] out = stretcher.outputSamples;
                  int outIndex = stretcher.outputFill * channels + ch;
                  short[] pitchBuffer = stretcher.pitchBuffer;
                  int inIndex = channels * pitchPos + ch;
                  int newScaled = stretcher.newRatePosition * oldRate;
                  int oldPosition = stretcher.oldRatePosition;
                  int nextScaled = (oldPosition + 1) * newRate;
                  int left = nextScaled - newScaled - 1;
                  int width = nextScaled - oldPosition * newRate;
                  int total = 0;
                  int overflow = 0;
                  // 12-tap sinc interpolation
                  for (int tap = 0; tap < 12; tap++) {
                    int tapBase = tap * 50;
                    int scaled = left * 50;
                    int tableIndex = scaled / width + tapBase;
                    int fraction = tapBase * width + scaled - tableIndex * width;
                    short[] table = Sonic.SINC_TABLE;
                    short low = table[tableIndex];
                    // The tap weight is interpolated linearly between two neighbouring entries of
                    // SINC_TABLE.
                    int weight = (table[tableIndex + 1] * fraction + (width - fraction) * low << 1) / width;
                    int value = pitchBuffer[stretcher.channels * tap + inIndex] * weight;
                    int oldSign = stretcher.sign(total);
                    total += value;
                    // A sign change caused by adding a value of the old sign means the sum
                    // wrapped; overflow counts the direction, and any net overflow clamps the
                    // sample to the 16-bit limit.
                    if (oldSign != stretcher.sign(total) && stretcher.sign(value) == oldSign) {
                      overflow += oldSign;
                    }
                  }
                  out[outIndex] = overflow > 0 ? (short) 32767
                      : overflow < 0 ? (short) -32768 : (short) (total >> 16);
                }
                stretcher.newRatePosition++;
                stretcher.outputFill++;
              }
              stretcher.oldRatePosition = nextOldPosition;
              // Both positions wrap to 0 after a full cycle of oldRate input samples; a message is
              // printed if the output count does not match newRate.
              if (stretcher.oldRatePosition == oldRate) {
                stretcher.oldRatePosition = 0;
                if (newPosition != newRate) {
                  System.out.printf("Assertion failed: newRatePosition != newSampleRate\n");
                }
                stretcher.newRatePosition = 0;
              }
            }
            stretcher.removePitchSamples(pitchPos);
          }
        }

        // apply the volume to the new output
        float volume = stretcher.volume;
        if (volume != 1.0f) {
          short[] out = stretcher.outputSamples;
          int count = stretcher.outputFill - originalOutputFill;
          // Volume becomes fixed point with 4096 as 1.0: 0.5 gives 2048 and turns a sample of 1000
          // into 500.
          int scale = (int) (volume * 4096.0f);
          int channels = stretcher.channels;
          int sampleIndex = originalOutputFill * channels;
          int end = count * channels + sampleIndex;
          for (; sampleIndex < end; sampleIndex++) {
            int value = out[sampleIndex] * scale >> 12;
            if (value > 32767) {
              value = 32767;
            } else if (value < -32767) {
              value = -32767;
            }
            out[sampleIndex] = (short) value;
          }
        }

        // All stretcher output is drained in blocks of outBytes length as little-endian bytes,
        // with the remainder shifted to the front; 2048 bytes take 1024 frames per pass.
        while (true) {
          byte[] outBytes = buf.outBytes;
          int numFrames = outBytes.length / (2 * stretcher.channels);
          int readTotal = 0;
          if (stretcher.outputFill != 0 && numFrames != 0) {
            int framesTaken = stretcher.outputFill > numFrames ? numFrames : stretcher.outputFill;
            int remain = stretcher.outputFill - framesTaken;
            for (int xPos = 0; xPos < framesTaken * stretcher.channels; xPos++) {
              short sample = stretcher.outputSamples[xPos];
              outBytes[xPos << 1] = (byte) (sample & 0xff);
              outBytes[(xPos << 1) + 1] = (byte) (sample >> 8);
            }
            stretcher.copySamples(stretcher.outputSamples, 0, stretcher.outputSamples, framesTaken, remain);
            stretcher.outputFill = remain;
            readTotal = framesTaken * 2 * stretcher.channels;
          }
          if (readTotal > 0) {
            output.write(buf.outBytes, 0, readTotal);
          } else break;
        }
        int decodeLength = (int) output.size();
        // For example, 32000 input bytes producing 16000 output bytes at double speed give 0.5.
        // Input the stretcher holds back with no output yet keeps the last scale.
        if (decodeLength > 0) {
          buf.rateScale = decodeLength * 1f / totalLength;
        }
        data = output;

        byte[] toPut = data.readByteArray();
        // What fits goes into the buffer and the rest is queued; the buffer is then full, so the
        // loop ends.
        int use = Math.min(decodeLength, buffer.remaining());
        byte[] head = new byte[use];
        System.arraycopy(toPut, 0, head, 0, head.length);
        buffer.put(head);
        if (decodeLength > use) {
          byte[] tail = new byte[decodeLength - use];
          System.arraycopy(toPut, use, tail, 0, tail.length);
          buf.pendingChunks.add(tail);
        }
      }
      int pos = buffer.position();
      // Written bytes are divided by rateScale to count source bytes: 2048 bytes at 0.5 add 4096.
      // The count includes leftovers and padding in the buffer.
      buf.bytesPlayed += (int) (pos / buf.rateScale);
      if (buf.currentChunk != null && !buf.outer().progressBlocked) {
        // Position in whole seconds: 64000 source bytes give 2.
        buf.outer().stateCallback.updatePosition(
            buf.bytesPlayed / 2 / DEFAULT_SAMPLE_RATE,
            buf.currentChunk
        );
      }
      // Per the 32-bytes-per-millisecond rate, more than one millisecond of audio counts as
      // playable.
      return pos > 32;
    }

    /**
     * Lets the static fillBuffer reach the player's flag and callback through its buf argument.
     */
    private TtsPlayer outer() {
      return TtsPlayer.this;
    }
  }
}
