/*
 * Row holder that shows a horizontal strip of facets inside a list. The constructor finds the
 * nested facets RecyclerView in the row, gives it a fixed height from a dimension resource, turns
 * off nested scrolling, and attaches a horizontal layout manager and an inner adapter. bind()
 * hands a new facet list to that adapter. Each facet cell loads its image through Picasso,
 * resized, center-cropped and rounded. A click on the cell opens the SDK search screen for the
 * facet title and passes the referrer and the cell's position for analytics.
 */
package co.ralderia.sensy.view;

import android.app.Activity;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.ralderia.sensy.R;
import co.ralderia.sensy.SensySDK;
import co.ralderia.sensy.data.Facet;
import co.ralderia.sensy.data.Query;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class PeopleListHolder extends RecyclerView.ViewHolder {
    Picasso picasso;
    Activity owner;
    View itemView;
    FacetsAdapter facetsAdapter;
    RecyclerView recyclerView;
    String analyticsReferrer;

    public PeopleListHolder(Activity owner, Picasso picasso, View itemView, String referrer) {
        super(itemView);
        this.owner = owner;
        this.picasso = picasso;
        this.itemView = itemView;
        this.analyticsReferrer = referrer;

        facetsAdapter = new FacetsAdapter();
        recyclerView = (RecyclerView) itemView.findViewById(R.id.facets_holder);
        // Nested scrolling is off, so the strip's scrolling is not coordinated with an enclosing
        // scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
        // These are LinearLayout params with full width, a height taken from
        // facet_container_height and a weight of 1. They fit only if the strip's parent in the row
        // layout is a LinearLayout.
        recyclerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) owner.getResources().getDimension(R.dimen.facet_container_height), 1));
        recyclerView.setLayoutManager(new LinearLayoutManager(owner, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(facetsAdapter);
    }

    public void bind(List<Facet> facets) {
        facetsAdapter.setFacets(facets);
    }

    /**
     * There is a single view type, so every cell is a FacetHolder inflated from facet_holder, and
     * the cast in onBindViewHolder always holds.
     */
    private class FacetsAdapter extends RecyclerView.Adapter {
        private List<Facet> facets = new ArrayList<>();

        @Override
        public int getItemCount() {
            return facets.size();
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            FacetHolder facetHolder = (FacetHolder) holder;
            Facet facet = facets.get(position);
            facetHolder.bind(facet, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(owner).inflate(R.layout.facet_holder, parent, false);
            return new FacetHolder(view);
        }

        public void setFacets(List<Facet> facets) {
            // Null or empty input clears the facets shown.
            if(facets != null && facets.size() > 0) {
                // The caller's list is kept by reference, so later edits to it appear only after
                // another setFacets call.
                this.facets = facets;
            } else {
                this.facets = new ArrayList<>();
            }
            // Refreshes the whole strip rather than individual items.
            notifyDataSetChanged();
        }
    }

    public class FacetHolder extends RecyclerView.ViewHolder {
        View itemView;
        ImageView imageview;
        TextView titleView;
        TextView typeView;

        public FacetHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            imageview = (ImageView) itemView.findViewById(R.id.facet_image);
            titleView = (TextView) itemView.findViewById(R.id.facet_title);
            typeView = (TextView) itemView.findViewById(R.id.facet_type);
        }

        public void bind(final Facet facet, final int analyticsPosition) {
            if (facet.image != null) {
                picasso.load(Uri.parse(facet.image)).resize((int) owner.getResources().getDimension(R.dimen.facet_width), (int) owner.getResources().getDimension(R.dimen.facet_height)).centerCrop()
                        .transform(new RoundedTransformation((int) owner.getResources().getDimension(R.dimen.card_margin), 0)).into(imageview);
            } else {
                // Cancelling a pending load stops a recycled cell from later showing the image of
                // the facet it held before.
                picasso.cancelRequest(imageview);
                imageview.setImageDrawable(null);
            }
            titleView.setText(facet.title);
            typeView.setText(facet.entity_type);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new Query().addFilter(facet);
                    // analyticsPosition is the adapter position captured when the cell was bound,
                    // not when it was clicked.
                    owner.startActivity(SensySDK.getSearchIntent(owner, facet.title, analyticsReferrer, "FacetClick", analyticsPosition));
                }
            });
        }
    }
}
