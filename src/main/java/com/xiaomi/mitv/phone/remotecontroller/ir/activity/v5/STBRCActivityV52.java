/*
 * Declares STBRCActivityV52, which adds nothing to the CombinedTvStbActivity it extends.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5;

public class STBRCActivityV52 extends CombinedTvStbActivity {
}
