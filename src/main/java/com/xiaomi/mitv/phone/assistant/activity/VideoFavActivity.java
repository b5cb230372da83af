/*
 * Shows the play history held in VideoUtil's remoteHistory as a list whose rows each hold three
 * poster items, and lets the user select and delete items in an edit mode. onCreate builds the
 * action-bar navigation bar with cancel and delete buttons, the empty hint, the list and the
 * VideoFavAdapter. Edit mode turns on the adapter's selection mode, and clicks then toggle items
 * in a shared selected set. Delete sends the selected ids to VideoUtil and, on success, rebuilds
 * the adapter from remoteHistory.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evlerio.flvuk.remotecontroller.R;
import com.evlerio.phone.remotecontroller.widget.ListViewEx;
import com.xiaomi.mitv.phone.assistant.request.model.PlayHistoryInfo;
import com.xiaomi.mitv.phone.assistant.request.model.VideoInfo;
import com.xiaomi.mitv.phone.assistant.utils.VideoItemHelper;
import com.xiaomi.mitv.phone.assistant.utils.VideoItemHelper.VideoItemHolder;
import com.xiaomi.mitv.phone.assistant.utils.VideoUtil;
import com.xiaomi.mitv.phone.assistant.utils.VideoUtil.ResultCallback;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.LoadingActivity;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageConfig;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageLoader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class VideoFavActivity extends LoadingActivity {
	private static final String TAG = "VideoFavActivity";
    ListViewEx listView;
    
    /**
     * Set true by enterEditMode and beginEditMode, false by exitEditMode.
     */
    boolean editing;
    private View emptyView;

    /**
     * Stays null when onCreate finds no history, which makes both edit-mode entry methods return
     * early. A new instance replaces it after each successful delete.
     */
    VideoFavAdapter adapter;
    /**
     * Bar holding the cancel and delete buttons, added to the action bar. It is shown only while
     * editing.
     */
    View navigationView;
    
    /**
     * Both shown callers pass empty implementations. The adapter only stores it and returns it
     * from getCallback.
     */
    public interface OnActionDoneListener {
    	void onCompleted();
    }
    
    
    /**
     * Each list row binds three items, so row p shows items 3p, 3p+1 and 3p+2 through the three
     * holders stored in the row view's tag.
     */
    public final class VideoFavAdapter extends BaseAdapter {
        private ArrayList<PlayHistoryInfo> items;

        private OnActionDoneListener callback;
        
        private Context context;
        private final int leftRightPadding;
        private final int firstTopPadding;
        private final int verticalSpace;
        private final int lastBottomPadding;
        
        public VideoFavAdapter(Context appContext, ArrayList<PlayHistoryInfo> list, OnActionDoneListener callback) {
        	context = appContext;
        	// Copies the list, so later changes to remoteHistory do not reach the rows until a new
        	// adapter is built.
        	items = new ArrayList<PlayHistoryInfo>(list);
        	this.callback = callback;

        	// Resolved to whole pixels once. getView uses them to pad each row according to where
        	// it sits in the card.
        	leftRightPadding = (int) appContext.getResources().getDimension(R.dimen.listview_video_item_left_right_padding);
        	firstTopPadding = (int) context.getResources().getDimension(R.dimen.listview_video_item_first_top_padding);
        	verticalSpace = (int) context.getResources().getDimension(R.dimen.listview_video_item_vertical_space);
        	lastBottomPadding = (int) appContext.getResources().getDimension(R.dimen.listview_video_item_last_bottom_padding);
        }

        /**
         * Read by getView and by the click listener to choose between checkbox toggling and
         * opening details.
         */
        volatile boolean selectionMode = false;
        
        private void enableSelection() {
        	selectionMode = true;
        	// A fresh set each time, so earlier selections are dropped. disableSelection leaves
        	// the set as it is.
        	selectedItems = new HashSet<PlayHistoryInfo>();
        	notifyDataSetChanged();
        }
        
        private void disableSelection() {
        	selectionMode = false;
        	notifyDataSetChanged();
        }
        
        /**
         * Null until enableSelection first runs.
         */
        Set<PlayHistoryInfo> selectedItems;
        private Set<PlayHistoryInfo> getSelectedItems() {
        	return selectedItems;
        }
        private  OnActionDoneListener getCallback(VideoFavAdapter adapter) {
        	return adapter.callback;
        }
        
        @Override
        public int getCount() {
            // 每行显示三个条目
            return (items.size() + 2) / 3;
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }
        
        @Override
        public long getItemId(int position) {
            return position;
        }
        
        //条目点击监听
        private OnClickListener itemClickListener = new OnClickListener() {
           
        	@Override
        	public void onClick(View v) {
        		// Clicks are ignored while the bottom loading indicator from a delete request is
        		// visible.
        		if (isBottomLoadingVisible()) {
        			return;
        		}
	           	VideoItemHolder h = (VideoItemHolder) v.getTag();
	           	PlayHistoryInfo fav = (PlayHistoryInfo) h.tag;
	           	if (selectionMode) {
	
	               	// The checkbox state decides whether the item is added or removed, keeping
	               	// selectedItems and the checkbox in step.
	               	if (h.selectCheckBox.isChecked()) {
	               		// remove
	               		selectedItems.remove(fav);
	               		h.selectCheckBox.setChecked(false);
	               	} else {
	               		// add
	               		selectedItems.add(fav);
	               		h.selectCheckBox.setChecked(true);
	               	}
	               	
	               	// The poster mask is enabled only for a selected item that also has an
	               	// available source.
	               	boolean enable = h.selectCheckBox.isChecked() && VideoItemHolder.hasAvailableSource(fav);
	               	
	               	h.posterMaskView.setEnabled(enable);
	               	h.posterMaskView.invalidate();
	
	           	} else {
	           		// Items without an available source do nothing when clicked outside selection
	           		// mode.
	           		if (VideoItemHolder.hasAvailableSource(fav)) {
	           			Intent intent = new Intent(context, VideoDetailActivity.class);
	           			// The shown callers build the adapter with getBaseContext() rather than
	           			// the activity, and starting an activity from a non-activity context needs
	           			// FLAG_ACTIVITY_NEW_TASK.
	           			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
	           			intent.putExtra("mediaID",String.valueOf(fav.getId()));
	           			intent.putExtra("name",fav.getMediaName());
	           			intent.putExtra("poster",fav.getPosterUrl());
	           			intent.putExtra("src", "favorite");
	           			context.startActivity(intent);
	           		}
	           		
	           	}
            }

        };

       
       
		@Override
		public View getView(int position, View reuseView, ViewGroup parent) {
        	View result = reuseView;
        	VideoItemHolder[] holders = null;
        	// A new row view carries its three VideoItemHolders as its tag. A reused view already
        	// has them.
        	if (result == null) {
        		result = VideoItemHelper.createVideoItemView(context, itemClickListener);
        		holders = (VideoItemHolder[]) result.getTag();
        	} else {
        		holders = (VideoItemHolder[]) result.getTag();
        	}

        	int total = items.size();
        	for (int i=0; i<3; i++) {
        		// For example, row 2 and slot 1 give index 7.
        		int index = position * 3 + i;
        		VideoItemHolder h = holders[i];

        		// Slots past the last item are made INVISIBLE rather than GONE, so a short final
        		// row keeps its three-column spacing.
        		if (index < total) {
        			PlayHistoryInfo fav = items.get(index);
        			h.tag = fav;

        			VideoItemHelper.bindPlayHistory(true, h, fav);

					if (selectionMode) {
						h.recentUpdateView.setVisibility(View.GONE);
						h.selectCheckBox.setVisibility(View.VISIBLE);
						
						boolean selected = selectedItems.contains(fav);
						boolean enable = selected && VideoItemHolder.hasAvailableSource(fav);   	
						h.posterMaskView.setEnabled(enable);

						h.selectCheckBox.setChecked(selected);
					} else {
						h.recentUpdateView.setVisibility(View.GONE);
						h.selectCheckBox.setVisibility(View.GONE);

						VideoInfo info = fav.getVideoInfo();
						// Outside selection mode, the mask is enabled when the video's
						// available-source array is non-null and non-empty.
						boolean enabled = info.getAvailableSource() != null && info.getAvailableSource().length != 0;
						h.posterMaskView.setEnabled(enabled);
					}
        			
        			h.nameView.setText(fav.getMediaName());
        			h.itemView.setVisibility(View.VISIBLE);

        			// Loads the poster, showing the loading placeholder until the image arrives.
        			ImageConfig.Builder builder = ImageLoader.request(VideoFavActivity.this).load(fav.getPosterUrl());
            		builder.placeholderRes = R.drawable.video_cover_loading;
            		builder.callback = VideoItemHelper.imageLoadListener;
        			builder.into(h.posterView);
        		} else {
        			h.itemView.setVisibility(View.INVISIBLE);
        		}
        	}
        
        	
        	// Picks the card piece by row position. A single row gets the whole card. Otherwise
        	// the first row gets the top piece, the last row the bottom piece, and the rest the
        	// middle piece, so 3 rows map to break_1, break_2 and break_3.
        	int count = getCount();
            if (1 == count) {
            	result.setBackgroundResource(R.drawable.card);
            	result.setPadding(leftRightPadding, firstTopPadding,
        				leftRightPadding, lastBottomPadding);
            } else if (0 == position) {
            	result.setBackgroundResource(R.drawable.card_break_1);
            	result.setPadding(leftRightPadding, firstTopPadding,
        				leftRightPadding, verticalSpace);
            } else {
            	if (count - 1 == position) {
            		result.setBackgroundResource(R.drawable.card_break_3);
            		result.setPadding(leftRightPadding, 0,
            				leftRightPadding, lastBottomPadding);
            	} else {
            		result.setBackgroundResource(R.drawable.card_break_2);
            		result.setPadding(leftRightPadding, 0,
            				leftRightPadding, verticalSpace);
            	}
            }

        	return result;
        }
    }

    /**
     * Repeats the view setup from onCreate (title, navigation bar, edit action and empty hint) but
     * does not assign listView or build the adapter.
     */
    private void setupViews() {
    	setTitle(R.string.fav);
    	RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.video_view);
    	navigationView = RelativeLayout.inflate(getBaseContext(),
				R.layout.video_delegate_navigation_view, null);

    	navigationView.setVisibility(View.GONE);
    	
		Button cancelButton = (Button) navigationView.findViewById(R.id.delete_navigation_view_cancel_button);
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				exitEditMode();
			}
		});
		Button deleteButton = (Button) navigationView.findViewById(R.id.delete_navigation_view_delete_button);
		deleteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteSelected();
				// The delete request runs asynchronously, so edit mode ends right after it is sent
				// and before its result arrives.
				exitEditMode();
			}
		});
		setAction(co.ralderia.sensy.R.string.edit, R.drawable.small_btn_light, true, VideoFavClickListener.create(this));  
		mBaseActionBar.addView(navigationView);
		emptyView = View.inflate(getBaseContext(), R.layout.no_content_hint, null);
		// The hint fills the main layout.
		mainLayout.addView(emptyView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		emptyView.setVisibility(View.GONE);
    }

    private void deleteSelected() {

    	Set<PlayHistoryInfo> infos = adapter.getSelectedItems();
    	// Null when edit mode was never entered; empty when nothing is checked. Both cases send no
    	// request.
    	if (infos == null || infos.size() == 0) {
    		return;
    	}
    	
    	List<String> list = new ArrayList<String>();
    	
    	// Collects each selected item's numeric id as a string for the delete call.
    	Iterator<PlayHistoryInfo> it = infos.iterator();
    	while(it.hasNext()) {
    		PlayHistoryInfo info = it.next();
    		int id = info.getId();
    		list.add(String.valueOf(id));
    	}
    	 
    	// While this indicator is visible, item clicks are ignored.
    	showBottomLoading(R.string.video_delte_item);
    	VideoUtil.getInstance().deleteHistoryWithCallback(list.toArray(new String[infos.size()]), new ResultCallback() {
			@Override
			public void onResult(boolean isSuccessful) {
				hideBottomLoading();
				if(!isSuccessful) {
					Toast.makeText(getBaseContext(), "抱歉，删除失败请稍后重试", Toast.LENGTH_SHORT).show();
				} else {
					// On success, remoteHistory is read again and wrapped in a fresh adapter, so
					// the list shows whatever that list holds once the callback runs.
					ArrayList<PlayHistoryInfo> histories = VideoUtil.getInstance().remoteHistory;
			        adapter = new VideoFavAdapter(getBaseContext(), histories, new OnActionDoneListener() {
			        	@Override
						public void onCompleted() {	
						}
			        });  
			        listView.setAdapter(adapter);				
			        // If no rows remain, the empty hint replaces the list.
			        if (adapter.getCount() == 0) {
			        	showEmptyView();
			        }
				}
			}
		});
    	
    } 
    
    /**
     * Nothing shown here switches the list back to visible once the hint is shown.
     */
    private void showEmptyView() {
    	emptyView.setVisibility(View.VISIBLE);
    	listView.setVisibility(View.GONE);
    	
	}
    
    /**
     * Does nothing when there is no adapter, which is the case when onCreate found no history.
     */
    final void enterEditMode() {
    	if (adapter == null) {
    		return;
        }
    	editing = true;

		navigationView.setVisibility(View.VISIBLE);
		adapter.enableSelection();
		hideAction();
    }
    private void exitEditMode() {
		editing = false;
		showAction();
		// The bar is hidden with INVISIBLE here, while setup starts it as GONE.
		adapter.disableSelection();

		navigationView.setVisibility(View.INVISIBLE);
    }
    
    /**
     * Performs the same steps as enterEditMode.
     */
    private void beginEditMode() {
    	if (adapter == null) {
    		return;
        }
    	editing = true;

		navigationView.setVisibility(View.VISIBLE);
		adapter.enableSelection();
		hideAction();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    	setContentView(R.layout.activity_video);
    	setTitle(R.string.fav);
    	RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.video_view);
    	navigationView = RelativeLayout.inflate(getBaseContext(),
				R.layout.video_delegate_navigation_view, null);

    	navigationView.setVisibility(View.GONE);
    	
		Button cancelButton = (Button) navigationView.findViewById(R.id.delete_navigation_view_cancel_button);
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				exitEditMode();
			}
		});
		Button deleteButton = (Button) navigationView.findViewById(R.id.delete_navigation_view_delete_button);
		deleteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteSelected();
				exitEditMode();
			}
		});
		// The edit action's click handling comes from VideoFavClickListener.create, which receives
		// this activity.
		setAction(co.ralderia.sensy.R.string.edit, R.drawable.small_btn_light, true, VideoFavClickListener.create(this));  
		mBaseActionBar.addView(navigationView);
		emptyView = View.inflate(getBaseContext(), R.layout.no_content_hint, null);
		mainLayout.addView(emptyView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		emptyView.setVisibility(View.GONE);
		// listView is assigned before the history check because showEmptyView hides it in the
		// early-return path.
		listView = (ListViewEx) findViewById(R.id.video_list);
		editing = false;
		
		ArrayList<PlayHistoryInfo> histories = VideoUtil.getInstance().remoteHistory;
		
       	// With null or empty history, the hint is shown and no adapter is created, which leaves
       	// edit mode unavailable.
       	if(histories == null || histories.size() <= 0) {
       		showEmptyView();
       		return;
       	}
        adapter = new VideoFavAdapter(getBaseContext(), histories, new OnActionDoneListener() {
        	@Override
			public void onCompleted() {	
			}
        });
        listView.setAdapter(adapter);
    }
    
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	
	/**
	 * Both loading callbacks are left empty in this activity.
	 */
	@Override
	public void onLoadFailClick() {
		
	}
	@Override
	public void onLoadingClick() {
		
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
