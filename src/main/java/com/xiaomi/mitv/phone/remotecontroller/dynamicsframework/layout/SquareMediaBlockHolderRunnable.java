package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout;

/**
 * Wraps a MediaItemView so its loadImageSafely can run later as a Runnable. The holder stays
 * referenced for as long as this object is.
 */
final class SquareMediaBlockHolderRunnable implements Runnable {
    public static Runnable create(GridMediaBlockViewForSquare.MediaItemView holder) {
        return createCopy(holder);
    }

    private final GridMediaBlockViewForSquare.MediaItemView holder;

    private SquareMediaBlockHolderRunnable(GridMediaBlockViewForSquare.MediaItemView holder) {
        this.holder = holder;
    }

    @Override
    final public void run() {
        holder.loadImageSafely();
    }
    private static Runnable createCopy(GridMediaBlockViewForSquare.MediaItemView holder) {
        return new SquareMediaBlockHolderRunnable(holder);
    }
}
