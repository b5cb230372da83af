package co.ralderia.sensy.view;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.ralderia.sensy.R;
import co.ralderia.sensy.data.DeepLink;
import co.ralderia.sensy.data.DeeplinkCategory;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * This view holder consumes a collection of deep links and populates a reyclerview with deeplinks
 */
public class DeepLinkCollectionViewHolder extends RecyclerView.ViewHolder {

    // Title view
    TextView titleView;

    /**
     * Horizontal list of deeplink cards nested inside this collection row.
     */
    RecyclerView recyclerView;

    // The adapter that binds the list of deeplinks to horizontal lists of viewholders
    DeeplinksAdapter deeplinksAdapter;

    Picasso picasso;

    // Whether to use compact view for deeplinks or use normal view
    boolean useCompactView;

    /**
     * Category to report in analytics
     */
    String category;
    String label;

    /**
     * Activity that owns this view
     */
    Activity owner;
    public DeepLinkCollectionViewHolder(Activity owner, Picasso picasso, View itemView){
        this(owner, picasso, itemView, false);
    }
    public DeepLinkCollectionViewHolder(Activity owner, Picasso picasso, View itemView, boolean useCompactView) {
        super(itemView);
        this.owner = owner;
        this.picasso = picasso;
        titleView = itemView.findViewById(R.id.collection_title);
        recyclerView = itemView.findViewById(R.id.deeplinks);
        // Kept out of nested scrolling so the enclosing list handles vertical scrolling alone.
        recyclerView.setNestedScrollingEnabled(false);


        // The adapter takes the compact flag from the parameter, so it does not depend on the
        // field assigned below.
        deeplinksAdapter = new DeeplinksAdapter(owner, useCompactView);
        recyclerView.setAdapter(deeplinksAdapter);
        this.useCompactView = useCompactView;
    }

    /**
     * Requires a non-empty string, or charAt(0) throws. Only the first character changes, e.g.
     * "sports news" becomes "Sports news".
     */
    private String capitalize(String str) {
        return Character.toUpperCase(str.charAt(0)) + str.substring(1);
    }

    /**
     * Called to populate the data content for this collection view holder
     * @param deeplinkCollection
     * @param category Analytics category
     * @param label Analytics label
     */
    public void bindData(DeeplinkCategory deeplinkCollection, final String category, final String label, int position) {
        if(titleView!=null) {
            if (deeplinkCollection.category_verbose != null && deeplinkCollection.category_verbose.length()>0) {

                titleView.setText(capitalize(deeplinkCollection.category_verbose));
                titleView.setVisibility(View.VISIBLE);

            } else {
                titleView.setVisibility(View.GONE);
            }
        }

        // Render only when deeplinks are present
        if (deeplinkCollection.documents.size() != 0) {
            // The whole row's height comes from the first deeplink's image mode alone.
            DeepLink representativeDeeplink = deeplinkCollection.documents.get(0);
            int deeplinkHeight = (int) owner.getResources().getDimension(R.dimen.deeplink_portrait_height);
            int imageHeight;
            if(useCompactView){
                imageHeight = (int) owner.getResources().getDimension(R.dimen.compact_deeplink_height);
            }
            else{
                if (representativeDeeplink.app != null && representativeDeeplink.app.imageMode != null
                        && (representativeDeeplink.app.imageMode.equals("landscape") || representativeDeeplink.app.imageMode.equals("square"))) {
                    // Landscape and square cards are as tall as a portrait card is wide, matching
                    // the sizes DeepLinkViewHolder uses.
                    imageHeight = (int) owner.getResources().getDimension(R.dimen.deeplink_portrait_width);
                } else {
                    imageHeight = deeplinkHeight;
                }
            }

            // Leaves room for the title under each image. Example: a 160px image plus 40px padding
            // gives a 200px row.
            int recycleViewHeight = imageHeight + (int) owner.getResources().getDimension(R.dimen.deeplink_title_padding);
            recyclerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, recycleViewHeight, 1.0f));
            // A fresh horizontal layout manager is set on every bind.
            LinearLayoutManager layoutManager = new LinearLayoutManager(owner, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);

            this.category = category;
            this.label = label;
        }
        // Set even when empty, so a recycled row drops the previous collection's cards.
        deeplinksAdapter.setDeeplinks(deeplinkCollection.documents);
    }


    /**
     * Manages recycleview adapter for populating deeplink cards in the deeplink collection
     * This adapter is associated with the recycleview within the deeplink collection view parent
     */
    public class DeeplinksAdapter extends RecyclerView.Adapter {
        /**
         * Starts empty, so the count is 0 until the first setDeeplinks.
         */
        private List<DeepLink> deeplinks = new ArrayList<>();
        Context context;
        boolean useCompactView;
        public DeeplinksAdapter(Context context, boolean useCompactView)
        {
            this.context = context;
            this.useCompactView = useCompactView;
        }
        @Override
        public int getItemCount() {
            return deeplinks.size();
        }

        /**
         * Category and label are read from the outer holder at bind time, so cards report the
         * values from the latest bindData.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((DeepLinkViewHolder)holder).bindData(deeplinks.get(position), category, label, position, useCompactView);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Build based on the current provided view layout (compact or normal)
            int viewId = useCompactView ? R.layout.deeplink_view_holder_compact : R.layout.deeplink_view_holder;
            // Cards share the outer holder's activity and Picasso instance.
            return new DeepLinkViewHolder(owner, picasso, inflater.inflate(viewId, parent, false));
        }


        /**
         * Called to set the deeplinks this view has to show
         * @param deeplinks
         */
        public void setDeeplinks(List<DeepLink> deeplinks) {
            // Update the internal deeplinks list
            this.deeplinks = deeplinks;

            // Refresh the bound cards
            notifyDataSetChanged();
        }
    }


}
