/*
 * Runs a caller's granted or denied callback depending on whether a runtime permission is held,
 * and shows the explanation dialog at most once per permission. If the permission is not held,
 * checkAndRun either runs the denial callback, when a stored flag shows the dialog was already
 * shown, or shows the actor's dialog and sets that flag. After the user taps OK, the hosting
 * Activity must pass its onRequestPermissionsResult arguments here, and the helper then runs one
 * of the two callbacks.
 */
package com.xiaomi.passport.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.xiaomi.accountsdk.account.XMPassportSettings;

/**
 * 权限请求模板
 */
public class RuntimePermissionHelper {

    private final Runnable runnableIfGranted;
    private final Runnable runnableIfDenied;
    private final RuntimePermissionActor actor;
    private final Recorder recorder;

    RuntimePermissionActor actor() {
        return actor;
    }

    private RuntimePermissionHelper(Builder builder) {
        runnableIfGranted = builder.runnableIfGranted;
        runnableIfDenied = builder.runnableIfDenied;
        actor = builder.actor;
        // Reads actor.permission, so the Builder's actor must be set before build.
        recorder = new Recorder(actor.permission);
    }

    /**
     * 检查当前是否有权限，有则运行runnableIfGranted，否则提示用户开启权限或运行runnableIfDenied
     */
    public void checkAndRun() {
        // 当前已拥有该权限，直接执行
        if (actor().checkSelfPermission() == PackageManager.PERMISSION_GRANTED) {
            onGranted();
        } else {
            // 本地标记已经提示过用户去开启该权限，直接走拒绝分支
            if (recorder().getExplainFlag()) {
                onDenied();
            } else {
                // 没有该权限并且没有提示过用户开启该权限，则执行授权流程
                actor().explainPermission(runnableIfDenied);
                // The flag is stored as soon as the dialog is shown, whatever the user picks, so a
                // later checkAndRun without the permission goes straight to onDenied.
                recorder().setExplainedFlag();
            }
        }
    }

    void onDenied() {
        if (runnableIfDenied != null) {
            runnableIfDenied.run();
        }
    }

    void onGranted() {
        if (runnableIfGranted != null) {
            runnableIfGranted.run();
        }
    }

    /**
     * @return true if the requestCode is consumed
     */
    public boolean onRequestPermissionsResult(int requestCode, String permissions[],
            int[] grantResults) {
        if (actor().requestCode == requestCode) {
            // Only the first result is read, since the actor requests a single permission; an
            // empty array counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onGranted();
            } else {
                onDenied();
            }

            // Returns true for a matching code even when the permission was denied; other codes
            // return false and run no callback.
            return true;
        }

        return false;
    }

    Recorder recorder() {
        return recorder;
    }

    /**
     * 记录用户是否已经提示过去开启权限
     */
    static class Recorder {

        private final String explainedKey;

        Recorder(String permission) {
            // Keyed by the ordinary permission only; for android.permission.CAMERA the key is
            // explained_android.permission.CAMERA.
            explainedKey = String.format("explained_%s", permission);
        }

        boolean getExplainFlag() {
            return getSP().getBoolean(explainedKey, false);
        }

        SharedPreferences getSP() {
            // All flags share one private preferences file under the application context, so they
            // outlive the Activity and app restarts.
            return XMPassportSettings.getApplicationContext().getSharedPreferences("PassportRuntimePermission", Context.MODE_PRIVATE);
        }

        void setExplainedFlag() {
            // commit writes synchronously, so the flag is stored before checkAndRun returns.
            getSP().edit().putBoolean(explainedKey, true).commit();
        }
    }

    public static final class Builder {

        private RuntimePermissionActor actor;
        private Runnable runnableIfGranted;
        private Runnable runnableIfDenied;

        public final Builder actor(final RuntimePermissionActor actor) {
            this.actor = actor;
            return this;
        }

        public final Builder runnableIfGranted(final Runnable runnable) {
            runnableIfGranted = runnable;
            return this;
        }

        public final Builder runnableIfDenied(final Runnable runnable) {
            runnableIfDenied = runnable;
            return this;
        }

        public final RuntimePermissionHelper build() {
            return new RuntimePermissionHelper(this);
        }
    }
}
