/*
 * Shows one TV episode's details and deep links. The episode arrives either as a parcelled
 * EpisodeDetails in the launching intent or as an ACTION_VIEW URI resolved through
 * Backend.getShowDetails. onCreate builds the layout, splitting the screen between an info
 * fragment and a deep-links fragment on tablets. It then routes the data into updateDeeplinks,
 * which fills both fragments and fetches missing deep links with Backend.getEpisodeDetails. The
 * episode field drives app-indexing start and end in onStart and onStop, and the share fields set
 * by updateDeeplinks feed shareEpisode. Event-bus subscriptions are live only between onResume and
 * onPause.
 */
package co.ralderia.sensy;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import co.ralderia.sensy.api.RetrofitError;
import co.ralderia.sensy.api.data.EPGEpisodeDetails;
import co.ralderia.sensy.data.Channel;
import co.ralderia.sensy.data.Episode;
import co.ralderia.sensy.data.EpisodeDetails;
import co.ralderia.sensy.data.Show;
import co.ralderia.sensy.events.TvProviderChangedEvent;
import co.ralderia.sensy.sensors.events.AudioRecognitionStartedEvent;
import co.ralderia.sensy.sensors.events.AudioRecognitionStoppedEvent;
import co.ralderia.sensy.view.EpisodeDeepLinksListingFragment;
import co.ralderia.sensy.view.EpisodeInfoFragment;
import co.ralderia.sensy.view.EpisodeViewHolder;
import co.ralderia.sensy.view.UnsubscribeDialogFragment;

import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.squareup.otto.Subscribe;

import retrofit2.Response;

public class EpisodeDetailsActivity extends FragmentActivity
{
	private static final Logger LOGGER = new Logger( EpisodeDetailsActivity.class.getName() );
	/**
	 * If the UI_MODE extra equals this value (compared case-insensitively), onCreate shows the
	 * window over the lock screen and turns the screen on.
	 */
	public static final String UI_MODE_IGNORE_LOCK_SCREEN = "ignoreLockScreen";
	public static final String UI_MODE = "uiMode";
	EpisodeViewHolder episodeViewHolder;
	EpisodeInfoFragment episodeInfoFragment;
	EpisodeDeepLinksListingFragment episodeDeepLinksFragment;
	/**
	 * Set from the intent extra or from a backend response; updateDeeplinks does nothing while it
	 * is null.
	 */
	public EpisodeDetails episodeDetails = null;
	/**
	 * Episode whose app-indexing action onStart and onStop report; onCreate clears it at its end,
	 * and the backend success callbacks assign it after onCreate has returned.
	 */
	public Episode episode;
	String analyticsReferrer = null;
	String analyticsAction = null;
	int analyticsPosition = 0;
	public ImageView shareActionView;
	/**
	 * onNewIntent relaunches an intent with this action as a fresh activity instead of handling it
	 * in place.
	 */
	public static String VIEW_EPISODE = "co.ralderia.appsense.VIEW_EPISODE";
	boolean isTablet;
	public boolean isViaNotification = false;
	public boolean isViaACR = false;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		setContentView( R.layout.episode_details_activity );
		findViewById(R.id.action_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// AppIndex Client
		mClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

		// On Lollipop and later the status bar is translucent, so the toolbar is pushed down by
		// the status bar height and the collapsing toolbar keeps at least that height plus 55dp;
		// e.g. a 24px status bar with 55dp at density 2.0 gives a minimum of 24 + 110 = 134px.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			getWindow().setFlags( WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
								  WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS );
			// set min height of collapsing toolbar layout = statusbar height + 55
			int statusbar_height = AppUtils.getStatusBarHeight( this );
			Resources r = getResources();
			int px = ( int ) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 55, r.getDisplayMetrics() );
			View ctl = findViewById( R.id.collapsing_toolbar );
			ctl.setMinimumHeight( statusbar_height + px );
			View toolbar = findViewById( R.id.toolbar );
			ViewGroup.MarginLayoutParams lp = ( ViewGroup.MarginLayoutParams ) toolbar.getLayoutParams();
			lp.topMargin = statusbar_height;
			toolbar.setLayoutParams( lp );
		}

		shareActionView = (ImageView) findViewById( R.id.share_action );
		if( shareActionView != null )
		{
			shareActionView.setOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick( View v )
				{
					shareEpisode();
				}
			} );
		}

		episodeDeepLinksFragment = ( EpisodeDeepLinksListingFragment ) getFragmentManager().findFragmentById( R.id.right_deeplinks_fragment );
		View ViewById = findViewById( R.id.episode_details );
		episodeViewHolder = new EpisodeViewHolder( this, PicassoUtils.getPicasso(), ViewById, false );

		isTablet = AppUtils.isTablet( this );
		if( isTablet )
		{
			episodeInfoFragment = ( EpisodeInfoFragment ) getFragmentManager().findFragmentById( R.id.episode_info_fragment );
			if ( episodeInfoFragment.getView() != null ) {
				episodeInfoFragment.getView().setBackgroundColor(getResources().getColor(R.color.text_subtle));
			}
			// Split width between left episode info view (35%) and right deeplink view (65%)
			int display_width = getWindowManager().getDefaultDisplay().getWidth();
			// E.g. a 1280px-wide display gives 832px to deep links and the remaining 448px to the
			// info pane; subtracting rather than taking 35% keeps the sum equal to the full width
			// after truncation.
			int deeplinks_width = ( int ) ( display_width * 0.65 );
			int episodeinfo_width = display_width - deeplinks_width;
			View episodeinfo = findViewById( R.id.episode_info_fragment );
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams( episodeinfo_width, FrameLayout.LayoutParams.MATCH_PARENT );
			episodeinfo.setLayoutParams( layoutParams );

			View right_deeplinks_fragment = findViewById( R.id.right_deeplinks_fragment );
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( deeplinks_width, FrameLayout.LayoutParams.MATCH_PARENT );
			params.gravity = Gravity.END;
			right_deeplinks_fragment.setLayoutParams( params );
		}
		else
		{
			// On phones one fragment serves both roles, so setEpisode and refresh reach the same
			// object twice.
			episodeInfoFragment = episodeDeepLinksFragment;
		}

		Intent intent = getIntent();
		String action = intent.getAction();

		String clickAction = intent.getStringExtra( "action" );
		// A notification click marks the source and removes the notification by the id it carries.
		if(clickAction != null && clickAction.equals("NotificationClick"))
		{
			isViaNotification = true;
			cancelNotification( intent );
		}
		if ( intent.hasExtra("referrer") &&
				intent.getStringExtra("referrer").equals("ACR") ) {
			isViaACR = true;
		}
		if(isViaNotification)
		{
			// The event name is the ntype extra plus "Clicked", so a missing ntype gives
			// "nullClicked".
			if(intent.hasExtra("referrer")) {
				String ntype = intent.getStringExtra( "ntype" );
				SensySDK.getAnalytics().sendEvent( intent.getStringExtra("referrer"), ntype + "Clicked", "", 1L, false);
			}
		}

		// A parcelled EpisodeDetails takes priority over an ACTION_VIEW URI; with it the view
		// binds at once and no show lookup is made.
		if ( intent.hasExtra( "episodeDetails" ) )
		{
			episodeDetails = intent.getParcelableExtra( "episodeDetails" );
			episodeViewHolder.bindData( episodeDetails.episode, false );

			SdkLifecycleManager.get().appIndexStart( mClient, episodeDetails.episode.getAppIndexingAction() );

			updateDeeplinks();

			initializeTitle( episodeDetails );
			initializeAnalytics( intent );

			// Opens the unsubscribe dialog over the details and cancels the notification named by
			// notificationId.
			if ( intent.hasExtra( "unsubscribe" ) )
			{
				UnsubscribeDialogFragment.newInstance( episodeDetails ).show( getSupportFragmentManager(), "dialog" );
				cancelNotification( intent );
			}
		}
		else if ( action != null && action.equals( Intent.ACTION_VIEW ) )
		{
			Uri uri = intent.getData();
			// Returning here also skips the lock-screen flags and the clearing of episode below.
			if ( uri == null )
				return;
			analyticsReferrer = "Deeplink";

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( SensySDK.getContext() );

			// The bypass_edcache preference, false by default, is passed straight to the backend
			// lookup.
			Boolean bypass_edcache = prefs.getBoolean( "bypass_edcache", false );
			Backend.getShowDetails( uri.toString(), bypass_edcache, new co.ralderia.sensy.api.Callback<EPGEpisodeDetails>()
			{
				@Override
				public void success( EPGEpisodeDetails details, Response response )
				{

					// The episode is built from the response's episode, show and channel parts,
					// then its deep links are filled from the same response.
					if ( details != null )
					{
						episode = new Episode( details.episode );
						episode.show = new Show( details.show );
						episode.channel = new Channel( details.channel );

						episodeDetails = new EpisodeDetails( episode );
						episodeDetails.populateDeeplinks( details );

						episodeViewHolder.bindData( episodeDetails.episode, false );
						// An IllegalStateException from the fragment updates is caught and
						// ignored, so a response that arrives when the fragments can't be updated
						// ends quietly.
						try {
							setEpisodeDetails( episodeDetails );
							updateDeeplinks();
							initializeTitle( episodeDetails );
							SdkLifecycleManager.get().appIndexStart( mClient, episode.getAppIndexingAction() );
						} catch( IllegalStateException e ) {}
					}
				}

				@Override
				public void failure( RetrofitError error )
				{
					try {
						episodeDeepLinksFragment.setError();
					} catch( IllegalStateException e ) {}
				}
			} );
		}

		if ( intent.hasExtra( UI_MODE ) && intent.getStringExtra( UI_MODE ).equalsIgnoreCase( UI_MODE_IGNORE_LOCK_SCREEN ) )
		{
			getWindow().addFlags( WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON );
		}

		// clear unfinished episode
		episode = null;
	}

	@Override
	protected void onNewIntent( Intent intent )
	{
		super.onNewIntent( intent );
		if ( intent != null )
		{
			// Intents with any other action reach this instance and are ignored.
			if ( intent.getAction() != null && intent.getAction().equals( VIEW_EPISODE ) )
			{
				// Start the new activity; single top would deliver it to this one again
				intent.setFlags( intent.getFlags() & ~Intent.FLAG_ACTIVITY_SINGLE_TOP );
				startActivity( intent );
				return;
			}
		}

	}

	/**
	 * If we are showing this activity because of clicking a notification,
	 * then we need to cancel that notification
	 */
	private void cancelNotification( Intent intent )
	{
		// Look for the notificationId in the bundle, and cancel it if found
		int notificationId = intent.getIntExtra( "notificationId", 0 );
		// 0 is the default for a missing extra, so it means there is no notification to cancel.
		if ( notificationId != 0 )
		{
			NotificationManager notificationManager = ( NotificationManager ) getSystemService( Context.NOTIFICATION_SERVICE );
			notificationManager.cancel( notificationId );
		}
	}

	/**
	 * Track analytics
	 */
	private void initializeAnalytics( Intent intent )
	{
		// The referrer and action keep their earlier values when the extras are absent; the action
		// event is sent only when an action was given, while the EpisodeDetailView event carries
		// the list position, which is 0 by default.
		if ( intent.hasExtra( "referrer" ) )
			analyticsReferrer = intent.getStringExtra( "referrer" );
		if ( intent.hasExtra( "action" ) )
			analyticsAction = intent.getStringExtra( "action" );
		analyticsPosition = intent.getIntExtra( "position", 0 );

		String analyticsLabel = episodeDetails.episode.getAnalyticsLabel();

		if ( analyticsAction != null && episodeDetails != null )
			SensySDK.getAnalytics().sendEvent( analyticsReferrer, analyticsAction, analyticsLabel, 1L, false );

		if ( episodeDetails != null )
			SensySDK.getAnalytics().sendEvent( analyticsReferrer, "EpisodeDetailView", analyticsLabel, analyticsPosition );
	}

	private void initializeTitle( EpisodeDetails details )
	{
		if ( details != null )
			setTitle( details.episode.getDisplayTitle() );
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Pairs with the register call in onResume, so events arrive only while the activity is in
		// the foreground.
		SensySDK.getEventBus().unregister(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		SensySDK.getEventBus().register( this );
	}

	@Subscribe
	public void audioRecognitionStarted( AudioRecognitionStartedEvent event )
	{

	}

	@Subscribe
	public void audioRecognitionStopped( AudioRecognitionStoppedEvent event )
	{

	}

	private GoogleApiClient mClient;

	@Override
	protected void onStart()
	{
		super.onStart();

		// The client connects before indexing is reported; onStop ends indexing first and
		// disconnects afterwards, in the reverse order.
		mClient.connect();
		if ( episode != null )
			SdkLifecycleManager.get().appIndexStart( mClient, episode.getAppIndexingAction() );
	}

	@Override
	public void onStop()
	{
		if ( episode != null )
			SdkLifecycleManager.get().appIndexEnd( mClient, episode.getAppIndexingAction() );

		mClient.disconnect();
		super.onStop();
	}

	/**
	 * Copies the next showings onto the episode before handing it to the info fragment, and passes
	 * the whole details to the deep-links fragment.
	 */
	void setEpisodeDetails( EpisodeDetails details )
	{
		details.episode.nextShowing = details.next_show_episodes;

		episodeInfoFragment.setEpisode( details.episode );
		episodeDeepLinksFragment.setEpisodeDetails( details );
	}

	/**
	 * Handlers of share related fields
	 */
	private String shareSubject, shareText, shareLabel;

	public void setShareText( String subject, String text, String label )
	{
		shareSubject = subject;
		shareText = text;
		shareLabel = label;
	}

	public void shareEpisode()
	{
		// Does nothing until setShareText has supplied all three values, which updateDeeplinks
		// does once details are known.
		if ( shareLabel == null || shareSubject == null || shareText == null )
			return;

		Intent shareIntent = new Intent();
		shareIntent.setAction( Intent.ACTION_SEND );
		shareIntent.putExtra( Intent.EXTRA_SUBJECT, shareSubject );
		shareIntent.putExtra( Intent.EXTRA_TEXT, shareText );
		shareIntent.setType( "text/plain" );
		startActivity( Intent.createChooser( shareIntent , getResources().getText( R.string.share_with ) ) );
		SensySDK.getAnalytics().sendEvent( "EpisodeDetails", "ShareClick", shareLabel, 0L );
	}

	/*
        Refresh the fragments when the TV provider changes
     */
	@Subscribe
	public void tvProviderChanged( TvProviderChangedEvent event )
	{
		// Runs only while registered, between onResume and onPause.
		episodeInfoFragment.refresh();
		episodeDeepLinksFragment.refresh();
	}


	/**
	 * Needs both the deep-links fragment and episodeDetails, otherwise nothing happens. It sets
	 * the info fragment and the share text at once. If hasDetails() is true it shows the deep
	 * links directly. Otherwise it fetches them by episode id and shows them on success, or an
	 * error state on failure.
	 */
	public void updateDeeplinks()
	{
		if ( episodeDeepLinksFragment != null && episodeDetails != null )
		{
			episodeDetails.episode.nextShowing = episodeDetails.next_show_episodes;

			episodeInfoFragment.setEpisode( episodeDetails.episode );
			setShareText( episodeDetails.episode.getDisplayTitle(), episodeDetails.episode.getShareText(), episodeDetails.episode.getAnalyticsLabel() );
			if ( episodeDetails.hasDetails() )
			{
				setEpisodeDetails( episodeDetails );
			}
			else
			{
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( SensySDK.getContext() );
				Boolean bypass_edcache = prefs.getBoolean( "bypass_edcache", false );
				Backend.getEpisodeDetails( episodeDetails.episode.id, bypass_edcache, new co.ralderia.sensy.api.Callback<EPGEpisodeDetails>()
				{
					@Override
					public void success( EPGEpisodeDetails details, Response response )
					{
						episodeDetails.populateDeeplinks( details );
						episode = episodeDetails.episode;  // can be updated by deeplinks data
						try {
							setEpisodeDetails( episodeDetails );
						} catch( IllegalStateException e ) {}
					}

					@Override
					public void failure( RetrofitError error )
					{
						try {
							LOGGER.warning( error.getMessage() );
							episodeDeepLinksFragment.setError();
						} catch( IllegalStateException e ) {}
					}
				} );
			}
		}
	}
}
