/*
 * Maps remote key names to display labels, using a comma-separated asset file plus a fixed table
 * of string resources. loadKeyDefs starts a thread-pool task that reads key_def.txt into the
 * static maps, adds the resource table, and only then sets loaded. translate returns null until
 * that flag is true. Lookups prefer the Chinese tables when the default locale is zh with country
 * cn or tw. Otherwise they fall back through resource IDs, then the file's third-column table, and
 * finally the key name itself.
 */
package com.xiaomi.mitv.phone.remotecontroller.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;
import chinese.text.converter.ChineseConverter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;

public final class KeyLabelUtils {

    static final String TAG = "KeyDefReader";

    /**
     * Volatile and written last, after every map is filled, so a thread that reads it as true in
     * translate also sees the finished maps. It stays false if reading the asset fails, so a later
     * loadKeyDefs call can retry.
     */
    static volatile boolean loaded = false;
    /**
     * For a file line "A,b,c": cnNames holds b to A, twNames holds c to A, and keyNames holds b to
     * c. Lines with only two fields fill cnNames alone.
     */
    static HashMap<String, String> cnNames = new HashMap<>();
    static HashMap<String, String> twNames = new HashMap<>();
    static HashMap<String, String> keyNames = new HashMap<>();
    static HashMap<String, Integer> resourceIds = new HashMap<>();


    /**
     * Returns null before loading finishes. Example with the line "A,b,c": under zh-CN,
     * translate("b") misses twNames, finds A in cnNames and returns it. Under other locales it
     * finds no resource ID for b and returns c from keyNames. An unknown key comes back unchanged.
     */
    public static String translate(final String keyName) {
        String label = null;
        if (loaded) {
            new StringBuilder("language and country: ").append(Locale.getDefault().getLanguage()).append(" : ").append(Locale.getDefault().getCountry());
            if ("zh".equalsIgnoreCase(Locale.getDefault().getLanguage()) && ("cn".equalsIgnoreCase(Locale.getDefault().getCountry()) || "tw".equalsIgnoreCase(Locale.getDefault().getCountry()))) {
                // twNames is keyed by the file's third field, so a key found there wins over the
                // same string in cnNames.
                label = twNames.get(keyName);
                if (label == null) {
                    label = cnNames.get(keyName);
                }
                if (label != null && "tw".equalsIgnoreCase(Locale.getDefault().getCountry())) {
                    // The converter is created lazily on first use; if construction or conversion
                    // throws IOException, the unconverted label is still returned.
                    try {
                        if (ChineseConverter.instance == null) {
                            ChineseConverter.instance = new ChineseConverter();
                        }
                        label = ChineseConverter.instance.convert(label);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (label != null) {
                    return label;
                }
            }
            // Resource IDs take precedence over the file's third field, so a key present in both
            // tables shows the string resource.
            if (resourceIds.containsKey(keyName)) {
                label = XMRCApplication.getInstance().getApplicationContext().getString(resourceIds.get(keyName).intValue());
            } else if (keyNames.containsKey(keyName)) {
                label = keyNames.get(keyName);
            } else {
                label = keyName;
            }
        }
        return label;
    }

    /**
     * Each call made while loaded is false starts a new task. The lock and recheck in
     * doInBackground keep the file from being read again after a successful load.
     */
    public static void loadKeyDefs(final Context context) {
        if (!loaded) {
            new KeyDefLoadTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    private static final class KeyDefLoadTask extends AsyncTask<Void, Void, Void> {

        private final Context context;

        public KeyDefLoadTask(final Context context) {
            super();
            this.context = context;
        }

        private Void readKeyFile() {
            long t = System.currentTimeMillis();

            InputStreamReader inputStreamReader = null;

            try {
                AssetManager assets = context.getAssets();

                inputStreamReader = new InputStreamReader(assets.open("key_def.txt"));
                BufferedReader br = new BufferedReader(inputStreamReader);
                String str;
                // A non-blank line needs at least one comma, since words[1] is always read. split
                // drops trailing empty fields, so "A,b," counts as two fields.
                while ((str = br.readLine()) != null) {
                    if (!str.trim().isEmpty()) {
                        String[] words = str.split(",");
                        KeyLabelUtils.cnNames.put(words[1], words[0]);
                        // Lines with more than three fields fill cnNames only.
                        if (words.length == 3 && !TextUtils.isEmpty(words[2])) {
                            KeyLabelUtils.twNames.put(words[2], words[0]);
                            KeyLabelUtils.keyNames.put(words[1], words[2]);
                        }
                    }
                }

                inputStreamReader.close();

                // Runs before loaded is set, so translate never sees the flag true without the
                // resource table in place.
                registerDefaults();

                KeyLabelUtils.loaded = true;

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (inputStreamReader != null) {
                    try {
                        inputStreamReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            new StringBuilder("read key: ").append(System.currentTimeMillis() - t);

            return null;
        }

        private static void registerDefaults() {
            // Several keys share a resource: open and on both map to R.string.open, and close and
            // off both map to R.string.close.
            KeyLabelUtils.resourceIds.put("power", R.string.power);
            KeyLabelUtils.resourceIds.put("open/close", R.string.open_close);
            KeyLabelUtils.resourceIds.put("timer", R.string.timer);

            KeyLabelUtils.resourceIds.put("open", R.string.open);
            KeyLabelUtils.resourceIds.put("on", R.string.open);
            KeyLabelUtils.resourceIds.put("close", R.string.close);
            KeyLabelUtils.resourceIds.put("off", R.string.close);

            KeyLabelUtils.resourceIds.put("wind_speed", R.string.fan_speed);
            KeyLabelUtils.resourceIds.put("wind_type", R.string.fan_mode);
            KeyLabelUtils.resourceIds.put("shake_wind", R.string.oscillation);

            KeyLabelUtils.resourceIds.put("MC", R.string.key_power_cool_auto);
            KeyLabelUtils.resourceIds.put("Energy Saver", R.string.key_energy_saver);
            KeyLabelUtils.resourceIds.put("switch_display", R.string.key_switch_display);
            KeyLabelUtils.resourceIds.put("fresh_air", R.string.key_fresh_air);
            KeyLabelUtils.resourceIds.put("clean_air", R.string.key_clean_air);
            KeyLabelUtils.resourceIds.put("voice", R.string.key_voice);

            KeyLabelUtils.resourceIds.put("hybrid_switch", R.string.key_hybrid_switch);
            KeyLabelUtils.resourceIds.put("efficient", R.string.key_efficient);
            KeyLabelUtils.resourceIds.put("switch dehumidity", R.string.key_switch_dehumidity);
            KeyLabelUtils.resourceIds.put("health dehumidity", R.string.key_health_dehumidity);
            KeyLabelUtils.resourceIds.put("UD_WIND_MODE", R.string.key_ud_wind_mode);
            KeyLabelUtils.resourceIds.put("LR_WIND_MODE", R.string.key_lr_wind_mode);
            KeyLabelUtils.resourceIds.put("MUTE", R.string.key_mute);
            KeyLabelUtils.resourceIds.put("fanspeed+", R.string.key_fan_speed_up);
            KeyLabelUtils.resourceIds.put("fanspeed-", R.string.key_fan_speed_down);
            KeyLabelUtils.resourceIds.put("Bright", R.string.key_bright);
        }

        @Override
        protected final Void doInBackground(Void... params) {
            // Locking on the class serializes concurrent tasks, so a waiting task finds loaded
            // already true and returns without rereading the file.
            synchronized (KeyLabelUtils.class) {
                if (KeyLabelUtils.loaded) {
                    return null;
                }
                return readKeyFile();
            }
        }
    }
}
