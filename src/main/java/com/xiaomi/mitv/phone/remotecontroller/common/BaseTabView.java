/*
 * One tab page: a full-size list with a centered loading view stacked on top, shown in its loading
 * state as soon as the tab is built. The constructor casts its activity to BaseMultiTabActivity,
 * so the tab may only be hosted there. It reaches back to that activity to hide the keyboard and
 * to report edit-mode changes. Subclasses implement loading, selection and refresh, and the
 * load-fail callback is supplied by the caller.
 */
package com.xiaomi.mitv.phone.remotecontroller.common;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.IconTextLoadingView;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.FlexibleListView;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.LoadingFrameLayout;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.PullDownRefreshListView;

public abstract class BaseTabView extends LoadingFrameLayout {
  private final String className = BaseTabView.class.getCanonicalName();

  public BaseMultiTabActivity activity;

  public FlexibleListView listView;

  public int tabIndex;
  protected boolean editMode;

  public BaseTabView(Activity activity, IconTextLoadingView.ClickCallback listener, int tabIndex) {
    super(activity);

    this.activity = (BaseMultiTabActivity) activity;
    this.tabIndex = tabIndex;

    listView = new FlexibleListView(getContext());
    listView.getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public final void onScrollStateChanged(AbsListView view, int scrollState) {
        // Any drag or fling hides the keyboard, so the soft keyboard doesn't cover the list while
        // the user scrolls.
        if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
          BaseTabView.this.activity.hideKeyboard();
        }
      }

      @Override
      public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
      }
    });
    FrameLayout.LayoutParams listLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    addView(listView, listLp);

    // loadingView is inherited from LoadingFrameLayout. It is added after the list so it draws
    // above it.
    loadingView = new IconTextLoadingView(getContext());
    loadingView.setLoadingResources(R.drawable.loading_inner, R.drawable.loading_outer);
    loadingView.setCallBack(listener);
    FrameLayout.LayoutParams loadingLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
    loadingView.setLayoutParams(loadingLp);
    addView(loadingView);
    showLoading();
  }

  public abstract void onSelectionChanged();

  public abstract void onDataLoaded();

  /**
   * Switches the loading view to its failure state and raises it above the list with focus, so the
   * callback's onLoadFailClick can receive the tap.
   */
  public final void hideLoadingView() {
    loadingView.showLoadFail();
    loadingView.bringToFront();
    loadingView.requestFocus();
  }

  @Override
  public final void hideLoading() {
    loadingView.hide();
  }

  public final boolean isLoadingShown() {
    return loadingView != null && loadingView.getVisibility() == View.VISIBLE;
  }

  /**
   * Writes only on a change, so repeated calls with the same value leave the field untouched.
   */
  public void setEditMode(boolean editing) {
    if (this.editMode != editing) {
      this.editMode = editing;
    }
  }

  /**
   * Reports the new edit state to the host, which here is always true.
   */
  public void enterEditMode() {
    setEditMode(true);
    this.activity.setLoadingState(this.editMode);
  }

  public void refreshList() {
    this.listView.reset();
  }

  public abstract void clearSelection();

  public void setRefreshListener(PullDownRefreshListView.RefreshListener refreshListener) {
    listView.setRefreshListener(refreshListener);
  }

  public abstract void refreshData();

  public abstract void getData();

  private void showLoadingState(int errorType) {
    loadingView.showLoadFailWithText(errorType);
    loadingView.bringToFront();
    loadingView.requestFocus();
  }
}
