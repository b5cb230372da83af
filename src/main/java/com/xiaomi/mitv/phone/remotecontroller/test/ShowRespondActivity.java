/*
 * Displays the string passed in the launching intent's "content" extra in a single text view, set
 * up once in onCreate after the layout is inflated.
 */
package com.xiaomi.mitv.phone.remotecontroller.test;

import android.os.Bundle;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.BaseActivity;

public class ShowRespondActivity extends BaseActivity {

    private TextView textView;
    private void loadContent() {
        textView = (TextView)findViewById(R.id.test_textview);
        String content = getIntent().getStringExtra("content");
        textView.setText(content);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_response);
        // findViewById only finds the view after setContentView above; if the extra is missing,
        // getStringExtra yields null and the text view shows nothing.
        textView = (TextView)findViewById(R.id.test_textview);
        String content = getIntent().getStringExtra("content");
        textView.setText(content);
    }
}
