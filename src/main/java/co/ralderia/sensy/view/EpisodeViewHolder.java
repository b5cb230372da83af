/*
 * Binds one episode card that serves both as a search result and as a home header, with two flags
 * choosing layout, texts and click handling. Each bindData overload stores some of episode,
 * position, home flag and deeplink category, then calls the no-argument bindData, which re-reads
 * every field. A flag set by an earlier overload therefore persists until another overload changes
 * it. The cover loads asynchronously through Picasso into one reused target: in search mode it
 * fills the cover image, otherwise it becomes the card background. Taps either switch the TV
 * channel through the remote or open the details screen.
 */
package co.ralderia.sensy.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.ralderia.sensy.AppUtils;
import co.ralderia.sensy.EpisodeDetailsActivity;
import co.ralderia.sensy.PrettyTime;
import co.ralderia.sensy.R;
import co.ralderia.sensy.SdkLifecycleManager;
import co.ralderia.sensy.SensySDK;
import co.ralderia.sensy.api.data.EPGEpisodeDetails;
import co.ralderia.sensy.data.DeeplinkCategory;
import co.ralderia.sensy.data.Episode;
import co.ralderia.sensy.data.EpisodeDetails;
import co.ralderia.sensy.infrared.RemoteManager;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;

@SuppressWarnings("FieldCanBeLocal")
public class EpisodeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

  public View itemView;
  private TextView titleView;
  private ImageView coverImage;
  private ImageView coverBGImage;
  private TextView channelView;
  private TextView timeView;
  private TextView playingStatusView;
  private TextView switchNowView;
  private TextView showTitleView;
  private View coverMaskView;
  private View progressView;
  private RecyclerView deeplinksView;
  private DeeplinkCategory deeplinkCategory;
  private FragmentActivity owner;
  /**
   * Set only in the constructor; search cards get a fixed thumbnail size, a whole-card click and
   * the image in coverImage.
   */
  private boolean isSearchResultView;
  /**
   * Changed only by two bindData overloads; it hides time and playing status, swaps the channel
   * text and enables deeplinks and the card click.
   */
  private boolean isHomeView;
  private Episode episode;
  private TextView remindMeView;
  private Picasso picasso;
  /**
   * Created once and reused by every bind, so the previous request can be cancelled; Picasso holds
   * targets weakly, so this field also keeps it reachable.
   */
  private Target coverImageTarget;
  /**
   * Sent to the details screen; only bindData(Episode, int) sets it, and bindData(Episode,
   * boolean) passes 0.
   */
  private int position = 0;
  /**
   * Id of the episode whose image is in coverBGImage; starts at 0 and stops a repeat load for the
   * same episode from replacing the background.
   */
  private int coverBGepisode = 0;

  @Override public void onClick(View view) {
    showDetailsActivity();
  }

  public EpisodeViewHolder(Activity activity, Picasso picasso, View itemView, boolean isSearchResultView) {
    super(itemView);

    this.itemView = itemView;
    this.isSearchResultView = isSearchResultView;

    titleView =(TextView)itemView.findViewById(R.id.episode_card_title);
    coverImage = (ImageView)itemView.findViewById(R.id.episode_cover_image);
    coverBGImage = (ImageView)itemView.findViewById(R.id.cover_bg);
    channelView = (TextView)itemView.findViewById(R.id.episode_channel_name);
    timeView = (TextView)itemView.findViewById(R.id.episode_start_time);
    playingStatusView = (TextView)itemView.findViewById(R.id.episode_playing_status);
    switchNowView = (TextView)itemView.findViewById(R.id.switch_now_btn);
    coverMaskView = itemView.findViewById(R.id.cover_mask);
    // In SDK mode the mask starts with a dark grey background.
    if(coverMaskView != null && SdkLifecycleManager.get().isSDK())
      coverMaskView.setBackgroundColor(itemView.getResources().getColor(R.color.accent_grey_dark));
    showTitleView =(TextView)itemView.findViewById(R.id.episode_card_show_title);
    progressView = itemView.findViewById(R.id.episode_progress_container);
    remindMeView = (TextView)itemView.findViewById(R.id.remind_me_btn);
    deeplinksView = (RecyclerView) itemView.findViewById(R.id.deeplinks);
    if(deeplinksView != null) {
      // The horizontal row does not dispatch nested scroll events to an enclosing scrolling
      // parent.
      deeplinksView.setNestedScrollingEnabled(false);
      // These LayoutParams presume the row's parent is a LinearLayout; the height is fixed to the
      // compact deeplink dimension.
      deeplinksView.setLayoutParams(
          new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
              (int) activity.getResources().getDimension(R.dimen.compact_deeplinks_height)));
      deeplinksView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
    }
    if(isSearchResultView) {
      itemView.setOnClickListener(this);
    }

    // The activity must be a FragmentActivity, or this cast throws ClassCastException.
    this.owner = (FragmentActivity) activity;
    this.picasso = picasso;
  }

  private void showDetailsActivity() {
    Intent playerActivityIntent = new Intent(Intent.ACTION_VIEW);
    playerActivityIntent.setClass(owner, EpisodeDetailsActivity.class);
    // The referrer is always "Search", also when a home card opens the screen.
    playerActivityIntent.putExtra("episodeDetails", new EpisodeDetails(episode));
    playerActivityIntent.putExtra("referrer", "Search");
    playerActivityIntent.putExtra("position", position);

    // The scale-up animation from the card bounds needs the startActivity(Intent, Bundle)
    // overload, available from Jelly Bean.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      owner.startActivity(playerActivityIntent, ActivityOptionsCompat.makeScaleUpAnimation(itemView, 0, 0,
          itemView.getWidth(), itemView.getHeight()).toBundle());
    } else {
      owner.startActivity(playerActivityIntent);
    }
  }

  public void bindData() {
    // Does nothing until an overload has stored an episode.
    if(episode == null)
      return;

    String url = episode.getImage();
    if(coverImageTarget != null)
      picasso.cancelRequest(coverImageTarget);

    // Clears the old cover so it does not show while the new one loads.
    coverImage.setImageDrawable(null);
    if(url != null) {
      int thumbnailWidth = (int) owner.getResources().getDimension(isSearchResultView ?
          R.dimen.episode_search_width :
          R.dimen.episode_header_width);

      int thumbnailHeight = (int) owner.getResources().getDimension(isSearchResultView ?
          R.dimen.episode_search_height :
          R.dimen.episode_header_height);

      // Only search cards get an explicit size; the header keeps its layout's params.
      if(isSearchResultView) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(thumbnailWidth, thumbnailHeight);
        coverImage.setLayoutParams(layoutParams);
      }

      if(coverImageTarget == null) {
        coverImageTarget = new Target() {
          // Picasso passes null placeholders; a search card shows the drawable in coverImage, any
          // other card uses it as the background.
          private void setImage(Drawable drawable) {
            if(drawable != null) {
              if(!isSearchResultView) {
                // The background is replaced only when the episode changed, yet the id is recorded
                // even if coverBGImage is absent.
                if(coverBGImage != null && coverBGepisode != episode.id) {
                  coverBGImage.setImageDrawable(drawable);
                  if(coverMaskView != null)
                    coverMaskView.setBackgroundColor(0xCC333333);
                }
                coverBGepisode = episode.id;
              } else {
                coverImage.setImageDrawable(drawable);
              }
            }
          }

          @Override
          public void onBitmapFailed(Drawable drawable) {
            setImage(drawable);
          }

          @Override
          public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
            // Wraps the bitmap with the SDK context's resources so the drawable gets that
            // context's density.
            setImage(new BitmapDrawable(SensySDK.getContext().getResources(), bitmap));
          }

          @Override
          public void onPrepareLoad(Drawable drawable) {
            setImage(drawable);
          }
        };
      }

      Transformation transformation = new RoundedTransformation((int) AppUtils.pxFromDp(owner.getApplicationContext(), 5.0F), 0);
      // Resize plus centerCrop fills the exact thumbnail box and trims the overflow; the rounded
      // corners are applied afterwards.
      picasso.load(Uri.parse(url))
          .resize(thumbnailWidth, thumbnailHeight)
          .centerCrop()
          .transform(transformation)
          .into(coverImageTarget);
    }

    if(switchNowView != null) {
      // Visible only when remote switching is available, the episode is playing or starting soon,
      // and the remote can tune to its channel.
      switchNowView.setVisibility(RemoteManager.isSwitchAvailable() && episode.isPlayingOrStartingSoon() && RemoteManager.canSwitchToChannel(episode.channel.id) ? View.VISIBLE : View.GONE);
    }
    coverImage.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // A cover tap switches the channel when switching is available and the episode is playing
        // or starting soon; otherwise it opens details.
        if(RemoteManager.isSwitchAvailable() && episode.isPlayingOrStartingSoon()) {
          RemoteManager.switchToEpisode(episode, "SearchView");
        } else {
          showDetailsActivity();
        }
      }
    });

    if(titleView != null) {
      titleView.setText(episode.getDisplayTitle());
    }
    // Home cards hide the time; search cards show start time and duration as one interval.
    timeView.setVisibility(isHomeView ? View.GONE : View.VISIBLE);
    timeView.setText(PrettyTime.humanizedTimeInterval(episode.startsAt, episode.duration));
    // Home cards combine channel and status in one line, since the playing status view stays
    // hidden there.
    channelView.setText(isHomeView ? episode.getChannelAndStatus() : episode.channel.getNameWithCode());

    if(showTitleView != null) {
      String displayTitle = episode.getDisplayTitle();
      showTitleView.setText(displayTitle);
    }
    if(playingStatusView != null) {
      String playingStatus = episode.getPlayingStatus(isSearchResultView);
      // Hidden on home cards or when getPlayingStatus returns null.
      if(playingStatus != null && !isHomeView) {
        playingStatusView.setVisibility(View.VISIBLE);
        playingStatusView.setText(playingStatus);
      } else {
        playingStatusView.setVisibility(View.GONE);
      }
    }
    if(progressView != null && !isHomeView) {
      boolean progressAvailable = episode.isProgressAvailable();
      progressView.setVisibility(progressAvailable ? View.VISIBLE : View.GONE);
      if(progressAvailable) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        owner.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        ViewGroup.LayoutParams lp = progressView.getLayoutParams();
        // The bar is scaled to the full display width, not the card: a progress of 0.25 on a 1080
        // px display gives 270 px.
        lp.width = (int) (displayMetrics.widthPixels * episode.getProgress());
        progressView.setLayoutParams(lp);
      }
    }

    if(deeplinksView != null && deeplinkCategory != null && isHomeView) {
      // A new collection holder wraps the same RecyclerView on each bind; the row shows only on
      // home cards with a category and is hidden when that category has no documents.
      DeepLinkCollectionViewHolder dl = new DeepLinkCollectionViewHolder(owner, picasso, deeplinksView, isHomeView);
      dl.bindData(deeplinkCategory, episode.getShowtype(), episode.getAnalyticsLabel(), 0);
      deeplinksView.setVisibility(deeplinkCategory.documents.size() == 0 ? View.GONE : View.VISIBLE);
    } else if(deeplinksView != null) {
      deeplinksView.setVisibility(View.GONE);
    }

    // Clickability is reset on each bind; setOnClickListener makes the view clickable again for
    // home and search cards.
    itemView.setClickable(isHomeView);
    if(isHomeView)
      itemView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          showDetailsActivity();
        }
      });

    if(isSearchResultView) {
      itemView.setOnClickListener(this);
    }

    if(remindMeView != null) {
      // Hidden when the episode cannot take a reminder; the selected state still tracks whether
      // one is set.
      if(!episode.canSetReminder())
        remindMeView.setVisibility(View.GONE);
      else
        remindMeView.setVisibility(View.VISIBLE);
      remindMeView.setSelected(episode.isReminderSet());
      remindMeView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          //show dialog
          RemindersDialogFragment reminders = RemindersDialogFragment.newInstance(episode);
          reminders.show(owner.getSupportFragmentManager(), "dialog");
          reminders.setOnStateChangedCallback(new RemindersDialogFragment.StateChangedCallback() {
            @Override public void run(Episode currentEpisode, boolean enabled) {
              // Updates only the button; the card is not rebound.
              remindMeView.setSelected(enabled);
            }
          });
        }
      });
    }

  }

  public void bindData(Episode episode, int position) {
    this.episode = episode;
    this.position = position;
    // Keeps the current isHomeView and deeplinkCategory.
    bindData();
  }

  /**
   * A missing header_deeplinks drops the held category. That hides the
   * deeplink row instead of showing stale links.
   */
  public void bindData(Episode episode, EPGEpisodeDetails episodeDetails, boolean isHomeView) {
    this.episode = episode;
    this.isHomeView = isHomeView;
    // episodeDetails must not be null; this overload leaves position unchanged.
    if(episodeDetails.header_deeplinks != null) {
      this.deeplinkCategory = episodeDetails.header_deeplinks;
    } else if(deeplinkCategory != null) {
      deeplinkCategory = null;
    }

    bindData();
  }

  public void bindData(Episode episode, boolean isHomeView) {
    this.isHomeView = isHomeView;
    // The position sent to the details screen becomes 0.
    bindData(episode, 0);
  }

  public View getView() {
    return itemView;
  }
}
