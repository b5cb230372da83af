/*
 * Bridges native SDK log callbacks into Log under the tag "mibrainsdk-jni": the debug level maps
 * to d, warning to w, and any other level to e.
 */
package com.xiaomi.ai.utils;

import com.xiaomi.ai.mibrain.Mibrainsdk;

final class MibrainLogHook
  implements Mibrainsdk.MibrainsdkLogHook
{
  @Override
  public final void onLog(int level, String message)
  {
    if (level == Mibrainsdk.MIBRAIN_DEBUG_LEVEL_DEBUG) {
      Log.d("mibrainsdk-jni", message);
    } else if (level == Mibrainsdk.MIBRAIN_DEBUG_LEVEL_WARNING) {
      Log.w("mibrainsdk-jni", message);
    } else {
      Log.e("mibrainsdk-jni", message);
    }
  }
}
