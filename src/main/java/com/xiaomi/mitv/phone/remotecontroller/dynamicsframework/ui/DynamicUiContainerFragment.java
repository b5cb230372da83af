/*
 * Shows a block's nested blocks as a vertical RecyclerView, building one view per child block from
 * its ui_type id. onCreateView reads a serialized Block from the fragment arguments under "block"
 * and hands its blocks list to BlockAdapter, while BlockItemDecoration spaces and centres the
 * rows. A scroll listener reports the start and end of a user drag to an optional ScrollListener.
 * onResume and onPause walk the attached rows to reach FavoriteChannelView instances; the pause
 * pass removes their listeners from ChannelHistoryManager.
 */
package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout.AdsBlockView;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout.ColoredCardView;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout.ChannelBlockView;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout.DimensProvider;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout.FavoriteChannelView;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout.GridListIcon;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout.ItemListBlockView;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout.LeftQuickNavigationView;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout.PortBlockView;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout.QuickLocalNavigateBlockView;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout.QuickNavigationView;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout.SingleAdPosterBlockView;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout.TextBlockView;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.model.Block;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.model.DisplayItem;
import com.xiaomi.mitv.phone.remotecontroller.epg.ChannelHistoryManager;

import java.util.ArrayList;

public class DynamicUiContainerFragment extends Fragment {
    private static final String TAG = "ContainerFragment";

    /**
     * Holds the block view built for one position; the adapter never rebinds it.
     */
    private final class BlockViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public BlockViewHolder(View v) {
            super(v);
            view = v;
        }
    }

    private RecyclerView recyclerView;

    /**
     * Builds each row's view once from its block. Because every position is its own view type, a
     * recycled holder never receives another block's data.
     */
    private final class BlockAdapter extends RecyclerView.Adapter<BlockViewHolder> {
        private Context context;
        private ArrayList<Block<DisplayItem>> blocks;

        public BlockAdapter(Context context,
                     ArrayList<Block<DisplayItem>> blocks) {
            this.blocks = blocks;
            this.context = context;
        }

        @Override
        public final int getItemViewType(int position) {
            // Returning the position makes each row a distinct view type, so onCreateViewHolder
            // receives the position as viewType and can look up the matching block.
            return position;
        }

        @Override
        public final BlockViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(viewType);
        }

        /**
         * Left empty because the view is fully built from its block in createHolder.
         */
        @Override
        public final void onBindViewHolder(BlockViewHolder holder, int position) {
        }

        @Override
        public final int getItemCount() {
            // A null list yields zero rows, so createHolder is never reached with it.
            return (blocks == null ? 0 : blocks.size());
        }

        private BlockViewHolder createHolder(int position) {
            int r;
            // position here is the viewType returned by getItemViewType.
            View v = createBlockView(blocks.get(position));
            // A block type with no view still needs a holder, so a TextView stands in with height
            // 0 and takes no space.
            if (v == null) {
                v = new TextView(context);
                r = 0;
            } else {
                r = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            BlockViewHolder holder = new BlockViewHolder(v);
            // Real block views wrap content in both directions, while the placeholder gets
            // WRAP_CONTENT by 0.
            ViewGroup.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, r);
            holder.view.setLayoutParams(lp);
            return holder;
        }

        private void noop() {
        }
    }

    public final class BlockItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public final void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        }

        @Override
        public final void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                RecyclerView.State state) {
            // Every row gets the divider dimension as bottom spacing. Views that implement
            // DimensProvider are also inset equally on the left and right; for example, a 1080 px
            // list and a 1000 px block give 40 px on each side. A block wider than the list yields
            // negative insets.
            int size = getResources().getDimensionPixelSize(R.dimen.ITEM_VERTICAL_DIVIDE_SIZE);
            if (view instanceof DimensProvider) {
                DimensProvider provider = (DimensProvider) view;
                // centre the block horizontally inside the list
                int left = (parent.getWidth() - provider.getDimens().width) / 2;
                outRect.set(left, 0, left, size);
            } else {
                outRect.set(0, 0, 0, size);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_dynamic_ui_container, container, false);
        Log.e(TAG, "onCreateView : " + this);

        // The RecyclerView is looked up inside the root_container view of the inflated layout.
        View recyclerViewParent =  rootView.findViewById(R.id.root_container);
        recyclerView = (RecyclerView) ((ViewGroup) recyclerViewParent).findViewById(R.id.recyclerview);

        Activity activity = getActivity();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new DynamicUiContainerFragment.BlockItemDecoration());

        // State 1 is RecyclerView's SCROLL_STATE_DRAGGING and 0 is SCROLL_STATE_IDLE. isScrolling
        // makes onScrollEnd fire only after a drag began, not after every idle transition, and
        // each call checks listener because it may be unset.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == 1) {
                    isScrolling = true;
                    if (listener != null)
                        listener.onScrollStart();
                } else if (newState == 0) {
                    if (isScrolling) {
                        if (listener != null)
                            listener.onScrollEnd();
                        isScrolling = false;
                    }
                }
            }
        });

        // The fragment must be created with arguments holding a Block under "block"; missing
        // arguments or a missing key would throw here. The block's blocks list, not the block
        // itself, becomes the rows.
        final Bundle bundle = getArguments();
        Block block = (Block) bundle.getSerializable("block");
        DynamicUiContainerFragment.BlockAdapter adapter = new DynamicUiContainerFragment.BlockAdapter(getActivity(), block.blocks);
        recyclerView.setAdapter(adapter);

        return rootView;
    }

    /**
     * Set when a drag starts and cleared after onScrollEnd is reported.
     */
    private boolean isScrolling = false;
    public ScrollListener listener;
    private void setListener(ScrollListener listener) {
        this.listener = listener;
    }

    /**
     * Receives drag-start and settle events from the RecyclerView.
     */
    public interface ScrollListener {
        void onScrollStart();
        void onScrollEnd();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only attached child views are visited, so rows scrolled off screen are not reached.
        final int items = recyclerView.getChildCount();
        Log.e(TAG, "onResume, mRecyclerView.getChildCount(): " + items);
        for (int i = 0; i < items; i++) {
            final View view = recyclerView.getChildAt(i);
            if (view instanceof FavoriteChannelView) {
                FavoriteChannelView channelView = (FavoriteChannelView)view;
                channelView.getDensityUnit();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        final int items = recyclerView.getChildCount();
        for (int i = 0; i < items; i++) {
            final View view = recyclerView.getChildAt(i);
            if (view instanceof FavoriteChannelView) {
                FavoriteChannelView channelView = (FavoriteChannelView)view;
                // Detaches each attached favourite-channel view's listener from the shared
                // ChannelHistoryManager list, checking for null and membership first.
                ChannelHistoryManager manager = ChannelHistoryManager.getInstance();
                if (manager.listeners != null && manager.listeners.contains(channelView.listener)) {
                    manager.listeners.remove(channelView.listener);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Maps a block's ui_type id to the view class that renders it. Ids not listed return null,
     * which createHolder replaces with a zero-height placeholder.
     */
    private View createBlockView(Block<DisplayItem> block) {
        View view = null;
        switch (block.ui_type.id()) {
            case 401: {
                view = new PortBlockView(getActivity(), block, 0);
                // A port block without nested blocks is dropped, so it gets the placeholder
                // instead of an empty view.
                if(block.blocks == null || block.blocks.isEmpty()) {
                    view = null;
                }
                break;
            }
            case 201: {
                view = new QuickNavigationView(getActivity(), block.items);
                break;
            }
            case 202: {
                view = new QuickLocalNavigateBlockView(getActivity(), block.items);
                break;
            }
            // Ids 100201 and 100202 both produce ItemListBlockView with the same arguments.
            case 100201: {
                view = new ItemListBlockView(getActivity(), block.items);
                break;
            }
            case 100202: {
                view = new ItemListBlockView(getActivity(), block.items);
                break;
            }
            case 100203: {
                view = new LeftQuickNavigationView(getActivity(), block.items);
                break;
            }
            case 100257:
                view = new ColoredCardView(getActivity(), block);
                break;
            case 100258: {
                view = new TextBlockView(getActivity(), block);
                break;
            }
            case 257: {
                view = new SingleAdPosterBlockView(getActivity(), block, null);
                break;
            }
            case 101: {
                view = new AdsBlockView(getActivity(), block.items, 0);
                break;
            }
            case 100259: {
                // The favourite channel view is built without its block; getDensityUnit is called
                // here and again in onResume.
                FavoriteChannelView channelView = new FavoriteChannelView(getActivity());
                channelView.getDensityUnit();
                view = channelView;
                break;
            }
            case 100504: {
                // The two grid ids differ only in the boolean flag passed to GridListIcon.
                view = new GridListIcon(getActivity(), block, false);
                break;
            }
            case 100505: {
                view = new GridListIcon(getActivity(), block, true);
                break;
            }
            case 219: {
                view = new ChannelBlockView(getActivity(), block);
                break;
            }
            default:
                break;
        }
        return view;
    }
}
