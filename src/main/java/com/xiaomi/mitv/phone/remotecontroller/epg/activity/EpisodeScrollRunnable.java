package com.xiaomi.mitv.phone.remotecontroller.epg.activity;

/**
 * Defers scrollToTab(index, flag) on the episode screen (the title strip to the selected range); both
 * values are captured at creation, not read when the task runs.
 */
final class EpisodeScrollRunnable implements Runnable {

    private final EPGEpisodeActivity activity;
    private final boolean            flag;
    private final int                index;

    private EpisodeScrollRunnable(EPGEpisodeActivity activity, int index, boolean flag) {
        this.activity = activity;
        this.index = index;
        this.flag = flag;
    }

    public static Runnable create(EPGEpisodeActivity activity, int index, boolean flag) {
        return new EpisodeScrollRunnable(activity, index, flag);
    }

    @Override
    public void run() {
        this.activity.scrollToTab(this.index, this.flag);
    }

}
