/*
 * Builds one vertical card from a Block by turning each of its sub-blocks into a child view chosen
 * by the sub-block's ui_type id, in list order. While children are added, the card adds up their
 * heights in a lazily created Dimens, which it exposes as a DimensProvider.
 * MetroLayout.addGridItem reads that size when placing the card as a banner-type item. Spacers
 * between children take their height from a static dividerSize shared by every instance.
 */
package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.model.Block;

import java.util.ArrayList;

public class PortBlockView<T> extends LinearBaseCardView implements DimensProvider {
    /**
     * Source block whose sub-blocks were turned into this card's children.
     */
    Block<T> block;

    private PortBlockView(Context context) {
        super(context, null, 0);
    }

    /**
     * The byte argument only selects this overload; it sets up a clickable vertical card with its
     * own background and no children.
     */
    private PortBlockView(Context context, byte b) {
        super(context, null, 0);
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundResource(R.drawable.com_block_n);

        setClickable(true);
    }

    public PortBlockView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);
    }

    /**
     * Sets the image tag before building the children, because the poster child views are given
     * getTag(R.integer.picasso_tag) as they are created. After the children are added, one extra
     * dividerSize becomes bottom space, and the summed size becomes the minimum size.
     */
    public PortBlockView(Context context, Block<T> block, Object tag) {
        super(context, null, 0);
        setTag(R.integer.picasso_tag, tag);
        // This default applies only until getDimens runs for the first time and replaces the
        // shared value.
        if (dividerSize == -1) {
            dividerSize = getResources().getDimensionPixelSize(R.dimen.ITEM_VERTICAL_DIVIDE_SIZE);
        }

        setOrientation(LinearLayout.VERTICAL);
        setBackgroundResource(R.color.white_100_percent);

        this.block = block;

        int size = block.blocks.size();
        for (int i = 0; i < size; i++) {
            addBlock(block.blocks.get(i));
        }

        // getDimens is called before dividerSize is read, so this bottom space always uses the
        // value getDimens sets.
        getDimens().height += dividerSize;

        setMinimumWidth(getDimens().width);

        setMinimumHeight(getDimens().height);

        setClickable(true);
    }

    /**
     * Shared by every instance, so setting it in one card changes the spacing of cards built
     * later.
     */
    private static int dividerSize = -1;

    /**
     * getDimens is called before dividerSize is read, so even the first spacer gets the value
     * getDimens sets. The spacer height is added to the card height by hand, because these totals
     * are the card's only measure of its own size.
     */
    private void addSpacer() {
        View view = new View(getContext());
        view.setBackgroundColor(0);
        Dimens d = getDimens();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dividerSize);
        addView(view, params);
        d.height += dividerSize;
    }

    /**
     * Same as addSpacer() but with a caller-chosen height, for gaps that differ from the shared
     * divider.
     */
    private void addSpacer(int spacer) {
        View view = new View(getContext());
        view.setBackgroundColor(0);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, spacer);
        addView(view, params);
        getDimens().height += spacer;
    }

    /**
     * Appends the view for one sub-block and adds its height to getDimens().height. Unknown ids
     * add nothing. The text block (100258) is added but does not count toward the height.
     */
    private void addBlock(Block<T> item) {
        switch (item.ui_type.id()) {
            // sub channel title
            case 206: {
                String contentDesc = "";
                View header = View.inflate(getContext(), R.layout.sub_channel_title, null);
                ((TextView) header.findViewById(R.id.channel_title)).setText(item.title);

                // A title made only of whitespace drops the whole header, so it is neither added
                // nor counted. A null title still adds the header, with an empty description.
                if (item.title != null && item.title.trim().equals("")) {

                } else {
                    if (item.title != null) {
                        contentDesc = item.title;
                    }
                    TextView subTitle = (TextView) header.findViewById(R.id.channel_subtitle);
                    if (item.sub_title != null && !item.sub_title.trim().equals("")) {
                        subTitle.setVisibility(VISIBLE);
                        subTitle.setText(item.sub_title);
                        // Title and subtitle are joined without a separator ("News" + "Today"
                        // gives "NewsToday"). A later title block replaces the card's description.
                        contentDesc += (item.sub_title);
                    } else {
                        subTitle.setVisibility(INVISIBLE);
                    }
                    LinearLayout.LayoutParams sublayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.title_height));
                    addView(header, sublayoutParams);

                    getDimens().height += getResources().getDimensionPixelSize(R.dimen.title_height);
                    setContentDescription(contentDesc);
                }
                break;
            }

            // single poster
            case 207: {
                // Poster and grid children each get a spacer above them, so each adds dividerSize
                // plus the child's own height.
                addSpacer();
                SinglePosterBlockView singlePosterBlockView = new SinglePosterBlockView(getContext(), item, getTag(R.integer.picasso_tag));
                int h = singlePosterBlockView.getDimens().height;
                addView(singlePosterBlockView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h));

                getDimens().height += singlePosterBlockView.getDimens().height;
                break;
            }
            // media grid
            case 411:
            case 412:
            case 413:
            case 414: {
                addSpacer();
                GridMediaBlockView gridMediaBlockView = new GridMediaBlockView(getContext(), item);
                int h = gridMediaBlockView.getDimens().height;
                addView(gridMediaBlockView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h));
                getDimens().height += gridMediaBlockView.getDimens().height;
                break;
            }
            // icon list with index
            case 100505:
                // The two icon-list cases differ only in the boolean passed to GridListIcon;
                // neither gets a spacer.
                GridListIcon gridStarBlockView = new GridListIcon(getContext(), item, true);
                int h2 = gridStarBlockView.getDimens().height;
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h2);
                params2.gravity = Gravity.CENTER_HORIZONTAL;
                addView(gridStarBlockView, params2);
                getDimens().height += gridStarBlockView.getDimens().height;
                break;
            // icon list without index
            case 100504:
                GridListIcon gridStarBlockView1 = new GridListIcon(getContext(), item, false);
                int h1 = gridStarBlockView1.getDimens().height;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h1);
                params.gravity = Gravity.CENTER_HORIZONTAL;
                addView(gridStarBlockView1, params);
                getDimens().height += gridStarBlockView1.getDimens().height;
                break;

            // square media grid
            case 100413: {
                addSpacer();
                GridMediaBlockViewForSquare gmbv  = new GridMediaBlockViewForSquare<T>(getContext(),item);
                int h = gmbv.getDimens().height;
                addView(gmbv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h));
                getDimens().height += gmbv.getDimens().height;
                break;
            }

            // single ad poster, narrowed by a divider on each side
            case 257: {
                addSpacer();

                SingleAdPosterBlockView view = new SingleAdPosterBlockView<T>(getContext(), item, getTag(R.integer.picasso_tag));
                // The ad poster is narrowed by one divider on each side and centred. With a 1000
                // px width and a 40 px divider it is 920 px wide, while only its height is added
                // to the card.
                int w3 = view.getDimens().width - dividerSize * 2;
                int h3 = view.getDimens().height;
                LayoutParams params3 = new LayoutParams(w3, h3);
                params3.gravity = Gravity.CENTER_HORIZONTAL;
                addView(view, params3);
                getDimens().height += view.getDimens().height;
                break;
            }

            // enter button
            case 204:{

                View more = View.inflate(getContext(),R.layout.button_enter,null);
                Button enterButton = (Button)more.findViewById(R.id.enter_button);
                enterButton.setText(item.title);
                // The listener captures this sub-block, so a tap opens that item and not the
                // card's parent block.
                enterButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openItem(getContext(), item);
                    }
                });
                addView(more);
                // The card height grows by the more_btn_height resource, not by the inflated
                // button's measured size, followed by a margin_12 gap.
                getDimens().height +=  getResources().getDimensionPixelSize(R.dimen.more_btn_height);
                addSpacer(getResources().getDimensionPixelSize(R.dimen.margin_12));
                break;
            }
            // text block
            case 100258:{
                TextBlockView view = new TextBlockView(getContext(), item);
                LayoutParams params4 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                params4.gravity = Gravity.CENTER_HORIZONTAL;
                addView(view, params4);
                break;
            }

        }
    }

    /**
     * Adds each block in list order, on top of any children already present.
     */
    private void addBlocks(ArrayList<Block<T>> blocks) {
        for (Block<T> block : blocks) {
            addBlock(block);
        }
    }

    /**
     * Repeats the constructor's build on the existing children without setting the image tag, so
     * it must run after that tag is set for the poster children to receive it.
     */
    private void setBlock(Block<T> block) {
        this.block = block;

        int size = block.blocks.size();
        for (int i = 0; i < size; i++) {
            addBlock(block.blocks.get(i));
        }

        getDimens().height += dividerSize;

        setMinimumWidth(getDimens().width);

        setMinimumHeight(getDimens().height);
    }

    private Dimens dimens;

    /**
     * Created on first use with the banner width and zero height; the height then grows only
     * through the additions in this class.
     */
    @Override
    public Dimens getDimens() {
        if (dimens == null) {
            dimens = new Dimens();
            dimens.width = getResources().getDimensionPixelSize(R.dimen.media_banner_width);
            dimens.height = 0;
            // Replaces the shared static divider with margin_40 the first time each instance
            // builds its Dimens, which affects every card.
            dividerSize = getResources().getDimensionPixelSize(R.dimen.margin_40);
        }
        return dimens;
    }

}
