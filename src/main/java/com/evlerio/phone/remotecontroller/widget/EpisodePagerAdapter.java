package com.evlerio.phone.remotecontroller.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A pager adapter over a list of ready-made page views. */
public class EpisodePagerAdapter extends PagerAdapter {
    private final Context context;
    private final List<View> views = new ArrayList<>();

    public EpisodePagerAdapter(Context context) {
        this.context = context;
    }

    public void setViews(List<? extends View> pages) {
        views.clear();
        views.addAll(pages);
        notifyDataSetChanged();
    }

    public void setPages(View[] pages) {
        setViews(Arrays.asList(pages));
    }

    public int getViewCount() {
        return views.size();
    }

    public int getPageCount() {
        return views.size();
    }

    public View getViewAt(int index) {
        return views.get(index);
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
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
