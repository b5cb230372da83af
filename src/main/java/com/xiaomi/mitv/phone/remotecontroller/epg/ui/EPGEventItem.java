/*
 * A list item view for one programme-guide event. It shows the channel name, an optional channel
 * number, the event title and its HH:mm time range, a poster and a channel logo, plus a button
 * that sends the channel number as IR. onFinishInflate looks up the child views once. setData must
 * follow to fill them and to attach the click listeners to the poster and mask. Taps there run
 * itemClickListener, which opens either the event detail screen or the channel's week schedule,
 * depending on clickTarget. The change-channel listener sends IR only when a set-top box is bound,
 * and otherwise shows the binding dialog.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.epg.model.Channel;
import com.xiaomi.mitv.epg.model.Event;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager;
import com.xiaomi.mitv.phone.remotecontroller.epg.ChannelManager;
import com.xiaomi.mitv.phone.remotecontroller.epg.EpgDetail.EPGDetailActivityV53;
import com.xiaomi.mitv.phone.remotecontroller.epg.activity.EPGWeekActivity;
import com.xiaomi.mitv.phone.remotecontroller.utils.StbBindDialogs;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageConfig;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class EPGEventItem extends RelativeLayout {
    private static final String TAG = "EPGEventItem";
    /**
     * Values for clickTarget. CLICK_TARGET_DETAIL opens the event detail screen; any other value
     * opens the channel's week schedule.
     */
    public static final int CLICK_TARGET_DETAIL = 0;
    public static final int CLICK_TARGET_CHANNEL = 1;
    /**
     * imageMaskView and posterView are protected so that subclasses can replace their click
     * listeners after inflation.
     */
    protected View imageMaskView;
    protected ImageView posterView;
    private TextView channelNameView;
    private TextView channelNumView;
    private TextView eventNameView;
    private TextView changeChannelButton;
    private View changeChannelGroup;
    private TextView eventTimeView;


    /**
     * Set by setData. Both click listeners read it, so they must not fire before setData has
     * received a non-null event.
     */
    private Event event;
    private ImageView channelLogoView;
    private ImageView hdIconView;
    private int clickTarget = CLICK_TARGET_DETAIL;
    /**
     * Optional hook that runs only on the detail path, never before the week schedule opens.
     */
    private OnItemClickCallback externalClickCallback;


    public EPGEventItem(Context context) {
        super(context);
    }

    public EPGEventItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EPGEventItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public interface OnItemClickCallback{
        void onItemClick();
    }
    /**
     * Shared by the poster and the mask. clickTarget is read at tap time, so a change made after
     * setData still takes effect.
     */
    protected OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (clickTarget == CLICK_TARGET_DETAIL) {
                if (externalClickCallback != null) {
                    //要在打开节目页之前调用
                    externalClickCallback.onItemClick();
                }
                openEventDetail();
            } else {
                openWeekActivity();
            }
        }
    };

    private OnClickListener changeChannelListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // With no valid current device, no IR is sent and the user is asked to bind a set-top
            // box. A null channel number does nothing, and a failed send is only printed.
            if (!DeviceModelManager.getInstance().isCurrentDeviceValid()) {
                StbBindDialogs.showBindStbDialog(getContext());
            } else if (event.number != null) {
                try {
                    ChannelManager.sendCustomChannelIr(event.number);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Passes the event's program id, name, poster, event id, channel number and channel name as
     * extras. NEW_TASK lets the start work even when the view's context is not an Activity.
     */
    private void openEventDetail() {
            Intent intent = new Intent(getContext(), EPGDetailActivityV53.class);
            intent.putExtra("PROGRAM_ID", event.program);
            intent.putExtra("PROGRAM_NAME", event.name);
            intent.putExtra("PROGRAM_POSTER", event.poster);
            intent.putExtra("EVENT_ID", event._id);
            intent.putExtra("CHANNEL_NUMBER", event.number);
            intent.putExtra("CHANNEL_NAME", event.channel);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            getContext().startActivity(intent);
    }

    /**
     * Looks the channel up by number when the event has one, and by channel name otherwise. For
     * example, an event with number "" uses findChannel(event.channel). If the lookup finds
     * nothing, only an error is logged and no screen opens.
     */
    public final void openWeekActivity() {
            final ChannelManager channelManager = (ChannelManager) AppConfig.getEpgManager();
            Channel channel = null;
            if (TextUtils.isEmpty(event.number)) {
                channel = channelManager.findChannel(event.channel);
            } else {
                channel = channelManager.getChannelByNumber(event.number);
            }
            if (channel == null) {
                Log.e(TAG, "cannot find channel name" + " " + event.channel);
            } else {
                EPGWeekActivity.launch(getContext(), channel);
            }
    }

    /**
     * Returns the change-channel group when the layout has one, otherwise the bare button. setData
     * attaches the listener to the same choice, so callers get the view that actually reacts to
     * taps.
     */
    public View getButtonView() {
        if (changeChannelGroup != null) {
            return changeChannelGroup;
        } else {
            return changeChannelButton;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The channel number gets a custom typeface, loaded from the app assets on every
        // inflation.
        channelNumView = (TextView) findViewById(R.id.channel_num);
        Typeface tf = Typeface.createFromAsset(getResources().getAssets(), "fonts/miui_ex_nomal_0.ttf");
        channelNumView.setTypeface(tf);

        channelNameView = (TextView)findViewById(R.id.channel_name);
        eventNameView = (TextView)findViewById(R.id.event_name);
        changeChannelGroup = findViewById(R.id.change_channel_group);
        changeChannelButton = (TextView) findViewById(R.id.btn_change_channel);
        posterView = (ImageView)findViewById(R.id.poster);
        eventTimeView = (TextView)findViewById(R.id.event_time);
        imageMaskView = findViewById(R.id.image_mask);

        channelLogoView = (ImageView) findViewById(R.id.channel_logo);
        hdIconView = (ImageView) findViewById(R.id.hd_icon);

        if (!isInEditMode()) {
        }

    }

    /**
     * Expects CLICK_TARGET_DETAIL or CLICK_TARGET_CHANNEL.
     */
    public void setClickTarget(int target) {
        this.clickTarget = target;
    }

    /**
     * Binds one event to the views. Most of the work sits in a single try block, so an exception,
     * for example a null ChannelManager, prints a trace and leaves the remaining views as they
     * were.
     */
    @SuppressLint("SetTextI18n")
    public void setData(Event event) {
        this.event = event;

        if (this.event != null) {

            if (imageMaskView != null)
                imageMaskView.setOnClickListener(itemClickListener);
            if (posterView != null)
                posterView.setOnClickListener(itemClickListener);

            // When IR is off the button is hidden, but a listener attached for an earlier event
            // stays on it.
            if(AppConfig.isShowIrFunction()) {
                changeChannelButton.setVisibility(VISIBLE);
                if (changeChannelGroup != null) {
                    changeChannelGroup.setClickable(true);
                    changeChannelGroup.setOnClickListener(changeChannelListener);
                } else {
                    changeChannelButton.setClickable(true);
                    changeChannelButton.setOnClickListener(changeChannelListener);
                }
            } else {
                changeChannelButton.setVisibility(GONE);
            }

            new StringBuilder("setData ").append(event.name).append(", channel=").append(event.channel)
                    .append(", number=").append(event.number);

            String channelNum = null;
            String channelName = null;
            try {
                channelName = event.channel;
                channelNameView.setText(channelName);
                ChannelManager channelManager = (ChannelManager) AppConfig.getEpgManager();
                // The HD icon shows only when channelsByType holds an entry keyed by this event's
                // channel number.
                if (channelManager.channelsByType.get(event.number) != null) {
                    hdIconView.setVisibility(VISIBLE);
                } else {
                    hdIconView.setVisibility(GONE);
                }

                if (eventNameView != null) {
                    if (TextUtils.isEmpty(this.event.name))
                        eventNameView.setVisibility(GONE);
                    else {
                        eventNameView.setVisibility(VISIBLE);
                        eventNameView.setText(this.event.name);
                    }
                }

                // The number is shown only when an online lineup id exists and the event has a
                // number. channelNum stays null otherwise, which also keeps it out of the
                // accessibility text.
                if (!TextUtils.isEmpty(DeviceModelManager.getInstance().lineupId)) {//has onLine lineup
                    channelNumView.setVisibility(VISIBLE);
                    if (event.number == null) {
                        channelNumView.setVisibility(GONE);
                    } else {
                        channelNum = event.number;
                        channelNumView.setText(channelNum);
                        channelNumView.setVisibility(VISIBLE);
                    }
                } else {
                    channelNumView.setVisibility(GONE);
                }

                setClickable(true);

                // The default poster drawable serves as the loader placeholder. The poster itself
                // is hidden from accessibility because the mask carries the spoken description.
                if (posterView != null) {
                    ImageConfig.Builder builder = ImageLoader.request(getContext())
                            .load(event.poster);
                    builder.placeholderRes = R.drawable.pic_poster_defalt;
                    builder.into(posterView);

                    posterView.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
                }

                if (channelLogoView != null) {
                    // The logo is found by channel name, not number. If the channel is missing or
                    // its poster is empty, a null URL is passed to the loader.
                    Channel channel = ((ChannelManager) AppConfig.getEpgManager()).findChannel(event.channel);

                    String channelLogoUrl = null;
                    if (channel != null) {
                        if (!TextUtils.isEmpty(channel.poster))
                            channelLogoUrl = channel.poster;
                    }
                    ImageLoader.request(getContext())
                            .load(channelLogoUrl)
                            .into(channelLogoView);
                }

                // Content description: channel number, channel name, event name and time range.
                StringBuilder accessibility = new StringBuilder();
                // Parts are appended with no separator. For example, number "5", channel "News",
                // event "Evening" and time "19:00 - 20:00" give "5NewsEvening19:00 - 20:00".
                if (channelNum != null) {
                    accessibility.append(channelNum);
                }
                if (channelName != null) {
                    accessibility.append(channelName);
                }
                if (event.name != null) {
                    accessibility.append(event.name);
                }

                // The time appears only for events that have a name. start and end are in seconds,
                // and multiplying by 1000L keeps the product in long for Date. The formatter uses
                // the default time zone, so in UTC a start of 3600 reads "01:00".
                if (eventTimeView != null) {
                    if (!TextUtils.isEmpty(event.name)) {
                        Date startTime = new Date(event.start * 1000L);
                        Date endTime = new Date(event.end * 1000L);
                        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.US);
                        String timeRange = formatter.format(startTime) + " - " + formatter.format(endTime);
                        eventTimeView.setText(timeRange);
                        eventTimeView.setVisibility(VISIBLE);
                        accessibility.append(eventTimeView.getText());
                    } else {
                        eventTimeView.setVisibility(GONE);
                    }
                }

                // Only the mask gets the description, matching the poster being marked unimportant
                // for accessibility above.
                if (imageMaskView != null) {
                    imageMaskView.setContentDescription(accessibility);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            (channelNameView).setText(null);
            (eventNameView).setText(null);
            // For a null event only the two names are cleared. The number, time, poster, logo,
            // icons and listeners keep the previous event's state.
            setClickable(false);
        }
    }

    /**
     * The callback runs before the detail activity starts and only when clickTarget is
     * CLICK_TARGET_DETAIL. Passing null removes it.
     */
    public void setExternalOnItemClickCallback(OnItemClickCallback callback) {
        this.externalClickCallback = callback;
    }

}
