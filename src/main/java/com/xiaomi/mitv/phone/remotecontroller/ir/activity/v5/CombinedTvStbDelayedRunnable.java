/*
 * Runnable that calls selectPage on the stored CombinedTvStbActivity when run, using the index
 * fixed by create. Nothing changes until run is called.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5;

final class CombinedTvStbDelayedRunnable implements Runnable {
    private final CombinedTvStbActivity activity;

    /**
     * Page position handed unchanged to selectPage.
     */
    private final int index;

    private CombinedTvStbDelayedRunnable(CombinedTvStbActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    public static Runnable create(CombinedTvStbActivity activity, int index) {
        return new CombinedTvStbDelayedRunnable(activity, index);
    }

    @Override
    public final void run() {
        this.activity.selectPage(this.index);
    }
}
