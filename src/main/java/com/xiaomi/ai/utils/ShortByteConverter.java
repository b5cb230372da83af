/*
 * Converts between 16-bit samples and little-endian byte arrays; toShorts undoes toBytes.
 */
package com.xiaomi.ai.utils;

public class ShortByteConverter
{
  private static final String tag = "MemoryUtils";
  
  /**
   * Little-endian, low byte first. For example, 0x1234 becomes {0x34, 0x12}. Writes count × 2
   * bytes.
   */
  public static byte[] toBytes(short[] shorts, int count)
  {
    int i = count * 2;
    byte[] bytes = new byte[i];
    for (int j = 0;; j++)
    {
      if (j >= count) {
        return bytes;
      }
      bytes[(j * 2 + 1)] = ((byte)(shorts[j] >> 8));
      bytes[(j * 2)] = ((byte)(shorts[j] >> 0));
    }
  }
  
  public static short[] toShorts(byte[] bytes, int length)
  {
    short[] shorts;
    // An odd length cannot form whole pairs, so it is logged as an error and null is returned.
    if (length % 2 != 0)
    {
      Log.e("MemoryUtils", "toShortArray error ,len % 2 != 0 !!!");
      shorts = null;
    }
    else
    {
      int j = length / 2;
      shorts = new short[j];
      for (int i = 0; i < j; i++) {
        // The low byte is masked to drop sign extension while the high byte keeps its sign, so the
        // pair {0xFF, 0xFF} gives -1.
        shorts[i] = ((short)((bytes[(i * 2)] & 0xFF) | (bytes[(i * 2 + 1)] << 8)));
      }
    }
    return shorts;
  }
}
