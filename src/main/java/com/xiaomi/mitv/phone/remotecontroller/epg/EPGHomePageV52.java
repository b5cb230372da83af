/*
 * Shows an electronic program guide home screen inside a RelativeLayout and loads its content with
 * a Volley request. After inflation, onFinishInflate wires up the loading view, a refreshable
 * list, and a TabHost with a ViewPager; getData then queues a GET for a signed home URL. Replies
 * come back through two static listener classes that hold the view weakly. A success hides the
 * loading view, and a reply with status 0 and a data object is parsed by Gson into a GenericBlock
 * whose first block of ui type 301 becomes a tab showing DynamicUiContainerFragment. A failure
 * shows the retry view while loading is set and shows a toast when offline. HomeAdapter builds the
 * list rows from the epgHome field, so epgHome must be set before those rows are created.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.evlerio.flvuk.remotecontroller.R;
import com.evlerio.phone.remotecontroller.widget.ViewPagerEx;
import com.google.gson.Gson;
import com.xiaomi.mitv.epg.EpgManager;
import com.xiaomi.mitv.epg.model.BannerEvent;
import com.xiaomi.mitv.epg.model.Config;
import com.xiaomi.mitv.epg.model.EpgHome;
import com.xiaomi.mitv.epg.model.Event;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.IconTextLoadingView;
import com.xiaomi.mitv.phone.remotecontroller.common.web.WebViewActivity;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.HomeUrlSigner;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.tab.TabFragmentAdapter;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.model.Block;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.model.DisplayItem;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.model.GenericBlock;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.ui.DynamicUiContainerFragment;
import com.xiaomi.mitv.phone.remotecontroller.epg.EpgDetail.EPGDetailActivityV53;
import com.xiaomi.mitv.phone.remotecontroller.epg.activity.EPGChannelActivity_v53;
import com.xiaomi.mitv.phone.remotecontroller.epg.activity.EPGEventListActivity;
import com.xiaomi.mitv.phone.remotecontroller.epg.activity.EPGSearchActivity;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.BannerPager;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.CategoryItemCard;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.EPGEventItem;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.EPGLoadingView;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.FlexibleListView;
import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;
import com.xiaomi.mitv.phone.remotecontroller.event.ActionEvents;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageLoader;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageConfig;
import com.xiaomi.mitv.phone.remotecontroller.utils.volley.VolleyHelper;
import com.xiaomi.mitv.socialtv.common.utils.NetworkUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The loading, lineup and fetch state lives in instance fields, except dataLoaded, which is static
 * and so is shared by every instance.
 */
public class EPGHomePageV52 extends RelativeLayout {
    // 指示数据已经加载完毕，不用再加载了
    public static boolean dataLoaded = false;
    /**
     * Used as the tag for every Log.e call here, including calls made from the static listener
     * classes through home.logTag.
     */
    final String logTag = EPGHomePageV52.class.getCanonicalName();
    /**
     * The row builders, the banner callbacks and openWebEntry read banner, web_entry and
     * hot_program from this without null checks, so it must be set before any of them runs.
     */
    EpgHome epgHome;
    /**
     * The constructor fills this by casting AppConfig's EpgManager, so the configured manager must
     * be a ChannelManager or construction throws ClassCastException.
     */
    ChannelManager lineup;
    /**
     * Each entry becomes one card in the category grid, placed four to a row by
     * createCategoryView.
     */
    private ArrayList<Config.Category> categories = new ArrayList<Config.Category>();
    /**
     * The last lineup id this view has adopted; syncLineup compares it with the device's current
     * id to decide whether cached data is stale.
     */
    String lineupId;
    private TabHost tabHost;
    private ViewPager viewPager;
    /**
     * Stays null until a reply yields a block of ui type 301; handleResponse shows the failure
     * view only while this is still null.
     */
    private TabFragmentAdapter tabHelper;
    private TabWidget tabWidget;
    /**
     * A category whose name equals this localized string opens the channel list instead of the
     * event list.
     */
    private String channelCategoryName;
    private EPGLoadingView loadingView;
    /**
     * True while the loading view stands in for the content. checkNetworkAndHideLoading shows the
     * failure view only when this is true.
     */
    private boolean loading = false;
    private EpgManager.OnDataUpdated dataUpdatedCallback;
    private ScrollCallback scrollCallback;
    private FlexibleListView listView;
    /**
     * Holds the banner most recently built by createBannerView and is null until that row exists;
     * getBannerPager returns it.
     */
    BannerPager bannerPager;

    public EPGHomePageV52(Context context, AttributeSet attrs) {
        super(context, attrs);

        // In the layout editor preview all setup is skipped, so no manager lookups or resource
        // reads run there.
        if (isInEditMode()) {
            return;
        }

        // Because the flag is static, clearing it here makes the next syncLineup on this new view
        // fetch even if an earlier instance had already loaded.
        dataLoaded = false;

        channelCategoryName = getResources().getString(R.string.channel_catogory_name);
        lineup = (ChannelManager) AppConfig.getEpgManager();
        lineupId = lineup.getLineupId();

        new StringBuilder("EPGHomePage mLineUp: ").append(lineupId);
    }

    /**
     * Decides whether to fetch. With stored id "A" and device id "B", it clears the cache, adopts
     * "B", passes it to the manager and fetches. With an empty device id or "A" again, it fetches
     * only if dataLoaded is false. Either way dataLoaded ends up true, so repeating the call with
     * an unchanged lineup does nothing.
     */
    private void syncLineup() {
        String currentLineupId = DeviceModelManager.getInstance().lineupId;

        if (!TextUtils.isEmpty(currentLineupId) && !currentLineupId.equals(lineupId)) {
            EpgManager manager = AppConfig.getEpgManager();
            // The cache is cleared before the new id is set, so data cached for the old lineup is
            // not kept for the new one.
            manager.clearCache();

            lineupId = currentLineupId;
            manager.setLineupId(lineupId);
            getData();

            dataLoaded = true;
        } else if (!dataLoaded) {
            getData();
            dataLoaded = true;
        }
    }

    /**
     * Implements the raw Response.Listener, so onResponse receives an Object. The weak reference
     * keeps a queued request from holding the view; if the view has been collected, the reply is
     * dropped.
     */
    private static final class HomeResponseListener implements Response.Listener {
        private final WeakReference<EPGHomePageV52> homeRef;

        public HomeResponseListener(EPGHomePageV52 view) {
            homeRef = new WeakReference<>(view);
        }

        private void handleJson(JSONObject json) {
            EPGHomePageV52 home = homeRef.get();
            if (home != null) {
                new StringBuilder("onResponse: ").append(json);
                // The loading view is hidden first so that handleResponse can turn the loading
                // flag back on and show the failure view when the reply holds no usable data.
                home.hideLoading();
                home.handleResponse(json);
            }
        }

        @Override
        public void onResponse(Object json) {
            // The request is a JsonObjectRequest, so the delivered value is a JSONObject and the
            // cast holds.
            handleJson((JSONObject) json);
        }
    }

    /**
     * Volley calls this on network or server errors. If the view still exists, it logs the error
     * and goes through the same failure handling as a bad reply, without clearing the loading flag
     * first.
     */
    private static final class HomeErrorListener implements Response.ErrorListener {
        private final WeakReference<EPGHomePageV52> homeRef;

        public HomeErrorListener(EPGHomePageV52 view) {
            homeRef = new WeakReference<>(view);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            EPGHomePageV52 home = homeRef.get();
            if (home != null) {
                Log.e(home.logTag, "onErrorResponse: " + error);
                home.checkNetworkAndHideLoading();
            }
        }
    }

    /**
     * For a DynamicUiContainerFragment it installs a listener that only logs scroll start and end;
     * any other fragment is left untouched.
     */
    void attachScrollListener(Fragment fragment) {
        if (fragment instanceof DynamicUiContainerFragment) {
            ((DynamicUiContainerFragment) fragment).listener = new DynamicUiContainerFragment.ScrollListener() {
                @Override
                public void onScrollStart() {
                    Log.e(logTag, "onScrollStart");
                }

                @Override
                public void onScrollEnd() {
                    Log.e(logTag, "onScrollEnd");
                }
            };
        }
    }

    /**
     * Only a block whose ui type id is 301 produces a tab; any other id is ignored. Each call
     * builds a new TabFragmentAdapter and replaces tabHelper.
     */
    private void setupTabFromBlock(Block block) {
        if (block.ui_type.id() == 301) {
            Bundle args = new Bundle();
            args.putSerializable("block", block);

            // TabFragmentAdapter takes an Activity, so this view must be hosted in an Activity
            // context or the cast throws.
            tabHelper = new TabFragmentAdapter(tabHost, viewPager, (Activity) getContext());

            TabHost.TabSpec tab1 = tabHost.newTabSpec("tab 1")
                    .setIndicator(block.title);
            tabHelper.addTab(tab1, DynamicUiContainerFragment.class, args);
            tabHelper.listener = new HomePageFragmentListener(this);
        }
    }

    /**
     * Works like setupTabFromBlock but looks only at the first block of the list; later blocks
     * never become tabs.
     */
    private void setupTabFromGenericBlock(GenericBlock<DisplayItem> gb) {
        List<Block<DisplayItem>> blocks = gb.blocks;
        // With an empty list no tab is made and tabHelper keeps its previous value.
        if (blocks.isEmpty()) return;
        Block block0 = blocks.get(0);
        if (block0.ui_type.id() == 301) {
            Bundle args = new Bundle();
            args.putSerializable("block", block0);

            tabHelper = new TabFragmentAdapter(tabHost, viewPager, (Activity) getContext());

            TabHost.TabSpec tab1 = tabHost.newTabSpec("tab 1")
                    .setIndicator(block0.title);
            tabHelper.addTab(tab1, DynamicUiContainerFragment.class, args);
            tabHelper.listener = new HomePageFragmentListener(this);
        }
    }

    /**
     * The status defaults to -1, so a null reply or a missing or non-integer status counts as
     * failure. For example, {"status":0,"data":{...}} is parsed into a tab, while {"status":1}
     * leaves dataJson null and goes to the failure branch. That branch runs only when no tab
     * exists yet, so a failed refresh leaves existing tabs in place.
     */
    private void handleResponse(JSONObject json) {
        int status = -1;
        if (json != null) {
            try {
                status = json.getInt("status");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        JSONObject dataJson = null;
        if (status == 0) {
            try {
                dataJson = json.getJSONObject("data");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (dataJson != null) {
            // The data object is turned back into a string so Gson can map it onto GenericBlock.
            GenericBlock<DisplayItem> gb = new Gson().fromJson(dataJson.toString(), GenericBlock.class);
            setupTabFromGenericBlock(gb);
            Log.e(logTag, "DM: " + gb.toString());
        } else if (tabHelper == null) {
            // No content is shown yet, so show the failure view with its retry.
            setLoadingFlag();
            // The flag is set first because hideLoading has just cleared it, and
            // checkNetworkAndHideLoading shows the failure view only while it is true.
            checkNetworkAndHideLoading();
        }
    }

    /**
     * Only the channel manager's cache is cleared; the tabs and views stay as they are.
     */
    private void clearTabs() {
        lineup.clearCache();
    }


    /**
     * Builds the signed home URL and queues the same kind of request as getData on the shared
     * Volley queue, with replies going to the same weak listeners.
     */
    private void requestHomeData() {
        String lineupId = AppConfig.getEpgManager().getLineupId();
        RequestQueue queue = VolleyHelper.getRequestQueue();
        String url = HomeUrlSigner.buildHomeUrl();
        Log.e(logTag, "URL: " + url);
        Response.Listener responseListener = new HomeResponseListener(this);
        Response.ErrorListener errorListener = new HomeErrorListener(this);

        // With a null body, Volley's JsonObjectRequest sends a GET.
        JsonObjectRequest request = new JsonObjectRequest(url, null, responseListener,
                errorListener);

        queue.add(request);
    }

    /**
     * The divider gets AbsListView layout params because it is used as a list row, with its height
     * taken from the divider dimension.
     */
    private View createDividerView(LayoutInflater inflater) {
        View v = inflater.inflate(R.layout.epg_home_h_divider, null);
        v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,
                getResources().getDimensionPixelSize(R.dimen.epg_home_divider_height)));
        return v;
    }

    private void setLoadingFlag() {
        loading = true;
    }

    /**
     * Clicks on the search text are handled by HomePageTabClickListener, created with this page.
     */
    private View createSearchView(LayoutInflater inflater) {
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.epg_home_search_frame, null);
        TextView searchVeiw = (TextView) v.findViewById(R.id.search_text);
        searchVeiw.setOnClickListener(HomePageTabClickListener.create(this));
        return v;
    }

    /**
     * The two checks are independent. With loading true and no network, both the failure view and
     * the toast appear; with loading false and no network, only the toast appears; with loading
     * false and a network, nothing happens.
     */
    private void checkNetworkAndHideLoading() {
        if (loading) {
            loadingView.showLoadFail();
        }
        if (!NetworkUtil.isConnected(getContext())) {
            Toast.makeText(getContext(), getContext().getString(R.string.connect_to_retry),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The pager is told the banner count once, but its click and bind callbacks read
     * epgHome.banner by position each time they run, so the list must not shrink after this call
     * or get(pos) throws.
     */
    private View createBannerView(LayoutInflater inflater) {
        final BannerPager bannerPager = (BannerPager) inflater.inflate(R.layout.epg_home_banner, null);
        bannerPager.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.WRAP_CONTENT,
                getResources().getDimensionPixelSize(R.dimen.epg_home_banner_height)));
        BannerPager.IndicatorStyle indicatorStyle = new BannerPager.IndicatorStyle();
        bannerPager.setItems(epgHome.banner.size(), indicatorStyle, new BannerPager.BannerCallback() {
            @Override
            public void onDataReady() {
            }

            @Override
            public void onItemClick(final int pos) {
                BannerEvent event = epgHome.banner.get(pos);
                EPGDetailActivityV53.launch(getContext(), event);
            }

            @Override
            public void onItemBind(int pos, ImageView streamingThumnailView) {
                ImageConfig.Builder request = ImageLoader.request(getContext())
                        .load(epgHome.banner.get(pos).banner_poster);
                request.placeholderRes = R.drawable.banner_default_poster;
                request.into(streamingThumnailView);
            }
        });
        // Restart auto paging from the first banner every 3 seconds.
        bannerPager.autoPlaying = true;
        // autoPlaying was set to true just above, so only this branch runs here.
        if (bannerPager.autoPlaying) {
            bannerPager.stopAutoPlay();
            bannerPager.intervalMillis = 3000;
            bannerPager.viewPager.setCurrentItem(0);
            bannerPager.scheduleNext();
        } else {
            bannerPager.stopAutoPlay();
        }
        bannerPager.setVisibility(VISIBLE);
        // Stores the newest banner for getBannerPager; building the row again replaces the
        // reference.
        this.bannerPager = bannerPager;
        return bannerPager;
    }

    /**
     * Clears the loading flag together with the view, so a later error no longer shows the failure
     * view.
     */
    private void hideLoading() {
        loading = false;
        loadingView.hide();
    }

    /**
     * The server height is used when positive, otherwise the dimension resource: a height of 0
     * gives the default, and 180 gives a row 180 pixels tall, since layout params take pixels.
     */
    private View createWebEntryView(LayoutInflater inflater) {
        View v = inflater.inflate(R.layout.epg_home_single_item_entry, null);
        int defaultHeight = getResources().getDimensionPixelSize(R.dimen.epg_home_web_entry_height);
        int webEntryHeight = epgHome.web_entry.height > 0 ? epgHome.web_entry.height
                : defaultHeight;
        v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
                webEntryHeight));
        ImageView thumbnailView = (ImageView) v.findViewById(co.ralderia.sensy.R.id.image);
        ImageLoader.request(getContext()).load(epgHome.web_entry.image)
                .into(thumbnailView);
        thumbnailView.setOnClickListener(HomePageWebEntryClickListener.create(this));
        return v;
    }

    /**
     * The entry's action is sent as web_url and its title as web_title; the analytics key joins
     * "web_entry_" with the id, so an entry with id 7 logs "web_entry_7".
     */
    void openWebEntry() {
        Intent intent = new Intent(getContext(), WebViewActivity.class);
        intent.putExtra("web_url", epgHome.web_entry.action);
        intent.putExtra("web_title", epgHome.web_entry.title);
        getContext().startActivity(intent);
        Analytics2.dispatch(new ActionEvents.ClickEvent("web_entry_" + epgHome.web_entry.id));
    }

    /**
     * EPGEventListActivity is opened in "top" mode here; the category click listener opens the
     * same activity in "category" mode.
     */
    void openTopPrograms() {
        Intent intentTopPro = new Intent(getContext(), EPGEventListActivity.class);
        intentTopPro.putExtra("mode", "top");
        getContext().startActivity(intentTopPro);
    }

    void openSearch() {
        Intent intent = new Intent(getContext(), EPGSearchActivity.class);
        getContext().startActivity(intent);
        Analytics2.dispatch(new ActionEvents.ClickEvent("search"));
    }

    public ViewPagerEx getViewPager() {
        return null;
    }

    /**
     * Only fetches again; it neither shows the loading view nor touches dataLoaded.
     */
    private void refresh() {
        getData();
    }

    public BannerPager getBannerPager() {
        return bannerPager;
    }

    public interface ScrollCallback {
        void onScrollStart();

        void onScrollEnd();
    }

    /**
     * Returns null when setScrollCallback was never called.
     */
    private static ScrollCallback getScrollCallback(EPGHomePageV52 page) {
        return page.scrollCallback;
    }

    /**
     * The row sequence is fixed once, in the constructor, from epgHome. With a web entry there are
     * nine rows: search, banner, category, divider, web entry, divider, hot programs, divider, hot
     * channels. Without one there are seven rows, and a later change to web_entry does not change
     * the sequence.
     */
    private final class HomeAdapter extends BaseAdapter {
        private static final int SEARCH_TYPE = 0;
        private static final int DIVIDER_TYPE = 1;
        private static final int BANNER_TYPE = 2;
        private static final int CATEGORY_TYPE = 3;
        private static final int HOT_PROGRAM_TYPE = 4;
        private static final int HOT_CHANNEL_TYPE = 5;
        private static final int WEB_ENTRY_TYPE = 6;
        private static final int SPACER_TYPE = 7;
        private static final int TAIL_TYPE = 8;

        private final List<Integer> viewTypes = new ArrayList<Integer>();

        private HomeAdapter() {
            viewTypes.add(SEARCH_TYPE);
            viewTypes.add(BANNER_TYPE);
            viewTypes.add(CATEGORY_TYPE);
            viewTypes.add(DIVIDER_TYPE);
            if (epgHome.web_entry != null) {
                viewTypes.add(WEB_ENTRY_TYPE);
                viewTypes.add(DIVIDER_TYPE);
            }
            viewTypes.add(HOT_PROGRAM_TYPE);
            viewTypes.add(DIVIDER_TYPE);
            viewTypes.add(HOT_CHANNEL_TYPE);
        }

        /**
         * ListView needs every value from getItemViewType to be below this count; the rows added
         * in the constructor use ids 0 through 6.
         */
        @Override
        public int getViewTypeCount() {
            return 8;
        }

        @Override
        public int getItemViewType(int position) {
            return viewTypes.get(position);
        }

        @Override
        public int getCount() {
            return viewTypes.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A row is built only when there is no recycled view. A recycled view is returned
         * unchanged, which relies on ListView passing back only views of the same type, such as
         * one divider for another. An unknown type yields null.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            int viewType = getItemViewType(position);

            View view = null;
            if (convertView == null) {
                switch (viewType) {
                    case BANNER_TYPE:
                        view = createBannerView(inflater);
                        break;
                    case DIVIDER_TYPE:
                        view = createDividerView(inflater);
                        break;
                    case CATEGORY_TYPE:
                        view = createCategoryView(inflater);
                        break;
                    case HOT_PROGRAM_TYPE:
                        view = createHotProgramView(inflater);
                        break;
                    case HOT_CHANNEL_TYPE:
                        view = createHotChannelView(inflater);
                        break;
                    case WEB_ENTRY_TYPE:
                        view = createWebEntryView(inflater);
                        break;
                    case SEARCH_TYPE:
                        view = createSearchView(inflater);
                        break;
                    default:
                        break;
                }
            } else {
                view = convertView;
            }
            if (view != null) {
                // The rows themselves are not clickable.
                view.setClickable(false);
            }
            return view;
        }
    }

    /**
     * Reads the Category that createCategoryView stored as the card's tag. A category named like
     * channelCategoryName opens the channel list; any other opens the event list in "category"
     * mode with the category as an extra.
     */
    private OnClickListener categoryClickListener = new OnClickListener() {
        public void onClick(View v) {
            Config.Category category = (Config.Category) v.getTag();
            if (category.name.equals(channelCategoryName)) {
                Intent intent = new Intent(getContext(), EPGChannelActivity_v53.class);
                getContext().startActivity(intent);
            } else {
                Intent intent = new Intent(getContext(), EPGEventListActivity.class);
                intent.putExtra("mode", "category");
                intent.putExtra("category", category);
                getContext().startActivity(intent);
            }
        }
    };

    /**
     * Cards per row in the category grid.
     */
    final static private int CATEGORY_COLUMNS = 4;

    /**
     * A new horizontal row starts at every index divisible by four, so 10 categories give rows at
     * 0, 4 and 8 holding 4, 4 and 2 cards. Only the first row gets the top margin, and each card
     * is added to the last row made so far.
     */
    final View createCategoryView(LayoutInflater inflater) {
        ViewGroup categoryFrame = (ViewGroup) inflater.inflate(R.layout.epg_home_category, null);
        // Clearing the inflated children guarantees that the last child is always a row built by
        // this loop, which the cast at getChildAt relies on.
        categoryFrame.removeAllViews();
        for (int i = 0; i < categories.size(); i++) {
            Config.Category category = categories.get(i);
            if (i % CATEGORY_COLUMNS == 0) {
                LinearLayout categoryRow = new LinearLayout(getContext());
                categoryRow.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER;
                if (i == 0)
                    layoutParams.topMargin = getResources().getDimensionPixelOffset(
                            R.dimen.epg_category_card_margin_top);
                categoryRow.setLayoutParams(layoutParams);
                categoryFrame.addView(categoryRow);
            }
            LinearLayout row = (LinearLayout) categoryFrame.getChildAt(categoryFrame.getChildCount() - 1);
            CategoryItemCard categoryItemCard = (CategoryItemCard) inflater.inflate(R.layout.epg_category_item_card, null);

            categoryItemCard.setLayoutParams(new ViewGroup.LayoutParams(getResources()
                    .getDimensionPixelSize(R.dimen.epg_category_card_width), getResources()
                    .getDimensionPixelSize(R.dimen.epg_category_card_height)));
            categoryItemCard.setData(category);
            categoryItemCard.setTag(category);
            categoryItemCard.setOnClickListener(categoryClickListener);
            row.addView(categoryItemCard);
        }
        return categoryFrame;
    }

    /**
     * Cards per row in the hot program table.
     */
    private final static int HOT_PROGRAM_COLUMNS = 2;

    /**
     * A new TableRow starts at every even index, so 5 hot programs give rows at 0, 2 and 4 holding
     * 2, 2 and 1 cards; the more button opens the top programs list through its click listener.
     */
    final View createHotProgramView(LayoutInflater inflater) {
        View contentView = inflater.inflate(R.layout.epg_home_hot_program, null);
        ViewGroup layout = (ViewGroup) contentView.findViewById(R.id.hot_programs);
        layout.removeAllViews();
        for (int i = 0; i < epgHome.hot_program.size(); i++) {
            Event event = epgHome.hot_program.get(i);
            if (i % HOT_PROGRAM_COLUMNS == 0) {
                TableRow row = new TableRow(getContext());
                layout.addView(row);
            }
            TableRow row = (TableRow) layout.getChildAt(layout.getChildCount() - 1);
            EPGEventItem eventItem = (EPGEventItem) inflater.inflate(R.layout.epg_program_card, null);
            eventItem.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,
                    getResources().getDimensionPixelSize(R.dimen.epg_program_card_height)));
            eventItem.setData(event);
            row.addView(eventItem);
        }

        View moreView = contentView.findViewById(R.id.btn_more_hot_program);
        moreView.setOnClickListener(HomePageTopProgramsClickListener.create(this));
        return contentView;
    }

    /**
     * Each item is inflated directly into the container, and inflate then returns the container
     * rather than the item, so the item is fetched back as the container's last child before it
     * receives its data and click target.
     */
    final View createHotChannelView(LayoutInflater inflater) {
        View contentView = inflater.inflate(R.layout.epg_home_hot_channels, null);
        ViewGroup layout = (ViewGroup) contentView.findViewById(R.id.hot_channels);
        layout.removeAllViews();
        for (int i = 0; i < epgHome.hot_program.size(); i++) {
            inflater.inflate(R.layout.epg_channel_list_item_view_v51, layout);
            EPGEventItem eventItem = (EPGEventItem) layout.getChildAt(layout.getChildCount() - 1);
            eventItem.setData(epgHome.hot_program.get(i));
            eventItem.setClickTarget(1);
        }
        return contentView;
    }

    /**
     * Setup order matters: the loading view and its retry callback come first, then the list and
     * its refresh listener, then the tab host, which is prepared before any tab can be added. The
     * tab strip is hidden so only the pager shows. Finally the loading flag is set, so the first
     * failed fetch shows the failure view.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        loadingView = (EPGLoadingView) findViewById(R.id.epg_loading_view);
        loadingView.setCallBack(new IconTextLoadingView.ClickCallback() {
            @Override
            public void onLoadingClick() {
                // do nothing
            }

            @Override
            public void onLoadFailClick() {
                // The loading flag is still true after a failure, so a second failed retry shows
                // the failure view again.
                loadingView.showLoading();
                getData();
            }
        });
        // When the IR function is shown, the view shows a fixed icon and hint text instead of the
        // spinning state, with the icon wired to the loading view's own click listener.
        if (AppConfig.isShowIrFunction()) {
            loadingView.setVisibility(VISIBLE);
            loadingView.loadingIcon.setImageResource(R.drawable.pic_epg_load_v5);
            // A resource id of 0 removes any background from the icon.
            loadingView.loadingIcon.setBackgroundResource(0);
            loadingView.loadingIcon.setOnClickListener(loadingView.loadingClickListener);
            loadingView.retryText.setVisibility(VISIBLE);
            loadingView.retryText.setText(R.string.epg_loading_hint);
        } else {
            loadingView.showLoading();
        }

        listView = (FlexibleListView) findViewById(R.id.listview);
        listView.setRefreshListener(new HomePageRefreshListener(this));

        listView.setSelector(R.drawable.nothing);
        // tab
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        Log.e(logTag, "mTabHost : " + tabHost);
        // setup() must run before tabs are added to a TabHost found with findViewById.
        tabHost.setup();
        tabWidget = (TabWidget) findViewById(android.R.id.tabs);
        tabWidget.setVisibility(GONE);
        viewPager = (ViewPager) findViewById(R.id.view_pager);

        setLoadingFlag();
    }

    /**
     * The fetch entry point used by syncLineup, refresh and the retry button. Each call queues a
     * new request with new weak listeners, and nothing merges calls that overlap.
     */
    void getData() {
        String lineupId = AppConfig.getEpgManager().getLineupId();
        RequestQueue queue = VolleyHelper.getRequestQueue();
        String url = HomeUrlSigner.buildHomeUrl();
        Log.e(logTag, "URL: " + url);
        Response.Listener responseListener = new HomeResponseListener(EPGHomePageV52.this);
        Response.ErrorListener errorListener = new HomeErrorListener(EPGHomePageV52.this);

        JsonObjectRequest request = new JsonObjectRequest(url, null, responseListener,
                errorListener);

        queue.add(request);
    }

    public void setHomeActivityOnEPGHomeDataUpdatedCallback(EpgManager.OnDataUpdated dataUpdatedCallback) {
        this.dataUpdatedCallback = dataUpdatedCallback;
    }

    /**
     * Stored here and read back through getScrollCallback; a null argument clears it.
     */
    public void setScrollCallback(ScrollCallback callback) {
        scrollCallback = callback;
    }
}
