package com.xiaomi.mitv.phone.remotecontroller;

/**
 * Tells which quadrant around an origin a touch point lies in: 0 left-top, 1 right-top,
 * 2 right-bottom, 3 left-bottom.
 */
public class SwipeDetector {
    private float originX;
    private float originY;

    public void setOrigin(float x, float y) {
        originX = x;
        originY = y;
    }

    public int quadrantOf(float x, float y) {
        if (x < originX) {
            return y < originY ? 0 : 3;
        }
        return y < originY ? 1 : 2;
    }
}
