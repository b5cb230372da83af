/*
 * Stores reminders in a local SQLite table named Reminders, one row per episode, with user, show,
 * channel and episode ids plus the whole episode as Gson JSON. Every read and write is scoped to
 * the signed-in account's uid. With no account or no uid, writes do nothing and reads return null
 * or an empty list. Reads decode only the JSON column, so the id columns serve only for filtering.
 * A version change drops the table, so stored reminders are lost until the next backend sync
 * writes them again.
 */
package co.ralderia.sensy.reminders;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import co.ralderia.sensy.Account;
import co.ralderia.sensy.api.data.EPGEpisodeDetails;
import co.ralderia.sensy.offline.OfflineUserData;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

public class RemindersDB extends SQLiteOpenHelper {
    /**
     * Passed by ReminderManager when it opens the database. Raising it triggers onUpgrade, which
     * discards all rows.
     */
    public static int CURRENT_VERSION = 2;

    private static String DBNAME = "reminders.db";

    public RemindersDB(Context context, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, DBNAME, factory, version);
    }

    public RemindersDB(Context context, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, DBNAME, factory, version, errorHandler);
    }

    public void addReminder(EPGEpisodeDetails details) {
        Account a = Account.get();
        if (a != null) {
            Integer uid = a.getUid();
            if (uid != null) {
                SQLiteDatabase db = this.getWritableDatabase();
                ContentValues values = new ContentValues();
                GsonBuilder theBuilder = new GsonBuilder();
                theBuilder.setDateFormat(OfflineUserData.GSON_DATE_FORMAT);
                Gson theGson = theBuilder.create();
                values.put("uid", uid);
                values.put("show", details.show.id);
                values.put("channel", details.channel.id);
                values.put("episode", details.episode.id);
                // The date format must match the one used to read this JSON back, or startsAt
                // would not parse.
                values.put("details", theGson.toJson(details, EPGEpisodeDetails.class));
                // The table has no key or unique constraint, so adding the same episode twice
                // stores two rows.
                db.insert("Reminders", null, values);
            }
        }
    }

    public EPGEpisodeDetails getReminder(int episode) {
        Account a = Account.get();
        EPGEpisodeDetails details = null;
        if (a != null) {
            Integer uid = a.getUid();
            if (uid != null) {
                SQLiteDatabase db = this.getReadableDatabase();
                GsonBuilder theBuilder = new GsonBuilder();
                theBuilder.setDateFormat(OfflineUserData.GSON_DATE_FORMAT);
                Gson theGson = theBuilder.create();
                Cursor cursor = db.rawQuery("SELECT details from Reminders where uid=? and episode=?", new String[]{Integer.toString(uid), Integer.toString(episode)});
                // If several rows match, each one overwrites the last, so the final row read is
                // returned. No match returns null.
                while (cursor.moveToNext()) {
                    String itemDetails = cursor.getString(0);
                    details = theGson.fromJson(itemDetails, EPGEpisodeDetails.class);
                }
                cursor.close();
            }
        }
        return details;
    }

    public List<EPGEpisodeDetails> getReminders() {
        ArrayList<EPGEpisodeDetails> details = new ArrayList<EPGEpisodeDetails>();
        Account a = Account.get();
        if (a != null) {
            Integer uid = a.getUid();
            if (uid != null) {
                SQLiteDatabase db = this.getReadableDatabase();
                GsonBuilder theBuilder = new GsonBuilder();
                theBuilder.setDateFormat(OfflineUserData.GSON_DATE_FORMAT);
                Gson theGson = theBuilder.create();
                // Rows come back in no guaranteed order. ReminderManager picks the soonest by
                // start time itself.
                Cursor cursor = db.rawQuery("SELECT details from Reminders where uid=?", new String[]{Integer.toString(uid)});
                while (cursor.moveToNext()) {
                    String itemDetails = cursor.getString(0);
                    details.add(theGson.fromJson(itemDetails, EPGEpisodeDetails.class));
                }
                cursor.close();
            }
        }
        return details;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String cmd = "CREATE TABLE Reminders (uid INTEGER, show INTEGER, channel INTEGER, episode INTEGER, details TEXT)";
        db.execSQL(cmd);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
        // Drops the table without checking versions, so any upgrade discards every user's
        // reminders before the table is recreated.
        String cmd = "DROP TABLE Reminders";
        db.execSQL(cmd);
        onCreate(db);
    }

    public void removeReminder(int uid, int channel, int show) {
        Account a = Account.get();
        if (a != null) {
            Integer userid = a.getUid();
            if (userid != null) {
                SQLiteDatabase db = this.getWritableDatabase();
                // Deletes rows for the signed-in user whose episode column equals the first
                // argument. The channel and show arguments are not used.
                db.delete("Reminders", "uid=? and episode=?", new String[]{Integer.toString(userid), Integer.toString(uid)});
            }
        }
    }

    /**
     * With an account present, the delete clears rows for the current uid only, then writes the
     * given list under that uid. Without an account nothing is cleared.
     */
    public void syncReminders(List<EPGEpisodeDetails> reminders) {
        Account a = Account.get();
        if (a != null) {
            Integer uid = a.getUid();
            if (uid != null) {
                SQLiteDatabase db = this.getWritableDatabase();
                db.delete("Reminders", "uid=?", new String[]{Integer.toString(uid)});
                // One ContentValues is reused across the loop. Each put overwrites the same five
                // keys, so every insert carries only the current item's values.
                ContentValues values = new ContentValues();
                GsonBuilder theBuilder = new GsonBuilder();
                theBuilder.setDateFormat(OfflineUserData.GSON_DATE_FORMAT);
                Gson theGson = theBuilder.create();
                // An empty list leaves the current user with no rows.
                for (EPGEpisodeDetails details : reminders) {
                    values.put("uid", uid);
                    values.put("show", details.show.id);
                    values.put("channel", details.channel.id);
                    values.put("episode", details.episode.id);
                    values.put("details", theGson.toJson(details, EPGEpisodeDetails.class));
                    db.insert("Reminders", null, values);
                }
            }
        }
    }
}
