/*
 * Reads the asset audio.txt as space-separated numbers and returns them as a double array. If
 * opening, reading or parsing fails, it shows the error message in a Toast and returns null.
 */
package com.evlerio.phone.remotecontroller.loader;

import android.content.Context;
import android.content.res.AssetManager;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class AudioAssetLoader {
    public static final String TAG = "ReadAssetsFile";

    private static double[] loadValues(Context context) {
        AssetManager assetManager = context.getAssets();
        InputStream in = null;
        BufferedReader reader = null;
        try {
            in = assetManager.open("audio.txt");
            reader = new BufferedReader(new InputStreamReader(in));

            String line;
            StringBuilder sb = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                // Lines are joined with no separator, so the last number of one line fuses with
                // the first of the next: "1 2" then "3" give "1 23".
                sb.append(line);
            }

            // Doubled spaces yield empty tokens, which parseDouble rejects, so the whole load ends
            // in null.
            String[] values = sb.toString().split(" ");
            double[] result = new double[values.length];
            for (int i = 0; i < values.length; i++) {
                result[i] = Double.parseDouble(values[i]);
            }
            return result;

        }
        catch (Exception e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
        }
        finally {
            // The two closes are separate, so a failure on one still lets the other run. Close
            // errors are ignored.
            try {
                if (in != null)
                    in.close();
            } catch (Exception e) {
            }
            try {
                if (reader != null)
                    reader.close();
            } catch (Exception e) {
            }
        }
        return null;
    }
}
