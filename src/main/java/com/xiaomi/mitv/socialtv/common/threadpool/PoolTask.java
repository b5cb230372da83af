/*
 * Base for work run by the thread pool: a Callable that produces a String. Its key joins the
 * creation time in milliseconds with a random long. Its result stays null until the private setter
 * fills it.
 */
package com.xiaomi.mitv.socialtv.common.threadpool;

import java.util.Random;
import java.util.concurrent.Callable;

public abstract class PoolTask implements Callable<String> {

    public abstract interface TaskListener {
        public abstract void onComplete();
    }

    private TaskListener pool;
    protected String taskKey = "" + System.currentTimeMillis() + new Random().nextLong();
    protected String result = null;

    private void setPool(TaskListener listener) {
        pool = listener;
    }

    private void setResult(String result) {
        this.result = result;
    }

    private TaskListener getPool() {
        return pool;
    }

    public final String getTaskKey() {
        return taskKey;
    }

    public final String getResult() {
        return result;
    }

}
