/*
 * Builds a grid of square media tiles from a Block's items inside a LinearFrame, placing each tile
 * with absolute margins computed from its column and row index. applyBlock must run first, because
 * it chooses the tile layout, sizes, spacing and tiles per row from the block's UI type, and
 * initWithBlock reads them when it creates and positions the tiles. Each MediaItemView fills in
 * its own poster, title, subtitle and hint in bind, which it queues with post when it is
 * constructed. reset binds again any tile whose loaded flag is still false. The grid's total
 * height accumulates in a lazily created Dimens whose width is the screen width.
 */
package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.display.ChannelSwitcher;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.model.Block;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.model.DisplayItem;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageConfig;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageLoader;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * getDimens reports this grid's size as a DimensProvider, and reset serves as the VoidCallback
 * entry point that binds tiles not yet loaded.
 */
public class GridMediaBlockViewForSquare<T> extends LinearBaseCardView implements DimensProvider, VoidCallback {

    /**
     * Tiles per row, so i % rowCount gives the column and i / rowCount the row; applyBlock sets it
     * only for UI type 100413, falling back to 2 when the block supplies 0.
     */
    private int rowCount = 0;
    /**
     * Tiles are held weakly and appended in item order, so index i here matches block.items index
     * i.
     */
    private ArrayList<WeakReference<MediaItemView>> childMediaViews = new ArrayList<>();
    private int itemLayoutRes;
    private int itemWidth;
    private int itemHeight;
    private int horizontalSpacing;
    private int verticalSpacing;
    private int textHeight;
    private int imageHeight;
    private int imageWidth;
    private Block<T> block;
    private View contentView;
    /**
     * Created on first getDimens call and then returned as the same object, so callers that change
     * its height change this view's reported size.
     */
    private DimensProvider.Dimens dimens;

    /**
     * Only this constructor builds content; the AttributeSet constructor leaves block null and
     * adds no tiles.
     */
    public GridMediaBlockViewForSquare(Context context, Block<T> block) {
        super(context, null, 0);
        initWithBlock(context, block);
    }

    public GridMediaBlockViewForSquare(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initWithBlock(final Context context, final Block<T> block) {
        applyBlock(block);
        this.block = block;
        // With a non-null root, View.inflate attaches quick_navigation to this view and returns
        // this view, so contentView.findViewById searches the inflated children.
        contentView = View.inflate(getContext(), R.layout.quick_navigation, this);
        childMediaViews.clear();
        System.currentTimeMillis();
        LinearFrame metroLayout = (LinearFrame) contentView.findViewById(R.id.metrolayout);
        for (int i = 0; i < block.items.size(); i++) {
            final DisplayItem item = block.items.get(i);
            getTag(R.integer.picasso_tag);
            MediaItemView mediaItemView = new MediaItemView(
                    context, item, itemLayoutRes, imageWidth, imageHeight, textHeight);
            TextView tvBtnStartTime = (TextView) mediaItemView.findViewById(R.id.btn_start_time);
            TextView btnChangeChannel = (TextView) mediaItemView.findViewById(R.id.btn_change_channel);
            // A false play_time_hide marks a live item: it shows the start time and hides the
            // change-channel button; otherwise the time is hidden and ChannelSwitcher decides
            // whether the button shows.
            boolean isMilive = !item.target.params.play_time_hide();
            if (isMilive) {
                tvBtnStartTime.setVisibility(View.VISIBLE);
                if (btnChangeChannel != null) {
                    btnChangeChannel.setVisibility(View.INVISIBLE);
                }
                long startLong = item.target.params.program_start_time() ;  //时间戳精确到秒，*1000精确到毫秒
                // Example: a value of 3600 becomes 3,600,000 ms; the formatter then prints it as
                // hours and minutes in the device's default time zone, and Locale.US keeps the
                // digits ASCII.
                Date date = new Date(startLong * 1000L);
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
                tvBtnStartTime.setText(sdf.format(date));
            } else {
                tvBtnStartTime.setVisibility(View.INVISIBLE);
                if (btnChangeChannel != null) {
                    boolean shouldShow = ChannelSwitcher.shouldShowChangeChannel(item);
                    if (!shouldShow) {
                        btnChangeChannel.setVisibility(View.INVISIBLE);
                    } else {
                        btnChangeChannel.setVisibility(View.VISIBLE);
                    }
                    // Clicking the button hands the item to ChannelSwitcher.changeChannel through
                    // launchItem.
                    btnChangeChannel.setOnClickListener(v -> launchItem(item));
                }
            }
            childMediaViews.add(new WeakReference<>(mediaItemView));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    itemWidth,
                    itemHeight);
            // A gap is counted column+1 times, so even the first column sits one horizontalSpacing
            // in; e.g. with 2 per row, i = 3 is column 1 and starts at paddingStart + itemWidth +
            // 2 * horizontalSpacing.
            params.setMarginStart(getPaddingStart() + itemWidth * (i % rowCount) + horizontalSpacing * (i % rowCount + 1));
            // Row 0 has no spacing above it; e.g. with 2 per row, i = 3 is row 1, giving
            // paddingTop + itemHeight + verticalSpacing.
            params.topMargin = getPaddingTop() + itemHeight * (i / rowCount) + verticalSpacing * (i / rowCount);
            metroLayout.addView(mediaItemView, params);
        }
        // This local shadows the field and holds the row count, rounded up: 5 items at 2 per row
        // gives (5 + 1) / 2 = 3 rows.
        int rowCount = (block.items.size() + this.rowCount - 1) / this.rowCount;
        Dimens dimens = getDimens();
        // Height grows by one item plus one vertical gap per row, and the margin_15 dimension is
        // then subtracted; 3 rows give 3 * (itemHeight + verticalSpacing) - margin_15 on top of
        // the prior height.
        dimens.height += rowCount * (itemHeight + verticalSpacing );
        getDimens().height = getDimens().height - getResources().getDimensionPixelSize(R.dimen.margin_15);
        GridMediaBlockView.class.getName();
    }

    /**
     * Only UI type 100413 sets the sizes, layout and tiles per row; every other type, including
     * 412 and 414, keeps the zero field defaults, with verticalSpacing set from ITEM_DIVIDE_SIZE.
     */
    private void applyBlock(Block<T> block) {
        this.block = block;
        verticalSpacing = getResources().getDimensionPixelSize(R.dimen.ITEM_DIVIDE_SIZE);
        // tab layout dimen define
        if (block.ui_type.id() == 412 || block.ui_type.id() == 414) {
            // these types keep the default dimensions
        } else if (block.ui_type.id() == 100413){
            rowCount = block.ui_type.row_count();
            if (rowCount == 0) {
                rowCount = 2;
            }
            // 81 is a raw pixel value, not a dimension resource, and is passed to every tile as
            // its text height.
            this.textHeight = 81;
            this.itemLayoutRes = R.layout.tab_media_land_square;
            this.itemWidth = getResources().getDimensionPixelSize(R.dimen.channel_media_view_image_width);
            this.itemHeight = getResources().getDimensionPixelSize(R.dimen.channel_media_view_height_square);
            this.imageWidth = getResources().getDimensionPixelSize(R.dimen.channel_media_view_image_width);
            // The image is square: its height equals the image width dimension.
            this.imageHeight = imageWidth;
            float baseFontScale = getResources().getConfiguration().fontScale;
            if (baseFontScale - 1.0 > 0) {
                // Only scales above 1.0 add height: 1.15 adds (0.15 * 100), truncated to 15 px by
                // the compound assignment, to both itemHeight and textHeight.
                this.itemHeight += ((baseFontScale - 1.0) * 100);
                this.textHeight += ((baseFontScale - 1.0) * 100);
            }
            this.horizontalSpacing = getResources().getDimensionPixelSize(R.dimen.margin_40);
            this.verticalSpacing = getResources().getDimensionPixelSize(R.dimen.margin_34);
            // The padding set here is read back through getPaddingStart and getPaddingTop when
            // initWithBlock computes each tile's margins.
            setPadding(getResources().getDimensionPixelSize(R.dimen.margin_5), 0, 0, getResources().getDimensionPixelSize(R.dimen.margin_15));
        }
    }

    void launchItem(DisplayItem item) {
        ChannelSwitcher.changeChannel(getContext(), item);
    }

    /**
     * Returns the default display's width in pixels; getDimens uses it as the grid's width.
     */
    private int getScreenWidth() {
        WindowManager manager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        return manager.getDefaultDisplay().getWidth();
    }

    @Override
    public final void reset() {
        // Tiles already marked loaded are skipped; a failing bind is printed and the loop moves on
        // to the next tile.
        for (int i = 0; i < childMediaViews.size(); ++i) {
            MediaItemView child = childMediaViews.get(i).get();
            if (child.isLoaded()) {
                continue;
            }
            try {
                child.bind();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public ArrayList<WeakReference<MediaItemView>> getChildMediaViews() {
        return childMediaViews;
    }

    @Override
    public Dimens getDimens() {
        // The first call fixes the width at the screen width and starts the height at 0;
        // initWithBlock then adds the rows' height.
        if (null == dimens) {
            dimens = new Dimens();
            dimens.width = getScreenWidth();
            dimens.height = 0;
        }
        return dimens;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.e("GridMediaBlockView", "onDetachedFromWindow");
    }

    /**
     * One tile: it inflates its layout into itself as a vertical LinearLayout and, in bind, fills
     * in the poster image, texts, click handlers and hint for its DisplayItem.
     */
    public static final class MediaItemView extends LinearLayout {

        OnLongClickListener longClickListener;
        DisplayItem item;
        int imageWidth;
        int imageHeight;
        int textHeight;
        int layoutRes;
        Handler handler;
        /**
         * Set true at the start of bind, so a bind that later throws still counts as loaded for
         * reset.
         */
        boolean loaded = false;
        private ImageView poster;
        private OnItemSelectListener itemSelectListener;
        /**
         * A plain Object, not an Integer, so bind's priority check falls through to the branch
         * that uses NORMAL priority.
         */
        private Object tag = new Object();

        /**
         * With a null item nothing is inflated and poster stays null; otherwise bind is queued
         * with post, so it runs later on the UI thread, wrapped by loadImageSafely.
         */
        public MediaItemView(Context context, DisplayItem item, int layoutRes, int imageWidth, int imageHeight, int textHeight) {
            super(context);
            this.item = item;
            if (this.item != null) {
                setOrientation(LinearLayout.VERTICAL);
                this.imageWidth = imageWidth;
                this.imageHeight = imageHeight;
                this.textHeight = textHeight;
                this.layoutRes = layoutRes;
                initPoster();
                post(() -> loadImageSafely());
            }
        }

        /**
         * Unlike bind, the last non-empty part wins, in the order left, mid, right: with left "a"
         * and right "b" it returns prefix + "b"; it returns null when all three are empty, and
         * item.hint must not be null.
         */
        private static String buildHintText(final DisplayItem item) {
            String hintText = null;
            if (!TextUtils.isEmpty(item.hint.left())) {
                hintText = item.hint.getPrefix() + item.hint.left();
            }
            if (!TextUtils.isEmpty(item.hint.mid())) {
                hintText = item.hint.getPrefix() + item.hint.mid();
            }
            if (!TextUtils.isEmpty(item.hint.right())) {
                hintText = item.hint.getPrefix() + item.hint.right();
            }
            return hintText;
        }

        /**
         * Returns false when no listener is set, so the long press is not consumed.
         */
        boolean onItemLongClick(View v) {
            return longClickListener != null && longClickListener.onLongClick(v);
        }

        /**
         * Replaces the item and refreshes every bound view from it at once.
         */
        private void setItem(DisplayItem item) {
            this.item = item;
            bind();
        }

        private boolean isLoaded() {
            return loaded;
        }

        private void initPoster() {
            // The Handler binds to the looper of the thread that constructs the tile.
            handler = new Handler();
            LayoutInflater.from(getContext()).inflate(layoutRes, this);
            poster = (ImageView) findViewById(R.id.poster);
        }

        void launchAndToast() {
            BaseCardView.handleItemClick(getContext(), item);
            Toast.makeText(getContext(), R.string.launch_milive_tips, Toast.LENGTH_SHORT).show();
        }

        /**
         * Exceptions are printed instead of thrown, so a bad item cannot escape the runnable
         * posted from the constructor.
         */
        void loadImageSafely() {
            try {
                bind();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Computes the static baseHeight once for all tiles: 76 plus (fontScale - 1) * 100 when
         * the scale exceeds 1, e.g. 76 + 20 = 96 at scale 1.2.
         */
        private void getDimens() {
            if (baseHeight == -1) {
                baseHeight = 76;
                float baseFontScale = getResources().getConfiguration().fontScale;
                if (baseFontScale - 1.0 > 0) {
                    baseHeight += ((baseFontScale - 1.0) * 100);
                }
            }
        }

        public final void bind() {
            getDimens();

            loaded = true;
            // 设置内容
            if (item.images != null && item.images.poster() != null) {
                String url = item.images.poster().url;
                ImageConfig.Priority priority = ImageConfig.Priority.NORMAL;
                if (!TextUtils.isEmpty(url)) {
                    // Priority comes from an Integer tag: below 5 is HIGH, 5 or 6 is NORMAL,
                    // anything above 6 is LOW.
                    if (tag != null && tag instanceof Integer) {
                        if (((Integer) tag).intValue() < 5) {
                            priority = ImageConfig.Priority.HIGH;
                        } else if (((Integer) tag).intValue() >= 5 && ((Integer) tag).intValue() <= 6) {
                            priority = ImageConfig.Priority.NORMAL;
                        } else {
                            priority = ImageConfig.Priority.LOW;
                        }
                        // The old drawable is cleared before the new request, so a rebound tile
                        // does not show the previous image while loading.
                        poster.setImageDrawable(null);
                        ImageConfig.Builder request = ImageLoader.request(getContext()).load(url);
                        request.priority = priority;
                        request.transform = false;
                        request.transform = false;
                        request.into(poster);
                    } else {
                        poster.setImageDrawable(null);
                        ImageConfig.Builder request = ImageLoader.request(getContext()).load(url);
                        request.priority = priority;
                        request.transform = false;
                        request.transform = false;
                        request.into(poster);
                    }
                } else {
                    // An empty URL still goes through the loader, with a null source and
                    // poster_default as the placeholder.
                    ImageConfig.Builder request = ImageLoader.request(getContext()).load(null);
                    request.placeholderRes = R.drawable.poster_default;
                    request.into(poster);
                }
                if (item.title != null) {
                    poster.setContentDescription(item.title);
                } else {
                    poster.setContentDescription("");
                }
            }

            TextView title = (TextView) findViewById(R.id.media_title_text);
            // Title and subtitle change only when both the view and the text exist, so a null text
            // leaves the old text in place.
            if (null != title && item.title != null) {
                title.setText(item.title);
            }

            TextView des = (TextView) findViewById(R.id.media_subtitle_text);
            if (null != des && item.sub_title != null) {
                des.setText(item.sub_title);
            }


            //利用ImageView的posivite和 LongClickListener
            poster.setOnClickListener(v -> launchAndToast());

            poster.setOnLongClickListener(v -> onItemLongClick(v));
            TextView hintv = (TextView) findViewById(R.id.media_hint_textview);
            // When all three hint parts are empty the hint view keeps its existing text.
            if (hintv != null && item != null && item.hint != null) {
                // The first non-empty part wins, in the order left, mid, right.
                if (!TextUtils.isEmpty(item.hint.left())) {
                    hintv.setText(item.hint.getPrefix() + item.hint.left());
                } else if (!TextUtils.isEmpty(item.hint.mid())) {
                    hintv.setText(item.hint.getPrefix() + item.hint.mid());
                } else if (!TextUtils.isEmpty(item.hint.right())) {
                    hintv.setText(item.hint.getPrefix() + item.hint.right());
                }
            }
            // The poster id must resolve to a PressImageView in the item layout, or this cast
            // throws.
            PressImageView pressImageView = (PressImageView) findViewById(R.id.poster);
            pressImageView.setNoMask(true);
        }

        public interface OnItemSelectListener {

            void onItemSelected();
        }

        @Override
        protected final void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            Log.e("GridMediaBlockView", "MediaItemView onDetachedFromWindow");
        }

        public final void setOnItemLongClick(OnLongClickListener l) {
            this.longClickListener = l;
        }

        public final void setOnItemSelectListener(OnItemSelectListener l) {
            this.itemSelectListener = l;
        }

        /**
         * Shared by all tiles; -1 marks it as not yet computed by getDimens.
         */
        static int baseHeight = -1;
    }
}
