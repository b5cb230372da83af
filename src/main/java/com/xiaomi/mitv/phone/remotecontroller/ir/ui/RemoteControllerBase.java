/*
 * Base for remote-control screens that sends key input to the activity's RemoteKeySender when the
 * MilinkActivity reports a connection, and to sendLocalKey otherwise. Subclasses supply the views,
 * title, connection listener and refresh, and may override sendLocalKey, which does nothing here.
 * Each send first checks rcController and sends nothing when it is null.
 */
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

    protected void sendLocalKey(int keyCode) {
    }

    public abstract void setTitle(String title);

    public RemoteControllerBase(MilinkActivity milinkActivity) {
        this.activity = milinkActivity;
    }

    /**
     * When connected, down is sent before up so the receiver sees a complete press. When
     * disconnected, one local key is sent instead.
     */
    public final void handleKeyPress(int keyCode) {
        if (this.activity.isConnected()) {
            sendKeyDown(keyCode);
            sendKeyUp(keyCode);
        } else {
            sendLocalKey(keyCode);
        }
    }

    /**
     * There is no local fallback on key down. A disconnected down/up pair therefore triggers
     * sendLocalKey only once, from handleKeyUp.
     */
    public final void handleKeyDown(int keyCode) {
        if (this.activity.isConnected()) {
            sendKeyDown(keyCode);
        }
    }

    public final void handleKeyUp(int keyCode) {
        if (this.activity.isConnected()) {
            sendKeyUp(keyCode);
        } else {
            sendLocalKey(keyCode);
        }
    }

    public void onShown() {
    }

    private static void noOp() {
    }

    public final void vibrate() {
        if (this.activity.rcController != null) {
            this.activity.rcController.vibrate();
        }
    }

    private void sendKeyDown(int keyCode) {
        if (this.activity.rcController != null) {
            this.activity.rcController.sendKeyDown(keyCode);
            new StringBuilder("keydownAction(").append(keyCode).append("),use airkan");
            return;
        }
        new StringBuilder("keydownAction(").append(keyCode).append("),failed for (RCKeyEventManager == null)");
    }

    private void sendKeyUp(int keyCode) {
        if (this.activity.rcController == null) {
            new StringBuilder("keyupAction(").append(keyCode).append("),failed for (RCKeyEventManager == null)");
            return;
        }
        RemoteKeySender remoteKeySender = this.activity.rcController;
        remoteKeySender.sendKeyUp(keyCode);
        // The vibrate setting is read again on every key up, so a changed preference takes effect
        // from the next key.
        remoteKeySender.setVibrateEnabled(NetworkUtils2.isVibrateEnabled(this.activity));
        remoteKeySender.vibrate();
        new StringBuilder("keyupAction(").append(keyCode).append("),use airkan");
    }

    public abstract void refresh();

    public abstract View getCloseButton();
}
