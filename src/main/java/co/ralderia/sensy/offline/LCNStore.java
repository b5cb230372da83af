/*
 * Serves TV manufacturer, TV provider, channel, IR remote and AC remote data from a read-only
 * SQLite snapshot, and asks the backend API instead when no snapshot is open or a lookup finds
 * nothing usable. The constructor picks the newest valid database from two on-disk slots and,
 * failing both, a copy of a bundled raw resource. syncOfflineLCNData fetches a manifest, and a
 * newer or different version is downloaded into the spare slot on a background thread, then
 * swapped in through the callbacks' post. Every reader copies the shared offlineData under the
 * object lock, acquires its own reference, queries outside the lock and releases it with close(),
 * so a concurrent swap, close() or importRegion cannot close the database under it. Results reach
 * callers through SensySDK.post, and several provider lookups also query the backend afterwards
 * with the same callback.
 */
package co.ralderia.sensy.offline;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.location.Location;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Pair;

import co.ralderia.sensy.Logger;
import co.ralderia.sensy.R;
import co.ralderia.sensy.SensySDK;
import co.ralderia.sensy.api.BackendAPI;
import co.ralderia.sensy.api.Callback;
import co.ralderia.sensy.api.CallbackAdapter;
import co.ralderia.sensy.api.RetrofitError;
import co.ralderia.sensy.api.data.ACRemoteControlData;
import co.ralderia.sensy.api.data.EPGACManufacturer;
import co.ralderia.sensy.api.data.EPGChannel;
import co.ralderia.sensy.api.data.EPGTVProviderBrand;
import co.ralderia.sensy.api.data.ProviderInfo;
import co.ralderia.sensy.api.data.RemoteACDirection;
import co.ralderia.sensy.api.data.RemoteACMode;
import co.ralderia.sensy.api.data.RemoteACSpeed;
import co.ralderia.sensy.api.data.RemoteACSwing;
import co.ralderia.sensy.api.data.RemoteControlData;
import co.ralderia.sensy.api.data.RemoteProtocolInfo;
import co.ralderia.sensy.api.data.TVManufacturer;
import co.ralderia.sensy.api.data.TvProvider;
import co.ralderia.sensy.data.ACManufacturer;
import co.ralderia.sensy.data.Channel;
import co.ralderia.sensy.data.LCNManifest;
import co.ralderia.sensy.data.TVProviderBrand;
import co.ralderia.sensy.data.TVProviderSuggestions;
import co.ralderia.sensy.infrared.ACKeyMap;
import co.ralderia.sensy.infrared.KeyMap;

import retrofit2.Call;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

/**
 * Acts as its own Callback for the manifest request, so success can compare the advertised version
 * with the one currently loaded.
 */
class LCNStore implements Callback<LCNManifest> {
    private static Logger LOGGER = new Logger(LCNStore.class.getName());

    /**
     * Supplied by the owner: post must run the swap Runnable on whichever thread may replace the
     * database, and lcnStoreUpdated is invoked afterwards through SensySDK.post once the new
     * version is being served.
     */
    public interface LCNStoreCallbacks {
        public void lcnStoreUpdated();
        public void post(Runnable callback);
    }

    private OkHttpClient okHttpClient;
    /**
     * Database currently served, or null when none was valid, the store was closed or importRegion
     * is rewriting the file; read and replaced only under the object lock, while readers hold
     * their own reference during queries.
     */
    private SQLiteDatabase offlineData;
    private BackendAPI api;
    /**
     * data_version of offlineData as read from its Metadata table; it stays 0 when the constructor
     * found nothing, so any manifest version other than 0 then starts a download.
     */
    private int dataVersion;
    /**
     * Set by close(); forceOfflineLCNSync refuses to start while it is true, and the swap Runnable
     * discards a finished download when it finds it set.
     */
    private boolean isClosed = false;
    /**
     * Non-null while a full download is running; each exit of forceOfflineLCNSyncStart, including
     * the swap Runnable, sets it back to null so a later manifest can start another attempt.
     */
    private Thread syncThread;
    /**
     * storeFile names the slot being served and alternateFile the download target; they trade
     * roles whenever the alternate becomes the served copy, so the next download is written to the
     * other slot.
     */
    private File storeFile, alternateFile;
    private LCNStoreCallbacks callbacks;

    /**
     * Static tables from the numeric key codes stored in key_codes and ac_key_codes to the key
     * names used as map keys in the returned remote data; codes missing from these tables are
     * dropped by the readers.
     */
    private static HashMap<Integer, String> keyMap = KeyMap.keyMap;
    private static HashMap<Integer, String> acKeyMap = ACKeyMap.acKeyMap;

    /** Writes a downloaded body into file, closing the file and the body whatever happens. */
    private static void saveBody(Response response, File file) throws IOException {
        try {
            BufferedSink bufferedSink = Okio.buffer(Okio.sink(file));
            try {
                // writeAll drains the whole response source into the file. Callers catch the
                // IOException this can throw and return before opening the file, so a partly
                // written file is never opened by them.
                bufferedSink.writeAll(response.body().source());
            } finally {
                bufferedSink.close();
            }
        } finally {
            response.body().close();
        }
    }

    /**
     * Opens dbFile read-only and returns it only when the SQLite integrity check passes; a null or
     * missing file, an open failure, a failed check, or any exception or StackOverflowError during
     * the check yields null, and a handle opened before the failure is closed first. The caller
     * owns a returned handle and must close it.
     */
    private SQLiteDatabase tryOpenDatabase(File dbFile) {
        if (dbFile != null && dbFile.exists()) {
            try {
                SQLiteDatabase offlineData = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
                LOGGER.info("Opened db: " + dbFile.getAbsolutePath());
                try {
                    // isDatabaseIntegrityOk runs SQLite's integrity_check over the main and any
                    // attached databases, which rejects a corrupt download before it is ever
                    // served.
                    if (!offlineData.isDatabaseIntegrityOk()) {
                        LOGGER.error("Failed Integrity check of the db: " + dbFile.getAbsolutePath());
                        offlineData.close();
                    } else {
                        LOGGER.info("Integrity check successful on db: " + dbFile.getAbsolutePath());
                        return offlineData;
                    }
                } catch (StackOverflowError e) {
                    LOGGER.error("Failed Integrity check due to StackOverflowError for the db: " + dbFile.getAbsolutePath());
                    offlineData.close();
                } catch (Exception e) {
                    LOGGER.error("Failed Integrity check due to Unknown exception being thrown for the db: " + dbFile.getAbsolutePath());
                    offlineData.close();
                }
            } catch (SQLiteException ignore) {
            } catch (Exception ignore) {
            }
        }
        return null;
    }

    /**
     * Runs on the sync thread: downloads the full database for targetVersion into alternateFile,
     * requires that it opens, passes the integrity check and reports exactly targetVersion with
     * data model version 1, and then hands the swap to callbacks.post. Each early return clears
     * syncThread under the lock so another sync can be started; the file written so far stays in
     * alternateFile until the next download overwrites it.
     */
    private void forceOfflineLCNSyncStart(final int targetVersion) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SensySDK.getContext());
        SharedPreferences.Editor preferenceEditor = prefs.edit();
        // The lcnstore_version preference holds a human-readable status; the failure paths below
        // leave this text unchanged, and only the swap replaces it with the installed version
        // number.
        preferenceEditor.putString("lcnstore_version", "Updating Now...");
        preferenceEditor.apply();

        // The URL depends only on the version; version 42 gives STATIC_ROOT followed by
        // /lcndata/lcndb-v42.db.
        String uri = generateDownloadURL(targetVersion);
        final Request request = new Request.Builder()
                .url(uri)
                .build();
        try {
            // A blocking execute is used because this runs on its own thread; only status 200 is
            // saved, and any other status closes the body and abandons the attempt without
            // touching the served database.
            Response response = okHttpClient.newCall(request).execute();
            if (response != null && response.code() == 200) {
                saveBody(response, alternateFile);
            } else {
                if (response != null) {
                    response.body().close();
                }
                synchronized (this) {
                    syncThread = null;
                }
                return;
            }
        } catch (IOException ie) {
            synchronized (this) {
                syncThread = null;
            }
            return;
        }

        // The download is opened and checked the same way as at startup; null means it could not
        // be opened or failed the integrity check.
        final SQLiteDatabase newData = tryOpenDatabase(alternateFile.getAbsoluteFile());
        if (newData == null) {
            LOGGER.info("Data base version update failed.");
            synchronized (this) {
                syncThread = null;
            }
            return;
        }

        // The file must be exactly the version the manifest promised and data model 1; the Integer
        // values unbox for the comparison, so a file reporting 41 when 42 was requested is closed
        // and dropped.
        Pair<Integer, Integer> versionData = readMetaData(newData);
        if (versionData == null ||
                versionData.first != targetVersion ||
                versionData.second != 1) {
            newData.close();
            synchronized (this) {
                syncThread = null;
            }
            return;
        }

        // Installed a new data base, switch to it
        callbacks.post(new Runnable() {
            @Override
            public void run() {
                // Runs wherever callbacks.post sends it; the whole swap happens under the lock, so
                // a reader takes either the old handle or the new one, never a closed one.
                synchronized (LCNStore.this) {
                    // Swapping the slot names makes storeFile point at the file now served and
                    // frees the previous file as the next download target.
                    File tmp = storeFile;
                    storeFile = alternateFile;
                    alternateFile = tmp;

                    // Closing here drops only the store's own reference; readers that acquired one
                    // keep using the old handle until their own close releases it.
                    if (offlineData != null) {
                        offlineData.close();
                    }
                    dataVersion = targetVersion;
                    offlineData = newData;
                    if (isClosed) {
                        LOGGER.info("Discarding synced DB since the LCNStore was closed");
                        // LCNStore closed while the new DB was downloading
                        // Discard the new DB
                        offlineData.close();
                        offlineData = null;
                    }

                    // The lock is already held by the enclosing block; Java monitors are
                    // reentrant, so this nested block simply clears the field.
                    synchronized (LCNStore.this) {
                        syncThread = null;
                    }
                    LOGGER.info("Offline LCN data upgraded to: " + dataVersion);
                    // Record the installed version in shared preferences
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SensySDK.getContext());
                    SharedPreferences.Editor preferenceEditor = prefs.edit();
                    preferenceEditor.putString("lcnstore_version", "Version " + dataVersion);
                    preferenceEditor.apply();
                }
                // The listener is notified through a further SensySDK.post, queued after the lock
                // has been released, so its handler can call back into this store.
                SensySDK.post(new Runnable() {
                    @Override
                    public void run() {
                        callbacks.lcnStoreUpdated();
                    }
                });
            }
        });
    }


    /**
     * Chooses the database to serve: storeFile first, then alternateFile if it holds a strictly
     * higher data_version, and only when neither qualifies, a copy of the bundled raw resource
     * with a version above 0. A candidate qualifies when it opens, passes the integrity check and
     * reports data model version 1. Example: storeFile at version 40 and alternateFile at 42
     * serves the alternate, the slots swap, and storeFile then names the version 42 file.
     */
    public LCNStore(OkHttpClient okHttpClient, BackendAPI api, File defaultDbFile, File alternateDbFile, final LCNStoreCallbacks callbacks) {
        this.okHttpClient = okHttpClient;
        this.api = api;
        this.storeFile = defaultDbFile;
        this.alternateFile = alternateDbFile;
        this.callbacks = callbacks;

        // Locals shadow the fields so the fields are written only once the choice between the
        // candidates is final.
        SQLiteDatabase offlineData = null;
        int dataVersion = 0;
        offlineData = tryOpenDatabase(storeFile);
        if(offlineData != null){
            Pair<Integer, Integer> versionData = readMetaData(offlineData);
            // A database whose Metadata row is missing, unreadable or has another data model
            // version is closed and treated as absent, leaving dataVersion at 0.
            if (versionData != null && versionData.first != null && versionData.second != null &&
                    versionData.second.equals(1)) {
                dataVersion = versionData.first;
                LOGGER.info("Found DB with version: " + dataVersion);
            } else {
                offlineData.close();
                offlineData = null;
            }
        }

        SQLiteDatabase alternateDB = tryOpenDatabase(alternateFile);
        if (alternateDB != null) {
            Pair<Integer, Integer> versionData = readMetaData(alternateDB);
            // Strictly greater: on a tie the store file keeps precedence and the alternate handle
            // is closed.
            if (versionData != null && versionData.first != null && versionData.second != null &&
                    versionData.second.equals(1) && versionData.first > dataVersion) {
                if (offlineData != null) {
                    offlineData.close();
                }
                dataVersion = versionData.first;
                LOGGER.info("Found Alternate DB with version: " + dataVersion);
                // The slots swap so storeFile names the served file and the lower version becomes
                // the next download target.
                File tmp = storeFile;
                storeFile = alternateFile;
                alternateFile = tmp;
                offlineData = alternateDB;
            } else {
                alternateDB.close();
            }
        }

        this.offlineData = offlineData;
        this.dataVersion = dataVersion;

        // As a last resort, use the default shipped db
        if (this.offlineData == null) {
            // The raw resource is copied into the app's database directory under a fixed name only
            // when that file does not exist yet; later starts reuse the existing copy.
            File defaultShippedDB = SensySDK.getContext().getDatabasePath("User-lcn-default-shipped");
            if (! defaultShippedDB.exists()) {
                try {
                    InputStream inputStream = SensySDK.getContext().getResources().openRawResource(R.raw.lcndb);
                    try {
                        BufferedSink sink = Okio.buffer(Okio.sink(defaultShippedDB));
                        try {
                            sink.writeAll(Okio.source(inputStream));
                        } finally {
                            sink.close();
                        }
                    } finally {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    // A failed copy is only logged; the open and checks below then decide whether
                    // anything usable was written, and if not the store starts with no database
                    // and every lookup goes to the backend.
                    LOGGER.error(e.toString());
                    // We have no other options here
                }
            }

            SQLiteDatabase defaultShippedofflineData = tryOpenDatabase(defaultShippedDB);
            if (defaultShippedofflineData != null) {
                Pair<Integer, Integer> versionData = readMetaData(defaultShippedofflineData);
                // dataVersion is still 0 on this path, so any bundled database reporting a version
                // above 0 with data model 1 is accepted.
                if (versionData != null && versionData.first != null && versionData.second != null &&
                        versionData.second.equals(1) && versionData.first > dataVersion) {
                    dataVersion = versionData.first;
                    LOGGER.info("Found default DB with version: " + dataVersion);
                    // The two download slots swap on this path too, although the file served is
                    // the bundled copy rather than either slot.
                    File tmp = storeFile;
                    storeFile = alternateFile;
                    alternateFile = tmp;
                    offlineData = defaultShippedofflineData;
                } else {
                    defaultShippedofflineData.close();
                }
            }
            this.offlineData = offlineData;
            this.dataVersion = dataVersion;
        }

        if (this.offlineData != null) {
            LOGGER.info("Offline LCN Data ready: version " + this.dataVersion);
        }
    }

    /**
     * Reads the first row of Metadata as the pair (data_version, data_model_version); returns null
     * when the table has no rows or when the query throws an SQLiteException, for example because
     * the table does not exist.
     */
    protected Pair<Integer, Integer> readMetaData(SQLiteDatabase db) {
        try {
            Cursor cursor = db.query("Metadata",
                    new String[]{"data_version", "data_model_version"},
                    null, null, null, null, null);
            Pair<Integer, Integer> versionData = null;
            if (cursor.moveToNext()) {
                // getInt returns a primitive that the Pair boxes, so a pair built here never holds
                // null and the callers' null checks only guard the null-pair case.
                versionData = new Pair<>(cursor.getInt(0), cursor.getInt(1));
            }
            cursor.close();
            return versionData;
        } catch(SQLiteException e) {
            return null;
        }
    }

    /**
     * At most one download runs at a time. While syncThread is set, further calls are ignored,
     * even for a different version. The thread starts inside the lock, so a concurrent caller
     * always sees the field already set. A closed store starts none: its download would be discarded,
     * and the store that replaced it downloads into the same file.
     */
    protected void forceOfflineLCNSync(final int targetVersion) {
        synchronized (this) {
            if (syncThread != null || isClosed) {
                return;
            }
            syncThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    forceOfflineLCNSyncStart(targetVersion);
                }
            });
            syncThread.start();
        }
    }

    /**
     * Starts the update path: the manifest request runs asynchronously, and its outcome reaches
     * success or failure on this object through CallbackAdapter.
     */
    public void syncOfflineLCNData() {
        api.getLCNManifest().enqueue(new CallbackAdapter<LCNManifest>(this));
    }

    /**
     * A download starts when the manifest carries both fields, data model 1 and a data version
     * that differs from the loaded one in either direction; for example loaded 42 and manifest 41
     * also starts a download of version 41.
     */
    @Override
    public void success(LCNManifest manifest, retrofit2.Response response) {
        // Check the manifest to see if we should sync new data
        if (manifest != null && manifest.dataVersion != null && manifest.dataModelVersion != null &&
                manifest.dataModelVersion == 1 && ! manifest.dataVersion.equals(dataVersion)) {
            forceOfflineLCNSync(manifest.dataVersion);
        }
    }

    /**
     * A failed manifest request leaves the current database in place; nothing retries until
     * syncOfflineLCNData is called again.
     */
    @Override
    public void failure(RetrofitError error) {
        // No op
    }

    /**
     * Read without taking the object lock, unlike the swap that writes it.
     */
    public int getDataVersion() { return dataVersion; }

    /**
     * Looks up one TV manufacturer and its remote ids offline and answers through SensySDK.post;
     * with no database, or when tv_manufacturers has no row for the id, the backend is asked
     * instead. The remote list is still read in that case but discarded with the offline result.
     */
    public void getTVManufacturerInfo(int manufacturer_id,
                                      final Callback<TVManufacturer> callback) {
        SQLiteDatabase offlineData = null;
        // Copy the shared handle and acquire a reference inside the lock, so a concurrent swap or
        // close() only drops the store's reference; every path below must end with
        // offlineData.close() to release this one.
        synchronized (this) {
            offlineData = this.offlineData;
            if (offlineData == null) {
                api.getTVManufacturer(Integer.toString(manufacturer_id)).enqueue(new CallbackAdapter<TVManufacturer>(callback));
                return;
            }
            offlineData.acquireReference();
        }
        final TVManufacturer manufacturerInfo = new TVManufacturer();
        boolean manufacturerInfoReceived = false;

        Cursor cursor = offlineData.query("tv_manufacturers",
                new String[] {"id", "name"},
                "id = ?", new String[] {Integer.toString(manufacturer_id)},
                null, null, null);
        // With several matching rows the last one's values win; with none,
        // manufacturerInfoReceived stays false and decides the backend request below.
        while(cursor.moveToNext()){
            Integer id = cursor.getInt(0);
            String name = cursor.getString(1);
            manufacturerInfo.id = id;
            manufacturerInfo.name = name;
            manufacturerInfoReceived = true;
        }
        cursor.close();

        List<String> remotes = new ArrayList<String>();
        cursor = offlineData.query("tv_remotes",
                new String[]{"remote_id"},
                "manufacturer_id = ?", new String[] {Integer.toString(manufacturer_id)},
                null, null, null);
        while (cursor.moveToNext()) {
            remotes.add(cursor.getString(0));
        }
        cursor.close();
        // Converts to the String[] the response type uses; no remotes gives a zero-length array
        // rather than null.
        manufacturerInfo.remotes = new String[remotes.size()];
        remotes.toArray(manufacturerInfo.remotes);

        if (! manufacturerInfoReceived) {
            api.getTVManufacturer(Integer.toString(manufacturer_id)).enqueue(new CallbackAdapter<TVManufacturer>(callback));
        } else {
            SensySDK.post(new Runnable() {
                @Override
                public void run() {
                    callback.success(manufacturerInfo, null);
                }
            });
        }
        // Releases the acquired reference; the result was only queued above, and the posted
        // callback never touches the database.
        offlineData.close();
    }

    /**
     * Returns a map from manufacturer name to id for every TV manufacturer. Offline it reads
     * tv_manufacturers directly; online it converts the backend's array into the same map shape,
     * so callers get one type either way. Rows sharing a name keep the id read last.
     */
    public void getTVManufacturers(final Callback<HashMap<String, Integer>> callback) {
        SQLiteDatabase offlineData = null;
        synchronized (this) {
            offlineData = this.offlineData;
            if (offlineData == null) {
                api.getTVManufacturers().enqueue(new retrofit2.Callback<TVManufacturer[]>() {
                    @Override
                    public void onFailure(Call<TVManufacturer[]> call, Throwable t) {
                        callback.failure(RetrofitError.error(t));
                    }

                    @Override
                    public void onResponse(Call<TVManufacturer[]> call, retrofit2.Response<TVManufacturer[]> response) {
                        // isSuccessful is false for any status outside 200 to 299, and such a
                        // response is reported as a failure instead of an empty map.
                        if (!response.raw().isSuccessful()) {
                            callback.failure(RetrofitError.error(response));
                        } else {
                            HashMap<String, Integer> out = new HashMap<>();
                            for (TVManufacturer manufacturer : response.body()) {
                                out.put(manufacturer.name, manufacturer.id);
                            }
                            callback.success(out, response);
                        }
                    }
                });
                return;
            }
            offlineData.acquireReference();
        }
        final HashMap<String, Integer> out = new HashMap<String, Integer>();
        Cursor cursor = offlineData.query("tv_manufacturers",
                new String[] {"id", "name"},  null, null, null, null, null);
        while(cursor.moveToNext()){
            Integer id = cursor.getInt(0);
            String name = cursor.getString(1);
            out.put(name, id);
        }
        cursor.close();
        // The reference is released before posting because the map has already been fully built.
        offlineData.close();
        SensySDK.post(new Runnable() {
            @Override
            public void run() {
                callback.success(out, null);
            }
        });
    }

    /**
     * Builds a ProviderInfo for provider_slug from four queries: the provider row, its brand, its
     * remote ids and its channel numbers joined with channels. The backend is asked instead when
     * there is no database, when the slug matches no provider, when the providers query throws an
     * SQLiteException, or when the provider has no channels, so only a non-empty channel map is
     * answered offline.
     */
    public void getTvProviderInfo(String provider_slug,
                                  final Callback<ProviderInfo> providerInfoCallback) {
        SQLiteDatabase offlineData = null;
        synchronized (this) {
            offlineData = this.offlineData;
            if (offlineData == null) {
                api.getTvProviderInfo(provider_slug).enqueue(new CallbackAdapter<ProviderInfo>(providerInfoCallback));
                return;
            }
            offlineData.acquireReference();
        }

        final ProviderInfo out = new ProviderInfo();
        out.tvProvider = new TvProvider();

        LOGGER.info("DBX Database: " + offlineData.getPath());

        Cursor cursor;
        try {
            // An SQLiteException from this query, such as a missing table, releases the reference
            // and sends the request to the backend.
            cursor = offlineData.query("providers",
                    new String[]{"id", "title", "slug", "brand_id"},
                    "slug = ?", new String[]{provider_slug},
                    null, null, null, null);
            if (!cursor.moveToNext()) {
                api.getTvProviderInfo(provider_slug).enqueue(new CallbackAdapter<ProviderInfo>(providerInfoCallback));
                cursor.close();
                offlineData.close();
                return;
            }
        } catch (SQLiteException sqlexcept) {
            LOGGER.error("Brand ID Table exception");
            sqlexcept.printStackTrace();
            offlineData.close();
            api.getTvProviderInfo(provider_slug).enqueue(new CallbackAdapter<ProviderInfo>(providerInfoCallback));
            return;
        }

        // Only the first matching provider row is used; its id drives the remote and channel
        // queries below.
        out.tvProvider.id = cursor.getInt(0);
        out.tvProvider.title = cursor.getString(1);
        out.tvProvider.slug = cursor.getString(2);
        int brandId = cursor.getInt(3);
        cursor.close();

        // Brand information
        cursor = offlineData.query("provider_brands",
                new String[]{"id", "title", "is_dth", "group_id"},
                "id = ?", new String[]{Integer.toString(brandId)},
                null, null, null, null);
        // A missing brand row leaves out.tvProvider.brand unset; with several rows the last one
        // wins.
        while (cursor.moveToNext()) {
            EPGTVProviderBrand brand = new EPGTVProviderBrand();
            brand.id = cursor.getInt(0);
            brand.title = cursor.getString(1);
            brand.isDth = (cursor.getInt(2) == 1);
            brand.providerGroup = cursor.getInt(3);
            out.tvProvider.brand = brand;
        }
        cursor.close();

        // RemoteIds
        HashSet<Integer> remoteIds = new HashSet<Integer>();
        cursor = offlineData.query("provider_remotes",
                new String[] { "remote_id" },
                "provider_id = ?", new String[] { Integer.toString(out.tvProvider.id) },
                null, null, null, null);
        while (cursor.moveToNext()) {
            remoteIds.add(cursor.getInt(0));
        }
        cursor.close();

        // The ids become one comma-separated string; a HashSet drops duplicates and has no defined
        // order, so remotes 7 and 12 may give either 7,12 or 12,7, and none gives an empty string.
        if (remoteIds.isEmpty()) {
            out.tvProvider.remote_ids = "";
        } else {
            out.tvProvider.remote_ids = TextUtils.join(",", remoteIds);
        }

        // Channels
        cursor = offlineData.rawQuery("Select channels.id, channels.name, channels.slug, channels.image, provider_channels.key " +
                "from provider_channels, channels " +
                "where provider_channels.channel_id = channels.id and provider_channels.provider_id = ?", new String[]{Integer.toString(out.tvProvider.id)});
        // Channels are keyed by provider_channels.key, the provider's channel number as text; two
        // rows with the same key keep the later channel.
        while (cursor.moveToNext()) {
            EPGChannel channel = new EPGChannel();
            channel.id = cursor.getInt(0);
            channel.name = cursor.getString(1);
            channel.slug = cursor.getString(2);
            channel.image = cursor.getString(3);

            // Offline channels never carry ad or favourite state, so both start false here.
            channel.showingAd = false;
            channel.isFavourite = false;
            String channelNumber = cursor.getString(4);
            out.channels.put(channelNumber, channel);
        }
        cursor.close();

        // An empty channel map is treated as missing offline data, and the backend answers instead
        // of the offline object.
        if (out.channels.size() == 0) {
            api.getTvProviderInfo(provider_slug).enqueue(new CallbackAdapter<ProviderInfo>(providerInfoCallback));
            offlineData.close();
        } else {
            SensySDK.post(new Runnable() {
                @Override
                public void run() {
                    providerInfoCallback.success(out, null);
                }
            });
            offlineData.close();
        }
    }

    /**
     * Suggests providers for a location: finds the first region, in the SQL order, whose radius
     * contains the user, or else the nearest region scanned, then lists providers mapped to region
     * 1 or to that region, ordered by title. The offline list is posted first and the same request
     * is then sent to the backend with the same callback, so the callback can hear twice, offline
     * first.
     */
    void getTvProviders(final int next, final boolean featured, double lat, double lng, final int accuracy, final Callback<TVProviderSuggestions> tvSuggestionsCallback) {
        SQLiteDatabase offlineData = null;
        synchronized (this) {
            offlineData = this.offlineData;
            if (offlineData == null) {
                api.getTvProviders(next, featured, lat, lng, accuracy).enqueue(new CallbackAdapter<TVProviderSuggestions>(tvSuggestionsCallback));
                return;
            }
            offlineData.acquireReference();
        }

        // Find the region whose center is closest to the user
        Location userLocation = new Location("Fake Provider");
        // The accuracy value also widens every region's radius in the containment test below.
        userLocation.setAccuracy(accuracy);
        userLocation.setLatitude(lat);
        userLocation.setLongitude(lng);
        Integer locatedRegionId = null;
        Integer closestRegionId = null;
        String closestRegionName = null;
        Float closestRegionDistance = null;
        // Counts the rows examined, used only in the log messages.
        int idx = 1;
        // The SQL sorts by squared differences in degrees, which brings rows near the user first
        // but need not match the metre distances measured in the loop; rows with type 1 are never
        // considered.
        Cursor cursor = offlineData.rawQuery(
                "Select id, name, latitude, longitude, size from regions " +
                "where type <> 1 " +
                " order by ((latitude - ?)*(latitude - ?)) + ((longitude - ?)*(longitude - ?))",
                new String[] {Double.toString(lat), Double.toString(lat), Double.toString(lng), Double.toString(lng)});
        while(cursor.moveToNext()){
            Location regionLocation = new Location("Fake Provider");
            regionLocation.setLatitude(cursor.getDouble(2));
            regionLocation.setLongitude(cursor.getDouble(3));
            regionLocation.setAccuracy(0);
            int size = cursor.getInt(4);

            float distance = userLocation.distanceTo(regionLocation);
            // Containment test in metres: a region of size 5000 with accuracy 100 contains the
            // user when its centre is less than 5100 m away, and the first such row ends the scan.
            if (distance < size + accuracy) {
                // The user is located within this region
                locatedRegionId = cursor.getInt(0);
                LOGGER.info("Offline LCN Located user at: " + cursor.getString(1) + " in " + idx + " cursor iterations");
                break;
            }
            // Otherwise remember the nearest row seen so far, which is used when no region
            // contains the user.
            if (closestRegionDistance == null || distance < closestRegionDistance) {
                closestRegionId = cursor.getInt(0);
                closestRegionName = cursor.getString(1);
                closestRegionDistance = distance;
            }
            // distanceTo returns metres, so the cut-off is 500 km; the nearest-row update runs
            // before this check, so the row that stops the scan can still be the one chosen.
            if (distance > 500000) {
                // Remaining regions are too far away
                LOGGER.info("Stopping search after " + idx + " cursor iterations");
                break;
            }
            idx++;
        }
        cursor.close();

        // When no row was read at all, closestRegionId is also null and only region 1 is queried
        // below.
        if (locatedRegionId == null) {
            LOGGER.info("Using closest city " + closestRegionName + " at a distance of " + closestRegionDistance);
            locatedRegionId = closestRegionId;
        }

        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append("SELECT providers.id, providers.title, providers.slug " +
                "from providers, region_providers " +
                "where region_providers.region_id ");
        // Example: located region 57 makes the condition region_id in (1,57), while no region at
        // all makes it region_id = 1.
        if (locatedRegionId != null) {
            queryBuilder.append(" in (1,").append(locatedRegionId).append(") ");
        } else {
            queryBuilder.append(" = 1 ");
        }

        queryBuilder.append(" and region_providers.provider_id = providers.id order by providers.title");

        final TVProviderSuggestions suggestions = new TVProviderSuggestions();

        cursor = offlineData.rawQuery(queryBuilder.toString(), null);
        while (cursor.moveToNext()) {
            co.ralderia.sensy.data.TvProvider provider = new co.ralderia.sensy.data.TvProvider();
            provider.id = cursor.getInt(0);
            provider.title = cursor.getString(1);
            provider.slug = cursor.getString(2);
            suggestions.recommended.add(provider);
        }
        cursor.close();

        // The offline result is queued before the network request is issued; both report to
        // tvSuggestionsCallback.
        SensySDK.post(new Runnable() {
            @Override
            public void run() {
                tvSuggestionsCallback.success(suggestions, null);
            }
        });
        offlineData.close();

        // Sent even after the offline answer, so the callback can receive a second response from
        // the backend after the offline one.
        api.getTvProviders(next, featured, lat, lng, accuracy).enqueue(new CallbackAdapter<TVProviderSuggestions>(tvSuggestionsCallback));
    }

    /**
     * Same flow without a location: only providers mapped to region 1 are listed offline, ordered
     * by title, and the backend request follows with the same callback.
     */
    void getTvProviders(final int next, boolean featured, final Callback<TVProviderSuggestions> tvSuggestionsCallback) {
        SQLiteDatabase offlineData = null;
        synchronized (this) {
            offlineData = this.offlineData;
            if (offlineData == null) {
                api.getTvProviders(next, featured).enqueue(new CallbackAdapter<TVProviderSuggestions>(tvSuggestionsCallback));
                return;
            }
            offlineData.acquireReference();
        }

        // next and featured do not affect the offline query; they are passed only to the backend
        // request.
        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append("SELECT providers.id, providers.title, providers.slug " +
                "from providers, region_providers " +
                " where region_providers.region_id = 1 and region_providers.provider_id = providers.id order by providers.title");

        final TVProviderSuggestions suggestions = new TVProviderSuggestions();
        Cursor cursor = offlineData.rawQuery(queryBuilder.toString(), null);
        while (cursor.moveToNext()) {
            co.ralderia.sensy.data.TvProvider provider = new co.ralderia.sensy.data.TvProvider();
            provider.id = cursor.getInt(0);
            provider.title = cursor.getString(1);
            provider.slug = cursor.getString(2);
            suggestions.recommended.add(provider);
        }
        cursor.close();

        SensySDK.post(new Runnable() {
            @Override
            public void run() {
                tvSuggestionsCallback.success(suggestions, null);
            }
        });
        offlineData.close();

        api.getTvProviders(next, featured).enqueue(new CallbackAdapter<TVProviderSuggestions>(tvSuggestionsCallback));
    }

    /**
     * Offline search: matches provider titles containing provider_search and fills
     * suggestions.completed rather than recommended, then also asks the backend with the same
     * callback.
     */
    public void getTvProviders(String provider_search,
                               final Callback<TVProviderSuggestions> tvSuggestionsCallback) {
        SQLiteDatabase offlineData = null;
        synchronized (this) {
            offlineData = this.offlineData;
            if (offlineData == null) {
                api.getTvProviders(provider_search).enqueue(new CallbackAdapter<TVProviderSuggestions>(tvSuggestionsCallback));
                return;
            }
            offlineData.acquireReference();
        }

        final TVProviderSuggestions suggestions = new TVProviderSuggestions();
        // SQLite LIKE ignores case for ASCII letters by default, and a % or _ in the search text
        // acts as a wildcard because it is not escaped before binding.
        Cursor cursor = offlineData.rawQuery("Select id, title, slug from providers where providers.title like ?",
                new String[]{"%" + provider_search + "%"});
        while (cursor.moveToNext()) {
            co.ralderia.sensy.data.TvProvider provider = new co.ralderia.sensy.data.TvProvider();
            provider.id = cursor.getInt(0);
            provider.title = cursor.getString(1);
            provider.slug = cursor.getString(2);
            suggestions.completed.add(provider);
        }
        cursor.close();

        SensySDK.post(new Runnable() {
            @Override
            public void run() {
                tvSuggestionsCallback.success(suggestions, null);
            }
        });
        offlineData.close();

        api.getTvProviders(provider_search).enqueue(new CallbackAdapter<TVProviderSuggestions>(tvSuggestionsCallback));
    }

    /**
     * Assembles IR data for each requested remote id from remotes and key_codes. The result is all
     * or nothing: the first id missing from the remotes table discards the partial list and sends
     * the whole request to the backend. A null or empty array succeeds at once with an empty
     * result and never touches the database.
     */
    public void getRemoteControlData(final String[] remotes,
                                     final Callback<RemoteControlData[]> remoteControlDataCallback) {
        if (remotes == null || remotes.length == 0) {
            SensySDK.post(new Runnable() {
                @Override
                public void run() {
                    remoteControlDataCallback.success(new RemoteControlData[0], null);
                }
            });
            return;
        }

        SQLiteDatabase offlineData = null;
        synchronized (this) {
            offlineData = this.offlineData;
            if (offlineData == null) {
                api.getRemoteControlData(remotes).enqueue(new CallbackAdapter<RemoteControlData[]>(remoteControlDataCallback));
                return;
            }
            offlineData.acquireReference();
        }

        List<RemoteControlData> out = new ArrayList<RemoteControlData>();

        for (String remoteId : remotes) {
            Cursor cursor = offlineData.query("remotes",
                    new String[] {"id", "protocol", "length", "gap", "toggle_bit", "toggle_mask"},
                    "id = ?", new String[] {remoteId},
                    null, null, null);
            // Example: for ids 12 and 99 with 99 absent, remote 12 is fully read, then 99 makes
            // the backend answer for both ids.
            if (!cursor.moveToNext()) {
                cursor.close();
                offlineData.close();
                api.getRemoteControlData(remotes).enqueue(new CallbackAdapter<RemoteControlData[]>(remoteControlDataCallback));
                return;
            }
            RemoteControlData remoteControlData = new RemoteControlData();
            remoteControlData.id = cursor.getInt(0);
            remoteControlData.protocol = cursor.getInt(1);
            remoteControlData.length = cursor.getInt(2);
            remoteControlData.gap = cursor.getInt(3);
            remoteControlData.toggleBit = (cursor.getInt(4) != 0);
            // Any exception while reading toggle_mask leaves the mask null instead of failing the
            // whole remote.
            try {
                remoteControlData.toggleMask = cursor.getString(5);
            } catch (Exception e) {
                remoteControlData.toggleMask = null;
            }

            remoteControlData.keys = new HashMap<>();
            cursor.close();

            Cursor kcursor = offlineData.query("key_codes",
                    new String[] {"key", "code"},
                    "remote_id = ?", new String[] {remoteId}, null, null, null);
            while (kcursor.moveToNext()) {
                int key = kcursor.getInt(0);
                // Codes unknown to keyMap are skipped, and two rows mapping to the same key name
                // keep the code read last.
                if (keyMap.containsKey(key)) {
                    remoteControlData.keys.put(keyMap.get(kcursor.getInt(0)), kcursor.getString(1));
                }
            }
            kcursor.close();
            out.add(remoteControlData);
        }
        final RemoteControlData[] rout = new RemoteControlData[out.size()];
        out.toArray(rout);

        LOGGER.info("Using Offline remote control data for remotes: " + TextUtils.join(", ", remotes));
        SensySDK.post(new Runnable() {
            @Override
            public void run() {
                remoteControlDataCallback.success(rout, null);
            }
        });
        offlineData.close();
    }


    /**
     * Reads one AC manufacturer and splits its comma-separated remote_ids into Integer ids. Only
     * an SQLiteException switches to the backend; an id with no row still succeeds offline, with
     * the id and name left unset and an empty remote array.
     */
    public void getACManufacturer(String manufacturer_id,
                                      final Callback<EPGACManufacturer> callback) {
        SQLiteDatabase offlineData = null;
        synchronized (this) {
            offlineData = this.offlineData;
            if (offlineData == null) {
                api.getACManufacturer(manufacturer_id).enqueue(new CallbackAdapter<EPGACManufacturer>(callback));
                return;
            }
            offlineData.acquireReference();
        }

        final EPGACManufacturer acManufacturerData = new EPGACManufacturer();

        ArrayList<Integer> acRemoteIntsArray = new ArrayList<>();
        ArrayList<String> acRemoteStringsArray = new ArrayList<>();

        String query = "SELECT id, name, remote_ids from ac_manufacturers where id = ?";
        String[] queryArgs = new String[]{manufacturer_id.toString()};

        Cursor cursor = null;
        try {
            cursor = offlineData.rawQuery(query, queryArgs);
            while (cursor.moveToNext()) {
                acManufacturerData.id = cursor.getInt(0);
                acManufacturerData.name = cursor.getString(1);
                // Example: remote_ids 3,17,42 becomes the strings 3, 17 and 42, which the loop
                // below parses into the Integer array [3, 17, 42].
                acRemoteStringsArray = new ArrayList<>(Arrays.asList(cursor.getString(2).split(",")));
            }
            cursor.close();

            for (String mId : acRemoteStringsArray) {
                acRemoteIntsArray.add(Integer.parseInt(mId));
            }
            acManufacturerData.remotes = acRemoteIntsArray.toArray(new Integer[acRemoteIntsArray.size()]);

            SensySDK.post(new Runnable() {
                @Override
                public void run() {
                    callback.success(acManufacturerData, null);
                }
            });

            offlineData.close();
        } catch (SQLiteException e){
            // The cursor is closed here only if rawQuery had returned one before the exception.
            if (cursor != null) {
                cursor.close();
            }
            offlineData.close();
            api.getACManufacturer(manufacturer_id).enqueue(new CallbackAdapter<EPGACManufacturer>(callback));
        }
    }

    /**
     * Same name-to-id map as getTVManufacturers, for AC manufacturers; here an SQLiteException
     * during the offline read also moves to the backend, using the same array-to-map conversion as
     * the no-database case.
     */
    public void getACManufacturers(final Callback<HashMap<String, Integer>> callback) {
        SQLiteDatabase offlineData = null;
        synchronized (this) {
            offlineData = this.offlineData;
            if (offlineData == null) {
                api.getACManufacturers().enqueue(new retrofit2.Callback<ACManufacturer[]>() {
                    @Override
                    public void onFailure(Call<ACManufacturer[]> call, Throwable t) {
                        callback.failure(RetrofitError.error(t));
                    }

                    @Override
                    public void onResponse(Call<ACManufacturer[]> call, retrofit2.Response<ACManufacturer[]> response) {
                        if (!response.raw().isSuccessful()) {
                            callback.failure(RetrofitError.error(response));
                        } else {
                            HashMap<String, Integer> out = new HashMap<>();
                            for (ACManufacturer manufacturer : response.body()) {
                                out.put(manufacturer.name, manufacturer.id);
                            }
                            callback.success(out, response);
                        }
                    }
                });
                return;
            }
            offlineData.acquireReference();
        }
        final HashMap<String, Integer> out = new HashMap<String, Integer>();

        try {
            Cursor cursor = offlineData.rawQuery("SELECT id, name from ac_manufacturers", null);

            while(cursor.moveToNext()){
                Integer id = cursor.getInt(0);
                out.put(cursor.getString(1), id);
            }
            cursor.close();
            offlineData.close();
            SensySDK.post(new Runnable() {
                @Override
                public void run() {
                    callback.success(out, null);
                }
            });
        } catch (SQLiteException e) {
            // The reference is released before the network request, which never uses the database.
            offlineData.close();
            api.getACManufacturers().enqueue(new retrofit2.Callback<ACManufacturer[]>() {
                @Override
                public void onFailure(Call<ACManufacturer[]> call, Throwable t) {
                    callback.failure(RetrofitError.error(t));
                }

                @Override
                public void onResponse(Call<ACManufacturer[]> call, retrofit2.Response<ACManufacturer[]> response) {
                    if (!response.raw().isSuccessful()) {
                        callback.failure(RetrofitError.error(response));
                    } else {
                        HashMap<String, Integer> out = new HashMap<>();
                        for (ACManufacturer manufacturer : response.body()) {
                            out.put(manufacturer.name, manufacturer.id);
                        }
                        callback.success(out, response);
                    }
                }
            });
        }
    }

    /**
     * Builds an AC remote description: the ac_remotes row, its protocol, its default speed,
     * direction and swing options, its key codes with optional per-key protocols, and its modes
     * with the options each mode allows. Any SQLiteException along the way discards the partial
     * object and asks the backend instead.
     */
    public void getACRemoteControlData(String remote,
                                       final Callback<ACRemoteControlData> callback) {
        SQLiteDatabase offlineData = null;
        synchronized (this) {
            offlineData = this.offlineData;
            if (offlineData == null) {
                api.getACRemoteControlData(remote).enqueue(new CallbackAdapter<ACRemoteControlData>(callback));
                return;
            }
            offlineData.acquireReference();
        }

        final ACRemoteControlData acRemoteControlData = new ACRemoteControlData();
        ArrayList<ACRemoteControlData> out = new ArrayList<ACRemoteControlData>();

        // Child Attributes of ACRemoteControlData Model
        int protocolId = 0;
        // These ids point into other tables and stay 0 when no ac_remotes row matched.
        int defaultSpeedId = 0;
        int defaultDirectionId = 0;
        int defaultSwingId = 0;
        RemoteProtocolInfo protocolInfoData = new RemoteProtocolInfo();
        RemoteACSpeed defaultSpeedData = new RemoteACSpeed();
        RemoteACDirection defaultDirectionData = new RemoteACDirection();
        RemoteACSwing defaultSwingData = new RemoteACSwing();

        String query = "SELECT id, name, length, gap, protocol_id, global_swing_allowed, is_direction_hardcoded," +
                " is_speed_hardcoded, is_swing_hardcoded, is_power_hardcoded, is_power_on_different, b_rule, c_rule, d_rule, e_rule, f_rule," +
                " default_temperature, default_speed_id, default_swing_id, default_direction_id from ac_remotes " +
                " where id = ?";

        Cursor keyCursor = null;
        Cursor remoteACModesCursor = null;
        try {
            // remote is bound as a query argument; the later queries build their where clauses
            // from int ids with Integer.toString.
            Cursor cursor = offlineData.rawQuery(query, new String[]{remote.toString()});
            // With several rows for the id the last one's values win.
            while (cursor.moveToNext()) {
                acRemoteControlData.id = cursor.getInt(0);
                acRemoteControlData.name = cursor.getString(1);
                acRemoteControlData.length = cursor.getInt(2);
                acRemoteControlData.gap = cursor.getInt(3);
                protocolId = cursor.getInt(4);
                acRemoteControlData.globalSwingAllowed = cursor.getInt(5) != 0;
                acRemoteControlData.isDirectionHardcoded = cursor.getInt(6) != 0;
                acRemoteControlData.isSpeedHardcoded = cursor.getInt(7) != 0;
                acRemoteControlData.isSwingHardcoded = cursor.getInt(8) != 0;
                acRemoteControlData.isPowerHardcoded = cursor.getInt(9) != 0;
                acRemoteControlData.isPowerOnDifferent = cursor.getInt(10) != 0;
                acRemoteControlData.bRule = cursor.getString(11);
                acRemoteControlData.cRule = cursor.getString(12);
                acRemoteControlData.dRule = cursor.getString(13);
                acRemoteControlData.eRule = cursor.getString(14);
                acRemoteControlData.fRule = cursor.getString(15);
                acRemoteControlData.defaultTemperature = cursor.getInt(16);
                defaultSpeedId = cursor.getInt(17);
                defaultSwingId = cursor.getInt(18);
                defaultDirectionId = cursor.getInt(19);
            }
            cursor.close();

            // Getting protocolInfo
            protocolInfoData = new RemoteProtocolInfo();
            // A missing protocol row leaves the fresh RemoteProtocolInfo with its default fields,
            // and it is attached below all the same.
            Cursor protocolInfoCursor = offlineData.rawQuery("SELECT id, title, irp_notation, program from remote_protocols " +
                    " where id = " + Integer.toString(protocolId), null);

            while (protocolInfoCursor.moveToNext()) {
                protocolInfoData.id = protocolInfoCursor.getInt(0);
                protocolInfoData.title = protocolInfoCursor.getString(1);
                protocolInfoData.irpNotation = protocolInfoCursor.getString(2);
                protocolInfoData.program = protocolInfoCursor.getString(3);
            }
            protocolInfoCursor.close();

            // Getting acSpeedOptions
            defaultSpeedData = new RemoteACSpeed();
            Cursor acSpeedOptionCursor = offlineData.rawQuery("SELECT id, title from ac_speed_options " +
                    " where id = " + Integer.toString(defaultSpeedId), null);

            while (acSpeedOptionCursor.moveToNext()) {
                defaultSpeedData.id = acSpeedOptionCursor.getInt(0);
                defaultSpeedData.title = acSpeedOptionCursor.getString(1);
            }
            acSpeedOptionCursor.close();

            // Getting acDirectionOptions
            defaultDirectionData = new RemoteACDirection();
            Cursor acDirectionOptionCursor = offlineData.rawQuery("SELECT id, title from ac_direction_options " +
                    " where id = " + Integer.toString(defaultDirectionId), null);

            while (acDirectionOptionCursor.moveToNext()) {
                defaultDirectionData.id = acDirectionOptionCursor.getInt(0);
                defaultDirectionData.title = acDirectionOptionCursor.getString(1);
            }
            acDirectionOptionCursor.close();

            // Getting acSwingOptions
            defaultSwingData = new RemoteACSwing();
            Cursor acSwingOptionCursor = offlineData.rawQuery("SELECT id, title from ac_swing_options " +
                    " where id = " + Integer.toString(defaultSwingId), null);

            while (acSwingOptionCursor.moveToNext()) {
                defaultSwingData.id = acSwingOptionCursor.getInt(0);
                defaultSwingData.title = acSwingOptionCursor.getString(1);
            }
            acSwingOptionCursor.close();

            // All four sub-objects are attached even when their lookup found no row.
            acRemoteControlData.protocolInfo = protocolInfoData;
            acRemoteControlData.defaultSpeed = defaultSpeedData;
            acRemoteControlData.defaultDirection = defaultDirectionData;
            acRemoteControlData.defaultSwing = defaultSwingData;

            // Keys are fetched by the id read from ac_remotes, not by the remote argument.
            keyCursor = offlineData.rawQuery("SELECT key, code, protocol from ac_key_codes " +
                    " where remote_id = " + Integer.toString(acRemoteControlData.id), null);

            while(keyCursor.moveToNext()){
                int key = keyCursor.getInt(0);
                if (acKeyMap.containsKey(key)) {
                    acRemoteControlData.keys.put(acKeyMap.get(keyCursor.getInt(0)), keyCursor.getString(1));
                    // A key row with a non-NULL protocol gets its own RemoteProtocolInfo in
                    // keyProtocols under the same key name it has in keys; NULL leaves that key
                    // without an entry.
                    if (!keyCursor.isNull(2)) {
                        int protocol = keyCursor.getInt(2);
                        RemoteProtocolInfo protocolData = new RemoteProtocolInfo();
                        Cursor acKeyProtocolCursor = offlineData.rawQuery("SELECT id, title, irp_notation, program from remote_protocols " +
                                " where id = " + Integer.toString(protocol), null);
                        while (acKeyProtocolCursor.moveToNext()) {
                            protocolData.id = acKeyProtocolCursor.getInt(0);
                            protocolData.title = acKeyProtocolCursor.getString(1);
                            protocolData.irpNotation = acKeyProtocolCursor.getString(2);
                            protocolData.program = acKeyProtocolCursor.getString(3);
                        }
                        acKeyProtocolCursor.close();
                        acRemoteControlData.keyProtocols.put(acKeyMap.get(key), protocolData);
                    }
                }
            }
            keyCursor.close();

            ArrayList<RemoteACMode> remoteACModeArrayList = new ArrayList<>();
            remoteACModesCursor = offlineData.rawQuery("SELECT id, mode_display, is_default, temp_allowed, min_temp, max_temp," +
                    " speed_allowed, direction_allowed, swing_allowed from ac_modes " +
                    " where remote_id = " + Integer.toString(acRemoteControlData.id), null);

            // Each mode costs three more queries, reading its allowed speed, direction and swing
            // options through the association tables.
            while(remoteACModesCursor.moveToNext()) {
                RemoteACMode remoteACMode = new RemoteACMode();
                int id = remoteACModesCursor.getInt(0);
                remoteACMode.mode = remoteACModesCursor.getString(1);
                remoteACMode.isDefault = remoteACModesCursor.getInt(2) != 0;
                remoteACMode.tempAllowed = remoteACModesCursor.getInt(3) != 0;
                remoteACMode.minTemp = remoteACModesCursor.getInt(4);
                remoteACMode.maxTemp = remoteACModesCursor.getInt(5);
                remoteACMode.speedAllowed = remoteACModesCursor.getInt(6) != 0;
                remoteACMode.directionAllowed = remoteACModesCursor.getInt(7) != 0;
                remoteACMode.swingAllowed = remoteACModesCursor.getInt(8) != 0;

                Cursor acModeSpeedOptionCursor = offlineData.rawQuery("SELECT ac_speed_options.id, ac_speed_options.title " +
                        "from ac_speed_options inner join speed_options_association on ac_speed_options.id = " +
                        "speed_options_association.ac_speed_options_id " +
                        "where speed_options_association.ac_modes_id = " + Integer.toString(id), null);

                while (acModeSpeedOptionCursor.moveToNext()) {
                    RemoteACSpeed defSpeed = new RemoteACSpeed();
                    defSpeed.id = acModeSpeedOptionCursor.getInt(0);
                    defSpeed.title = acModeSpeedOptionCursor.getString(1);
                    remoteACMode.speeds.add(defSpeed);
                }
                acModeSpeedOptionCursor.close();

                Cursor acModeDirectionOptionCursor = offlineData.rawQuery("SELECT ac_direction_options.id, ac_direction_options.title " +
                        "from ac_direction_options inner join direction_options_association on ac_direction_options.id = " +
                        "direction_options_association.ac_direction_options_id where direction_options_association.ac_modes_id " +
                        "= " + Integer.toString(id), null);

                while (acModeDirectionOptionCursor.moveToNext()) {
                    RemoteACDirection defDirection = new RemoteACDirection();
                    defDirection.id = acModeDirectionOptionCursor.getInt(0);
                    defDirection.title = acModeDirectionOptionCursor.getString(1);
                    remoteACMode.directions.add(defDirection);
                }
                acModeDirectionOptionCursor.close();

                Cursor acModeSwingOptionCursor = offlineData.rawQuery("SELECT ac_swing_options.id, ac_swing_options.title " +
                        "from ac_swing_options inner join swing_options_association on ac_swing_options.id = " +
                        "swing_options_association.ac_swing_options_id where swing_options_association.ac_modes_id " +
                        "= " + Integer.toString(id), null);

                while (acModeSwingOptionCursor.moveToNext()) {
                    RemoteACSwing defSwing = new RemoteACSwing();
                    defSwing.id = acModeSwingOptionCursor.getInt(0);
                    defSwing.title = acModeSwingOptionCursor.getString(1);
                    remoteACMode.swings.add(defSwing);
                }
                acModeSwingOptionCursor.close();

                remoteACModeArrayList.add(remoteACMode);
            }
            remoteACModesCursor.close();

            // Modes are appended in the order the query returned them.
            for (RemoteACMode remoteACMode : remoteACModeArrayList) {
                acRemoteControlData.modes.add(remoteACMode);
            }

            SensySDK.post(new Runnable() {
                @Override
                public void run() {
                    callback.success(acRemoteControlData, null);
                }
            });
            offlineData.close();
        } catch (SQLiteException e) {
            if (keyCursor != null) {
                keyCursor.close();
            }
            if (remoteACModesCursor != null) {
                remoteACModesCursor.close();
            }
            offlineData.close();
            api.getACRemoteControlData(remote).enqueue(new CallbackAdapter<ACRemoteControlData>(callback));
        }
    }

    /**
     * Synchronous: returns the distinct ids of regions with type other than 1 that list any of the
     * given provider slugs, or an empty set when no database is open. An empty slug set produces
     * in (), which SQLite accepts and matches nothing, so the result is empty.
     */
    public HashSet<Integer> resolveToRegions(HashSet<String> provider_slugs) {
        HashSet<Integer> out = new HashSet<Integer>();

        SQLiteDatabase offlineData = null;
        synchronized (this) {
            offlineData = this.offlineData;
            if (offlineData == null) {
                return out;
            }
            offlineData.acquireReference();
        }
        StringBuilder headQuery = new StringBuilder();
        headQuery.append("SELECT DISTINCT regions.id from region_providers, providers, regions " +
                "where regions.id = region_providers.region_id and  regions.type <> 1 and providers.id = region_providers.provider_id and providers.slug in (");
        boolean first = true;
        for (String slug : provider_slugs) {
            if (!first) {
                headQuery.append(",");
            } else {
                first = false;
            }
            // Each slug is quoted by sqlEscapeString, which doubles single quotes: slugs a and b'c
            // give in ('a','b''c'); String.valueOf turns a null element into the text null.
            headQuery.append(DatabaseUtils.sqlEscapeString(String.valueOf(slug)));
        }
        headQuery.append(")");

        Cursor cursor = offlineData.rawQuery(headQuery.toString(), null);
        while (cursor.moveToNext()) {
            out.add(cursor.getInt(0));
        }
        cursor.close();

        offlineData.close();
        return out;
    }

    /**
     * Synchronous brand lookup: returns null both when no database is open and when the id has no
     * row, and otherwise wraps the first row in a TVProviderBrand.
     */
    public TVProviderBrand getBrand(int brandId) {
        SQLiteDatabase offlineData = null;
        synchronized (this) {
            offlineData = this.offlineData;
            if (offlineData == null) {
                return null;
            }
            offlineData.acquireReference();
        }
        Cursor brandCursor = offlineData.query("provider_brands",
                new String[]{"id", "title", "is_dth", "group_id"},
                "id = ?", new String[]{Integer.toString(brandId)},
                null, null, null, null);
        if (brandCursor.moveToNext()) {
            EPGTVProviderBrand brand = new EPGTVProviderBrand();
            brand.id = brandCursor.getInt(0);
            brand.title = brandCursor.getString(1);
            brand.isDth = (brandCursor.getInt(2) == 1);
            brand.providerGroup = brandCursor.getInt(3);
            brandCursor.close();
            offlineData.close();
            return new TVProviderBrand(brand);
        } else {
            brandCursor.close();
            offlineData.close();
            return null;
        }
    }

    /**
     * Synchronous: returns up to limit channels from the channels table in query order, skipping
     * any whose language or genre is null on the Channel. A limit of 0 or less still returns one
     * channel when any qualifies, because the size check runs only after an add.
     */
    public ArrayList<Channel> getChannels(int limit) {
        SQLiteDatabase offlineData;
        synchronized (this) {
            offlineData = this.offlineData;
            if (offlineData == null) {
                return new ArrayList<>();
            }
            offlineData.acquireReference();
        }

        ArrayList<Channel> channels = new ArrayList<>();
        Cursor cursor = offlineData.rawQuery("Select channels.id, channels.name, channels.slug, channels.image, channels.language, channels.genre from channels",
                new String[0]);
        while (cursor.moveToNext()) {
            EPGChannel epgChannel = new EPGChannel();
            epgChannel.id = cursor.getInt(0);
            epgChannel.name = cursor.getString(1);
            epgChannel.slug = cursor.getString(2);
            epgChannel.image = cursor.getString(3);
            epgChannel.language = cursor.getString(4);
            epgChannel.genre = cursor.getString(5);
            epgChannel.showingAd = false;
            epgChannel.isFavourite = false;
            Channel channel = new Channel(epgChannel);
            // The filter reads the Channel fields rather than the raw columns, so the Channel
            // constructor's handling of them decides which rows are kept.
            if (channel.language != null && channel.genre != null) {
                channels.add(channel);
                if (channels.size() >= limit) {
                    // We have enough
                    break;
                }
            }
        }
        cursor.close();
        offlineData.close();

        return channels;
    }

    /**
     * Cache file name for a regional download; region 3 at version 42 gives lcndb-r3-v42.db.
     */
    private static String generateDownloadFilename(int dataVersion, int region) {
        return "lcndb-r" + Integer.toString(region) + "-v" + Integer.toString(dataVersion) + ".db";
    }

    private static String generateDownloadURL(int dataVersion) {
        return SensySDK.STATIC_ROOT + "/lcndata/lcndb-v" + Integer.toString(dataVersion) + ".db";
    }

    /**
     * The regional URL has no dash between region and version: region 3 at version 42 gives
     * /lcndata/regional/lcndb-r3v42.db under STATIC_ROOT.
     */
    private static String generateDownloadURL(int dataVersion, int region) {
        return SensySDK.STATIC_ROOT + "/lcndata/regional/lcndb-r" + Integer.toString(region) + "v" + Integer.toString(dataVersion) + ".db";
    }

    /**
     * Blocking network and disk work, so it must run off the main thread. Downloads the regional
     * file for the loaded data version into the cache directory and checks it opens, then closes
     * the served database, reopens its file read-write, copies region.raw_channel_mapping into
     * provider_channels and reopens it read-only. Returns true only when every step and the final
     * integrity check pass; a failure after the download leaves the store without a database, so
     * lookups use the backend until another database is installed.
     */
    public boolean importRegion(int region) {
        SQLiteDatabase offlineData = null;
        int dataVersion = 0;

        synchronized (this) {
            offlineData = this.offlineData;
            if (offlineData == null) {
                return false;
            }
            // The version is captured together with the handle so the regional file requested
            // matches the data it is merged into.
            dataVersion = this.dataVersion;
            offlineData.acquireReference();
        }

        String uri = generateDownloadURL(dataVersion, region);
        File dbFile = new File(SensySDK.getContext().getCacheDir(), generateDownloadFilename(dataVersion, region));

        final Request request = new Request.Builder()
                .url(uri)
                .build();
        try {
            Response response = okHttpClient.newCall(request).execute();
            if (response != null && response.code() == 200) {
                saveBody(response, dbFile);
            } else {
                if (response != null) {
                    response.body().close();
                }
                offlineData.close();
                return false;
            }
        } catch (IOException ie) {
            offlineData.close();
            return false;
        }

        final SQLiteDatabase newData = tryOpenDatabase(new File(dbFile.getAbsolutePath()));
        if (newData == null) {
            offlineData.close();
            // Downloaded region data was not correct
            return false;
        }

        // The regional file is only validated here; it is attached by its path later.
        newData.close();

        // Path of the served file; the merge writes into this same file.
        String path = offlineData.getPath();

        // Both the acquired reference and the store's own one are dropped, so no read-only handle
        // stays open while the file is written; meanwhile readers see null and go to the backend.
        synchronized (this) {
            offlineData.close();

            if (this.offlineData != null) {
                this.offlineData.close();
                this.offlineData = null;
            }

            offlineData = null;
        }

        boolean success = false;
        SQLiteDatabase writableOfflineData = null;
        try {
            writableOfflineData = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
            // ATTACH exposes the regional tables as region.* on this connection so one statement
            // can copy across files; insert or replace deletes any provider_channels row that
            // conflicts on a unique constraint before inserting the new one.
            String sql = "ATTACH Database ? as region";
            writableOfflineData.execSQL(sql, new String[]{dbFile.getAbsolutePath()});
            sql = "insert or replace into main.provider_channels (provider_id, channel_id, key, user_id) select provider_id, channel_id, key, user_id from region.raw_channel_mapping";
            writableOfflineData.execSQL(sql);
            sql = "DETACH Database region";
            writableOfflineData.execSQL(sql);
            writableOfflineData.close();
            LOGGER.info("Installed regional LCN data for region: " + region);
            // Reopened read-only to be served as before; it becomes this.offlineData only at the
            // end, under the lock.
            offlineData = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
            try {
                if (!offlineData.isDatabaseIntegrityOk()) {
                    LOGGER.error("Failed Integrity check of the db.");
                    offlineData.close();
                    return false;
                }
                success = true;
            } catch (Exception e) {
                // Integrity check failed, the cleanup below discards the db
                success = false;
            }
        } catch(Exception e) {
            // Failed to install the new DB
            if (writableOfflineData != null && writableOfflineData.isOpen()) {
                writableOfflineData.close();
            }
            success = false;
        }

        // On failure any handle opened here is closed and the store keeps no database; on success
        // the reopened handle is published.
        synchronized (this) {
            if (!success) {
                if (offlineData != null) {
                    offlineData.close();
                }
                if (this.offlineData != null) {
                    this.offlineData.close();
                    this.offlineData = null;
                }
            } else {
                this.offlineData = offlineData;
            }
        }
        return success;
    }

    /**
     * Drops the store's own reference; readers still holding one finish their queries normally.
     * isClosed is set only when a database was open, and once set it blocks new syncs and makes a
     * pending swap discard its download.
     */
    public void close() {
        synchronized (this) {
            if (offlineData != null) {
                offlineData.close();
                offlineData = null;
                isClosed = true;
            }
        }
    }
}
