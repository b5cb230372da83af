/*
 * Shows the items of one subject in a list. onCreate reads the subject id and name from the
 * launching Intent, sets the title and starts LoadSubjectTask. That task calls
 * TVMoreDataLoader.fetchSubject in the background, then either installs a VideoListAdapter or
 * shows the retry state. Tapping an item with linkType "1" hands playback to an installed app.
 * Tapping one with linkType "4" opens another instance of this same activity for the nested
 * subject. onLoadFailClick restarts loading, and a popup shown on first window focus is dismissed
 * in onDestroy.
 */
package com.xiaomi.mitv.phone.assistant.thirdparty.tvmore;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.evlerio.flvuk.remotecontroller.R;
import com.evlerio.phone.remotecontroller.widget.ListViewEx;
import com.xiaomi.mitv.phone.assistant.AssistantConfig;
import com.xiaomi.mitv.phone.assistant.adapter.VideoListAdapter;
import com.xiaomi.mitv.phone.assistant.app.AppIconMapper;
import com.xiaomi.mitv.phone.assistant.app.AppLocalManager;
import com.xiaomi.mitv.phone.assistant.request.model.VideoInfo;
import com.xiaomi.mitv.phone.assistant.ui.appinstall.InstallTipDialog;
import com.xiaomi.mitv.phone.assistant.ui.dialog.RcEntryPopup;
import com.xiaomi.mitv.phone.assistant.utils.VideoItemHelper;
import com.xiaomi.mitv.phone.assistant.utils.VideoUtil;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.LoadingActivity;

import java.util.ArrayList;

public class TVMoreSubjectActivity extends LoadingActivity {
  private static final String TAG = "TVMoreSubjectActivity";

  private ListViewEx listView;
  private VideoListAdapter adapter = null;
  /**
   * The value under this key is passed to fetchSubject as the subject code.
   */
  public static final String EXTRA_SUBJECT_ID = "subjectId";
  public static final String EXTRA_SUBJECT_NAME = "subjectName";
  private String subjectId;
  private String subjectName;
  private RcEntryPopup loadingDialog;

  /**
   * One listener instance is shared with each adapter that LoadSubjectTask creates.
   */
  private ItemClickListener itemClickListener = null;

  private void setDefaultTitle() {
    setTitle(TVMoreCategories.TITLE_TV_VIDEO); // Title
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_video_list);

    Intent intent = getIntent();
    subjectId = intent.getStringExtra(EXTRA_SUBJECT_ID);
    subjectName = intent.getStringExtra(EXTRA_SUBJECT_NAME);
    // The default title is set first and replaced only when the name extra is non-empty.
    setDefaultTitle();

    itemClickListener = new ItemClickListener();

    if (subjectName != null && subjectName.length() > 0) {
      setTitle(subjectName);
    }

    listView = (ListViewEx) findViewById(com.xiaomi.mishopsdk.R.id.list);
    listView.setVerticalScrollBarEnabled(false);

    // Loading runs off the main thread. Each load needs a new task instance, because an AsyncTask
    // can execute only once.
    new LoadSubjectTask().execute();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (loadingDialog != null && loadingDialog.isShowing()) {
      loadingDialog.dismiss();
    }
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);

    // The null check makes the popup appear only on the first gain of focus. Later focus changes
    // find the field set and show nothing.
    if (hasFocus && loadingDialog == null) {
      loadingDialog = new RcEntryPopup(this);
      loadingDialog.showAtAnchor(getWindow().getDecorView());
    }
  }

  @Override
  public void onLoadingClick() {
  }

  @Override
  public void onLoadFailClick() {
    showLoading();

    // A fresh task is required here for the same reason as in onCreate.
    new LoadSubjectTask().execute();
  }

  /**
   * Needs a connected device, otherwise it only shows a toast. The clicked view's tag must be a
   * VideoItemHolder whose tag field holds a TVMoreVideoInfo, or the casts throw.
   */
  final class ItemClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
      AssistantConfig.getInstance();
      if (AssistantConfig.getMilinkDevice() == null) {
        Toast.makeText(TVMoreSubjectActivity.this, "设备未连接，请把手机和电视连接在相同Wifi下", Toast.LENGTH_SHORT).show();

      } else {
        // linkType :
        // 1 外部app动作
        // 4 专题

        VideoItemHelper.VideoItemHolder holder = (VideoItemHelper.VideoItemHolder) view.getTag();
        TVMoreVideoInfo info = (TVMoreVideoInfo) holder.tag;

        new StringBuilder("name = ").append(info.getName()).append("info.getLinkType() = ").append(info.linkType);
        // linkType values other than "1" and "4" do nothing. The parsers fill linkType with
        // optString, so it is a string here, empty when the key was absent.
        if (info.linkType.equals("1")) {
          // The install check looks up the alias key for the item's src, which both parsers set to
          // "tvmore".
          if (AppLocalManager.getInstance().isInstalled(AppIconMapper.getAliasKey(info.getSrc()))) {
            // 跳转程序
            VideoUtil.play3rdVideo(
                TVMoreSubjectActivity.this, info.getId(), info.getSrc(), info.getName(), "");

          } else {
            // 程序还没有安装
            // 弹窗提示安装
            Toast.makeText(TVMoreSubjectActivity.this.getBaseContext(), "您需要先安装电视猫才能播放此片", Toast.LENGTH_SHORT)
                .show();
            // 弹出安装页面
            InstallTipDialog dialog = new InstallTipDialog(TVMoreSubjectActivity.this, info.getSrc());
            dialog.show();
          }
        } else if (info.linkType.equals("4")) {
          // A nested subject opens a new copy of this activity on top of the stack, with the
          // item's id becoming the next subject code.
          Intent intent = new Intent(TVMoreSubjectActivity.this, TVMoreSubjectActivity.class);

          intent.putExtra(EXTRA_SUBJECT_NAME, info.getName());
          intent.putExtra(EXTRA_SUBJECT_ID, info.getId());
          TVMoreSubjectActivity.this.startActivity(intent);
        }
      }
    }
  }

  /**
   * The raw ArrayList result is cast back in onPostExecute. The cast holds because the loader
   * returns TVMoreVideoInfo items, which extend VideoInfo.
   */
  private final class LoadSubjectTask extends AsyncTask<Void, Void, ArrayList> {

    @Override
    protected ArrayList doInBackground(Void... params) {
      // Uses the application context, so the cache lookup does not depend on this activity
      // instance.
      return TVMoreDataLoader.fetchSubject(TVMoreSubjectActivity.this.getApplicationContext(), subjectId);
    }

    @Override
    protected void onPostExecute(ArrayList o) {
      super.onPostExecute(o);

      ArrayList<VideoInfo> videos = (ArrayList<VideoInfo>) o;

      hideLoading();

      // A null result (network failure) and an empty one both lead to the retry state, and
      // onLoadFailClick then starts a new load.
      if (videos == null || videos.size() == 0) {
        showRetry();
      } else {
        adapter = new VideoListAdapter(getBaseContext(), videos);
        adapter.itemClickListener = itemClickListener;
        listView.setAdapter(adapter);
        listView.setVisibility(View.VISIBLE);
      }
    }
  }
}
