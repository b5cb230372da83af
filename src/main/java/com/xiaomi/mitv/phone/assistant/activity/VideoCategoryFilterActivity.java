/*
 * Lets the user pick at most one tag per video filter and sends the chosen tag ids back as the
 * activity result. Each filter from the intent gets its own titled container whose TagAdapter lays
 * out its tags four to a row, with a shared "all" tag (id -1) placed first. All adapters write
 * into the one selectedIds list, which starts from the ids the caller passed in. The confirm
 * button goes through onBackPressed, and finish() then puts selectedIds into the result.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.mitv.phone.assistant.request.model.TagInfo;
import com.xiaomi.mitv.phone.assistant.request.model.VideoFilterInfo;
import com.xiaomi.mitv.phone.assistant.ui.widget.AdapterViewContainer;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.BaseActivity;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.BaseListAdapter;
import com.xiaomi.passport.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VideoCategoryFilterActivity extends BaseActivity {

	public static final String EXTRA_CATEGORY_NAME = "category_name";
	public static final String EXTRA_CATEGORY_FILTER = "category_filter";
	/**
	 * This key carries the pre-selected ids in the incoming intent and the chosen ids in the
	 * result.
	 */
	public static final String EXTRA_CATEGORY_FILTER_ID = "category_filter_id";

	private TagInfo allTag;
	/**
	 * The id is negative, so clearItems never stores the "all" tag in selectedIds.
	 */
	private static final int ALL_FILTER_ID = -1;
	
	/**
	 * This list is shared by every filter's adapter, so it holds the selected ids across all
	 * filters.
	 */
	private ArrayList<Integer> selectedIds = new ArrayList<Integer>();

	private void initViews() {
		this.setTitle(getIntent().getStringExtra(EXTRA_CATEGORY_NAME));
		
		ArrayList<Integer> tmp = getIntent().getIntegerArrayListExtra(EXTRA_CATEGORY_FILTER_ID);
		selectedIds.addAll(tmp);
		
		final LinearLayout container = (LinearLayout) findViewById(R.id.container);
		final List<VideoFilterInfo> filters = (List<VideoFilterInfo>) getIntent().getSerializableExtra(
				EXTRA_CATEGORY_FILTER);
		// With no filters, the method returns early and the container stays empty.
		if (filters == null || filters.size() == 0) {
			return;
		}

		final String allFilter = getString(com.evlerio.flvuk.remotecontroller.R.string.video_filter_all);
		 allTag = new TagInfo(ALL_FILTER_ID, allFilter);
		for (int i = 0; i < filters.size(); ++i) {
			AdapterViewContainer cnt = new AdapterViewContainer(this);
			cnt.setTitle(filters.get(i).getName());
			final TagAdapter adapter = new TagAdapter(this);
			// 取得该过滤器的标签
			List<TagInfo> list = new ArrayList<TagInfo>(Arrays.asList(filters.get(i).getTag()));
			// 添加【全部】的过滤器
			list.add(0, allTag);
			// The tags are copied into an ArrayList because Arrays.asList gives a fixed-size list
			// that cannot take the add of the "all" tag at index 0.
			adapter.setItems(list);
			cnt.setAdapter(adapter);
			container.addView(cnt, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}

		findViewById(com.evlerio.flvuk.remotecontroller.R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming goes through the back path, which finishes the activity, so finish()
				// still writes the result.
				VideoCategoryFilterActivity.this.onBackPressed();
			}
		});
	}

	@Override
	public void finish() {
		// Every finish, including one from the back key, returns RESULT_OK with the current
		// selectedIds.
		Intent data = new Intent();
		data.putIntegerArrayListExtra(EXTRA_CATEGORY_FILTER_ID, selectedIds);
		setResult(RESULT_OK, data);
		
		super.finish();
	}

	private final class TagAdapter extends BaseListAdapter<TagInfo> {

		/**
		 * Holds the single highlighted button in this filter.
		 */
		private View selectedView;

		public TagAdapter(Context context) {
			super(context);
		}

		/**
		 * The old button is deselected and its id removed before the new one is toggled. For
		 * example, with tag 5 selected, clicking 7 removes 5 and adds 7. Clicking 5 again first
		 * removes it, then toggles it back on and re-adds it, so it stays selected.
		 */
		private void selectView(View v) {
			// clear的代码中对selectedView进行了判定，如果其带有selected属性值，会影响clear的添加或者清除filter处理
			// 因此需要将其首先复位为false（关闭其选择状态），然后在执行clear操作
			if (selectedView != null) {
				selectedView.setSelected(false);
				clearItems();
			}
			selectedView = v;
			selectedView.setSelected(!selectedView.isSelected());
			clearItems();
		}
		
		private void clearItems() {
			// 按selectedView的选中状态添加或移除其过滤器id
			if (selectedView.isSelected()) {
				Integer id = (Integer) selectedView.getTag();
				// Negative ids are skipped and the contains check stops duplicates. The Integer
				// argument makes remove delete by value, not by index.
				if (id != null && id.intValue() >= 0 && !selectedIds.contains(id)) {
					selectedIds.add(id);
				}
			} else {
				Integer id = (Integer) selectedView.getTag();
				if (id != null && id.intValue() >= 0) {
					selectedIds.remove(id);
				}
			}
		}

		/**
		 * Rows are the item count divided by four, rounded up: 9 tags give (9+3)/4 = 3 rows, and 0
		 * tags give 0.
		 */
		@Override
		public int getCount() {
			// 每行显示4个元素
			return (super.getCount() + 3) / 4;
		}

		@SuppressWarnings({ "unchecked", "deprecation" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout layout;
			// A row is built only when there is no view to reuse; a recycled row is returned as it
			// is.
			if (convertView == null) {
				layout = new LinearLayout(getContext2());
				layout.setOrientation(LinearLayout.HORIZONTAL);
				layout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				// Zero width with weight 1 splits the row evenly among its four cells.
				LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
				int margin = (int) getContext2().getResources().getDimension(com.evlerio.flvuk.remotecontroller.R.dimen.margin_15);
				clp.setMargins(margin, margin, margin, margin);

				int data_index = position * 4;
				int clItemCount = 4;
				// The last row may be short: with 9 items, position 2 starts at index 8, and 8+3
				// >= 9 cuts the count to 1.
				if (data_index + clItemCount - 1 >= getItems().size()) {
					clItemCount = getItems().size() - data_index;
				}
				for (int i = 0; i < clItemCount; i++) {
					TextView button = (TextView) LayoutInflater.from(getContext2()).inflate(
							com.evlerio.flvuk.remotecontroller.R.layout.video_filter_btn_item, null);
					TagInfo tagInfo = getItems().get(data_index + i);
					button.setText(tagInfo.getName());
					button.setTag(Integer.valueOf(tagInfo.getId()));
					layout.addView(button, i, clp);

					button.setOnClickListener(new ButtonClickListener());
					// 初始化时设置【全部】或已选中的过滤器，进行一次选中的动作
					if(selectedIds.contains(tagInfo.getId()) || tagInfo.getId() == ALL_FILTER_ID) {
						selectView(button);
					}
				}
				// Invisible fillers take up the unused cells, so the buttons in a short row keep
				// the same width as in full rows.
				if(clItemCount < 4) {
					for(int j = clItemCount; j < 4; j++) {
						TextView filler = (TextView) LayoutInflater.from(getContext2()).inflate(
								com.evlerio.flvuk.remotecontroller.R.layout.video_filter_btn_item, null);
						filler.setText(getItems().get(0).getName());
						filler.setVisibility(View.INVISIBLE);
						layout.addView(filler, j, clp);
					}
				}

			} else {
				layout = (LinearLayout) convertView;
			}

			return layout;
		}

		private final class ButtonClickListener implements View.OnClickListener {
			@Override
			public void onClick(View v) {
				// 作为呈现，最多只能亮一个，所以需要取消掉已经亮着的，在设置新的点亮
				selectView(v);
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews looks up the container and the confirm button.
		setContentView(com.evlerio.flvuk.remotecontroller.R.layout.activity_video_category_filte);
		initViews();
	}
}
