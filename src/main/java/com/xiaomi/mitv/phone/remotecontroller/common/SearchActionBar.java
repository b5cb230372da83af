/*
 * Contract for a search action bar: query text, hint and title, visibility and enabled state, and
 * listeners for text changes, editor actions and clearing. The text and clear listeners are the
 * nested callback interfaces.
 */
package com.xiaomi.mitv.phone.remotecontroller.common;

import android.view.View;
import android.widget.TextView;

public interface SearchActionBar {
  void clearSearch();
  String getQuery();
  View getSearchView();
  void hide();
  boolean isShowing();
  void setClearListener(ClearListener listener);
  void setEditorActionListener(TextView.OnEditorActionListener listener);
  void setEnabled(boolean enabled);
  void setHint(int hintRes);
  void setQuery(String query);
  void setTextListener(SearchTextListener listener);
  void setTitleRes(int titleRes);
  void setVisible(boolean visible);
  void show();

  interface SearchTextListener {
    void onTextChanged(String text);
  }

  interface ClearListener {
    void onClear();
  }
}
