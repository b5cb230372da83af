/*
 * SQLite helper for the "OfflineStorageDB" database at schema version 1. On first open it creates
 * a Switches table, with one row per switch recording the episode, output path, location with
 * accuracy, and switch time.
 */
package co.ralderia.sensy.offline;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class OfflineStorage extends SQLiteOpenHelper {
	public OfflineStorage(Context context, SQLiteDatabase.CursorFactory factory) {
		super(context, getOfflineStorageDB(), factory, 1);
	}

	public static String getOfflineStorageDB() {
		return "OfflineStorageDB";
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		// The id autoincrements and time_switched is stored as TEXT. IF NOT EXISTS makes a
		// repeated create harmless.
		sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS Switches (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"episode_id INTEGER, " +
				"output_path TEXT, " +
				"latitude REAL, " +
				"longitude REAL, " +
				"accuracy REAL, " +
				"time_switched TEXT" +
				")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

	}
}
