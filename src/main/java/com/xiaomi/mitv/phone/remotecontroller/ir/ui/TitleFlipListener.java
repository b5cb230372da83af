/*
 * Adapts a flip animation's progress callbacks to a touchpad panel so that the panel's title can
 * follow the animation, with one listener per title name.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.ui;

import com.xiaomi.mitv.phone.remotecontroller.common.ui.flip.FlipAnimation.FlipListener;


/**
 * Forwards each flip progress value to MiBoxTouchpadUi.setTitleIfVisible, together with the name fixed
 * at construction.
 */
final class TitleFlipListener implements FlipListener {
    private final MiBoxTouchpadUi owner;
    /**
     * Fixed for the life of the listener, so every progress update from one animation carries the
     * same name.
     */
    private final String name;

    TitleFlipListener(MiBoxTouchpadUi miBoxTouchpadUi, String name) {
        this.owner = miBoxTouchpadUi;
        this.name = name;
    }

    private static FlipListener create(MiBoxTouchpadUi miBoxTouchpadUi, String name) {
        return new TitleFlipListener(miBoxTouchpadUi, name);
    }

    private static FlipListener newInstance(MiBoxTouchpadUi miBoxTouchpadUi, String name) {
        return new TitleFlipListener(miBoxTouchpadUi, name);
    }

    @Override
    public final void onProgress(float progress) {
        // The progress value is passed through unchanged; any range check is left to
        // setTitleIfVisible.
        this.owner.setTitleIfVisible(this.name, progress);
    }
}
