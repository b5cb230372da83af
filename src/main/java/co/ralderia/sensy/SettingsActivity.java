package co.ralderia.sensy;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import co.ralderia.sensy.infrared.IRManager;

/**
 * The guide's settings: the default preferences under the keys of Settings that the SDK reads.
 */
public class SettingsActivity extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.sensy_settings);
    }

    /** The IR options take effect as the user leaves them, read as SensySDK.createIRManager reads them at the start. */
    @Override
    protected void onPause() {
        super.onPause();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
        Resources resources = getResources();
        IRManager ir = SensySDK.getIrManager();
        ir.setIMUStabilization(p.getBoolean(Settings.KEY_IMU_STABILIZATION, resources.getBoolean(R.bool.sensy_irmanager_use_stabilization)));
        ir.setInterDigitDelay(p.getBoolean(Settings.KEY_INTER_DIGIT_DELAY, resources.getBoolean(R.bool.sensy_irmanager_use_interdigitdelay)));
        ir.setPersistConnectionWhenActive(!p.getBoolean(Settings.KEY_SHARE_CONNECTION, resources.getBoolean(R.bool.sensy_irmanager_use_shared_connection)));
    }
}
