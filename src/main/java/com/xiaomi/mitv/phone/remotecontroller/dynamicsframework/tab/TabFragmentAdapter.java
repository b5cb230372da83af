package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.tab;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins a TabHost and a ViewPager: each tab added is a fragment page of the pager; selecting a tab
 * shows its page and swiping to a page selects its tab. The listener hears of each page's fragment
 * once it is added.
 */
public class TabFragmentAdapter extends PagerAdapter
        implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {

    public interface FragmentListener {
        void onFragmentReady(Fragment fragment);
    }

    private static final class TabInfo {
        final Class<?> clss;
        final Bundle args;

        TabInfo(Class<?> clss, Bundle args) {
            this.clss = clss;
            this.args = args;
        }
    }

    public FragmentListener listener;
    private final Activity activity;
    private final TabHost tabHost;
    private final ViewPager viewPager;
    private final FragmentManager fragmentManager;
    private final List<TabInfo> tabs = new ArrayList<>();
    private final List<Fragment> added = new ArrayList<>();
    private FragmentTransaction transaction;

    public TabFragmentAdapter(TabHost tabHost, ViewPager viewPager, Activity activity) {
        this.activity = activity;
        this.tabHost = tabHost;
        this.viewPager = viewPager;
        this.fragmentManager = activity.getFragmentManager();
        tabHost.setup();
        tabHost.setOnTabChangedListener(this);
        viewPager.setAdapter(this);
        viewPager.addOnPageChangeListener(this);
    }

    public void addTab(TabHost.TabSpec spec, Class<?> clss, Bundle args) {
        spec.setContent(tag -> {
            View view = new View(activity);
            view.setMinimumWidth(0);
            view.setMinimumHeight(0);
            return view;
        });
        tabs.add(new TabInfo(clss, args));
        tabHost.addTab(spec);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        TabInfo info = tabs.get(position);
        Fragment fragment = Fragment.instantiate(activity, info.clss.getName(), info.args);
        transaction.add(container.getId(), fragment);
        added.add(fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        transaction.remove((Fragment) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            transaction.commitAllowingStateLoss();
            transaction = null;
            fragmentManager.executePendingTransactions();
            for (Fragment fragment : added) {
                if (listener != null) {
                    listener.onFragmentReady(fragment);
                }
            }
            added.clear();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public void onTabChanged(String tabId) {
        viewPager.setCurrentItem(tabHost.getCurrentTab());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        tabHost.setCurrentTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
