/*
 * Renders a list of byte messages into a 44100 Hz, 16-bit, two-channel static AudioTrack using two
 * tone pitches. Channel 0 carries a long lead-in tone, then silence, a one-then-zero calibration
 * pair, a byte holding the message count, and every message byte, with each bit as 16 frames of
 * tone at one of two pitches. Channel 1 is silent during the lead-in, carries a tone while data
 * plays, is silent afterwards, and is then negated. buildTrack returns the track together with its
 * length in frames.
 */
package co.ralderia.sensy.infrared.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Pair;

import java.util.List;

public class FSKAudioTrackBuilder {
  public static final int postludeLength = 600;
  public static final int preludeLength = 22050;
  private static final int bitPeriod;
  private static final int calibrationPeriod = 32;
  private static final int numChannels = 2;
  private static final int offSeparator = 20;
  private static final int onSeparator = 4;
  private static final int onePeriod = 16;
  private static final int signalChannel = 0;
  private static final int toneChannel = 1;
  private static final int wakeUpOffTime = 444;
  private static final int wakeUpOnTime = 0;
  private static final int zeroPeriod = 16;
  private static final short[] waveSamples;

  static {
    // One eight-sample wave cycle: stepping by 1 repeats it every 8 frames and stepping by 2 every
    // 4, which at 44100 frames per second is 5512.5 Hz and 11025 Hz.
    waveSamples = new short[]{0, (short) Math.floor(23169.765625D), 32767, (short) Math.floor(23169.765625D), 0, (short) (-Math.floor(23169.765625D)), -32767, (short) (-Math.floor(23169.765625D))};
    bitPeriod = Math.max(onePeriod, zeroPeriod);
  }

  public static Pair<AudioTrack, Integer> buildTrack(List<byte[]> messages) {
    int dataLength = 0;
    for (byte[] message : messages) {
      dataLength += message.length;
    }
    // Length in frames; with one 12-byte message it is 128 + 8 + 22050 + 444 + 1536 + 20 + 600 =
    // 24786. Only 24210 frames are written before the tail, so the last 576 frames are silence.
    int length = bitPeriod * 8 + 8 + preludeLength + wakeUpOffTime + (bitPeriod * dataLength * 8 + offSeparator) + postludeLength;
    short[] dataBuffer = new short[length * numChannels];
    byte[] code = new byte[1];
    // The message count is sent first as one byte, so a count above 255 keeps only its low 8 bits.
    code[0] = (byte) messages.size();
    byte[] data = new byte[dataLength];
    int i = 0;
    for (byte[] message : messages) {
      System.arraycopy(message, 0, data, i, message.length);
      i += message.length;
    }
    int index = 0;
    index += writeTone(dataBuffer, numChannels, signalChannel, index, preludeLength);
    int preludeEnd = index;
    index += writeSilence(dataBuffer, numChannels, signalChannel, index, wakeUpOffTime);
    index += writeCalibration(dataBuffer, numChannels, signalChannel, index);
    index += writeSequence(dataBuffer, numChannels, signalChannel, index, code);
    index += writeSequence(dataBuffer, numChannels, signalChannel, index, data);
    int dataEnd = index;
    index += writeSilence(dataBuffer, numChannels, signalChannel, index, offSeparator);
    writeSilence(dataBuffer, numChannels, signalChannel, index, length - index);
    // The tone channel is silent up to the end of the lead-in, then carries one unbroken tone
    // across calibration and data, then is silent; its wave restarts at phase 0 at preludeEnd.
    writeSilence(dataBuffer, numChannels, toneChannel, 0, preludeEnd);
    writeTone(dataBuffer, numChannels, toneChannel, preludeEnd, dataEnd - preludeEnd);
    writeSilence(dataBuffer, numChannels, toneChannel, dataEnd, length - dataEnd);
    // With from and to both set to the tone channel, this negates channel 1 in place.
    generateFlipped(dataBuffer, numChannels, toneChannel, toneChannel, length);
    // The buffer size is frames times 2 channels times 2 bytes; the write passes the shorts for
    // both channels.
    AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_FRONT_LEFT | AudioFormat.CHANNEL_OUT_FRONT_RIGHT, AudioFormat.ENCODING_PCM_16BIT, length * 2 * 2, AudioTrack.MODE_STATIC);
    track.write(dataBuffer, 0, length * 2);
    return new Pair(track, length);
  }

  public static void generateFlipped(short[] data, int stride, int from, int to, int n) {
    for (int i = 0; i < n; i++) {
      data[to] = (short) (-data[from]);
      from += stride;
      to += stride;
    }
  }

  private static int writeCalibration(short[] data, int stride, int offset, int index) {
    int period = 0;
    for (int i = 0; i <= 0; i++) {
      period += writeOne(data, stride, offset, index + period);
      period += writeZero(data, stride, offset, index + period);
    }
    return period;
  }

  private static int writeOne(short[] data, int stride, int offset, int index) {
    writeTone(data, stride, offset, index, onePeriod, 2);
    return onePeriod;
  }

  /**
   * Sends each byte least significant bit first; a 1 is the faster tone and a 0 the slower one, 16
   * frames each, so every byte takes 128 frames.
   */
  private static int writeSequence(short[] data, int stride, int offset, int index, byte[] code) {
    int period = 0;
    for (int byteIndex = 0; byteIndex < code.length; byteIndex++) {
      int currentByte = code[byteIndex];
      for (int bitIndex = 0; bitIndex < 8; bitIndex++) {
        int bit = currentByte & 1;
        currentByte >>= 1;
        if (bit == 1) {
          period += writeOne(data, stride, offset, index + period);
        } else {
          period += writeZero(data, stride, offset, index + period);
        }
      }
    }
    return period;
  }

  private static int writeSequence(short[] data, int stride, int offset, int index, int[] code) {
    int period = 0;
    for (int byteIndex = 0; byteIndex < code.length; byteIndex++) {
      int currentByte = code[byteIndex];
      for (int bitIndex = 0; bitIndex < 16; bitIndex++) {
        int bit = currentByte & 1;
        currentByte >>= 1;
        if (bit == 1) {
          period += writeOne(data, stride, offset, index + period);
        } else {
          period += writeZero(data, stride, offset, index + period);
        }
      }
    }
    return period;
  }

  /**
   * Positions are in frames: frame index of channel offset is at offset + index * stride in the
   * interleaved array. The frame count is returned so callers can advance their index.
   */
  private static int writeSilence(short[] data, int stride, int offset, int index, int period) {
    offset += index * stride;
    for (int i = 0; i < period; i++) {
      data[offset] = 0;
      offset += stride;
    }
    return period;
  }

  private static int writeTone(short[] data, int stride, int offset, int index, int period) {
    return writeTone(data, stride, offset, index, period, 2);
  }

  /**
   * Each call restarts the wave at phase 0, so consecutive tones do not carry on each other's
   * phase.
   */
  private static int writeTone(short[] data, int stride, int offset, int index, int period, int delta) {
    int source = 0;
    offset += index * stride;
    for (int i = 0; i < period; i++) {
      data[offset] = waveSamples[source % 8];
      source += delta;
      offset += stride;
    }
    return period;
  }

  private static int writeZero(short[] data, int stride, int offset, int index) {
    writeTone(data, stride, offset, index, zeroPeriod, 1);
    return zeroPeriod;
  }
}
