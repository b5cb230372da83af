/*
 * Builds a plain channel row from a DisplayItem, with no booking. It inflates a fixed layout,
 * loads the item's poster into the channel logo, fills in the channel name, number, programme
 * title and time, and routes taps back through two listener classes into static methods here. The
 * change-channel group appears only when ChannelSwitcher allows it, and a tap on the image mask
 * opens the item. getDimens supplies the row size, and the constructor raises its height by one
 * fixed row height.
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

import com.evlerio.flvuk.remotecontroller.R;
import com.evlerio.util.DeviceUtil;
import com.hzy.tvmao.KookongSDK;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.display.ChannelSwitcher;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.model.DisplayItem;
import com.xiaomi.mitv.phone.remotecontroller.epg.ChannelManager;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Card view for one DisplayItem; every child lives in rootView, which the constructor adds to this
 * card after fixing its size.
 */
public final class ChannelItemView extends BaseCardView implements DimensProvider {
    protected ImageView posterView;
    /**
     * 正在播放的节目名称
     */
    private TextView eventNameView;
    /**
     * Shows "HH:mm - HH:mm" for the programme; it is hidden when there is no subtitle or when
     * either time is zero.
     */
    private TextView eventTimeView;
    /**
     * 频道名称
     */
    private TextView channelNameView;
    /**
     * 频道号
     */
    private TextView channelNumView;
    /**
     * Tap target that opens the item through ChannelItemClickListener.
     */
    protected View imageMaskView;
    private View changeChannelButton;
    /**
     * Receives the item's poster image; the poster view itself is left as the layout gives it.
     */
    private ImageView channelLogoView;

    /**
     * Tap target for switching channel; it is shown only when ChannelSwitcher allows it.
     */
    private ViewGroup changeChannelGroup;

    public static final String TAG = "ListItemView";
    private Dimens dimens;
    /**
     * Inflated in a field initializer, which Java runs after super(...) returns and before the
     * constructor body, so getContext() is valid and the body can look up children in it.
     */
    private View rootView = View.inflate(getContext(), R.layout.view_listviewitem, null);

    public ChannelItemView(Context context, DisplayItem displayItem) {
        super(context, null, 0);

        channelNumView = (TextView) rootView.findViewById(R.id.channel_num);
        // The channel number uses a font loaded from the app's assets each time a row is built.
        channelNumView.setTypeface(
                Typeface.createFromAsset(getResources().getAssets(),
                        "fonts/miui_ex_nomal_0.ttf"));

        channelNameView = (TextView) rootView.findViewById(R.id.channel_name);
        eventNameView = (TextView) rootView.findViewById(R.id.event_name);

        changeChannelButton = rootView.findViewById(R.id.btn_change_channel);
        posterView = (ImageView) rootView.findViewById(R.id.poster);
        eventTimeView = (TextView) rootView.findViewById(R.id.event_time);
        imageMaskView = rootView.findViewById(R.id.image_mask);
        channelLogoView = (ImageView) rootView.findViewById(R.id.channel_logo);

        changeChannelGroup = (ViewGroup) rootView.findViewById(R.id.change_channel_group);

        changeChannelGroup.setClickable(true);

        // Each link of the poster chain is null-checked, so a missing image or an empty URL simply
        // skips the load.
        if (displayItem != null && displayItem.images != null && displayItem.images.poster() != null
                && !TextUtils.isEmpty(displayItem.images.poster().url)) {
            ImageLoader.request(getContext()).load(displayItem.images.poster().url).into(channelLogoView);
        }

        if (displayItem != null && displayItem.target != null && displayItem.target.params != null) {
            // Only items with target params reach this check; when ChannelSwitcher declines, the
            // group is hidden.
            if (ChannelSwitcher.shouldShowChangeChannel(displayItem)) {
                changeChannelGroup.setVisibility(VISIBLE);
                changeChannelGroup.setClickable(true);
                changeChannelGroup.setOnClickListener(ChannelItemOpenListener.create(this, displayItem));
            } else {
                changeChannelGroup.setVisibility(GONE);
            }
        }

        // Every row has the fixed epg_channel_item_v2_height2. Since Dimens starts at height 0,
        // getDimens().height equals one row after construction.
        final int height = getResources().getDimensionPixelSize(
                R.dimen.epg_channel_item_v2_height2);
        getDimens().height += height;
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
        // The root fills the parent's width at that height and is centered horizontally.
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rootView.setLayoutParams(layoutParams);
        rootView.requestLayout();
        addView(rootView);

        if (displayItem != null && displayItem.target != null && displayItem.target.params != null) {
            try {
                // The channel name is the hint prefix followed by its left part.
                channelNameView.setText(displayItem.hint.getPrefix() + displayItem.hint.left());
                if (eventNameView != null) {
                    if (TextUtils.isEmpty(displayItem.sub_title)) {
                        eventNameView.setVisibility(View.GONE);
                    } else {
                        eventNameView.setVisibility(View.VISIBLE);
                        eventNameView.setText(displayItem.sub_title);
                    }
                }

                String lineupId = DeviceModelManager.getInstance().lineupId;
                // The channel number is shown only when a lineup id is set and the target has a
                // channel number; a custom number from ChannelManager takes precedence over the
                // decoded one.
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
                        // Both times must be non-zero. They are seconds, scaled to milliseconds
                        // for Date, and shown in the device's default time zone; for example, 60
                        // becomes 60000 ms.
                        if (displayItem.target.params.program_start_time() != 0 && displayItem.target.params.program_end_time() != 0) {
                            Date startDate = new Date(displayItem.target.params.program_start_time() * 1000);
                            Date endDate = new Date(displayItem.target.params.program_end_time() * 1000);
                            // Locale.US fixes the digit format regardless of the device language.
                            SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.US);
                            StringBuilder sb = new StringBuilder();
                            sb.append(format.format(startDate)).append(" - ").append(format.format(endDate));
                            eventTimeView.setText(sb.toString());
                            eventTimeView.setVisibility(VISIBLE);

                        } else {
                            eventTimeView.setVisibility(GONE);
                        }
                    } else {
                        eventTimeView.setVisibility(GONE);
                    }
                }
            } catch (Exception e) {
                // Any failure while filling in text is printed and ends the rest of this block,
                // but the mask click listener below is still attached.
                e.printStackTrace();
            }
        }

        if (imageMaskView != null) {
            // The listener keeps displayItem as given, and openItem passes it on unchanged.
            imageMaskView.setOnClickListener(ChannelItemClickListener.create(this, displayItem));
        }
    }

    // Called by ChannelItemOpenListener.
    static void switchChannel(ChannelItemView view, DisplayItem displayItem) {
        // Delegates to ChannelSwitcher with the row's context; the row itself is not changed.
        ChannelSwitcher.changeChannel(view.getContext(), displayItem);
    }

    private void buildIntent(DisplayItem displayItem) {
        if (displayItem != null && displayItem.target != null && displayItem.target.params != null) {
            try {
                channelNameView.setText(displayItem.hint.getPrefix() + displayItem.hint.left());
                if (eventNameView != null) {
                    if (TextUtils.isEmpty(displayItem.sub_title)) {
                        eventNameView.setVisibility(View.GONE);
                    } else {
                        eventNameView.setVisibility(View.VISIBLE);
                        eventNameView.setText(displayItem.sub_title);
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
                        } else {
                            eventTimeView.setVisibility(GONE);
                        }
                    } else {
                        eventTimeView.setVisibility(GONE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Called by ChannelItemClickListener.
    static void openItem(ChannelItemView view, DisplayItem displayItem) {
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
}
