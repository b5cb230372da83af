package co.ralderia.sensy;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The guide's settings: the default preferences under the keys of Settings that the SDK reads.
 */
public class SettingsActivity extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.sensy_settings);
    }
}
