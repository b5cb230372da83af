/*
 * Shows app categories in a grid and opens the app list for the tapped category. onCreate shows
 * the loading view and starts an async category request; the callback hides the loading view and
 * either installs a CategoryAdapter over the first returned category group or shows the retry
 * view, whose click repeats the request. The first time the window gains focus, an RcEntryPopup is
 * shown anchored to the decor view, and onDestroy dismisses it if it is still showing. A tapped
 * cell passes its category id and name to AppListActivity as intent extras.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.http.Callback;
import com.xiaomi.mitv.http.Result;
import com.xiaomi.mitv.phone.assistant.request.AppDetailRequester;
import com.xiaomi.mitv.phone.assistant.request.model.CategoryInfo;
import com.xiaomi.mitv.phone.assistant.request.model.MiAppCategoryInfo;
import com.xiaomi.mitv.phone.assistant.ui.dialog.RcEntryPopup;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.LoadingActivity;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageLoader;

public class AppCategoryActivity extends LoadingActivity {
    private static final String TAG = "AppCategoryActivity";


    private GridView categoryGrid;

    private RcEntryPopup popup;

    private void setCategoryTitle() {
        setTitle(R.string.video_all_category);
    }

    /**
     * hideLoading runs on both paths, so the loading view is always gone before either the grid or
     * the retry view is shown.
     */
    private void loadCategories() {
        AppDetailRequester.getCategories(getBaseContext())
            .loadAsync(new Callback<Result<MiAppCategoryInfo[]>>() {
                @Override
                public void onResult(Result<MiAppCategoryInfo[]> netResponse) {
                    hideLoading();
                    if (netResponse.isSuccess()) {
                        // Only the first element of the returned array is used; its categories
                        // array supplies every cell of the grid.
                        CategoryAdapter adapter = new CategoryAdapter(netResponse.getValue()[0]);
                        categoryGrid.setAdapter(adapter);
                    } else {
                        showRetry();
                    }
                }
            });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_category);

        setCategoryTitle();

        categoryGrid = (GridView) findViewById(R.id.app_gridview);
        categoryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The adapter is created only in the request callback and is not kept in a field,
                // so it is read back from the AdapterView.
                CategoryAdapter adapter1 = (CategoryAdapter) adapterView.getAdapter();
                CategoryInfo item = (CategoryInfo) adapter1.getItem(position);
                Intent intent = new Intent(getBaseContext(), AppListActivity.class);
                intent.putExtra(AppListActivity.EXTRA_CATEGORY_ID, item.getId());
                intent.putExtra(AppListActivity.EXTRA_CATEGORY_NAME, item.getName());
                startActivity(intent);
            }
        });

        // Shown before the request starts, so it covers the empty grid until the callback runs.
        showLoading();

        loadCategories();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The popup is created only on the first window focus, so the activity can be destroyed
        // before it exists.
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus can be gained many times, for example when returning from AppListActivity; the
        // null check means the popup is created and shown only once per activity instance.
        if (hasFocus && popup == null) {
            popup = new RcEntryPopup(this);
            popup.showAtAnchor(getWindow().getDecorView());
        }
    }

    @Override
    public void onLoadFailClick() {
        // Retry shows the loading view again and repeats the whole category request; there is no
        // partial state to keep.
        showLoading();
        loadCategories();
    }

    @Override
    public void onLoadingClick() {

    }

    /**
     * Read-only view over categoryInfo.getCategories(); count and items are read from that array
     * on each call, one cell per category.
     */
    private final class CategoryAdapter extends BaseAdapter {
        final class CategoryViewHolder {
            ImageView icon;
            TextView name;
        }

        private MiAppCategoryInfo categoryInfo;

        public CategoryAdapter(MiAppCategoryInfo categoryInfo) {
            this.categoryInfo = categoryInfo;
        }

        public final int getCount() {
            return this.categoryInfo.getCategories().length;
        }

        public final Object getItem(int position) {
            return this.categoryInfo.getCategories()[position];
        }

        public final long getItemId(int position) {
            return 0;
        }

        /**
         * View-holder pattern: children are looked up only when a new cell is inflated, and
         * recycled cells get their holder back from the view tag.
         */
        public final View getView(int position, View convertView, ViewGroup parent) {
            CategoryViewHolder holder = null;
            CategoryInfo info = (CategoryInfo) getItem(position);

            if (convertView == null) {
                holder = new CategoryViewHolder();
                convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.app_category_item, null);

                holder.icon = (ImageView) convertView.findViewById(R.id.app_all_cateogry_item_icon);
                holder.name = (TextView) convertView.findViewById(R.id.app_all_cateogry_item_name);

                convertView.setTag(holder);
            } else {
                holder = (CategoryViewHolder) convertView.getTag();
            }

            holder.name.setText(info.getName());
            final String url = info.getBanner();
            // The banner image is requested on every bind, so a recycled cell loads the image of
            // the category it now shows.
            ImageLoader.request(getBaseContext()).load(url).into(holder.icon);

            return convertView;
        }
    }
}
