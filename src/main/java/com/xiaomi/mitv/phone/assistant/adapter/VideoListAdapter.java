/*
 * Shows VideoInfo results in rows of three posters. VideoItemHelper builds each row, and the row
 * is styled as a piece of one card. getView binds up to three videos per row, loads posters and
 * pay and subscript badges, and hides empty slots. A tap goes to itemClickListener if it was set
 * when the row was created, and otherwise to a default handler. The default handler opens the
 * detail screen for videos with no source, launches the third-party app if it is installed, or
 * asks for installation. addVideos and clear change the list in place and refresh.
 */
package com.xiaomi.mitv.phone.assistant.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.assistant.AssistantConfig;
import com.xiaomi.mitv.phone.assistant.activity.VideoDetailActivity;
import com.xiaomi.mitv.phone.assistant.app.AppIconMapper;
import com.xiaomi.mitv.phone.assistant.app.AppLocalManager;
import com.xiaomi.mitv.phone.assistant.request.model.VideoInfo;
import com.xiaomi.mitv.phone.assistant.thirdparty.tvmore.TVMoreVideoInfo;
import com.xiaomi.mitv.phone.assistant.ui.appinstall.InstallTipDialog;
import com.xiaomi.mitv.phone.assistant.utils.VideoItemHelper;
import com.xiaomi.mitv.phone.assistant.utils.VideoUtil;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageConfig;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageLoader;

import java.util.ArrayList;
import java.util.Collection;

  public final class VideoListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Holds the caller's list reference rather than a copy, so changes on either side show here.
	 */
	public ArrayList<VideoInfo> videos;

    private final int horizontalPadding;
    private final int verticalSpace;
    private final int lastBottomPadding;
    private boolean useCardStyle;
    private boolean hideFirstTopPadding;

    public int selectedIndex;

    public View.OnClickListener itemClickListener = null;
    private View.OnClickListener defaultClickListener = new View.OnClickListener() {
        public final void onClick(View v) {
            // The clicked view's tag is a VideoItemHolder whose tag field holds the VideoInfo set
            // in getView.
            VideoInfo info = (VideoInfo)((VideoItemHelper.VideoItemHolder)v.getTag()).tag;
            AppLocalManager m = AppLocalManager.getInstance();
            ArrayList<String> list = m.getCurrentAppNames();
            // A video with a null or empty source opens the detail screen. FLAG_ACTIVITY_NEW_TASK
            // lets startActivity work even when context is not an Activity.
            if (info.getSrc() == null || info.getSrc().isEmpty()) {
                Intent intent = new Intent(context, VideoDetailActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("mediaID", info.getId());            //我们传了mediaID
                intent.putExtra("name", info.getName());            //我们传了视频名字
                intent.putExtra("poster", info.getPoster());        //我们传了海报
                intent.putExtra("src", "search"); //我们传了搜索结果来源
                context.startActivity(intent);
            } else {
                // The source is matched against installed app names; a null list counts as not
                // installed.
                if (list != null && list.contains(info.getSrc())) {
                    Toast.makeText(context, "正在启动第三方APP", Toast.LENGTH_SHORT).show();
                    // Passes the first category, or an empty string when there is none.
                    String category = (info.getCategory() == null || info.getCategory().length <= 0) ? "" : info.getCategory()[0];
                    VideoUtil.play3rdVideo(context, info.getId(), info.getSrc(), info.getName(), category);
                } else {

                    String appName = AppIconMapper.getLabel(info.getSrc());
                    Toast.makeText(context, "您需要先安装" + appName + "才能播放此片", Toast.LENGTH_SHORT).show();

                    // The install dialog is shown only when search-all is visible and searchSource
                    // is non-empty and contains the source. A browser name must also exist for
                    // that source.
                    if (AssistantConfig.getInstance().isSearchAllVisible()) {
                        String searchResource = AssistantConfig.getInstance().searchSource;
                        if(searchResource!=null&&searchResource.length()!=0){
                            if (searchResource.contains(info.getSrc())) {
                                String browserName = AppIconMapper.getBrowserName(info.getSrc());
                                if (browserName != null && searchResource.length() != 0) {
                                    InstallTipDialog dialog = new InstallTipDialog(context, info.getSrc());
                                    dialog.show();
                                }
                            }
                        }
                    }
                }
            }
        }
    };

    public VideoListAdapter(Context context, ArrayList<VideoInfo> videos) {
        // Keeps the first row's top padding by default.
        this(context, videos, false);
    }

    public VideoListAdapter(Context context, ArrayList<VideoInfo> videos, boolean hideFirstTopPadding) {
		this.context = context;
		this.videos = videos;
        useCardStyle = true;
        this.hideFirstTopPadding = hideFirstTopPadding;
        horizontalPadding = (int)context.getResources().getDimension(R.dimen.listview_video_item_left_right_padding);
        verticalSpace = (int) context.getResources().getDimension(R.dimen.listview_video_item_vertical_space);
        lastBottomPadding = (int) context.getResources().getDimension(R.dimen.listview_video_item_last_bottom_padding);
	}

	private void clear() {
		videos.clear();
		notifyDataSetChanged();
	}

	private void setItemClickListener(View.OnClickListener listener) {
		itemClickListener = listener;
	}

	public final void addVideos(Collection<VideoInfo> v) {
		videos.addAll(v);
		notifyDataSetChanged();
	}

	@Override
	public final int getCount() {
		int size = videos.size();
		// Rounds rows up: 7 videos give 3 rows, and 0 gives none.
		return (size + 2) / 3;
	}

	@Override
	public final Object getItem(int position) {
		// Returns the first video of the row, at position*3.
		return videos.get(position * 3);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}


	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The listener is fixed when the row is created, so a later change to
			// itemClickListener reaches only rows created afterwards.
			convertView = VideoItemHelper.createVideoItemView(
					context, itemClickListener == null ? defaultClickListener : itemClickListener);
		}
        // The tag is the holder array from createVideoItemView, indexed 0 to 2 below.
        VideoItemHelper.VideoItemHolder[] holders = (VideoItemHelper.VideoItemHolder[])convertView.getTag();
        int size = videos.size();
        for (int i = 0; i < 3; i++) {
            // With 7 videos, row 2 covers indices 6 to 8; only index 6 is filled, and the other
            // two slots become invisible.
            int index = position * 3 + i;
            if (index < size) {
                VideoInfo info = videos.get(index);
                VideoItemHelper.bindVideoInfo(holders[i], info);
                // Re-enabled on every bind because the holder may come from a recycled row.
                holders[i].posterMaskView.setEnabled(true);
                holders[i].nameView.setText(info.getName());
                ImageConfig.Builder builder = ImageLoader.request(context).load(info.getPoster());
                builder.placeholderRes = R.drawable.video_cover_loading;
                builder.callback = VideoItemHelper.imageLoadListener;
                builder.into(holders[i].posterView);
                // The default click handler reads this field to find the video.
                holders[i].tag = info;
                holders[i].itemView.setVisibility(View.VISIBLE);
                // Pay type 0 means no badge. The two VIP types get the VIP subscript, and any
                // other nonzero type gets the pay subscript.
                if (info.getPayType() != 0) {
                    if (info.getPayType() == VideoInfo.VIDEO_PAY_TYPE_GITV_VIP || info.getPayType() == VideoInfo.VIDEO_PAY_TYPE_CNTV_VIP) {
                        holders[i].payTypeView.setImageResource(R.drawable.detail_subscript_vip);
                    } else {
                        holders[i].payTypeView.setImageResource(R.drawable.detail_subscript_pay);
                    }
                    holders[i].payTypeView.setVisibility(View.VISIBLE);
                } else {
                    holders[i].payTypeView.setVisibility(View.INVISIBLE);
                }
                // The subscript is hidden first so a recycled slot drops an earlier TVMore tag. It
                // is shown only for TVMoreVideoInfo with a non-empty tagUrl.
                if (holders[i].subscriptView != null) {
                    holders[i].subscriptView.setVisibility(View.GONE);
                    if (info instanceof TVMoreVideoInfo) {
                        TVMoreVideoInfo tvmInfo = (TVMoreVideoInfo) info;
                        if (tvmInfo.tagUrl != null && tvmInfo.tagUrl.length() > 0) {
                            holders[i].subscriptView.setVisibility(View.VISIBLE);
                            ImageLoader.request(context).load(tvmInfo.tagUrl).into(holders[i].subscriptView);
                        }
                    }
                }
            } else {
                holders[i].itemView.setVisibility(View.INVISIBLE);
            }
        }

        if (!useCardStyle) {
            if (getCount() - 1 == position) {
                convertView.setPadding(horizontalPadding, 0, horizontalPadding, lastBottomPadding);
            } else {
                convertView.setPadding(horizontalPadding, 0, horizontalPadding, verticalSpace);
            }
        }
        else {
            // The last row is checked first, so a single row gets the bottom piece and last
            // padding. With hideFirstTopPadding, row 0 falls through to the middle piece with no
            // top padding.
            if (getCount() - 1 == position) {
                convertView.setBackgroundResource(R.drawable.card_break_3);
                convertView.setPadding(horizontalPadding, 0, horizontalPadding, lastBottomPadding);
            } else if (position == 0 && !hideFirstTopPadding) {
                convertView.setBackgroundResource(R.drawable.card_break_1);
                convertView.setPadding(horizontalPadding, horizontalPadding, horizontalPadding, verticalSpace);
            } else {
                convertView.setBackgroundResource(R.drawable.card_break_2);
                convertView.setPadding(horizontalPadding, 0, horizontalPadding, verticalSpace);
            }
        }

		return convertView;
	}

}
