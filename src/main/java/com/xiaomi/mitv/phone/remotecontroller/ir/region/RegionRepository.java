/*
 * Reads regions from the live_area table through a DistrictDbHelper made for each repository.
 * loadProvinces selects rows whose level is 1 and builds a Province from each row's id and name.
 * It then closes the cursor and the database. getInstance returns the static instance when one is
 * set; otherwise it returns a new repository that it does not store.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.region;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public final class RegionRepository
{
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_LEVEL = "level";
    private static final String COLUMN_PARENT_ID = "parent_id";
    public DistrictDbHelper helper;
    
    public RegionRepository(final Context context) {
        this.helper = new DistrictDbHelper(context);
    }
    
    private static RegionRepository getInstance(final Context context) {
        if (RegionRepository.instance == null) {
            return new RegionRepository(context);
        }
        return RegionRepository.instance;
    }
    
    private List<Province> loadProvinces() {
        final SQLiteDatabase readableDatabase = this.helper.getReadableDatabase();
        final ArrayList<Province> list = new ArrayList<Province>();
        // The level argument 1 selects the province rows.
        final Cursor query = readableDatabase.query("live_area", null, "level=?", new String[] { "1" }, null, null, null);
        new StringBuilder("cursor: ").append(query);
        if (query == null) {
            return null;
        }
        query.moveToFirst();
        // The loop runs getCount times and steps with moveToNext, so an empty result gives an
        // empty list, not null.
        for (int i = 0; i < query.getCount(); ++i) {
            // Column indexes are looked up again on every row; the id and name columns must exist,
            // or getColumnIndex returns -1 and the read fails.
            list.add(new Province(query.getInt(query.getColumnIndex("id")), query.getString(query.getColumnIndex("name"))));
            query.moveToNext();
        }
        query.close();
        // The database is closed after each load, so the next call reopens it through
        // getReadableDatabase.
        readableDatabase.close();
        return list;
    }
    
    public static RegionRepository instance;
}
