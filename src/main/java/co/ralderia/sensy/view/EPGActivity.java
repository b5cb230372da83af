/*
 * Hosts the EPG guide fragment and refreshes it when channel or TV provider change events arrive
 * on the SDK event bus. Provider-selection and setup requests from the bus are forwarded to
 * RemoteManager, which shows the matching fragment. The activity is subscribed only between
 * onResume and onPause, so events posted while it is paused do not reach it. onCreate also gives
 * RemoteManager a set-top box title and an action handler whose callbacks mostly just display a
 * message through the SDK.
 */
package co.ralderia.sensy.view;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import co.ralderia.sensy.AppUtils;
import co.ralderia.sensy.Logger;
import co.ralderia.sensy.R;
import co.ralderia.sensy.SensySDK;
import co.ralderia.sensy.events.ChannelChangedEvent;
import co.ralderia.sensy.events.TVProviderSelectionRequestedEvent;
import co.ralderia.sensy.events.TVSetupRequestedEvent;
import co.ralderia.sensy.events.TvProviderChangedEvent;
import co.ralderia.sensy.infrared.RemoteManager;

import com.squareup.otto.Subscribe;

public class EPGActivity extends FragmentActivity {

    private static final Logger LOGGER = new Logger(EPGActivity.class.getName());

    /**
     * Null until onCreate, which either finds the restored fragment or creates a new one.
     */
    EPGGuideFragment mainFragment;



    @Subscribe
    public void channelChanged(ChannelChangedEvent event) {
        if (mainFragment != null) {
            mainFragment.update();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.epg_activity);

        FragmentManager fragmentManager = getSupportFragmentManager();

        // After recreation the fragment manager has already restored the fragment, so adding a new
        // one would stack a second guide in the same container.
        if (savedInstanceState != null) {
            mainFragment = (EPGGuideFragment) fragmentManager.findFragmentById(R.id.fragment_container);
        }
        if (mainFragment == null) {
            mainFragment = new EPGGuideFragment();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.fragment_container, mainFragment);
            transaction.commit();
        }
        // Runs the pending add at once, so the fragment is attached before onCreate returns rather
        // than on a later pass.
        fragmentManager.executePendingTransactions();
        AppUtils.setToolbarColor(this, getResources().getColor(R.color.brand_color_default));


        RemoteManager.setStbTitle("Living Room STB");
        // Each callback reports the requested action as an on-screen message, except sendLCN,
        // which does nothing.
        RemoteManager.setStbActionHandler(new RemoteManager.StbActionHandler() {
            @Override
            public void sendLCN(String lcn) {

            }

            @Override
            public void sendKey(String key) {
                SensySDK.showMessage("Sending key " + key);
            }

            @Override
            public void onTVAppNotFound() {
                SensySDK.showMessage("Test - Starting Sensy on MiTV");
                // Reapplies the current Wi-Fi remote configurations as hosts after a delay,
                // following the not-found message.
                SensySDK.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        RemoteManager.setWifiRemoteHosts(RemoteManager.currentWifiRemoteConfigs);
                    }
                }, 2000);
            }

            @Override
            public void onStbNotFound() {
                SensySDK.showMessage("Test - STB Not found. Selecting...");
            }

            @Override
            public void onVoiceButtonClicked() {
                SensySDK.showMessage("Voice Button clicked");
            }

            @Override
            public void onStbSwitchClicked() {
                SensySDK.showMessage("Select TV Provider Brand");
            }

            @Override
            public void onRemoteButtonClicked() {
                SensySDK.showMessage("Switching to Remote Tab");
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the register call in onResume so the bus stops calling into a paused
        // activity.
        SensySDK.getEventBus().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SensySDK.getEventBus().register(this);
    }

    @Subscribe
    public void tvProviderChanged(TvProviderChangedEvent event) {
        if (mainFragment != null) {
            mainFragment.update();
        }
    }

    @Subscribe
    public void tvProviderSelectionRequested(TVProviderSelectionRequestedEvent event) {
        // The event's referrer is passed through unchanged to the selection fragment.
        RemoteManager.showTVProviderSelectionFragment(getSupportFragmentManager(), event.referrer);
    }

    @Subscribe
    public void tvSetupRequested(TVSetupRequestedEvent event) {
        RemoteManager.showTVSetupFragment(getSupportFragmentManager(), event.referrer);
    }

}
