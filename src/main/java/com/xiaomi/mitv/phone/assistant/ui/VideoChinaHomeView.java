/*
 * Builds a scrolling video home screen: a list whose header holds a rotating banner pager, a row
 * of four shortcut buttons and a recommendation strip, followed by one row per content channel.
 * onResume requests the home data through VideoApi, and its callback fills the banners,
 * recommendations and channels and then asks for a third-party channel. That channel is built on a
 * background AsyncTask and spliced into the channel list at a position that AssistantConfig
 * supplies. onPause may request an ad, and onAdLoaded places a loaded ad in front of the home
 * banners. homeInfo, tvMoreChannel and the ad fields are shared by these paths, so whichever
 * result arrives last rebuilds the channel list from homeInfo plus tvMoreChannel.
 */
package com.xiaomi.mitv.phone.assistant.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evlerio.flvuk.remotecontroller.R;
import com.evlerio.phone.remotecontroller.widget.ListViewEx;
import com.xiaomi.mitv.http.Callback;
import com.xiaomi.mitv.http.Result;
import com.xiaomi.mitv.phone.assistant.AssistantConfig;
import com.xiaomi.mitv.phone.assistant.adapter.VideoGridAdapter;
import com.xiaomi.mitv.phone.assistant.adapter.VideoRecommendAdapter;
import com.xiaomi.mitv.phone.assistant.activity.VideoCategoryActivity;
import com.xiaomi.mitv.phone.assistant.activity.VideoCategoryListActivity;
import com.xiaomi.mitv.phone.assistant.activity.VideoDetailActivity;
import com.xiaomi.mitv.phone.assistant.activity.VideoFavActivity;
import com.xiaomi.mitv.phone.assistant.activity.VideoHistoryActivity;
import com.xiaomi.mitv.phone.assistant.activity.VideoLocalActivity;
import com.xiaomi.mitv.phone.assistant.request.VideoApi;
import com.xiaomi.mitv.phone.assistant.request.model.VideoBannerInfo;
import com.xiaomi.mitv.phone.assistant.request.model.VideoChannelInfo;
import com.xiaomi.mitv.phone.assistant.request.model.VideoDetailInfo;
import com.xiaomi.mitv.phone.assistant.request.model.VideoHomeInfo;
import com.xiaomi.mitv.phone.assistant.request.model.VideoRecommendInfo;
import com.xiaomi.mitv.phone.assistant.thirdparty.tvmore.TVMoreActivity;
import com.xiaomi.mitv.phone.assistant.thirdparty.tvmore.TVMoreDataLoader;
import com.xiaomi.mitv.phone.assistant.thirdparty.tvmore.TVMoreVideoDetailInfo;
import com.xiaomi.mitv.phone.assistant.thirdparty.tvmore.TVMoreVideoInfo;
import com.xiaomi.mitv.phone.assistant.ui.widget.AdapterViewContainer;
import com.xiaomi.mitv.phone.assistant.ui.widget.ViewPagerEx;
import com.xiaomi.mitv.phone.assistant.utils.VideoUtil;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.ad.AdBannerView;
import com.xiaomi.mitv.phone.remotecontroller.ad.AdDataLoader;
import com.xiaomi.mitv.phone.remotecontroller.ad.AdUtils;
import com.xiaomi.mitv.phone.remotecontroller.ad.model.AdInfo;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.BaseListAdapter;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.IconTextLoadingView;
import com.xiaomi.mitv.phone.remotecontroller.utils.NetworkUtils2;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageLoader;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.PauseOnScrollListener;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VideoChinaHomeView extends VideoHomeView {

    private static final String TAG = "VideoHomeView";

    private ListViewEx listView;
    private IconTextLoadingView loadingView;
    private HeaderView headerView;

    /**
     * Last successful home response. It stays null until the first load succeeds, and
     * updateBanners and both channel merges do nothing while it is null.
     */
    private VideoHomeInfo homeInfo;
    /**
     * Third-party channel built by TvMoreLoadTask. It is kept across home reloads so that onResume
     * can reinsert it without fetching again.
     */
    private VideoChannelInfo tvMoreChannel;

    private ChannelAdapter adapter;

    /**
     * Created on the thread that constructs the view; onResume posts showLoading through it
     * instead of calling it directly.
     */
    private Handler handler = new Handler();

    /**
     * Time in seconds of the last non-null third-party result. It starts at zero, so the first age
     * check in loadTvMoreChannel always passes.
     */
    private long lastTvMoreTime;
    /**
     * Keeps a second TvMoreLoadTask from starting while one is running. onTvMoreLoaded clears it
     * whether or not a channel was built.
     */
    private boolean tvMoreLoading;
    /** The config's listener, kept while the view lives: AssistantConfig holds it weakly. */
    private AssistantConfig.ConfigChangeListener configListener;

    /**
     * Ad stored by onAdLoaded; updateBanners turns it into the leading banner when the show
     * conditions hold.
     */
    AdInfo adInfo;
    /**
     * Set when a new ad arrives and cleared the first time an ad banner is bound, so the VIEW
     * event is tracked once per loaded ad rather than on every swipe back to it.
     */
    boolean adPending = false;

    /**
     * Vertical list header with the banner pager at child 0, the shortcut row at 1 and the
     * recommend container at 2. The indices are passed to addView explicitly to fix that order.
     */
    final class HeaderView extends LinearLayout {

        AdapterViewContainer recommendContainer;
        ViewPagerEx bannerPager;

        public HeaderView(final Context context) {
            super(context);

            setOrientation(LinearLayout.VERTICAL);

            bannerPager = new ViewPagerEx(context);
            LinearLayout.LayoutParams bannerParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            bannerParams.height = (int) context.getResources().getDimension(R.dimen.media_banner_height);
            int extraLeftRightMargin = (int) context.getResources().getDimension(R.dimen.video_home_page_banner_extra_left_right_margin);
            int topMargin = (int) context.getResources().getDimension(R.dimen.video_home_page_banner_top_margin);
            // The extra margin is used on the left and at the bottom; the right margin is zero.
            bannerParams.setMargins(extraLeftRightMargin, topMargin, 0, extraLeftRightMargin);

            addView(bannerPager, 0, bannerParams);

            // Inflated with a null parent, so the XML root's layout params are not applied;
            // shortcutParams supplies the size and margin instead.
            View shortcutLayout = LayoutInflater.from(context).inflate(R.layout.video_home_view_shortcut, null);
            LinearLayout.LayoutParams shortcutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            shortcutParams.height = (int) context.getResources().getDimension(R.dimen.video_shortcut_layout_height);
            int topMarginShortcut = (int) context.getResources().getDimension(R.dimen.video_home_page_banner_shortcut_margin);
            shortcutParams.setMargins(0, topMarginShortcut, 0, 0);
            addView(shortcutLayout, 1, shortcutParams);

            recommendContainer = new AdapterViewContainer(context);
            recommendContainer.setTitle(R.string.video_today_recommend);

            LinearLayout.LayoutParams recommendParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The recommend strip reuses the shortcut gap as its own top margin.
            recommendParams.topMargin = topMarginShortcut;
            addView(recommendContainer, 2, recommendParams);

            // A single listener is shared by all four shortcut buttons and dispatches on the
            // clicked view's id.
            final View.OnClickListener clickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int id = v.getId();

                    if (id == R.id.video_short_cut_history) {
                        Intent intent = new Intent(context, VideoHistoryActivity.class);
                        context.startActivity(intent);
                    }else if (id == R.id.video_short_cut_collect){
                        Intent intent = new Intent(context, VideoFavActivity.class);
                        context.startActivity(intent);
                    }else if (id == R.id.video_short_cut_local){
                        Intent intent = new Intent(context, VideoLocalActivity.class);
                        context.startActivity(intent);
                    }else if(id == R.id.video_short_cut_sort){
                        // The category shortcut does nothing until a home response with channels
                        // has arrived. The channel array is wrapped in a list so it can be passed
                        // as a Serializable extra.
                        if(homeInfo != null && homeInfo.getChannel() != null){
                            Intent intent = new Intent(context, VideoCategoryActivity.class);
                            intent.putExtra("data", (Serializable) Arrays.asList(
                                    VideoChinaHomeView.this.homeInfo.getChannel()));
                            context.startActivity(intent);
                        }
                    }
                }
            };
            final int ids[] = new int[]{
                    R.id.video_short_cut_history,
                    R.id.video_short_cut_collect,
                    R.id.video_short_cut_local,
                    R.id.video_short_cut_sort
            };
            for (int i = 0; i < ids.length; i++) {
                // The result is used without a null check, so every id in ids must exist in the
                // shortcut layout.
                View view = shortcutLayout.findViewById(ids[i]);
                view.setOnClickListener(clickListener);
            }
        }


        private void releaseBanner(){

            bannerPager.reset();

        }

        /**
         * A null or empty array leaves the pager unchanged. The listener captures this bannerList,
         * so clicks and binding index into the array from this call until the next one replaces
         * it.
         */
        private void setBannerData(final VideoBannerInfo[] bannerList) {
            if (bannerList == null || bannerList.length == 0) {
                return;
            }
            int width = getResources().getDimensionPixelSize(R.dimen.margin_9);
            int bottom = (int) getContext().getResources().getDimension(R.dimen.video_home_page_banner_focuspoint_bottom_margin);
            ViewPagerEx.ViewPagerExIndicatorStyle indicatorStyle = new ViewPagerEx.ViewPagerExIndicatorStyle(width, bottom);
            bannerPager.setBanners(bannerList.length, indicatorStyle, new ViewPagerEx.ViewPagerExListener() {

                @Override
                public void onBannerClick(int position) {
                    // Positions at or past the end of the array are ignored.
                    if (position < bannerList.length) {
                        VideoBannerInfo item = bannerList[position];
                        // Ad entries are passed to AdUtils click handling. Other entries open the
                        // detail screen with their id, name and poster, and the source tag
                        // "Banner".
                        if (item instanceof AdBannerInfo) {
                            AdUtils.getInstance().onAdClick(getContext(), ((AdBannerInfo) item).getAdInfo());
                        } else {
                            Intent intent = new Intent(getContext(), VideoDetailActivity.class);
                            intent.putExtra("mediaID", item.getId());
                            intent.putExtra("name", item.getName());
                            intent.putExtra("poster", item.getPoster());
                            intent.putExtra("src", "Banner");
                            getContext().startActivity(intent);
                        }
                    }
                }

                @Override
                public void onReset() {

                }

                @Override
                public void onBindBanner(int position, View view) {
                    if (position < bannerList.length) {
                        // The cast requires the pager to hand out AdBannerView instances.
                        final AdBannerView adBannerView = (AdBannerView) view;
                        // Both corners are hidden first, so a bound view shows a corner only when
                        // the current item sets it. Only an ad with a non-empty bottom-corner URL
                        // turns the bottom one back on.
                        adBannerView.getCornerBottomView().setVisibility(View.INVISIBLE);
                        adBannerView.getCornerTopView().setVisibility(View.INVISIBLE);
                        VideoBannerInfo item = bannerList[position];
                        if (item instanceof AdBannerInfo) {
                            AdInfo adInfo = ((AdBannerInfo) item).getAdInfo();
                            if (adInfo != null && adInfo.getCornerBottom() != null && adInfo.getCornerBottom().length() > 0) {
                                adBannerView.getCornerBottomView().setVisibility(View.VISIBLE);
                                ImageLoader.request(getContext()).load(adInfo.getCornerBottom()).into(adBannerView.getCornerBottomView());
                            }
                        }
                        ImageLoader.request(getContext()).load(bannerList[position].getPoster()).into(adBannerView.getImageView());

                        // The VIEW event uses the field adInfo, not the item's, and fires only
                        // while adPending is still set.
                        if (bannerList[position] instanceof AdBannerInfo) {
                            if (adPending) {
                                adPending = false;
                                AdUtils.trackEvent(VideoChinaHomeView.this.adInfo, "VIEW");
                            }

                            // Accessibility text is the ad label for ads, otherwise the item's
                            // name, or empty when the name is null.
                            view.setContentDescription(getResources().getString(R.string.adv));
                        } else if (bannerList[position].getName() != null) {
                            view.setContentDescription(bannerList[position].getName());
                        } else {
                            view.setContentDescription("");
                        }
                    }
                }
            });
            // Auto-move is switched on and the pager shown only after the data has been installed.
            bannerPager.setAutoMove(true);
            bannerPager.setVisibility(VISIBLE);

        }

        /**
         * A new adapter is built on every call, and the array is passed through as given, even
         * when it is null.
         */
        private void setRecommendData(final VideoRecommendInfo[] recommend) {
            VideoRecommendAdapter recommendAdapter = new VideoRecommendAdapter(getContext());
            recommendAdapter.setItems(recommend);
            recommendContainer.setAdapter(recommendAdapter);
        }

        public void setBannerAutoMove(boolean isAuto) {
            bannerPager.setAutoMove(isAuto);
        }
    }

    /**
     * Supplies one list row per channel: a container titled from the channel name, holding a grid
     * of its videos and a "more" button.
     */
    private static final class ChannelAdapter extends BaseListAdapter<VideoChannelInfo> {

        public ChannelAdapter(final Context context) {
            super(context);
        }

        /**
         * Copies the channel's video array into a new list for the grid adapter. getVideo must not
         * return null, because iterating over a null array throws.
         */
        private ArrayList<VideoDetailInfo> getChannelVideos(final int groupPos) {
            VideoChannelInfo groupItem = getItem(groupPos);
            ArrayList<VideoDetailInfo> videos = new ArrayList<VideoDetailInfo>();
            for (VideoDetailInfo videoInfo : groupItem.getVideo()) {
                videos.add(videoInfo);
            }
            return videos;
        }

        /**
         * Inserts the channel name into the string resource's format argument; getEntryTitle below
         * does the same with a different resource.
         */
        private String getHotTitle(final int groupPos) {
            return String.format(getContext2().getString(R.string.video_channel_hot), getItem(groupPos).getName());
        }

        private String getEntryTitle(final int groupPos) {
            return String.format(getContext2().getString(R.string.video_channel_entry), getItem(groupPos).getName());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View ret = null;

            // A row is built once per new view. A recycled row keeps its grid adapter and
            // more-button listener; only its titles, items and tag are replaced below.
            if (convertView == null) {
                AdapterViewContainer channelContainer = new AdapterViewContainer(getContext2());
                channelContainer.showMoreButton(getEntryTitle(position));

                final VideoGridAdapter videoAdapter = new VideoGridAdapter(getContext2());
                videoAdapter.setItems(getChannelVideos(position));

                channelContainer.setTitle(getHotTitle(position));
                channelContainer.setAdapter(videoAdapter);
                channelContainer.setOnMoreBtnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The position is read from a view tag rather than captured, because this
                        // listener stays attached when the row is rebound to another position.
                        int position = (Integer) v.getTag();
                        VideoChannelInfo groupItem = getItem(position);

                        // Matching is by name, so any channel whose name equals the third-party
                        // title opens the third-party screen instead of the category list.
                        if (groupItem.getName().equals(getContext2().getString(R.string.third_party_video))) {
                            getContext2().startActivity(new Intent(getContext2(), TVMoreActivity.class));
                        } else {

                            Intent intent = new Intent(getContext2(), VideoCategoryListActivity.class);
                            intent.putExtra("category_id", groupItem.getId());
                            intent.putExtra("category_name", groupItem.getName());
                            intent.putExtra("category_from", "AllCategory");
                            // The filter array is wrapped in a list so it can travel as a
                            // Serializable extra.
                            intent.putExtra("category_filter", (Serializable) Arrays.asList(groupItem.getFilter()));
                            intent.putExtra("category_filter_extra", groupItem.getFilterCountInfo());
                            getContext2().startActivity(intent);
                        }
                    }
                });
                channelContainer.setTag(position);
                ret = channelContainer;
            } else {
                AdapterViewContainer channelContainer = (AdapterViewContainer) convertView;
                channelContainer.showMoreButton(getEntryTitle(position));
                channelContainer.setTitle(getHotTitle(position));

                // The recycled row must still hold the VideoGridAdapter installed when it was
                // first built.
                VideoGridAdapter videoAdapter = (VideoGridAdapter) channelContainer.getAdapter();
                videoAdapter.setItems(getChannelVideos(position));
                // The container is told to refresh after its adapter's items are replaced.
                channelContainer.notifyDataChanged();
                channelContainer.setTag(position);
                ret = channelContainer;
            }

            return ret;
        }

    }

    /**
     * Runs from every constructor. It builds the list, header, adapter and loading view, registers
     * for config changes, and starts the first home load.
     */
    private void initViews(Context context) {
        listView = new ListViewEx(context);
        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);
        listView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        listView.setVerticalScrollBarEnabled(false);
        listView.setDivider(null);
        // The height is set after clearing the drawable, because setDivider also changes the
        // divider height.
        int listViewDividerHeight = (int) getContext().getResources().getDimension(R.dimen.margin_25);
        listView.setDividerHeight(listViewDividerHeight);

        listView.setSelector(co.ralderia.sensy.R.color.transparent);
        listView.setOnScrollListener(new PauseOnScrollListener());

        int paddingTop = (int) context.getResources().getDimension(R.dimen.margin_neg_5);
        int paddingBottom = (int) context.getResources().getDimension(R.dimen.margin_neg_5);
        int paddingLeftRight = (int) context.getResources().getDimension(R.dimen.listview_left_right_padding);
        listView.setPadding(paddingLeftRight, paddingTop, paddingLeftRight, paddingBottom);
        // With clipping off, rows can draw into the padding area while scrolling.
        listView.setClipToPadding(false);
        listView.setOverScrollMode(OVER_SCROLL_NEVER);

        addView(listView);

        headerView = new HeaderView(context);
        // The header is added with null data and isSelectable false, before setAdapter is called.
        listView.addHeaderView(headerView, null, false);

        adapter = new ChannelAdapter(context);
        listView.setAdapter(adapter);

        loadingView = new IconTextLoadingView(getContext());
        loadingView.setLoadingResources(R.drawable.loading_inner, R.drawable.loading_outer);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The loading view starts hidden; showLoading makes it visible.
        loadingView.setVisibility(View.INVISIBLE);
        addView(loadingView, params);

        loadingView.setCallBack(new IconTextLoadingView.ClickCallback() {
            @Override
            public void onLoadingClick() {

            }

            @Override
            public void onLoadFailClick() {
                // Tapping the failure view retries by running the whole onResume load again.
                VideoChinaHomeView.this.onResume();
            }
        });

        tvMoreLoading = false;

        // Each config change reruns loadTvMoreChannel, which checks the index and the age of the
        // cached channel again.
        configListener = new AssistantConfig.ConfigChangeListener() {
            @Override
            public void onConfigChanged() {
                loadTvMoreChannel();
            }
        };
        AssistantConfig.getInstance().configListeners.add(new WeakReference(configListener));
        AssistantConfig.getInstance().initConfig();

        // The first home load starts during construction.
        onResume();
    }

    /**
     * Stores the ad and marks it pending for view tracking, then rebuilds the banners. If homeInfo
     * has not loaded yet, updateBanners returns early but the ad is kept for the next rebuild.
     */
    final void onAdLoaded(AdInfo adInfo) {
        this.adInfo = adInfo;
        adPending = true;
        updateBanners();
    }

    private void updateChannels(VideoChannelInfo[] channels) {
        adapter.setItems(channels);
    }

    /**
     * Adapts an ad to the banner type by copying its id and image URL into the inherited fields,
     * so binding loads its poster like any other banner. The name is left unset, and the binder
     * labels ad banners by type instead.
     */
    final class AdBannerInfo extends VideoBannerInfo {

        AdInfo adInfo;

        public AdBannerInfo(AdInfo adInfo) {
            this.adInfo = adInfo;
            this.id = adInfo.getId();
            this.poster = adInfo.getImageUrl();
        }

        private AdInfo getAdInfo() {
            return adInfo;
        }
    }

    /**
     * At least one home banner is required; an ad is never shown on its own. The ad goes first
     * when its URL is non-empty and the region, network-type and recency checks pass. For example,
     * three home banners plus a qualifying ad give four pages with the ad at position 0.
     */
    void updateBanners() {
        if (homeInfo == null || homeInfo.getBanner() == null || homeInfo.getBanner().length == 0) {
            return;
        }
        List<VideoBannerInfo> bannerList = new ArrayList<VideoBannerInfo>();
        //ad
        if (adInfo != null && adInfo.getImageUrl() != null && adInfo.getImageUrl().length() > 0) {
            if (AppConfig.isMainlandChinaRegion() && NetworkUtils2.getNetworkType(getContext()) == 1 &&
                    AdUtils.getInstance().isNotRecentlyShown("1.1.f.3")) {
                bannerList.add(new AdBannerInfo(adInfo));
            }
        }
        //banner
        for (VideoBannerInfo banner: homeInfo.getBanner()) {
            bannerList.add(banner);
        }

        // Passing a zero-length array lets toArray allocate an array of the right size.
        headerView.setBannerData(bannerList.toArray(new VideoBannerInfo[0]));
    }

    private void resetBanner(){

        headerView.releaseBanner();

    }


    /**
     * The list is hidden while the loading indicator is shown.
     */
    private void showLoading() {
        listView.setVisibility(View.INVISIBLE);
        loadingView.showLoading();
    }

    private void stopLoading() {
        if (loadingView != null) {
            loadingView.hide();
        }
    }

    /**
     * The list stays hidden behind the failure view until a later load succeeds.
     */
    private void showLoadError() {
        if (loadingView != null) {
            loadingView.showLoadFail();
        }
        listView.setVisibility(View.INVISIBLE);
    }

    /**
     * Every constructor runs initViews after the superclass constructor, so loading starts as soon
     * as the view exists.
     */
    public VideoChinaHomeView(Context context) {
        super(context);

        initViews(context);
    }


    public VideoChinaHomeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }

    public VideoChinaHomeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);
    }

    /**
     * Reloads history, posts the loading indicator and requests the home data. On failure or a
     * null value the callback shows the error view. Otherwise it shows the list, stores homeInfo,
     * rebuilds the banners and recommendations, merges channels with any cached third-party
     * channel, and then calls loadTvMoreChannel.
     */
    @Override
    public  void onResume(){

        int networkType = VideoUtil.getConnectionType();
        // the signed-in user's history and favourites, which the shortcuts open
        VideoUtil.getInstance().loadHistory(getContext(), null);
        // Posting defers showLoading to a later pass of the handler's looper instead of running it
        // now.
        handler.post(new Runnable() {
            @Override
            public void run() {
                showLoading();
            }
        });
        VideoApi.loadHome(getContext(), networkType, new Callback<Result<VideoHomeInfo>>() {
            @Override
            public void onResult(Result<VideoHomeInfo> result) {
                // The indicator is hidden before the result is checked, so the error view can
                // replace it.
                stopLoading();

                if (!result.isSuccess()) {
                    showLoadError();
                    return;
                }

                VideoHomeInfo info = result.getValue();
                if (info == null) {
                    showLoadError();
                    return;
                }

                listView.setVisibility(View.VISIBLE);
                homeInfo = info;
                updateBanners();
                headerView.setRecommendData(info.getRecommend());

                // The third-party row is inserted only when the index is within the current list.
                // For example, with 5 channels, index 2 makes it the third row, while index 5 or
                // -1 adds nothing.
                int tvMoreIndex = AssistantConfig.getInstance().getThirdpartyIndex("tvmore");
                if (homeInfo != null && homeInfo.getChannel() != null && homeInfo.getChannel().length > 0) {
                    List<VideoChannelInfo> pChannelList = new ArrayList<VideoChannelInfo>();
                    for (VideoChannelInfo channel : homeInfo.getChannel()) {
                        pChannelList.add(channel);
                    }
                    if (tvMoreChannel != null && tvMoreIndex >= 0 && tvMoreIndex < pChannelList.size()) {
                        pChannelList.add(tvMoreIndex, tvMoreChannel);
                    }
                    // Rows are replaced only when the response has channels; otherwise the
                    // previous rows stay.
                    updateChannels(pChannelList.toArray(new VideoChannelInfo[0]));
                }
                // Called after every successful load; the checks inside decide whether a fetch
                // actually starts.
                loadTvMoreChannel();
            }
        });
    }

    /**
     * The ad request is made only when the region, network-type and recency checks all pass;
     * AdCallback is given this view.
     */
    @Override
    public void onPause() {
        //load ad.
        if (AppConfig.isMainlandChinaRegion() && NetworkUtils2.getNetworkType(getContext()) == 1
                && AdUtils.getInstance().isNotRecentlyShown("1.1.f.3")) {
            AdDataLoader.load("mitv", new AdCallback(this));
        }

    }

    // Loads the third-party TVMore channel in the background.
    private final class TvMoreLoadTask extends AsyncTask {

        /**
         * The context and title are captured in the constructor, on the calling thread, for use in
         * doInBackground.
         */
        private Context context;
        private String channelTitle;

        public TvMoreLoadTask() {
            context = getContext();
            channelTitle = VideoChinaHomeView.this.getResources().getString(R.string.third_party_video);
        }

        /**
         * Runs on the background thread. It prefers 3 movies plus 3 series; if that does not reach
         * six, it takes the first six movies, or else the first six series, and otherwise keeps
         * the partial set. For example, 10 movies and 2 series give 3 movies, which is not six, so
         * the first six movies are used. Movies 2 and series 4 give 3 series, and since neither
         * list reaches six, those 3 are kept.
         */
        private VideoChannelInfo buildTvMoreChannel() {
            List<TVMoreVideoInfo> movies = TVMoreDataLoader.fetchMovies(context, "movie_hot", 1);
            List<TVMoreVideoInfo> tvSeries = TVMoreDataLoader.fetchTvSeries(context, "1_tv_area_oumei", 1);
            List<VideoDetailInfo> detailVideos = new ArrayList<VideoDetailInfo>();
            if (movies != null && movies.size() >= 3) {
                for (int i = 0; i < 3; i++) {
                    detailVideos.add(TVMoreVideoDetailInfo.fromVideoInfo(movies.get(i)));
                }
            }
            if (tvSeries != null && tvSeries.size() >= 3) {
                for (int i = 0; i < 3; i++) {
                    detailVideos.add(TVMoreVideoDetailInfo.fromVideoInfo(tvSeries.get(i)));
                }
            }

            if (detailVideos.size() != 6) {
                if (movies != null && movies.size() >= 6) {
                    detailVideos.clear();
                    for (TVMoreVideoInfo movie: movies) {
                        detailVideos.add(TVMoreVideoDetailInfo.fromVideoInfo(movie));
                        if (detailVideos.size() == 6) {
                            break;
                        }
                    }
                } else if (tvSeries != null && tvSeries.size() >= 6) {
                    detailVideos.clear();
                    for (TVMoreVideoInfo tv: tvSeries) {
                        detailVideos.add(TVMoreVideoDetailInfo.fromVideoInfo(tv));
                        if (detailVideos.size() == 6) {
                            break;
                        }
                    }
                }
            }

            VideoChannelInfo channelInfo = null;
            // An empty result yields null, so onTvMoreLoaded keeps any earlier channel.
            if (detailVideos.size() > 0) {
                channelInfo = new VideoChannelInfo();
                channelInfo.setName(channelTitle);
                channelInfo.setVideo(detailVideos.toArray(new VideoDetailInfo[0]));
            }
            return channelInfo;
        }

        /**
         * Runs on the UI thread through onPostExecute. A non-null result updates the time and the
         * cached channel, then rebuilds the rows from homeInfo with the channel inserted. A null
         * result leaves lastTvMoreTime unchanged, so the next call may try again.
         */
        private void onTvMoreLoaded(VideoChannelInfo result) {
            super.onPostExecute(result);
            if (result != null) {
                // Stored in seconds to match the age check in loadTvMoreChannel.
                lastTvMoreTime = System.currentTimeMillis() / 1000;
                tvMoreChannel = result;
                if (homeInfo != null && homeInfo.getChannel() != null && homeInfo.getChannel().length > 0) {
                    List<VideoChannelInfo> pChannelList = new ArrayList<VideoChannelInfo>();
                    for (VideoChannelInfo channel : homeInfo.getChannel()) {
                        pChannelList.add(channel);
                    }
                    int tvMoreIndex = AssistantConfig.getInstance().getThirdpartyIndex("tvmore");
                    if (tvMoreIndex >= 0 && tvMoreIndex < pChannelList.size()) {
                        pChannelList.add(tvMoreIndex, result);
                    }
                    updateChannels(pChannelList.toArray(new VideoChannelInfo[0]));
                }
            }
            // Cleared on both outcomes, so a failed fetch does not block later attempts.
            tvMoreLoading = false;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return buildTvMoreChannel();
        }

        @Override
        protected void onPostExecute(Object o) {
            onTvMoreLoaded((VideoChannelInfo) o);
        }
    }

    /**
     * Does nothing unless the config gives a non-negative third-party index. For example, with
     * lastTvMoreTime 1000 and a current time of 20000 seconds, the age is 19000, so a cached
     * channel is kept and no task starts.
     */
    public void loadTvMoreChannel() {
        if (AssistantConfig.getInstance().getThirdpartyIndex("tvmore") >= 0) {
            // reload at most every six hours unless nothing is loaded yet
            if (System.currentTimeMillis() / 1000 - lastTvMoreTime >= 21600 || tvMoreChannel == null) {
                if (tvMoreLoading == false) {
                    tvMoreLoading = true;
                    new TvMoreLoadTask().execute();
                }
            }
        }
    }

    /**
     * Rebuilds the banners from the current home data and ad, then resumes auto-move.
     */
    @Override
    public void loadContent() {
        updateBanners();
        if (headerView != null) {
            headerView.setBannerAutoMove(true);
        }
    }

    /**
     * Stops auto-move and resets the pager; loadContent installs the banner data again.
     */
    @Override
    public void stopPlayback() {
        if (headerView != null) {
            headerView.setBannerAutoMove(false);
            headerView.releaseBanner();
        }
    }
}
