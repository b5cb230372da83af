/*
 * Declares an activity that inherits all its behaviour from CombinedTvStbActivity unchanged.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5;

public class TVRCActivityV52 extends CombinedTvStbActivity {
}
