package com.xiaomi.mitv.phone.remotecontroller.ir.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.BaseActivity;
import com.xiaomi.mitv.phone.remotecontroller.ir.remote.RemoteInfo2;

/**
 * Shown after an unknown model was sent to the code server: thanks the user for the model of the device and
 * brand given in "type_info"; the button closes it.
 */
public class CommitDoneActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commit_done);
        RemoteInfo2 typeInfo = (RemoteInfo2) getIntent().getSerializableExtra(RemoteInfo2.TYPE_INFO_KEY);
        String device = typeInfo == null ? "" : typeInfo.brand != null ? typeInfo.brand : typeInfo.model;
        ((TextView) findViewById(R.id.commit_done_text)).setText(getString(R.string.commit_done_text, device == null ? "" : device));
        findViewById(R.id.commit_done_button).setOnClickListener(v -> finish());
    }
}
