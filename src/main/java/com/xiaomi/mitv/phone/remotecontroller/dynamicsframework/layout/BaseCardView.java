/*
 * Abstract RelativeLayout base for dynamic cards, plus the static routing that turns a tapped
 * DisplayItem into navigation. handleItemClick first records the item's position as an analytics
 * event, then branches on target.entity. "inside" targets open in-app screens chosen by
 * goto_activity, "webview" opens the in-app browser, and "intent" or any unrecognised entity goes
 * to openIntent. openIntent builds an Intent with buildIntent and offers an APK download or store
 * page when the target package is not installed. Some entities only rewrite item.type. With no
 * entity, target.action picks a shop jump or an ad click. Font sizes and scale are static and set
 * by the first constructed card.
 */
package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.hzy.tvmao.KookongSDK;
import com.xiaomi.mitv.epg.model.Config;
import com.xiaomi.mitv.phone.remotecontroller.ad.AdUtils;
import com.xiaomi.mitv.phone.remotecontroller.ad.model.AdInfo;
import com.xiaomi.mitv.phone.remotecontroller.common.model.RCCustomizeManager;
import com.xiaomi.mitv.phone.remotecontroller.common.web.WebViewActivity;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.activity.ApkDownloader;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.activity.DynamicsFrameworkActivity;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.activity.SwipeRefreshDFActivity2;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.model.DisplayItem;
import com.xiaomi.mitv.phone.remotecontroller.epg.activity.EPGChannelActivity_v53;
import com.xiaomi.mitv.phone.remotecontroller.epg.activity.EPGFavoriteProgramActivity;
import com.xiaomi.mitv.phone.remotecontroller.epg.activity.EPGSearchActivity;
import com.xiaomi.mitv.phone.remotecontroller.event.PositionEvent;
import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;

import java.util.HashMap;

public abstract class BaseCardView extends RelativeLayout {

    private final static String TAG = "BaseCardView";

    /**
     * Captured once from the configuration by the first card; later font-scale changes are not
     * re-read.
     */
    protected static float fontScale;
    protected DisplayItem displayItem;
    /**
     * -1 is the sentinel for "not yet initialised", tested in the constructor.
     */
    static protected int titleSize = -1;
    static protected int subtitleSize = -1;
    private static HashMap<String, String> stringMap = new HashMap<>();

    public BaseCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Only the first construction sets the sizes to 18 and 30 and reads fontScale, so every
        // card shares those values.
        if (titleSize == -1) {
            titleSize = 18;
            subtitleSize = 30;
            fontScale = getResources().getConfiguration().fontScale;
        }
    }

    /**
     * Returns null for a null item; otherwise always returns a non-null Intent. It defaults to
     * ACTION_VIEW when no action is given.
     */
    private static Intent buildIntent(DisplayItem item) {
        Intent intent = null;

        if (item == null) {
            return null;
        }
        if (item.target == null || item.target.params == null || TextUtils.isEmpty(item.target.params.android_action())) {
            intent = new Intent(Intent.ACTION_VIEW);
        } else {
            // The literal "ACTION_VIEW" is mapped to the platform constant, whose real value is
            // the full android.intent.action.VIEW string; any other value is used as the action
            // verbatim.
            if ("ACTION_VIEW".equals(item.target.params.android_action())) {
                intent = new Intent(Intent.ACTION_VIEW);
            } else {
                intent = new Intent(item.target.params.android_action());
            }
        }
        // The package is set only when a component is given, and an explicit class is added only
        // when an activity name is given too.
        if (item.target != null && item.target.params != null && !TextUtils.isEmpty(item.target.params.android_component())) {
            intent.setPackage(item.target.params.android_component());
            if (!TextUtils.isEmpty(item.target.params.android_activty())) {
                intent.setClassName(item.target.params.android_component(), item.target.params.android_activty());
            }
        }
        // Data and type are filled in only for the "intent" entity. setData and setType each clear
        // the other field, so when both url and mime exist they are set together with
        // setDataAndType.
        if (item.target != null && "intent".equals(item.target.entity)) {
            if (item.target.params == null || TextUtils.isEmpty(item.target.url) || TextUtils.isEmpty(item.target.params.android_mime())) {
                if (!TextUtils.isEmpty(item.target.url)) {
                    intent.setData(Uri.parse(item.target.url));
                    Log.e(TAG, " intent.setData: " + Uri.parse(item.target.url));
                } else if (item.target.params != null && !TextUtils.isEmpty(item.target.params.android_mime())) {
                    intent.setType(item.target.params.android_mime());
                    Log.e(TAG, " intent.android_mime: " + item.target.params.android_mime());
                }
            } else {
                intent.setDataAndType(Uri.parse(item.target.url), item.target.params.android_mime());
            }
        }

        Log.e(TAG, " intent.setData getData: " + intent.getData());
        Log.e(TAG, " intent.setData getData2: " + intent.getData());

        // setFlags replaces any existing flags rather than adding to them.
        if (item.target != null && item.target.params != null && item.target.params.new_task()) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        return intent;
    }

    /**
     * Returns a new ARGB_8888 bitmap that is transparent outside a rounded rectangle filled with
     * color, using corner radius roundPx.
     */
    private static Bitmap createSolidRoundedBitmap(int color, int width, int height, float roundPx) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, width, height);
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        return bitmap;
    }

    /**
     * Draws an opaque rounded mask, then draws the source with SRC_IN so its pixels survive only
     * inside the mask, leaving transparent corners. The mask colour matters only for its alpha.
     * The input bitmap is recycled, so callers must use only the returned bitmap afterwards.
     */
    private static Bitmap roundCorners(Bitmap bitmap, float roundPx) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final Rect rect2 = new Rect(0, bitmap.getHeight(), bitmap.getWidth(), bitmap.getHeight());

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        canvas.drawRect(rect2, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        if (bitmap != output) {
            bitmap.recycle();
        }

        return output;
    }

    /**
     * Caps a string at 60 characters; for example, a 75-character title keeps its first 60. Null
     * and shorter strings come back unchanged.
     */
    private static String truncateString(String str) {
        try {
            if (str != null && str.length() > 60) {
                str = str.substring(0, 60);
            }
        } catch (Exception ec) {
            ec.printStackTrace();
        }
        return str;
    }

    // Public static api
    public static void handleItemClick(Context context, DisplayItem item) {
        Log.e(TAG, "position: " + item.position);
        // An analytics PositionEvent is dispatched only when the item carries a position.
        if (item == null || item.position == null) {
        } else {
            PositionEvent event = new PositionEvent();
            event.position = item.position;
            Analytics2.dispatch(event);
        }

        // Entity names take priority over target.action; action is consulted only when the entity
        // is absent.
        if (item.target != null && item.target.entity != null) {
            if ("inside".equals(item.target.entity)) {
                //inside
                handleInsideTarget(context, item);
            } else if ("webview".equals(item.target.entity)) {
                //web view
                openWebView(context, item);
            } else if ("intent".equals(item.target.entity)) {
                //intent
                openIntent(context, item);
            } else if ("pvideo".equals(item.target.entity) ||
                    "app_upgrade".equals(item.target.entity) ||
                    "pvideo_play".equals(item.target.entity) ||
                    "people".equals(item.target.entity)) {
                //pvideo,app_upgrade,pvideo_play,people
            } else if ("svideo".equals(item.target.entity)) {
                //svideo
                item.type = "album";
            } else if ("album_collection".equals(item.target.entity) ||
                    "album".equals(item.target.entity)) {
                //album_collection
                //album
                item.type = "album";
            } else if ("search".equals(item.target.entity) ||
                    "search_result".equals(item.target.entity)) {
                //search
                //search_result
                item.type = "search";
            } else if ("download".equals(item.target.entity)) {
                //download
                downloadItem(context, item);
            } else if ("browser_diversion".equals(item.target.entity) ||
                    "local_video".equals(item.target.entity) ||
                    "local_offline_video".equals(item.target.entity) ||
                    "local_dir_video".equals(item.target.entity) ||
                    "play".equals(item.target.entity) ||
                    "url_play".equals(item.target.entity) ||
                    "dlna_dir_video".equals(item.target.entity) ||
                    "dlna_dir".equals(item.target.entity) ||
                    "http_video".equals(item.target.entity) ||
                    "normal".equals(item.target.entity)) {
                //browser_diversion
                //local_video
                //local_offline_video
                //local_dir_video
                //play
                //url_play
                //dlna_dir
                //dlna_dir_video
                //http_video
                //normal

            } else {
                // Unrecognised entities are treated as raw intents.
                openIntent(context, item);
            }
        } else {
            if (item.target != null) {
                if (item.target.action == null) {
                    // A target with neither entity nor action launches nothing and is marked as an
                    // album.
                    item.type = "album";
                    if (item.target == null || TextUtils.isEmpty(item.target.url)
                            && TextUtils.isEmpty(item.id)) {
                    }
                } else if (item.target.action.equalsIgnoreCase("mi_shop_url") || item.target.action.equalsIgnoreCase("mi_shop_detail")) {
                    // The shop url and detail actions jump only when a url is present; they pass
                    // false and the "epg_carousel" source to jumpTo.
                    if (!TextUtils.isEmpty(item.target.url)) {
                        RCCustomizeManager.getInstance().jumpTo(context, item.target.action, item.target.url, false, "epg_carousel");
                    }
                } else if (item.target.action.equalsIgnoreCase("mi_shop_main")){
                    // The shop main action jumps even with an empty url, passing true and an empty
                    // source.
                    RCCustomizeManager.getInstance().jumpTo(context, item.target.action, item.target.url, true, "");
                } else {
                    // Other actions are handled only for "ad_data" items. The click is reported
                    // for the AdInfo currently held by AdUtils, not for data taken from the item.
                    if (item.type != null && item.type.equals("ad_data")) {
                        AdInfo adInfo = AdUtils.getInstance().currentAdInfo;
                        if (adInfo != null) {
                            AdUtils.getInstance().onAdClick(context, adInfo);
                        }
                    }

                }
            } else {
                // With no target at all, the item is only re-typed as an album.
                item.type = "album";
                if (item.target == null || TextUtils.isEmpty(item.target.url)
                        && TextUtils.isEmpty(item.id)) {
                }
            }
        }

    }

    private static void doNothing() {

    }

    /**
     * Ten units scaled by the horizontal dpi relative to 160; for example, an xdpi of 480 gives
     * round(10 × 3) = 30.
     */
    private int getDensityUnit() {
        return Math.round(10 * (getContext().getResources().getDisplayMetrics().xdpi / 160.0f));
    }

    public final static class ImageHolder {
        ImageView image;

        public ImageHolder(ImageView image) {
            this.image = image;
        }
    }

    /**
     * Unset keys read as Integer -1 instead of null, so callers can cast or unbox without a null
     * check. A tag explicitly set to null also reads as -1.
     */
    @Override
    public Object getTag(int key) {
        Object obj = super.getTag(key);
        if (obj == null) {
            obj = new Integer(-1);
        }
        return obj;
    }

    // Private method
    private static void handleInsideTarget(Context context, DisplayItem item) {
        // Needs params, because every destination is chosen by params.goto_activity.
        if (item == null || item.target == null || item.target.params == null)
            return;

        String gotoActivity = item.target.params.goto_activity();
        if (gotoActivity == null) {
            return;
        }
        // The value is trimmed before matching; a value matching no branch does nothing.
        gotoActivity = gotoActivity.trim();
        // The dynamic id is passed through even when null.
        if (gotoActivity.equals("dynamic")) {
            String dynamic_id = item.target.params.dynamic_id();
            Intent intent = new Intent(context, DynamicsFrameworkActivity.class);
            intent.putExtra("id", dynamic_id);
            context.startActivity(intent);
        } else if (gotoActivity.equals("program")) {
            String program_id = item.target.params.program_id();
            String program_poster = item.target.params.program_poster();
            String program_name = item.target.params.program_name();
            int event_id = item.target.params.event_id();
            long start_time = item.target.params.program_start_time();
            String channel_number = item.target.params.channel_number();
            String channel_name = item.target.params.channel_name();

            Log.e(TAG, "programId : " + program_id + "\nprogramPoster : " + program_poster + "\nprogramName : " + program_name
                    + "\nchannelNumber : " + channel_number + "\nchannelName : " + channel_name + "\n");

            if (program_id != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.putExtra("PROGRAM_ID", program_id);
                intent.putExtra("PROGRAM_NAME", program_name);
                intent.putExtra("PROGRAM_POSTER", program_poster);
                // A non-empty channel number is decoded through the SDK; an empty or null one is
                // passed through raw.
                if (!TextUtils.isEmpty(channel_number)) {
                    intent.putExtra("CHANNEL_NUMBER", KookongSDK.decodeChannelNum(channel_number));
                } else {
                    intent.putExtra("CHANNEL_NUMBER", channel_number);
                }
                intent.putExtra("CHANNEL_NAME", channel_name);
                intent.putExtra("START_TIME", start_time);
                intent.putExtra("EVENT_ID", event_id);
                intent.setData(Uri.parse("mirc://details/program"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } else if (gotoActivity.equals("search")) {
            Intent intent = new Intent(context, EPGSearchActivity.class);
            context.startActivity(intent);
        } else if (gotoActivity.equals("category")) {
            String category_id = item.target.params.category_id();
            String category_name = item.target.params.category_name();
            Log.e(TAG, "categoryId: " + category_id + " categoryName: " + category_name + " item.title: " + item.title + " item.sub_title: " + item.sub_title);
            // A missing or blank category id falls back to the channel list on tab 0. Otherwise a
            // Config.Category built from id, name and gre is sent to the category event list URI.
            if (category_id == null || category_id.trim().equals("")) {
                Intent intent = new Intent(context, EPGChannelActivity_v53.class);
                intent.putExtra("default_tab", 0);
                intent.putExtra("from", "homepage_webview");
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                String category_gre = item.target.params.category_gre();
                Config.Category category = new Config.Category(category_id, category_name, category_gre, null, null);
                intent.putExtra("mode", "category");
                intent.putExtra("category", category);
                intent.setData(Uri.parse("mirc://category/eventlist"));
                context.startActivity(intent);
            }
        } else if (gotoActivity.equals("channel")) {
            // Unlike the program branch, the channel number is decoded without an emptiness check.
            String channel_id = item.target.params.channel_id();
            String channel_code = item.target.params.channel_code();
            String channel_name = item.target.params.channel_name();
            String channel_number = item.target.params.channel_number();
            String channel_poster = item.target.params.channel_poster();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("channel_id", channel_id);
            intent.putExtra("channel_code", channel_code);
            intent.putExtra("channel_name", channel_name);
            intent.putExtra("channel_poster", channel_poster);
            intent.putExtra("channel_number", KookongSDK.decodeChannelNum(channel_number));
            intent.setData(Uri.parse("mirc://channel/week"));
            context.startActivity(intent);
        } else if (gotoActivity.equals("hot")) {
            // "hot" reuses the category event list URI in "top" mode.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.putExtra("mode", "top");
            intent.setData(Uri.parse("mirc://category/eventlist"));
            context.startActivity(intent);
        } else if (gotoActivity.equals("dynamic_page")) {
            // A "dynamic_page" opens the swipe-refresh variant of the dynamic page screen, keyed
            // by the page id.
            String dynamic_page_id = item.target.params.dynamic_page_id();
            Intent intent = new Intent(context, SwipeRefreshDFActivity2.class);
            intent.putExtra("id", dynamic_page_id);
            context.startActivity(intent);
        } else if (gotoActivity.equals("favorite_program")) {
            Intent intent = new Intent(context, EPGFavoriteProgramActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * Opens target.url in WebViewActivity with the JS API extra enabled, unless params.jump_to
     * equals the one SDK value checked below. A null url opens nothing.
     */
    private static void openWebView(Context context, DisplayItem item) {
        if (item == null || item.target == null) {
            return;
        }

        String url = item.target.url;
        if (url != null &&
                (item.target.params == null || item.target.params.jump_to() == null
                        || !item.target.params.jump_to().equals("mi_shop_sdk"))) {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("web_url", url);
            intent.putExtra("has_mijsapi", true);
            context.startActivity(intent);
        }
    }

    /**
     * Shows the APK download dialog for target.url. The title falls back to the literal "title",
     * and the description is always " des".
     */
    private static void downloadItem(Context context, DisplayItem item) {
        if (item.target != null && item.target.url != null) {
            String title = "title";
            if (item.title != null) {
                title = item.title;
            }
            ApkDownloader downloader = new ApkDownloader(context);
            downloader.showUpdateDialog(item.target.url, title, " des");
        }
    }

    // Open android component
    private static void openIntent(Context context, DisplayItem item) {
        Intent intent = null;
        try {
            intent = buildIntent(item);

            if (!TextUtils.isEmpty(intent.getPackage())) {
                try {
                    context.getPackageManager().getPackageInfo(intent.getPackage(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    // params is non-null here, because buildIntent sets a package only from
                    // params.android_component.
                    if (item.target.params.apk_url() != null &&
                            !item.target.params.apk_url().trim().equals("")) {
                        ApkDownloader downloader = new ApkDownloader(context);
                        String title = "title";

                        if (item.title != null) {
                            title = item.title;
                        }

                        downloader.showUpdateDialog(item.target.params.apk_url(), title, " des");
                    } else {
                        if (item.target.params.android_appstore() != null &&
                                !item.target.params.android_appstore().trim().equals("")) {
                            String url = item.target.params.android_appstore();
                            Intent storeIntent = new Intent();
                            storeIntent.setClass(context, WebViewActivity.class);
                            storeIntent.putExtra("web_url", url);
                            context.startActivity(storeIntent);
                        }
                    }
                    return;
                }
            }
            context.startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
            try {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }
}
