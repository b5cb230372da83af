/*
 * Builds a grid from a Block of DisplayItems, choosing the layout by block.ui_type.id(): 601 makes
 * icon tiles with parsed background colors, 503 makes icon-and-text cells with one-pixel dividers
 * between rows, and any other id adds nothing. The private constructor and renderBlock run the
 * same steps. Each cell is inflated, filled from its item, placed in a new MetroLayout by
 * addGridItem at a column and row, and wired to the inherited handleItemClick. getDimens()
 * supplies a fixed width and a height that starts at 0 and grows with each rendered grid, which
 * sizes the MetroLayout added to this view.
 */
package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.model.Block;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.model.DisplayItem;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.ui.PressRelativeLayout;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageConfig;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageLoader;

public class TableIconBlockView<T> extends BaseCardView implements DimensProvider {
    private String className = TableIconBlockView.class.getName();

    /**
     * Set only when a non-empty block is rendered; the public constructor leaves it null.
     */
    private Block<T> block;

    /**
     * Created on the first getDimens() call and shared by every layout pass in this view, each of
     * which adds to its height.
     */
    private DimensProvider.Dimens dimens = null;

    /**
     * Used for XML inflation; it renders no block, so the view stays empty and block stays null.
     */
    public TableIconBlockView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Renders the block while constructing; the steps match renderBlock.
     */
    private TableIconBlockView(Context context, Block<T> block) {
        super(context, null, 0);
        // An empty item list leaves the view empty and never touches dimens.
        if (block.items.size() != 0) {
            long start = System.currentTimeMillis();
            this.block = block;
            // Only ids 601 and 503 add content; any other id ends here with nothing added but the
            // stored block.
            if (block.ui_type.id() == 601) {
                View.inflate(getContext(), R.layout.relative_layout_container, this);
                MetroLayout metroLayout = new MetroLayout(getContext());
                final int rowCount;
                // rowCount holds the number of tiles per row: the loop places tile number count at
                // column count % rowCount and row count / rowCount, and a row_count() of 0 or less
                // falls back to 3.
                if (block.ui_type != null && block.ui_type.row_count() > 0) {
                    rowCount = block.ui_type.row_count();
                } else {
                    rowCount = 3;
                }
                // Width shared by rowCount tiles after rowCount + 1 gaps of subtitleSize, one at
                // each edge and one between each pair; e.g. width 1080, subtitleSize 30 and 3 per
                // row give (1080 - 120) / 3 = 320.
                final int itemWidth = (getDimens().width - subtitleSize * (rowCount + 1)) / rowCount;
                // Tiles are shorter than they are wide by round(xdpi / 160 * 10) pixels; with xdpi
                // 480 that is 30, so a 320 px tile is 290 px high.
                int itemNormalHeight = itemWidth - Math.round(getContext().getResources().getDisplayMetrics().xdpi / 160 * 10);
                final int itemHeight = itemNormalHeight;
                // Vertical step per row is the tile height plus one subtitleSize gap, 290 + 30 =
                // 320 in the example above.
                final int itemHeightWithHorizontalSpace = itemHeight + subtitleSize;
                // Counts only non-null items, so skipped nulls leave no hole in the grid.
                int count = 0;
                for (int index = 0; index < block.items.size(); index++) {
                    final DisplayItem item = block.items.get(index);
                    if (item != null) {
                        View view = View.inflate(getContext(), R.layout.grid_autospan_item, null);
                        view.setTag(item);
                        // The computed tile size is stored on each view under the item_height and
                        // item_width tag keys, next to the item itself as the plain tag.
                        view.setTag(R.id.item_height, itemHeight);
                        view.setTag(R.id.item_width, itemWidth);
                        TextView textView = view.findViewById(R.id.table_item_text);
                        textView.setText(String.valueOf(item.title));
                        PressRelativeLayout imageViewContainer = view.findViewById(R.id.table_container);
                        imageViewContainer.setClickable(true);
                        // The colored background is drawn only when the normal image carries a
                        // bgcolor; otherwise the layout's default shows.
                        if (item.images.normal() != null && item.images.normal().bgcolor != null) {
                            try {
                                long start2 = System.currentTimeMillis();
                                final int normalColor = Color.parseColor(item.images.normal().bgcolor);
                                // The rounded background is itemWidth wide and itemWidth * 58 /
                                // 102 high, truncated: 320 gives 181.
                                imageViewContainer.setRoundedBackground(normalColor, itemWidth, (int) (itemWidth * 58.0 / 102.0), 0);
                                // Parsed after the normal background is applied, so a bad or
                                // missing pressed color still leaves the normal color in place;
                                // any Exception, including one from a null pressed() entry, lands
                                // in the catch.
                                final int pressColor = Color.parseColor(item.images.pressed().bgcolor);
                                imageViewContainer.setPressedColor(pressColor);
                            } catch (Exception e) {
                                // 颜色无法解析时保留默认背景
                            }
                        }
                        ImageView cardImageView = view.findViewById(R.id.media_view_image_poster);
                        if (item.images != null && item.images.icon() != null) {
                            ImageConfig.Builder loader = ImageLoader.request(getContext()).load(item.images.icon().url);

                            // The icon is requested at two thirds of the tile width and itemHeight
                            // * 116 / 306 high; a 320 x 290 tile asks for 213 x 109.
                            loader.setSize((int) (itemWidth * 2 / 3d), (int) (itemHeight * 58 * 2 / 306d)).into(cardImageView);
                        } else {
                            // Without an icon, a null load with the default_table_icon placeholder
                            // is bound to the image view.
                            ImageConfig.Builder loaderBuilder = ImageLoader.request(getContext()).load(null);
                            loaderBuilder.placeholderRes = R.drawable.default_table_icon;
                            loaderBuilder.into(cardImageView);
                        }
                        // Placement uses the packed count, not the list index; 611 and the
                        // subtitleSize spacing go to addGridItem unchanged.
                        metroLayout.addGridItem(view, 611, count % rowCount, count / rowCount, subtitleSize);
                        // The listener sits on the image container, not the whole tile view, and
                        // passes the item to the inherited handleItemClick.
                        imageViewContainer.setOnClickListener(new OnClickListener() {
                            @Override
                            public final void onClick(View v) {
                                handleItemClick(getContext(), item);
                            }
                        });
                        count++;
                    }
                }
                // Rounds up: 7 items in 3 columns gives 3 rows. This uses the non-null count,
                // so null entries skipped above add no rows.
                int rowSize = (count + rowCount - 1) / rowCount;
                // Adds the grid height to any height already in dimens; 7 items in 3 columns with
                // the example sizes add 3 * 320 = 960.
                getDimens().height = getDimens().height + rowSize * itemHeightWithHorizontalSpace;
                // The MetroLayout spans the full width and is exactly as tall as the accumulated
                // dimens height.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getDimens().height);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                addView(metroLayout, layoutParams);
            } else if (block.ui_type.id() == 503) {
                View.inflate(getContext(), R.layout.relative_layout_container, this);
                MetroLayout metroLayout = new MetroLayout(getContext());
                final int coloumCount;
                if (block.ui_type != null && block.ui_type.row_count() > 0) {
                    // Here row_count() gives the column count, falling back to 2 when it is 0 or
                    // less.
                    coloumCount = block.ui_type.row_count();
                } else {
                    coloumCount = 2;
                }
                // Floors the count at 2, so a row_count() of 1 still gives two columns.
                final int realColumnCount = coloumCount < 2 ? 2 : coloumCount;
                final int itemNormalWidth = getContext().getResources().getDimensionPixelSize(R.dimen.list_middle_item_width);
                // itemWidth here holds the spare width split into realColumnCount + 1 gaps around
                // fixed-width cells, and it is what addGridItem receives as spacing; e.g. width
                // 1080, cell width 480 and 2 columns give (1080 - 960) / 3 = 40.
                final int itemWidth = (getDimens().width - itemNormalWidth * realColumnCount) / ( realColumnCount + 1);

                // Cell height is fixed by a dimension resource rather than derived from the width.
                final int itemHeight = getContext().getResources().getDimensionPixelSize(R.dimen.list_single_item_height);
                final int itemHeightWithHorizontalSpace = itemHeight + subtitleSize;
                int count = 0;
                int rowIndex = 0;
                // Remembers the last row that received a divider; starting at 0 means row 0 never
                // gets one, and its final value multiplies subtitleSize in the height below.
                int realRowIndex = 0;
                for (int index = 0; index < block.items.size(); index++) {
                    final int fixedIndex = index;
                    final int col = fixedIndex % realColumnCount;
                    rowIndex = fixedIndex / realColumnCount;

                    // 换行时在两行之间插入分割线
                    if (realRowIndex != rowIndex && (block.items.size() / realColumnCount) > 1) {
                        // Dividers appear only when the list fills at least two full rows (size /
                        // columns > 1): with 2 columns, 3 items get none while 4 items get one,
                        // added just before the first item of row 1.
                        View line = View.inflate(getContext(), R.layout.rank_divider, null);

                        int lineWidth = getDimens().width;

                        // A one-pixel line across the whole dimens width.
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(lineWidth,1);
                        lp.leftMargin = metroLayout.getPaddingLeft();
                        // For row r the line sits itemDivideSize*(2r-1)+1 below the first item offset;
                        // row 1 gives itemDivideSize + 1.
                        lp.topMargin = metroLayout.getPaddingTop() + metroLayout.columnX[0] + MetroLayout.itemDivideSize * (rowIndex * 2 - 1) + 1;
                        line.setFocusable(false);
                        metroLayout.addView(line, lp);
                        // Each divider adds 1 px to the height, before the row heights are added
                        // below.
                        getDimens().height++;
                        realRowIndex = rowIndex;
                    }
                    final DisplayItem item = block.items.get(index);
                    // Each item, taken by list index, fills a list_small_icon_business cell; with
                    // no icon the layout's own image is left as is.
                    View view = View.inflate(getContext(), R.layout.list_small_icon_business, null);
                    view.setTag(item);
                    TextView textView = view.findViewById(R.id.business_text);
                    textView.setText(String.valueOf(item.title));
                    ImageView cardImageView = view.findViewById(R.id.business_icon);
                    if (item.images.icon() != null) {
                        ImageConfig.Builder loader = ImageLoader.request(getContext()).load(item.images.icon().url);
                        loader.into(cardImageView);
                    }
                    // Column and row come straight from the list index; 513 and the spare-width
                    // gap go to addGridItem unchanged.
                    metroLayout.addGridItem(view, 513, col, rowIndex, itemWidth);
                    // Here the whole cell is the click target.
                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            handleItemClick(getContext(), item);
                        }
                    });
                    TextView descView = view.findViewById(R.id.business_desc);
                    // The subtitle is shown only if the inflated layout has a business_desc view.
                    if (descView != null) {
                        descView.setText(String.valueOf(item.sub_title));
                    }
                    count++;
                }
                // rowIndex is reused as the total row count, rounded up: 5 items in 2 columns give
                // 3.
                rowIndex = (block.items.size() + realColumnCount - 1) / realColumnCount;
                // Adds rows times (cell height + subtitleSize) plus one subtitleSize per divider
                // row; 5 items in 2 columns get dividers before rows 1 and 2, so realRowIndex is 2
                // and the total is 2 + 3 * (h + s) + 2 * s on top of the earlier height.
                getDimens().height = getDimens().height + rowIndex * itemHeightWithHorizontalSpace + realRowIndex * subtitleSize;

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getDimens().height);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                addView(metroLayout, layoutParams);
            }
        }
    }

    /**
     * Runs the same layout steps as the private constructor on an existing view; each call
     * inflates another container into this view and adds its grid height to the shared dimens, so
     * repeated calls stack rather than replace.
     */
    private void renderBlock(Block<T> block) {
        if (block.items.size() != 0) {
            long start = System.currentTimeMillis();
            this.block = block;
            if (block.ui_type.id() == 601) {
                View.inflate(getContext(), R.layout.relative_layout_container, this);
                MetroLayout metroLayout = new MetroLayout(getContext());
                final int coloumCount;
                // As in the constructor, coloumCount is the tiles per row, falling back to 3 when
                // row_count() is 0 or less.
                if (block.ui_type != null && block.ui_type.row_count() > 0) {
                    coloumCount = block.ui_type.row_count();
                } else {
                    coloumCount = 3;
                }
                final int itemWidth = (getDimens().width - subtitleSize * (coloumCount + 1)) / coloumCount;

                int itemNormalHeight = itemWidth - Math.round(getContext().getResources().getDisplayMetrics().xdpi / 160 * 10);
                final int itemHeight = itemNormalHeight;
                final int itemHeightWithHorizontalSpace = itemHeight + subtitleSize;

                int count = 0;
                for (int index = 0; index < block.items.size(); index++) {
                    final DisplayItem item = block.items.get(index);
                    // A null item is skipped without using up a grid slot.
                    if (item != null) {
                        View view = View.inflate(getContext(), R.layout.grid_autospan_item, null);
                        view.setTag(item);
                        view.setTag(R.id.item_height, itemHeight);
                        view.setTag(R.id.item_width, itemWidth);
                        TextView textView = view.findViewById(R.id.table_item_text);
                        textView.setText(String.valueOf(item.title));
                        PressRelativeLayout imageViewContainer = view.findViewById(R.id.table_container);
                        imageViewContainer.setClickable(true);
                        if (item.images.normal() != null && item.images.normal().bgcolor != null) {
                            try {
                                start = System.currentTimeMillis();
                                final int normalColor = Color.parseColor(item.images.normal().bgcolor);
                                imageViewContainer.setRoundedBackground(normalColor, itemWidth, (int) (itemWidth * 58.0 / 102.0), 0);
                                // If this parse fails, the normal background set just above stays
                                // and no pressed color is set.
                                final int pressColor = Color.parseColor(item.images.pressed().bgcolor);
                                imageViewContainer.setPressedColor(pressColor);
                            } catch (Exception e) {
                                // 颜色无法解析时保留默认背景
                            }
                        }
                        ImageView cardImageView = view.findViewById(R.id.media_view_image_poster);
                        if (item.images != null && item.images.icon() != null) {
                            ImageConfig.Builder loader = ImageLoader.request(getContext()).load(item.images.icon().url);

                            loader.setSize((int) (itemWidth * 2 / 3d), (int) (itemHeight * 58 * 2 / 306d)).into(cardImageView);
                        } else {
                            ImageConfig.Builder loaderBuilder = ImageLoader.request(getContext()).load(null);
                            loaderBuilder.placeholderRes = R.drawable.default_table_icon;
                            loaderBuilder.into(cardImageView);
                        }
                        // Positions use the packed count: the fifth non-null item with 3 per row
                        // lands at column 1, row 1.
                        metroLayout.addGridItem(view, 611, count % coloumCount, count / coloumCount, subtitleSize);
                        imageViewContainer.setOnClickListener(new OnClickListener() {
                            @Override
                            public final void onClick(View v) {
                                handleItemClick(getContext(), item);
                            }
                        });
                        count++;
                    }
                }
                // Rounds up: 7 items in 3 columns gives 3 rows; skipped nulls add no rows.
                int rowSize = (count + coloumCount - 1) / coloumCount;
                // Adds onto whatever height earlier renders left in dimens.
                getDimens().height = getDimens().height + rowSize * itemHeightWithHorizontalSpace;
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getDimens().height);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                addView(metroLayout, layoutParams);
            } else if (block.ui_type.id() == 503) {
                View.inflate(getContext(), R.layout.relative_layout_container, this);
                MetroLayout metroLayout = new MetroLayout(getContext());
                final int coloumCount;
                if (block.ui_type != null && block.ui_type.row_count() > 0) {
                    coloumCount = block.ui_type.row_count();
                } else {
                    coloumCount = 2;
                }
                // At least two columns, as in the constructor.
                final int realColumnCount = coloumCount < 2 ? 2 : coloumCount;
                final int itemNormalWidth = getContext().getResources().getDimensionPixelSize(R.dimen.list_middle_item_width);
                final int itemWidth = (getDimens().width - itemNormalWidth * realColumnCount) / ( realColumnCount + 1);


                final int itemHeight = getContext().getResources().getDimensionPixelSize(R.dimen.list_single_item_height);
                final int itemHeightWithHorizontalSpace = itemHeight + subtitleSize;
                int count = 0;
                int rowIndex = 0;
                int realRowIndex = 0;
                for (int index = 0; index < block.items.size(); index++) {
                    final int fixedIndex = index;
                    final int col = fixedIndex % realColumnCount;
                    rowIndex = fixedIndex / realColumnCount;

                    // 换行时在两行之间插入分割线
                    if (realRowIndex != rowIndex && (block.items.size() / realColumnCount) > 1) {
                        // Same divider rule as the constructor: only lists holding at least two
                        // full rows get dividers.
                        View line = View.inflate(getContext(), R.layout.rank_divider, null);

                        int lineWidth = getDimens().width;
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(lineWidth, 1);
                        lp.leftMargin = metroLayout.getPaddingLeft();
                        // The top offset starts at the layout's top padding plus
                        // metroLayout.columnX[0], then moves 2 * itemDivideSize per row.
                        lp.topMargin = metroLayout.getPaddingTop() + metroLayout.columnX[0] + MetroLayout.itemDivideSize * (rowIndex * 2 - 1) + 1;
                        line.setFocusable(false);
                        metroLayout.addView(line, lp);
                        getDimens().height++;
                        realRowIndex = rowIndex;
                    }
                    final DisplayItem item = block.items.get(index);
                    View view = View.inflate(getContext(), R.layout.list_small_icon_business, null);
                    view.setTag(item);
                    TextView textView = view.findViewById(R.id.business_text);
                    textView.setText(String.valueOf(item.title));
                    ImageView cardImageView = view.findViewById(R.id.business_icon);
                    if (item.images.icon() != null) {
                        ImageConfig.Builder loader = ImageLoader.request(getContext()).load(item.images.icon().url);
                        loader.into(cardImageView);
                    }
                    metroLayout.addGridItem(view, 513, col, rowIndex, itemWidth);
                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            handleItemClick(getContext(), item);
                        }
                    });
                    TextView descView = view.findViewById(R.id.business_desc);
                    if (descView != null) {
                        descView.setText(String.valueOf(item.sub_title));
                    }
                    count++;
                }
                rowIndex = (block.items.size() + realColumnCount - 1) / realColumnCount;
                // Final height: rows times (cell height + subtitleSize), plus the divider pixels
                // already added and one subtitleSize per divider row.
                getDimens().height = getDimens().height + rowIndex * itemHeightWithHorizontalSpace + realRowIndex * subtitleSize;

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getDimens().height);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                addView(metroLayout, layoutParams);
            }
        }
    }

    /**
     * Creates the Dimens on the first call with width from media_banner_width and height 0; later
     * calls return the same object, whose height the layout paths increase.
     */
    @Override
    public Dimens getDimens() {
        if (dimens == null) {
            dimens = new Dimens();
            dimens.width = getResources().getDimensionPixelSize(R.dimen.media_banner_width);
            dimens.height = 0;
        }
        return dimens;
    }
}
