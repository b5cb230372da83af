/*
 * Renders one search result that is either a program or a channel, by switching between two child
 * groups of the same inflated layout. Whichever setData overload ran last sets type. The shared
 * item click listener reads type to open either the program detail screen or the channel's week
 * schedule. A separate change-channel button checks device binding and lineup before calling
 * ChannelManager.sendChannelIr. Child views are bound in onFinishInflate, so setData must come
 * after inflation.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.epg.model.Channel;
import com.xiaomi.mitv.epg.model.Program;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager;
import com.xiaomi.mitv.phone.remotecontroller.epg.ChannelManager;
import com.xiaomi.mitv.phone.remotecontroller.epg.EpgDetail.EPGDetailActivityV53;
import com.xiaomi.mitv.phone.remotecontroller.epg.activity.EPGWeekActivity;
import com.xiaomi.mitv.phone.remotecontroller.utils.StbBindDialogs;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageConfig;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageLoader;

public class EPGSearchResultItem extends RelativeLayout {
    private static final String TAG = "EPGSearchResultItem";

    /**
     * Set only by setData(Channel). setData(Program) leaves it as it was, and the change-channel
     * button always uses it.
     */
    private Channel channel;
    /**
     * Set only by setData(Program) and read by startDetailActivity.
     */
    Program program;

    public static final int TYPE_PROGRAM = 0;
    public static final int TYPE_CHANNEL = 1;

    private View programDisplayGroup;
    private ImageView poster;
    private TextView programName;
    private View imageMask;

    private View channelDisplayGroup;
    private ImageView channelLogo;
    private TextView channelNum;
    private TextView channelName;
    private View hdIcon;
    private View channelImageMask;

    private View changeChannelGroup;    // 频道的"换台"按钮

    /**
     * Defaults to 0, which equals TYPE_PROGRAM until a setData overload runs.
     */
    private int type;

    public EPGSearchResultItem(Context context) {
        super(context);
    }

    public EPGSearchResultItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EPGSearchResultItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * program must be non-null. Its id, title and poster travel as extras. FLAG_ACTIVITY_NEW_TASK
     * lets startActivity work when the view's context is not an Activity.
     */
    private void startDetailActivity() {
        Intent intent = new Intent(getContext(), EPGDetailActivityV53.class);

        intent.putExtra("PROGRAM_ID", program._id);
        intent.putExtra("PROGRAM_NAME", program.title);
        intent.putExtra("PROGRAM_POSTER", program.poster);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    /**
     * 被点击时，打开详情页或者频道播出表
     */
    private OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public final void onClick(View v) {
            // Any type other than TYPE_PROGRAM opens the week schedule for the stored channel.
            if (type == TYPE_PROGRAM) {
                startDetailActivity();
            } else {
                EPGWeekActivity.launch(getContext(), channel);
            }
        }
    };
    
    @Override
    protected void onFinishInflate() {
    	super.onFinishInflate();

        programDisplayGroup = findViewById(R.id.program_display_group);
        programName = (TextView) findViewById(R.id.program_name);
        poster = (ImageView) findViewById(R.id.poster);
        imageMask = findViewById(R.id.image_mask);

        channelDisplayGroup = findViewById(R.id.channel_display_group);
        channelNum = (TextView) findViewById(R.id.channel_num);
        channelName = (TextView) findViewById(R.id.channel_name);
        channelLogo = (ImageView) findViewById(R.id.channel_logo);
        hdIcon = findViewById(R.id.hd_icon);
        channelImageMask = findViewById(R.id.channel_image_mask);

        changeChannelGroup = findViewById(R.id.change_channel_group);
        // The checks run in order: an invalid current device shows the bind dialog, and an empty
        // lineupId shows the malfunction dialog. Only a device that passes both reaches the send.
        // The same channel is sent whichever kind of item is displayed.
        changeChannelGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (!DeviceModelManager.SingletonHolder.getInstance().isCurrentDeviceValid()) {
                    StbBindDialogs.showBindStbDialog(getContext());
                    return;
                }

                if (TextUtils.isEmpty(DeviceModelManager.SingletonHolder.getInstance().lineupId)) {
                    StbBindDialogs.showEpgMalfunctionDialog(getContext());
                    return;
                }

                ChannelManager.sendChannelIr(channel, "");
            }
        });

        // isInEditMode is true inside the layout editor preview, so click listeners are attached
        // only at runtime. The null checks let layouts omit these three views, but
        // change_channel_group above is used without a check and must exist.
        if (!isInEditMode()) {
            if (imageMask != null) {
                imageMask.setOnClickListener(itemClickListener);
            }
            if (channelImageMask != null) {
                channelImageMask.setOnClickListener(itemClickListener);
            }
            if (poster != null) {
                poster.setOnClickListener(itemClickListener);
            }
        }
    }

    /**
     * 设置频道
     * @param ch
     */
	public void setData(Channel ch) {
        channel = ch;
        type = TYPE_CHANNEL;

        programDisplayGroup.setVisibility(View.GONE);
        channelDisplayGroup.setVisibility(View.VISIBLE);

        if (channel != null) {
            new StringBuilder("setData ").append(channel.name).append(", id=").append(ch._id);
            try {
                // An empty name or number clears the text the view already had.
                if (!TextUtils.isEmpty(channel.name)) {
                    channelName.setText(channel.name);
                } else {
                    channelName.setText("");
                }
                if (!TextUtils.isEmpty(channel.number)) {
                    channelNum.setText(channel.number);
                } else {
                    channelNum.setText("");
                }
                // A channel type of 1 shows the hd_icon view, and any other value hides it.
                if (channel.type == 1) {
                    hdIcon.setVisibility(View.VISIBLE);
                } else {
                    hdIcon.setVisibility(View.GONE);
                }
                // Clicks here go to the week schedule, because type was set to TYPE_CHANNEL above.
                setClickable(true);

                if (channelLogo != null) {
                    ImageConfig.Builder builder = ImageLoader.request(getContext()).load(channel.poster);
                    builder.placeholderRes = R.drawable.pic_poster_defalt;
                    builder.into(channelLogo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
	}

    /**
     * Mirrors setData(Channel) for programs. An empty title hides the name view rather than
     * blanking it.
     */
    public void setData(Program program) {
    	EPGSearchResultItem.this.program = program;
        type = TYPE_PROGRAM;
        channelDisplayGroup.setVisibility(View.GONE);
        programDisplayGroup.setVisibility(View.VISIBLE);

        if (EPGSearchResultItem.this.program != null) {
            new StringBuilder("setData ").append(program.title).append(", id=").append(program._id);
            try {
                if (programName != null) {
                    if (TextUtils.isEmpty(EPGSearchResultItem.this.program.title)) {
                        programName.setVisibility(View.GONE);
                    }
                    else {
                        programName.setVisibility(View.VISIBLE);
                        programName.setText(EPGSearchResultItem.this.program.title);
                    }
                }

                setClickable(true);

                if (poster != null) {
                    ImageConfig.Builder builder = ImageLoader.request(getContext()).load(EPGSearchResultItem.this.program.poster);
                    builder.placeholderRes = R.drawable.pic_poster_defalt;
                    builder.into(poster);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // A null program blanks the name and turns off clickability. The poster keeps whatever
            // image it last had.
            programName.setText(null);
            setClickable(false);
        }
    }

}
