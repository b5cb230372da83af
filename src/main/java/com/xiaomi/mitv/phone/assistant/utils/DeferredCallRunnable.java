/*
 * Captures the six arguments of a play request so the request can be sent whenever run is called,
 * on whatever thread runs it. run forwards the stored values unchanged to
 * VideoUtil.sendPlayHttpRequest.
 */
package com.xiaomi.mitv.phone.assistant.utils;

final class DeferredCallRunnable implements Runnable {
    private final long mediaId;
    private final int ci;
    private final String name;
    private final int source;
    private final String cpOrIntent;
    private final String category;

    /**
     * The constructor is private, so instances come only from the static factories, and every
     * field is final, so the request is fixed at creation.
     */
    private DeferredCallRunnable(long mediaId, int ci, String name, int source, String cpOrIntent, String category) {
        this.mediaId = mediaId;
        this.ci = ci;
        this.name = name;
        this.source = source;
        this.cpOrIntent = cpOrIntent;
        this.category = category;
    }

    public static Runnable create(long mediaId, int ci, String name, int source, String cpOrIntent, String category) {
        return new DeferredCallRunnable(mediaId, ci, name, source, cpOrIntent, category);
    }

    private static Runnable createInternal(long mediaId, int ci, String name, int source, String cpOrIntent, String category) {
        return new DeferredCallRunnable(mediaId, ci, name, source, cpOrIntent, category);
    }

    @Override
    public final void run() {
        // The request is made on the thread that invokes run.
        VideoUtil.sendPlayHttpRequest(mediaId, ci, name, source, cpOrIntent, category );
    }
}
