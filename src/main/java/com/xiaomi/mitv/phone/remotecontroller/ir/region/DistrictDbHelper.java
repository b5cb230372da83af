/*
 * Opens the SQLite database named district at version 1. When the database is first created,
 * onCreate fills it by running the live_area.sql asset one non-empty line at a time as SQL.
 * RegionRepository reads the live_area table from it. onUpgrade does nothing, so only a newly
 * created database ever runs the script.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.region;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.xiaomi.mitv.phone.remotecontroller.common.database.DatabaseSource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class DistrictDbHelper extends SQLiteOpenHelper implements DatabaseSource
{
    private static final String TAG = "DistrictDBHelper";
    private static final String DATABASE_NAME = "district";
    private static final int DATABASE_VERSION = 1;
    public static final String TABLE_NAME = "live_area";
    private Context context;
    
    public DistrictDbHelper(final Context context) {
        // Passes the literal name and version, which equal DATABASE_NAME and DATABASE_VERSION.
        super(context, "district", null, 1);
        this.context = context;
    }
    
    @Override
    public final void onCreate(final SQLiteDatabase sqLiteDatabase) {
        // Populate the table from the bundled SQL script, one statement per line.
        try {
            final InputStream open = this.context.getAssets().open("live_area.sql");
            final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(open));
            try {
            // Each line must hold one complete statement, since execSQL runs one line at a time
            // and a statement split across lines fails.
            while (true) {
                final String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }
                // Only zero-length lines are skipped; a line of spaces still goes to execSQL.
                if (TextUtils.isEmpty((CharSequence)line)) {
                    continue;
                }
                sqLiteDatabase.execSQL(line);
            }
            }
            finally {
                bufferedReader.close();
                open.close();
            }
            return;
        }
        catch (SQLException e) {
            e.printStackTrace();
            throw e;
        }
        catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }
    
    @Override
    public final void onUpgrade(final SQLiteDatabase sqLiteDatabase, final int n, final int n2) {
    }
}
