/*
 * Builds a scrolling video home screen: a header with a banner carousel, two shortcut buttons and
 * a recommendation row, then one row per video channel. Construction lays out the list, header,
 * channel adapter and a centered loading indicator, then calls onResume. onResume shows the
 * loading state and requests home data through VideoApi.loadHome. A successful, non-null result
 * reveals the list, is stored in homeInfo, and fills the header and the adapter. A failed result
 * shows the fail state, whose click calls onResume again; loadContent and stopPlayback switch
 * banner auto-moving on and off.
 */
package com.xiaomi.mitv.phone.assistant.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evlerio.flvuk.remotecontroller.R;
import com.evlerio.phone.remotecontroller.widget.ListViewEx;
import com.xiaomi.mitv.http.Callback;
import com.xiaomi.mitv.http.Result;
import com.xiaomi.mitv.phone.assistant.activity.AppLocalActivity;
import com.xiaomi.mitv.phone.assistant.activity.VideoCategoryListActivity;
import com.xiaomi.mitv.phone.assistant.activity.VideoDetailActivity;
import com.xiaomi.mitv.phone.assistant.activity.VideoLocalActivity;
import com.xiaomi.mitv.phone.assistant.adapter.VideoGridAdapter;
import com.xiaomi.mitv.phone.assistant.adapter.VideoRecommendAdapter;
import com.xiaomi.mitv.phone.assistant.request.VideoApi;
import com.xiaomi.mitv.phone.assistant.request.model.MiShopBannerInfo;
import com.xiaomi.mitv.phone.assistant.request.model.VideoBannerInfo;
import com.xiaomi.mitv.phone.assistant.request.model.VideoChannelInfo;
import com.xiaomi.mitv.phone.assistant.request.model.VideoDetailInfo;
import com.xiaomi.mitv.phone.assistant.request.model.VideoHomeInfo;
import com.xiaomi.mitv.phone.assistant.request.model.VideoRecommendInfo;
import com.xiaomi.mitv.phone.assistant.thirdparty.tvmore.TVMoreActivity;
import com.xiaomi.mitv.phone.assistant.ui.widget.AdapterViewContainer;
import com.xiaomi.mitv.phone.assistant.ui.widget.ViewPagerEx;
import com.xiaomi.mitv.phone.assistant.utils.VideoUtil;
import com.xiaomi.mitv.phone.remotecontroller.ad.AdBannerView;
import com.xiaomi.mitv.phone.remotecontroller.common.model.RCCustomizeManager;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.BaseListAdapter;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.IconTextLoadingView;
import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageLoader;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.PauseOnScrollListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

public class VideoIndiaHomeView extends VideoHomeView {
	private static final String TAG = "VideoIndianHomeView";
	private ListViewEx listView;
	private BannerHeaderView bannerHeader;
    /**
     * Last successfully loaded home data; stays null until the first good result, so updateBanners
     * and loadContent change nothing before then.
     */
    private VideoHomeInfo homeInfo;
    private ChannelAdapter adapter;
    private IconTextLoadingView loadingView;
    /**
     * Created during construction, so it posts to the looper of the thread that built the view.
     */
    private Handler handler = new Handler();

    /**
     * Called from every constructor; it ends by starting the first load, so a new view fetches
     * data at once.
     */
    private void initViews(Context context) {
		listView = new ListViewEx(context);
		listView.setHeaderDividersEnabled(false);
		listView.setFooterDividersEnabled(false);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		listView.setLayoutParams(lp);
		listView.setVerticalScrollBarEnabled(false);
		listView.setDivider(null);
		int dividerHeight = (int) getContext().getResources().getDimension(
				R.dimen.margin_25);
		listView.setDividerHeight(dividerHeight);
		listView.setSelector(co.ralderia.sensy.R.color.transparent);
		listView.setOnScrollListener(new PauseOnScrollListener());
		// These paddings together with setClipToPadding(false) below let rows draw into the
		// padding area instead of being cut at the edge.
		int topPadding = (int) context.getResources().getDimension(
				R.dimen.margin_neg_5);
		int bottomPadding = (int) context.getResources().getDimension(
				R.dimen.margin_neg_5);
		int leftRightPadding = (int) context.getResources().getDimension(
				R.dimen.listview_left_right_padding);
		listView.setPadding(leftRightPadding, topPadding, leftRightPadding,
				bottomPadding);
		listView.setClipToPadding(false);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// The list is added before the loading view, so in this RelativeLayout the loading
		// indicator is drawn on top of the list.
		addView(listView);

		bannerHeader = new BannerHeaderView(context);
		// Passing false makes the header unselectable; on older Android versions headers had to be
		// added before setAdapter, which this order respects.
		listView.addHeaderView(bannerHeader, null, false);

		adapter = new ChannelAdapter(context);
		listView.setAdapter(adapter);
		
		loadingView = new IconTextLoadingView(getContext());
		loadingView.setLoadingResources(R.drawable.loading_inner, R.drawable.loading_outer);
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        lp2.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Stays hidden until showLoadingState makes it visible.
        loadingView.setVisibility(View.INVISIBLE);
        addView(loadingView, lp2);
        
        loadingView.setCallBack(new IconTextLoadingView.ClickCallback() {

            @Override
            public void onLoadingClick() {
                // do nothing;
            }

            @Override
            public void onLoadFailClick() {
                // Retrying after a failure simply runs the whole load again.
                onResume();
            }
        });

		onResume();
	}

    public VideoIndiaHomeView(Context context) {
        super(context);
        initViews(context);
    }

    public VideoIndiaHomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public VideoIndiaHomeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * Each call sends a new request; earlier requests are not cancelled, so every result that
     * arrives is applied in turn.
     */
    @Override
    public void onResume() {
        final int connectionType = VideoUtil.getConnectionType();

        // The loading state is posted rather than applied here, so it runs on the handler's thread
        // on a later turn of its loop.
        handler.post(new Runnable() {

            @Override
            public void run() {
                showLoadingState();
            }
        });

        VideoApi.loadHome(getContext(), connectionType, new Callback<Result<VideoHomeInfo>>() {
            @Override
            public void onResult(Result<VideoHomeInfo> result) {
                // The indicator is hidden before any branching, so each failure path below
                // replaces it with the fail state and success leaves it hidden.
                hideLoading();
                if (!result.isSuccess()) {
                    showLoadFailed();
                    Log.d(TAG, "result not ok," + result);
                    return;
                }
                VideoHomeInfo data = result.getValue();
                if (data == null) {
                    showLoadFailed();
                    Log.d(TAG, "home data is null," + result);
                    return;
                }
                listView.setVisibility(View.VISIBLE);

                // Stored before updateBanners, which reads banners from homeInfo rather than from
                // data.
                homeInfo = data;
                updateBanners();

                bannerHeader.setRecommendData(data.getRecommend());
                // Channels are replaced only when the array is non-empty; otherwise the adapter
                // keeps the channels it already had.
                if (homeInfo != null && homeInfo.getChannel() != null && homeInfo.getChannel().length > 0) {
                    ArrayList<VideoChannelInfo> items = new ArrayList<VideoChannelInfo>();
                    // Channels that are null or have no videos are dropped; for example [A with 3
                    // videos, B with 0, null] yields just [A], which also keeps getVideoList from
                    // seeing a null video array.
                    for (VideoChannelInfo ci : homeInfo.getChannel())
                        if (ci != null && ci.getVideo() != null && ci.getVideo().length > 0)
                            items.add(ci);

                    setChannels(items.toArray(new VideoChannelInfo[0]));
                }
            }
        });
    }

    @Override
    public void onPause() {

    }

    private void setChannels(VideoChannelInfo[] result) {
        adapter.setItems(result);
    }

    private void refreshBanners() {
        updateBanners();
    }

    /**
     * Copies the stored banner array into a fresh array and hands it to the header; a null or
     * empty banner array leaves the current banners as they are.
     */
    private void updateBanners() {
        if (homeInfo == null || homeInfo.getBanner() == null || homeInfo.getBanner().length == 0)
            return;
        ArrayList<VideoBannerInfo> bannerItems = new ArrayList<VideoBannerInfo>();
        for (VideoBannerInfo bi : homeInfo.getBanner()) {
            bannerItems.add(bi);
        }
        bannerHeader.setBannerData(bannerItems.toArray(new VideoBannerInfo[0]));
    }

    private void showLoadingState() {
         listView.setVisibility(View.INVISIBLE);
         loadingView.showLoading();
    }

    /**
     * Hides the list as well, so only the indicator's fail state (with its retry click) is shown.
     */
    private void showLoadFailed() {
        if (loadingView != null) {
            loadingView.showLoadFail();
        }
        listView.setVisibility(View.INVISIBLE);
    }

    private void hideLoading() {
        if (loadingView != null) {
            loadingView.hide();
        }
    }

    /**
     * Inner vertical layout used as the list header; its constructor fixes three children at
     * indices 0 (banner pager), 1 (shortcut buttons) and 2 (recommendation row).
     */
    final class BannerHeaderView extends LinearLayout {
        ViewPagerEx banner;
        AdapterViewContainer recommendList;

        /** * set banner data and start autoSwitch update* */
        private void setBannerData(final VideoBannerInfo[] bannerInfos) {
            // Empty input returns early, leaving earlier banners and the auto-move setting
            // untouched.
            if (bannerInfos == null || bannerInfos.length == 0)
                return;

            int indicatorMargin = getResources().getDimensionPixelSize(R.dimen.margin_9);
            int top = (int) getContext().getResources().
                    getDimension(R.dimen.video_home_page_banner_focuspoint_bottom_margin);
            ViewPagerEx.ViewPagerExIndicatorStyle indicatorStyle
                    = new ViewPagerEx.ViewPagerExIndicatorStyle(indicatorMargin, top);

            // The listener closes over this call's bannerInfos, so binding and clicks use the
            // array from the most recent call; the pos checks guard against positions past its
            // end.
            banner.setBanners(bannerInfos.length, indicatorStyle, new ViewPagerEx.ViewPagerExListener() {
                @Override
                public void onReset() {

                }

                @Override
                public void onBindBanner(int pos, View view) {
                    if (pos >= bannerInfos.length)
                        return;

                    AdBannerView ab = (AdBannerView) view;
                    // Both corner overlays of the banner view are hidden, so only the poster image
                    // shows.
                    ab.getCornerBottomView().setVisibility(View.INVISIBLE);
                    ab.getCornerTopView().setVisibility(View.INVISIBLE);
                    ImageLoader.request(getContext()).
                            load(bannerInfos[pos].getPoster()).into(ab.getImageView());
                    // A missing name gives an empty content description instead of leaving the one
                    // from a previous binding.
                    if (bannerInfos[pos].getName() != null)
                        view.setContentDescription(bannerInfos[pos].getName());
                    else
                        view.setContentDescription("");
                }

                @Override
                public void onBannerClick(int pos) {
                    if (pos >= bannerInfos.length)
                        return;

                    VideoBannerInfo info = bannerInfos[pos];
                    // Shop banners open through RCCustomizeManager with the source "epg_carousel"
                    // and record the shop link; every other banner opens VideoDetailActivity with
                    // its id, name, poster and the source "Banner".
                    if (info instanceof MiShopBannerInfo) {
                        RCCustomizeManager.getInstance().
                                jumpTo(getContext(),
                                        ((MiShopBannerInfo) info).getShopImageInfo(),
                                        true, "epg_carousel");
                        Analytics2.trackMilinkEvent(
                                "", ((MiShopBannerInfo) info).
                                        getShopImageInfo().href);
                    } else {
                        Intent intent = new Intent(getContext(), VideoDetailActivity.class);
                        intent.putExtra("mediaID", info.getId());
                        intent.putExtra("name", info.getName());
                        intent.putExtra("poster", info.getPoster());
                        intent.putExtra("src", "Banner");
                        getContext().startActivity(intent);
                    }
                }
            });

            // Auto-move is turned on only after the pages are set, and the pager is then shown.
            banner.setAutoMove(true); // init set auto
            banner.setVisibility(VISIBLE);
        }

        /**
         * Builds a new adapter on each call instead of updating the old one.
         */
        private void setRecommendData(VideoRecommendInfo[] recommendInfos) {
            VideoRecommendAdapter adapter = new VideoRecommendAdapter(getContext());
            adapter.setItems(recommendInfos);
            recommendList.setAdapter(adapter);
        }

        public void setAutoMove(boolean flag) {
            banner.setAutoMove(flag);
        }

        private void startBanner() {
            banner.reset();
        }

        /**
         * Banner height comes from one dimension; the same extra-margin dimension is used for both
         * the left and bottom margins, with a right margin of 0.
         */
        public BannerHeaderView(Context context) {
            super(context);
            setOrientation(LinearLayout.VERTICAL);
            banner = new ViewPagerEx(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            int margin = (int) context.getResources().
                    getDimension(R.dimen.video_home_page_banner_height);
            lp.height = margin;
            margin = (int) context.getResources().
                    getDimension(R.dimen.video_home_page_banner_extra_left_right_margin);
            int top = (int) context.getResources().
                    getDimension(R.dimen.video_home_page_banner_top_margin);
            lp.setMargins(margin, top, 0, margin);
            addView(this.banner, 0, lp);

            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated without a parent, so the layout params given to addView below are the ones
            // that apply.
            View shortcutView = inflater.inflate(R.layout.video_home_view_shortcut2, null);
            lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            int shortcutHeight = (int) context.getResources().
                    getDimension(R.dimen.video_shortcut_layout_height);
            lp.height = shortcutHeight;
            int shortcutTopMargin = (int) context.getResources().
                    getDimension(R.dimen.video_home_page_banner_shortcut_margin);
            lp.setMargins(0, shortcutTopMargin, 0, 0);
            addView(shortcutView, 1, lp);

            recommendList = new AdapterViewContainer(context);
            recommendList.setTitle(R.string.video_today_recommend);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            // The recommendation row reuses the shortcut's top margin, so both gaps are equal.
            layoutParams.topMargin = shortcutTopMargin;
            addView(recommendList, 2, layoutParams);

            // Dispatches on view id; any id other than the two shortcuts is ignored.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = v.getId();
                    switch (id) {
                        case R.id.video_short_cut_local_video: {
                            Intent intent = new Intent(getContext(), VideoLocalActivity.class);
                            getContext().startActivity(intent);
                            break;
                        }
                        case R.id.video_short_cut_local_app: {
                            Intent intent = new Intent(getContext(), AppLocalActivity.class);
                            getContext().startActivity(intent);
                            break;
                        }
                    }
                }
            };

            int[] btnsID = new int[] {
                    R.id.video_short_cut_local_video, R.id.video_short_cut_local_app,
            };
            // The inflated shortcut layout must contain both ids, because the result of
            // findViewById is used without a null check.
            for (int btnID : btnsID) {
                shortcutView.findViewById(btnID).setOnClickListener(clickListener);
            }
        }
    }

    /**
     * Rebuilds the banners from the stored homeInfo and restarts auto-switching, for example when
     * the page is shown again.
     */
    @Override
    public void loadContent() {
        updateBanners();
        if (bannerHeader != null) {
            bannerHeader.setAutoMove(true);
        }
    }


    /**
     * Stops auto-switching and resets the pager; loadContent undoes this.
     */
    @Override
    public void stopPlayback() {
        if (bannerHeader != null) {
            bannerHeader.setAutoMove(false);
            bannerHeader.banner.reset();
        }
    }

    /**
     * Static adapter for the channel rows; each row is an AdapterViewContainer that wraps a
     * VideoGridAdapter of that channel's videos.
     */
    private final static class ChannelAdapter extends BaseListAdapter<VideoChannelInfo> {
        public ChannelAdapter(Context context) {
            super(context);
        }

        /**
         * Copies the channel's video array into a new list for the grid adapter; it relies on the
         * non-empty filter in onResume for a non-null array.
         */
        private ArrayList<VideoDetailInfo> getVideoList(int position) {
            VideoChannelInfo channelInfo = getItem(position);
            ArrayList<VideoDetailInfo> videoList = new ArrayList<VideoDetailInfo>();
            for (VideoDetailInfo info : channelInfo.getVideo()) {
                videoList.add(info);
            }
            return videoList;
        }

        private String getChannelName(int position) {
            VideoChannelInfo channelInfo = getItem(position);
            return channelInfo.getName();
        }

        /**
         * Puts the channel name into the video_channel_entry format string, which becomes the
         * more-button text.
         */
        private String getChannelTitle(int position) {
            VideoChannelInfo channelInfo = getItem(position);
            return String.format(getContext2().getString(R.string.video_channel_entry), channelInfo.getName());
        }

        /**
         * A new row gets its own grid adapter and a single more-button listener; a recycled row
         * keeps both and only has its title, button text and videos swapped.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            AdapterViewContainer container;
            if (null == convertView) {
                container = new AdapterViewContainer(getContext2());

                container.showMoreButton(getChannelTitle(position));

                VideoGridAdapter adapter = new VideoGridAdapter(getContext2());
                adapter.setItems(getVideoList(position));
                container.setTitle(getChannelName(position));
                container.setAdapter(adapter);
                container.setOnMoreBtnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read from a tag instead of captured, because one
                        // listener serves a row through many recyclings; the tag is refreshed on
                        // every bind.
                        int position = (Integer) v.getTag();
                        VideoChannelInfo channelInfo = getItem(position);
                        // The channel whose name equals the third_party_video string opens
                        // TVMoreActivity; every other channel opens the category list with its id,
                        // name, filters and filter counts.
                        if (channelInfo.getName().equals(getContext2().getString(R.string.third_party_video))){
                            getContext2().startActivity(new Intent(getContext2(), TVMoreActivity.class));
                        } else {
                            Intent intent = new Intent(getContext2(), VideoCategoryListActivity.class);
                            intent.putExtra("category_id", channelInfo.getId());
                            intent.putExtra("category_name", channelInfo.getName());
                            intent.putExtra("category_from", "AllCategory");
                            // Arrays.asList turns the filter array into a List, which is cast to
                            // Serializable so it can go into the intent.
                            intent.putExtra("category_filter", (Serializable)
                                    Arrays.asList(channelInfo.getFilter()));
                            intent.putExtra("category_filter_extra", channelInfo.getFilterCountInfo());
                            getContext2().startActivity(intent);
                        }
                    }
                });
                container.setTag(position);
            } else {
                container = (AdapterViewContainer) convertView;

                container.showMoreButton(getChannelTitle(position));

                container.setTitle(getChannelName(position));
                VideoGridAdapter adapter = (VideoGridAdapter) container.getAdapter();
                adapter.setItems(getVideoList(position));
                // Needed after replacing the grid's items so the recycled row redraws with the new
                // channel's videos.
                container.notifyDataChanged();
                container.setTag(position);
            }
            return container;
        }
    }
}
