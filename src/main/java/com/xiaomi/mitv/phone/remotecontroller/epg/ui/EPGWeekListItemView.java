/*
 * Renders one programme row of an EPG week list: a start time, a title and an action button whose
 * label and handling depend on whether the programme is airing now or booked. bindEvent fills the
 * row and picks the state, setBooked applies the booked or bookable look, and the button group's
 * click listener routes through onBookButtonClick, which books, cancels or changes channel
 * according to that state. The views are looked up in onFinishInflate, so the row must be inflated
 * from XML before any data is bound.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.FeatureConfig;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager;
import com.xiaomi.mitv.phone.remotecontroller.epg.EPGBookManager;
import com.xiaomi.mitv.phone.remotecontroller.epg.activity.EPGChannelActivity_v53;
import com.xiaomi.mitv.phone.remotecontroller.epg.def.EPGEvent;
import com.xiaomi.mitv.phone.remotecontroller.utils.StbBindDialogs;

import java.util.Date;
import java.util.Locale;

public class EPGWeekListItemView extends LinearLayout {

    private final String logTag = EPGWeekListItemView.class.getCanonicalName();
    TextView timeView;
    TextView titleView;
    View buttonGroup;
    TextView buttonView;
    TextView playNowView;

    /**
     * Programme shown by this row; set by bindEvent and dereferenced by setBooked and the click
     * handler.
     */
    EPGEvent event;


    /**
     * Current row state chosen in bindEvent or setBooked; onBookButtonClick acts only on
     * NotBooked, Booked and Playing, so a click in BookedInHalfHour does nothing.
     */
    ItemState state;
    String channelId;

    enum ItemState {
        Booked, BookedInHalfHour, NotBooked, Playing
    }

    /**
     * Converts a start time in seconds since the epoch to a 24-hour clock string in the default
     * time zone, e.g. 5400 seconds formats as 01:30 when that zone is UTC.
     */
    private static String formatTime(long time) {
        Date date = new java.util.Date();
        date.setTime(time * 1000);
        java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat(
                "HH:mm", Locale.CHINA);
        return sdf.format(date);
    }

    public EPGWeekListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        timeView = (TextView) findViewById(R.id.time_text_view);
        titleView = (TextView) findViewById(R.id.event_title);
        buttonGroup = findViewById(R.id.epg_list_item_btn_group);
        buttonView = (TextView) findViewById(R.id.epg_list_item_btn_view);
        playNowView = (TextView) findViewById(R.id.event_play_now);
    }

    public EPGEvent getData() {
        return event;
    }

    /**
     * A null event leaves the row and its state unchanged. Times are compared in whole seconds.
     */
    private void bindEvent(EPGEvent epgEvent, String channelId) {
        if (null == epgEvent) {
            return;
        }

        this.channelId = channelId;
        this.event = epgEvent;
        timeView.setText(formatTime(event.startTime));

        if (null != event.poster && !TextUtils.isEmpty(event.poster)) {
        }

        titleView.setText(epgEvent.name);
        long currentTime = System.currentTimeMillis() / 1000;

        // Inclusive on both ends: a programme running from 1000 to 2000 counts as playing at 1000
        // and at 2000.
        if (currentTime >= event.startTime && currentTime <= event.endTime) {
            state = ItemState.Playing;
            buttonView.setText(R.string.epg_change_channel);
            buttonView.setTextColor(0xFF0062CC);
            buttonView.setBackgroundResource(0);
            playNowView.setVisibility(View.VISIBLE);
        } else {
            getContext();
            // A negative booked intent id means the booking manager holds no booking for this
            // event.
            event.bookedIntentId = EPGBookManager.getInstance().getBookedIntentId(epgEvent);
            if (event.bookedIntentId < 0) {
                setBooked(false);
            } else {
                setBooked(true);
            }

        }

        // While playing, the button's only action is a channel change over IR, so the group is
        // hidden when IR functions are off.
        if (state == ItemState.Playing && !FeatureConfig.isShowIrFunction()) {
            buttonGroup.setVisibility(View.GONE);
        } else {
            buttonGroup.setVisibility(View.VISIBLE);
        }

        // 通过点击事件,处理不同的状态

        buttonGroup.setOnClickListener(v -> onBookButtonClick());

    }

    /**
     * Requires event to be bound. The five-minute window is in milliseconds: for a start of 1000
     * s, a booked row turns BookedInHalfHour once the clock reaches 700,000 ms. Both booked states
     * look the same; they differ only in how clicks are handled.
     */
    final void setBooked(boolean isBooked) {
        playNowView.setVisibility(View.GONE);
        if (isBooked) {

            long secondsBeforeBooked = 5 * 60 * 1000;
            if (System.currentTimeMillis() >= ((event.startTime * 1000) - secondsBeforeBooked)) {
                // 将要提醒, 、但还没开始.
                state = ItemState.BookedInHalfHour;
                buttonView.setText(R.string.epg_booked);
                buttonView.setTextColor(getResources().getColor(R.color.v5_orange_color));

                buttonView.setBackgroundResource(R.drawable.btn_reserved_ch);
            } else {
                // 已经预定
                state = ItemState.Booked;
                buttonView.setText(R.string.epg_booked);

                buttonView.setTextColor(getResources().getColor(R.color.v5_orange_color));

                buttonView.setBackgroundResource(R.drawable.btn_reserved_ch);
            }
        } else {

            // 没被预定
            state = ItemState.NotBooked;
            buttonView.setText(R.string.epg_bookable);

            buttonView.setTextColor(getResources().getColor(R.color.main_theme_text_color));
            buttonView.setBackgroundResource(R.drawable.btn_order_ch);
        }
    }

    /**
     * Each branch updates the booking manager first, then the row's look, then shows a toast built
     * with the current title.
     */
    void onBookButtonClick() {
        if (state == ItemState.NotBooked) {
            getContext();
            EPGBookManager.getInstance().bookEvent(event);
            setBooked(true);
            Toast.makeText(
                    getContext(),
                    getResources().getString(R.string.epg_book_program, "",
                            titleView.getText()), Toast.LENGTH_SHORT).show();
        } else if (state == ItemState.Booked) {
            getContext();
            EPGBookManager.getInstance().cancelBooking(event);
            setBooked(false);
            Toast.makeText(
                    getContext(),
                    getResources().getString(R.string.epg_cancel_book_program,
                            "", titleView.getText()), Toast.LENGTH_SHORT)
                    .show();
        } else if (state == ItemState.Playing) {

            // Without a valid device the user is asked to bind a set-top box; otherwise the
            // channel id, if present, is sent over IR and any failure is only printed.
            if (!DeviceModelManager.getInstance().isCurrentDeviceValid()) {
                StbBindDialogs.showBindStbDialog(getContext());
            } else {

                // change channel.
                if (channelId != null) {
                    try {
                        EPGChannelActivity_v53.sendCustomChannelIr(channelId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
