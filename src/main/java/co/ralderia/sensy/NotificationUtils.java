/*
 * Builds and posts the app's episode notifications with the support-library NotificationCompat and
 * Picasso. showNotificationBasedOnType handles single notifications chosen by a type code. It sets
 * the title, text and action buttons, renders a big picture from a layout, posts the notification
 * under the id mapped to that type, and sets an alarm that cancels it when the episode ends.
 * showLockScreenNotification takes up to three episodes from the recent list. It posts a
 * media-style notification for the first and, when channel switching is available, a second
 * notification with custom views for the others; both are posted only once Picasso delivers the
 * first episode's image. The static media session and image target carry over from one call to the
 * next.
 */
package co.ralderia.sensy;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import co.ralderia.sensy.data.Episode;
import co.ralderia.sensy.data.EpisodeDetails;
import co.ralderia.sensy.data.TvProvider;
import co.ralderia.sensy.infrared.RemoteManager;
import co.ralderia.sensy.view.RoundedTransformation;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.xiaomi.mitv.phone.remotecontroller.notification.NotificationHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * A class with utility functions necessary with notification generation.
 */
public class NotificationUtils {
    Context context;

    /**
     * One-letter type codes that callers pass as the type argument of showNotificationBasedOnType;
     * its switch and the id map below both match on these exact strings.
     */
    private static final String TYPE_NOTIFICATION_ACR = "c";
    private static final String TYPE_NOTIFICATION_USER_REMINDER = "u";
    private static final String TYPE_NOTIFICATION_ALERT = "a";
    private static final String TYPE_NOTIFICATION_RECOMMENDATION = "r";
    private static final String TYPE_NOTIFICATION_FAVORITE_SHOW = "s";

    /**
     * Gives each type code a fixed notification id, so a new notification of a type replaces the
     * one already showing for that type. The same id is reused as the cancel alarm's request code
     * and as the details intent's extra.
     */
    private static final HashMap<String, Integer> notificationIdMap = new HashMap<>();

    static {
        notificationIdMap.put(TYPE_NOTIFICATION_ACR, R.id.acr_notification);
        notificationIdMap.put(TYPE_NOTIFICATION_USER_REMINDER, R.id.reminder_notification);
        notificationIdMap.put(TYPE_NOTIFICATION_ALERT, R.id.alert_notification);
        notificationIdMap.put(TYPE_NOTIFICATION_RECOMMENDATION, R.id.recommendation_notification);
        notificationIdMap.put(TYPE_NOTIFICATION_FAVORITE_SHOW, R.id.fav_show_notification);
    }

    private static Logger LOGGER = new Logger(NotificationUtils.class.getName());

    /**
     * Drawable ids for the small icon and the action buttons; nothing in this class reassigns
     * them.
     */
    private static int smallIconResource = R.drawable.ic_notify;
    private static int rightIconResource = R.drawable.ic_notify_arrow_right;
    private static int largeIconResource = R.drawable.ic_launcher;
    private static int switchIconResource = R.drawable.action_icons_remote_notif;
    /** The media notification's image target: Picasso keeps its targets only weakly, so one held by nothing else could be dropped before its image loads. */
    private static Target mediaImageTarget;
    /** The session behind the current media notification, released when the next one replaces it. */
    private static MediaSessionCompat mediaSession;
    private static int remoteIconResource = R.drawable.action_icons_remote;
    private static int powerIconResource = R.drawable.ic_r_power_light;
    private static int muteIconResource = R.drawable.ic_r_vol_mute_light;
    private static int settingsIconResource = R.drawable.ic_settings;

    /**
     * Creates an object of Bitmap class with custom holders to display in the notification.
     *
     * @param context context
     * @param epDet EpisodeDetails object
     * @return object of Bitmap class with the images and titles
     */
    private static Bitmap createBigPictureForReminder(Context context, EpisodeDetails epDet) {
        String picture = epDet.episode.getImage();
        String channelLogo = epDet.episode.channel.getImage();
        // Pixel sizes of the rendered show image, taken from the notification image width and
        // height dimensions, plus the corner radius used by the rounded transform below.
        int reduceByPx = (int)AppUtils.pxFromDp(context, context.getResources().getDimension(R.dimen.notification_image_width));
        int heightByPx = (int)AppUtils.pxFromDp(context, context.getResources().getDimension(R.dimen.notification_image_height));
        Bitmap bigPicture = null;
        Bitmap picBmp = null;
        // Without an episode image there is nothing to draw, so the caller gets null and posts no
        // big-picture style.
        if (picture == null || picture.isEmpty()) {
            return null;
        }
        // Only builds the requests; each get() below loads synchronously, so this method must run
        // off the main thread, where Picasso's get() refuses to run.
        RequestCreator prCreator = PicassoUtils.getPicasso().load(picture);
        prCreator.resize(reduceByPx, heightByPx).centerCrop().transform(
                new RoundedTransformation((int)(AppUtils.pxFromDp(context, (int)context.getResources()
                        .getDimension(R.dimen.rounded_corners_radius))), 0));
        RequestCreator chanLogo = PicassoUtils.getPicasso().load(channelLogo);
        // The reason icon URL is null when there is no notification payload or its icon string is
        // empty, and then no reason badge is drawn.
        String notificationReasonIconUrl = epDet.notification != null && !epDet.notification.reason.icon.isEmpty() ? epDet.notification.reason.icon : null;
        RequestCreator notificationReasonIcon = PicassoUtils.getPicasso().load(notificationReasonIconUrl);
        Bitmap chanLogoBmp = null;
        Bitmap notificationReasonIconBmp = null;
        // A load that fails with IOException leaves its bitmap null, and only that part of the
        // layout is skipped.
        try {
            picBmp = prCreator.get();
        } catch (IOException e) {

        }

        try {
            chanLogoBmp = chanLogo.get();
        } catch (IOException e) {

        }

        try {
            notificationReasonIconBmp = notificationReasonIcon.get();
        } catch (IOException e) {

        }

        // The show image is the one required bitmap; a missing channel logo or reason icon just
        // leaves that view as the layout defines it.
        if (picBmp != null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View customHolder = null;
            customHolder = inflater.inflate(R.layout.custom_reminder_holder, null);

            ImageView picImageView = (ImageView) customHolder.findViewById(R.id.show_image);
            View topOverlay = customHolder.findViewById(R.id.overlay);

            picImageView.setImageBitmap(picBmp);
            // Gives the overlay at least the image's size so it covers the whole picture.
            topOverlay.setMinimumWidth(picBmp.getWidth());
            topOverlay.setMinimumHeight(picBmp.getHeight());
            ImageView logoImageView = (ImageView) customHolder.findViewById(R.id.channel_image);

            if (chanLogoBmp != null) {
                logoImageView.setImageBitmap(chanLogoBmp);
            }

            // The reason text and its icon are made visible together, and only when the icon
            // loaded, so the label never appears without its icon.
            if (notificationReasonIconBmp != null) {
                final TextView notification_reason = (TextView) customHolder.findViewById(R.id.notification_reason);
                notification_reason.setText(epDet.notification.reason.type_verbose);
                final ImageView notification_reason_ic = (ImageView) customHolder.findViewById(R.id.notification_reason_ic);
                notification_reason_ic.setImageBitmap(notificationReasonIconBmp);
                notification_reason.setVisibility(View.VISIBLE);
                notification_reason_ic.setVisibility(View.VISIBLE);
            }


            TextView channelNameView = (TextView) customHolder.findViewById(R.id.channel_name_with_code);
            channelNameView.setText(epDet.episode.channel.getNameWithCode());

            TextView title = (TextView) customHolder.findViewById(R.id.show_name);
            title.setText(epDet.episode.getDisplayTitle());


            // Draws the filled layout into a fixed-size bitmap; see getBitmapFromView for the
            // size.
            bigPicture = getBitmapFromView(customHolder, context);
        }
        return bigPicture;
    }

    /**
     * Renders the alternate layout that shows the episode image next to the notification payload's
     * image, with small link and channel icons. It returns null unless both large images have URLs
     * and both load; the two icons are optional.
     */
    private static Bitmap createBigPictureWithDeeplink(Context context, EpisodeDetails episodeDetails) {
        String picture = episodeDetails.episode.getImage();
        String deeplinkPicture = episodeDetails.notification != null && (episodeDetails.notification.image != null) ? episodeDetails.notification.image : null;
        String deeplinkLink = episodeDetails.notification != null && (episodeDetails.notification.deeplink != null) ? episodeDetails.notification.deeplink : null;
        String channelLogo = episodeDetails.episode.channel.getImage();
        Bitmap bigPicture = null;

        // Both image URLs must be present; otherwise null is returned before any request is made.
        if (deeplinkPicture == null || deeplinkPicture.isEmpty() || picture == null || picture.isEmpty()) {
            LOGGER.info("NXN returning null createBigPictureWithDeeplink");
            return null;
        }

        int reduceByPx = (int)AppUtils.pxFromDp(context, context.getResources().getDimension(R.dimen.notification_image_height));
        int heightByPx = (int)AppUtils.pxFromDp(context, context.getResources().getDimension(R.dimen.notification_image_width));
        // Both icons are loaded into a 35dp square, and centerInside scales them to fit without
        // cropping.
        int iconSizePx = (int)AppUtils.pxFromDp(context, 35);

        RequestCreator prCreator = PicassoUtils.getPicasso().load(picture);
        prCreator.resize(heightByPx, reduceByPx).centerCrop().transform(
                new RoundedTransformation((int)(AppUtils.pxFromDp(context,
                        (int)context.getResources().getDimension(R.dimen.rounded_corners_radius))), 0));
        RequestCreator deeplinkImageCreator = PicassoUtils.getPicasso().load(deeplinkPicture).resize(heightByPx, reduceByPx).centerCrop().transform(
                new RoundedTransformation((int)(AppUtils.pxFromDp(context,
                        (int)context.getResources().getDimension(R.dimen.rounded_corners_radius))), 0));
        RequestCreator deeplinkIconCreator = PicassoUtils.getPicasso().load(deeplinkLink);
        deeplinkIconCreator.resize(iconSizePx, iconSizePx).centerInside();
        RequestCreator channelIconRequestCreator = PicassoUtils.getPicasso().load(channelLogo);
        channelIconRequestCreator.resize(iconSizePx, iconSizePx).centerInside();
        Bitmap picBmp = null;
        Bitmap deeplinkImageBmp = null;
        Bitmap deeplinkIconBmp = null;
        Bitmap channelIconBmp = null;

        try {
            picBmp = prCreator.get();
        } catch (IOException e) {

        }

        try {
            deeplinkImageBmp = deeplinkImageCreator.get();
        } catch (IOException e) {

        }

        // NullPointerException is caught along with IOException for the two icon loads, so a
        // failing icon leaves its bitmap null and the method goes on.
        try {
            deeplinkIconBmp = deeplinkIconCreator.get();
        } catch (IOException e) {

        } catch (NullPointerException e) {

        }

        try {
            channelIconBmp = channelIconRequestCreator.get();
        } catch (IOException e) {

        } catch (NullPointerException e) {

        }

        // The layout is inflated only when both large images loaded; otherwise bigPicture stays
        // null.
        if (deeplinkImageBmp != null && picBmp != null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View customHolder = null;
            customHolder = inflater.inflate(R.layout.custom_acr_notification_holder_alt, null);
            ImageView deeplinkIconView = (ImageView) customHolder.findViewById(R.id.deeplink_icon);
            ImageView channelIconView = (ImageView) customHolder.findViewById(R.id.channel_icon);
            ImageView deeplinkImageView = (ImageView) customHolder.findViewById(R.id.deeplink_image);
            ImageView picImageView = (ImageView) customHolder.findViewById(R.id.show_image);

            if (deeplinkIconBmp != null) {
                deeplinkIconView.setImageBitmap(deeplinkIconBmp);
            }

            if (channelIconBmp != null) {
                channelIconView.setImageBitmap(channelIconBmp);
            }

            deeplinkImageView.setImageBitmap(deeplinkImageBmp);
            picImageView.setImageBitmap(picBmp);

            bigPicture = getBitmapFromView(customHolder, context);
        }

        return bigPicture;
    }

    /**
     * Builds the tap target that opens EpisodeDetailsActivity for the episode's deeplink. The
     * extras record where the tap came from (ntype) and which notification it was in. The request
     * code is the episode id and FLAG_UPDATE_CURRENT is set. PendingIntent matching ignores
     * extras, so two calls for the same episode share one PendingIntent, and the later call's
     * ntype and notificationId replace the earlier ones.
     */
    private static PendingIntent getActionDetailspIntent(Context context, Episode episode, String type, int notificationId) {
        Intent episodeDetailsIntent = new Intent(context, EpisodeDetailsActivity.class);
        episodeDetailsIntent.setAction(Intent.ACTION_VIEW);
        episodeDetailsIntent.setData(episode.getDeeplink());
        episodeDetailsIntent.putExtra("action",  "NotificationClick");
        episodeDetailsIntent.putExtra("referrer",  "EpisodeDetailsClick");
        episodeDetailsIntent.putExtra("ntype", type);
        episodeDetailsIntent.putExtra("notificationId", notificationId);
        // SINGLE_TOP reuses the activity if it is already on top of the stack, so it receives the
        // new intent instead of a second copy being started.
        episodeDetailsIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return PendingIntent.getActivity(context, episode.id, episodeDetailsIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Renders a view into a bitmap with a fixed 1.66:1 shape, whatever the layout's own size.
     * Example: if pxFromDp turns 192dp into 384 px, the bitmap is (int)(384 * 1.66) = 637 by 384
     * px.
     */
    private static Bitmap getBitmapFromView(View v, Context context) {
        int heightDps = 192;
        double factor = 1.66;
        int heightPx = (int)AppUtils.pxFromDp(context, heightDps);
        int widthPx = (int)(heightPx * factor);
        Bitmap bmp = Bitmap.createBitmap(widthPx, heightPx, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);

        v.measure(widthPx, heightPx);
        // The view is laid out to fill the whole bitmap before it is drawn onto the canvas.
        v.layout(0 , 0, widthPx, heightPx);

        v.draw(c);

        return bmp;
    }

    /**
     * Channel switch from a plain action button, so the receiver is told this is not a reminder.
     */
    private static PendingIntent getChangeChannelIntent(Context contextInput, TvProvider tvProviderInput, Episode episodeInput) {
        return getChangeChannelIntent(contextInput, tvProviderInput, episodeInput, false);
    }

    /** With isReminder, the receiver also takes the reminder's notification away once it switches. */
    private static PendingIntent getChangeChannelIntent(Context contextInput, TvProvider tvProviderInput, Episode episodeInput, boolean isReminder) {
        Intent changeChannelIntent = new Intent(contextInput, RemoteControlReceiver.class);
        changeChannelIntent.putExtra("is_reminder", isReminder);
        changeChannelIntent.setAction("co.ralderia.appsense.action.CHANNEL_CHANGE");
        // The receiver gets the provider's channel code for the episode's channel, the episode
        // itself and the provider's remote ids.
        changeChannelIntent.putExtra("code", tvProviderInput.getChannelCode(episodeInput.channel.id));
        changeChannelIntent.putExtra("episode", episodeInput);
        changeChannelIntent.putExtra("remotes", tvProviderInput.remote_ids);
        // The request code is the episode id, so switch intents for one episode share a
        // PendingIntent, and the latest call's extras (including is_reminder) win.
        return PendingIntent.getBroadcast(contextInput, episodeInput.id, changeChannelIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Wraps the switch intent in a "SWITCH" action button with the switch icon.
     */
    private static NotificationCompat.Action getChannelChangeAction(Context context, TvProvider tvProvider, Episode episode) {
        PendingIntent switchChannelPendingIntent = getChangeChannelIntent(context, tvProvider, episode);
        NotificationCompat.Action switchAction = new NotificationCompat.Action.Builder(switchIconResource, "SWITCH", switchChannelPendingIntent).build();
        return switchAction;
    }

    /**
     * Builds a button that broadcasts one remote key. The key string is both the button label and
     * the key extra. Its hashCode is the request code, so "Power" and "Mute" keep separate
     * PendingIntents, while repeated calls for the same key update one PendingIntent with the
     * latest remote ids.
     */
    private static NotificationCompat.Action getRemoteControlAction(Context context, TvProvider tvProvider, String key, int iconResource) {
        Intent muteIntent = new Intent(context, RemoteControlReceiver.class);
        muteIntent.setAction("co.ralderia.appsense.action.SEND_KEY");
        muteIntent.putExtra("remotes", tvProvider.remote_ids);
        muteIntent.putExtra("key", key);
        PendingIntent mutePendingIntent = PendingIntent.getBroadcast(context, key.hashCode(), muteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Action muteAction = new NotificationCompat.Action.Builder(iconResource, key, mutePendingIntent).build();
        return muteAction;
    }

    /**
     * Returns the episodes for the lock-screen notification, or null when the input is empty.
     * Short lists are topped up in place from personal recommendations. When switching is
     * available, episodes without a channel code are dropped. After filtering, the list can hold
     * fewer than three episodes or be empty.
     */
    private static List<Episode> getSwitchEpisodes(List<Episode> recos) {
        // Need at-least 3 episodes to display. Backfill with top recommendations
        // If recents is empty, we have nothing to display
        if (recos.size() == 0) {
            recos = null;
        }
        else {
            if (recos.size() < 3) {
                // Only the first five personal recommendations are considered, and the loop stops
                // as soon as three episodes are reached. Example: recents [id 7] and
                // recommendations [7, 9, 11, 13] give [7, 9, 11]; 7 is skipped as a duplicate.
                List<Episode> topRecos = SensySDK.getPersonalRecos();
                for (int j=0; j<Math.min(topRecos.size(), 5); j++) {
                    boolean itemAlreadyPresent = false;
                    for (int i=0; i<recos.size(); i++) {
                        if (recos.get(i).id == topRecos.get(j).id) {
                            itemAlreadyPresent = true;
                            break;
                        }
                    }
                    if (itemAlreadyPresent == false) {
                        // Adds to the list that was passed in, so the caller's list grows too.
                        recos.add(topRecos.get(j));
                    }
                    if (recos.size() >= 3) {
                        break;
                    }
                }
            }
            // Filter out Episodes with no ChannelCode Mapping if SmartAutomation is available
            TvProvider tvProvider = RemoteManager.getTvProvider();
            // Only when a switch is possible must each episode map to a channel code; otherwise
            // the list is returned unfiltered.
            if (RemoteManager.isSwitchAvailable() && tvProvider != null) {
                ArrayList<Episode> filteredOut = new ArrayList<Episode>();
                for (Episode ep : recos) {
                    String code = tvProvider.getChannelCode(ep.channel.id);
                    if (code != null && code.isEmpty() == false) {
                        filteredOut.add(ep);
                    }
                }
                // The filtered copy replaces recos, so the returned list can differ from the
                // caller's list from here on.
                recos = filteredOut;
            }
        }
        return recos;
    }

    /**
     * Returns a PendingIntent for opening the EpisodeDetailsActivity with the unsubscribe option
     *
     * @param context context
     * @param episodeDetails EpisodeDetails object
     * @param notificationId int containing the notification id
     * @return PendingIntent for opening the EpisodeDetailsActivity with the unsubscribe option
     */
    private static PendingIntent getUnsubscribeIntent(Context context, EpisodeDetails episodeDetails, int notificationId) {
        // Opens the details screen in unsubscribe mode with the whole EpisodeDetails as an extra.
        // The request code is the episode id, and unlike the details intent no data URI is set.
        Intent settingsActvityIntent = new Intent(context, EpisodeDetailsActivity.class);
        settingsActvityIntent.setAction(Intent.ACTION_VIEW);
        settingsActvityIntent.putExtra("episodeDetails", episodeDetails);
        settingsActvityIntent.putExtra("unsubscribe", true);
        settingsActvityIntent.putExtra("notificationId", notificationId);
        settingsActvityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return PendingIntent.getActivity(context, episodeDetails.episode.id, settingsActvityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * A wrapper method for setting the bigContentView in Notification class.
     *
     * @param notification Notification object
     * @param bigView RemoteViews object
     */
    @TargetApi(16)
    private static void setBigContentView(Notification notification, RemoteViews bigView) {
        // Silently fail if it doesn't work
        try {
            notification.bigContentView = bigView;
        }
        catch (NoSuchFieldError e) {
            // Field is missing before API 16
        }
    }

    /**
     * Set a new alarm for the specified delayInMillis that cancels the notification. Register the alarm with the AlarmManager
     *
     * @param context
     * @param notificationId
     * @param delayInMillis
     */
    private static void setExpires(Context context, int notificationId, int delayInMillis) {
        // set up a notification delete alarm
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // One cancel alarm per notification id, handled by CancelNotificationReceiver.
        Intent cancelNotificationIntent = new Intent(context, CancelNotificationReceiver.class);
        cancelNotificationIntent.setAction("co.ralderia.appsense.action.CANCEL_NOTIFICATION");
        cancelNotificationIntent.putExtra("notification_id", notificationId);
        // One alarm per notification id, so alarms for other notifications aren't replaced
        PendingIntent stopNotificationIntent = PendingIntent.getBroadcast(context, notificationId, cancelNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // ELAPSED_REALTIME does not wake the device, so while it sleeps the cancel is delivered at
        // the next wake-up. A negative delay, as when the episode has already ended, puts the
        // trigger in the past, and AlarmManager fires such an alarm at once.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + delayInMillis, stopNotificationIntent);
    }

    /**
     * Returns a PendingIntent for setting favorite for the provided EpisodeDetails. A SetFavoriteReceiver class is used for receiving the intent and managing any logic inside there.
     *
     * @param context context
     * @param episodeDetails EpisodeDetails object
     * @return PendingIntent that invokes the SetFavoriteReceiver class
     */
    private static PendingIntent setFavoriteIntent(Context context, EpisodeDetails episodeDetails, String type) {
        // The broadcast carries the episode details and the type of notification it came from. The
        // request code is the episode id, with FLAG_UPDATE_CURRENT.
        Intent setFavoriteIntent = new Intent(context, SetFavoriteReceiver.class);
        setFavoriteIntent.putExtra("episodeDetails", episodeDetails);
        setFavoriteIntent.putExtra("notificationType", type);
        return PendingIntent.getBroadcast(context, episodeDetails.episode.id, setFavoriteIntent, PendingIntent.FLAG_UPDATE_CURRENT);


    }

    /**
     * A lock screen notification layout responsible for controlling the behavior for smart automation.
     *
     * @param context context
     */
    public static void showLockScreenNotification(final Context context) {
        // Does nothing unless the "notify_remote" preference is on; it defaults to on when unset.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.getBoolean("notify_remote", true)) {
            // Only the first three episodes of this list are used: one for the media notification
            // and up to two in the custom views.
            final List<Episode> recos = getSwitchEpisodes(RemoteManager.getRecents());
            if (recos == null || recos.size() == 0) {
                return;
            }
            final Episode episode = recos.get(0);
            final NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            final NotificationCompat.Builder builder = new NotificationCompat.Builder(
                    context, NotificationHelper.channel(context, "guide", R.string.tab_epg));
            // Indices of the Power, Mute and switch actions, in the order they are added below;
            // the compact view uses them only when all three are added.
            final int[] COMPACT_SHOWN_ACTIONS_INDICES = {
                    0,1,2
            };
            builder.setSmallIcon(smallIconResource);
            builder.setColor(context.getResources().getColor(R.color.close_btn));
            builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            builder.setContentTitle(episode.getDisplayTitle());
            builder.setContentText(episode.channel.getNameWithCode());
            final String deeplinkUrl = episode.getDeeplink().toString();
            if (deeplinkUrl != null && !deeplinkUrl.isEmpty()) {
                // The same details PendingIntent as the fallback DETAILS button, since it has the
                // same episode, type and id.
                PendingIntent actionDetailspIntent = getActionDetailspIntent(context, episode, "MediaType", R.id.media_notification);
                builder.setContentIntent(actionDetailspIntent);
            }
            // With switching available the buttons are Power, Mute and switch; otherwise a single
            // DETAILS button opens the episode.
            if (RemoteManager.isSwitchAvailable()) {
                TvProvider tvProvider = RemoteManager.getTvProvider();
                builder.addAction(getRemoteControlAction(context, tvProvider, "Power", powerIconResource));
                builder.addAction(getRemoteControlAction(context, tvProvider, "Mute", muteIconResource));
                builder.addAction(getChannelChangeAction(context, tvProvider, episode));
            }
            else {
                PendingIntent actionDetailspIntent = getActionDetailspIntent(context, episode, "MediaType", R.id.media_notification);
                NotificationCompat.Action action = new NotificationCompat.Action.Builder(rightIconResource, "DETAILS", actionDetailspIntent).build();
                builder.addAction(action);
            }
            // The previous session is released before a new one replaces it, so only one session
            // from this method is active at a time.
            if (mediaSession != null) {
                mediaSession.release();
            }
            // The session's media button events go to RemoteControlReceiver. Its token links the
            // notification's MediaStyle to it, and it receives the title and artwork once the
            // image loads.
            final MediaSessionCompat session = new MediaSessionCompat(context, "TVShow",
                    new ComponentName(context.getPackageName(), RemoteControlReceiver.class.getName()), null);
            mediaSession = session;
            session.setActive(true);
            android.support.v4.media.app.NotificationCompat.MediaStyle style = new android.support.v4.media.app.NotificationCompat.MediaStyle()
                    .setMediaSession(session.getSessionToken());
            // Compact-view indices must point at existing actions, so they are set only in the
            // branch that adds three actions.
            if (RemoteManager.isSwitchAvailable()) {
                style.setShowActionsInCompactView(COMPACT_SHOWN_ACTIONS_INDICES);
            }
            builder.setStyle(style);
            // Expanded and collapsed layouts for the second notification; they are filled here but
            // only attached when the image arrives.
            final RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.lock_screen_notification);
            final RemoteViews smallContentView = new RemoteViews(context.getPackageName(), R.layout.lock_screen_notification_small);
            // Register intents with alternate views
            long millis = System.currentTimeMillis();
            // now is captured once and reused inside the image callback, so both expiry delays are
            // measured from this moment, not from when the image arrives.
            final Calendar now = Calendar.getInstance();
            now.setTimeInMillis(millis);
            // latest starts at the current time and becomes the second episode's end time only
            // when there is a second episode.
            final Calendar latest = Calendar.getInstance();
            TvProvider tvProvider = RemoteManager.getTvProvider();
            // The alternate-episode views and their expiry alarm are set only when a provider
            // exists and switching is available.
            if (tvProvider != null && RemoteManager.isSwitchAvailable()) {
                if (recos.size() > 1) {
                    Episode episode2 = recos.get(1);
                    smallContentView.setTextViewText(R.id.not_title2, episode2.getDisplayTitle());
                    smallContentView.setTextViewText(R.id.not_text2, episode2.channel.getNameWithCode());
                    contentView.setTextViewText(R.id.not_title2, episode2.getDisplayTitle());
                    contentView.setTextViewText(R.id.not_text2, episode2.channel.getNameWithCode());
                    contentView.setOnClickPendingIntent(R.id.remote_switch,
                            getChangeChannelIntent(context, tvProvider, episode2));
                    smallContentView.setOnClickPendingIntent(R.id.alternate_show1,
                            getActionDetailspIntent(context, episode2, "CustomType",
                                    R.id.alt_switch_notification));
                    contentView.setOnClickPendingIntent(R.id.alternate_show1,
                            getActionDetailspIntent(context, episode2, "CustomType",
                                    R.id.alt_switch_notification));
                    // One switch PendingIntent for the second episode is shared by the switch
                    // buttons of both layouts.
                    PendingIntent pendingIntent = getChangeChannelIntent(context, tvProvider, episode2);
                    smallContentView.setOnClickPendingIntent(R.id.remote_switch, pendingIntent);
                    contentView.setOnClickPendingIntent(R.id.remote_switch, pendingIntent);
                    // End of the second episode = start plus duration in minutes, e.g. 20:00 + 30
                    // gives 20:30.
                    latest.setTime(episode2.startsAt);
                    latest.add(Calendar.MINUTE, episode2.duration);
                }
                Calendar r3End = null;
                if (recos.size() > 2) {
                    // The third episode appears only in the expanded layout; the collapsed layout
                    // gets just its switch button.
                    Episode episode3 = recos.get(2);
                    contentView.setTextViewText(R.id.not_title3, episode3.getDisplayTitle());
                    contentView.setTextViewText(R.id.not_text3, episode3.channel.getNameWithCode());
                    contentView.setOnClickPendingIntent(R.id.remote_switch2,
                            getChangeChannelIntent(context, tvProvider, episode3));
                    contentView.setOnClickPendingIntent(R.id.alternate_show2,
                            getActionDetailspIntent(context, episode3, "CustomType",
                                    R.id.alt_switch_notification));
                    PendingIntent pendingIntent = getChangeChannelIntent(context, tvProvider, episode3);
                    smallContentView.setOnClickPendingIntent(R.id.remote_switch2, pendingIntent);
                    contentView.setOnClickPendingIntent(R.id.remote_switch2, pendingIntent);
                    contentView.setViewVisibility(R.id.lockscreen_reco_2, View.VISIBLE);
                    r3End = Calendar.getInstance();
                    r3End.setTime(episode3.startsAt);
                    r3End.add(Calendar.MINUTE, episode3.duration);
                    // The alarm takes the earlier of the two end times. Example: episode 2 ends at
                    // 20:30 and episode 3 at 21:00, so r3End becomes latest (20:30), and the
                    // notification goes away when either listed episode is over.
                    if (latest.getTimeInMillis() <= r3End.getTimeInMillis()) {
                        r3End = latest;
                    }
                }
                else {
                    contentView.setViewVisibility(R.id.lockscreen_reco_2, View.GONE);
                    // Without a third episode, the second episode's end is used; with only one
                    // episode, latest still holds about the current time, so the delay is about
                    // zero.
                    r3End = latest;
                }
                // Schedules removal of the alternate-switch notification after the computed delay.
                int millisToExpire = (int) (r3End.getTimeInMillis() - now.getTimeInMillis());
                setExpires(context, R.id.alt_switch_notification, millisToExpire);
            }

            final String imageUrl = episode.getImage();
            // Without an image URL the method returns before any notification is posted; only the
            // alarm set above remains.
            if (null == imageUrl || imageUrl.isEmpty()) {
                return;
            }
            RequestCreator creator = null;
            // While offline, a bundled drawable is loaded in place of the episode image.
            if (SensySDK.isOffline) {
                creator = PicassoUtils.getPicasso().load(R.drawable.ic_launcher_large);
            }
            else {
                creator = PicassoUtils.getPicasso().load(imageUrl);
            }

            // The target is stored in the static field before Picasso starts, so it stays
            // reachable until its callback runs.
            creator.into(mediaImageTarget = new Target() {
                @Override
                public final void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    String secondarySearchUrl = imageUrl;
                    // The loaded image becomes both the notification's large icon and the
                    // session's album art, next to the episode title.
                    builder.setLargeIcon(bitmap);
                    session.setMetadata(new MediaMetadataCompat.Builder()
                            .putString(android.support.v4.media.MediaMetadataCompat.METADATA_KEY_TITLE, episode.getDisplayTitle())
                            .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bitmap).build());
                    // The media notification is built with sort key "media" and when 0; the
                    // builder is then reused for the second notification.
                    builder.setSortKey("media");
                    builder.setWhen(0);
                    Notification notification = builder.build();
                    notificationManager.notify(R.id.media_notification, notification);
                    // The media notification expires when the first episode ends, counted from now
                    // as captured above.
                    Calendar mediaEnd = Calendar.getInstance();
                    mediaEnd.setTime(episode.startsAt);
                    mediaEnd.add(Calendar.MINUTE, episode.duration);
                    int millisToExpire = (int) (mediaEnd.getTimeInMillis() - now.getTimeInMillis());
                    setExpires(context, R.id.media_notification, millisToExpire);
                    // Square size for the thumbnails in the custom views, taken from the
                    // notification height dimension.
                    int imgDimen = (int) context.getResources().getDimension(R.dimen.notification_height);
                    if (recos.size() > 1 && RemoteManager.isSwitchAvailable()) {
                        // Same builder, so the second notification keeps the media notification's
                        // actions and style, with sort key "reco".
                        builder.setSortKey("reco");
                        Notification alternativeSwitchNotification = builder.build();
                        setBigContentView(alternativeSwitchNotification, contentView);
                        // The custom layouts replace the built notification's views before it is
                        // posted under the alternate-switch id.
                        alternativeSwitchNotification.contentView = smallContentView;
                        notificationManager.notify(R.id.alt_switch_notification, alternativeSwitchNotification);
                        // Picasso sets each thumbnail into the RemoteViews and re-posts the
                        // notification under the given id once the image arrives. This is why both
                        // layouts are handed the posted notification.
                        PicassoUtils.getPicasso().load(recos.get(1).getImage()).resize(imgDimen, imgDimen).centerCrop()
                                .into(smallContentView, R.id.not_image2, R.id.alt_switch_notification, alternativeSwitchNotification);
                        PicassoUtils.getPicasso().load(recos.get(1).getImage()).resize(imgDimen, imgDimen).centerCrop()
                                .into(contentView, R.id.not_image2, R.id.alt_switch_notification, alternativeSwitchNotification);
                        if (recos.size() > 2) {
                            PicassoUtils.getPicasso().load(recos.get(2).getImage()).resize(imgDimen, imgDimen)
                                    .into(contentView, R.id.not_image3, R.id.alt_switch_notification, alternativeSwitchNotification);
                        }
                    }
                    if (!secondarySearchUrl.equals(imageUrl)) {
                        RequestCreator creator2 = PicassoUtils.getPicasso().load(imageUrl);
                        creator2.into(new Target() {
                            @Override
                            public final void onPrepareLoad(Drawable placeholderDrawable) {
                                LOGGER.info("Secondary image load failed");
                            }

                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                builder.setLargeIcon(bitmap);
                                Notification notification = builder.build();
                                notificationManager.notify(R.id.media_notification, notification);
                            }

                            @Override
                            public void onBitmapFailed(Drawable errorDrawable) {
                            }
                        });
                    }
                }

                @Override
                public final void onBitmapFailed(Drawable errorDrawable) {
                    // When the primary image fails only a log line is written, and neither
                    // notification is posted.
                    LOGGER.info("Primary image load failed");
                }

                @Override
                public final void onPrepareLoad(Drawable placeholderDrawable) {
                }
            });
        }
    }

    /**
     * Creates different notification objects based on the type provided in the input and shows it to the user.
     *
     * @param type String containing the notification type
     * @param epDet EpisodeDetails object
     * @param silent boolean
     */
    public static void showNotificationBasedOnType(Context context, String type, EpisodeDetails epDet, boolean silent) {
        // Runs synchronously through Picasso get() calls here and in the picture helpers, so it
        // must be called off the main thread.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                context, NotificationHelper.channel(context, "guide", R.string.tab_epg));
        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();

        // Code to differentiate between different notifications and set the content title and text accordingly based on their type
        String title = "";
        String subText = "";

        boolean showUnsubscribeOption = true;
        // Default text "At <time> on <channel>"; the deeplink case replaces it below.
        String content = "At " + PrettyTime.humanizedAbsoluteTime(epDet.episode.startsAt) + " on " + epDet.episode.channel.getNameWithCode();
        Bitmap bigPicture = null;
        String imageUrl = null;
        // type must be one of the five codes: the map result is unboxed to int, so an unknown code
        // throws before anything is built.
        int notificationId = notificationIdMap.get(type);
        PendingIntent actionDetailspIntent = getActionDetailspIntent(context, epDet.episode, "BigPicture", notificationId);
        builder.setContentIntent(actionDetailspIntent);
        // The first button is always SWITCH or DETAILS. For user reminders the switch intent is
        // flagged so the receiver treats the tap as a reminder switch.
        if (RemoteManager.isSwitchAvailable()) {
            PendingIntent switchChannelPendingIntent = getChangeChannelIntent(context, RemoteManager.getTvProvider(), epDet.episode, type.equals(TYPE_NOTIFICATION_USER_REMINDER));
            NotificationCompat.Action switchAction = new NotificationCompat.Action.Builder(remoteIconResource, "SWITCH", switchChannelPendingIntent).build();
            builder.addAction(switchAction);
        }
        else {
            NotificationCompat.Action action = new NotificationCompat.Action.Builder(rightIconResource, "DETAILS", actionDetailspIntent).build();
            builder.addAction(action);
        }
        switch (type) {
            case TYPE_NOTIFICATION_ALERT:
            case TYPE_NOTIFICATION_RECOMMENDATION:
            case TYPE_NOTIFICATION_FAVORITE_SHOW:
                title = epDet.episode.getDisplayTitle();
                bigPicture = createBigPictureForReminder(context, epDet);
                imageUrl = epDet.episode.getImage();
                subText = epDet.notification != null ? epDet.notification.getNotificationReasonVerbose() : "";

                // Favorite-show notifications carry a FAVORITE/UNFAVORITE button in place of
                // SETTINGS; alerts and recommendations get SETTINGS.
                showUnsubscribeOption = type.equals(TYPE_NOTIFICATION_FAVORITE_SHOW) !=  true;

                if  (showUnsubscribeOption) {
                    NotificationCompat.Action unsubscribeAction = new NotificationCompat.Action.Builder(settingsIconResource, "SETTINGS", getUnsubscribeIntent(context, epDet, notificationId)).build();
                    builder.addAction(unsubscribeAction);
                }

                if (type.equals(TYPE_NOTIFICATION_FAVORITE_SHOW)) {
                    PendingIntent setFavoriteIntent = setFavoriteIntent(context, epDet, type);
                    // Icon and label come from the show's current starred state, so the button
                    // offers the opposite of what is set now.
                    NotificationCompat.Action setFavoriteAction = new NotificationCompat.Action.Builder(epDet.episode.show.isStarred() ? R.drawable.fav_p : R.drawable.fav, epDet.episode.show.isStarred() ? "UNFAVORITE" : "FAVORITE", setFavoriteIntent).build();
                    builder.addAction(setFavoriteAction);
                }

                break;
            case TYPE_NOTIFICATION_USER_REMINDER:
                // A reminder shows SETTINGS only when the episode has a show reminder set; it then
                // shares the code below with the deeplink type.
                showUnsubscribeOption = epDet.episode.isShowReminderSet();
                // falls through
            case TYPE_NOTIFICATION_ACR:
                // Only for the deeplink type: with no payload or empty payload text, nothing is
                // posted and no alarm is set.
                if  ((epDet.notification == null || epDet.notification.text.equals("")) && type.equals(TYPE_NOTIFICATION_ACR))  {
                    LOGGER.info("NXN returning, no deeplinks");
                    return;
                }
                // Reminders keep the episode title, default text and reminder picture. The
                // deeplink type takes its title, text and image from the payload and uses the
                // two-image picture.
                title = type.equals(TYPE_NOTIFICATION_USER_REMINDER) ?  epDet.episode.getDisplayTitle() :  epDet.notification.text;
                content = type.equals(TYPE_NOTIFICATION_USER_REMINDER) ? content :  "on " + epDet.notification.title;
                bigPicture = type.equals(TYPE_NOTIFICATION_USER_REMINDER) ? createBigPictureForReminder(context, epDet) : createBigPictureWithDeeplink(context, epDet);
                imageUrl = type.equals(TYPE_NOTIFICATION_USER_REMINDER) ? epDet.episode.getImage() : epDet.notification.image;
                // For reminders the subtext is the payload's reason when a payload exists; for the
                // deeplink type it names the related episode.
                subText = type.equals(TYPE_NOTIFICATION_USER_REMINDER)
                        ? (epDet.notification != null ? epDet.notification.getNotificationReasonVerbose() : "")
                        : "related to " + epDet.episode.getDisplayTitle();

                if  (showUnsubscribeOption && type.equals(TYPE_NOTIFICATION_USER_REMINDER)) {
                    NotificationCompat.Action unsubscribeAction = new NotificationCompat.Action.Builder(settingsIconResource, "SETTINGS", getUnsubscribeIntent(context, epDet, notificationId)).build();
                    builder.addAction(unsubscribeAction);
                }

                // Deeplink notifications also get the favorite toggle, built the same way as for
                // favorite shows.
                if (type.equals(TYPE_NOTIFICATION_ACR)) {
                    PendingIntent setFavoriteIntent = setFavoriteIntent(context, epDet, type);
                    NotificationCompat.Action setFavoriteAction = new NotificationCompat.Action.Builder(epDet.episode.show.isStarred() ? R.drawable.fav_p : R.drawable.fav, epDet.episode.show.isStarred() ? "UNFAVORITE" : "FAVORITE", setFavoriteIntent).build();
                    builder.addAction(setFavoriteAction);
                }

                break;

        }

        builder.setContentTitle(title).setContentText(content).setSmallIcon(smallIconResource);

        // An empty subtext leaves the builder's subtext unset.
        if (!subText.isEmpty()) {
            builder.setSubText(subText);
        }

        // Without a rendered picture the notification falls back to the standard layout.
        if (bigPicture != null) {
            bigPictureStyle.bigPicture(bigPicture);
            builder.setStyle(bigPictureStyle);
        }
        // The large icon is the type's image, center-cropped to a 32dp square, or the launcher
        // icon when there is no URL.
        final int reduceByPx = (int)AppUtils.pxFromDp(context, 32);
        RequestCreator picassoRequest = null;
        if (imageUrl != null && !imageUrl.isEmpty()) {
            picassoRequest = PicassoUtils.getPicasso().load(imageUrl).resize(reduceByPx, reduceByPx).centerCrop();
        }
        else {
            picassoRequest = PicassoUtils.getPicasso().load(largeIconResource);
        }
        Bitmap smallIcon = null;
        try {
            smallIcon = picassoRequest.get();
        } catch (IOException ioe) {}
        // If loading fails, the launcher icon is decoded directly from resources, so a large icon
        // is always set.
        if (smallIcon == null) {
            smallIcon = BitmapFactory.decodeResource(context.getResources(), largeIconResource);
        }
        // Auto-cancel removes the notification when it is tapped.
        builder.setLargeIcon(smallIcon).setAutoCancel(true);
        // Silent notifications skip default sound and vibration.
        if (!silent) {
            builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND);
        }
        // Posting under the type's id replaces any earlier notification of the same type.
        notificationManager.notify(notificationId, builder.build());

        long millis = System.currentTimeMillis();
        Calendar currentCal = Calendar.getInstance();
        currentCal.setTimeInMillis(millis);
        Calendar endDate = Calendar.getInstance();
        endDate.setTime(epDet.episode.startsAt);
        endDate.add(Calendar.MINUTE, epDet.episode.duration);
        // Delay until the episode ends (start plus duration in minutes), counted from after the
        // notification was posted. Example: the episode started at 20:00 and runs 60 minutes, so
        // at 20:15 the notification is cancelled after 2,700,000 ms.
        int millisToExpire = (int) (endDate.getTimeInMillis() - currentCal.getTimeInMillis());
        setExpires(context, notificationId, millisToExpire);
    }
}
