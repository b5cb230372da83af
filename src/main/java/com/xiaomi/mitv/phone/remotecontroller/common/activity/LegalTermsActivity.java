/*
 * Shows a legal-terms screen made of three setting rows. Two rows hand the privacy policy and user
 * agreement URLs from resources to an ACTION_VIEW intent, and the third is a switch bound to the
 * stored privacy-agreement state. addSettingItem adds each row to settingsGroup, so setupViews
 * must set the content view and find that group before adding rows. Switching on stores agreement,
 * initializes the shop SDK and broadcasts notify_privacy_changed at once, while switching off only
 * opens a WithdrawTermsDialog. ItemInitializer.onItemChecked takes a yes/no answer, sets the
 * switch to it, and on no stores the declined state and sends the same broadcast.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.InitManager;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;
import com.xiaomi.mitv.phone.remotecontroller.common.WithdrawTermsDialog;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.widget.SettingItem;
import com.xiaomi.mitv.phone.remotecontroller.utils.NetworkUtils2;

public class LegalTermsActivity extends BaseActivity {
    private ViewGroup settingsGroup;

    private SettingItem addSettingItem(int titleRes, View.OnClickListener onClickListener) {
        View row = getLayoutInflater().inflate(R.layout.setting_item, null);
        int dimensionPixelOffset = getResources().getDimensionPixelOffset(R.dimen.margin_70);
        row.setPadding(dimensionPixelOffset, 0, dimensionPixelOffset, 0);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        row.setMinimumHeight(getResources().getDimensionPixelOffset(R.dimen.margin_152));
        this.settingsGroup.addView(row, layoutParams);
        // addView appended the row last, so the last child is the row just inflated; the cast
        // relies on the setting_item layout's root being a SettingItem.
        SettingItem settingItem = (SettingItem) this.settingsGroup.getChildAt(this.settingsGroup.getChildCount() - 1);
        // Zero or a negative id skips the title and leaves whatever the layout shows.
        if (titleRes > 0) {
            settingItem.setTitle(titleRes);
        }
        if (onClickListener != null) {
            // A switch row takes its starting on/off from isSwitchOn before the listener is
            // attached, so it opens matching the stored state.
            if (onClickListener instanceof SwitchClickListener) {
                settingItem.setSwitch(((SwitchClickListener) onClickListener).isSwitchOn());
            }
            settingItem.setOnClickListener(onClickListener);
        }
        return settingItem;
    }

    private void setupViews() {
        setContentView(R.layout.activity_settings_main);
        setTitle(R.string.legal_terms);
        this.settingsGroup = (ViewGroup) findViewById(R.id.settings_group);
        addSettingItem(R.string.pravicy_terms, PrivacyPolicyClickListener.create(this));
        addSettingItem(R.string.user_terms, UserAgreementClickListener.create(this));
        // By the time onSwitchChanged runs, SwitchClickListener.onClick has already flipped the
        // row, so switchOn is the new value.
        addSettingItem(R.string.agree_legal_terms, new SwitchClickListener() {
            @Override
            public void onSwitchChanged(SettingItem settingItem, boolean switchOn) {
                Context applicationContext = XMRCApplication.getInstance().getApplicationContext();
                if (switchOn) {
                    // The state is stored before the SDK is initialized and the broadcast is sent,
                    // so a receiver of notify_privacy_changed that reads it already sees it as
                    // agreed.
                    NetworkUtils2.setPrivacyAgreeState(applicationContext, NetworkUtils2.PRIVACY_AGREED);
                    InitManager.initShopSdk();
                    LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(new Intent("notify_privacy_changed"));
                    return;
                }
                // Turning the switch off needs confirmation first
                WithdrawTermsDialog withdrawDialog = new WithdrawTermsDialog(LegalTermsActivity.this);
                // Nothing is stored here on the way off; the row shows off while the stored state
                // stays agreed, and the answer is handled by the listener built from this row and
                // the application context.
                withdrawDialog.listener = new SettingItemToggleListener(settingItem, applicationContext);
                withdrawDialog.show();
            }

            @Override
            public boolean isSwitchOn() {
                // Only the stored value 1 counts as on; any other value shows the switch off.
                return NetworkUtils2.getPrivacyAgreeState(XMRCApplication.getInstance().getApplicationContext()) == 1;
            }
        });
    }

    /**
     * The intent is implicit, so the system picks whichever installed app handles the URL's
     * scheme.
     */
    final void openUrl(String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    void openPrivacyPolicy() {
        openUrl(getString(R.string.privacy_policy_link));
    }

    void openUserAgreement() {
        openUrl(getString(R.string.user_agreement_link));
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setupViews();
    }

    private void launchUserAgreement() {
        openUrl(getString(R.string.user_agreement_link));
    }

    private void launchPrivacyPolicy() {
        openUrl(getString(R.string.privacy_policy_link));
    }

    /** Applies the answer of the withdrawal dialog to the agreement switch and the stored choice. */
    static final class ItemInitializer {
        /**
         * The row is set to the answer either way, but only a false answer touches storage,
         * recording PRIVACY_DECLINED and broadcasting notify_privacy_changed; a true answer leaves
         * the stored state as it was.
         */
        static void onItemChecked(SettingItem item, Context context, boolean checked) {
            item.setSwitch(checked);
            if (!checked) {
                NetworkUtils2.setPrivacyAgreeState(context, NetworkUtils2.PRIVACY_DECLINED);
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("notify_privacy_changed"));
            }
        }
    }

    /** Click listener that flips a SettingItem's switch and reports the new state. */
    abstract class SwitchClickListener implements View.OnClickListener {
        public abstract boolean isSwitchOn();

        public abstract void onSwitchChanged(SettingItem settingItem, boolean switchOn);

        private SwitchClickListener() {
        }

        @Override
        public void onClick(View view) {
            // The cast requires this listener to be set only on SettingItem rows, as
            // addSettingItem does.
            SettingItem settingItem = (SettingItem) view;
            // Flipping before the callback means the value passed is the new state: tapping a row
            // that shows on reports false.
            settingItem.setSwitch(!settingItem.switchOn);
            onSwitchChanged(settingItem, settingItem.switchOn);
        }
    }
}
