/*
 * Wraps one runtime permission request for an Activity. It checks whether the permission is held,
 * shows an explanation dialog built from string resource ids, and asks the system for the
 * permission when the user taps OK. All settings are fixed at construction through the nested
 * Builder. The dialog's Cancel button runs the caller's denial callback directly, while OK leads
 * to a system request whose result reaches the Activity's onRequestPermissionsResult under
 * requestCode.
 */
package com.xiaomi.passport.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.xiaomi.passport.ui.SimpleDialogFragment;

public class RuntimePermissionActor {

    /**
     * Identifies this request in the Activity's permission result callback and is passed unchanged
     * to requestPermissions.
     */
    public final int requestCode;
    public final String permission;
    /**
     * Optional alternative permission that is checked before permission; holding it alone counts
     * as granted.
     */
    public final String permissionPrivileged;
    private final Activity activity;
    /**
     * String resource ids for the explanation dialog stay 0 when the Builder setter is not called,
     * so title and message must be set before explainPermission, which resolves them with
     * getString.
     */
    private final int explainDialogTitle;
    private final int explainDialogMessage;
    private final int explainDialogOkText;
    private final int explainDialogCancelText;

    private RuntimePermissionActor(Builder builder) {
        permission = builder.requestedPermission;
        permissionPrivileged = builder.requestedPermissionPrivileged;
        requestCode = builder.requestCode;
        activity = builder.activity;
        explainDialogTitle = builder.explainDialogTitle;
        explainDialogMessage = builder.explainDialogMessage;
        explainDialogOkText = builder.explainDialogOkText;
        explainDialogCancelText = builder.explainDialogCancelText;
    }

    /**
     * 检测当前是否有该权限
     *
     * @return PERMISSION_GRANTED or PERMISSION_DENIED
     */
    int checkSelfPermission() {
        // Starts as denied, so a call where both names are empty reports PERMISSION_DENIED.
        int result = PackageManager.PERMISSION_DENIED;

        if (!TextUtils.isEmpty(permissionPrivileged)) {
            result = checkSelfSinglePermission(permissionPrivileged);
        }

        // The ordinary permission is only a fallback. If permissionPrivileged is granted, this
        // check is skipped and GRANTED is returned; if it is denied or empty, this second result
        // replaces it.
        if (result != PackageManager.PERMISSION_GRANTED && !TextUtils.isEmpty(permission)) {
            result = checkSelfSinglePermission(permission);
        }

        return result;
    }

    int checkSelfSinglePermission(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission);
    }

    /**
     * 弹出自定义文案的请求权限对话框，用户点击OK后，SH端才会弹出真正的权限请求对话框
     * @param runnableIfDenied 权限被拒绝时的回调函数
     */
    void explainPermission(final Runnable runnableIfDenied) {
        final SimpleDialogFragment dialog = new SimpleDialogFragment.AlertDialogFragmentBuilder(1)
                .setTitle(activity.getString(explainDialogTitle))
                .setMessage(activity.getString(explainDialogMessage))
                .create();

        dialog.setPositiveButton(explainDialogOkText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only permission is requested here, not permissionPrivileged.
                requestPermission();
            }
        });

        dialog.setNegativeButton(explainDialogCancelText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (runnableIfDenied != null) {
                    runnableIfDenied.run();
                }
            }
        });

        dialog.show(activity.getFragmentManager(), "explainPermission");

        // 对话框显示后设为不可取消，用户必须选择确定或取消
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Runs on a later main-thread turn rather than straight after show(), so getDialog
                // is read after show has been handled. From then on, back presses and outside
                // touches cannot dismiss the dialog, which leaves only the two buttons.
                dialog.getDialog().setCancelable(false);
            }
        });
    }

    void requestPermission() {
        // The answer arrives asynchronously in the Activity's onRequestPermissionsResult with
        // requestCode; this call returns nothing about it.
        ActivityCompat.requestPermissions(activity,
                new String[]{permission},
                requestCode);
    }

    boolean shouldShowRequestPermissionRationale() {
        // Looks at permission only and ignores permissionPrivileged.
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    public static final class Builder {

        private String requestedPermission;
        private String requestedPermissionPrivileged;
        private int requestCode;
        private Activity activity;

        private int explainDialogTitle;
        private int explainDialogMessage;
        private int explainDialogOkText;
        private int explainDialogCancelText;

        /**
         * Each setter stores its value and returns this for chaining; fields that are never set
         * stay null or 0.
         */
        public final Builder requestedPermission(String permissionName) {
            requestedPermission = permissionName;
            return this;
        }

        public final Builder requestedPermissionPrivileged(String permissionName) {
            requestedPermissionPrivileged = permissionName;
            return this;
        }

        public final Builder explainDialogTitle(final int resId) {
            explainDialogTitle = resId;
            return this;
        }

        public final Builder explainDialogMessage(final int resId) {
            explainDialogMessage = resId;
            return this;
        }

        public final Builder explainDialogOkText(final int resId) {
            explainDialogOkText = resId;
            return this;
        }

        public final Builder explainDialogCancelText(final int resId) {
            explainDialogCancelText = resId;
            return this;
        }

        public final Builder requestCode(final int code) {
            this.requestCode = code;
            return this;
        }

        public final Builder activity(final Activity activity) {
            this.activity = activity;
            return this;
        }

        public final RuntimePermissionActor build() {
            return new RuntimePermissionActor(this);
        }
    }

}
