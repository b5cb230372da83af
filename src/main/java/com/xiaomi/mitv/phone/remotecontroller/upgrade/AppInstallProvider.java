/*
 * Exposes a one-row appinstall table through a ContentProvider. Reads go through query and writes
 * only through update, which inserts the row when the table is empty and otherwise overwrites it.
 * insert and delete do nothing and getType throws. Only URIs matching AUTHORITY/appinstall are
 * served; other URIs get null from query or 0 from update. The helper built in onCreate is shared
 * by all calls.
 */
package com.xiaomi.mitv.phone.remotecontroller.upgrade;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.BaseColumns;

public class AppInstallProvider extends ContentProvider {
  private static final int APPINSTALL_MATCH_CODE = 1;
  private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
  private AppInstallDbHelper dbHelper;
  static {
    URI_MATCHER.addURI(AppInstallContract.AUTHORITY, "appinstall", APPINSTALL_MATCH_CODE);
  }
  /**
   * Reads the whole table first. With no rows, it inserts values and returns the new row id.
   * Otherwise it takes the first row's _id and updates every row, with no where clause, so writes
   * made only through here keep a single row. On an SQLiteException it prints the trace and
   * returns -1, or the id already read before the failure.
   */
  private long upsert(final ContentValues values) {
    Cursor cursor = null;
    long id = -1;
    try {
      cursor = dbHelper.getReadableDatabase().query("appinstall", null, null, null, null, null, null);
      final SQLiteDatabase db = dbHelper.getWritableDatabase();
      if (cursor.getCount() == 0) {
        id = db.insert("appinstall", null, values);
      } else {
        cursor.moveToFirst();
        id = cursor.getLong(cursor.getColumnIndexOrThrow(BaseColumns._ID));
        db.update("appinstall", values, null, null);
      }
      return id;
    } catch (final SQLiteException e) {
      e.printStackTrace();
    } finally {
      // The cursor is closed on every path, including after an exception.
      if (cursor != null) {
        cursor.close();
      }
    }
    return id;
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    // 不支持
    return 0;
  }

  @Override
  public String getType(Uri uri) {
    throw new UnsupportedOperationException();
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    // 不支持，只能通过update更新
    return null;
  }

  @Override
  public boolean onCreate() {
    dbHelper = new AppInstallDbHelper(getContext());
    return true;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    // An unmatched URI returns null instead of throwing.
    switch (URI_MATCHER.match(uri)) {
    case APPINSTALL_MATCH_CODE:
      return dbHelper.getReadableDatabase().query("appinstall", projection, selection, selectionArgs, null, null,
          sortOrder);
    default:
      break;
    }
    return null;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    boolean result = false;
    switch (URI_MATCHER.match(uri)) {
    case APPINSTALL_MATCH_CODE:
      // 不管插入成功或者更新成功，都置为true
      upsert(values);
      result = true;
      break;
    default:
      break;
    }
    // Returns 1 for a matching URI and 0 otherwise. selection and selectionArgs are ignored, and
    // an upsert that returned -1 still reports 1.
    return result ? 1 : 0;
  }

}
