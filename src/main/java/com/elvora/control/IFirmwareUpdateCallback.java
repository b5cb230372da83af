package com.elvora.control;

import android.os.IInterface;

/** Binder callback interface of the QuickSet service; the app passes it on, the service calls it. */
public interface IFirmwareUpdateCallback extends IInterface {
}
