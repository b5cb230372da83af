package com.xiaomi.mitv.phone.remotecontroller.ir.pruning;

import android.view.View;


/**
 * Every click calls sendTvAv on the activity given at construction. The
 * clicked view is ignored, and the activity reference is never replaced.
 */
final class TvAvClickListener  implements View.OnClickListener {
    private final TVRCTestActivity activity;

    private TvAvClickListener(TVRCTestActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener newInstance(TVRCTestActivity activity) {
        return new TvAvClickListener(activity);
    }

    static View.OnClickListener create(TVRCTestActivity activity) {
        return new TvAvClickListener(activity);
    }

    @Override
    public final void onClick(View view) {
        activity.sendTvAv();
    }
}
