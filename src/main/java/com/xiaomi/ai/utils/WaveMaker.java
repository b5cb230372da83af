/*
 * Wraps raw 16-bit PCM data in a 44-byte WAVE header: the stream overload writes the header and
 * then copies the input, the path overloads open and close files around it, and fixHeaderLength
 * rewrites the two size fields once the final file length is known. The header's sizes come from
 * the dataLength argument; the copy loop does not count bytes against it.
 */
package com.xiaomi.ai.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class WaveMaker
{
  public static void convertToWaveFile(long sampleRate, int channels, long dataLength, InputStream in, OutputStream out)
    throws IOException
  {
    // Byte rate is bits × rate × channels / 8, e.g. 16000 Hz mono gives 16 × 16000 × 1 / 8 = 32000
    // bytes per second.
    writeWaveFileHeader(out, dataLength, sampleRate, channels, 16L * sampleRate * channels / 8L);
    byte[] buffer = new byte[4096];
    // Copying stops when read returns -1 at end of stream or 0; neither stream is closed here, so
    // the caller owns both.
    for (int i = in.read(buffer); i > 0; i = in.read(buffer)) {
      out.write(buffer, 0, i);
    }
  }
  
  public static void convertToWaveFile(long sampleRate, int channels, long dataLength, InputStream in, String outPath)
    throws IOException
  {
    FileOutputStream out = null;
    try
    {
      out = new FileOutputStream(outPath);
      // Closes the file it opens but leaves the input stream to the caller.
      convertToWaveFile(sampleRate, channels, dataLength, in, out);
    }
    finally
    {
      if (out != null) {
        out.close();
      }
    }
  }
  
  public static void convertToWaveFile(long sampleRate, int channels, String inPath, String outPath)
    throws IOException
  {
    FileInputStream in = null;
    try
    {
      in = new FileInputStream(inPath);
      // The whole input file's size becomes dataLength, so every byte of the input, header or not,
      // is counted as audio data.
      convertToWaveFile(sampleRate, channels, in.getChannel().size(), in, outPath);
    }
    finally
    {
      if (in != null) {
        in.close();
      }
    }
  }
  
  public static void fixHeaderLength(File file)
    throws IOException
  {
    // Expects the 44-byte header to be present already: a file of 44 + 32000 bytes gives
    // dataLength 32000 and RIFF size 32036, the 36 covering the header bytes after the size field.
    long dataLength = file.length() - 44L;
    long riffLength = dataLength + 36L;
    byte[] sizeBytes = new byte[4];
    RandomAccessFile randomAccessFile = null;
    try
    {
      randomAccessFile = new RandomAccessFile(file, "rw");
      // RIFF chunk size
      randomAccessFile.seek(4L);
      // Sizes are stored little-endian, low byte first, keeping only the low 32 bits.
      sizeBytes[0] = ((byte)(int)(riffLength & 0xFF));
      sizeBytes[1] = ((byte)(int)(riffLength >> 8 & 0xFF));
      sizeBytes[2] = ((byte)(int)(riffLength >> 16 & 0xFF));
      sizeBytes[3] = ((byte)(int)(riffLength >> 24 & 0xFF));
      randomAccessFile.write(sizeBytes);
      // data chunk size
      sizeBytes[0] = ((byte)(int)(dataLength & 0xFF));
      sizeBytes[1] = ((byte)(int)(dataLength >> 8 & 0xFF));
      sizeBytes[2] = ((byte)(int)(dataLength >> 16 & 0xFF));
      sizeBytes[3] = ((byte)(int)(dataLength >> 24 & 0xFF));
      // The data size field is the last four header bytes, starting at offset 40.
      randomAccessFile.seek(40L);
      randomAccessFile.write(sizeBytes);
    }
    finally
    {
      if (randomAccessFile != null) {
        randomAccessFile.close();
      }
    }
  }
  
  // Writes the 44-byte RIFF/WAVE header for 16-bit PCM data.
  private static void writeWaveFileHeader(OutputStream out, long dataLength, long sampleRate, int channels, long byteRate)
    throws IOException
  {
    long riffLength = 36L + dataLength;
    byte[] header = new byte[48];
    header[0] = 82;
    header[1] = 73;
    header[2] = 70;
    header[3] = 70;
    // Field offsets: RIFF size at 4, channels at 22, sample rate at 24, byte rate at 28, block
    // align at 32, bits per sample at 34 and data size at 40, each little-endian.
    header[4] = ((byte)(int)(0xFF & riffLength));
    header[5] = ((byte)(int)(riffLength >> 8 & 0xFF));
    header[6] = ((byte)(int)(riffLength >> 16 & 0xFF));
    header[7] = ((byte)(int)(riffLength >> 24 & 0xFF));
    header[8] = 87;
    header[9] = 65;
    header[10] = 86;
    header[11] = 69;
    header[12] = 102;
    header[13] = 109;
    header[14] = 116;
    header[15] = 32;
    header[16] = 16;
    header[17] = 0;
    header[18] = 0;
    header[19] = 0;
    header[20] = 1;
    header[21] = 0;
    header[22] = ((byte)channels);
    header[23] = 0;
    header[24] = ((byte)(int)(0xFF & sampleRate));
    header[25] = ((byte)(int)(sampleRate >> 8 & 0xFF));
    header[26] = ((byte)(int)(sampleRate >> 16 & 0xFF));
    header[27] = ((byte)(int)(sampleRate >> 24 & 0xFF));
    header[28] = ((byte)(int)(0xFF & byteRate));
    header[29] = ((byte)(int)(byteRate >> 8 & 0xFF));
    header[30] = ((byte)(int)(byteRate >> 16 & 0xFF));
    header[31] = ((byte)(int)(byteRate >> 24 & 0xFF));
    // Block align is channels × 2 and bits per sample is fixed at 16.
    header[32] = ((byte)(channels * 2));
    header[33] = 0;
    header[34] = 16;
    header[35] = 0;
    header[36] = 100;
    header[37] = 97;
    header[38] = 116;
    header[39] = 97;
    header[40] = ((byte)(int)(0xFF & dataLength));
    header[41] = ((byte)(int)(dataLength >> 8 & 0xFF));
    header[42] = ((byte)(int)(dataLength >> 16 & 0xFF));
    header[43] = ((byte)(int)(dataLength >> 24 & 0xFF));
    out.write(header, 0, 44);
  }
}
