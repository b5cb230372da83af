/*
 * SQLite helper for a per-account database at schema version 1. The database name comes from the
 * account uid. On creation it adds a key/value Metadata table and a TvInfo table holding location,
 * accuracy, network and provider.
 */
package co.ralderia.sensy.offline;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import co.ralderia.sensy.Account;

class UserStorage extends SQLiteOpenHelper {
	public UserStorage(Context context, Account account, SQLiteDatabase.CursorFactory factory) {
		super(context, getUserDataDB(account), factory, 1);
	}

	public UserStorage(Context context, Account account, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
		super(context, getUserDataDB(account), factory, 1, errorHandler);
	}

	/**
	 * The name depends only on lcn; for example, lcn 5 gives "User-lcn-s5".
	 */
	public static String getLCNDB(Account account, int lcn) {
		return "User-lcn-s" + Integer.toString(lcn);
	}

	/**
	 * For example, uid 42 gives "User-42", and a null uid gives "User", so all accounts without a
	 * uid share one database.
	 */
	public static String getUserDataDB(Account account) {
		if (account.getUid() != null) {
			return "User-" + Integer.toString(account.getUid());
		} else {
			return "User";
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Metadata uses key as the primary key, so each key holds at most one value.
		db.execSQL("CREATE TABLE IF NOT EXISTS Metadata (key Text PRIMARY KEY, value TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS TvInfo (id INTEGER PRIMARY KEY, latitude REAL, longitude REAL, accuracy REAL, network TEXT, provider TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
