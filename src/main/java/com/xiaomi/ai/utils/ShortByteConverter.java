package com.xiaomi.ai.utils;

public class ShortByteConverter
{
  private static final String tag = "MemoryUtils";
  
  /**
   * Little-endian, low byte first. For example, 0x1234 becomes {0x34, 0x12}. Writes paramInt × 2
   * bytes.
   */
  public static byte[] toBytes(short[] paramArrayOfShort, int paramInt)
  {
    int i = paramInt * 2;
    byte[] arrayOfByte = new byte[i];
    for (int j = 0;; j++)
    {
      if (j >= paramInt) {
        return arrayOfByte;
      }
      arrayOfByte[(j * 2 + 1)] = ((byte)(paramArrayOfShort[j] >> 8));
      arrayOfByte[(j * 2)] = ((byte)(paramArrayOfShort[j] >> 0));
    }
  }
  
  public static short[] toShorts(byte[] paramArrayOfByte, int paramInt)
  {
    short[] arrayOfShort;
    // An odd byte count logs an error and returns null.
    if (paramInt % 2 != 0)
    {
      Log.e("MemoryUtils", "toShortArray error ,len % 2 != 0 !!!");
      arrayOfShort = null;
    }
    else
    {
      int j = paramInt / 2;
      arrayOfShort = new short[j];
      for (int i = 0; i < j; i++) {
        // The low byte is masked and the high byte is sign-extended, so the result stays signed.
        arrayOfShort[i] = ((short)((paramArrayOfByte[(i * 2)] & 0xFF) | (paramArrayOfByte[(i * 2 + 1)] << 8)));
      }
    }
    return arrayOfShort;
  }
}
