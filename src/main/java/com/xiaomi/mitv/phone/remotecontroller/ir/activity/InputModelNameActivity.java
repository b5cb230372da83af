/*
 * Lets the user type a model name for a matched remote, with live search suggestions, and returns
 * the chosen name to the caller. The screen needs a `matchId` extra; without it, it finishes at
 * once. Each text change, unless suppressed or equal to the brand name, starts a model search task
 * on the shared executor. The JSON reply becomes a list of hints, and the empty-hint text is shown
 * when there are none. Picking a hint fills the box. Save may upload the name with a save task,
 * then always returns it as `modelName` and finishes.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.BaseActivity;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.RemoteDataManager;
import com.xiaomi.mitv.phone.remotecontroller.ir.remote.RemoteInfo;
import com.xiaomi.mitv.socialtv.common.net.HttpResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InputModelNameActivity extends BaseActivity {
    private static final String TAG = "InputModelNameActivity";

    /**
     * Replaced with a new adapter for each search reply rather than updated in place.
     */
    SearchHintAdapter hintAdapter;
    /**
     * One-shot flag: set just before a programmatic text change so that change does not start a
     * search, and cleared by the first `afterTextChanged` that sees it.
     */
    boolean suppressHint;
    RemoteDataManager modelSearcher;

    ListView hintListView;
    EditText searchEdit;
    View hintText;

    final class SearchHintAdapter extends BaseAdapter {
        List<RemoteInfo> items;

        /**
         * Keeps the given list reference as the rows to show.
         */
        public SearchHintAdapter(List<RemoteInfo> hints) {
            this.items = hints;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are unused; item clicks look up hints by position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(InputModelNameActivity.this).inflate(R.layout.search_list_item, null);
            }

            RemoteInfo info = items.get(position);


            TextView tv = (TextView)convertView.findViewById(R.id.keyword);
            // `optString` yields an empty string when a key is missing, so a hint with no
            // highlighted title falls back to its plain title.
            if (!TextUtils.isEmpty(info.value)) {
                tv.setText(highlightMatch(info.value));
            } else {
                tv.setText(info.name);
            }

            return convertView;
        }
    }

    /**
     * Turns `<em>` markers into red font tags before HTML parsing. For example, `<em>ab</em>c`
     * renders "ab" in red followed by "c".
     */
    private static Spanned highlightMatch(String raw) {
        return Html.fromHtml(raw.replaceAll("<em>", "<font color='red'>").replaceAll("</em>", "</font>"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent == null || !intent.hasExtra("matchId")) {
            Log.e(TAG, "no match id!");
            finish();
            return;
        }

        View searchBar = View.inflate(this, R.layout.model_input_search_bar, null);
        super.switchActionBar(searchBar);
        String matchId = intent.getStringExtra("matchId");
        final String brandName = intent.getStringExtra("brandName");
        String modelName = intent.getStringExtra("modelName");
        // Defaults to 0 when the caller sends no device id.
        final int devId = intent.getIntExtra("devid", 0);

        modelSearcher = RemoteDataManager.getInstance(this);
        setContentView(R.layout.activity_input_model_name);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputModelNameActivity.this.finish();
            }
        });

        hintText = findViewById(R.id.hint_text);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
                Log.d(TAG, "beforeTextChanged " + sequence.toString());
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                Log.d(TAG, "onTextChanged " + sequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
                Log.d(TAG, "afterTextChanged mNotShowHint=" + suppressHint + ", text=" + editable.toString());
                if (suppressHint) {
                    // do not do hint
                    suppressHint = false;
                    return;
                }

                // A null brand name turns off searching entirely. Text equal to the brand also
                // skips it, so prefilling with the brand below starts no search, while prefilling
                // with a model name does.
                if (brandName != null && !brandName.equals(editable.toString())) {
                    new RemoteDataManager.ModelSearchTask(editable.toString(), devId, modelSearcher.appContext, new RemoteDataManager.DataCallback() {
                        @Override
                        public void onData(HttpResult.ResultCode code, JSONObject msg) {
                            Log.d(TAG, "getModelSearchHint onComplete" + msg);

                            List<RemoteInfo> hints = new ArrayList<RemoteInfo>();
                            // A null reply leaves the hint list empty, which hides the list and
                            // shows the hint text.
                            if (msg != null) {
                                try {
                                    // A missing `data` array or a malformed item stops parsing;
                                    // hints built before the failure are still shown.
                                    JSONArray data = msg.getJSONArray("data");
                                    for (int i=0; i<data.length(); i++) {
                                        RemoteInfo info = new RemoteInfo();
                                        JSONObject item = data.getJSONObject(i);
                                        info.name = item.optString("title");
                                        info.value = item.optString("highlighted_title");
                                        hints.add(info);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            hintAdapter = new SearchHintAdapter(hints);
                            hintListView.setAdapter(hintAdapter);

                            hintListView.setVisibility(hints.size() > 0 ? View.VISIBLE : View.GONE);
                            hintText.setVisibility(hints.size() > 0 ? View.GONE : View.VISIBLE);
                        }

                        @Override
                        public void onDataOnly(JSONObject msg) {
                        }
                    }).executeOnExecutor(RemoteDataManager.executor, new Void[0]);
                }
            }
        });

        hintListView = (ListView) findViewById(R.id.search_hint_listview);
        hintListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the hint's plain title goes into the box, never the highlighted value.
                RemoteInfo info = (RemoteInfo)hintAdapter.getItem(position);
                if (info != null) {
                    Log.d(TAG, "onItemClick " + info.name);

                    // don't do hint
                    suppressHint = true;

                    searchEdit.setText(info.name);

                    hintListView.setVisibility(View.GONE);
                }
            }
        });

        findViewById(R.id.edit_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing also fires the watcher, so with a brand name present it starts a search
                // for empty text.
                searchEdit.setText("");
            }
        });

        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String name = searchEdit.getText().toString();
                Log.d(TAG, "saving brand[" + brandName + "name[" + name + "] --> matchId[" + matchId + "]");

                // update model name
                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(matchId) && !name.equals(brandName)) {
                    new RemoteDataManager.ModelSaveTask(matchId, name, modelSearcher.appContext, new RemoteDataManager.DataCallback() {
                        @Override
                        public void onData(HttpResult.ResultCode code, JSONObject msg) {
                        }

                        @Override
                        public void onDataOnly(JSONObject msg) {

                        }
                    }).executeOnExecutor(RemoteDataManager.executor, new Void[0]);
                }

                // The name is returned to the caller even when no upload was sent, including an
                // empty one.
                Intent intent = new Intent();
                intent.putExtra("modelName", name);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        // An existing model name takes priority over the brand name as the starting text.
        if (!TextUtils.isEmpty(modelName)) {
            searchEdit.setText(modelName);
        } else if (!TextUtils.isEmpty(brandName)) {
            searchEdit.setText(brandName);
        }

        searchEdit.requestFocus();
    }
}
