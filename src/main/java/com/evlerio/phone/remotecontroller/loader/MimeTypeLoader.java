/*
 * Loads the asset file/mime as space-separated decimal values into a double array. On any failure
 * it shows the exception message in a Toast and returns null.
 */
package com.evlerio.phone.remotecontroller.loader;

import android.content.Context;
import android.content.res.AssetManager;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class MimeTypeLoader {
    public static final String TAG = "MIMETypeLoader";

    private static double[] loadValues(Context context) {
        AssetManager assetManager = context.getAssets();
        InputStream in = null;
        BufferedReader reader = null;
        try {
            in = assetManager.open("file/mime");
            reader = new BufferedReader(new InputStreamReader(in));

            String line;
            StringBuilder sb = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                // No separator is added between lines, so line ends and line starts merge into one
                // token: "4 5" followed by "6" parse as 4 and 56.
                sb.append(line);
            }

            // An empty token from two adjacent spaces makes parseDouble throw, and the method then
            // returns null.
            String[] ssv = sb.toString().split(" ");
            double[] sv = new double[ssv.length];
            for (int i = 0; i < ssv.length; i++) {
                sv[i] = Double.parseDouble(ssv[i]);
            }
            return sv;

        }
        catch (Exception e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
        }
        finally {
            // Each stream is closed in its own try, and errors from closing are ignored.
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
