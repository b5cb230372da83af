/*
 * Binds a Channel, or the channel of an Episode, into one recycler row: its name, a logo loaded
 * asynchronously through Picasso that replaces the text title when it arrives, the current episode
 * title and a progress bar, the channel number, a favourite toggle and a remote icon. bindItem
 * stores the channel, referrer and position in fields that the click listeners, onClick,
 * searchAction and switchAction read later, so a row must be bound before it is clicked. Tap
 * handling depends on RemoteManager.isSwitchAvailable(): with a switch, taps change the channel by
 * remote; without one, they open a search, or in SDK mode report that no STB was found. Several
 * views are optional in the layouts, hence the null checks.
 */
package co.ralderia.sensy.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.ralderia.sensy.Backend;
import co.ralderia.sensy.Logger;
import co.ralderia.sensy.PicassoUtils;
import co.ralderia.sensy.R;
import co.ralderia.sensy.SdkLifecycleManager;
import co.ralderia.sensy.SensySDK;
import co.ralderia.sensy.data.Channel;
import co.ralderia.sensy.data.Episode;
import co.ralderia.sensy.data.Query;
import co.ralderia.sensy.infrared.RemoteManager;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class ChannelHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


    private static Logger LOGGER = new Logger(ChannelHolder.class.getName());

    /**
     * Replaced on each bindItem call and read by the click paths.
     */
    Channel channel = null;

    /**
     * Context reference to this Viewholder
     */
    Context context;

    TextView titleView;
    TextView altTitleView;

    ImageView imageView;

    // The button to save/unsave a channel from favourite
    ImageView favButton;

    ImageView switchView;

    RelativeLayout favButtonArea;

    TextView channelNumber;
    LinearLayout channelTap;

    TextView showTitleView;

    View gotoButton;

    View progressView;

    View progressViewContainer;

    View remoteIconView;

    View lcnSpacerView;

    View channelDividerView;

    // Currently bound view
    View channelView;

    //Source of the channel view
    String referrer;

    /**
     * Position from the last bind, passed along with referrer to setFavourite and
     * createSearchIntent.
     */
    int position;

    Picasso picasso;

    /**
     * Looks up the child views once; any that the inflated layout lacks stay null, which is why
     * several are null-checked in bindItem. The whole row is its own click target, handled by
     * onClick.
     */
    public ChannelHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;

        this.titleView = itemView.findViewById(R.id.channel_title);
        this.altTitleView = itemView.findViewById(R.id.channel_title_alt);
        this.imageView = itemView.findViewById(R.id.channel_image);
        this.favButton = itemView.findViewById(R.id.button_favourite);
        this.switchView = itemView.findViewById(R.id.switch_icon);
        this.favButtonArea = itemView.findViewById(R.id.fav_button_area);
        this.channelNumber = itemView.findViewById(R.id.channel_number);
        this.channelTap = itemView.findViewById(R.id.channel_tap);
        this.showTitleView = itemView.findViewById(R.id.current_program);
        this.gotoButton = itemView.findViewById(R.id.goto_icon);
        this.progressView = itemView.findViewById(R.id.episode_progress);
        this.progressViewContainer = itemView.findViewById(R.id.episode_progress_container);
        this.remoteIconView = itemView.findViewById(R.id.icon_remote);
        this.lcnSpacerView = itemView.findViewById(R.id.lcn_spacer);
        this.channelDividerView = itemView.findViewById(R.id.channel_divider);

        this.channelView = itemView;

        picasso = PicassoUtils.getPicasso();

        itemView.setOnClickListener(this);
    }


    /**
     * Holders are recycled and rebound, so view state a previous bind may have changed is reset
     * here before the new channel's values are applied: progress hidden, text title shown, pending
     * logo load cancelled.
     */
    public void bindItem(final Channel channel, final String referrer, final int position, boolean showFavourite) {
        this.channel = channel;


        this.referrer = referrer;
        this.position = position;

        // Whether to show ad in place of show images for this channel
        this.channel.showingAd = Backend.isRunningAd(channel.id);

        // Progress starts hidden and is shown again only when the channel has a current episode.
        if (progressView != null) {
            progressViewContainer.setVisibility(View.GONE);
        }
        Episode currentEpisode = Backend.getCurrentEpisode(channel.id);
        if (currentEpisode != null) {
            if (showTitleView != null) {
                showTitleView.setText(currentEpisode.getDisplayTitle());
            }
            //show progress
            if (progressView != null) {
                // The bar's full width is the card width minus padding on both sides; e.g. a 300px
                // card with 16px padding gives 268px, and a progress of 0.5 sets the bar to 134px,
                // the int cast dropping any fraction.
                float maxPixels = (context.getResources().getDimension(R.dimen.episode_card_width)) - (2 * context.getResources().getDimension(R.dimen.large_padding));
                float pixels = maxPixels * currentEpisode.getProgress();
                ViewGroup.LayoutParams progressParams = progressView.getLayoutParams();
                progressParams.width = (int) pixels;
                progressView.setLayoutParams(progressParams);
                progressViewContainer.setVisibility(View.VISIBLE);
            }
        } else {
            // With no current episode the text is cleared so a recycled row does not keep an
            // earlier channel's episode title.
            if (showTitleView != null) {
                showTitleView.setText("");
            }
        }

        if (titleView != null) {
            titleView.setText(channel.name);
        }

        // Start with the text name in place of the logo; the Target below swaps them only if the
        // bitmap loads.
        imageView.setVisibility(View.GONE);
        altTitleView.setText(channel.name);
        altTitleView.setVisibility(View.VISIBLE);
        final String url = channel.getImage();

        // The tag holds the Target from this view's previous bind. Cancelling it stops a late
        // load for an earlier channel from overwriting this row, even when this one has no image.
        final Object oldTargetObj = imageView.getTag();
        if (oldTargetObj != null) {
            picasso.cancelRequest((Target) oldTargetObj);
        }

        if (url != null) {


            // Picasso holds Targets only weakly, so storing this one as the view's tag keeps it
            // alive until its load finishes and lets the next bind find and cancel it.
            Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    //Show the loaded logo in place of the text title


                    imageView.setImageBitmap(bitmap);

                    altTitleView.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);

                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    // A failed load leaves the text name showing instead of the logo.
                    imageView.setVisibility(View.GONE);
                    altTitleView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                    //Do nothing
                }
            };

            //Load the image into imageview using picasso
            imageView.setTag(target);
            picasso.load(Uri.parse(url)).into(target);
        }

        // With an IR switch, a tap on channelTap searches while a long press switches; a plain tap
        // on the row goes through onClick, which also switches in this case.
        if (RemoteManager.isSwitchAvailable()) {
            if (switchView != null) {
                switchView.setVisibility(View.VISIBLE);
            }
            if (channelTap != null) {
                channelTap.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        searchAction();
                    }
                });
            }
            channelView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning true marks the long press as handled.
                    return switchAction();
                }
            });
        } else {
            if (switchView != null) {
                switchView.setVisibility(View.GONE);
            }
        }

        // Setting search click action to the go-to button of channel
        gotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchAction();
            }
        });

        // channelTap is shown only in layouts that have no separate titleView.
        channelTap.setVisibility(titleView!=null ? View.GONE : View.VISIBLE);

        // Setting up channel number visibility
        String channelCode = channel.getCode();
        // A missing or empty code clears the text, but the number view is still made visible.
        if (channelCode != null && channelCode.length() > 0) {
            channelNumber.setText(channelCode);
        } else {
            channelNumber.setText("");
        }
        channelNumber.setVisibility(View.VISIBLE);


        // The listener reads channel.isFavourite() at click time, so repeated taps alternate;
        // referrer and position are the ones captured at this bind. The content description
        // follows the starred state.
        if(showFavourite) {
            favButton.setSelected(channel.isFavourite());
            favButtonArea.setContentDescription(channel.isFavourite() ? "Starred" : "Star");
            favButtonArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Set opposite of existing as clicked
                    boolean isNewFav = !channel.isFavourite();
                    channel.setFavourite(isNewFav, referrer, position);
                    // Update button UI
                    favButton.setSelected(isNewFav);
                    favButtonArea.setContentDescription(isNewFav ? "Starred" : "Star");
                }
            });

            // Show the button
            favButtonArea.setVisibility(View.VISIBLE);
        }

        // Check if device is IR switchable and lcn is available
        String lcn = channel.getCode();
        // The remote icon needs both an IR switch and a non-empty channel code; e.g. a switch with
        // an empty code still shows the spacer instead.
        if (RemoteManager.isSwitchAvailable() && lcn != null && lcn.length() > 0) {
            // Show remote icon, hide spacer
            remoteIconView.setVisibility(View.VISIBLE);
            lcnSpacerView.setVisibility(View.GONE);
        } else {
            // Hide remote icon, but show spacer to force the text to center align
            remoteIconView.setVisibility(View.GONE);
            lcnSpacerView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Binds the episode's channel first, then replaces the current-episode title set there with
     * this episode's title and shows or hides the divider.
     */
    public void bindItem(Episode ep, String referrer, int position, boolean showFavourite, boolean hideDivider) {
        this.bindItem(ep.channel, referrer, position, showFavourite);
        if(channelDividerView!=null) {
            channelDividerView.setVisibility(hideDivider ? View.GONE : View.VISIBLE);
        }
        if (showTitleView != null) {
            showTitleView.setText(ep.getDisplayTitle());
        }
    }

    /**
     * With a switch available the tap changes to this channel; without one, SDK mode reports a
     * missing STB and otherwise a search by channel name starts.
     */
    @Override
    public void onClick(View view) {
        if (RemoteManager.isSwitchAvailable()) {
            switchAction();
        } else {
            // When running as the SDK, report that no STB was found
            if (SdkLifecycleManager.get().isSDK()) {
                RemoteManager.onStbNotFound();
            }
            else{
                searchAction();
            }
        }
    }

    /**
     * Starts a search for the channel name. The intent is launched from the holder's context when
     * that is an Activity, else from SensySDK's current activity; it is built with the current
     * activity, the referrer, the label "ChannelClick" and the bound position.
     */
    void searchAction(){
        Query q = new Query();
        q.setQ(channel.name);
        //Get owner activity from context or current activity
        Activity owner;
        if(context instanceof Activity){
            owner = (Activity)context;
        }
        else{
            owner = SensySDK.getCurrentActivity();
        }
        owner.startActivity(
                SdkLifecycleManager.get().createSearchIntent(SensySDK.getCurrentActivity(),
                        channel.name, referrer, "ChannelClick", position)
        );
    }
    /**
     * Switches to the bound channel through RemoteManager with the "Now" label and returns true so
     * it can serve as the long-click result.
     */
    public boolean switchAction() {
        RemoteManager.switchToChannel(channel, "Now");
        return true;
    }
}
