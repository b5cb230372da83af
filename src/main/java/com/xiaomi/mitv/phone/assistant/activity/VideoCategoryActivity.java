/*
 * Shows the video channels passed in through EXTRA_DATA as a list, one row per channel with its
 * name, the names of its videos, a poster and an icon. Clicking a row reads that row's channel
 * back from the row view and starts VideoCategoryListActivity with the channel's id, name, filters
 * and filter counts. The first time the window gains focus, an RcEntryPopup is created and shown
 * over the decor view. That popup is kept in the dialog field, so it is shown only once and can be
 * dismissed in onDestroy.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlerio.phone.remotecontroller.widget.ListViewEx;
import com.xiaomi.mishopsdk.R;
import com.xiaomi.mitv.phone.assistant.request.model.VideoChannelInfo;
import com.xiaomi.mitv.phone.assistant.request.model.VideoDetailInfo;
import com.xiaomi.mitv.phone.assistant.ui.dialog.RcEntryPopup;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.BaseActivity;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.BaseListAdapter;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageConfig;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageLoader;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.PauseOnScrollListener;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * 视频全部分类页
 */
public class VideoCategoryActivity extends BaseActivity {
    /** 分类列表 */
    public static final String EXTRA_DATA = "data";
    /** 分类列表View */
    private ListViewEx listView;
    /** 分类列表adapter */
    private ChannelAdapter adapter;
    /** 弹出窗口 */
    private RcEntryPopup dialog;

    /**
     * 初始化分类列表Vew
     */
    private void initViews() {
        listView = (ListViewEx) findViewById(R.id.list);
        listView.setVerticalScrollBarEnabled(false);
        listView.setOnScrollListener(new PauseOnScrollListener());
        listView.setClipToPadding(false);
        // 设置标题
        this.setTitle(getString(com.evlerio.flvuk.remotecontroller.R.string.video_all_category));
        // 设置分类列表的adapter
        adapter = new ChannelAdapter(this);
        listView.setAdapter(adapter);
    }

    /**
     * 初始化分类数据
     */
    private void loadData() {
        // 获取传入的值（分类列表数据）
        List<VideoChannelInfo> items = (List<VideoChannelInfo>)getIntent().getSerializableExtra(EXTRA_DATA);
        // 更新分类列表数据
        adapter.setItems(items);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before findViewById, and the adapter must be created before
        // setItems, because the channel list goes straight into it.
        super.onCreate(savedInstanceState);

        // 设置显示内容
        setContentView(com.evlerio.flvuk.remotecontroller.R.layout.activity_video_list);

        /** 初始化分类列表Vew */
        listView = (ListViewEx) findViewById(R.id.list);
        listView.setVerticalScrollBarEnabled(false);
        listView.setOnScrollListener(new PauseOnScrollListener());
        listView.setClipToPadding(false);
        // 设置标题
        this.setTitle(getString(com.evlerio.flvuk.remotecontroller.R.string.video_all_category));
        // 设置分类列表的adapter
        adapter = new ChannelAdapter(this);
        // The adapter is attached while still empty, and the list fills once setItems receives the
        // unchecked cast of the intent extra.
        listView.setAdapter(adapter);

        /** 初始化分类数据 */
        // 获取传入的值（分类列表数据）
        List<VideoChannelInfo> items = (List<VideoChannelInfo>)getIntent().getSerializableExtra(EXTRA_DATA);
        // 更新分类列表数据
        adapter.setItems(items);
    }

    /**
     * 页面销毁事件回调
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 关闭弹出窗口
        if(dialog != null && dialog.isShowing()){
            // The popup is dismissed only while it is showing, so that it does not outlive this
            // activity's window.
            dialog.dismiss();
        }
    }

    /**
     * 窗口聚焦状态改变事件回调
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The null check means the popup is created and shown on the first focus gain only; later
        // focus changes leave it alone. Waiting for focus means the decor view is attached to a
        // window when it is used as the anchor.
        if(hasFocus && dialog == null){
            // 初始化弹出窗口
            dialog = new RcEntryPopup(this);
            // 显示弹出窗口
            dialog.showAtAnchor(getWindow().getDecorView());
        }
    }

    /**
     * 分类列表adapter
     */
    public final class ChannelAdapter extends BaseListAdapter<VideoChannelInfo> {

        /** 上下文 */
        private Context context2;

        public ChannelAdapter(Context context) {
            super(context);
            // The constructor's context is kept so that getView can inflate rows with it.
            context2 = context;
        }

        private ViewHolder createViewHolder(Context context) {
            ViewHolder holder = new ViewHolder();

            // Inflates one row and looks up its four child views once, so recycled rows can skip
            // these lookups.
            holder.itemView = View.inflate(context, com.evlerio.flvuk.remotecontroller.R.layout.video_channel_list_item, null);
            holder.posterView = (ImageView)holder.itemView.findViewById(com.evlerio.flvuk.remotecontroller.R.id.channel_poster);
            holder.iconView = (ImageView)holder.itemView.findViewById(com.evlerio.flvuk.remotecontroller.R.id.channel_icon);
            holder.nameView = (TextView)holder.itemView.findViewById(com.evlerio.flvuk.remotecontroller.R.id.channel_name);
            holder.videoListView = (TextView)holder.itemView.findViewById(com.evlerio.flvuk.remotecontroller.R.id.channel_video_list);

            // The holder goes in the default tag, and getView reads it back from recycled rows.
            holder.itemView.setTag(holder);

            return holder;
        }

        /**
         * 获取每一列显示内容
         */
        @Override
        @SuppressWarnings("unchecked")
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // 列的View尚未创建
            if (convertView == null) {
                // Only a newly created row gets the click listener; a recycled row keeps the one
                // it already has.
                holder = createViewHolder(this.context2);
                convertView = holder.itemView;

                // 为每一列的点击事件设置监听器
                convertView.setOnClickListener(itemClickListener);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            // Every field below is rebound on each call, so a recycled row shows the channel at
            // this position and nothing from its old one.
            VideoChannelInfo data = (VideoChannelInfo) getItem(position);

            // 设置分类名称
            holder.nameView.setText(data.getName());

            // 设置频道包含的视频
            StringBuilder sb = new StringBuilder();
            VideoDetailInfo[] videoList = data.getVideo();
            // Each video name is followed by "、", so the separator also trails the last one:
            // videos A and B give "A、B、". A null or empty array gives an empty string, which
            // clears any text left on a recycled row.
            if (videoList != null && videoList.length > 0) {
                for (int i = 0; i < videoList.length; i++) {
                    sb.append(videoList[i].getName()).append("、");
                }
            }
            holder.videoListView.setText(sb.toString());

            // 设置图片
            ImageConfig.Builder bld;
            // Poster and icon use separate loader requests, each with its own placeholder drawable
            // shown until the image arrives.
            bld = ImageLoader.request(this.getContext2()).load(data.getPoster());
            bld.placeholderRes = com.evlerio.flvuk.remotecontroller.R.drawable.video_cover_loading;
            bld.into(holder.posterView);
            bld = ImageLoader.request(this.getContext2()).load(data.getIcon());
            bld.placeholderRes = com.evlerio.flvuk.remotecontroller.R.drawable.cover_loading;
            bld.into(holder.iconView);

            // 设置视频信息
            holder.itemView.setTag(holder.itemView.getId(), data);

            // The channel was stored under a key equal to the row's own id, apart from the holder
            // in the default tag, and itemClickListener reads it back with that same key.
            return convertView;
        }

        /**
         * 分类列表的列view
         */
        public final class ViewHolder {
            /** 视频海报View */
            public ImageView posterView;
            /** 视频图标View */
            public ImageView iconView;
            /** 视频名称View */
            public TextView nameView;
            /** 频道包含视频列表View */
            public TextView videoListView;
            /** 视频itemView*/
            public View itemView;
        }

        /**
         * 点击视频的监听器
         */
        private View.OnClickListener itemClickListener = new View.OnClickListener() {

            // Everything the next screen needs is copied out of the clicked row's channel into
            // intent extras.
            @Override
            public void onClick(View v) {
                // 获取点击的视频分类的信息
                VideoChannelInfo data = (VideoChannelInfo) v.getTag(v.getId());
                // 启动视频分类项目页
                Intent intent = new Intent(getBaseContext(), VideoCategoryListActivity.class);
                intent.putExtra("category_id", data.getId());
                intent.putExtra("category_name", data.getName());
                // The origin is marked as "AllCategory" for the list screen.
                intent.putExtra("category_from", "AllCategory");
                // The filter array is wrapped as a List so it can travel as a Serializable extra.
                intent.putExtra("category_filter",
                        (Serializable) Arrays.asList(data.getFilter()));
                intent.putExtra("category_filter_extra", data.getFilterCountInfo());
                startActivity(intent);
            }
        };
    }
}
