/*
 * A home-screen card that shows the channel history as a row of poster icons and keeps that row up
 * to date. getDensityUnit builds the row and registers a RefreshListener with
 * ChannelHistoryManager. On each history change the listener schedules a delayed rebuild on
 * refreshHandler, which calls doNothing to recreate the icons. Detaching from the window
 * unregisters the listener and drops any pending rebuild. Attaching again re-registers it only if
 * it had been registered before.
 */
package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evlerio.flvuk.remotecontroller.R;
import com.evlerio.util.DeviceUtil;
import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;
import com.xiaomi.mitv.phone.remotecontroller.epg.ChannelHistoryManager;
import com.xiaomi.mitv.phone.remotecontroller.epg.ChannelManager;
import com.xiaomi.mitv.phone.remotecontroller.epg.def.ChannelHistory;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageConfig;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;


public class FavoriteChannelView extends BaseCardView implements DimensProvider {

    private View historyView;
    /**
     * Static, so every instance in the process shares the first computed size, with width taken
     * from whichever context asked first.
     */
    private static Dimens dimensCache;
    public RefreshListener listener;
    /**
     * Set on detach when the listener was registered, so the next attach restores the registration
     * instead of leaving the card stale.
     */
    private boolean reRegisterOnAttach;


    public FavoriteChannelView(Context context) {
        this(context, null, 0);
        // Only this constructor creates the listener and the history view; the three-argument
        // constructor leaves listener and historyView null.
        listener = new RefreshListener(this);
        initView();
    }

    public FavoriteChannelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    static void deleteChannel(View view) {
        try {
            // The view's tag must hold the channel name string set in doNothing. A non-string tag
            // or any failure in the calls below is printed and swallowed.
            String name = (String) view.getTag();
            String number = ChannelManager.numberForName(name);
            ChannelManager.sendCustomChannelIr(number);
            Analytics2.resetStats().trackChannelHistory(name);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    public static final class RefreshListener implements ChannelHistoryManager.HistoryListener {
        /**
         * Held weakly so the manager's listener list does not keep a detached card alive.
         */
        private final WeakReference<FavoriteChannelView> viewRef;

        public RefreshListener(FavoriteChannelView view) {
            viewRef = new WeakReference<FavoriteChannelView>(view);
        }

        @Override
        public final void onHistoryChanged() {
            FavoriteChannelView view = viewRef.get();
            if (view != null) {
                // Removing the pending message first debounces bursts. For example, changes at 0 s
                // and 2 s lead to a single rebuild at 5 s.
                view.refreshHandler.removeMessages(REFRESH);
                view.refreshHandler.sendEmptyMessageDelayed(REFRESH, 3000);
            }
        }
    }

    private static final int REFRESH = 9001;
    /**
     * Built with no Looper argument, so it posts to the looper of the thread that creates the
     * view, and the rebuild runs on that thread.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == REFRESH) {
                doNothing();
            }
        }
    };

    private void initView() {

        setBackgroundResource(R.color.ac_mode_cool_mask);
        // Inflated with no parent, so the layout params passed to addView below decide the size
        // rather than the XML root's.
        historyView = inflate(getContext(), R.layout.home_channel_history, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        addView(historyView, params);
    }

    private void unregisterListener() {
        ChannelHistoryManager manager = ChannelHistoryManager.getInstance();
        RefreshListener current = listener;
        if (manager.listeners != null && manager.listeners.contains(current)) {
            manager.listeners.remove(current);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (reRegisterOnAttach) {
            reRegisterOnAttach = false;
            getDensityUnit();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        ChannelHistoryManager manager = ChannelHistoryManager.getInstance();
        // This must be read before unregisterListener runs, because afterwards the listener is no
        // longer in the list and the flag would always be false.
        reRegisterOnAttach = manager.listeners != null && manager.listeners.contains(listener);
        unregisterListener();
        refreshHandler.removeMessages(REFRESH);
        super.onDetachedFromWindow();
    }

    public final void doNothing() {
        LinearLayout layout = (LinearLayout) historyView.findViewById(R.id.channel_list);
        // Old icons are cleared on every call, so calling this again replaces the row rather than
        // adding duplicates.
        layout.removeAllViews();
        List<ChannelHistory.Item> history = ChannelHistoryManager.getInstance().getChannelHistoryList();
        if (history == null || history.size() == 0) {
            historyView.setVisibility(View.GONE);
        } else {
            historyView.setVisibility(View.VISIBLE);
            int length = history.size();
            for (int i = 0; i < length; i++) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                try {
                    // Every icon gets the margin_85 right margin, and the first one also gets a
                    // margin_50 left inset. A missing dimension leaves the margins at zero.
                    params.setMargins(0, 0, getResources().getDimensionPixelSize(R.dimen.margin_85), 0);
                    if (i == 0)
                        params.setMargins(getResources().getDimensionPixelSize(R.dimen.margin_50), 0, getResources().getDimensionPixelSize(R.dimen.margin_85), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                final ChannelHistory.Item item = history.get(i);

                View view = inflate(getContext(), R.layout.channel_item, null);
                ImageView channelImageView = (ImageView) view.findViewById(R.id.channel_icon);

                ImageConfig.Builder request = ImageLoader.request(getContext()).load(item.poster);
                request.placeholderRes = R.drawable.banner_default_poster;
                request.into(channelImageView);

                channelImageView.setContentDescription(item.name);
                view.setFocusable(false);
                view.setFocusableInTouchMode(false);

                // The channel name is stored as the tag so the shared click listener can tell
                // which channel was tapped.
                view.setTag(history.get(i).name);
                view.setOnClickListener(FavoriteChannelClickListener.getInstance());

                layout.addView(view, params);
            }
        }

    }

    public final void getDensityUnit() {
        doNothing();
        //实时刷新频道历史记录
        ChannelHistoryManager manager = ChannelHistoryManager.getInstance();
        RefreshListener current = listener;
        // The manager's list is created lazily here, and the contains check stops repeated calls
        // from adding the same listener twice.
        if (manager.listeners == null) {
            manager.listeners = new ArrayList<>();
        }
        if (!manager.listeners.contains(current)) {
            manager.listeners.add(current);
        }
    }

    @Override
    public Dimens getDimens() {
        if (dimensCache == null) {
            dimensCache = new Dimens();
            dimensCache.width = DeviceUtil.getScreenWidth(getContext());
            dimensCache.height = 0;
        }
        return dimensCache;
    }

}
