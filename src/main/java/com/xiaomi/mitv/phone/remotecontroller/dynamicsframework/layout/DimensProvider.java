package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout;

public interface DimensProvider {
 /**
  * Returned Dimens is mutable; callers add to height in place.
  */
 Dimens getDimens();

  // 尺寸信息
  public static final class Dimens {
    // 宽度, 单位是像素
    public int width;
    // 高度, 单位是像素
    public int height;
    // 左偏移
    public int leftOffset;
    // 顶部偏移
    public int topOffset;
  }
}
