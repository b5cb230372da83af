/*
 * Device kinds a transaction can target, each bound to its protocol-buffer enum number, with an
 * adapter that maps between numbers and constants.
 */
package co.ralderia.sensy.infrared.wifi;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

public enum TargetDeviceType implements WireEnum {
  UNKNOWN(0),
  STB(1),
  TV(2);

  public static final ProtoAdapter<TargetDeviceType> ADAPTER = ProtoAdapter.newEnumAdapter(TargetDeviceType.class);

  private final int value;

  TargetDeviceType(int value) {
    this.value = value;
  }

  @Override
  public int getValue() {
    return value;
  }

  /**
   * Any number outside 0 to 2 yields null; the decode paths catch the exception that the adapter
   * then raises.
   */
  public static TargetDeviceType fromValue(int value) {
    switch (value) {
      case 0: return UNKNOWN;
      case 1: return STB;
      case 2: return TV;
      default: return null;
    }
  }
}
