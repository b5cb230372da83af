/*
 * Lets the user pick a screenshot topic from a fixed list of four names, narrowed by a search box,
 * and hands the choice back to the caller. initViews fills TopicListAdapter and re-filters it
 * after every edit of the search text. The adapter reports a tap through onSelect, which puts the
 * topic in the "result" extra with RESULT_OK and finishes. A popup is shown over the window the
 * first time it gains focus, and onDestroy dismisses it if it is still showing.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.assistant.adapter.TopicListAdapter;
import com.xiaomi.mitv.phone.assistant.ui.dialog.RcEntryPopup;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.LoadingActivity;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.FlexibleListView;

import java.util.ArrayList;

public class TopicListActivity extends LoadingActivity implements TopicListAdapter.OnTopicSelectedListener {
    public static final String TAG = "TopicListActivity";

    private FlexibleListView listView;

    private TopicListAdapter adapter;

    private Handler handler;
    private ImageButton backButton;
    private Button doneButton;
    private EditText editText;

    private RcEntryPopup loadingDialog;

    private boolean loading = false;

    private void initViews() {
        setContentView(R.layout.activity_topic_list);
        setTitle(getString(R.string.select_screenshot_topic));
        listView = (FlexibleListView) findViewById(R.id.topic_listview);
        listView.setCanLoadMore(false);
        listView.setCanPullDown(false);

        // The activity is passed twice; it implements the adapter's OnTopicSelectedListener, which
        // is how taps reach onSelect.
        adapter = new TopicListAdapter(this, this);
        listView.setAdapter(adapter);
        String[] topics = {"Topic1", "Topic2", "Topic3", "topic 4"};
        ArrayList<String> list = new ArrayList<>();
        for(int i = 0; i < topics.length; i++) {
            list.add(topics[i]);
        }
        adapter.items = list;
        adapter.filter();

        backButton = (ImageButton) findViewById(R.id.topic_btn_back);
        doneButton = (Button) findViewById(R.id.topic_btn_done);
        editText = (EditText) findViewById(R.id.topic_edittext);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trims the text and strips every '#', so typing " #Topic1 " filters on "Topic1".
                String keyword = editText.getText().toString().trim().replace("#", "");
                adapter.keyword = keyword;
                adapter.filter();
            }
        });
    }

    private void setLoading(boolean loading) {
        this.loading = loading;
    }

    private void startLoading() {
        showLoading();
    }

    private boolean isLoading() {
        return loading;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        initViews();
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
        if (hasFocus) {
            // Created only once per instance; later focus gains find it non-null and show nothing
            // new, even after it has been dismissed.
            if (loadingDialog == null) {
                loadingDialog = new RcEntryPopup(this);
                loadingDialog.showAtAnchor(getWindow().getDecorView());
            }
        }
    }

    @Override
    public void onSelect(String topic) {
        Intent intent = new Intent();
        intent.putExtra("result", topic);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onLoadFailClick() {

    }

    @Override
    public void onLoadingClick() {

    }


}
