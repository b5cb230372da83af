package com.xiaomi.mitv.phone.assistant.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.assistant.app.AppIconMapper;
import com.xiaomi.mitv.phone.assistant.app.AppLocalManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The Wi-Fi remote screen's popup of the apps installed on the TV: pages of twelve apps (grids
 * filled by MiWifiRCActivity), a dot per page; a tap opens the app on the TV
 * (AppLaunchItemClickListener).
 */
public final class AppListPopup extends PopupWindow {
    static final Handler handler = new Handler(Looper.getMainLooper());

    public final Context context;
    public final Set<String> packageNames = new HashSet<String>();
    public final List<GridView> pageViews = new ArrayList<GridView>();
    public final AppPagerAdapter pagerAdapter = new AppPagerAdapter();
    private final LinearLayout indicator;

    public AppListPopup(Activity activity) {
        super(LayoutInflater.from(activity).inflate(R.layout.popup_installed_apps, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.context = activity;
        setOutsideTouchable(true);
        View root = getContentView();
        ViewPager pager = (ViewPager) root.findViewById(R.id.installed_apps_pager);
        this.indicator = (LinearLayout) root.findViewById(R.id.installed_apps_indicator);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectIndicator(position);
            }
        });
    }

    /** One dot a page, the first one selected. */
    public void updateIndicator(int pageCount) {
        indicator.removeAllViews();
        for (int i = 0; i < pageCount; i++) {
            TextView dot = new TextView(context);
            dot.setText("●");
            dot.setPadding(6, 0, 6, 0);
            indicator.addView(dot);
        }
        selectIndicator(0);
    }

    private void selectIndicator(int page) {
        for (int i = 0; i < indicator.getChildCount(); i++) {
            ((TextView) indicator.getChildAt(i)).setTextColor(i == page ? 0xFFFFFFFF : 0xFF808080);
        }
    }

    public final class AppPagerAdapter extends PagerAdapter {
        public int pageCount = 0;

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            GridView page = pageViews.get(position);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    public final class AppGridAdapter extends BaseAdapter {
        private final Context context;
        private List<? extends AppLocalManager.AppEntry> apps = new ArrayList<AppLocalManager.AppEntry>();

        public AppGridAdapter(Context context) {
            this.context = context;
        }

        public void setApps(List<? extends AppLocalManager.AppEntry> apps) {
            this.apps = apps;
        }

        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public Object getItem(int position) {
            return apps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AppItemHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.popup_installed_app_item, parent, false);
                holder = new AppItemHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.installed_app_icon);
                holder.name = (TextView) convertView.findViewById(R.id.installed_app_name);
                convertView.setTag(holder);
            } else {
                holder = (AppItemHolder) convertView.getTag();
            }
            AppLocalManager.AppEntry entry = apps.get(position);
            holder.entry = entry;
            new AppLoadTask().load(holder, entry);
            return convertView;
        }
    }

    static final class AppItemHolder {
        ImageView icon;
        TextView name;
        AppLocalManager.AppEntry entry;
    }

    /** Loads an app's item through the icon cache; AppLocalCallback shows it when done. */
    final class AppLoadTask {
        void load(AppItemHolder holder, AppLocalManager.AppEntry entry) {
            AppIconMapper.IconCache.runTask(new AppLocalCallback(this, holder, entry));
        }
    }
}
