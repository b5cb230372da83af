package com.evlerio.phone.remotecontroller.binder;

/**
 * Posted after a binder is renamed: reports the changed binder to the device manager's callback.
 */
public final class BinderUpdateTask implements Runnable {
    final BinderManager manager;
    final BinderInfo binder;

    public BinderUpdateTask(final BinderManager manager, final BinderInfo binder) {
        this.manager = manager;
        this.binder = binder;
    }

    @Override
    public final void run() {
        this.manager.adapter.onDeviceRemovedLocal(this.binder.toParcel());
    }
}
