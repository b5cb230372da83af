/*
 * A single shared, stateless done-callback with an empty onDone, usable wherever a
 * LocalDataManager.DoneListener is required but no completion work is wanted.
 */
package com.xiaomi.mitv.phone.remotecontroller;

import com.xiaomi.mitv.phone.remotecontroller.ir.dk.LocalDataManager;

final class NoOpCallback implements LocalDataManager.DoneListener {
    private static final NoOpCallback INSTANCE = new NoOpCallback();

    private NoOpCallback() {
    }

    public static LocalDataManager.DoneListener getInstance() {
        return INSTANCE;
    }

    @Override
    public final void onDone() {
    }
}
