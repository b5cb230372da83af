package com.xiaomi.ai.utils;

import com.xiaomi.ai.mibrain.Mibrainsdk;

final class MibrainLogHook
  implements Mibrainsdk.MibrainsdkLogHook
{
  @Override
  public final void onLog(int paramInt, String paramString)
  {
    // Debug messages reach only the file writer. Any level other than debug or warning is logged
    // as an error.
    if (paramInt == Mibrainsdk.MIBRAIN_DEBUG_LEVEL_DEBUG) {
      Log.d("mibrainsdk-jni", paramString);
    } else if (paramInt == Mibrainsdk.MIBRAIN_DEBUG_LEVEL_WARNING) {
      Log.w("mibrainsdk-jni", paramString);
    } else {
      Log.e("mibrainsdk-jni", paramString);
    }
  }
}
