/*
 * Drives the EPG program detail screen. The first updateDetail call wires the header controls and
 * builds the tab titles and pager. Every call, that first one included, reloads the poster when
 * the program's poster address has changed, rebinds the channel controls and refreshes the visible
 * tab's fragment. All data comes from the activity's program, channel and mediaInfos fields, read
 * when each action runs. Listeners and callbacks elsewhere in the package reach the private
 * actions (page switch, IR channel change, phone playback, cast to TV, poster blur) through the
 * static access methods.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.EpgDetail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evlerio.airkan.common.aidl.ParcelDeviceData;
import com.evlerio.flvuk.remotecontroller.R;
import com.evlerio.phone.remotecontroller.widget.PagerTitleV2;
import com.xiaomi.mitv.epg.model.Channel;
import com.xiaomi.mitv.phone.assistant.AssistantConfig;
import com.xiaomi.mitv.phone.assistant.utils.VideoUtil;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.pulltozoom.PullToZoomLayout;
import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;
import com.xiaomi.mitv.phone.remotecontroller.epg.ChannelManager;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.MyTextView;
import com.xiaomi.mitv.phone.remotecontroller.milink.AirkanManager;
import com.xiaomi.mitv.phone.remotecontroller.milink.activity.MiWifiRCActivity;
import com.xiaomi.mitv.phone.remotecontroller.utils.StbBindDialogs;
import com.xiaomi.mitv.phone.remotecontroller.utils.UiUtils;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageConfig;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageLoader;
import com.xiaomi.mitv.social.ResultCallback;

import java.util.ArrayList;

import miui.util.ImageUtils;
import miui.video.MiVideoUtils;

/**
 * Pull-to-zoom detail screen. The header holds a sharp poster, a blurred poster and the channel
 * controls; the content holds a three-tab pager. setActivity must run before the first
 * updateDetail call, because the first call builds the adapter from the activity's
 * fragment manager.
 */
public class EpgDetailPullLayout extends PullToZoomLayout {
    /**
     * Null until setActivity runs. The first updateDetail still builds TabPagerAdapter, whose
     * constructor dereferences this field, so a missing activity there throws
     * NullPointerException. After that, updateDetail skips the content refresh while it is null.
     */
    EPGDetailActivityV53 activity;

    /**
     * Turns true at the end of the first updateDetail setup block, so the header wiring, tab views
     * and adapter are created exactly once.
     */
    private boolean initialized = false;
    /**
     * Address of the last poster handed to loadPoster, compared with program.poster so an
     * unchanged poster is not fetched and blurred again on every update.
     */
    private String currentPoster = null;
    private ImageView bgPoster;
    private ImageView realPoster;
    private View contentView;
    private View headerView2;
    protected ViewPager contentPager;
    protected PagerTitleV2 pagerTitle;
    private TabPagerAdapter pagerAdapter;

    public EpgDetailPullLayout(Context context) {
        super(context);
    }

    public EpgDetailPullLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setActivity(EPGDetailActivityV53 detailActivity) {
        activity = detailActivity;
    }

    /**
     * Its constructor attaches the adapter to contentPager as both adapter and page listener, so
     * contentPager must be assigned before construction.
     */
    public final class TabPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
        /**
         * Keyed by page position and filled only in getItem. A position whose fragment has not
         * been created through getItem reads as null, which is why every reader checks for null.
         */
        SparseArray<BaseEpgDetailFragment> fragments = new SparseArray<BaseEpgDetailFragment>();

        public TabPagerAdapter() {
            super(activity.getSupportFragmentManager());
            contentPager.setAdapter(this);
            contentPager.addOnPageChangeListener(this);
        }

        /**
         * Calls onStop directly on each fragment this adapter has recorded, skipping null entries.
         * It is reached only through stopTabFragments.
         */
        private void stopFragments() {
            if (fragments != null) {
                for (int i = 0; i < fragments.size(); i++) {
                    BaseEpgDetailFragment fragment = fragments.valueAt(i);
                    if (fragment != null) {
                        fragment.onStop();
                    }
                }
            }
        }


        /**
         * Refreshes only the fragment at the pager's current item, and only while it is resumed,
         * so a fragment that is not yet shown is not asked to load.
         */
        public void refreshCurrentFragment() {
            if (fragments != null) {
                BaseEpgDetailFragment fragment = fragments.get(contentPager.getCurrentItem());
                if (fragment != null
                        && fragment.isResumed()) {
                    fragment.refreshData();
                }
            }
        }


        @Override
        public int getCount() {
            // Must match the three cases in getItem and the three titles built in
            // updateDetail.
            return 3;
        }

        @Override
        public Fragment getItem(int position) {
            // Any position outside 0 to 2 leaves this null, and null is then stored and returned;
            // getCount of 3 keeps the pager inside that range.
            BaseEpgDetailFragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new EpgChannelDetailFragment();
                    break;
                case 1:
                    fragment = new EpgDetailInfoFragment();
                    break;
                case 2:
                    fragment = new EpgCommentFragment();
                    break;
            }
            fragments.put(position, fragment);
            return fragment;
        }


        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Forwards the page index and pixel offset so the title indicator follows the finger
            // during a swipe.
            pagerTitle.moveIndicator(position, positionOffsetPixels);
        }

        /**
         * Unlike refreshCurrentFragment, this refreshes the newly selected fragment without
         * checking that it is resumed. It then shows the comment bar only when position is 2; the
         * cast and call sit inside a try, so any exception is logged.
         */
        @Override
        public void onPageSelected(int position) {
            pagerTitle.setCurrentTab(position);
            if (fragments != null && fragments.get(position) != null) {
                fragments.get(position).refreshData();
            }
            try {
                // Position 2 is the comments tab. Its comment input bar is visible only while that
                // tab is selected.
                EpgCommentFragment commentFragment = ((EpgCommentFragment) fragments.get(2));
                if (commentFragment != null) {
                    commentFragment.setLoadingVisible(position == 2);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }


    /**
     * posterView gets the poster with a placeholder; backgroundView is handed to the load callback.
     */
    private static void loadPoster(Context context, String image_url, ImageView posterView, ImageView backgroundView) {

        // The placeholder shows in posterView until the image arrives. backgroundView is only
        // passed to ImageLoadCallback, and this method does not touch it.
        ImageConfig.Builder builder = ImageLoader.request(context).load(image_url);
        builder.placeholderRes = R.drawable.pic_poster_defalt;
        builder.callback = new ImageLoadCallback(context, backgroundView);
        builder.into(posterView);
    }

    /**
     * Converts the drawable to a bitmap, blurs it with radius 80 into a new ARGB_8888 bitmap of
     * the same size, shows the blurred copy and then recycles the source. A null drawable does
     * nothing, and an exception is logged with the view left as it was.
     */
    private static void setBlurredImage(Drawable originalDrawable, ImageView v) {
        if (originalDrawable != null) {
            try {
                final Bitmap originBitmap = UiUtils.drawableToBitmap(originalDrawable);
                final Bitmap fastBlurBitmap = Bitmap.createBitmap(originBitmap.getWidth(), originBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                ImageUtils.fastBlur(originBitmap, fastBlurBitmap, 80);
                v.setImageBitmap(fastBlurBitmap);
                originBitmap.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Static entry points used by the listener and callback classes of this package.
    static void accessBlurPosterIfLoaded(ImageView view, boolean success, Object drawable) {
        blurPosterIfLoaded(view, success, drawable);
    }

    static void accessSetCurrentPage(EpgDetailPullLayout layout, int currentPage) {
        layout.setCurrentPage(currentPage);
    }

    static void accessHandleChannelClick(EpgDetailPullLayout layout, Channel channel) {
        layout.handleChannelClick(channel);
    }

    static void accessPlayOnTv(EpgDetailPullLayout layout) {
        layout.playOnTv();
    }

    static void accessPlayChannel(EpgDetailPullLayout layout, Channel channel) {
        layout.playChannel(channel);
    }

    /**
     * Hands the channel's phone_id to MiVideoUtils.play. setChannel installs the listener that
     * leads here only when that id is non-empty and supported.
     */
    private void playChannel(Channel channel) {
        MiVideoUtils.play(activity, channel.phone_id);
    }

    /**
     * Checks run in order. Without a valid device the bind dialog opens; with a valid device but
     * an empty lineupId the malfunction dialog opens. Only when both pass is the IR command sent,
     * and that path reads activity.program._id, so program must be set.
     */
    private void handleChannelClick(Channel channel) {
        if (!DeviceModelManager.getInstance().isCurrentDeviceValid()) {
            StbBindDialogs.showBindStbSecondDialog(activity);
        } else if (TextUtils.isEmpty(DeviceModelManager.getInstance().lineupId)) {
            StbBindDialogs.showEpgMalfunctionDialog(activity);
        } else {
            ChannelManager.sendChannelIr(channel, activity.program._id);
        }
    }

    /**
     * Before the first updateDetail, contentPager is null; the resulting NullPointerException is
     * caught and logged, and no page changes.
     */
    private void setCurrentPage(int currentPage) {
        try {
            contentPager.setCurrentItem(currentPage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the same blur steps as setBlurredImage, but only when success is true. The Drawable
     * cast sits outside the try, so callers must pass a Drawable or null.
     */
    private static void blurPosterIfLoaded(ImageView view, boolean success, Object drawable) {
        if (success) {
            Drawable loaded = (Drawable) drawable;
            if (loaded != null) {
                try {
                    final Bitmap origin = UiUtils.drawableToBitmap(loaded);
                    final Bitmap out = Bitmap.createBitmap(origin.getWidth(), origin.getHeight(), Bitmap.Config.ARGB_8888);
                    ImageUtils.fastBlur(origin, out, 80);
                    view.setImageBitmap(out);
                    origin.recycle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Does nothing until updateDetail has created the adapter.
     */
    private void stopTabFragments() {
        if (pagerAdapter != null) {
            pagerAdapter.stopFragments();
        }
    }

    /**
     * Repeats the header part of updateDetail's first-call setup: the poster views, the drag
     * margin, the change-channel visibility and the cast button listener.
     */
    private void setUpHeader() {

        headerView2 = getHeaderView();
        bgPoster = (ImageView) headerView2.findViewById(R.id.bg_poster);
        realPoster = (ImageView) headerView2.findViewById(R.id.real_poster);
        if (AppConfig.isNotch()) {
            setDragMarginTop(getResources().getDimensionPixelOffset(R.dimen.actionbar_height) + UiUtils.getStatusBarHeight() - getResources().getDimensionPixelOffset(R.dimen.margin_17));
        } else
            setDragMarginTop(getResources().getDimensionPixelOffset(R.dimen.actionbar_height) + getResources().getDimensionPixelOffset(co.ralderia.sensy.R.dimen.system_status_bar_height));
        if (AppConfig.isShowIrFunction())
            findViewById(R.id.btn_change_channel).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.btn_change_channel).setVisibility(View.INVISIBLE);
        findViewById(R.id.btn_cast_screen).setOnClickListener(HeaderClickListener.of(this));
    }

    /**
     * There are three outcomes. With no connected device it records code 99 and shows the
     * no-device toast. With a device but no media infos it records 100 and shows the no-video
     * toast. Otherwise it starts playback, and the callback records -1 on success or the returned
     * status on error. resetStats runs before each trackEpgError call.
     */
    private void playOnTv() {
        Analytics2.resetStats();
        Analytics2.getGameCount();
        // A connection here means only that AirkanManager reports a non-null connected device.
        boolean connected = (AirkanManager.getInstance().getConnectedDevice() != null) ? true : false;
        if (connected) {
            if (activity.mediaInfos != null && activity.mediaInfos.size() > 0) {
                VideoUtil.playUdtVideo(activity, activity.mediaInfos, new ResultCallback() {
                    @Override
                    public void onSuccess(String responseObject, byte[] responseBytes) {
                        Log.e("enterVideo", "enter video success");
                        Analytics2.resetStats();
                        Analytics2.trackEpgError(-1);

                        AssistantConfig.getInstance();
                        ParcelDeviceData parcelDeviceData = AssistantConfig.getMilinkDevice();
                        Intent intent = new Intent(getContext(), MiWifiRCActivity.class);
                        // SINGLE_TOP reuses MiWifiRCActivity if it is already on top instead of
                        // stacking a second copy.
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        if (parcelDeviceData != null) {
                            intent.putExtra("mac", parcelDeviceData.token);
                        } else {
                            // With no Milink device stored, the "mac" extra is still present but
                            // holds an empty string.
                            intent.putExtra("mac", "");
                        }
                        activity.startActivity(intent);
                    }

                    @Override
                    public void onError(int status, String message) {
                        Log.e("enterVideo", "enter video failed:" + status + ",msg:" + message);
                        Analytics2.resetStats();
                        Analytics2.trackEpgError(status);
                        // Statuses 101 and 103 both show the no-video tip; every other status
                        // shows the TV-not-responding tip.
                        if (status == 101) {
                            Toast.makeText(activity, R.string.epg_no_video_tips,
                                    Toast.LENGTH_SHORT).show();
                        } else if (status == 103) {
                            Toast.makeText(activity, R.string.epg_no_video_tips,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity, R.string.tv_noresponse_tips,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } else {
                Analytics2.resetStats();
                Analytics2.trackEpgError(100);
                Toast.makeText(activity, R.string.epg_no_video_tips,
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            Analytics2.resetStats();
            Analytics2.trackEpgError(99);
            Toast.makeText(activity, R.string.no_milink_device,
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A null channel leaves all header views as they were. An empty number hides both the number
     * and the change-channel button, so no IR listener is installed; an empty name hides the name.
     */
    private void setChannel(Channel channel) {

        if (channel != null) {
            if (!TextUtils.isEmpty(channel.number)) {
                ((TextView) findViewById(R.id.channel_number)).setText(channel.number);
                findViewById(R.id.btn_change_channel).setOnClickListener(ChannelClickListener.of(this, channel));
            } else {
                findViewById(R.id.channel_number).setVisibility(View.INVISIBLE);
                findViewById(R.id.btn_change_channel).setVisibility(View.INVISIBLE);
            }
            if (!TextUtils.isEmpty(channel.name)) {
                ((TextView) findViewById(R.id.channel_name)).setText(channel.name);
            } else {
                findViewById(R.id.channel_name).setVisibility(View.INVISIBLE);
            }
            // Phone playback is offered only when phone_id is non-empty and MiVideoUtils supports
            // it. In the else branch the poster's listener is cleared and the poster is hidden
            // from accessibility, so nothing left from an earlier channel stays tappable.
            if (!TextUtils.isEmpty(channel.phone_id) && MiVideoUtils.isSupportTVLiveIntent(channel.phone_id)) {
                headerView2.findViewById(R.id.btn_phone_play).setVisibility(View.VISIBLE);
                realPoster.setOnClickListener(PlayChannelClickListener.create(this, channel));
                realPoster.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                realPoster.setContentDescription(getContext().getString(R.string.play_mi_video));
            } else {
                headerView2.findViewById(R.id.btn_phone_play).setVisibility(View.GONE);
                realPoster.setOnClickListener(null);
                realPoster.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            }
        }
    }

    public final void updateDetail() {


        // Header wiring, tab creation and adapter setup happen only on the first call; later calls
        // go straight to the refresh below.
        if (!initialized) {
            headerView2 = getHeaderView();
            bgPoster = (ImageView) headerView2.findViewById(R.id.bg_poster);
            realPoster = (ImageView) headerView2.findViewById(R.id.real_poster);
            if (AppConfig.isNotch()) {
                // With a notch the real status bar height is added and margin_17 subtracted. For
                // example, with an action bar of 144 px, a status bar of 72 px and margin_17 of 51
                // px, the top is 144 + 72 - 51 = 165 px.
                setDragMarginTop(getResources().getDimensionPixelOffset(R.dimen.actionbar_height) + UiUtils.getStatusBarHeight() - getResources().getDimensionPixelOffset(R.dimen.margin_17));
            } else
                setDragMarginTop(getResources().getDimensionPixelOffset(R.dimen.actionbar_height) + getResources().getDimensionPixelOffset(co.ralderia.sensy.R.dimen.system_status_bar_height));
            if (AppConfig.isShowIrFunction())
                findViewById(R.id.btn_change_channel).setVisibility(View.VISIBLE);
            else
                findViewById(R.id.btn_change_channel).setVisibility(View.INVISIBLE);
            findViewById(R.id.btn_cast_screen).setOnClickListener(HeaderClickListener.of(this));

            contentView = getContentView();
            pagerTitle = (PagerTitleV2) contentView.findViewById(R.id.pager_title);
            pagerTitle.setTabInterval(R.dimen.margin_220);

            int paddingLeft = getResources().getDimensionPixelSize(R.dimen.margin_72);
            int paddingRight = getResources().getDimensionPixelSize(R.dimen.margin_6);
            pagerTitle.setTabPadding(paddingLeft, paddingRight);
            pagerTitle.bringToFront();

            contentPager = (ViewPager) contentView.findViewById(R.id.content_pager);
            // Must follow the contentPager assignment above, because the adapter's constructor
            // calls setAdapter and addOnPageChangeListener on it.
            pagerAdapter = new TabPagerAdapter();

            ArrayList<View> tabs = new ArrayList<View>();
            int default_margin = getResources().getDimensionPixelSize(R.dimen.margin_40);
            int[] nameArray = {R.string.channel, R.string.app_detail_info, R.string.app_detail_comments};
            // Three tabs, one per nameArray entry, in the same order as the fragments returned by
            // getItem.
            for (int i = 0; i < 3; i++) {
                MyTextView view = (MyTextView) View.inflate(getContext(), R.layout.my_text_view, null);
                // The bottom padding is 9 px less than the top. With margin_40 at 120 px, the top
                // is 120 and the bottom is 111.
                view.setPadding(0, default_margin, 0, default_margin - 9);
                view.setText(nameArray[i]);
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                tabs.add(view);
            }
            // Marks the first title selected to match the pager's starting item 0, since
            // onPageSelected does not fire for the initial page.
            tabs.get(0).setSelected(true);
            pagerTitle.setTabs(tabs);
            pagerTitle.setOnPagerTitleListener(new TabTitleListener(this));

            initialized = true;
        }
        if (activity != null) {
            // A poster loads when there is one and it differs from currentPoster, or when nothing
            // has loaded yet. For example, with currentPoster "a", a program poster of "a" is
            // skipped, while "b" is loaded and stored.
            if (activity.program != null && activity.program.poster != null && (currentPoster == null || currentPoster.length() == 0 || !currentPoster.equals(activity.program.poster))) {
                currentPoster = activity.program.poster;
                loadPoster(activity, activity.program.poster, realPoster, bgPoster);
            }
            setChannel(activity.channel);
            // pagerAdapter is non-null here, because the setup block above always creates it
            // before initialized turns true.
            pagerAdapter.refreshCurrentFragment();
        }
    }

}
