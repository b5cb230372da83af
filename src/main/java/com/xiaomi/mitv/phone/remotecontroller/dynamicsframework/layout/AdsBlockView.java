/*
 * Shows a swipeable banner of DisplayItem posters in a ViewPager, with a page indicator and an
 * optional title, and advances it every 8 seconds while it is on screen. bindItems builds one
 * AdBannerView per item, plus copies of the last and first items at the two ends. The page-change
 * listener jumps from a copy to the matching real page, so swiping wraps around. A rotation
 * Runnable on the shared handler moves the pager forward. doNothing starts it and getDensityUnit
 * stops it, driven by attach, detach, dragging and page selection. When loadAd delivers an AdInfo,
 * at bind time or after an EventBus AdRefreshEvent, refreshAd puts an ad item at the front of the
 * list and rebuilds the pages and the adapter.
 */
package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.evlerio.util.DeviceUtil;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.ad.AdBannerView;
import com.xiaomi.mitv.phone.remotecontroller.ad.AdDataLoader;
import com.xiaomi.mitv.phone.remotecontroller.ad.AdUtils;
import com.xiaomi.mitv.phone.remotecontroller.ad.model.AdInfo;
import com.xiaomi.mitv.phone.remotecontroller.ad.model.AdRefreshEvent;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.model.DisplayItem;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.model.Image;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.model.ImageGroup;
import com.xiaomi.mitv.phone.remotecontroller.utils.NetworkUtils2;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageConfig;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageLoader;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class AdsBlockView extends BaseCardView implements AnimationListener, DimensProvider {
    private static final String TAG4 = "AdsBlockView";
    public static final String AD_TYPE = "ad_data";
    private static boolean sLoaded = false;
    private BannerIndicateView indicator;
    ViewPager pager;
    /**
     * Pager pages in display order, including the two wrap-around copies when there is more than
     * one item; pageHolders is filled in the same order, so both lists share pager positions as
     * indexes.
     */
    ArrayList<View> pageViews = new ArrayList<View>();
    private ArrayList<ImageHolder> pageHolders = new ArrayList<ImageHolder>();
    Handler handler = new Handler();
    Runnable rotateTask = new AutoRotateTask(this);
    /**
     * Starts true so that the first doNothing call sees a paused state and posts the rotation
     * task.
     */
    boolean paused = true;
    private ArrayList<DisplayItem> items;
    private TextView titleView;

    private AdsBlockView(Context context) {
        this(context, null, 0);
    }

    public AdsBlockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdsBlockView(Context context, AttributeSet attrs, int defStyle) {
        super(context.getApplicationContext(), attrs, defStyle);
        rotateTask = new AutoRotateTask(this);
    }

    /**
     * Stores the parent under the picasso_tag key, binds the items, and registers for EventBus so
     * onEvent receives AdRefreshEvent; onDetachedFromWindow unregisters.
     */
    public AdsBlockView(Context activity, final ArrayList<DisplayItem> items, Object parent) {
        super(activity, null, 0);
        setTag(R.integer.picasso_tag, parent);
        bindItems(items);
        rotateTask = new AutoRotateTask(this);
        EventBus.getDefault().register(this);
    }

    /**
     * Builds one banner page for an item: a click passes the item to handleItemClick, and the
     * poster URL, when present, is loaded into the page's image view.
     */
    private View buildIntent(final DisplayItem item) {
        if (item == null)
            return null;
        AdBannerView v = new AdBannerView(getContext());
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleItemClick(getContext(), item);
            }
        });

        // A holder is added for every page built, copies included, so pageHolders.get(position) in
        // onPageSelected matches the pager position.
        ImageHolder holder = new ImageHolder(v.getImageView());
        pageHolders.add(holder);
        if (item.images != null && item.images.poster() != null
                && !TextUtils.isEmpty(item.images.poster().url)) {
            ImageLoader.request(getContext()).load(item.images.poster().url)
                    .into(v.getImageView());

            // The corner view is hidden by default and shown only for an ad-type item when the
            // current AdInfo has both an image URL and a corner URL.
            v.getCornerBottomView().setVisibility(View.GONE);
            if (item.type != null && item.type.equals(AD_TYPE)) {
                AdInfo adInfo = AdUtils.getInstance().currentAdInfo;
                if (adInfo != null && adInfo.getImageUrl() != null
                        && adInfo.getImageUrl().length() > 0
                        && adInfo.getCornerBottom() != null
                        && adInfo.getCornerBottom().length() > 0) {
                    ImageLoader.request(getContext()).load(adInfo.getCornerBottom())
                            .into(v.getCornerBottomView());
                    v.getCornerBottomView().setVisibility(View.VISIBLE);
                }
            }
            if (item.title != null && item.title.length() > 0) {
                v.setContentDescription(item.title);
            } else {
                v.setContentDescription("");
            }
        }
        // Returning false leaves long presses unconsumed.
        v.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });

        return v;
    }

    /**
     * Replaces the ad entry with the new AdInfo: it removes the first item of AD_TYPE, then, if
     * the info has a non-empty image URL, inserts a synthetic ad item at index 0, records the view
     * through AdUtils.trackEvent, and rebuilds pages, indicator and adapter. Any exception thrown
     * along the way is caught and discarded.
     */
    private void refreshAd(AdInfo adInfo) {
        try {
            for (DisplayItem item : items) {
                if (item.type != null && item.type.equals(AD_TYPE)) {
                    items.remove(item);
                    // Breaking right after the removal stops the for-each loop from advancing over
                    // the list it has just changed.
                    break;
                }
            }
            if (adInfo != null && adInfo.getImageUrl() != null
                    && adInfo.getImageUrl().length() > 0) {
                AdUtils.getInstance().currentAdInfo = adInfo;
                DisplayItem item = new DisplayItem();
                item.type = AD_TYPE;
                item.images = new ImageGroup();
                item.images.put("poster", new Image());
                item.images.poster().url = adInfo.getImageUrl();
                item.id = adInfo.getId();
                item.target = new DisplayItem.Target();
                item.target.action = "";
                item.target.url = "";
                item.title = getContext().getString(R.string.adv);
                items.add(0, item);
                AdUtils.trackEvent(adInfo, "VIEW");
            }
            ArrayList<DisplayItem> items = this.items;
            pageViews.clear();
            pageHolders.clear();
            // Uses the same page layout as bindItems, with the last item copied first and the
            // first item copied last, so onPageSelected's wrap logic still applies.
            if (items.size() > 1)
                pageViews.add(buildIntent(items.get(items.size() - 1)));
            for (int i = 0; i < items.size(); i++) {
                final DisplayItem item = items.get(i);
                pageViews.add(buildIntent(item));
            }

            if (items.size() > 1)
                pageViews.add(buildIntent(items.get(0)));

            indicator.setIndicateCount(items.size());
            // A new adapter is needed because BannerPagerAdapter keeps its own copy of the page
            // list and does not see the rebuilt pageViews.
            pager.setAdapter(new BannerPagerAdapter(pageViews));
            if (this.items.size() > 1)
                pager.setCurrentItem(1, false);
            else
                pager.setCurrentItem(0, false);
        } catch (Exception e) {

        }
    }

    /**
     * Keeps a reference to the given list, so later edits made by refreshAd change the caller's
     * list as well. An empty list returns before the layout is inflated, which leaves pager,
     * indicator and titleView null and installs no listener.
     */
    private void bindItems(final ArrayList<DisplayItem> ads) {
        this.items = ads;
        if (ads.size() == 0)
            return;
        View root = View.inflate(getContext(), R.layout.ads_viewflipper, this);
        pager = (ViewPager) root.findViewById(R.id.image_flipper);
        indicator = (BannerIndicateView) root.findViewById(R.id.page_indicator);
        titleView = (TextView) root.findViewById(R.id.page_title);

        // copies of the last and the first item at both ends let the pager wrap around
        if (ads.size() > 1)
            pageViews.add(buildIntent(ads.get(ads.size() - 1)));
        for (int i = 0; i < ads.size(); i++) {
            final DisplayItem item = ads.get(i);
            pageViews.add(buildIntent(item));
        }

        if (ads.size() > 1)
            pageViews.add(buildIntent(ads.get(0)));

        indicator.setIndicateCount(ads.size());
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(final int position) {
                // Maps a pager position to an item index. For example, with 3 items the pages are
                // [item2, item0, item1, item2, item0]; position 0 gives (0-1+3)%3 = 2, and
                // position 4 gives (4-1+3)%3 = 0.
                final int index = (position - 1 + items.size()) % items.size();

                // With a single item there are no copies, so position 0 maps to index 0 through
                // the same formula.
                if (pageHolders.size() > position) {
                    ImageHolder holder = pageHolders.get(position);
                    if (holder != null) {

                        if (items.get(index) != null && items.get(index).images != null
                                && items.get(index).images.poster() != null
                                && !TextUtils.isEmpty(items.get(index).images.poster().url)) {
                            Object oldId = holder.image.getTag(R.integer.tag_view_postion);
                            DisplayItem newAd = items.get(index);
                            String posterUrl = items.get(index).images.poster().url;
                            // Reloads the poster at HIGH priority each time a page is selected,
                            // including a copy page that is about to be swapped out.
                            ImageConfig.Builder request = ImageLoader.request(getContext()).load(posterUrl);
                            request.priority = ImageConfig.Priority.HIGH;
                            request.into(holder.image);
                        }

                        indicator.setCurIndex(index);

                        // Restarts rotation 200 ms after a page is selected, so auto-scrolling
                        // resumes after a drag has paused it.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                doNothing();
                            }
                        }, 200);

                        // On a copy page the pager jumps without animation to the real page. With
                        // 3 items, position 4 jumps to 1 and position 0 jumps to 3. A title is
                        // shown only when that item's ui_type.show_title() returns 1.
                        if (position == items.size() + 1) {
                            pager.setCurrentItem(1, false);
                            if (items.get(0).ui_type != null && items.get(0).ui_type.show_title() == 1)
                                titleView.setText(items.get(0).title);
                        } else if (position == 0) {
                            pager.setCurrentItem(items.size(), false);
                            if (items.get(items.size() - 1).ui_type != null && items.get(items.size() - 1).ui_type.show_title() == 1)
                                titleView.setText(items.get(items.size() - 1).title);
                        } else {
                            if (items.get(position - 1).ui_type != null && items.get(position - 1).ui_type.show_title() == 1)
                                titleView.setText(items.get(position - 1).title);
                        }
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Dragging stops rotation; any other scroll state calls doNothing, which restarts
                // it only if it was paused.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    getDensityUnit();
                } else {
                    doNothing();
                }
            }
        });
        pager.setAdapter(new BannerPagerAdapter(pageViews));
        // Position 1 is the first real item when wrap copies exist; a single item sits at position
        // 0.
        if (this.items.size() > 1)
            pager.setCurrentItem(1, false);
        else
            pager.setCurrentItem(0, false);
        // Bind time is the first point at which an ad may be requested, and it happens only after
        // pager and indicator exist, which refreshAd needs.
        loadAd();
    }

    /**
     * Rebuilds pages, holders, indicator and adapter from the given list in the same wrap-around
     * layout. The starting page is chosen from this.items rather than from the argument.
     */
    private void updateItems(final ArrayList<DisplayItem> ads) {
        pageViews.clear();
        pageHolders.clear();
        if (ads.size() > 1)
            pageViews.add(buildIntent(ads.get(ads.size() - 1)));
        for (int i = 0; i < ads.size(); i++) {
            final DisplayItem item = ads.get(i);
            pageViews.add(buildIntent(item));
        }

        if (ads.size() > 1)
            pageViews.add(buildIntent(ads.get(0)));

        indicator.setIndicateCount(ads.size());

        pager.setAdapter(new BannerPagerAdapter(pageViews));
        if (this.items.size() > 1)
            pager.setCurrentItem(1, false);
        else
            pager.setCurrentItem(0, false);
    }

    private void autoScrollNext() {

        if (paused)
            return;
        if (ViewUtils.isOnScreen(AdsBlockView.this)) {
            int curIndex = pager.getCurrentItem();
            // Advances one page, wrapping by modulo: with 5 pages, page 4 goes to 0, and with a
            // single page the result is always 0. It re-posts the task only while the view is on
            // screen and otherwise pauses.
            pager.setCurrentItem((curIndex + 1) % pageViews.size());
            handler.postDelayed(rotateTask, 8 * 1000);
        } else {
            getDensityUnit();
        }
    }

    @Override
    public AnimationListener getAnimationListener() {

        return this;
    }

    @Override
    public Dimens getDimens() {
        // Computed once and cached: the full screen width, and a height taken from the
        // media_banner_height dimension. Each page added by the adapter uses this size.
        if (dimens == null) {
            dimens = new Dimens();
            dimens.width = DeviceUtil.getScreenWidth(getContext());
            dimens.height = getResources().getDimensionPixelSize(R.dimen.media_banner_height);
        }
        return dimens;
    }

    private DimensProvider.Dimens dimens;

    @Override
    public void doNothing() {
        // Starts rotation only when paused and the pager exists. Clearing paused first stops
        // repeated calls from posting the task more than once.
        if (paused && pager != null) {
            paused = false;
            handler.postDelayed(rotateTask, 8 * 1000);
        }
    }

    @Override
    public void getDensityUnit() {
        // Sets paused and removes any pending rotation post, so the task neither runs nor re-posts
        // until doNothing is called again.
        paused = true;
        handler.removeCallbacks(rotateTask);
    }

    /**
     * Holds the view only weakly, so a pending handler post does not keep a discarded banner
     * alive; each run re-posts itself until the view is paused or off screen.
     */
    private final static class AutoRotateTask implements Runnable {
        private WeakReference<AdsBlockView> viewRef;

        public AutoRotateTask(AdsBlockView view) {
            viewRef = new WeakReference<AdsBlockView>(view);
        }

        @Override
        public void run() {
            AdsBlockView view = viewRef.get();
            if (view == null)
                return;
            if (view.paused)
                return;

            if (ViewUtils.isOnScreen(view)) {
                int curIndex = view.pager.getCurrentItem();
                view.pager.setCurrentItem((curIndex + 1) % view.pageViews.size());
                view.handler.postDelayed(view.rotateTask, 8 * 1000);
            } else {
                view.getDensityUnit();
            }
        }
    }

    private final class BannerPagerAdapter extends PagerAdapter {

        ArrayList<View> pageViews = new ArrayList<View>();

        /**
         * Copies the page references into the adapter's own list, so clearing the outer pageViews
         * later does not change this adapter's count.
         */
        BannerPagerAdapter(ArrayList<View> pageViews) {
            if (pageViews != null)
                this.pageViews.addAll(pageViews);
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            // Removes the view stored for the position rather than the passed object; the two are
            // the same because instantiateItem returns that view.
            container.removeView(pageViews.get(position));
        }

        @Override
        public int getCount() {

            return pageViews.size();
        }

        @Override
        public int getItemPosition(Object object) {

            return super.getItemPosition(object);
        }

        @Override
        public CharSequence getPageTitle(int position) {

            return "";
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = (View) pageViews.get(position);
            // A view is added only when it has no parent. Each page, copies included, is a
            // separate AdBannerView instance, so every position gets its own view.
            if (view != null && view.getParent() == null) {
                container.addView(view, new RelativeLayout.LayoutParams(getDimens().width, getDimens().height));
                view.requestLayout();
            }

            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {

            return view == object;
        }

    }

    /**
     * Wraps the loader callback so that it holds the view weakly. If the view has been collected,
     * or was null from the start, a loaded ad is dropped instead of being passed to refreshAd.
     */
    static final class AdLoadCallback {

        AdDataLoader.AdLoadCallback callback;
        WeakReference<AdsBlockView> viewRef;

        AdLoadCallback(AdsBlockView view) {
            if (view != null) {
                viewRef = new WeakReference<AdsBlockView>(view);
            }
            callback = new AdDataLoader.AdLoadCallback() {
                @Override
                public void onAdLoaded(AdInfo adInfo) {
                    if (viewRef != null && viewRef.get() != null)
                        viewRef.get().refreshAd(adInfo);
                }
            };
        }

    }

    private void loadAd() {
        // Requests an ad only when the region check passes, the network type equals 1, and AdUtils
        // reports the ad as not recently shown; the result arrives through refreshAd.
        if (AppConfig.isMainlandChinaRegion() && NetworkUtils2.getNetworkType(getContext()) == 1) {
            if (AdUtils.getInstance().isNotRecentlyShown("")) {
                AdDataLoader.load("", new AdLoadCallback(this).callback);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attaching resumes rotation; detaching below pauses it and unregisters from EventBus.
        doNothing();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
        getDensityUnit();
    }

    /**
     * Each AdRefreshEvent posted on EventBus triggers a new loadAd attempt under the same
     * conditions.
     */
    public void onEvent(final AdRefreshEvent event){
        StringBuilder sb = new StringBuilder();
        sb.append("OnEvent--> ");
        sb.append(event.type);
        loadAd();

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean handled = super.dispatchTouchEvent(event);
        // When a child handles the touch, the pager's parent is asked not to intercept, so a
        // scrolling container does not take over horizontal swipes on the banner.
        if (handled)
            pager.getParent().requestDisallowInterceptTouchEvent(true);
        return handled;
    }
}
