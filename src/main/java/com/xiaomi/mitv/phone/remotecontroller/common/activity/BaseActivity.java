/*
 * This base activity installs a shared custom action bar and themes the status bar before the
 * framework's onCreate. It then offers setters for the bar's title, back button, action buttons,
 * colors and visibility. onCreate inflates the CommonActionBar only when the activity has an
 * ActionBar without a custom view; otherwise mBaseActionBar stays null and most of those setters
 * do nothing. Subclasses steer setup through the isTransparentActionBar, useDarkStatusBar and
 * canInit hooks. The class also runs storageAllowed when a storage request is granted, and reports
 * each resume as a page event.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.activity;

import android.app.ActionBar;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.xiaomi.mistatistic.sdk.f;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.InitManager;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.CommonActionBar;
import com.xiaomi.mitv.phone.remotecontroller.event.PageEvent;
import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;
import com.xiaomi.mitv.phone.remotecontroller.utils.AppUtils;
import com.xiaomi.passport.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public abstract class BaseActivity extends FragmentActivity {
    public CommonActionBar mBaseActionBar;
    /** what a download that asked for storage does once it is allowed (the upgrade popup's OK, a card's Download) */
    public static final int STORAGE_REQUEST = 207;
    /**
     * Run from onRequestPermissionsResult when a STORAGE_REQUEST result grants its first
     * permission. If it is null, nothing runs.
     */
    public Runnable storageAllowed;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked. An empty result array, as Android delivers for a
        // cancelled request, runs nothing.
        if (requestCode == STORAGE_REQUEST && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && storageAllowed != null) {
            storageAllowed.run();
        }
    }

    /**
     * Created during field initialization with this activity. onCreate attaches it to the back
     * icon once the custom bar is inflated.
     */
    private View.OnClickListener mDefaultBackListener = BackClickListener.create(this);

    private void setStatusBarDarkMode(boolean dark) {
        Window win = getWindow();
        Class<?> clazz = win.getClass();

        try {
            // The light-status-bar flag is only added when dark is true. A call with false leaves
            // that system flag as it was and only touches the MIUI bit below.
            if (dark && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // setSystemUiVisibility replaces the whole visibility value, so only the
                // light-status-bar flag remains set.
                win.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }

            // These reflective lookups throw on windows without MIUI's LayoutParams class or
            // setExtraFlags method. The exception is printed, and the M-and-later flag above still
            // applies.
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            int darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            // The dark-mode bit is the second argument in both cases, and the first argument is
            // that bit or 0. One call therefore serves both dark and not dark.
            extraFlagField.invoke(getWindow(), dark ? darkModeFlag : 0, darkModeFlag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hook: returning false stops onCreate from calling InitManager.initApplication.
     */
    protected boolean canInit() {
        return true;
    }

    public void disableActionDivider(){
        if (mBaseActionBar != null){
            View divider = mBaseActionBar.findViewById(R.id.divider);
            divider.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing before KitKat. Off MIUI it adds FLAG_TRANSLUCENT_STATUS. On MIUI it sets the
     * transparent and dark-mode extra flags by reflection plus the same translucent flag; if any
     * of those steps throws, it falls back to the plain translucent flag.
     */
    public void enableTranslucentStatus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            boolean isMiuiV7 = false;
            if (!AppUtils.getMiuiDetected()) {
                WindowManager.LayoutParams localLayoutParams = window.getAttributes();
                localLayoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                window.setAttributes(localLayoutParams);
            } else {
                try {
                    Class<?> clazz = window.getClass();
                    Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                    int tranceFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_TRANSPARENT").getInt(layoutParams);

                    Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                    int darkModeFlag = field.getInt(layoutParams);
                    Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                    // The transparent and dark-mode bits are OR-ed together and passed as both
                    // arguments, so they are requested together.
                    extraFlagField.invoke(getWindow(), tranceFlag | darkModeFlag, tranceFlag | darkModeFlag);
                    window.setFlags(
                            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    // Reached only when every reflective call and setFlags succeeded. Otherwise
                    // the flag stays false and the fallback below runs.
                    isMiuiV7 = true;
                } catch (Exception e) {
                    isMiuiV7 = false;
                }

                if (!isMiuiV7) {
                    WindowManager.LayoutParams localLayoutParams = window.getAttributes();
                    localLayoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                    window.setAttributes(localLayoutParams);
                }
            }
        }
    }

    public TextView getTitleView() {
        // Returns null when onCreate installed no custom bar.
        return mBaseActionBar != null ? mBaseActionBar.getTitleView() : null;
    }

    public void hideAction() {
        if (mBaseActionBar != null) {
            View btnAction = mBaseActionBar.findViewById(com.evlerio.flvuk.remotecontroller.R.id.btn_action);
            // INVISIBLE keeps the button's space in the layout, unlike the GONE used for the
            // divider.
            btnAction.setVisibility(View.INVISIBLE);
        }
    }

    public void hideBackPressButton() {
        if (mBaseActionBar != null) {
            TextView btnBack = (TextView) mBaseActionBar.findViewById(com.evlerio.flvuk.remotecontroller.R.id.btn_back);
            btnBack.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Hook: returning true makes onCreate color both the status bar and the custom bar transparent
     * instead of blue.
     */
    protected boolean isTransparentActionBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // All bar setup happens before super.onCreate. getActionBar returns null when the theme
        // has no action bar, and then no custom bar is installed.
        ActionBar bar = getActionBar();
        if (bar != null) {
            bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                bar.setElevation(0.f);
            }
        }

        // A bar that already has a custom view keeps it, and mBaseActionBar stays null. The
        // setters that check for it then do nothing for that activity.
        if (bar != null && bar.getCustomView() == null) {
            mBaseActionBar = (CommonActionBar) View.inflate(this,
                    com.evlerio.flvuk.remotecontroller.R.layout.action_bar_common, null);
            bar.setCustomView(mBaseActionBar, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT)); // edge to edge, as switchActionBar puts it back
            // The default listener is attached only if the back icon is visible right after
            // inflation (see setActionBarBackListener).
            setActionBarBackListener(mDefaultBackListener);
        }

        // The same color resource goes to the system status bar and to the custom bar background.
        if (isTransparentActionBar()) {
            setSystemBarColor(co.ralderia.sensy.R.color.transparent);
            setActionBarColor(co.ralderia.sensy.R.color.transparent);
        } else {
            setSystemBarColor(com.evlerio.flvuk.remotecontroller.R.color.v5_blue_color);
            setActionBarColor(com.evlerio.flvuk.remotecontroller.R.color.v5_blue_color);
        }

        if (useDarkStatusBar()) {
            setDarkImmerseStatusBar();
        }

        // Runs on each onCreate unless a subclass returns false from canInit.
        if (canInit()) {
            InitManager.initApplication();
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();

        try {
            // The statistics call is made only for supported countries. An exception it throws is
            // printed, so it does not interrupt the pause.
            if (AppConfig.isSupportedCountry()) {
                f.c();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            if (AppConfig.isSupportedCountry()) {
                f.a(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The page name is the runtime class's canonical name, which Java gives as null for
        // anonymous and local classes.
        PageEvent event = new PageEvent(this.getClass().getCanonicalName());
        Analytics2.dispatch(event);
    }

    public void setAction(int actionRes, int iconRes, View.OnClickListener listener) {
        setAction(actionRes, iconRes, false, listener);
    }

    /**
     * isNewOperate goes straight to CommonActionBar.setActionContent; the overload without it
     * passes false.
     */
    public void setAction(int actionRes, int iconRes, boolean isNewOperate, View.OnClickListener listener) {
        if (mBaseActionBar != null) {
            mBaseActionBar.setActionContent(actionRes, iconRes, isNewOperate, listener);
        }
    }

    public void setAction2(int actionRes, int iconRes, View.OnClickListener listener) {
        if (mBaseActionBar != null) {
            CommonActionBar actionBar = mBaseActionBar;
            TextView btnAction2 = (TextView) actionBar.findViewById(com.evlerio.flvuk.remotecontroller.R.id.btn_action2);
            btnAction2.setVisibility(View.VISIBLE);
            // An icon takes priority over text. The text is cleared, the drawable is placed at the
            // end, and actionRes only becomes the content description. With no icon, actionRes
            // becomes the text and the background is removed. With both ids at 0 or below, the
            // button is just made visible with its old content.
            if (iconRes > 0) {
                btnAction2.setText("");
                btnAction2.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        actionBar.getResources().getDrawable(iconRes), null);
                if (actionRes > 0) {
                    btnAction2.setContentDescription(actionBar.getResources().getText(actionRes));
                }
            } else if (actionRes > 0) {
                btnAction2.setText(actionRes);
                btnAction2.setBackground(null);
            }
            // The listener is set in every branch; passing null removes the current one.
            btnAction2.setOnClickListener(listener);
        }
    }

    public void setAction3(int actionRes, int iconRes, View.OnClickListener listener) {
        if (mBaseActionBar != null) {
            mBaseActionBar.setAction3Content(actionRes, iconRes, listener);
        }
    }

    public void setActionBarBackListener(View.OnClickListener listener) {
        if (mBaseActionBar != null) {
            View btn = mBaseActionBar.findViewById(com.evlerio.flvuk.remotecontroller.R.id.btn_back_icon);
            // A listener is attached only to a back icon that is visible at call time. A hidden
            // icon keeps whatever listener it had.
            if (btn != null && btn.getVisibility() == View.VISIBLE) {
                btn.setOnClickListener(listener);
            }
        }
    }

    public void setActionBarColor(int color) {
        if (mBaseActionBar != null) {
            // Takes a color resource id, not a color value, because setBackgroundResource resolves
            // it.
            mBaseActionBar.setBackgroundResource(color);
        }
    }

    public void setActionEnabled(boolean enabled) {
        if (mBaseActionBar != null) {
            mBaseActionBar.setActionEnabled(enabled);
        }
    }

    public void setActionText(int action) {
        if (mBaseActionBar != null) {
            mBaseActionBar.setActionText(action);
        }
    }

    public void setActionTextColor(int color) {
        if (mBaseActionBar != null) {
            mBaseActionBar.setActionTextColor(color);
        }
    }

    public void setActionVisible(boolean visible) {
        if (mBaseActionBar != null) {
            // Hides the whole custom bar; INVISIBLE keeps its space inside the action bar.
            mBaseActionBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void setBackIcon(int iconRes) {
        if (mBaseActionBar != null) {
            mBaseActionBar.setBackIcon(iconRes);
        }
    }

    public void setDarkImmerseStatusBar() {
        setStatusBarDarkMode(true);
    }

    public void setDividerColor(int color) {
        if (mBaseActionBar != null) {
            mBaseActionBar.setDividerColor(color);
        }
    }

    protected void setSystemBarColor(int color) {
        // Nothing happens before Lollipop. The argument is a color resource id, resolved through
        // getResources().getColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(color));
        }
    }

    @Override
    public void setTitle(int titleId) {
        if (mBaseActionBar != null) {
            mBaseActionBar.setTitle(titleId);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        if (mBaseActionBar != null) {
            mBaseActionBar.setTitle(title);
        }
    }

    @Override
    public void setTitleColor(int titleColorId) {
        if (mBaseActionBar != null) {
            mBaseActionBar.setTitleColor(titleColorId);
        }
    }

    public void showAction() {
        if (mBaseActionBar != null) {
            View btnAction = mBaseActionBar.findViewById(com.evlerio.flvuk.remotecontroller.R.id.btn_action);
            btnAction.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Passing null puts the inflated CommonActionBar back. Any other view replaces it, using the
     * same full-size layout params as onCreate.
     */
    public void switchActionBar(View switchView) {
        ActionBar bar = getActionBar();
        if (bar != null) {
            ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT);
            if (switchView == null) {
                bar.setCustomView(mBaseActionBar, layoutParams);
            } else {
                bar.setCustomView(switchView, layoutParams);
            }
        }
    }

    /**
     * Hook: returning true makes onCreate call setDarkImmerseStatusBar.
     */
    protected boolean useDarkStatusBar() {
        return false;
    }
}
