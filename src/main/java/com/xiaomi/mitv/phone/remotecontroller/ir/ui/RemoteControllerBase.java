package com.xiaomi.mitv.phone.remotecontroller.ir.ui;

import android.view.View;
import android.widget.FrameLayout;

import com.xiaomi.mitv.phone.remotecontroller.remote.RemoteKeySender;
import com.xiaomi.mitv.phone.remotecontroller.milink.RemoteInputPopup;
import com.xiaomi.mitv.phone.remotecontroller.milink.activity.MilinkActivity;
import com.xiaomi.mitv.phone.remotecontroller.utils.NetworkUtils2;

public abstract class RemoteControllerBase {
    private static final String TAG = RemoteControllerBase.class.getSimpleName();
    protected MilinkActivity activity;

    public abstract View getBackButton();

    public abstract RemoteInputPopup.StateListener getConnection();

    public abstract View getContentView();

    public abstract View getFooterView();

    public abstract FrameLayout getFrameLayout();

    public abstract View getHeaderView();

    public abstract View getKeyPanel();

    public abstract View getMenuButton();

    public abstract View getNumPanel();

    /**
     * Offline hook. The default does nothing, so offline keys are dropped unless a subclass
     * overrides it.
     */
    protected void sendLocalKey(int i) {
    }

    public abstract void setTitle(String str);

    public RemoteControllerBase(MilinkActivity milinkActivity) {
        this.activity = milinkActivity;
    }

    /**
     * When connected, this sends a full down/up pair. Offline, the local handler runs once.
     */
    public final void handleKeyPress(int i) {
        if (this.activity.isConnected()) {
            sendKeyDown(i);
            sendKeyUp(i);
        } else {
            sendLocalKey(i);
        }
    }

    /**
     * Offline this does nothing. Only handleKeyUp calls sendLocalKey, so a down/up sequence fires
     * it exactly once.
     */
    public final void handleKeyDown(int i) {
        if (this.activity.isConnected()) {
            sendKeyDown(i);
        }
    }

    public final void handleKeyUp(int i) {
        if (this.activity.isConnected()) {
            sendKeyUp(i);
        } else {
            sendLocalKey(i);
        }
    }

    public void onShown() {
    }

    private static void noOp() {
    }

    /**
     * This only triggers a vibration, and only when a key sender exists.
     */
    public final void resetKeyEvents() {
        if (this.activity.rcController != null) {
            this.activity.rcController.vibrate();
        }
    }

    private void sendKeyDown(int i) {
        if (this.activity.rcController != null) {
            this.activity.rcController.sendKeyDown(i);
            new StringBuilder("keydownAction(").append(i).append("),use airkan");
            return;
        }
        new StringBuilder("keydownAction(").append(i).append("),failed for (RCKeyEventManager == null)");
    }

    /**
     * The vibrate preference is reread on every release, so a change applies from the next key.
     */
    private void sendKeyUp(int i) {
        if (this.activity.rcController == null) {
            new StringBuilder("keyupAction(").append(i).append("),failed for (RCKeyEventManager == null)");
            return;
        }
        RemoteKeySender remoteKeySender = this.activity.rcController;
        remoteKeySender.sendKeyUp(i);
        remoteKeySender.setVibrateEnabled(NetworkUtils2.isVibrateEnabled(this.activity));
        remoteKeySender.vibrate();
        new StringBuilder("keyupAction(").append(i).append("),use airkan");
    }

    public abstract void refresh();

    public abstract View getCloseButton();
}
