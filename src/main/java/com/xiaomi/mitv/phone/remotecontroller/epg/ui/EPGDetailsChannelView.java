/*
 * Shows the channel header on the EPG details page for one Event: channel number, channel name, a
 * day label, the episode and the start time. Both constructors load the typeface, inflate the same
 * layout, centre it vertically and bind the five text views, so setInput can only be called after
 * construction. setInput looks up the channel by the event's channel name through the EPG manager.
 * It then places the start time against local midnight to choose an empty day label for today, a
 * "tomorrow" label, or a month-day date otherwise.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.epg.model.Channel;
import com.xiaomi.mitv.epg.model.Event;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.epg.ChannelManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * EPG详情页的频道号View
 */
public final class EPGDetailsChannelView extends RelativeLayout {

    private TextView        channelNumberView;
    private TextView        channelNameView;
    private TextView        dayView;
    private TextView        episodeView;
    private TextView        timeView;
    private Typeface        typeface;

    /**
     * Repeats init() step by step; the typeface has to be loaded before bindViews because
     * bindViews applies it to the number view.
     */
    private EPGDetailsChannelView(Context context) {
        super(context);
        this.typeface= Typeface.createFromAsset(getContext().getAssets(), "fonts/miui_ex_nomal_0.ttf");
        View view = LayoutInflater.from(getContext()).inflate(R.layout.epgdetails_channel_view, null);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(view, lp);
        bindViews();
    }

    /**
     * Constructor used when the view is inflated from XML; all setup is in init().
     */
    public EPGDetailsChannelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The layout is inflated with a null root and then added with WRAP_CONTENT and CENTER_VERTICAL
     * params, so these params take the place of whatever the layout root declares.
     */
    private void init() {
        this.typeface= Typeface.createFromAsset(getContext().getAssets(), "fonts/miui_ex_nomal_0.ttf");
        View view = LayoutInflater.from(getContext()).inflate(R.layout.epgdetails_channel_view, null);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(view, lp);
        bindViews();
    }


    /**
     * findViewById searches the child added by addView, so this must run after the inflated layout
     * has been attached.
     */
    private void bindViews() {
        this.channelNumberView = ((TextView) findViewById(  R.id.epg_details_channel_number_textview));
        this.channelNumberView.setTypeface(this.typeface);
        this.channelNameView = ((TextView) findViewById(  R.id.epg_details_channel_name_textview));
        this.dayView = ((TextView) findViewById(  R.id.epg_details_channel_day_textview));
        this.episodeView = ((TextView) findViewById(  R.id.epg_details_channel_episode_textview));
        this.timeView = ((TextView) findViewById(  R.id.epg_details_channel_time_textview));
    }


    /**
     * 获取当天零晨的时间戳
     */
    public static long getTimesmorning() {
        // Zeroes every time-of-day field of the current time in the default time zone, e.g.
        // 15:42:10.500 becomes 00:00:00.000 of the same date.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /**
     * 设置频道内容
     */
    public final void setInput(Event event) {

        Log.e("EPGDetailsChannelView"," event number:  " + event.number +" name: "+event.name);
        // The cast assumes the EPG manager is a ChannelManager; findChannel is looked up by the
        // event's channel name, not its number.
        Channel channel = ((ChannelManager) AppConfig.getEpgManager()).findChannel(event.channel);
        this.channelNameView.setText(event.channel);
        // If the channel is not found, the number view is cleared.
        if (channel!=null){
        this.channelNumberView.setText(channel.number);
        } else {
        this.channelNumberView.setText("");
        }
        // An episode of 0 or below is hidden with INVISIBLE, which keeps its layout space so the
        // neighbouring views do not shift.
        if (event.episode > 0) {
            this.episodeView.setVisibility(View.VISIBLE);
            this.episodeView.setText(getResources().getString(R.string.epg_details_episode, new Object[]{Integer.valueOf(event.episode)}));
        } else {
            this.episodeView.setVisibility(View.INVISIBLE);
        }
        // Event times are in seconds and are multiplied by 1000L to give the millisecond values
        // that Date and the midnight comparison use.
        Date startDate = new Date(1000L * (event.start));
        Date endDate = new Date(1000L * (event.end));
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);
        long today_midnight = EPGDetailsChannelView.getTimesmorning();
        //今天
        if (1000L * event.start >= today_midnight && 1000L * event.start < today_midnight +86400000 ) {
            this.dayView.setText("");
        }
        //明天
        else if (1000L * event.start >= today_midnight + 86400000  && 1000L * event.start < today_midnight + 1000 * 86400*2) {
            this.dayView.setText(co.ralderia.sensy.R.string.tomorrow);
        }
                else{
            // Every other start, including earlier days, shows a month-day date built from the
            // localized month and day unit strings.
            String mm = getResources().getString(R.string.month);
            String dd = getResources().getString(R.string.day_string);
            SimpleDateFormat timeFormat_start = new SimpleDateFormat("MM"+mm+"dd"+dd, Locale.CHINA);
            this.dayView.setText(timeFormat_start.format(startDate));
        }
        // Only the start time is shown, as 24-hour HH:mm.
        String timeText_start = timeFormat.format(startDate);
        this.timeView.setText("" + timeText_start);
    }


}
