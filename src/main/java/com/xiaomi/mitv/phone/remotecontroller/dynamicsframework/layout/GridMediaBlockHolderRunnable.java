package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout;

/**
 * Wraps a holder so GridMediaBlockViewHolder.access$4000 can run later as a Runnable. The holder
 * stays referenced for as long as this object is.
 */
final class GridMediaBlockHolderRunnable implements Runnable {
    public static Runnable create(GridMediaBlockView.GridMediaBlockViewHolder holder) {
        return createCopy(holder);
    }

    private final GridMediaBlockView.GridMediaBlockViewHolder holder;

    private GridMediaBlockHolderRunnable(GridMediaBlockView.GridMediaBlockViewHolder holder) {
        this.holder = holder;
    }

    @Override
    final public void run() {
        GridMediaBlockView.GridMediaBlockViewHolder.access$4000(holder);
    }
    private static Runnable createCopy(GridMediaBlockView.GridMediaBlockViewHolder holder) {
        return new GridMediaBlockHolderRunnable(holder);
    }
}
