/*
 * Row in the booking list for one program event. setData wraps the Event in an EPGEvent. An id of
 * -2 marks a day-slot header that shows only its name. Other events fill in the name with the
 * episode, the channel and the HH:mm start time, then pick a BookState from the current time:
 * started or ended events become Playing, and others ask EPGBookManager whether they are booked.
 * Tapping the book button acts on that state and then calls actionListener, so
 * setBookBtnClickCallback must run before the first tap.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.epg.model.Event;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager;
import com.xiaomi.mitv.phone.remotecontroller.epg.EPGBookManager;
import com.xiaomi.mitv.phone.remotecontroller.epg.def.EPGEvent;
import com.xiaomi.mitv.phone.remotecontroller.utils.StbBindDialogs;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class EPGBookEventItem extends RelativeLayout {
    private final static String TAG = "EPGBookEventItem";
    TextView nameView;
    TextView channelView;
    private TextView bookButton;
    EPGEvent event;
    /**
     * Set by setData and updateBookState, and read by onBookButtonClicked to choose the action; a
     * header row leaves the previous value in place.
     */
    BookState bookState;
    BookActionListener actionListener;
    Context context;
    private View contentView;
    private TextView subtitleView;
    private TextView timeView;
    private TextView playNowView;
    private RelativeLayout normalGroup;
    private LinearLayout daySlotGroup;
    private TextView timeSlotName;

    private View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {}
    };

    public EPGBookEventItem(Context context) {
        super(context);
    }

    public EPGBookEventItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EPGBookEventItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final void setData(Context context, Event ev) {
        this.context = context;
        this.event = new EPGEvent(ev);

        // -2 marks a day-slot header: only the slot name is shown, and the early return skips time
        // and booking state.
        if (event.id == -2) {
            daySlotGroup.setVisibility(VISIBLE);
            normalGroup.setVisibility(GONE);

            timeSlotName.setText(event.name);
            return;
        } else {
            daySlotGroup.setVisibility(GONE);
            normalGroup.setVisibility(VISIBLE);
        }

        new StringBuilder()
                .append("setData ").append(ev.name)
                .append(", channel=").append(ev.channel)
                .append(", number=").append(ev.number);

        try {
            if (nameView != null) {
                String episode = "";
                if (TextUtils.isEmpty(event.name)) {
                    nameView.setVisibility(View.GONE);
                } else {
                    nameView.setVisibility(View.VISIBLE);
                    // Episode 12 of a show named "News" displays as "News(12)"; an episode of 0 or
                    // less shows the name alone.
                    if (event.episode > 0) {
                        episode = "(" + event.episode + ")";
                        nameView.setText(event.name + episode);
                    } else {
                        nameView.setText(event.name);
                    }
                    // The channel text is only set when the event has a name, so a nameless event
                    // keeps whatever channel text the view held.
                    channelView.setText(event.channel);
                }
            }



            this.setClickable(true);
            if (timeView != null) {
                if (!TextUtils.isEmpty(ev.name)) {
                    // start is in seconds and is turned into milliseconds for Date; the long
                    // literal keeps the multiplication from overflowing int.
                    Date date = new Date(ev.start * 1000l);
                    DateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
                    timeView.setText(sdf.format(date));
                    timeView.setVisibility(VISIBLE);
                } else {
                    timeView.setVisibility(GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Seconds, to match startTime and endTime, which updateBookState multiplies by 1000 to get
        // milliseconds.
        long currentTime = System.currentTimeMillis()/1000l;
        if (currentTime >= event.startTime && currentTime <= event.endTime ||
                currentTime > event.endTime) {
            bookState = BookState.Playing;
            // The change-channel button is shown only when IR functions are enabled; INVISIBLE
            // keeps its layout space.
            if (AppConfig.isShowIrFunction()) {
                bookButton.setVisibility(VISIBLE);
                bookButton.setText(R.string.epg_change_channel);
            } else {
                bookButton.setVisibility(INVISIBLE);
            }
            bookButton.setTextColor(getResources().getColor(R.color.blue_press_100_white));
            bookButton.setBackgroundResource(R.drawable.btn_change_channel_blue);
            playNowView.setVisibility(View.VISIBLE);
        } else {
            //判断是否预约
            event.bookedIntentId = EPGBookManager.getInstance().getBookedIntentId(event);
            // A negative intent id from EPGBookManager means the event has no booking.
            if (event.bookedIntentId < 0) {
                updateBookState(false);
            } else {
                updateBookState(true);
            }
        }
    }

    final void updateBookState(boolean booked) {
        playNowView.setVisibility(View.GONE);
        if (booked) {
            // A booking counts as close from five minutes (300,000 ms) before the start: for a
            // start of 1000 s, that is from 700,000 ms on. In that state, tapping the button falls
            // through every branch of onBookButtonClicked.
            if (System.currentTimeMillis() >= event.startTime * 1000L - 5 * 60 * 1000L) {
                bookState = BookState.BookedInHalfHour;
                bookButton.setText(R.string.epg_booked);
                bookButton.setTextColor(getResources().getColor(R.color.v5_orange_color));
                bookButton.setBackgroundResource(R.drawable.btn_reserved_ch);
            } else {
                bookState = BookState.Booked;
                bookButton.setText(R.string.epg_booked);
                bookButton.setTextColor(getResources().getColor(R.color.v5_orange_color));
                bookButton.setBackgroundResource(R.drawable.btn_reserved_ch);
            }
        } else {
            bookState = BookState.NotBooked;
            bookButton.setText(R.string.epg_bookable);
            bookButton.setTextColor(getResources().getColor(R.color.main_theme_text_color));
            bookButton.setBackgroundResource(R.drawable.btn_order_ch);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        normalGroup = (RelativeLayout)findViewById(R.id.normal_bookepg_group);
        daySlotGroup = (LinearLayout) findViewById(R.id.epg_book_dayslot_group);
        timeSlotName = (TextView)findViewById(R.id.timeslot_name);
        nameView = (TextView) findViewById(R.id.event_name);
        channelView = (TextView) findViewById(R.id.channel_name);
        bookButton = (TextView) findViewById(R.id.btn_book);
        timeView = (TextView) findViewById(R.id.epg_book_event_time);
        playNowView = (TextView) findViewById(R.id.event_play_now);
        maskView = findViewById(R.id.image_mask);
        // Listeners are skipped in the layout editor, where these actions cannot run.
        if (!isInEditMode()) {
            if (maskView != null)
                maskView.setOnClickListener(emptyClickListener);
            bookButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBookButtonClicked();
                    // Called after every tap, whatever the state, and it needs
                    // setBookBtnClickCallback to have been called first.
                    actionListener.onBookActionDone();
                }
            });
        }
    }

    public void setBookBtnClickCallback(BookActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    private void onBookButtonClicked() {
        if (bookState == BookState.NotBooked) {
            // Books through the manager, switches the button to its booked look, then shows a
            // toast built from the channel and name text on screen.
            EPGBookManager.getInstance().bookEvent(event);
            updateBookState(true);
            Toast.makeText(getContext(), getResources().getString(R.string.epg_book_program, channelView.getText(), nameView.getText()), Toast.LENGTH_SHORT).show();
        } else if (bookState == BookState.Booked) {
            //取消预约
            EPGBookManager.getInstance().cancelBooking(event);
            updateBookState(false);
            Toast.makeText(getContext(), getResources().getString(R.string.epg_cancel_book_program, channelView.getText(), nameView.getText()), Toast.LENGTH_SHORT).show();
        } else if (bookState == BookState.Playing) {
            // Without a valid device, the user is asked to bind one instead of a channel being
            // sent.
            if (!DeviceModelManager.SingletonHolder.getInstance().isCurrentDeviceValid()) {
                showBindStbDialog();
            } else {
                try {
                    String number = event.number;
                    // A number that is not numeric throws NumberFormatException, which is caught
                    // and printed, so nothing is sent.
                    DeviceModelManager.SingletonHolder.getInstance().sendChannelNumber(Integer.parseInt(number), event.program);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void showBindStbDialog() {
        new StringBuilder()
                .append("mContext:")
                .append(context);
        // Falls back to the view's own context when neither setData nor setContext has supplied
        // one.
        StbBindDialogs.showBindStbDialog(context != null ? context : getContext());
    }
    private View maskView;
    /**
     * Booked and BookedInHalfHour share one look; only Booked, NotBooked and Playing have a click
     * action.
     */
    private enum BookState {
        Booked, BookedInHalfHour, NotBooked, Playing
    }

    public interface BookActionListener {
        public void onBookActionDone();
    }
}
