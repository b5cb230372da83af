/*
 * Shows a detail screen as one vertical RecyclerView list made of mixed rows. The rows come from a
 * Detail or an EpisodeDetails. setDetail, setEpisodeDetails and setError store the incoming data
 * in fields. updateViewTypes then rebuilds two parallel lists that give each row its kind and the
 * index of the element it shows, and notifyDataSetChanged makes RecyclerView query getItemCount,
 * getItemViewType and onBindViewHolder again. onCreateViewHolder picks an inner holder class by
 * row kind, and several holders host their own horizontal RecyclerView with a nested adapter that
 * reads owner and picasso from this instance.
 */
package co.ralderia.sensy.view;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.ralderia.sensy.AppUtils;
import co.ralderia.sensy.DetailActivity;
import co.ralderia.sensy.EpisodeDetailsActivity;
import co.ralderia.sensy.Logger;
import co.ralderia.sensy.PicassoUtils;
import co.ralderia.sensy.PrettyTime;
import co.ralderia.sensy.R;
import co.ralderia.sensy.SensySDK;
import co.ralderia.sensy.api.ActionsHelper;
import co.ralderia.sensy.api.data.GalleryItem;
import co.ralderia.sensy.data.DeeplinkCategory;
import co.ralderia.sensy.data.Detail;
import co.ralderia.sensy.data.Episode;
import co.ralderia.sensy.data.EpisodeDetails;
import co.ralderia.sensy.data.Facet;
import co.ralderia.sensy.data.Gallery;
import co.ralderia.sensy.data.LayoutButton;

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Extends the raw RecyclerView.Adapter, so onCreateViewHolder returns a plain ViewHolder and
 * onBindViewHolder casts it to the concrete holder that matches the row's type.
 */
class DetailAdapter extends RecyclerView.Adapter{
  /**
   * These values are what getItemViewType returns. onCreateViewHolder and onBindViewHolder each
   * branch on them, so each type needs a distinct value and a branch in both methods.
   */
  private static final int TYPE_DEEPLINKCOLLECTION = 1;
  private static final int TYPE_RELATEDCOLLECTION = 2;
  private static final int TYPE_UPCOMINGCOLLECTION = 3;
  private static final int TYPE_PEOPLECOLLECTION = 4;
  private static final int TYPE_EPISODE = 5;
  private static final int TYPE_ERROR = 6;
  private static final int TYPE_PROGRAM_TUNE = 11;
  private static final int TYPE_EPISODE_ACTIONS = 12;
  private static final int TYPE_EPISODE_META = 13;
  private static final int TYPE_EPISODE_NEXTSHOWING = 14;
  private static final int TYPE_LAYOUT_BUTTON = 15;
  private static final int TYPE_GALLERY = 16;

  private static final Logger LOGGER = new Logger(DetailAdapter.class.getName());

  /**
   * The hosting activity, used to inflate layouts, to build the nested layout managers and to
   * start EpisodeDetailsActivity.
   */
  DetailActivity owner;
  Detail detail;
  /**
   * When non-null, updateViewTypes puts the actions and meta rows first and may add a next-showing
   * row. The same object is passed to those holders when they bind.
   */
  Episode episode;
  Picasso picasso;
  /**
   * Set only by setEpisodeDetails and passed to each deep-link row as it binds.
   */
  private String analyticsShowType;
  private String analyticsLabel;

  /**
   * These start as empty lists so updateViewTypes can take their sizes before any setter has run.
   */
  private List<DeeplinkCategory> deeplinksByCategory = new ArrayList<>();
  private List<Episode> related_episodes = new ArrayList<>();
  private List<Episode> upcoming_episodes = new ArrayList<>();
  private List<Facet> people = new ArrayList<>();
  private List<LayoutButton> buttons = new ArrayList<>();
  private List<Gallery> galleries = new ArrayList<>();
  /**
   * Set by setError and cleared by setEpisodeDetails. It adds an error row only when fewer than
   * two other rows exist.
   */
  private boolean error = false;

  /**
   * The data source given to MediaPlayer by the tune row. That row is listed only when the
   * experimental preference is on and this string is non-empty.
   */
  private String programTune = null;

  /**
   * viewTypes and viewIDs are parallel: entry i of each describes row i. viewIDs holds the index
   * into the source list for repeated rows (deep links, buttons, galleries) and -1 for single
   * rows. updateViewTypes replaces both lists as a pair.
   */
  private List<Integer> viewTypes = new ArrayList<>();
  private List<Integer> viewIDs = new ArrayList<>();

  DetailAdapter(DetailActivity owner){
    this.owner = owner;
    picasso = PicassoUtils.getPicasso();
  }

  @Override
  public int getItemCount(){
    // viewIDs and viewTypes always have the same length, because updateViewTypes adds to both
    // together.
    return viewIDs.size();
  }

  @Override
  public int getItemViewType(int position){
    return viewTypes.get(position);
  }


  /**
   * The holder was made by onCreateViewHolder for the same type at this position, so each cast
   * matches. The upcoming-list title reads the first episode's channel name, and that row is added
   * only when the list is non-empty.
   */
  @Override
  public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position){
    if(viewTypes.get(position) == TYPE_EPISODE){
      ((EpisodeViewHolder)holder).bindData(episode, 0);
    }
    else if(viewTypes.get(position) == TYPE_ERROR){
      ((ErrorHolder)holder).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
      }
     });
      ((ErrorHolder)holder).bindItem();
    }
    else if(viewTypes.get(position) == TYPE_PEOPLECOLLECTION){
      ((PeopleListHolder)holder).bind(people);
    }
    else if(viewTypes.get(position) == TYPE_RELATEDCOLLECTION){
      ((EpisodeListViewHolder)holder).bindData("Similar Shows", related_episodes, "RelatedShows", position);
    }
    else if(viewTypes.get(position) == TYPE_UPCOMINGCOLLECTION){
      ((EpisodeListViewHolder)holder).bindData("Next on " + upcoming_episodes.get(0).channel.name, upcoming_episodes, "NextOnChannel", position);
    }
    else if(viewTypes.get(position) == TYPE_DEEPLINKCOLLECTION){
      DeepLinkCollectionViewHolder collectionHolder = (DeepLinkCollectionViewHolder) holder;
      // When there are no deep links the holder is left unbound and keeps whatever it last showed.
      if(deeplinksByCategory != null && deeplinksByCategory.size() > 0){
        // For example, the third deep-link row has viewID 2 and so binds
        // deeplinksByCategory.get(2).
        int dlIndex = viewIDs.get(position);
        collectionHolder.bindData(deeplinksByCategory.get(dlIndex), this.analyticsShowType, this.analyticsLabel, position);
      }
    }
    else if(viewTypes.get(position) == TYPE_PROGRAM_TUNE){
      ((ProgramTuneHolder) holder).bindData(programTune);
    }
    else if(viewTypes.get(position) == TYPE_LAYOUT_BUTTON){
      // The row's viewID picks the button. The first button row has ID 0, the next has ID 1, and
      // so on.
      int ID = viewIDs.get(position);
      ((LayoutButtonHolder) holder).bindData(buttons.get(ID));
    }
    else if(viewTypes.get(position) == TYPE_GALLERY){
      // The gallery is chosen the same way, by the row's index among the gallery rows.
      int ID = viewIDs.get(position);
      ((GalleryHolder) holder).bindData(galleries.get(ID));
    }
    else if(viewTypes.get(position) == TYPE_EPISODE_ACTIONS){
      ((EpisodeActionsHolder) holder).bindData(owner, episode, false);
    }
    else if(viewTypes.get(position) == TYPE_EPISODE_META){
      ((EpisodeMetaHolder) holder).bindData(owner, episode);
    }
    else if(viewTypes.get(position) == TYPE_EPISODE_NEXTSHOWING){
      ((EpisodeNextShowingHolder) holder).bindData(owner, episode);
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
    // This stays null for a type value that matches none of the branches below.
    RecyclerView.ViewHolder holder = null;
    final LayoutInflater inflater = LayoutInflater.from(owner);
    if(viewType == TYPE_DEEPLINKCOLLECTION){
      // attachToRoot is false because RecyclerView adds the item view to the parent itself.
      View v = inflater.inflate(R.layout.deeplink_collection_holder, parent, false);
      holder = new DeepLinkCollectionViewHolder(owner, picasso, v);
    }
    else if(viewType == TYPE_LAYOUT_BUTTON){
      View v = inflater.inflate(R.layout.layout_button_holder, parent, false);
      holder = new LayoutButtonHolder(v);
    }
    else if(viewType == TYPE_GALLERY){
      View v = inflater.inflate(R.layout.gallery_holder, parent, false);
      holder = new GalleryHolder(v);
    }
    else if(viewType == TYPE_RELATEDCOLLECTION || viewType == TYPE_UPCOMINGCOLLECTION){
      View v = inflater.inflate(R.layout.horizontal_show_list_holder, parent, false);
      holder = new EpisodeListViewHolder(v);
    }
    else if(viewType == TYPE_PEOPLECOLLECTION){
      View v = inflater.inflate(R.layout.facets_holder, parent, false);
      holder = new PeopleListHolder(owner, picasso, v, "EpisodeDetails");
    }
    else if(viewType == TYPE_ERROR){
      View v = inflater.inflate(R.layout.error_loading, parent, false);
      holder = new ErrorHolder(v);
    }
    else if(viewType == TYPE_EPISODE){
      View v = inflater.inflate(R.layout.episode_view_holder, parent, false);
      holder = new EpisodeViewHolder(owner, picasso, v, false);
    }
    else if(viewType == TYPE_PROGRAM_TUNE){
      View v = inflater.inflate(R.layout.program_tune, parent, false);
      holder = new ProgramTuneHolder(v);
    }
    else if(viewType == TYPE_EPISODE_ACTIONS){
      View v = inflater.inflate(R.layout.episode_actions, parent, false);
      holder = new EpisodeActionsHolder(v);
    }
    else if(viewType == TYPE_EPISODE_META){
      View v = inflater.inflate(R.layout.episode_meta, parent, false);
      holder = new EpisodeMetaHolder(v);
    }
    else if(viewType == TYPE_EPISODE_NEXTSHOWING){
      View v = inflater.inflate(R.layout.episode_nextshowing, parent, false);
      holder = new EpisodeNextShowingHolder(v);
    }
    return holder;
  }

  /**
   * Always replaces the deep links. The related episodes and people are replaced from the first
   * EPG and the first facet row only when those lists are non-empty. Buttons and galleries are
   * replaced only when non-empty, so otherwise earlier values stay. Upcoming episodes, the program
   * tune, the analytics fields and the error flag are left as they are. epgs, facetRows, buttons
   * and galleries must be non-null, because size() is called on each.
   */
  public void setDetail(Detail detail){
    this.detail = detail;
    deeplinksByCategory = detail.deeplinks;
    if(detail.epgs.size() > 0){
      related_episodes = detail.epgs.get(0).episodes;
    }
    if(detail.facetRows.size() > 0){
      people = detail.facetRows.get(0).facets;
    }
    if(detail.buttons.size() > 0){
      buttons = detail.buttons;
      LOGGER.info(String.format(Locale.getDefault(), "BBX Found %d buttons", detail.buttons.size()));
    }
    if(detail.galleries.size() > 0){
      galleries = detail.galleries;
      LOGGER.info(String.format(Locale.getDefault(), "BBX Found %d galleries", detail.galleries.size()));
    }
    updateViewTypes();
    notifyDataSetChanged();
  }

  /**
   * Replaces the deep links, the related and upcoming lists, the tune and the analytics values
   * from details, and clears the error flag. details.episode and its show must be non-null.
   */
  public void setEpisodeDetails(EpisodeDetails details){
    deeplinksByCategory = details.deeplinks;
    related_episodes = details.related_episodes;
    upcoming_episodes = details.upcoming_episodes;
    programTune = details.episode.show.programTune;
    analyticsShowType = details.episode.getShowtype();
    analyticsLabel = details.episode.getAnalyticsLabel();
    error = false;
    updateViewTypes();
    notifyDataSetChanged();
  }

  /**
   * Rebuilds the rows with the error flag on. The error row appears only if fewer than two other
   * rows result.
   */
  void setError(){
    this.error = true;
    updateViewTypes();
    notifyDataSetChanged();
  }

  /**
   * Builds rows in a fixed order: episode actions and meta, buttons, galleries, people, next
   * showing, program tune, deep links, related, upcoming, error. For example, with the episode
   * set, 2 buttons, one facet, 3 deep-link categories and a non-empty related list, types are
   * ACTIONS, META, BUTTON, BUTTON, DEEPLINK×3, RELATED and IDs are -1, -1, 0, 1, 0, 1, 2, -1. The
   * single facet adds no people row.
   */
  public void updateViewTypes(){
    // Fresh lists are built instead of clearing the old ones, so earlier rows never carry over.
    viewTypes = new ArrayList<>();
    viewIDs = new ArrayList<>();
    // first put in the important eppie details
    if(episode != null) {
      viewTypes.add(TYPE_EPISODE_ACTIONS);
      viewIDs.add(-1);
      viewTypes.add(TYPE_EPISODE_META);
      viewIDs.add(-1);
    }
    if(buttons != null && buttons.size() > 0){
      for(int i=0; i<buttons.size(); i++) {
        viewTypes.add(TYPE_LAYOUT_BUTTON);
        viewIDs.add(i);
      }
    }
    if(galleries != null && galleries.size() > 0){
      for(int i=0; i<galleries.size(); i++) {
        viewTypes.add(TYPE_GALLERY);
        viewIDs.add(i);
      }
    }
    // A people row needs at least two facets, not one.
    if(people != null && people.size() > 1){
      viewTypes.add(TYPE_PEOPLECOLLECTION);
      viewIDs.add(-1);
    }

    if(episode != null && episode.nextShowing != null && episode.nextShowing.size() > 0) {
      viewTypes.add(TYPE_EPISODE_NEXTSHOWING);
      viewIDs.add(-1);
    }
    if(AppUtils.isExperimentalPrefEnabled() && programTune != null && programTune.length() > 0){
      viewTypes.add(TYPE_PROGRAM_TUNE);
      viewIDs.add(-1);
    }
    // One row per category, and its viewID is that category's index.
    for(int i=0; i<deeplinksByCategory.size(); i++) {
      viewTypes.add(TYPE_DEEPLINKCOLLECTION);
      viewIDs.add(i);
    }


    if(related_episodes != null && related_episodes.size() > 0){
      viewTypes.add(TYPE_RELATEDCOLLECTION);
      viewIDs.add(-1);
    }
    if(upcoming_episodes != null && upcoming_episodes.size() > 0){
      viewTypes.add(TYPE_UPCOMINGCOLLECTION);
      viewIDs.add(-1);
    }
    // For example, if only a related row exists the size is 1 and an error row is appended. With
    // the episode set there are already two rows, so no error row is added.
    if(viewIDs.size() < 2 && error){
      viewTypes.add(TYPE_ERROR);
      viewIDs.add(-1);
    }
  }
  /**
   * Card in the horizontal episode lists.
   */
  private class EpisodeCardHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

    ImageView showImage;
    TextView titleView;
    TextView showTime;
    Episode episode;
    String referrer;
    int position;


    /**
     * The whole card is clickable. onClick uses the episode, referrer and position stored by the
     * latest bindData.
     */
    EpisodeCardHolder(View view){
      super(view);
      showImage = (ImageView) view.findViewById(R.id.show_image);
      titleView = (TextView) view.findViewById(R.id.show_title);
      showTime = (TextView) view.findViewById(R.id.show_time);
      view.setOnClickListener(this);
    }
    /**
     * The title falls back to the show title when the trimmed display title is empty. With no
     * image URL, the holder cancels any pending Picasso load for this ImageView and clears it.
     * Otherwise a recycled card could keep or later receive another episode's image.
     */
    public void bindData(Episode episode, String referrer, int position){
      this.episode = episode;
      this.referrer = referrer;
      this.position = position;
      if(!episode.getDisplayTitle().trim().isEmpty()){
        titleView.setText(episode.getDisplayTitle().trim());
      }
      else{
        titleView.setText(episode.show.title.trim());
      }
      showTime.setText(PrettyTime.humanizedLongTime(episode.startsAt));

      String url = episode.getImage();
      RoundedTransformation rt = new RoundedTransformation(10, 4);
      if(url != null){
        picasso.load(url).resizeDimen(R.dimen.episode_image_size, R.dimen.episode_image_size)
                .transform(rt).centerCrop().into(showImage);
      }
      else{
        picasso.cancelRequest(showImage);
        showImage.setImageDrawable(null);
      }
    }

    /**
     * Opens EpisodeDetailsActivity with the episode wrapped in EpisodeDetails. position is the
     * outer list row, not the card's index. On Jelly Bean and later the new screen scales up from
     * the card's bounds.
     */
    @Override
    public void onClick(View v) {
      Intent episodeDetailsIntent = new Intent(owner, EpisodeDetailsActivity.class);
        episodeDetailsIntent.putExtra("episodeDetails", new EpisodeDetails(this.episode));
        episodeDetailsIntent.putExtra("referrer", referrer);
        episodeDetailsIntent.putExtra("position", position);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
          ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(itemView, 0, 0, itemView.getWidth(), itemView.getHeight());
          owner.startActivity(episodeDetailsIntent, options.toBundle());
        }
        else{
          owner.startActivity(episodeDetailsIntent);
        }
    }
  }
  /**
   * Holds a horizontal list of episode cards. Its adapter is made once per holder and reused, and
   * each bind only swaps the data.
   */
  private class EpisodeListViewHolder extends RecyclerView.ViewHolder{
    RecyclerView episodeList;
    TextView titleView;
    List<Episode> episodes;
    EpisodeListAdapter episodeListAdapter;
    EpisodeListViewHolder(View view){
      super(view);
      titleView = (TextView) view.findViewById(R.id.show_card_title);
      episodeList = (RecyclerView) view.findViewById(R.id.show_list);
      // The inner list does not take part in nested scrolling.
      episodeList.setNestedScrollingEnabled(false);
      episodeList.setLayoutManager(new LinearLayoutManager(owner, LinearLayoutManager.HORIZONTAL, false));
      episodeListAdapter = new EpisodeListAdapter();
      episodeList.setAdapter(episodeListAdapter);
    }
    /**
     * Stores the list and forwards it to the inner adapter along with the referrer and the outer
     * row position.
     */
    public void bindData(String title, List<Episode> episodes, String referrer, int position){
      this.episodes = episodes;
      titleView.setText(title);
      episodeListAdapter.setEpisodes(episodes, referrer, position);
    }
  }
  /**
   * Every card receives the same referrer and outer position, both set by setEpisodes.
   */
  private class EpisodeListAdapter extends RecyclerView.Adapter<EpisodeCardHolder>{
    List<Episode> episodes = new ArrayList<Episode>();
    String referrer;
    int position;

    EpisodeListAdapter(){
    }
    @Override
    public int getItemCount(){
      return episodes.size();
    }
    @Override
    public void onBindViewHolder(EpisodeCardHolder holder, int position){
      // Binds only indexes within the current list size.
      if(position < episodes.size()) {
        holder.bindData(episodes.get(position), referrer, this.position);
      }
    }

    @Override
    public EpisodeCardHolder onCreateViewHolder(ViewGroup parent, int viewType){
      final LayoutInflater inflater = LayoutInflater.from(owner);
      View v = inflater.inflate(R.layout.show_episode_view_holder, parent, false);
      return new EpisodeCardHolder(v);
    }

    /**
     * Keeps the given list itself and refreshes every card.
     */
    void setEpisodes(List<Episode> episodes, String referrer, int position){
      this.episodes = episodes;
      this.referrer = referrer;
      this.position = position;
      notifyDataSetChanged();
    }
  }
  /**
   * Plays the program tune and moves a progress bar. duration starts at 1, so the progress
   * division has a nonzero divisor before onPrepared sets the real value. prepared guards reads of
   * the playback position until the source is ready.
   */
  private class ProgramTuneHolder extends RecyclerView.ViewHolder{
    ImageButton btnPlayPause;
    View progressCanvas;
    View progressBar;
    MediaPlayer mp;
    int duration = 1;
    int progressWidth;
    Timer progressTimer;
    boolean isPlaying = false;
    boolean prepared = false;

    ProgramTuneHolder(View view){
      super(view);
      btnPlayPause = (ImageButton) view.findViewById(R.id.btn_play_pause);
      progressCanvas = view.findViewById(R.id.tune_progress_canvas);
      progressBar = view.findViewById(R.id.tune_progress_bar);
    }

    /**
     * Resets to the stopped state. The null checks let it run safely when the timer or player is
     * already gone.
     */
    private void stopTune(){
      isPlaying = false;
      if(progressTimer != null){
        progressTimer.cancel();
        progressTimer = null;
      }
      if(mp != null){
        mp.release();
        mp = null;
      }
      btnPlayPause.setImageResource(R.drawable.ic_play_small);
    }

    public void bindData(final String programTune){
      // Read at bind and again when play starts, after layout. The bar's width in pixels is this
      // value times the fraction played.
      progressWidth = progressCanvas.getWidth();
      // The listener is replaced on each bind and captures the tune passed in. A click toggles
      // between starting a new player and releasing the current one.
      btnPlayPause.setOnClickListener(new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            if(!isPlaying){
              isPlaying = true;
              prepared = false;
              progressWidth = progressCanvas.getWidth();
              // A new player is built on each start, so playback always begins from the start of
              // the source.
              mp = new MediaPlayer();
              mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
              try{
                mp.setDataSource(programTune);
                // prepareAsync() returns at once; playback starts when the source is ready.
                mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                  @Override
                  public void onPrepared(MediaPlayer mediaPlayer) {
                    // getDuration returns milliseconds, the same unit as getCurrentPosition, so
                    // their ratio is the fraction played.
                    duration = mediaPlayer.getDuration();
                    prepared = true;
                    mediaPlayer.start();
                  }
                });
                mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                  @Override
                  public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener.
                    LOGGER.warning("PTX playback failed");
                    stopTune();
                    return true;
                  }
                });
                mp.prepareAsync();
              }
              catch(IOException e){
                // setDataSource threw. stopTune releases the player and resets the icon, and the
                // return skips the completion listener and timer setup.
                LOGGER.warning("PTX prepare failed");
                stopTune();
                return;
              }
              mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                  // Playback ended on its own. The player is released, the icon goes back to play
                  // and the progress timer stops.
                  isPlaying = false;
                  mediaPlayer.release();
                  btnPlayPause.setImageResource(isPlaying? R.drawable.ic_play_pause : R.drawable.ic_play_small);
                  progressTimer.cancel();
                  progressTimer = null;
                }
              });
              // Any earlier timer is cancelled before it is replaced, so only one updates the bar.
              if(progressTimer != null){
                progressTimer.cancel();
              }
              progressTimer = new Timer();
              // TimerTask runs on the Timer's own thread, so the player read and view change are
              // posted through SensySDK.post instead of being applied here.
              progressTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                  SensySDK.post(new Runnable() {
                    @Override
                    public void run() {
                      // Skips updates until the source is prepared and after playback stops or the
                      // player is released.
                      if(isPlaying && prepared && mp != null){
                        // Example: at 30000 ms of 120000 ms with a 400 px canvas,
                        // (30000/120000)×400 = 100 px.
                        final int p = (int) (((float)mp.getCurrentPosition()/duration) * progressWidth);
                        LOGGER.info("PTX p "+p);
                        // Sets the bar width to p pixels and keeps its height matching the
                        // parent's.
                        progressBar.setLayoutParams(new RelativeLayout.LayoutParams(p, RelativeLayout.LayoutParams.MATCH_PARENT));
                      }
                    }
                  });
                }
              }, 0, 100);

            }
            else{
              // Pausing stops the timer and releases the player.
              isPlaying = false;
              // The icon update after this branch shows the play image, because isPlaying is now
              // false.
              if(progressTimer != null){
                progressTimer.cancel();
                progressTimer = null;
              }
              mp.release();
              mp = null;
            }
            // Shows the pause image while playing and the play image otherwise.
            btnPlayPause.setImageResource(isPlaying? R.drawable.ic_play_pause : R.drawable.ic_play_small);
        }
      });
    }
  }
  /**
   * Each bind sets the label and replaces the click listener, so a recycled button runs the
   * current item's action. A button with no action does nothing on click.
   */
  private class LayoutButtonHolder extends RecyclerView.ViewHolder{
    Button buttonView;
    LayoutButtonHolder(View view){
      super(view);
      LOGGER.info("BBX Binding button");
      buttonView = (Button) view.findViewById(R.id.layout_button);
    }

    public void bindData(final LayoutButton button){
      buttonView.setText(button.label);
      buttonView.setOnClickListener(new View.OnClickListener(){
        @Override
        public void onClick(View view) {
          if(button.action != null) {
            LOGGER.info("Executing action " + button.action.actionType + ", " + button.action.actionId);
            ActionsHelper.executeAction(button.action);
          }
        }
      });
    }
  }
  /**
   * Holds a horizontal list of gallery items, in the same way the episode list holder works, with
   * one inner adapter per holder.
   */
  private class GalleryHolder extends RecyclerView.ViewHolder{
    Gallery gallery;
    RecyclerView itemList;
    TextView titleView;
    GalleryItemListAdapter galleryItemListAdapter;

    GalleryHolder(View view){
      super(view);
      titleView = (TextView) view.findViewById(R.id.gallery_title);
      itemList = (RecyclerView) view.findViewById(R.id.gallery_items);
      itemList.setNestedScrollingEnabled(false);
      itemList.setLayoutManager(new LinearLayoutManager(owner, LinearLayoutManager.HORIZONTAL, false));
      galleryItemListAdapter = new GalleryItemListAdapter();
      itemList.setAdapter(galleryItemListAdapter);
    }

    /**
     * Sets the gallery title and passes the gallery's items to the inner adapter.
     */
    public void bindData(Gallery gallery){
      this.gallery = gallery;
      titleView.setText(gallery.title);
      galleryItemListAdapter.setItems(gallery.items);
    }
  }
  private class GalleryItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

    ImageView showImage;
    TextView titleView;
    GalleryItem item;

    GalleryItemHolder(View view){
      super(view);
      showImage = (ImageView) view.findViewById(R.id.gallery_image);
      titleView = (TextView) view.findViewById(R.id.gallery_caption);

      view.setOnClickListener(this);
    }

    /**
     * referrer and position are accepted but not used here. As with the episode cards, a null
     * image cancels the pending load and clears the view.
     */
    public void bindData(GalleryItem item, String referrer, int position){
      this.item = item;
      titleView.setText(item.caption);
      if(item.image != null){
        picasso.load(item.image).resizeDimen(R.dimen.gallery_item_width, R.dimen.gallery_item_height)
                .transform(new RoundedTransformation(10, 0)).centerCrop().into(showImage);
      }
      else{
        picasso.cancelRequest(showImage);
        showImage.setImageDrawable(null);
      }
    }

    @Override
    public void onClick(View v){

    }
  }
    /**
     * setItems replaces the list and refreshes every row. The bounds check keeps binds within the
     * current list size.
     */
    private class GalleryItemListAdapter extends RecyclerView.Adapter<GalleryItemHolder>{
      List<GalleryItem> items = new ArrayList<>();
      String referrer;
      int position;

      GalleryItemListAdapter(){
      }
      @Override
      public int getItemCount(){
        return items.size();
      }
      @Override
      public void onBindViewHolder(GalleryItemHolder holder, int position){
        if(position < items.size()) {
          holder.bindData(items.get(position), referrer, this.position);
        }
      }

      @Override
      public GalleryItemHolder onCreateViewHolder(ViewGroup parent, int viewType){
        final LayoutInflater inflater = LayoutInflater.from(owner);
        View v = inflater.inflate(R.layout.gallery_item_holder, parent, false);
        return new GalleryItemHolder(v);
      }

      void setItems(List<GalleryItem> items){
        this.items = items;
        notifyDataSetChanged();
      }
    }
  }
