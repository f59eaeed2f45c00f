// Replacement for the Sonic time stretcher (Bill Cox's Sonic algorithm; the class the code names
// as com.valvorio.reader.tsdq.sonic.Sonic and app.audio.AudioStretcher is not served). Written
// from its callers: TextPlayer uses setSpeed / writeShortToStream / readShortFromStream, and
// TtsPlayer inlines the stream processing and so uses the public fields and helpers below.
// Speed (tempo) and volume are applied here; pitch and rate stay 1 (nothing sets them), and the
// fields exist for TtsPlayer's inlined code.
package com.valvorio.reader.tsdq.sonic;

/**
 * Frames written by writeShortToStream are appended to inputSamples and processed at once. When
 * tempo over pitch differs from 1, changeSpeed works while at least maxRequired frames remain: it
 * finds each pitch period by average magnitude difference (on a downsampled copy, refined near the
 * coarse result, when there are several channels or the rate is at least 8000 Hz), then drops or
 * repeats one period cross-faded by overlapAdd. Otherwise input is copied straight through. Volume
 * scales in fixed point, 4096 being 1.0, clipped to ±32767. Unprocessed frames move to the head of
 * inputSamples, and readShortFromStream drains outputSamples from the front.
 */
public class Sonic {
    private static final int MIN_PITCH = 65;
    private static final int MAX_PITCH = 400;
    private static final int AMDF_FREQ = 4000;

    /** Windowed sinc, 12 taps of 50 points each (plus the end point), peak 32767. */
    public static final short[] SINC_TABLE = new short[601];

    static {
        for (int i = 0; i < SINC_TABLE.length; i++) {
            double x = (i - 300) / 50.0;
            double sinc = x == 0 ? 1.0 : Math.sin(Math.PI * x) / (Math.PI * x);
            double window = 0.5 + 0.5 * Math.cos(Math.PI * x / 6.0);
            SINC_TABLE[i] = (short) Math.round(32767 * sinc * window);
        }
    }

    public short[] inputSamples;
    public short[] outputSamples;
    public short[] pitchBuffer;
    private short[] downSampleBuffer;
    public float tempo = 1.0f;
    public float volume = 1.0f;
    public float pitch = 1.0f;
    public float rate = 1.0f;
    public boolean useChordPitch = false;
    public int oldRatePosition;
    public int newRatePosition;
    public int channels;
    public int sampleRate;
    public int inputBufferSize;
    private int pitchBufferSize;
    private int outputBufferSize;
    public int numInputSamples;
    public int outputFill;
    public int numPitchSamples;
    private int minPeriod;
    private int maxPeriod;
    public int maxRequired;
    public int remainingInputToCopy;
    private int prevPeriod;
    private int prevMinDiff;
    private int minDiff;
    private int maxDiff;

    public Sonic(int sampleRate, int channels) {
        this.sampleRate = sampleRate;
        this.channels = channels;
        minPeriod = sampleRate / MAX_PITCH;
        maxPeriod = sampleRate / MIN_PITCH;
        maxRequired = 2 * maxPeriod;
        inputBufferSize = maxRequired;
        inputSamples = new short[maxRequired * channels];
        outputBufferSize = maxRequired;
        outputSamples = new short[maxRequired * channels];
        pitchBufferSize = maxRequired;
        pitchBuffer = new short[maxRequired * channels];
        downSampleBuffer = new short[maxRequired];
    }

    public void setTempo(float tempo) {
        this.tempo = tempo;
    }

    public void setSpeed(float speed) {
        this.tempo = speed;
    }

    public short[] resize(short[] oldArray, int newLength) {
        newLength *= channels;
        short[] newArray = new short[newLength];
        System.arraycopy(oldArray, 0, newArray, 0, Math.min(oldArray.length, newLength));
        return newArray;
    }

    /** Copies n frames (all channels) from src at srcPos to dst at dstPos. */
    public void copySamples(short[] dst, int dstPos, short[] src, int srcPos, int n) {
        System.arraycopy(src, srcPos * channels, dst, dstPos * channels, n * channels);
    }

    public void enlargeOutputBuffer(int numSamples) {
        if (outputFill + numSamples > outputBufferSize) {
            outputBufferSize += (outputBufferSize >> 1) + numSamples;
            outputSamples = resize(outputSamples, outputBufferSize);
        }
    }

    public void copyToOutput(short[] samples, int position, int numSamples) {
        enlargeOutputBuffer(numSamples);
        copySamples(outputSamples, outputFill, samples, position, numSamples);
        outputFill += numSamples;
    }

    public void moveNewSamplesToPitchBuffer(int originalOutputFill) {
        int numSamples = outputFill - originalOutputFill;
        if (numPitchSamples + numSamples > pitchBufferSize) {
            pitchBufferSize += (pitchBufferSize >> 1) + numSamples;
            pitchBuffer = resize(pitchBuffer, pitchBufferSize);
        }
        copySamples(pitchBuffer, numPitchSamples, outputSamples, originalOutputFill, numSamples);
        outputFill = originalOutputFill;
        numPitchSamples += numSamples;
    }

    public void removePitchSamples(int numSamples) {
        if (numSamples == 0) {
            return;
        }
        copySamples(pitchBuffer, 0, pitchBuffer, numSamples, numPitchSamples - numSamples);
        numPitchSamples -= numSamples;
    }

    public int sign(int value) {
        return value >= 0 ? 1 : -1;
    }

    /** Cross-fades numSamples frames: rampDown fades out while rampUp fades in. */
    public void overlapAdd(int numSamples, int numChannels, short[] out, int outPos,
                           short[] rampDown, int rampDownPos, short[] rampUp, int rampUpPos) {
        for (int ch = 0; ch < numChannels; ch++) {
            int o = outPos * numChannels + ch;
            int u = rampUpPos * numChannels + ch;
            int d = rampDownPos * numChannels + ch;
            for (int t = 0; t < numSamples; t++) {
                out[o] = (short) ((rampDown[d] * (numSamples - t) + rampUp[u] * t) / numSamples);
                o += numChannels;
                d += numChannels;
                u += numChannels;
            }
        }
    }

    private void downSampleInput(short[] samples, int position, int skip) {
        int numSamples = maxRequired / skip;
        int samplesPerValue = channels * skip;
        position *= channels;
        for (int i = 0; i < numSamples; i++) {
            int value = 0;
            for (int j = 0; j < samplesPerValue; j++) {
                value += samples[position + i * samplesPerValue + j];
            }
            downSampleBuffer[i] = (short) (value / samplesPerValue);
        }
    }

    private int findPitchPeriodInRange(short[] samples, int position, int minP, int maxP) {
        int bestPeriod = 0;
        int worstPeriod = 255;
        int min = 1;
        int max = 0;
        for (int period = minP; period <= maxP; period++) {
            int diff = 0;
            for (int i = 0; i < period; i++) {
                short s = samples[position + i];
                short p = samples[position + period + i];
                diff += s >= p ? s - p : p - s;
            }
            if (diff * bestPeriod < min * period) {
                min = diff;
                bestPeriod = period;
            }
            if (diff * worstPeriod > max * period) {
                max = diff;
                worstPeriod = period;
            }
        }
        minDiff = min / bestPeriod;
        maxDiff = max / worstPeriod;
        return bestPeriod;
    }

    private boolean prevPeriodBetter(boolean preferNewPeriod) {
        if (minDiff == 0 || prevPeriod == 0) {
            return false;
        }
        if (preferNewPeriod) {
            if (maxDiff > minDiff * 3) {
                return false;
            }
            return minDiff * 2 > prevMinDiff * 3;
        }
        return minDiff > prevMinDiff;
    }

    /** The pitch period (in frames) of the signal at position, by average magnitude difference. */
    public int findPitchPeriod(short[] samples, int position, boolean preferNewPeriod) {
        int period;
        int skip = sampleRate > AMDF_FREQ ? sampleRate / AMDF_FREQ : 1;
        if (channels == 1 && skip == 1) {
            period = findPitchPeriodInRange(samples, position, minPeriod, maxPeriod);
        } else {
            downSampleInput(samples, position, skip);
            period = findPitchPeriodInRange(downSampleBuffer, 0, minPeriod / skip, maxPeriod / skip);
            if (skip != 1) {
                period *= skip;
                int minP = Math.max(minPeriod, period - (skip << 2));
                int maxP = Math.min(maxPeriod, period + (skip << 2));
                if (channels == 1) {
                    period = findPitchPeriodInRange(samples, position, minP, maxP);
                } else {
                    downSampleInput(samples, position, 1);
                    period = findPitchPeriodInRange(downSampleBuffer, 0, minP, maxP);
                }
            }
        }
        int result = prevPeriodBetter(preferNewPeriod) ? prevPeriod : period;
        prevMinDiff = minDiff;
        prevPeriod = period;
        return result;
    }

    private void changeSpeed(float speed) {
        if (numInputSamples < maxRequired) {
            return;
        }
        int position = 0;
        do {
            if (remainingInputToCopy > 0) {
                int n = Math.min(maxRequired, remainingInputToCopy);
                copyToOutput(inputSamples, position, n);
                remainingInputToCopy -= n;
                position += n;
            } else {
                int period = findPitchPeriod(inputSamples, position, true);
                int newSamples;
                if (speed > 1.0f) {
                    if (speed >= 2.0f) {
                        newSamples = (int) (period / (speed - 1.0f));
                    } else {
                        newSamples = period;
                        remainingInputToCopy = (int) (period * (2.0f - speed) / (speed - 1.0f));
                    }
                    enlargeOutputBuffer(newSamples);
                    overlapAdd(newSamples, channels, outputSamples, outputFill,
                            inputSamples, position, inputSamples, position + period);
                    outputFill += newSamples;
                    position += period + newSamples;
                } else {
                    if (speed < 0.5f) {
                        newSamples = (int) (period * speed / (1.0f - speed));
                    } else {
                        newSamples = period;
                        remainingInputToCopy = (int) (period * (2.0f * speed - 1.0f) / (1.0f - speed));
                    }
                    enlargeOutputBuffer(period + newSamples);
                    copySamples(outputSamples, outputFill, inputSamples, position, period);
                    overlapAdd(newSamples, channels, outputSamples, outputFill + period,
                            inputSamples, position + period, inputSamples, position);
                    outputFill += period + newSamples;
                    position += newSamples;
                }
            }
        } while (position + maxRequired <= numInputSamples);
        copySamples(inputSamples, 0, inputSamples, position, numInputSamples - position);
        numInputSamples -= position;
    }

    private void processStreamInput() {
        int originalOutputFill = outputFill;
        float speed = tempo / pitch;
        if (speed > 1.00001f || speed < 0.99999f) {
            changeSpeed(speed);
        } else {
            copyToOutput(inputSamples, 0, numInputSamples);
            numInputSamples = 0;
        }
        if (volume != 1.0f) {
            int scale = (int) (volume * 4096.0f);
            for (int i = originalOutputFill * channels; i < outputFill * channels; i++) {
                int value = (outputSamples[i] * scale) >> 12;
                outputSamples[i] = (short) Math.max(-32767, Math.min(32767, value));
            }
        }
    }

    /** Adds numSamples frames of input and processes what can be processed. */
    public void writeShortToStream(short[] samples, int numSamples) {
        if (numInputSamples + numSamples > inputBufferSize) {
            inputBufferSize += (inputBufferSize >> 1) + numSamples;
            inputSamples = resize(inputSamples, inputBufferSize);
        }
        copySamples(inputSamples, numInputSamples, samples, 0, numSamples);
        numInputSamples += numSamples;
        processStreamInput();
    }

    /** Takes up to maxSamples frames of output; returns how many were taken. */
    public int readShortFromStream(short[] samples, int maxSamples) {
        int numSamples = Math.min(outputFill, maxSamples);
        if (numSamples == 0) {
            return 0;
        }
        copySamples(samples, 0, outputSamples, 0, numSamples);
        copySamples(outputSamples, 0, outputSamples, numSamples, outputFill - numSamples);
        outputFill -= numSamples;
        return numSamples;
    }
}
