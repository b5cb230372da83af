/*
 * Builds a scrolling home page for shared screenshots: a list with a banner pager and a row of
 * three shortcuts as headers, followed by two sections of up to four screenshot cells each, latest
 * first and hot second. Each section is backed by a ScreenshotCategory that fills the adapter's
 * CategoryItem at the same position. That item is filled first from a private cache file through a
 * posted InitialLoader, and later from the network, which rewrites the cache after each non-empty
 * response. From the network path the adapter redraws only once both categories have loaded in the
 * same round. Clicks on a cell or on a section's more button open ScreenShotShowActivity with the
 * section's serialized collection, the section index and, for cells, the slot index.
 */
package com.xiaomi.mitv.phone.assistant.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.evlerio.phone.remotecontroller.widget.ListViewEx;
import com.xiaomi.mitv.http.Callback;
import com.xiaomi.mitv.http.Result;
import com.xiaomi.mitv.mapper.JsonBinder;
import com.xiaomi.mitv.phone.assistant.activity.ScreenShotShowActivity;
import com.xiaomi.mitv.phone.assistant.model.Tally;
import com.xiaomi.mitv.phone.assistant.request.MiPhotoRequests;
import com.xiaomi.mitv.phone.assistant.request.model.ScreenshotInfo;
import com.xiaomi.mitv.phone.assistant.request.model.ScreenshotInfoCollection;
import com.xiaomi.mitv.phone.assistant.request.model.TopicBanner;
import com.xiaomi.mitv.phone.assistant.request.model.TopicBannerCollection;
import com.xiaomi.mitv.phone.assistant.ui.widget.TopicsPager;
import com.xiaomi.mitv.phone.assistant.utils.SpannableUtils;
import com.xiaomi.mitv.phone.assistant.utils.StorageUtils;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceInfo;
import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageConfig;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageLoader;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.PauseOnScrollListener;

import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class ScreenshotHomeView extends RelativeLayout {
    private static final String TAG = "ScreenshotHomeView";
    
    private static final int ITEMS_PER_PAGE = 4;
    
    /**
     * Section positions in the adapter; they double as the category index given to
     * ScreenshotCategory and as the orderRule sent to the show activity, so they must stay 0 and 1
     * in this order.
     */
    private static final int POS_LATEST = 0;
    private static final int POS_HOT = 1;
    private static final int POS_REPLIES = 2;
    
    private static final int POS_DEFAULT = POS_LATEST;

    Context context;
    private DeviceInfo device;

    /**
     * Bound to the thread that ran the constructor; InitialLoader and the auto-move runnable are
     * posted to it.
     */
    Handler handler;

    private ListViewEx listView;
    BannerContainer bannerContainer;
    TopicsPager bannerPager;
    private View shortcutView;
    /**
     * Reassigned by reloadData; the click listeners read this field when clicked, so they always
     * see the current adapter.
     */
    ScreenshotAdapter adapter;
    
    private String pageTitle;

    private TextView titleView;
    
    ScreenshotCategory latestCategory;
    /**
     * File name in the app's private files directory, written by loadFromNetwork through
     * openFileOutput.
     */
    private final String latestCacheFile = "latestscreenshot.dat";
    
    ScreenshotCategory hotCategory;
    private final String hotCacheFile = "hotscreenshot.dat";
    
    /**
     * Reply data for the replies shortcut; ShortcutClickListener passes its number and timestamp
     * only when this is non-null.
     */
    Tally model = null;

    
    public ScreenshotHomeView(Context ctx, DeviceInfo dev) {
        super(ctx);
        
        context = ctx;
        device = dev;
        // A Handler created without arguments binds to the current thread's Looper and throws if
        // that thread has none, so this view must be built on a Looper thread.
        handler = new Handler();
        
        listView = new ListViewEx(context);
        listView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        listView.setVerticalScrollBarEnabled(false);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setOnScrollListener(new PauseOnScrollListener());
        int PaddingTop = (int)context.getResources().getDimension(R.dimen.listview_top_padding);
        int PaddingBottom = (int)context.getResources().getDimension(R.dimen.listview_bottom_padding);
        int PaddingLeftRight = (int)context.getResources().getDimension(R.dimen.listview_left_right_padding);
        listView.setPadding(PaddingLeftRight, PaddingTop, PaddingLeftRight, PaddingBottom);
        // Lets list content scroll into the padded area instead of being clipped at its edge.
        listView.setClipToPadding(false);

        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        addView(listView);
        bannerContainer = new BannerContainer(getContext());
        // Headers go in before setAdapter: the banner first, then the shortcuts from
        // setupShortcuts, so the banner sits on top; older Android releases throw if a header is
        // added after setAdapter.
        listView.addHeaderView(bannerContainer);
        setupShortcuts();
        
        adapter = new ScreenshotAdapter();
        // setTitles reads exactly two entries, one per section.
        String titles[] = {"最新截屏秀", "最热截屏秀"};
        adapter.setTitles(titles);
        listView.setAdapter(adapter);

        // Categories are created after the adapter because loading reads
        // adapter.getItem(category); the position argument must match the section's adapter index.
        latestCategory = new ScreenshotCategory(this, POS_LATEST, false, latestCacheFile);
        hotCategory = new ScreenshotCategory(this, POS_HOT, true, hotCacheFile);
        
        // Posting defers the cache read to a later turn of the main loop, after construction
        // returns.
        handler.post(new InitialLoader(this));
    }

    
    private void setupShortcuts() {
        shortcutView = View.inflate(context, R.layout.screenshot_home_page_shortcut, null);
        shortcutView.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.video_shortcut_layout_height));

        View.OnClickListener shortcutClick = new ShortcutClickListener(this);
        
        // Each row pairs a view id with the index ShortcutClickListener switches on: 0 opens the
        // list activity, 1 the account-filtered show page, 2 the replies page.
        int[][] shortcuts = {
            {R.id.short_cut_new_screenshotshow, 0},
            {R.id.short_cut_my_screenshot,1},
            {R.id.short_cut_replies,2},
        };
        
        for(int i = 0; i < shortcuts.length; i++) {
            int[] shortcut = shortcuts[i];
            // If the inflated layout lacks one of these ids, findViewById returns null and this
            // loop throws.
            View shortcutView = this.shortcutView.findViewById(shortcut[0]);
            shortcutView.setTag(R.id.indexTag, Integer.valueOf(shortcut[1]));
            shortcutView.setOnClickListener(shortcutClick);
        }

        listView.addHeaderView(shortcutView);
        listView.setHeaderDividersEnabled(false);
    }

    /**
     * Redraws only when both categories have finished a non-empty network load since their last
     * loadFromNetwork; a category whose response was empty or failed keeps loaded false and no
     * redraw happens from this path.
     */
    final void refreshIfLoaded() {
        if(latestCategory.loaded && hotCategory.loaded) {
            adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Replaces the adapter and both categories with empty ones and re-runs the cache load; pending
     * network callbacks of the old categories read home.adapter when they fire, so their results
     * land in the new adapter.
     */
    private void reloadData()
    {
        adapter = new ScreenshotAdapter();
        String titles[] = {"最新截屏秀", "最热截屏秀"};
        adapter.setTitles(titles);
        listView.setAdapter(adapter);

        latestCategory = new ScreenshotCategory(this, POS_LATEST, false, latestCacheFile);
        hotCategory = new ScreenshotCategory(this, POS_HOT, true, hotCacheFile);
        
        handler.post(new InitialLoader(this));
    }


    /**
     * Builds the same list, headers, adapter and categories as the constructor, and adds one more
     * list view to this layout each time it runs.
     */
    private void initViews() {
        listView = new ListViewEx(this.context);
        listView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        listView.setVerticalScrollBarEnabled(false);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setOnScrollListener(new PauseOnScrollListener());
        int PaddingTop = (int)this.context.getResources()
    			.getDimension(R.dimen.listview_top_padding);
    	int PaddingBottom = (int)this.context.getResources()
    			.getDimension(R.dimen.listview_bottom_padding);
    	int PaddingLeftRight = (int)this.context.getResources()
    			.getDimension(R.dimen.listview_left_right_padding);
    	listView.setPadding(PaddingLeftRight, PaddingTop, PaddingLeftRight, PaddingBottom);
	   	listView.setClipToPadding(false);

        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        addView(listView);

        bannerContainer = new BannerContainer(getContext());
        listView.addHeaderView(bannerContainer);

        shortcutView = View.inflate(context, R.layout.screenshot_home_page_shortcut, null);
        shortcutView.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.video_shortcut_layout_height));
        // Does the same tagging as setupShortcuts, but the header is added here instead.
        bindShortcutClicks();
        listView.addHeaderView(shortcutView);
        listView.setHeaderDividersEnabled(false);
        
        adapter = new ScreenshotAdapter();
        String titles[] = {"最新截屏秀", "最热截屏秀"};
        adapter.setTitles(titles);
        listView.setAdapter(adapter);

        latestCategory = new ScreenshotCategory(this, POS_LATEST, false, latestCacheFile);
        hotCategory = new ScreenshotCategory(this, POS_HOT, true, hotCacheFile);
        
        handler.post(new InitialLoader(this));
    }

    
    /**
     * Uses the same tag table as setupShortcuts; both must stay in step with the switch in
     * ShortcutClickListener.
     */
    private void bindShortcutClicks() {
        View.OnClickListener shortcutClick = new ShortcutClickListener(this);
        
        int[][] shortcuts = {
            {R.id.short_cut_new_screenshotshow, 0},
            {R.id.short_cut_my_screenshot,1},
            {R.id.short_cut_replies,2},
        };
        
        for(int i = 0; i < shortcuts.length; i++) {
            int[] shortcut = shortcuts[i];
            View shortcutView = this.shortcutView.findViewById(shortcut[0]);
            shortcutView.setTag(R.id.indexTag, Integer.valueOf(shortcut[1]));
            shortcutView.setOnClickListener(shortcutClick);
        }
    }
    

    /**
     * Starts the banner request asynchronously and returns at once; the outcome goes to a
     * ResultCallback built with this view.
     */
    private void loadBanners() {
        Context context = getContext();
        ResultCallback resultcallback = new ResultCallback(this);
        MiPhotoRequests.fetchTopicBanners(context).loadAsync(resultcallback);
    }

    

    private void startAutoMove() {
        handler.post(RefreshRunnable.create(this));
        bannerPager.setAutoMove(true);
    }

    /**
     * bannerPager is assigned by the BannerContainer constructor, which runs inside this view's
     * constructor.
     */
    public final void stopAutoMove() {
        bannerPager.setAutoMove(false);
    }
    
    

    /**
     * Does nothing on a failed result or on a null or empty banner array; data that is not a
     * TopicBannerCollection throws ClassCastException, which is caught and printed, and the pager
     * stays as it was.
     */
    final void showBanners(Result result) {
        try {
            if(result.isSuccess()) {
                TopicBanner[] banners = ((TopicBannerCollection) result.getData()).getBanners();
                if(banners == null || banners.length == 0)
                    return;
                bannerContainer.setBanners(banners);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    
    /** Loads the banners and both categories from the server; the home calls it when this page shows. */
    final void refreshScreenshots() {
        loadBanners();

        // Each loadFromNetwork clears its category's loaded flag, so the list redraws only after
        // both new responses arrive.
        latestCategory.loadFromNetwork();
        hotCategory.loadFromNetwork();
    }
    
    
    
    /**
     * Vertical wrapper used as the first list header; its constructor also sets the outer
     * bannerPager, so that field exists only once this container is built.
     */
    private final class BannerContainer extends LinearLayout {
        public BannerContainer(Context ctx) {
            super(ctx);
            setOrientation(LinearLayout.VERTICAL);

            bannerPager = new TopicsPager(ctx);
            LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutparams.height = (int)ctx.getResources().getDimension(R.dimen.media_banner_height);
            int leftMargin = (int) ctx.getResources().getDimension(R.dimen.video_home_page_banner_extra_left_right_margin);
            int topMargin = (int) ctx.getResources().getDimension(R.dimen.video_home_page_banner_top_margin);
            // The left margin value is reused as the bottom margin; the right margin is zero.
            layoutparams.setMargins(leftMargin, topMargin, 0, leftMargin);
            addView(bannerPager, 0, layoutparams);
        }

        /**
         * Each call replaces the pager's banners, turns auto-move back on and sets the pager
         * visible.
         */
        private void setBanners(TopicBanner[] banners) {
            if(banners == null || banners.length == 0)
                return;

            int spacingDx = getResources().getDimensionPixelSize(R.dimen.margin_9);
            int bottomMargin = (int) getContext().getResources()
                    .getDimension(R.dimen.video_home_page_banner_focuspoint_bottom_margin);
            TopicsPager.IndicatorStyle indicatorstyle = new TopicsPager.IndicatorStyle(spacingDx, bottomMargin);
            bannerPager.setBanners(banners, indicatorstyle);
            bannerPager.setAutoMove(true);
            bannerPager.setVisibility(View.VISIBLE);
        }
    }
    
    
    /**
     * Loads one section's screenshots and copies them into the adapter's CategoryItem at index
     * category; the home view is held only weakly, so if it has been collected both loads return
     * without effect.
     */
    final static class ScreenshotCategory {
        int category;
        private boolean hot;
        ScreenshotInfoCollection collection;
        ScreenshotInfo[] infos;
        private final WeakReference<ScreenshotHomeView> homeRef;
        String cacheFile;
        private static final int PREVIEW_COUNT = 5;
        private static final int MAX_ITEMS = 10;
        /**
         * Set only by a non-empty network load and cleared at the start of each loadFromNetwork;
         * cache loads leave it unchanged.
         */
        boolean loaded;
        
        public ScreenshotCategory(ScreenshotHomeView home, int category, boolean hot, String cacheFile) {
            this.collection = null;
            this.infos = null;
            this.loaded = false;
            this.cacheFile = null;
            this.homeRef = new WeakReference<ScreenshotHomeView>(home);
            this.category = category;
            this.hot = hot;
            this.cacheFile = cacheFile;
        }
        
        /**
         * Returns true only when the read yields text that parses and whose items are copied into
         * the CategoryItem; a null read or a collected view returns false, and any parse or copy
         * exception is printed and also returns false. It never sets loaded, so cached data does
         * not count for refreshIfLoaded.
         */
        public boolean loadFromCache() {
            boolean copied = false;
            ScreenshotHomeView home = homeRef.get();
            
            if(home == null) {
                return copied;
            }
            
            try {
                String cache = StorageUtils.readFile(home.context, cacheFile);
                if(cache == null) {
                    return copied;
                }
                
                // The cache holds the collection's toString output written by loadFromNetwork, so
                // that output has to stay parseable here.
                collection = JsonBinder.parseStrict(ScreenshotInfoCollection.class, cache);
                infos = collection.getInfos();

                CategoryItem categoryItem = (CategoryItem) home.adapter.getItem(category);
                categoryItem.collection = collection;
                // Clearing first replaces the items rather than appending, so repeated loads do
                // not duplicate cells.
                categoryItem.items.clear();
                for(int i = 0; i < infos.length; i++) {
                    categoryItem.items.add(infos[i]);
                }
                copied = true;
                
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            return copied;
        }
        
        public void loadFromNetwork() {
            // Cleared before the request so that refreshIfLoaded waits for this round's response.
            loaded = false;
            ScreenshotHomeView home = homeRef.get();
            if(home != null) {
                
                // Operator 0 is sent when the view was built without a device.
                int opId = 0;
                if(home.device != null) {
                    opId = home.device.operator;
                }
                // The hot flag as an int: 1 for the hot section, 0 for latest.
                int ht = hot ? 1 : 0;
                
                MiPhotoRequests.loadShareInfo(home.context, null, opId,1,ht,null,
                new Callback() {

                    private void handleResult(Result result) {
                        try {
                            if(result.isSuccess()) {
                                ScreenshotCategory.this.collection = (ScreenshotInfoCollection) result.getData();
                                ScreenshotCategory.this.infos = ((ScreenshotInfoCollection) result.getData()).getInfos();

                                // An empty response keeps the cells already shown, leaves loaded
                                // false and skips the cache write, although this category's
                                // collection and infos fields have already been replaced.
                                if(ScreenshotCategory.this.infos.length > 0) {
                                    CategoryItem categoryItem = (CategoryItem) home.adapter.getItem(category);
                                    categoryItem.collection = ScreenshotCategory.this.collection;
                                    categoryItem.items.clear();
                                    for(int i = 0; i < ScreenshotCategory.this.infos.length; i++) {
                                        categoryItem.items.add(ScreenshotCategory.this.infos[i]);
                                    }
                                    loaded = true;
                                    // Redraws only if the other category has also loaded in this
                                    // round.
                                    home.refreshIfLoaded();
                                    // cache the fresh result for the next start
                                    String content = ScreenshotCategory.this.collection.toString();
                                    try {
                                        // MODE_PRIVATE overwrites the file in the app's private
                                        // storage; getBytes uses the platform default charset.
                                        FileOutputStream stream = home.context.openFileOutput(cacheFile, Context.MODE_PRIVATE);
                                        try {
                                            stream.write(content.getBytes());
                                        } finally {
                                            // Closing in finally releases the file even when the
                                            // write fails.
                                            stream.close();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onResult(Object result) {
                        handleResult((Result) result);
                    }
                });
 
            }
        }
    }

    
    /**
     * Backs the list with one CategoryItem per section; each row shows up to four cells arranged
     * in two framed pairs.
     */
    final class ScreenshotAdapter extends BaseAdapter {
        java.util.List<CategoryItem> items;

        private ScreenshotAdapter() {
            items = new ArrayList<CategoryItem>();
        }
        
        public void setTitles(String[] titles) {
            items.clear();
            // Always two sections: titles must have at least two entries or this throws
            // ArrayIndexOutOfBoundsException, and extra entries are ignored; clearing first makes
            // repeated calls replace the sections.
            int count = 2;
            for (int i = 0; i < count; i++) {
                String title = titles[i];
                CategoryItem catItem = new CategoryItem(title);
                items.add(catItem);
            }
        }

        public int getCount() {
            return items.size();
        }

        /**
         * position is also the category index, so callers pass POS_LATEST or POS_HOT directly.
         */
        public Object getItem(int position) {
            return items.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Builds a row's four ViewHolders once and keeps them in the row's tag; recycled rows
         * reuse them, so every cell must be rebound or hidden on each call.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder[] holders;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.milink_channel_item, null);
                // Four cells with index n = i*2 + j: pair 0 holds cells 0 and 1 and pair 1 holds
                // cells 2 and 3, and j picks left or right gravity inside the pair's FrameLayout.
                holders = new ViewHolder[2*2];

                LinearLayout pairLayout = (LinearLayout) convertView.findViewById(R.id.milist_view);
                for (int i = 0; i < 2; i++) {
                    FrameLayout pair = new FrameLayout(getContext());
                    for (int j = 0; j < 2; j++) {
                        int n = i*2 + j;
                        FrameLayout.LayoutParams itemParams = new FrameLayout.LayoutParams(
                                getContext().getResources().getDimensionPixelSize(R.dimen.margin_450), 
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        View itemView = View.inflate(getContext(), R.layout.milink_screenshotshow_item, null);
                        holders[n] = new ViewHolder();
                        holders[n].rowView = itemView;
                        holders[n].titleText = (TextView) itemView.findViewById(R.id.ss_title);
                        holders[n].userName = (TextView) itemView.findViewById(R.id.ss_username);
                        holders[n].timeText = (TextView) itemView.findViewById(R.id.ss_time);
                        holders[n].picView = (ImageView) itemView.findViewById(R.id.ss_pic);
                        holders[n].userIcon = (ImageView) itemView.findViewById(R.id.ss_usericon);
                        itemParams.gravity = (j == 0 ? Gravity.LEFT : Gravity.RIGHT);
                        pair.addView(itemView, itemParams);
                    }
                    pairLayout.addView(pair);
                }
                
                convertView.setTag(holders);
            } else {
                holders = (ViewHolder[]) convertView.getTag();
            }
            
            CategoryItem item = (CategoryItem) getItem(position);
            String title = item.title;
            // Only the first four screenshots are shown; with fewer items, the remaining cells are
            // hidden.
            int end = Math.min(holders.length, item.items.size());
            for(int i = 0; i < holders.length; i++) {
                if(i >= end) {
                    holders[i].screenshot = null;
                    // INVISIBLE keeps the empty cell's space, so a short row lays out like a full
                    // one; clearing screenshot makes the next bind to this cell always rebind.
                    holders[i].rowView.setVisibility(View.INVISIBLE);
                    continue;
                }
                holders[i].rowView.setVisibility(View.VISIBLE);
                ScreenshotInfo info = item.items.get(i);
                // category position in the high bits, slot index in the low byte
                int tag = (position << 8) | i; 
                // Packing lets one Integer tag carry both section and cell; the cell index must
                // stay below 256 to fit the low byte.
                holders[i].picView.setTag(R.id.indexTag, tag);
                holders[i].titleText.setTag(R.id.indexTag, tag);
                // Cells already showing the same id keep their content, which avoids reloading the
                // image; a null id always rebinds.
                if(holders[i].screenshot == null
                        || holders[i].screenshot.getId() == null
                        || !holders[i].screenshot.getId().equals(info.getId())
                        ) {

                    holders[i].screenshot = info;
                    // Listeners are attached only when a cell is rebound; itemClickListener is a
                    // field initializer, so it is already set by the time any row binds.
                    if(itemClickListener != null) {
                        holders[i].picView.setOnClickListener(itemClickListener);
                        holders[i].titleText.setOnClickListener(itemClickListener);
                    }
                    holders[i].titleText.setText(SpannableUtils.buildHashTagText(info.getSubject(), null));
                    // The movement method lets any clickable spans in the title receive taps.
                    holders[i].titleText.setMovementMethod(LinkMovementMethod.getInstance());

                    ImageConfig.Builder builder = ImageLoader.request(context).load(info.getUrl());
                    builder.placeholderRes = R.drawable.video_cover_loading;
                    builder.into(holders[i].picView);
                }
            }


            // more
            TextView titleTextView = (TextView) convertView.findViewById(R.id.title_textview);
            TextView moreTextView = (TextView) convertView.findViewById(com.google.android.gms.R.id.button);
            titleTextView.setText(title);
            moreTextView.setText(getResources().getString(R.string.screen_shot_more));
            moreTextView.setVisibility(View.VISIBLE);
            // Row clicks and the more button both open the full list; the section position becomes
            // orderRule, 0 for latest and 1 for hot.
            if(position == POS_LATEST) {
                MoreClickListener listener = new MoreClickListener(0);
                convertView.setOnClickListener(listener);
                moreTextView.setOnClickListener(listener);
            } else {
                MoreClickListener listener = new MoreClickListener(1);
                convertView.setOnClickListener(listener);
                moreTextView.setOnClickListener(listener);
            }
            
            return convertView;
        }
    }

    /**
     * screenshot records what the cell currently shows, so getView can skip rebinding a cell whose
     * id is unchanged.
     */
    private static final class ViewHolder {
        ImageView userIcon;
        ScreenshotInfo screenshot;
        ImageView picView;
        TextView timeText;
        TextView userName;
        TextView titleText;
        View rowView;
    }


    /**
     * orderRule is both the adapter index read on click and the value sent to
     * ScreenShotShowActivity, so it must be a valid section position.
     */
    private final class MoreClickListener implements View.OnClickListener {
        private int orderRule;

        MoreClickListener(int orderRule) {
            this.orderRule = orderRule;
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(context, ScreenShotShowActivity.class);
            intent.putExtra("orderRule", orderRule);
            CategoryItem categoryItem = (CategoryItem) adapter.getItem(orderRule);
            // Without a loaded collection the activity starts with only orderRule.
            if(categoryItem != null && categoryItem.collection != null){
                // The collection travels as its toString text under dataList, the same text the
                // cache file stores.
                intent.putExtra("dataList", categoryItem.collection.toString());
            }
            context.startActivity(intent);
            Analytics2.uploadData("view_screenshot");
        }
    }


    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(context, ScreenShotShowActivity.class);
            Integer index = (Integer) view.getTag(R.id.indexTag);
            
            // Example: tag 259 gives page 259 >> 8 = 1 and row 259 & 0xff = 3, the fourth cell of
            // the hot section.
            int page = index >> 8;
            int row = index & 0xff;
            
            CategoryItem categoryItem = (CategoryItem) adapter.getItem(page);
            if (categoryItem != null && categoryItem.collection != null) {
                intent.putExtra("dataList", categoryItem.collection.toString());
            }
            Analytics2.uploadData("view_screenshot");
            // row is the cell's index in the section's items, which were copied in order from the
            // collection's infos.
            intent.putExtra("index", row);
            intent.putExtra("orderRule", page);
            context.startActivity(intent);
        }
    };
    
    /**
     * Holds one section's state: the title for the row header, the items copied in by the category
     * for the cells, and the collection passed on to the show activity.
     */
    private final class CategoryItem {
        String title;
        ArrayList<ScreenshotInfo> items;
        ScreenshotInfoCollection collection;

        public CategoryItem(String t) {
            super();
            title = t;
            items = new ArrayList<ScreenshotInfo>();
        }
    }
}
