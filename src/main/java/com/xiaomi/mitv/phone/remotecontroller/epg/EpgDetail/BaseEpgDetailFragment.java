/*
 * Base for the EPG detail tabs: it inflates a subclass's layout once, runs initViews on that first
 * inflation, and calls refreshData on every resume. The host activity is cast and kept in activity
 * during attach, for subclasses to read.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.EpgDetail;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.mitv.phone.remotecontroller.common.activity.BaseTrackingFragment;

public abstract class BaseEpgDetailFragment extends BaseTrackingFragment {
    protected View rootView;
    protected EPGDetailActivityV53 activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the host is another type the cast throws, the error is only printed, and activity
            // keeps its old value.
            activity = (EPGDetailActivityV53) getActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected abstract void initViews();

    protected abstract void refreshData();

    protected abstract int getLayoutId();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView survives view recreation, so later calls return the same tree and initViews is
        // not run again.
        if (rootView == null) {
            rootView = View.inflate(getContext(), getLayoutId(), null);
            initViews();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshData();
    }
}
