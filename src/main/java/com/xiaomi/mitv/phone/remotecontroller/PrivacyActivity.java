package com.xiaomi.mitv.phone.remotecontroller;

import android.app.Activity;
import android.os.Bundle;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.common.ConfirmDialog;
import com.xiaomi.mitv.phone.remotecontroller.utils.NetworkUtils2;
import com.xiaomi.mitv.phone.remotecontroller.voice.VoiceController;

/**
 * The privacy gate the main activity hands over to while no choice is stored (or, in mainland
 * China, while the user has not agreed): it asks through ConfirmDialog, stores a refusal, and
 * goes back to the app's start (the launcher, the main activity), except after a refusal in mainland China, where
 * the app ends. Started by the voice assistant's query while voice control is off (ExtraBGVoiceControl), agreeing
 * also switches voice control on and answers that query.
 */
public class PrivacyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.listener = new PrivacyPolicyListener(this);
        dialog.show();
    }

    final void handleAgreementChoice(boolean agreed, boolean checked) {
        if (!agreed) {
            NetworkUtils2.setPrivacyState(getApplicationContext(), NetworkUtils2.PRIVACY_DECLINED);
        } else if (getIntent().getBooleanExtra("ExtraBGVoiceControl", false)) {
            // asked by the voice assistant's query (VoiceController): voice control goes on and the waiting query is answered
            NetworkUtils2.setVoiceControlEnabled(getApplicationContext(), true);
            VoiceController.getInstance().handlePendingSpeechResult();
        }
        if (agreed || !AppConfig.isMainlandChinaRegion()) {
            startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
        }
        finish();
    }
}
