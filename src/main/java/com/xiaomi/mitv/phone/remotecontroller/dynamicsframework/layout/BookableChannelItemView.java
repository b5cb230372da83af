/*
 * Builds one card row for a TV listing entry from a DisplayItem. It inflates a fixed layout, fills
 * in the channel name, number, programme title and time, and routes three kinds of taps through
 * small listener classes back into static methods here. When the row is at position 0 and carries
 * target params, it shows a booking button whose label and look follow bookState. The constructor
 * sets the starting state from the clock and EPGBookManager, and onBookClick then flips it between
 * Booked and NotBooked. Other rows show a change-channel button instead, when ChannelSwitcher
 * allows it.
 */
package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlerio.flvuk.remotecontroller.R;
import com.evlerio.util.DeviceUtil;
import com.hzy.tvmao.KookongSDK;
import com.xiaomi.mitv.epg.model.Event;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.display.ChannelSwitcher;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.model.DisplayItem;
import com.xiaomi.mitv.phone.remotecontroller.epg.ChannelManager;
import com.xiaomi.mitv.phone.remotecontroller.epg.EPGBookManager;
import com.xiaomi.mitv.phone.remotecontroller.epg.def.EPGEvent;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Card view whose content comes from one DisplayItem at construction time; all of its children
 * live in rootView, which the constructor adds to this card.
 */
public final class BookableChannelItemView extends BaseCardView implements DimensProvider {
    protected ImageView posterView;
    /**
     * 正在播放的节目名称
     */
    TextView eventNameView;
    /**
     * Shows the programme's start and end as "HH:mm - HH:mm"; it is hidden when there is no
     * subtitle or when either time is zero.
     */
    private TextView eventTimeView;
    /**
     * 频道名称
     */
    TextView channelNameView;
    /**
     * 频道号
     */
    private TextView channelNumView;
    /**
     * Tap target that opens the item and, when present, carries the row's accessibility
     * description.
     */
    protected View imageMaskView;
    private View changeChannelButton;

    /**
     * Tap target for switching channel; it is set up only when the row is not a booking row.
     */
    private ViewGroup changeChannelGroup;
    /**
     * Tap target for booking; it is made visible and given a listener only in booking rows,
     * meaning position 0 with target params.
     */
    private ViewGroup bookChannelGroup;
    /**
     * Label inside bookChannelGroup whose text, color and background follow bookState once the
     * constructor has set it.
     */
    private TextView bookButton;


    /**
     * Holds the same view as posterView, since both are looked up by the poster id; the poster URL
     * is loaded through this field.
     */
    private ImageView posterImageView;

    public static final String TAG = "ListItemView";
    private Dimens dimens;
    /**
     * Inflated in a field initializer, which Java runs after super(...) returns and before the
     * constructor body, so getContext() is already valid and the body can look up children in it.
     */
    private View rootView = View.inflate(getContext(), R.layout.view_list_item_view_with_top, null);
    private ImageView rankLogoView;
    /**
     * Null until the constructor sets it for a booking row; in other rows it stays null, and
     * onBookClick then matches no branch and does nothing.
     */
    BookableChannelItemView.BookState bookState;

    /**
     * rank goes to setRankIcon and position decides whether this becomes the booking row. The
     * steps run in order: look up children, choose booking or change-channel mode, size and attach
     * rootView, fill in the texts, then wire the item tap.
     */
    public BookableChannelItemView(Context context, DisplayItem displayItem, int rank, int position) {
        super(context, null, 0);

        channelNumView = (TextView) rootView.findViewById(R.id.channel_num);
        // The channel number uses a font loaded from the app's assets each time a row is built.
        channelNumView.setTypeface(
                Typeface.createFromAsset(getResources().getAssets(),
                        "fonts/miui_ex_nomal_0.ttf"));

        channelNameView = (TextView) rootView.findViewById(R.id.channel_name);
        eventNameView = (TextView) rootView.findViewById(R.id.event_name);
        bookButton = (TextView)rootView.findViewById(R.id.btn_book_channel);

        changeChannelButton = rootView.findViewById(R.id.btn_change_channel);
        posterView = (ImageView) rootView.findViewById(R.id.poster);
        eventTimeView = (TextView) rootView.findViewById(R.id.event_time);
        imageMaskView = rootView.findViewById(R.id.image_mask);
        posterImageView = (ImageView) rootView.findViewById(R.id.poster);

        changeChannelGroup = (ViewGroup) rootView.findViewById(R.id.change_channel_group);
        changeChannelGroup.setClickable(true);

        bookChannelGroup = (ViewGroup) rootView.findViewById(R.id.book_channel_group);
        bookChannelGroup.setClickable(true);

        rankLogoView = (ImageView)rootView.findViewById(R.id.rank_logo);
        setRankIcon(rank);

        // The poster is loaded only when a URL is present; with an empty URL the poster view keeps
        // whatever the layout gives it.
        if (!TextUtils.isEmpty(displayItem.images.poster().url)) {
            ImageLoader.request(getContext()).load(displayItem.images.poster().url).into(posterImageView);
        }

        // Only the first row with target params becomes a booking row; for example, position 2
        // with params goes to the change-channel branch instead.
        boolean shouldBook = position == 0 && displayItem.target != null && displayItem.target.params != null;
        if (shouldBook) {
            bookChannelGroup.setVisibility(VISIBLE);

            // Copies the programme fields from the target params into an EPG event, so
            // EPGBookManager can look it up, book it and cancel it.
            Event event = new Event();

            event.start = displayItem.target.params.program_start_time();
            event.end = displayItem.target.params.program_end_time();
            if (displayItem.target.params.channel_number() != null) {
                // The channel number is decoded only when present; otherwise event.number keeps
                // its default.
                event.number = KookongSDK.decodeChannelNum(displayItem.target.params.channel_number());
            }
            event.channel = displayItem.target.params.channel_name();
            event.category = displayItem.target.params.category_name();
            event.program = displayItem.target.params.program_id();
            event.name = displayItem.target.params.program_name();
            event.poster = displayItem.target.params.program_poster();

            // This one EPGEvent instance is handed to the click listener, so the bookedIntentId
            // set on it below travels with the event into bookEvent and cancelBooking.
            EPGEvent epgEvent = new EPGEvent(event);

            if (displayItem != null && displayItem.target != null && displayItem.target.params != null) {
                // The start time is in seconds and is scaled to milliseconds to compare with the
                // clock. With a start of 1000 s (1000000 ms), any clock value at or after that
                // disables booking, so a programme that has already begun can't be booked.
                if (System.currentTimeMillis() >= displayItem.target.params.program_start_time() * 1000) {
                    bookState = BookState.Disable;
                }

                // The listener is attached even when booking is disabled; onBookClick then ignores
                // the tap because bookState is Disable.
                bookChannelGroup.setOnClickListener(BookToggleListener.create(this, epgEvent));
            }

            // A disabled row keeps the bookable label but uses 20% black text and a disabled
            // background.
            if (bookState == BookState.Disable) {
                bookButton.setText(R.string.epg_bookable);
                bookButton.setTextColor(getResources().getColor(R.color.black_20_percent));
                bookButton.setBackgroundResource(R.drawable.btn_reserved_ch_disable);
            } else {
                getContext();
                // A negative id from EPGBookManager means no booking exists for this event, and
                // zero or more means it is booked; for example, -1 gives NotBooked and 3 gives
                // Booked.
                epgEvent.bookedIntentId = EPGBookManager.getInstance().getBookedIntentId(epgEvent);
                if (epgEvent.bookedIntentId < 0) {
                    setBookedState(false);
                } else {
                    setBookedState(true);
                }
            }

        } else {
            if (displayItem != null && displayItem.target != null && displayItem.target.params != null) {
                // A non-booking row offers a channel switch only when ChannelSwitcher says the
                // item supports it; otherwise the group is hidden.
                if (ChannelSwitcher.shouldShowChangeChannel(displayItem)) {
                    changeChannelGroup.setVisibility(VISIBLE);
                    changeChannelGroup.setClickable(true);
                    changeChannelGroup.setOnClickListener(BookableItemOpenListener.create(this, displayItem));
                } else {
                    changeChannelGroup.setVisibility(GONE);
                }
            }
        }

        // Every row has the fixed epg_list_item_height. Adding it to the lazily created Dimens,
        // whose height starts at 0, leaves getDimens().height equal to one row after construction.
        final int height = getResources().getDimensionPixelSize(
                R.dimen.epg_list_item_height);
        getDimens().height += height;
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
        // The root fills the parent's width at the fixed height and is centered horizontally.
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rootView.setLayoutParams(layoutParams);
        rootView.requestLayout();
        addView(rootView);

        if (displayItem != null && displayItem.target != null && displayItem.target.params != null) {
            try {
                // descText collects what a screen reader should say: the hint prefix and left
                // part, then the subtitle and time range when they are shown. For example, "A" +
                // "B" with subtitle "C" running 20:00 to 21:00 gives "ABC20:00 - 21:00".
                String descText = displayItem.hint.getPrefix() + displayItem.hint.left();
                channelNameView.setText(displayItem.hint.getPrefix() + displayItem.hint.left());
                if (eventNameView != null) {
                    if (TextUtils.isEmpty(displayItem.sub_title)) {
                        eventNameView.setVisibility(View.GONE);
                    } else {
                        eventNameView.setVisibility(View.VISIBLE);
                        eventNameView.setText(displayItem.sub_title);
                        descText += displayItem.sub_title;
                    }
                }

                // The channel number is shown only when a lineup id is set and the target has a
                // channel number; a custom number from ChannelManager takes precedence over the
                // decoded one.
                String lineupId = DeviceModelManager.getInstance().lineupId;
                if (!TextUtils.isEmpty(lineupId) && displayItem.target.params.channel_number() != null) {
                    String channelNum = KookongSDK.decodeChannelNum(
                            displayItem.target.params.channel_number());
                    // 应用自定义频道号
                    AppConfig.getEpgManager();
                    String customNum = ChannelManager.getCustomNumber(channelNum);
                    // A null or blank custom number, for example "  ", falls back to the decoded
                    // number.
                    if (customNum == null || customNum.trim().equals("")) {
                        customNum = channelNum;
                    }
                    channelNumView.setText(customNum);
                } else {
                    channelNumView.setVisibility(View.GONE);
                }

                setClickable(true);

                if (eventTimeView != null) {
                    if (!TextUtils.isEmpty(displayItem.sub_title)) {
                        // Both times must be non-zero. They are seconds, so they are scaled to
                        // milliseconds for Date and formatted in the device's default time zone.
                        if (displayItem.target.params.program_start_time() != 0 && displayItem.target.params.program_end_time() != 0) {
                            Date startDate = new Date(displayItem.target.params.program_start_time() * 1000);
                            Date endDate = new Date(displayItem.target.params.program_end_time() * 1000);
                            // Locale.US fixes the digit format regardless of the device language.
                            SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.US);
                            StringBuilder sb = new StringBuilder();
                            sb.append(format.format(startDate)).append(" - ").append(format.format(endDate));
                            eventTimeView.setText(sb.toString());
                            eventTimeView.setVisibility(VISIBLE);
                            descText += sb.toString();
                        } else {
                            eventTimeView.setVisibility(GONE);
                        }
                    } else {
                        eventTimeView.setVisibility(GONE);
                    }
                }

                if (posterView != null) {
                    // The poster is hidden from accessibility so that the screen reader reads only
                    // descText.
                    posterView.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
                }

                // The description goes on the tap target when it exists, and otherwise on the
                // whole card.
                if (imageMaskView != null) {
                    imageMaskView.setContentDescription(descText);
                } else {
                    setContentDescription(descText);
                }
            } catch (Exception e) {
                // Any failure while filling in text is printed and ends the rest of this block,
                // but the card still gets its mask click listener below.
                e.printStackTrace();
            }
        }

        if (imageMaskView != null) {
            // Tapping the image mask opens the item through BookableItemClickListener and
            // openItem.
            imageMaskView.setOnClickListener(BookableItemClickListener.create(this, displayItem));
        }
    }

    // Called by BookableItemOpenListener.
    static void switchChannel(BookableChannelItemView view, DisplayItem displayItem) {
        // Delegates to ChannelSwitcher with the row's context; the row's own state is not touched.
        ChannelSwitcher.changeChannel(view.getContext(), displayItem);
    }

    // Called by BookToggleListener: books or cancels the event depending on the current state.
    static void onBookClick(BookableChannelItemView view, EPGEvent event) {
        // Disable and a null state both fall through with no effect. Only Booked and NotBooked
        // lead to a manager call, a state change and a toast.
        if (view.bookState != BookState.Disable) {
            if (view.bookState == BookState.NotBooked) {
                view.getContext();
                // The booking goes to EPGBookManager first, then the button is updated; the toast
                // uses the channel and event names as currently shown in the row.
                EPGBookManager.getInstance().bookEvent(event);
                view.setBookedState(true);
                Toast.makeText(view.getContext(), view.getResources().getString(R.string.epg_book_program,
                        view.channelNameView.getText(), view.eventNameView.getText()), Toast.LENGTH_SHORT).show();
            } else if (view.bookState == BookState.Booked) {
                view.getContext();
                // Cancelling mirrors booking: the manager call first, then the button goes back to
                // bookable, then the toast.
                EPGBookManager.getInstance().cancelBooking(event);
                view.setBookedState(false);
                Toast.makeText(view.getContext(), view.getResources()
                        .getString(R.string.epg_cancel_book_program, view.channelNameView.getText(),
                                view.eventNameView.getText()), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void buildIntent(DisplayItem displayItem) {
        if (displayItem != null && displayItem.target != null && displayItem.target.params != null) {
            try {
                String descText = displayItem.hint.getPrefix() + displayItem.hint.left();
                channelNameView.setText(displayItem.hint.getPrefix() + displayItem.hint.left());

                if (eventNameView != null) {
                    if (TextUtils.isEmpty(displayItem.sub_title)) {
                        eventNameView.setVisibility(View.GONE);
                    } else {
                        eventNameView.setVisibility(View.VISIBLE);
                        eventNameView.setText(displayItem.sub_title);
                        descText += displayItem.sub_title;
                    }
                }

                String channelNum = null;
                String lineupId = DeviceModelManager.getInstance().lineupId;
                if (!TextUtils.isEmpty(lineupId) && displayItem.target.params.channel_number() != null) {
                    channelNum = KookongSDK.decodeChannelNum(
                            displayItem.target.params.channel_number());
                    // 应用自定义频道号
                    AppConfig.getEpgManager();
                    String customNum = ChannelManager.getCustomNumber(channelNum);
                    if (customNum == null || customNum.trim().equals("")) {
                        customNum = channelNum;
                    }
                    channelNum = customNum;
                    channelNumView.setText(channelNum);
                } else {
                    channelNumView.setVisibility(View.GONE);
                }

                setClickable(true);

                if (eventTimeView != null) {
                    if (!TextUtils.isEmpty(displayItem.sub_title)) {
                        if (displayItem.target.params.program_start_time() != 0 && displayItem.target.params.program_end_time() != 0) {
                            Date startDate = new Date(displayItem.target.params.program_start_time() * 1000);
                            Date endDate = new Date(displayItem.target.params.program_end_time() * 1000);
                            SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.US);
                            StringBuilder sb = new StringBuilder();
                            sb.append(format.format(startDate)).append(" - ").append(format.format(endDate));
                            eventTimeView.setText(sb.toString());
                            eventTimeView.setVisibility(VISIBLE);
                            descText += sb.toString();
                        } else {
                            eventTimeView.setVisibility(GONE);
                        }
                    } else {
                        eventTimeView.setVisibility(GONE);
                    }
                }

                if (posterView != null) {
                    posterView.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
                }

                if (imageMaskView != null) {
                    imageMaskView.setContentDescription(descText);
                } else {
                    setContentDescription(descText);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void toggleBooking(EPGEvent event) {
        if (bookState != BookState.Disable) {
            if (bookState == BookState.NotBooked) {
                getContext();
                EPGBookManager.getInstance().bookEvent(event);
                setBookedState(true);
                Toast.makeText(getContext(), getResources().getString(R.string.epg_book_program, channelNameView.getText(),
                        eventNameView.getText()), Toast.LENGTH_SHORT).show();
            } else if (bookState == BookState.Booked) {
                getContext();
                EPGBookManager.getInstance().cancelBooking(event);
                setBookedState(false);
                Toast.makeText(getContext(), getResources()
                        .getString(R.string.epg_cancel_book_program, channelNameView.getText(), eventNameView.getText()), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Keeps bookState and the button's text, color and background in step; changing bookState
     * without this method would leave the button showing the old state.
     */
    private void setBookedState(boolean isBooked) {
        if (isBooked) {
            bookState = BookState.Booked;
            bookButton.setText(R.string.epg_booked);
            bookButton.setTextColor(getResources().getColor(R.color.v5_orange_color));
            bookButton.setBackgroundResource(R.drawable.btn_reserved_ch);
        } else {
            bookState = BookState.NotBooked;
            bookButton.setText(R.string.epg_bookable);
            bookButton.setTextColor(getResources().getColor(R.color.main_theme_text_color));
            bookButton.setBackgroundResource(R.drawable.btn_order_ch);
        }
    }

    /**
     * Disable is set only in the constructor, for programmes that have already started, and no
     * click path leaves it.
     */
    private enum BookState {
        Booked,
        NotBooked,
        Disable
    }

    // Called by BookableItemClickListener.
    static void openItem(BookableChannelItemView view, DisplayItem displayItem) {
        // Logs at error level and hands the item to handleItemClick with the row's context.
        Log.e(TAG, "onClick");
        handleItemClick(view.getContext(), displayItem);
    }

    private void handleClick(DisplayItem displayItem) {
        Log.e(TAG, "onClick");
        handleItemClick(getContext(), displayItem);
    }

    private void launchTarget(DisplayItem displayItem) {
        ChannelSwitcher.changeChannel(getContext(), displayItem);
    }

    @Override
    public final Dimens getDimens() {
        // Created on first use with the screen width and zero height; later calls return the same
        // object, so the constructor's height addition persists.
        if (dimens == null) {
            dimens = new Dimens();
            dimens.width = DeviceUtil.getScreenWidth(getContext());
            dimens.height = 0;
        }
        return dimens;
    }

    public final void setRankIcon(int index) {
        rankLogoView.setVisibility(GONE);
    }
}
