/*
 * Binds one DeepLink into a card: it sizes the cover from the compact flag and the app's
 * imageMode, loads the thumbnail and app icon through Picasso, and keeps the analytics category,
 * label and position. onClick passes those values with the deep link to
 * Deeplink.triggerDeeplinkIntent, so bindData must run before a click.
 */
package co.ralderia.sensy.view;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.ralderia.sensy.Deeplink;
import co.ralderia.sensy.R;
import co.ralderia.sensy.data.DeepLink;

import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * Caches the view referenced to a Deeplink view
 */
public class DeepLinkViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private ImageView coverImage;
    TextView titleView;
    DeepLink deepLink;
    Activity owner;
    FrameLayout coverImageContainer;

    /**
     * Reference to App icon in the xml view to show associated app image
     */
    private ImageView appIconView;

    /**
     * Keyword to resource map for different app names to inject appropriate app icons
     */
    static HashMap<String, Integer> appIcons = new HashMap<>();

    static {
        appIcons.put("buy", R.drawable.ic_deep_buy);
        appIcons.put("facebook", R.drawable.ic_deep_facebook);
        appIcons.put("google_playstore", R.drawable.ic_deep_google_playstore);
        appIcons.put("gossip", R.drawable.ic_deep_gossip);
        appIcons.put("movie", R.drawable.ic_deep_movie);
        appIcons.put("music", R.drawable.ic_deep_music);
        appIcons.put("play", R.drawable.ic_deep_play);
    }

    Picasso picasso;

    String analyticsCategory;
    String analyticsLabel;
    int analyticsPosition;

    public DeepLinkViewHolder(Activity owner, Picasso picasso, View itemView) {
        super(itemView);
        this.owner = owner;
        this.picasso = picasso;
        titleView = itemView.findViewById(R.id.deeplink_title);
        coverImage = itemView.findViewById(R.id.deeplink_image);
        coverImageContainer = itemView.findViewById(R.id.deeplink_image_frame);
        appIconView = itemView.findViewById(R.id.app_icon);
        itemView.setOnClickListener(this);
        // Each construction recompiles Deeplink's shared static amazonAsinPattern from a string
        // resource, replacing the pattern already there.
        Deeplink.amazonAsinPattern = Pattern.compile(owner.getResources().getString(R.string.pattern_amazon_asin));
    }

    public void bindData(DeepLink deepLink, String analyticsCategory, String analyticsLabel, int analyticsPosition, boolean compactView){

        this.deepLink = deepLink;

        // Portrait size is the default; compact mode uses its own size and ignores imageMode.
        int width = (int) owner.getResources().getDimension(R.dimen.deeplink_portrait_width);
        int height = (int) owner.getResources().getDimension(R.dimen.deeplink_portrait_height);

        if(compactView){
            width = (int) owner.getResources().getDimension(R.dimen.compact_deeplink_width);
            height = (int) owner.getResources().getDimension(R.dimen.compact_deeplink_height);
        }
        else {
            // Landscape swaps the portrait dimensions, e.g. a 120x180 box becomes 180x120; square
            // uses the width for both sides, giving 120x120.
            if (deepLink.app != null && deepLink.app.imageMode != null
                    && (deepLink.app.imageMode.equals("landscape"))
                    ) {
                int tmp = width;
                width = height;
                height = tmp;
            } else if (deepLink.app != null && deepLink.app.imageMode != null
                    && deepLink.app.imageMode.equals("square")
                    ) {
                height = width;
            }
        }

        // Resize image before placement
        picasso.cancelRequest(coverImage);
        // The thumbnail is resized and centre-cropped to exactly the computed box, so cards of one
        // size match whatever the source shape, then RoundedTransformation is applied.
        picasso.load(deepLink.thumbnail)
                .resize(width, height)
                .transform(new RoundedTransformation(10, 0))
                .centerCrop()
                .into(coverImage);

        // The image and its frame get the same fixed size at bind time, so the card takes its
        // space before the bitmap arrives.
        coverImage.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        coverImageContainer.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        titleView.setText(deepLink.getTitle());

        // Update title width to match cover image width
        if(!compactView) {
            // In normal mode the title is as wide as the cover and indented by card_margin;
            // compact mode keeps the layout's own title parameters.
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            titleParams.setMargins((int) owner.getResources().getDimension(R.dimen.card_margin), 0, 0, 0);
            titleView.setLayoutParams(titleParams);
        }

        // Cancelling first stops an earlier card's icon load from landing on this recycled view;
        // without an icon URL the view is hidden instead.
        if (deepLink.app != null && deepLink.app.icon != null) {
            // Cancel any pending image load request
            picasso.cancelRequest(appIconView);
            appIconView.setVisibility(View.VISIBLE);

            picasso.load(deepLink.app.icon)
                    .into(appIconView);
        } else {
            appIconView.setVisibility(View.GONE);
        }

        // Keep track of analytics to report in the click event
        this.analyticsCategory = analyticsCategory;
        // Kept so onClick can report the category, label and position along with the deep link.
        this.analyticsLabel = analyticsLabel;
        this.analyticsPosition = analyticsPosition;

    }
    @Override
    public void onClick(View view) {
        Deeplink.triggerDeeplinkIntent(owner, this.deepLink, this.analyticsCategory, this.analyticsLabel, this.analyticsPosition);
    }
}
