/*
 * Base class for running a database operation on an AsyncTask background thread. doInBackground
 * opens the readable or writable database chosen by isReadOnly, runs computeResult, and closes the
 * handle. onPostExecute then calls onSuccess on the main thread when a callback was given. The
 * handle is not passed to computeResult.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.database.internal;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.xiaomi.mitv.phone.remotecontroller.common.database.DatabaseCallback;
import com.xiaomi.mitv.phone.remotecontroller.common.database.DatabaseSource;

/**
 * 异步数据库操作
 */
public abstract class DbAsyncTask extends AsyncTask<Void, Void, Object> {

    /**
     * Provides the handle opened before computeResult runs.
     */
    private DatabaseSource source;

    /**
     * May be null, in which case completion is not reported.
     */
    private DatabaseCallback callback;


    /**
     * Because the only constructor is private, any subclass must be declared inside this class.
     */
    private DbAsyncTask(DatabaseSource source, DatabaseCallback callback) {
        this.source = source;
        this.callback = callback;
    }

    private Object runTask() {
        SQLiteDatabase db = isReadOnly() ? source.getReadableDatabase() : source.getWritableDatabase();
        Object result = computeResult();
        db.close();

        return result;
    }

    private DatabaseCallback getCallback() {
        return callback;
    }

    /**
     * 设置读写方式
     *
     * @return true 时以只读方式打开数据库
     */
    protected abstract boolean isReadOnly();

    /**
     * 数据库操作
     *
     * @return 操作结果
     */
    protected abstract Object computeResult();

    @Override
    protected Object doInBackground(Void... params) {
        SQLiteDatabase db = isReadOnly() ? source.getReadableDatabase() : source.getWritableDatabase();
        Object result = computeResult();
        db.close();

        return result;
    }

    /**
     * onSuccess is called whatever computeResult returned, including null.
     */
    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);

        if (callback != null) {
            callback.onSuccess();
        }
    }
}
