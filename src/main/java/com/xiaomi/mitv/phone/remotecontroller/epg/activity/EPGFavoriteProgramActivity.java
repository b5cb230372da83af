/*
 * Lists the favorite programs held by FavoriteManager and lets the user delete them in an edit
 * mode. onResume loads the sorted list into favorites, and updateEmptyState then shows either the
 * empty view or the edit action. toggleEditMode switches the adapter between browsing and
 * selecting; leaving select mode deletes the chosen rows, saves and reloads. In browse mode a row
 * tap opens the detail screen with the program's id, while in edit mode it toggles that row's
 * selection.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.BaseActivity;
import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;
import com.xiaomi.mitv.phone.remotecontroller.epg.EpgDetail.EPGDetailActivityV53;
import com.xiaomi.mitv.phone.remotecontroller.epg.FavoriteManager;
import com.xiaomi.mitv.phone.remotecontroller.epg.def.FavoriteProgram;
import com.xiaomi.mitv.phone.remotecontroller.utils.UiUtils;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageConfig;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class EPGFavoriteProgramActivity extends
		com.xiaomi.mitv.phone.remotecontroller.common.activity.BaseActivity {

	/**
	 * Replaced on each reload by the manager's sorted list, or null when the manager has none; row
	 * positions index into this list.
	 */
	List<FavoriteProgram.Item> favorites;
	FavoriteListAdapter adapter;
	private ListView listView;

	private final class FavoriteListAdapter extends BaseAdapter implements View.OnClickListener {

		final class ViewHolder {

			View contentGroup;
			ImageView poster;
			TextView title;
			TextView desc;
			View selectButton;
		}

		/**
		 * Holds row positions, not ids, so they only stay valid until favorites is reloaded;
		 * entering edit mode clears them.
		 */
		List<Integer> selectedPositions = new ArrayList<Integer>();
		boolean editing = false;

		/**
		 * Turns positions into ids before removing anything, then deletes each id from the
		 * manager, records one unfavorite event per id, saves once and reloads. With nothing
		 * selected it does nothing at all. When the manager has no favorites it skips removal but
		 * still reloads.
		 */
		private void deleteSelected() {

			if (selectedPositions.size() > 0) {
				String[] idList = new String[selectedPositions.size()];
				for (int i = 0; i < idList.length; i++) {
					idList[i] = favorites.get(selectedPositions.get(i))._id;
				}
				FavoriteManager manager = FavoriteManager.getInstance();
				if (manager.favorites != null) {
					for (String id : idList) {
						manager.favorites.remove(id);
						Analytics2.getInstance().trackFavorite(false, "");
					}
					manager.saveFavorites();
				}
				reloadFavorites();
			}
		}

		private boolean isEditing() {

			return editing;
		}

		/**
		 * Selections are cleared only on entering edit mode, so leaving it keeps them for
		 * deleteSelected, which toggleEditMode calls right after.
		 */
		public void setEditing(boolean editMode) {
			editing = editMode;
			if (editing) {
				selectedPositions.clear();
			}
			notifyDataSetChanged();
		}

		public int getCount() {

			// Reports zero rows before the first reload or when the manager holds no favorites.
			return favorites == null ? 0 : favorites.size();
		}

		public Object getItem(int i) {

			return favorites == null ? null : favorites.get(i);
		}

		public long getItemId(int i) {

			return i;
		}

		/**
		 * Reuses row views through ViewHolder; the click listener is attached only when a row is
		 * inflated.
		 */
		public View getView(int i, View view, ViewGroup viewgroup) {

			ViewHolder viewHolder;
			String title;
			String desc;
			if (view == null) {
				viewHolder = new ViewHolder();
				view = View.inflate(getApplicationContext(),
						R.layout.favorite_list_item, null);
				viewHolder.contentGroup = view.findViewById(R.id.content_group);
				viewHolder.contentGroup.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
				viewHolder.poster = (ImageView) view
						.findViewById(R.id.program_poster);
				viewHolder.title = (TextView) view
						.findViewById(R.id.program_title);
				viewHolder.desc = (TextView) view
						.findViewById(R.id.program_desc);
				viewHolder.selectButton = view.findViewById(R.id.btn_select);
				viewHolder.contentGroup.setOnClickListener(this);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			// The position tag is reset on every bind because recycled rows move between
			// positions, and onClick reads it back.
			viewHolder.contentGroup.setTag(i);
			FavoriteProgram.Item item = favorites.get(i);
			ImageConfig.Builder request = ImageLoader.request(getBaseContext()).load(item.poster);
			request.placeholderRes = R.drawable.pic_poster_defalt;
			request.into(viewHolder.poster);
			viewHolder.title.setText((new StringBuilder()).append(item.title)
					.toString());
			title = (new StringBuilder()).append(item.title).toString();
			// The description is the year_format text followed by each genre after " | ", for
			// example the formatted year + " | Drama | Comedy".
			desc = EPGFavoriteProgramActivity.this.getString(R.string.year_format,
					new Object[] { Integer.valueOf(item.year) });
			if (item.genre != null) {
				String genres[] = item.genre;
				int j = genres.length;
				for (int k = 0; k < j; k++) {
					String genre = genres[k];
					desc = (new StringBuilder()).append(desc).append(" | ")
							.append(genre).toString();
				}

			}
			viewHolder.desc.setText(desc);
			// Spoken description is title plus description, with a fav or fav_cancel suffix in
			// edit mode, depending on whether the row is selected.
			String contentDesc = title + desc;
			if (editing) {
				viewHolder.selectButton.setVisibility(View.VISIBLE);
				if (selectedPositions.contains(i)) {
					viewHolder.selectButton
							.setBackgroundResource(R.drawable.ic_epgdetail_unchecked_normal);
					contentDesc = contentDesc
							+ EPGFavoriteProgramActivity.this.getBaseContext()
									.getString(R.string.fav_cancel);
				} else {
					viewHolder.selectButton
							.setBackgroundResource(R.drawable.ic_epgdetail_check_normal);
					contentDesc = contentDesc
							+ EPGFavoriteProgramActivity.this.getBaseContext()
									.getString(R.string.fav);
				}
			} else {
				viewHolder.selectButton.setVisibility(View.GONE);
			}
			view.setContentDescription(contentDesc);
			return view;
		}

		@Override
		public void onClick(View v) {

			try {
				int position = (Integer) v.getTag();
				if (editing) {
					if (selectedPositions.contains(position)) {
						// The Integer cast picks remove(Object), which drops that position value
						// rather than the entry at that index.
						selectedPositions.remove((Integer) position);
					} else {
						selectedPositions.add(position);
					}
					notifyDataSetChanged();
				} else {
					FavoriteProgram.Item program = (FavoriteProgram.Item) adapter
							.getItem(position);
					Bundle arguments = new Bundle();
					arguments.putString("PROGRAM_ID", program._id);
					UiUtils.startActivityForResult(-1,
							EPGFavoriteProgramActivity.this,
							EPGDetailActivityV53.class, arguments);
				}
			} catch (Exception e) {

				e.printStackTrace();
			}
		}

	}

	/**
	 * Created once at construction and shared by every setAction call, so each edit or confirm tap
	 * reaches toggleEditMode through it.
	 */
	View.OnClickListener editClickListener = FavoriteClickListener.create(this);


	// 当前收藏为空时显示空页面
	private void updateEmptyState() {
		// A non-empty list also puts the adapter back into browse mode and shows the edit action.
		try {
			if (favorites == null || favorites.size() == 0) {
				findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
				adapter.notifyDataSetChanged();
				hideAction();
			} else {
				findViewById(R.id.empty_view).setVisibility(View.GONE);
				setAction(co.ralderia.sensy.R.string.edit, R.drawable.small_btn_light, true,
						editClickListener);
				adapter.setEditing(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Leaving edit mode restores the edit label, then deletes the selected rows, which reloads the
	 * list and refreshes the empty state.
	 */
	void toggleEditMode() {
		adapter.setEditing(!adapter.editing);
		if (adapter.editing) {
			setAction(R.string.confirm, R.drawable.small_btn_light, true,
					editClickListener);
		} else {
			setAction(co.ralderia.sensy.R.string.edit, R.drawable.small_btn_light, true,
					editClickListener);
			adapter.deleteSelected();
		}
	}

	private void initViews() {
		setContentView(R.layout.activity_epg_favorite_program);
		setTitle(R.string.my_favorite_program);
		setAction(co.ralderia.sensy.R.string.edit, R.drawable.small_btn_light, true,
				editClickListener);
		listView = (ListView) findViewById(R.id.main_list);
		listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		adapter = new FavoriteListAdapter();
		listView.setAdapter(adapter);
	}

	/**
	 * Must run after initViews, since updateEmptyState uses the adapter and the views created
	 * there.
	 */
	public void reloadFavorites() {

		FavoriteManager manager = FavoriteManager.getInstance();
		this.favorites = manager.favorites == null ? null : manager.favorites.getSortList();
		updateEmptyState();
	}

	@Override
	public void onBackPressed() {
		if (adapter.editing) {
			adapter.setEditing(false);
			updateEmptyState();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Builds the views only; data is loaded in onResume, so the adapter already exists when
		// reloadFavorites runs.
		super.onCreate(savedInstanceState);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		reloadFavorites();
	}
}
