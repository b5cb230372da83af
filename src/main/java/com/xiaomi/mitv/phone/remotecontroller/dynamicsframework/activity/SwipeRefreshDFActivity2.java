/*
 * Shows a paged, vertical list of server-defined content blocks, filtered by the block id passed
 * in the "id" extra. requestBlocks adds page number and size to the home URL and queues a Volley
 * JSON request. handleResponse parses the data object with Gson, and handleBlocks appends the
 * first block's child blocks to BlockAdapter and advances nextPage and totalPages. Later pages are
 * fetched through onLoad, which the swipe layout's pull-from-end or the scroll listener can call;
 * the shared loading flag lets onLoad start at most one request at a time. Each adapter position
 * has its own view type, so createBlockView builds each row from its block's ui_type id.
 */
package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.evlerio.flvuk.remotecontroller.R;
import com.google.gson.Gson;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.BaseActivity;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.HomeUrlSigner;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout.AdsBlockView;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout.ChannelBlockView;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout.ColoredCardView;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout.DimensProvider;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout.GridListIcon;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout.ItemListBlockView;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout.PortBlockView;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout.QuickLocalNavigateBlockView;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout.QuickNavigationView;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout.RankedItemListBlockView;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout.SingleAdPosterBlockView;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.model.Block;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.model.DisplayItem;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.model.GenericBlock;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.swiperefresh.SwipeRefreshLayout;
import com.xiaomi.mitv.phone.remotecontroller.utils.volley.VolleyHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class SwipeRefreshDFActivity2 extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
		SwipeRefreshLayout.OnLoadListener {
	
	private static final String TAG = "SwipeRefreshDFActivity2";
	
	SwipeRefreshLayout swipeRefreshLayout;
	private RecyclerView recyclerView;
	/**
	 * Number of blocks asked for per page; sent as the page_size parameter.
	 */
	private static final int PAGE_SIZE = 30;
	private String blockId;
	
	BlockAdapter adapter;
	
	Block currentBlock;
	/**
	 * nextPage and totalPages both being zero means nothing has loaded yet, which makes
	 * requestBlocks ask for page 1.
	 */
	int nextPage;
	int totalPages;
	
	/**
	 * Raised when a request is queued and cleared on success or in onLoadError; while it is true,
	 * onLoad starts no new request.
	 */
	boolean loading = false;
	
	View loadingGroup;
	
	private ImageView loadingImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_swipe_refresh2);
		loadingGroup = findViewById(R.id.swipe_loading_group);
		
		currentBlock = null;
		nextPage = 0;
		totalPages = 0;
		loading = false;
		
		recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        //定制布局管理器
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        //加载布局管理器
        recyclerView.setLayoutManager(linearLayoutManager);
        // Centers each row horizontally using the width the row view reports (see
        // DimenItemDecoration).
        recyclerView.addItemDecoration(new DimenItemDecoration());
        
        loadingImageView = (ImageView) findViewById(R.id.swipe_loading_imageview);
		final Animation rotate = AnimationUtils.loadAnimation(this, R.anim.rotate);
		// The spinner keeps rotating; requests show or hide it by changing loadingGroup's
		// visibility.
		loadingImageView.startAnimation(rotate);
        
        // The adapter starts empty; each loaded page is appended through addBlocks.
        adapter = new BlockAdapter(this, new ArrayList<Block<DisplayItem>>());
        recyclerView.setAdapter(adapter);
        
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				final LinearLayoutManager layoutManager = (LinearLayoutManager) SwipeRefreshDFActivity2.this.recyclerView.getLayoutManager();
				int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
				int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
				int total = adapter.getItemCount();
				Log.e(TAG, "firstVisiblePosition: " + firstVisiblePosition + "lastVisiblePosition: "+ lastVisiblePosition + "total: " + total);
				// Preloading fires only when the last visible position equals total minus 15
				// exactly. For example, with 30 rows it fires when position 15 becomes the last
				// visible row, and not on further scrolling. With fewer than 15 rows the target is
				// negative, so the check does not match while rows are on screen.
				int preferLimit = 15;
				if((lastVisiblePosition - (total - preferLimit)) == 0){
					Log.e(TAG, "PRE LOAD !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
					onLoad();
				}
			}
		});
        
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipeRefreshLayout.setOnRefreshListener(this);
		swipeRefreshLayout.setOnLoadListener(this);
		// All indicator colors are transparent for both refresh and load, so the rotating
		// loadingGroup image is the visible progress cue.
		swipeRefreshLayout.setColorScheme(android.R.color.transparent,
				android.R.color.transparent, android.R.color.transparent,
				android.R.color.transparent);
		swipeRefreshLayout.setLoadColorScheme(android.R.color.transparent,
				android.R.color.transparent, android.R.color.transparent,
				android.R.color.transparent);
		swipeRefreshLayout.setMode(SwipeRefreshLayout.LoadMode.PULL_FROM_END);
		swipeRefreshLayout.setLoadNoFull(true);
		
		Intent intent = getIntent();
	    // A missing or blank id leaves the id parameter off the URL.
	    blockId = intent.getStringExtra("id");
	    requestBlocks();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	/**
	 * 通过Block网页入口来获取动态框架信息
	 */
	void requestBlocks() {
		AppConfig.getEpgManager().getLineupId();

		RequestQueue requestQueue = VolleyHelper.getRequestQueue();
		String url = HomeUrlSigner.buildHomeUrl();
		if(blockId != null && !blockId.trim().equals("")){
			url = url + "&id=" + blockId;
		}
		int pageNum = 0;
		
		// Page selection: on first load, page 1 is requested; otherwise nextPage is sent until it
		// passes totalPages. For example, after page 3 of 3, nextPage is 4, and the method returns
		// before loading or loadingGroup is touched.
		if (nextPage == 0 && totalPages == 0) {
		    pageNum = 1;
		} else if (nextPage > totalPages) {
			Log.e(TAG, "request page > total, return");
			return;
		} else {
			pageNum = nextPage;
		}
		
		url = url + "&page_num=" + pageNum;
		url = url + "&page_size=" + PAGE_SIZE;
		Log.e(TAG, " URL: " + url);
		
		final JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null,
				this::handleResponse,
				this::handleError);

		// loading is raised before the request is queued, so scroll events fired while it is
		// pending cannot queue the same page again.
		loading = true;
		loadingGroup.setVisibility(View.VISIBLE);
		requestQueue.add(jsonRequest);
	}
	
	/**
	 * Only status 0 with a data object adds rows. A null response, a missing or non-zero status,
	 * or missing data goes through onLoadError.
	 */
	void handleResponse(JSONObject resp) {
		if (resp != null) {
		    // -1 stands for a missing or unreadable status, which falls through to onLoadError.
		    int statusCode = -1;

		    try {
		        statusCode = resp.getInt("status");
		    } catch (JSONException e) {
		        e.printStackTrace();
		    }

		    if (statusCode == 0) {
			    JSONObject data = null;
			    
			    try {
			        data = resp.getJSONObject("data");
			    } catch (JSONException e) {
			        e.printStackTrace();
			    }

			    if (data != null) {
			    	Gson gson = new Gson();
			    	GenericBlock<DisplayItem> generatedBlock = gson.fromJson(data.toString(), GenericBlock.class);
			        handleBlocks(generatedBlock);
			        
			        loading = false;
			        final Handler handler = new Handler();
			        // Volley delivers responses on the main thread, so this Handler posts to the
			        // main looper. Hiding the spinner and ending the swipe load therefore run
			        // after the adapter has been updated.
			        handler.post(this::stopLoadingGroup);
			        
			        Log.e(TAG, "DM: " + generatedBlock.toString());
			    } else {
			    	onLoadError();
			    }
		    } else {
		    	onLoadError();
		    }
		} else {
			onLoadError();
		}
	}
	
	private void handleBlocks(GenericBlock<DisplayItem> generatedBlock){
		List<Block<DisplayItem>> blockList = generatedBlock.blocks;
		Log.e(TAG, "blockList: " + blockList.size());
		if (!blockList.isEmpty()) {
            // Only the first top-level block is used: its child blocks become the list rows, and
            // its page info drives paging.
            currentBlock = blockList.get(0);
            int blockCount = blockList.get(0).blocks.size();
            Log.e(TAG, "blockList.get(0).blocks size: " + blockCount);

            totalPages = currentBlock.page.total();
            // For example, page_num 2 with total 5 sets nextPage to 3, so the next onLoad asks for
            // page 3.
            nextPage = currentBlock.page.page_num() + 1;
            if (currentBlock != null && currentBlock.title != null) {
                setTitle(currentBlock.title);
            }
            
            adapter.addBlocks(blockList.get(0).blocks);
            adapter.notifyDataSetChanged();
        }
	}

	/**
	 * Maps a block's ui_type id to its row view. Unlisted ids, and port blocks without child
	 * blocks, return null, which the adapter replaces with a zero-height placeholder.
	 */
	private View createBlockView(Block<DisplayItem> block) {
		switch (block.ui_type.id()) {
			case 257: {
				return new SingleAdPosterBlockView<DisplayItem>(this, block, null);
			}
			// Render port
			case 401: {
				final PortBlockView<DisplayItem> portBlockView = new PortBlockView<DisplayItem>(this, block, 0);
				// Return the port block view if it has child blocks inside.
				return ((block.blocks != null) && !block.blocks.isEmpty()) ? portBlockView
						: null;
			}
			case 201: {
				return (new QuickNavigationView(this, block.items));
			}
			
			// Render ADS
			case 101: {
				return new AdsBlockView(getApplicationContext(), block.items, 0);
			}
			
			// Ids 100201 and 100202 both render as ItemListBlockView.
			case 100201: {
				return (new ItemListBlockView(this, block.items));
			}

			case 100202: {
				return new ItemListBlockView(this, block.items);
			}

			case 100203: {
				return new RankedItemListBlockView(this, block.items);
			}
			
			case 202: {
				return new QuickLocalNavigateBlockView(this, block.items);
			}
			
			case 219: {
				return new ChannelBlockView(this, block);
			}
			
			case 100257: {
				return new ColoredCardView(this, block);
			}
			
			case 100504: {
				return new GridListIcon<DisplayItem>(this, block, false);
			}
			
			case 100505: {
				return new GridListIcon<DisplayItem>(this, block, true);
			}
			
			default: {
				return null;
			}
		}
	}
	
	/**
	 * Computes per-row offsets that center a row whose view implements DimensProvider.
	 */
	public final class DimenItemDecoration extends RecyclerView.ItemDecoration{
		public DimenItemDecoration(){
			
		}
		/**
		 * 获得每个Item需要偏移的矩形区域，使Item水平居中
		 */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        	if(view instanceof DimensProvider){
		          // 得到当前RecyclerView 的宽度
		          int viewWidth = parent.getWidth();
		          // Example: a 1080-wide parent and a 960-wide block give 60 on each side; other
		          // views get no offset.
		          int margin = (viewWidth - ((DimensProvider)view).getDimens().width) / 2;
		          outRect.set(margin, 0, margin, 0);
		    } else{
		    	 outRect.set(0, 0, 0, 0);
		    }
	     }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        }
    }
	
	/**
	 * Every Volley failure takes the same path as a bad response.
	 */
	void handleError(VolleyError error){
		onLoadError();
		Log.e(TAG, "onErrorResponse: " + error);
	}
	
	/**
	 * Unlike the success path, this hides loadingGroup immediately and posts only the swipe
	 * layout's stop.
	 */
	final void onLoadError(){
		loading = false;
		loadingGroup.setVisibility(View.INVISIBLE);
		Log.e(TAG, "onError");
		final Handler handler = new Handler();
		handler.post(this::stopRefreshing);
	}
	
	void stopLoadingGroup(){
		loadingGroup.setVisibility(View.INVISIBLE);
		swipeRefreshLayout.setLoading(false);
	}

	private void stopRefreshing() {
        swipeRefreshLayout.setLoading(false); 
	}

	@Override
	public final void onRefresh() {
		Log.e(TAG, "onRefresh");
	}

	@Override
	public final void onLoad() {
		Log.e(TAG, "CALL onLoad");
		if(!loading){
			Log.e(TAG, "REAL onLoad");
			requestBlocks();
		}
	}
    
    private final class BlockAdapter extends RecyclerView.Adapter {
    	ArrayList<Block<DisplayItem>> blocks;
    	private Context context;

    	public BlockAdapter(Context context, ArrayList<Block<DisplayItem>> blocks) {
    		this.blocks = blocks;
    		this.context = context;
    	}
    	
    	/**
    	 * Returning the position makes every row its own view type, so onCreateViewHolder receives
    	 * the position as viewType and builds the view for that exact block. A holder is therefore
    	 * reused only for the same position.
    	 */
    	@Override
        public int getItemViewType(int position) {
    		return position;
        }

    	/**
    	 * Nothing is bound here because each view is built with its block's data when it is
    	 * created.
    	 */
    	@Override
    	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    	}
    	
    	@Override
    	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    		View view = createBlockView(blocks.get(viewType));
    		
			int layoutHeight = RecyclerView.LayoutParams.WRAP_CONTENT;
			// Blocks with no view become an empty TextView with height 0, so they take no space in
			// the list.
			if(view == null){
				view = new TextView(context);
				layoutHeight = 0;
			}
		     
			// The row position is passed to a GridListIcon that is the first child of a port
			// block.
			if(view instanceof PortBlockView){
				PortBlockView blockView = (PortBlockView) view;
				if(blockView.getChildCount() > 0){
					View child = blockView.getChildAt(0);
					if(child instanceof GridListIcon){
						((GridListIcon)child).setFirstLineTopRank(viewType);
					}
				}
			}
			
			BlockViewHolder h = new BlockViewHolder(view);
			
			// Width is WRAP_CONTENT so that the decoration's equal left and right offsets center
			// the row.
			RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, layoutHeight);
			h.itemView.setLayoutParams(layoutParams);
			
    		return h;
    	}
    	
        @Override
        public int getItemCount() {
            return blocks != null ? blocks.size() : 0;
        }
        
        /**
         * A null list is ignored; the caller must still notify the adapter after appending.
         */
        private void addBlocks(ArrayList<Block<DisplayItem>> list){
        	if(list != null){
        		this.blocks.addAll(list);
        	}
        }
    	
    }
    
    private final class BlockViewHolder extends RecyclerView.ViewHolder {
		public View itemView;

		public BlockViewHolder(View itemView) {
             super(itemView);
             this.itemView = itemView;
        }
    }
    
}
