/*
 * Shows a paged list of videos newly added over 7 days, fetched from the /rank/newarrive endpoint.
 * onCreate wires up the list and starts a PageLoadTask for page 1, and the load-more listener
 * starts further tasks while the loaded pages fall short of the total. Each task builds, signs and
 * runs its request off the UI thread. Its onPostExecute then either builds the header and adapter
 * (page 1) or appends to the adapter. A popup appears the first time the window gains focus and is
 * dismissed on destroy.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.evlerio.phone.remotecontroller.widget.ListViewEx;
import com.xiaomi.mitv.http.HttpClient;
import com.xiaomi.mitv.http.HttpRequest;
import com.xiaomi.mitv.http.NetExecutor;
import com.xiaomi.mitv.http.Result;
import com.xiaomi.mitv.phone.assistant.adapter.VideoListAdapter;
import com.xiaomi.mitv.phone.assistant.request.HttpClientHolder;
import com.xiaomi.mitv.phone.assistant.request.VideoApi;
import com.xiaomi.mitv.phone.assistant.request.util.DeviceUtils;
import com.xiaomi.mitv.phone.assistant.request.model.VideoInfo;
import com.xiaomi.mitv.phone.assistant.request.model.VideoInfoCollection;
import com.xiaomi.mitv.phone.assistant.ui.dialog.RcEntryPopup;
import com.xiaomi.mitv.phone.assistant.utils.VideoUtil;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.LoadingActivity;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.RCLoadingViewV2;

import java.util.ArrayList;

public class VideoNewActivity extends LoadingActivity
	{
    private static final String TAG = "VideoNewActivity";

    private ListViewEx listView;
	/**
	 * Last page that loaded successfully; it is set to 1 before the first load and afterwards
	 * changed only on a successful result.
	 */
	private int currentPage;
    /**
     * Total reported by the server with page 1; together with PAGE_SIZE it decides whether more
     * pages exist.
     */
    private int totalCount;
    private PageLoadTask loadTask;
    private VideoListAdapter adapter;
	/**
	 * Created lazily on the first window focus, so it is shown at most once per activity instance.
	 */
	private RcEntryPopup popup;
	
	@Override
	protected void onCreate( Bundle savedInstanceState )
		{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_video );
		initTitle();
		listView = (ListViewEx) findViewById( R.id.video_list );
		RCLoadingViewV2 loadmore_view = new RCLoadingViewV2( this );
		listView.setLoadMoreView( loadmore_view );
		listView.setOnLoadMoreListener( new ListViewEx.OnLoadMoreListener()
			{
			@Override
			public boolean onLoadMore( ListView view )
				{
				int next_page = currentPage + 1;
				// Stops paging once the loaded pages cover the total: with totalCount 75, page 2
				// gives 60 < 75, so page 3 loads; then 90 >= 75 disables load-more.
				if ( currentPage * PageLoadTask.PAGE_SIZE >= totalCount )
					{
					listView.setCanLoadMore( false );
					}
				else if ( next_page == currentPage + 1)
					{
					loadTask = new PageLoadTask( next_page );
					loadTask.execute();
					// True is returned only when a new task has been started; onPostExecute later
					// ends the phase with setLoadMorePhaseFinished.
					return true;
					}
				return false;
				}
			} );
		// Must be set before loadFirstPage, which requests currentPage.
		currentPage = 1;
		loadFirstPage();
		}
	

	private void initTitle()
		{
		setTitle( R.string.newly_added_in_7_days);
		}
	
	private void loadFirstPage()
		{
		showLoading();
		loadTask = new PageLoadTask( currentPage );
		loadTask.execute();
		}

	@Override
	public void onLoadingClick()
		{
		
		}

	@Override
	public void onLoadFailClick()
		{
		// The retry view is shown only after page 1 fails, so currentPage is still 1 here.
		loadFirstPage();
		}
	

	@Override
	protected void onDestroy()
		{
		super.onDestroy();
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
		}

		}
	
	private final class PageLoadTask extends AsyncTask < Void, Void, Result < VideoInfoCollection > >
		{
		private int page = 1;
		/**
		 * Used both as the size parameter and in the load-more check.
		 */
		private static final int PAGE_SIZE = 30;
		public PageLoadTask( int page )
			{
			this.page = page;
			}

		@Override
		protected Result < VideoInfoCollection > doInBackground( Void... params )
			{
			Context context = VideoNewActivity.this.getBaseContext();
            int day = 7;
			int page = this.page;
			String book = "";
			int conn_type = VideoUtil.getConnectionType();
			int feature = 1;
			String cc = "";
			String net = "";
			int sdk_ver = 1;
			// The request is built and signed on the background thread, then run synchronously
			// with up to 3 retries; the Result goes to onPostExecute.
			HttpRequest request = VideoApi.newRequest( "/rank/newarrive" );
			request.addParam( "page", page );
			request.addParam( "size", PAGE_SIZE);
			request.addParam( "day", day );
			request.addParam( "", conn_type );
			request.addParam( "device", DeviceUtils.getDeviceHash( context ) );
			request.addParam( "sdk", sdk_ver );
			request.addParam( "cc", cc );
			request.addParam( "", net );
			request.addParam( "feature", feature );
			// Signature over the request path and its query string
			final String opaque = DeviceUtils.signRequest( request.getPath() + book + HttpClient.buildQuery( request.getParams() ), cc, net );
			// Added only after signing, so the opaque value is not part of the signed query.
			request.addParam( "opaque", opaque );
			return new NetExecutor( context, request, HttpClientHolder.getClient() ).setRetryCount( 3 )
					.createCall( VideoInfoCollection.class ).load();
			}

		@Override
		protected void onPostExecute( Result < VideoInfoCollection > result )
			{

			super.onPostExecute( result );
			hideLoading();
			// A page-1 failure shows the retry screen. A later failure only ends the load-more
			// phase and leaves currentPage unchanged, so the next scroll asks for the same page
			// again.
			if ( !result.isSuccess() )
				{
				if ( page == 1 )
					{
					showRetry();
					}
				else
					{
					listView.setLoadMorePhaseFinished( true );
					}
				}
			else
				{
				ArrayList< VideoInfo > videos = new ArrayList< VideoInfo >();
				videos.addAll( result.getValue().getAppList() );
				currentPage = page;
				if( page == 1 )
					{
					// The total is read only from page 1; later responses do not update it.
					totalCount = result.getValue().getTotal();
                    View titleView = View.inflate( getBaseContext(), R.layout.video_listview_title_item, null );
                    titleView.setBackgroundResource( R.drawable.card_break_1 );
                    titleView.setPadding( 0, (int)getBaseContext().getResources().getDimension( R.dimen.search_page_video_number_title_top_padding ),
                            0, (int)getBaseContext().getResources().getDimension( R.dimen.search_page_video_number_title_bottom_padding ));
					titleView.setLayoutParams( new AbsListView.LayoutParams( AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT ) );
					TextView titleStr = (TextView) titleView.findViewById( R.id.title_textview );
					titleStr.setText( String.format( "", Integer.valueOf(totalCount )) );
					listView.addHeaderView( titleView );
					adapter = new VideoListAdapter( getBaseContext(), videos, true );
					// Load-more is enabled only if the total exceeds the first page's count: a
					// total of 25 with 25 items disables it.
					if ( totalCount > videos.size() )
						{
						listView.setCanLoadMore( true );
						}
					else
						{
						listView.setCanLoadMore( false );
						}
					listView.setAdapter( adapter );
					}
				else
					{
					// Later pages append to the adapter created for page 1, so page 1 must have
					// succeeded before any later page is requested.
					adapter.addVideos( videos );
					listView.setLoadMorePhaseFinished( true );
					}
				}
			}
		}

	@Override
	 public void onWindowFocusChanged(boolean hasFocus)
        {
        super.onWindowFocusChanged(hasFocus);
        // The null check makes the popup appear only on the first gain of focus, not on each
        // refocus.
        if (hasFocus && popup == null) {
			popup = new RcEntryPopup(this);
			popup.showAtAnchor(getWindow().getDecorView());
		}
        }
	}
