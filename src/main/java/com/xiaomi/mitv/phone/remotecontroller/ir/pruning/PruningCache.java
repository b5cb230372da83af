/*
 * Holds one static, mutable IrProfile SparseArray; it stays null until assigned.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.pruning;

import android.util.SparseArray;

import com.xiaomi.mitv.phone.remotecontroller.ir.pruning.model.IrProfile;

public final class PruningCache {
   public static SparseArray<IrProfile> codes = null;
}
