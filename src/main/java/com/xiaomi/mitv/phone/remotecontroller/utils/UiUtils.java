/*
 * Static UI helpers launch the app's screens (privacy, WX entry login, settings, help pages,
 * widget), add rows, spacers and dividers to layouts, show toasts, and measure the status bar,
 * screen and navigation bar. Activity launches for a result go through startActivityForResult,
 * where a request code of -1 means no result is expected. Helpers that start from the application
 * context add FLAG_ACTIVITY_NEW_TASK, while those given a Context start from it directly. The only
 * shared state is the last Toast, so successive showToast calls replace one another.
 */
package com.xiaomi.mitv.phone.remotecontroller.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlerio.flvuk.remotecontroller.R;
import com.evlerio.phone.remotecontroller.wxapi.WXEntryActivity;
import com.xiaomi.mitv.phone.remotecontroller.HoriWidgetMainActivityV2;
import com.xiaomi.mitv.phone.remotecontroller.PrivacyActivity;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.SettingsActivityV50;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.ItemView;
import com.xiaomi.mitv.phone.remotecontroller.common.web.WebViewActivity;
import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;
import com.xiaomi.mitv.phone.remotecontroller.user.MiResponse;

import java.lang.reflect.InvocationTargetException;

public final class UiUtils {
    /**
     * Request codes handed back in onActivityResult, so a caller can tell a login result from a
     * settings result.
     */
    public static final int REQUEST_LOGIN = 0xea61;
    public static final int REQUEST_SETTINGS = 0xea62;

    /**
     * The last toast shown by showToast, kept so the next call can cancel it before showing its
     * own.
     */
    private static Toast toast;
    /**
     * Converts dp to pixels, rounding to nearest: at density 2.75, 10dp gives 27.5 + 0.5 = 28.0,
     * truncated to 28.
     */
    private static int dipToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
    /**
     * Renders a drawable at its intrinsic size into a new ARGB_8888 bitmap; a drawable with no
     * intrinsic size reports -1, and createBitmap then throws.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // 取 drawable 的长宽
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        // 建立对应 bitmap
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // 建立对应 bitmap 的画布
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before draw, since a drawable paints only within its bounds and they
        // start empty.
        drawable.setBounds(0, 0, w, h);
        // 把 drawable 内容画到画布中
        drawable.draw(canvas);
        return bitmap;
    }
    /**
     * Inflates an item row that always shows the arrow as its icon and appends it to rootView;
     * icon is a left-icon resource id, and a negative value leaves the left icon unset.
     */
    public static  ItemView addItemView(ViewGroup rootView, View.OnClickListener clickListener, int icon){
        // Inflated with the application context and no parent, so rootView supplies default layout
        // params when addView is called.
        ItemView itemView = (ItemView) View.inflate(XMRCApplication.getInstance().getApplicationContext(),
                R.layout.item_layout, null);
        itemView.setIcon(R.drawable.ic_login_arrow);
        itemView.setOnClickListener(clickListener);
        if(icon>=0) {
            itemView.setLeftIcon(icon);
        }
        rootView.addView(itemView);
        return itemView;
    }
    public static void startPrivacyActivity(){
        Intent intent = new Intent(XMRCApplication.getInstance(), PrivacyActivity.class);
        // Needed because the activity is started from the application context, not from an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        XMRCApplication.getInstance().startActivity(intent);

    }
    /**
     * Opens WXEntryActivity for a result with src set to 9001, then calls Analytics2.resetStats();
     * the returned start time is not used.
     */
    public static void startWxEntry(int requestCode,Activity activity){
        Bundle bundle = new Bundle();
        bundle.putInt("src", 9001);
        UiUtils.startActivityForResult(requestCode, activity,
                WXEntryActivity.class, bundle);
        Analytics2.resetStats().getStartTime();
    }
    private static void launchActivityForResult(int requestCode,Activity activity,Class<?> clz){
        UiUtils.startActivityForResult(requestCode, activity,
                clz, null);
    }
    /**
     * Shared launcher for the other start helpers; a null bundle adds no extras, and a negative
     * requestCode such as -1 makes Android start the activity without delivering a result.
     */
    public static void startActivityForResult(int requestCode,Activity activity,Class<?> clazz,Bundle bundle) {
        Intent intent = new Intent();
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.setClass(activity, clazz);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Login goes through the WX entry screen, and its result comes back under REQUEST_LOGIN.
     */
    public static void startLogin(Activity activity) {
        startWxEntry(REQUEST_LOGIN, activity);
    }

    /**
     * Passes entry as an int extra; the settings result comes back under REQUEST_SETTINGS.
     */
    public static void startSettingsActivity(Activity activity, int entry) {
        Bundle bundle = new Bundle();
        bundle.putInt("entry", entry);
        startActivityForResult(REQUEST_SETTINGS, activity,
                SettingsActivityV50.class, bundle);
    }

    /**
     * Hands the MiResponse to WXEntryActivity as a Parcelable extra; the -1 request code means no
     * activity result is delivered.
     */
    public static void startWxEntryWithResponse(Activity activity,
                                                MiResponse miResponse) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("accountManagerResponse", miResponse);
        startActivityForResult(-1, activity,
                WXEntryActivity.class, bundle);
        Analytics2.resetStats().getStartTime();
    }


    private static void launchActivity(Activity activity,Class<?> clz){
        startActivityForResult(-1, activity,clz, null);
    }
    private static void launchActivityWithBundle(Activity activity,Class<?> clz,Bundle bundle){
        startActivityForResult(-1, activity,clz, bundle);
    }

    /**
     * Picks the online FAQ page when a network is available and the bundled asset copy otherwise;
     * no FLAG_ACTIVITY_NEW_TASK is added, so context is expected to be an Activity.
     */
    public static void showHelp(Context context) {
        Intent intent = new Intent(context, WebViewActivity.class);
        if (NetworkUtils.isNetworkAvailable(context)) {
            intent.putExtra("web_url", "http://static.example/miscstatic/controller/faq.html");
        } else {
            intent.putExtra("web_url", "file:///android_asset/faq.html");
        }
        intent.putExtra("use_back_icon", true);
        intent.putExtra("has_mijsapi", true);
        intent.putExtra("web_title", context.getString(R.string.help));
        context.startActivity(intent);
    }


    /**
     * Starts WXEntryActivity directly from context with the response and accountType 1; like
     * showHelp it adds no new-task flag, so context is expected to be an Activity. Analytics stats
     * are reset afterward, as in startWxEntry.
     */
    public static void openAccountEntry(Context context, MiResponse response) {

        Bundle bundle = new Bundle();
        bundle.putParcelable("accountManagerResponse", response);
        bundle.putInt("accountType", 1);
        Intent intent = new Intent(context, WXEntryActivity.class);
        intent.putExtras(bundle);

        context.startActivity(intent);

        Analytics2.resetStats().getStartTime();
    }
    /**
     * Both text helpers need id to name a TextView inside root; a missing id gives null and a
     * NullPointerException, and another view type gives a ClassCastException.
     */
    private static void setTextColorById(View root, int id, int color) {
        TextView textView = (TextView) root.findViewById(id);
        textView.setTextColor(color);
    }

    private static void setTextById(View root, int id, String text) {
        TextView textView = (TextView) root.findViewById(id);
        textView.setText(text);
    }
    /**
     * Appends a transparent, full-width view one option row tall; parent must accept
     * LinearLayout.LayoutParams.
     */
    private static void addSpacer(ViewGroup parent) {
        View spacerView = new View(parent.getContext());
        spacerView.setBackgroundColor(parent.getResources().getColor(co.ralderia.sensy.R.color.transparent));
        int spacerSize = parent.getResources().getDimensionPixelSize(R.dimen.option_item_height);
        spacerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                spacerSize));
        parent.addView(spacerView);
    }

    /**
     * Appends a divider exactly 1 pixel high (not dp) across the width, inset by horizontalPadding
     * pixels on each side.
     */
    public static void addDivider(ViewGroup root, int horizontalPadding) {
        View divider = new View(root.getContext());
        divider.setBackgroundColor(XMRCApplication.getInstance().getResources().getColor(R.color.main_theme_divider_color));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        params.leftMargin = horizontalPadding;
        params.rightMargin = horizontalPadding;
        divider.setLayoutParams(params);
        root.addView(divider);
    }
    /**
     * Cancelling first makes a new message replace the old one at once instead of queuing behind
     * it.
     */
    public static void showToast(String msg) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(XMRCApplication.getInstance(), msg, Toast.LENGTH_SHORT);

        toast.show();
    }

    /**
     * Reads the platform dimen status_bar_height by name; getIdentifier returns 0 when it is
     * absent, and the result then stays 0.
     */
    public static int getStatusBarHeight() {
        int result = 0;
        int resourceId = XMRCApplication.getInstance().
                getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = XMRCApplication.getInstance().getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Both branches set the same bundled page, so the result is the same with or without a
     * network.
     */
    public static void showWifiHelp(Context context) {
        Intent intent = new Intent(context, WebViewActivity.class);
        if (NetworkUtils.isNetworkAvailable(context)) {
            intent.putExtra("web_url", "file:///android_asset/wifi_rc.html");
        } else {
            intent.putExtra("web_url", "file:///android_asset/wifi_rc.html");
        }
        intent.putExtra("use_back_icon", true);
        intent.putExtra("has_mijsapi", true);
        intent.putExtra("web_title", context.getString(R.string.help));
        context.startActivity(intent);
    }
    /**
     * Opens the widget activity with target as a string extra; the new-task flag is needed because
     * it starts from the application context.
     */
    private static void startHoriWidget(String target) {
        Bundle bundle = new Bundle();
        bundle.putString("target", target);
        Intent intent = new Intent(XMRCApplication.getInstance(), HoriWidgetMainActivityV2.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(bundle);
        XMRCApplication.getInstance().startActivity(intent);
    }

    /**
     * Compares the usable display size with the real size: a narrower usable width means a bar on
     * the right, and a shorter usable height means a bar at the bottom. For example, real
     * 1080x2340 and usable 1080x2214 give (1080, 126); equal sizes give (0, 0).
     */
    public static Point getNavBarSize(Context context) {
        Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point appUsableSize = new Point();
        display.getSize(appUsableSize);
        // Below API 14 the real size stays (0, 0), so neither check passes and (0, 0) is returned.
        Point realScreenSize = getRealDisplaySize(context);
        // navigation bar on the right
        if (appUsableSize.x < realScreenSize.x) {
            return new Point(realScreenSize.x - appUsableSize.x, appUsableSize.y);
        }

        // navigation bar at the bottom
        if (appUsableSize.y < realScreenSize.y) {
            return new Point(appUsableSize.x, realScreenSize.y - appUsableSize.y);
        }

        // navigation bar is not present
        return new Point();
    }
    /**
     * Usable size of the default display, excluding system decorations such as the navigation bar.
     */
    private static Point getDisplaySize(Context context) {
        Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }
    /**
     * API 17 and up read the real size directly; 14 to 16 call getRawWidth and getRawHeight by
     * reflection; older levels return (0, 0).
     */
    private static Point getRealDisplaySize(Context ctx) {
        Display display = ((WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(size);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                size.x = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                size.y = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
            } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
                // raw size not available; the size keeps whatever was set so far
            }
        }
        return size;
    }
}
