package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.loader;

import android.content.Context;
import android.content.Loader;

/** A loader that keeps the last data delivered to it and hands it to its client again on each start. */
public class DataLoader<T> extends Loader<T> {
    private T data;

    public DataLoader(Context context) {
        super(context);
    }

    @Override
    public void deliverResult(T data) {
        this.data = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (data != null) {
            deliverResult(data);
        }
    }
}
