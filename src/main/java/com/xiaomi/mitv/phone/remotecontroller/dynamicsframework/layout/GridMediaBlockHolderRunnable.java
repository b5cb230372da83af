package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout;

/**
 * Wraps a media cell so its loadImageSafely can run later as a Runnable. The cell
 * stays referenced for as long as this object is.
 */
final class GridMediaBlockHolderRunnable implements Runnable {
    public static Runnable create(GridMediaBlockViewForSquare.MediaItemView holder) {
        return createCopy(holder);
    }

    private final GridMediaBlockViewForSquare.MediaItemView holder;

    private GridMediaBlockHolderRunnable(GridMediaBlockViewForSquare.MediaItemView holder) {
        this.holder = holder;
    }

    @Override
    final public void run() {
        holder.loadImageSafely();
    }
    private static Runnable createCopy(GridMediaBlockViewForSquare.MediaItemView holder) {
        return new GridMediaBlockHolderRunnable(holder);
    }
}
