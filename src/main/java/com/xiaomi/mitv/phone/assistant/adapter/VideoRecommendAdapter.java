/*
 * Binds recommended videos and topics into rows with a poster, title and description, and turns
 * taps into playback or navigation. getView stores each row's position as a tag keyed by the
 * view's own id, on both the row and its play button, and the row's ItemClickListener reads that
 * tag back to find the item. The play button plays the item's video details. Tapping the row opens
 * either a video detail screen or a topic list, chosen by the item's type.
 */
package com.xiaomi.mitv.phone.assistant.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.assistant.activity.VideoAlbumListActivity;
import com.xiaomi.mitv.phone.assistant.activity.VideoDetailActivity;
import com.xiaomi.mitv.phone.assistant.request.model.VideoDetailInfo;
import com.xiaomi.mitv.phone.assistant.request.model.VideoRecommendInfo;
import com.xiaomi.mitv.phone.assistant.utils.VideoUtil;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.BaseListAdapter;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageConfig;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageLoader;

/**
 * 视频今日推荐的列表适配器
 *
 */
public final class VideoRecommendAdapter extends BaseListAdapter<VideoRecommendInfo> {
	private final class ItemClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The tag key is the clicked view's own id, the same key getView used for that view,
			// so the row and the play button each find their stored position.
			int position = (Integer) v.getTag(v.getId());
			VideoRecommendInfo item = getItem(position);

			if (item == null) {
				return;
			}

			// The play button is handled first and returns, so it never reaches the type switch.
			// An item without video details does nothing.
			if (v.getId() == R.id.video_home_today_play_btn) {
				/*
				 * 播放视频
				 */

				VideoDetailInfo detail = item.getVideoInfo();

				if (detail == null) {

					new StringBuilder().append(item);
					return;
				}

				VideoUtil.playVideo(getContext2(), detail, detail.getFirstCI(), VideoUtil.getConnectionType());
				return;
			}

			// Type 1 opens the detail screen, passing the id as a String along with poster and
			// name. Type 2 opens the topic list only when there is at least one video id. Any
			// other type does nothing.
			switch (item.getType()) {
			case 1: {
				/*
				 * 视频详情
				 */
				Intent intent = new Intent(getContext2(), VideoDetailActivity.class);

				intent.putExtra("mediaID", String.valueOf(item.getId()));

				intent.putExtra("poster", item.getPoster());
				intent.putExtra("name", item.getName());
				intent.putExtra("src", "TodayRecommend");
				getContext2().startActivity(intent);
			}
				break;

			case 2: {
				/*
				 * 专辑详情
				 */
				if (item.getVideoIds() == null || item.getVideoIds().length <= 0) {
					return;
				}

				Intent intent = new Intent(getContext2(), VideoAlbumListActivity.class);
				intent.putExtra("topicId", String.valueOf(item.getId()));
				intent.putExtra("topicName", item.getName());

				getContext2().startActivity(intent);
			}
				break;
			}
		}
	}

	/**
	 * Views are looked up once per inflated row and reused through the row's plain tag.
	 */
	final class ViewHolder {
		/**
		 * 视频宣传图
		 */
		public ImageView poster;
		/**
		 * 视频播放按钮
		 */
		public ImageView playButton;
		public TextView title;
		public TextView desc;

		/**
		 * 视频集数
		 */
		public TextView listCount;

		public View separator;
	}

	public VideoRecommendAdapter(Context context) {
		super(context);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.widget.BaseAdapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(getContext2(), R.layout.video_home_page_today_item, null);

			holder.poster = (ImageView) convertView.findViewById(R.id.video_home_today_poster);
			holder.playButton = (ImageView) convertView.findViewById(R.id.video_home_today_play_btn);
			holder.title = (TextView) convertView.findViewById(R.id.video_home_today_title);
			holder.desc = (TextView) convertView.findViewById(R.id.video_home_today_desc);
			holder.listCount = (TextView) convertView.findViewById(R.id.video_home_today_list_count);

			holder.separator = convertView.findViewById(R.id.video_home_today_separator_line);

			// A new listener is made per row but holds no row state; it depends only on the tags
			// set during binding.
			ItemClickListener itemClickListener = new ItemClickListener();
			convertView.setOnClickListener(itemClickListener);
			holder.playButton.setOnClickListener(itemClickListener);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		VideoRecommendInfo item = getItem(position);
		holder.title.setText(item.getName());
		holder.desc.setText(item.getDescription());

		// Keyed tags are used because the plain tag already holds the holder. They are rewritten
		// on each bind because recycled rows change position.
		convertView.setTag(convertView.getId(), position);
		holder.playButton.setTag(holder.playButton.getId(), position);

		if (item.getType() == 1) { // 视频详情显示"播放"按钮
			holder.listCount.setVisibility(View.GONE);
			holder.playButton.setVisibility(View.VISIBLE);
		} else { // 专辑详情显示"n集全"信息
			// A missing id array counts as zero and still goes through the plural resource, so the
			// count text is never left unset.
			int count = 0;
			if (item.getVideoIds() != null)
				count = item.getVideoIds().length;

			holder.listCount.setText(getContext2().getResources().getQuantityString(R.plurals.video_count_info, count,
					count));

			holder.listCount.setVisibility(View.VISIBLE);

			holder.playButton.setVisibility(View.GONE);
		}

		if (position == getCount() - 1) {
			// 最后一个view，无间隔线
			holder.separator.setVisibility(View.GONE);
		} else {
			holder.separator.setVisibility(View.VISIBLE);
		}

		// The poster loads from the item's poster value with a loading placeholder; no error image
		// is set.
		ImageConfig.Builder builder = ImageLoader.request(getContext2()).load(item.getPoster());
		builder.placeholderRes = R.drawable.video_cover_loading;
		builder.into(holder.poster);

		return convertView;
	}
}
