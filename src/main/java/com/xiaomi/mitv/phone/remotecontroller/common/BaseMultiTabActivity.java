/*
 * Abstract base for a swipeable multi-tab screen topped by a search bar that can be swapped for an
 * edit bar. Subclasses supply tab switching, data loading and the loading indicator through the
 * abstract methods. They must also assign pagerAdapter with a createView that returns BaseTabView
 * instances, because the edit-bar actions and refreshTabFour look up tabs through getCachedView
 * and cast them. The adapter builds each tab view once and caches it by index, so those lookups
 * return null only for tabs never shown. A tap on a failed loading view and a pull-to-refresh both
 * end in loadData(true).
 */
package com.xiaomi.mitv.phone.remotecontroller.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.evlerio.flvuk.remotecontroller.R;
import com.evlerio.phone.remotecontroller.widget.PagerBaseTitle;
import com.evlerio.phone.remotecontroller.widget.ViewPagerEx;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.BaseActivity;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.EditActionBar;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.IconTextLoadingView;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.SearchBar;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.PullDownRefreshListView;
import com.xiaomi.mitv.socialtv.common.ui.BasePagerAdapter;
import com.xiaomi.mitv.socialtv.common.ui.ViewPager;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public abstract class BaseMultiTabActivity extends BaseActivity implements TextWatcher,
  SearchBar.SearchListener {
  public int tabCount;
  public int currentTab = 0;
  public TabPagerAdapter pagerAdapter;
  public boolean editing = false;
  public boolean pendingSearch = false;

  public EditActionBar editActionBar;

  public SearchBar searchBar;
  public ViewPagerEx viewPager;
  public ArrayList<View> tabViews;
  public CharSequence[] titles;
  public CharSequence[] subtitles;

  protected PagerBaseTitle.OnPageChangeListener titleCallback;
  protected ViewPager.OnPageChangeListener pageChangeListener;

  /**
   * Shared callback for the tabs' loading views. Only a tap on the failure state reacts, retrying
   * the load while keeping the search query; taps during loading are ignored.
   */
  public IconTextLoadingView.ClickCallback loadingCallback = new IconTextLoadingView.ClickCallback() {
    @Override
    public final void onLoadFailClick() {
      BaseMultiTabActivity.this.loadData(true);
    }

    @Override
    public final void onLoadingClick() {
    }
  };

  public boolean pullRefreshing = false;

  /**
   * Sets pullRefreshing before reloading so the subclass's loadData can tell a pull gesture from a
   * retry tap.
   */
  public PullDownRefreshListView.RefreshListener refreshListener = new PullDownRefreshListView.RefreshListener() {
    @Override
    public final void onRefresh() {
      BaseMultiTabActivity.this.pullRefreshing = true;
      BaseMultiTabActivity.this.loadData(true);
    }
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Both bars are inflated without a parent. The search bar is installed first, and leaving edit
    // mode swaps it back in.
    editActionBar = (EditActionBar) View.inflate(this, R.layout.action_bar_edit, null);
    editActionBar.setBackgroundResource(R.color.v5_blue_color);
    // The first listener finishes editing and the second clears the current tab's selection; both
    // also hide the keyboard.
    editActionBar.setClickListeners(view -> BaseMultiTabActivity.this.exitEditMode(), view -> BaseMultiTabActivity.this.cancelEditing());

    searchBar = (SearchBar) View.inflate(this, R.layout.epg_search_bar, null);
    searchBar.setBackgroundResource(R.color.v5_blue_color);
    switchActionBar(searchBar);
  }

  /**
   * Stays in edit mode and only drops the current tab's selection. A tab that was never built is
   * left alone.
   */
  private void cancelEditing() {
    BaseTabView tabView = (BaseTabView) pagerAdapter.getCachedView(currentTab);
    if (tabView != null) {
      tabView.clearSelection();
    }
    hideKeyboard();
  }

  public abstract void selectTab(int index, boolean keepSearch);

  public abstract void loadData(boolean keepSearch);

  public abstract void setLoadingState(boolean show);

  public boolean isCurrentTab(int index) {
    return currentTab == index;
  }

  /**
   * While editing, Back leaves edit mode instead of closing the activity.
   */
  @Override
  public void onBackPressed() {
    if (editing) {
      exitEditModeFromBack();
    } else {
      super.onBackPressed();
    }
  }

  /**
   * Lets the current tab redraw through onDataLoaded, then restores the search bar and hides the
   * keyboard.
   */
  private void exitEditMode() {
    BaseTabView tabView = (BaseTabView) pagerAdapter.getCachedView(currentTab);
    if (tabView != null) {
      tabView.onDataLoaded();
    }
    switchActionBar(searchBar);
    hideKeyboard();
  }

  private void exitEditModeFromBack() {
    exitEditMode();
  }

  /**
   * Both keyboard helpers check the search bar and its field first, so they do nothing before
   * onCreate has inflated it.
   */
  public final void showKeyboard() {
    if (searchBar != null && searchBar.searchEdit != null) {
      ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(this.searchBar.searchEdit, InputMethodManager.SHOW_FORCED);
    }
  }

  public final void hideKeyboard() {
    if (searchBar != null && searchBar.searchEdit != null) {
      ((InputMethodManager) BaseMultiTabActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(BaseMultiTabActivity.this.searchBar.searchEdit.getWindowToken(), 0);
    }
  }

  /**
   * Refreshes the tab at index 4 only if its view has already been created. With fewer tabs, or if
   * that tab was never visited, nothing happens.
   */
  public void refreshTabFour() {
    BaseTabView tabView = (BaseTabView) pagerAdapter.getCachedView(4);
    if (tabView != null) {
      tabView.refreshData();
    }
  }

  /**
   * Holds at most one view per index for the adapter's lifetime. ConcurrentHashMap rejects null
   * values, so createView must not return null.
   */
  public abstract class TabPagerAdapter extends BasePagerAdapter {

    protected int tabCount;

    protected ConcurrentHashMap<Integer, View> viewCache = new ConcurrentHashMap<>();

    public Activity hostActivity;

    private TabPagerAdapter() {
    }

    public TabPagerAdapter(Activity hostActivity, int tabCount) {
      this.hostActivity = hostActivity;
      this.tabCount = tabCount;
    }

    @Override
    public final int getCount() {
      return tabCount;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int index) {
      View view = viewCache.get(index);
      if (view == null) {
        view = createView(index);
        viewCache.put(index, view);
      }
      // Cached views are re-added to the container each time they are instantiated, which works
      // because destroyItem only detaches them.
      container.addView(view);
      return view;
    }

    @Override
    public final void destroyItem(ViewGroup container, Object view) {
      // Detaches the view but keeps it in viewCache, so the tab's state survives being paged out
      // and getCachedView still finds it.
      container.removeView((View) view);
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
      // Pages are matched by identity, since instantiateItem returns the view itself as the key.
      return object instanceof View && view == object;
    }

    @Override
    public final int getItemPosition() {
      return -2;
    }

    public abstract View createView(int index);

    public final View getCachedView(int position) {
      return viewCache.get(position);
    }
  }
}
