package com.xiaomi.ai.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Writes 16-bit PCM into a WAV container. The caller supplies the sample rate, the channel count
 * and the data byte count.
 */
public class WaveMaker
{
  /**
   * The byte-rate argument is 16 × rate × channels / 8. For example, 16000 Hz mono gives 32000
   * bytes/s. The streams are not closed here.
   */
  public static void convertToWaveFile(long paramLong1, int paramInt, long paramLong2, InputStream paramInputStream, OutputStream paramOutputStream)
    throws IOException
  {
    // The header takes the caller's data length as given. If the stream carries a different
    // amount, use fixHeaderLength afterwards.
    writeWaveFileHeader(paramOutputStream, paramLong2, paramLong1, paramInt, 16L * paramLong1 * paramInt / 8L);
    byte[] arrayOfByte = new byte['က'];
    // read returns -1 at end of stream, which ends the copy.
    for (int i = paramInputStream.read(arrayOfByte); i > 0; i = paramInputStream.read(arrayOfByte)) {
      paramOutputStream.write(arrayOfByte, 0, i);
    }
  }
  
  public static void convertToWaveFile(long paramLong1, int paramInt, long paramLong2, InputStream paramInputStream, String paramString)
    throws IOException
  {
    FileOutputStream localFileOutputStream = null;
    try
    {
      localFileOutputStream = new FileOutputStream(paramString);
      convertToWaveFile(paramLong1, paramInt, paramLong2, paramInputStream, localFileOutputStream);
    }
    finally
    {
      if (localFileOutputStream != null) {
        localFileOutputStream.close();
      }
    }
  }
  
  public static void convertToWaveFile(long paramLong, int paramInt, String paramString1, String paramString2)
    throws IOException
  {
    FileInputStream localFileInputStream = null;
    try
    {
      localFileInputStream = new FileInputStream(paramString1);
      // The whole input file size becomes the data length, so the input must be raw PCM with no
      // header of its own.
      convertToWaveFile(paramLong, paramInt, localFileInputStream.getChannel().size(), localFileInputStream, paramString2);
    }
    finally
    {
      if (localFileInputStream != null) {
        localFileInputStream.close();
      }
    }
  }
  
  /**
   * Expects the file to start with the 44-byte header. For example, a 32044-byte file gets data
   * size 32000 and RIFF size 32036.
   */
  public static void fixHeaderLength(File paramFile)
    throws IOException
  {
    long l1 = paramFile.length() - 44L;
    long l2 = l1 + 36L;
    byte[] arrayOfByte = new byte[4];
    RandomAccessFile localRandomAccessFile = null;
    try
    {
      localRandomAccessFile = new RandomAccessFile(paramFile, "rw");
      // RIFF chunk size
      localRandomAccessFile.seek(4L);
      // All header fields are little-endian.
      arrayOfByte[0] = ((byte)(int)(l2 & 0xFF));
      arrayOfByte[1] = ((byte)(int)(l2 >> 8 & 0xFF));
      arrayOfByte[2] = ((byte)(int)(l2 >> 16 & 0xFF));
      arrayOfByte[3] = ((byte)(int)(l2 >> 24 & 0xFF));
      localRandomAccessFile.write(arrayOfByte);
      // data chunk size
      arrayOfByte[0] = ((byte)(int)(l1 & 0xFF));
      arrayOfByte[1] = ((byte)(int)(l1 >> 8 & 0xFF));
      arrayOfByte[2] = ((byte)(int)(l1 >> 16 & 0xFF));
      arrayOfByte[3] = ((byte)(int)(l1 >> 24 & 0xFF));
      localRandomAccessFile.seek(40L);
      localRandomAccessFile.write(arrayOfByte);
    }
    finally
    {
      if (localRandomAccessFile != null) {
        localRandomAccessFile.close();
      }
    }
  }
  
  // Writes the 44-byte RIFF/WAVE header for 16-bit PCM data.
  private static void writeWaveFileHeader(OutputStream paramOutputStream, long paramLong1, long paramLong2, int paramInt, long paramLong3)
    throws IOException
  {
    long l = 36L + paramLong1;
    // The array is larger than needed; only the first 44 bytes are written.
    byte[] arrayOfByte = new byte['0'];
    arrayOfByte[0] = 82;
    arrayOfByte[1] = 73;
    arrayOfByte[2] = 70;
    arrayOfByte[3] = 70;
    // Offset 4 holds the RIFF size, which is the data length plus the 36 header bytes after this
    // field.
    arrayOfByte[4] = ((byte)(int)(0xFF & l));
    arrayOfByte[5] = ((byte)(int)(l >> 8 & 0xFF));
    arrayOfByte[6] = ((byte)(int)(l >> 16 & 0xFF));
    arrayOfByte[7] = ((byte)(int)(l >> 24 & 0xFF));
    arrayOfByte[8] = 87;
    arrayOfByte[9] = 65;
    arrayOfByte[10] = 86;
    arrayOfByte[11] = 69;
    arrayOfByte[12] = 102;
    arrayOfByte[13] = 109;
    arrayOfByte[14] = 116;
    arrayOfByte[15] = 32;
    arrayOfByte[16] = 16;
    arrayOfByte[17] = 0;
    arrayOfByte[18] = 0;
    arrayOfByte[19] = 0;
    arrayOfByte[20] = 1;
    arrayOfByte[21] = 0;
    // Offset 22 holds the channel count as one byte.
    arrayOfByte[22] = ((byte)paramInt);
    arrayOfByte[23] = 0;
    arrayOfByte[24] = ((byte)(int)(0xFF & paramLong2));
    arrayOfByte[25] = ((byte)(int)(paramLong2 >> 8 & 0xFF));
    arrayOfByte[26] = ((byte)(int)(paramLong2 >> 16 & 0xFF));
    arrayOfByte[27] = ((byte)(int)(paramLong2 >> 24 & 0xFF));
    arrayOfByte[28] = ((byte)(int)(0xFF & paramLong3));
    arrayOfByte[29] = ((byte)(int)(paramLong3 >> 8 & 0xFF));
    arrayOfByte[30] = ((byte)(int)(paramLong3 >> 16 & 0xFF));
    arrayOfByte[31] = ((byte)(int)(paramLong3 >> 24 & 0xFF));
    // Block align is channels × 2 and bits per sample is fixed at 16.
    arrayOfByte[32] = ((byte)(paramInt * 2));
    arrayOfByte[33] = 0;
    arrayOfByte[34] = 16;
    arrayOfByte[35] = 0;
    arrayOfByte[36] = 100;
    arrayOfByte[37] = 97;
    arrayOfByte[38] = 116;
    arrayOfByte[39] = 97;
    // Offset 40 holds the data chunk size.
    arrayOfByte[40] = ((byte)(int)(0xFF & paramLong1));
    arrayOfByte[41] = ((byte)(int)(paramLong1 >> 8 & 0xFF));
    arrayOfByte[42] = ((byte)(int)(paramLong1 >> 16 & 0xFF));
    arrayOfByte[43] = ((byte)(int)(paramLong1 >> 24 & 0xFF));
    paramOutputStream.write(arrayOfByte, 0, 44);
  }
}
