/*
 * Renders a burst description as a static 44.1 kHz, 16-bit stereo AudioTrack and returns it with
 * its length in frames. Each buildTrack sizes one interleaved buffer from per-bit budgets. It then
 * writes a prelude, a wake-up pulse, a calibration pattern, a header and the payload on the signal
 * channel, each bit being a silent gap followed by one four-frame tone cycle. The write helpers
 * return the frames they filled, so a shared cursor advances by their sum. The other channel gets
 * a tone from the end of the prelude to the end of the payload, and is then negated in place.
 */
package co.ralderia.sensy.infrared.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Pair;

import java.util.List;

public class PWMAudioTrackBuilder {
    /**
     * Must equal what writeCalibration writes, four pairs of zero (8 frames) and one (12 frames),
     * 4 × 20 = 80, because that method returns this constant instead of the sum.
     */
    private static final int calibrationPeriod = 16 * 5;
    /**
     * A per-bit budget used only to size the buffer; since it exceeds onePeriod (12), every buffer
     * has spare frames that end as trailing silence.
     */
    private static final int bitPeriod = 16;
    private static final int zeroPeriod = 8;
    private static final int onePeriod = 12;
    private static final int wakeUpOffTime = 12;
    private static final int oneOnTime = 4;
    private static final int oneOffTime = 8;
    private static final int zeroOnTime = 4;
    private static final int zeroOffTime = 4;
    private static final int numChannels = 2;
    private static final int signalChannel = 0;
    private static final int toneChannel = 1;
    private static final int wakeUpOnTime = 2 * 16;
    private static final int onSeparator = 4;
    private static final int offSeparator = 20;
    public static final int preludeLength = 2000;
    public static final int postludeLength = 600;

    /**
     * Timing-burst form: each entry is multiplied by the carrier period T and sent as 16 bits
     * after a two-value header. A frequency of zero throws ArithmeticException in the division
     * below.
     */
    public static Pair<AudioTrack, Integer> buildTrack(int frequency, int[] dataBurst) {
        final int T = 1000000 / frequency;

        // Rounds an odd count up by one so the header can carry a whole pair count: 3 entries
        // become 4, sent as 2 pairs.
        int transmitLength = dataBurst.length + (dataBurst.length % 2 == 0 ? 0 : 1);

        // Every header and payload bit is budgeted at bitPeriod samples
        int headerPeriod = calibrationPeriod + offSeparator + onSeparator + (2 * bitPeriod * bitPeriod) + offSeparator + onSeparator;
        int payloadPeriod = transmitLength * bitPeriod * bitPeriod;
        // For a two-entry burst: 2000 + 32 + 12 + 4 + 640 (header) + 512 (payload) + 20 + 600 =
        // 3820 frames, about 87 ms.
        int totalTrackLength = preludeLength + wakeUpOnTime + wakeUpOffTime + onSeparator + headerPeriod + payloadPeriod + offSeparator + postludeLength;

        short[] stream = new short[totalTrackLength * numChannels];

        int[] header = new int[] {T, transmitLength / 2};
        int[] transmitData = new int[transmitLength];
        for (int i = 0; i < transmitLength; i++) {
            // The padding entry is 1000 periods, e.g. 26000 at T = 26 (38000 Hz); writeSequence
            // sends only the low 16 bits of each value.
            transmitData[i] = ((i < dataBurst.length) ? dataBurst[i] : 1000) * T;
        }

        // x is the frame cursor; adding each helper's returned count keeps every segment directly
        // after the previous one.
        int x = 0;
        x += writeSilence(stream, numChannels, signalChannel, x, preludeLength);
        x += writeTone(stream, numChannels, signalChannel, x, wakeUpOnTime);
        x += writeSilence(stream, numChannels, signalChannel, x, wakeUpOffTime);
        x += writeTone(stream, numChannels, signalChannel, x, onSeparator);
        x += writeCalibration(stream, numChannels, signalChannel, x);
        x += writeSilence(stream, numChannels, signalChannel, x, offSeparator);
        x += writeTone(stream, numChannels, signalChannel, x, onSeparator);
        x += writeSequence(stream, numChannels, signalChannel, x, header);
        x += writeSilence(stream, numChannels, signalChannel, x, offSeparator);
        x += writeTone(stream, numChannels, signalChannel, x, onSeparator);
        x += writeSequence(stream, numChannels, signalChannel, x, transmitData);
        // Recorded before the closing separator so the tone channel stops where the payload ends.
        int payloadEnd = x;
        x += writeSilence(stream, numChannels, signalChannel, x, offSeparator);
        // The remainder is the postlude plus the slack of bits written shorter than bitPeriod, so
        // it is never below postludeLength.
        writeSilence(stream, numChannels, signalChannel, x, totalTrackLength - x);

        writeSilence(stream, numChannels, toneChannel, 0, preludeLength);
        writeTone(stream, numChannels, toneChannel, preludeLength, payloadEnd - preludeLength);
        writeSilence(stream, numChannels, toneChannel, payloadEnd, totalTrackLength - payloadEnd);

        // With source and destination both toneChannel this negates that channel in place, turning
        // 0, MAX, 0, -MAX into 0, -MAX, 0, MAX.
        generateFlipped(stream, numChannels, toneChannel, toneChannel, totalTrackLength);


        // Buffer size is in bytes: frames × 2 channels × 2 bytes per sample; in MODE_STATIC the
        // data is written once, before play.
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, totalTrackLength * numChannels * 2, AudioTrack.MODE_STATIC);
        track.write(stream, 0, totalTrackLength * numChannels);

        return new Pair<>(track, totalTrackLength);
    }

    /**
     * Byte form: the header is one byte giving the number of bursts, and the bursts follow back to
     * back with no length or separator between them. An empty list gives header 0 and no payload.
     */
    public static Pair<AudioTrack, Integer> buildTrack(List<byte[]> dataBursts) {
        int transmitBytes = 0;
        for (byte[] dataBurst : dataBursts) {
            transmitBytes += dataBurst.length;
        }

        int calibrationPeriod = PWMAudioTrackBuilder.calibrationPeriod;
        int bitPeriod = PWMAudioTrackBuilder.bitPeriod;

        // Every payload bit is budgeted at bitPeriod samples
        int minPayloadPeriod = transmitBytes * 8 * bitPeriod;

        // Bursts of 3 and 5 bytes give 1024 payload frames and 2000 + 32 + 12 + 4 + 80 + 20 + 4 +
        // 128 + 20 + 4 + 1024 + 20 + 600 = 3948 frames.
        int minTrackLength = preludeLength + wakeUpOnTime + wakeUpOffTime + onSeparator + calibrationPeriod + offSeparator + onSeparator + (8 * bitPeriod) + offSeparator + onSeparator + minPayloadPeriod + offSeparator + postludeLength;

        short[] stream = new short[minTrackLength * numChannels];

        byte[] header = new byte[] {(byte)dataBursts.size()};
        byte[] transmitData = new byte[transmitBytes];
        int pos = 0;
        for (byte[] dataBurst : dataBursts) {
            System.arraycopy(dataBurst, 0, transmitData, pos, dataBurst.length);
            pos += dataBurst.length;
        }

        int x = 0;
        x += writeSilence(stream, numChannels, signalChannel, x, preludeLength);
        x += writeTone(stream, numChannels, signalChannel, x, wakeUpOnTime);
        x += writeSilence(stream, numChannels, signalChannel, x, wakeUpOffTime);
        x += writeTone(stream, numChannels, signalChannel, x, onSeparator);
        x += writeCalibration(stream, numChannels, signalChannel, x);
        x += writeSilence(stream, numChannels, signalChannel, x, offSeparator);
        x += writeTone(stream, numChannels, signalChannel, x, onSeparator);
        x += writeSequence(stream, numChannels, signalChannel, x, header);
        x += writeSilence(stream, numChannels, signalChannel, x, offSeparator);
        x += writeTone(stream, numChannels, signalChannel, x, onSeparator);
        x += writeSequence(stream, numChannels, signalChannel, x, transmitData);
        int payloadEnd = x;
        x += writeSilence(stream, numChannels, signalChannel, x, offSeparator);
        writeSilence(stream, numChannels, signalChannel, x, minTrackLength - x);

        writeSilence(stream, numChannels, toneChannel, 0, preludeLength);
        writeTone(stream, numChannels, toneChannel, preludeLength, payloadEnd - preludeLength);
        writeSilence(stream, numChannels, toneChannel, payloadEnd, minTrackLength - payloadEnd);

        generateFlipped(stream, numChannels, toneChannel, toneChannel, minTrackLength);


        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, minTrackLength * numChannels * 2, AudioTrack.MODE_STATIC);
        track.write(stream, 0, minTrackLength * numChannels);

        return new Pair<>(track, minTrackLength);
    }

    /**
     * Writes each frame's negated srcChannel sample into dstChannel. length is the channel stride,
     * x walks the source indices, and x - srcChannel + dstChannel is the same frame's destination
     * slot.
     */
    public static void generateFlipped(short[] stream, int length, int srcChannel, int dstChannel, int totalTrackLength) {
        for (int i = 0, x = srcChannel; i < totalTrackLength; i++, x+= length) {
            stream[x - srcChannel + dstChannel] = (short) -stream[x];
        }
    }

    private static int writeCalibration(short[] stream, int channelCount, int channel, int x) {
        for (int i = 0; i < 4; i++) {
            x += writeZero(stream, channelCount, channel, x);
            x += writeOne(stream, channelCount, channel, x);
        }

        return calibrationPeriod;
    }

    private static int writeOne(short[] stream, int channelCount, int channel, int x) {
        writeSilence(stream, channelCount, channel, x, oneOffTime);
        writeTone(stream, channelCount, channel, x + oneOffTime, oneOnTime);

        return onePeriod;
    }

    /**
     * Bits go out least significant first, 8 per byte; the sign extension of b never matters
     * because only 8 shifts are taken. Byte 2 (bits 0,1,0,0,0,0,0,0) takes 8 + 12 + 6 × 8 = 68
     * frames.
     */
    private static int writeSequence(short[] stream, int channelCount, int channel, int x, byte[] data) {
        int t = x;
        for (int i = 0; i < data.length; i++) {
            int b = data[i];
            for (int j = 0; j < 8; j++, b >>= 1) {
                int bit = b & 1;
                if (bit == 1) {
                    t += writeOne(stream, channelCount, channel, t);
                } else {
                    t += writeZero(stream, channelCount, channel, t);
                }
            }
        }

        return t - x;
    }

    private static int writeSequence(short[] stream, int channelCount, int channel, int x, int[] data) {
        int t = x;
        for (int i = 0; i < data.length; i++) {
            int b = data[i];
            for (int j = 0; j < 16; j++, b >>= 1) {
                int bit = b & 1;
                if (bit == 1) {
                    t += writeOne(stream, channelCount, channel, t);
                } else {
                    t += writeZero(stream, channelCount, channel, t);
                }
            }
        }

        return t - x;
    }

    /**
     * Turns frame x into interleaved index x × channelCount + channel and steps by channelCount,
     * so the other channel is untouched; returns period for the caller's cursor.
     */
    private static int writeSilence(short[] stream, int channelCount, int channel, int x, int period) {
        x *= channelCount;
        x += channel;
        for (int i = 0; i < period; i++, x += channelCount) {
            stream[x] = 0;
        }

        return period;
    }

    private static int writeTone(short[] stream, int channelCount, int channel, int x, int period) {
        // A four-sample cycle puts the tone at a quarter of the sample rate, 11025 Hz at 44100;
        // each call restarts the cycle, so every pulse begins at 0.
        short[] scale = new short[] {0, Short.MAX_VALUE, 0, -Short.MAX_VALUE};

        x *= channelCount;
        x += channel;
        for (int i = 0; i < period; i++, x += channelCount) {
            stream[x] = scale[i % scale.length];
        }

        return period;
    }

    /**
     * 4 silent frames then one tone cycle, 8 frames against 12 for a one; only the gap length
     * tells the two apart.
     */
    private static int writeZero(short[] stream, int channelCount, int channel, int x) {
        writeSilence(stream, channelCount, channel, x, zeroOffTime);
        writeTone(stream, channelCount, channel, x + zeroOffTime, zeroOnTime);

        return zeroPeriod;
    }
}
