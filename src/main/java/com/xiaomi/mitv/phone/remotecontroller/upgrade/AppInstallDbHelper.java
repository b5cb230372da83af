/*
 * Creates and versions the SQLite file app_install.db that backs AppInstallProvider.
 */
package com.xiaomi.mitv.phone.remotecontroller.upgrade;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

/**
 * a helper class to manage database creation and version management
 */
public final class AppInstallDbHelper extends SQLiteOpenHelper {
  /**
   * Raising this value makes onUpgrade run on existing installs, which discards every stored row.
   */
  private static final int DATABASE_VERSION = 1;
  private static final String DATABASE_NAME = "app_install.db";

  public AppInstallDbHelper(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // The table has only _id as an INTEGER PRIMARY KEY, which SQLite treats as its rowid, and the
    // integer installflag column.
    db.execSQL("CREATE TABLE " + "appinstall" + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY,"
        + AppInstallContract.AppInstallColumns.INSTALL_FLAG + " INTEGER" + ");");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // The table is dropped and recreated instead of migrated, so the stored install flag is lost
    // on any version change.
    db.execSQL("DROP TABLE IF EXISTS " + "appinstall");
    onCreate(db);
  }
}
