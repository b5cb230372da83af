/*
 * Before the framework's onCreate runs, this base activity asks the window for dark status-bar
 * text. On Android M and later it uses the standard light-status-bar flag, and it also sets a MIUI
 * extra window flag found by reflection. The class also holds private helpers that start another
 * activity and then pick its enter and exit animation resources. On a window without that MIUI
 * class, field or method, the reflective step throws and the exception is only printed, so the
 * activity still starts.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;

import com.evlerio.flvuk.remotecontroller.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public abstract class AbstractAnimatorActivity extends FragmentActivity {
    /**
     * True only when Build.PRODUCT equals "aries". It is read once when the class loads and
     * chooses which zoom enter animation is used.
     */
    public static final boolean isAries = "aries".equals(Build.PRODUCT);

    private void applyZoomTransition() {
        // overridePendingTransition applies to the transition that was just started, so it must
        // follow startActivity. Only the enter animation depends on isAries; the exit animation is
        // the same either way.
        overridePendingTransition(isAries ? R.anim.activity_zoom_in : R.anim.activity_zoom_enter,
                R.anim.activity_zoom_exit);
    }

    private void launchActivity(Intent intent) {
        this.startActivity(intent);
    }

    private void setMiuiDarkStatusBar() {
        Class<?> clazz = getWindow().getClass();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);// 状态栏黑色字体
            }

            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE"); // 状态栏黑色字体
            int darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            // The reflected setExtraFlags is called on this window with the looked-up dark-mode
            // bit as both arguments.
            extraFlagField.invoke(getWindow(), darkModeFlag, darkModeFlag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void launchPopupDown(Intent intent) {
        this.startActivity(intent);
        // The new activity slides in with popup_down_in, and the current one is given the "none"
        // animation.
        overridePendingTransition(R.anim.popup_down_in, R.anim.activity_none_enter);
    }

    private void launchWithoutAnimation(Intent intent) {
        this.startActivity(intent);
        overridePendingTransition(R.anim.activity_none_enter, R.anim.activity_none_exit);
    }

    private void launchWithFade(Intent intent) {
        this.startActivity(intent);
        overridePendingTransition(R.anim.activity_alpha_enter, R.anim.activity_none_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Class<?> clazz = getWindow().getClass();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);// 状态栏黑色字体
            }

            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE"); // 状态栏黑色字体
            int darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            extraFlagField.invoke(getWindow(), darkModeFlag, darkModeFlag);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // super.onCreate runs only after the window flags are set, so they are in place before the
        // framework builds the content.
        super.onCreate(savedInstanceState);
    }
}
