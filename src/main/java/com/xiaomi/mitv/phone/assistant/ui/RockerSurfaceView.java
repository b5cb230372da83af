/*
 * Draws an on-screen joystick on a SurfaceView and sends its position as an "abs-xy:X:Y" control
 * message over TCP. surfaceCreated reads sizes from resources, decodes the bitmaps and starts a
 * thread that redraws about every 50 ms until surfaceDestroyed clears running and joins it.
 * onTouchEvent moves the knob (smallX, smallY) toward the finger, no farther than rockerRadius
 * from the centre, and snaps it back on release. Each position change maps to X and Y from 1 to
 * 255, with 128 at rest, and is posted to the handler given in init; before init nothing is sent.
 */
package com.xiaomi.mitv.phone.assistant.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.milink.udt.api.TransmitManager;
import com.xiaomi.milink.udt.api.UDTClient;
import com.xiaomi.mitv.phone.remotecontroller.milink.activity.MilinkActivity;

public class RockerSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    private static final String TAG = "RockerSurfaceView";
    TransmitManager transmitManager;
    UDTClient udtClient;

    private Handler handler;

    private SurfaceHolder holder;
    private Canvas canvas;
    /**
     * Written by the UI thread in the surface callbacks and read by the drawing thread, hence
     * volatile.
     */
    private volatile boolean running;
    private Thread thread;
    private Paint paint;
    /**
     * Placeholder pixels; surfaceCreated replaces the centre, the radii and the knob positions
     * with resource dimensions.
     */
    private int centerX = 300;
    private int centerY = 300;
    /**
     * rockerRadius limits how far the knob travels and scales the sent value; outerRadius is the
     * drawn circle; smallRadius offsets the knob bitmap.
     */
    private int rockerRadius = 116;
    private float smallX = 300;
    private float smallY = 300;
    private float smallRadius = 203.5f;
    /**
     * Knob position last sent; a touch that leaves the knob here sends nothing.
     */
    private float lastX = 300;
    private float lastY = 300;
    private int outerRadius = 300;
    Rect backgroundRect;
    Rect circleRect;
    int toggle = 19;
    final int initialValue = 19;

    Bitmap backgroundBitmap;
    Bitmap pressedBitmap;
    Bitmap normalBitmap;
    /**
     * Last computed axis values, 128 at rest.
     */
    int absX = 0;
    int absY = 0;

    protected MilinkActivity activity;


    public RockerSurfaceView(Context context) {
        super(context);

        setKeepScreenOn(true);
        holder = getHolder();
        holder.addCallback(this);
        paint = new Paint();
        paint.setAntiAlias(true);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public RockerSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setKeepScreenOn(true);
        holder = getHolder();
        holder.addCallback(this);
        paint = new Paint();
        paint.setAntiAlias(true);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }


    public RockerSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setKeepScreenOn(true);
        holder = getHolder();
        holder.addCallback(this);
        paint = new Paint();
        paint.setAntiAlias(true);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /**
     * Angle in radians from p1 to p2 in screen coordinates, where y grows downward. acos gives 0
     * to π from the x offset over the distance, and the sign turns negative when p2 lies above p1.
     * Example: p1 (300,300) and p2 (300,100) give acos(0) = π/2, negated to -π/2, which
     * setSmallPosition turns into a point straight up. The caller uses it only when the touch is
     * at least rockerRadius away.
     */
    private static double angleOf(float p1x, float p1y, float p2x, float p2y) {
        float xDiff = p2x - p1x;
        float yDiff = p1y - p2y;
        float v = (float) Math.acos(xDiff / (float) Math.sqrt(Math.pow(xDiff, 2) + Math.pow(yDiff, 2)));
        return p2y < p1y ? -v : v;
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {

        // Sizes come from resources here, not in the constructors; the knob and the last-sent
        // position both start at the centre.
        centerX = getResources().getDimensionPixelSize(R.dimen.gamepad_joystick_circle_center_x);
        centerY = getResources().getDimensionPixelSize(R.dimen.gamepad_joystick_circle_center_y);
        smallX = centerX;
        smallY = centerY;
        lastX = centerX;
        lastY = centerY;
        outerRadius = getResources().getDimensionPixelSize(R.dimen.gamepad_joystick_rocker2_r);
        rockerRadius = getResources().getDimensionPixelSize(R.dimen.gamepad_joystick_rocker_r);
        smallRadius = getResources().getDimension(R.dimen.gamepad_joystick_small_rocker_r);
        thread = new Thread(this);
        running = true;
        thread.start();
        pressedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_game_pressed);
        normalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_game_normal);
        backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_game);

        new StringBuilder().append("mGameNormalBmp width:").append(normalBitmap.getWidth()).append(" height:").append(normalBitmap.getHeight());
        new StringBuilder().append("mGamePressedBmp width:").append(pressedBitmap.getWidth()).append(" height:").append(pressedBitmap.getHeight());

        backgroundRect = new Rect(0, 0, backgroundBitmap.getWidth(), backgroundBitmap.getHeight());
        int left = 0;
        int top = 0;
        int width = outerRadius * 2;
        circleRect = new Rect(left, top, width, width);
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

        // Stops the loop and waits for the drawing thread to finish its frame, so no canvas is
        // locked after the surface is gone; an interrupt is flagged again on this thread.
        running = false;
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Places the knob at distance r and angle a from (x, y); with r = rockerRadius this pins it to
     * the edge of its travel.
     */
    private void setSmallPosition(float x, float y, float r, double a) {
        smallX = (float) (r * Math.cos(a)) + x;
        smallY = (float) (r * Math.sin(a)) + y;
    }

    /**
     * Clears to grey, draws the outer circle, then draws the knob bitmap with its top-left
     * smallRadius up and left of the knob position. The pressed bitmap is chosen whenever the knob
     * is off centre, including when a finger is held still.
     */
    private void drawFrame() {

        try {
            // lockCanvas can return null while the surface isn't ready; the catch absorbs the
            // failed draw, and unlock is posted only for a real canvas.
            canvas = holder.lockCanvas();
            canvas.drawColor(0xffe2e3e4);
            paint.setColor(0xffe8eaed);
            canvas.drawCircle(centerX, centerY, outerRadius, paint);

            if (smallX != centerX || smallY != centerY) {
                // pressed
                canvas.drawBitmap(pressedBitmap, smallX - smallRadius, smallY - smallRadius, paint);
            } else {
                // not pressed
                canvas.drawBitmap(normalBitmap, smallX - smallRadius, smallY - smallRadius, paint);
            }
        } catch (Exception e) {
        } finally {
            try {
                if (canvas != null)
                    holder.unlockCanvasAndPost(canvas);
            } catch (Exception e2) {

            }
        }


    }

    @Override
    public void run() {

        // About 20 frames a second; running is checked once per frame, so the loop ends within one
        // sleep after surfaceDestroyed.
        while (running) {
            drawFrame();
            try {
                Thread.sleep(50);
            } catch (Exception e) {
            }
        }

    }

    private void notifyTouch() {
        if (this.activity != null && this.activity.rcController != null) {
            activity.rcController.vibrate();
        }
    }

    /**
     * Same axis mapping as onTouchEvent; the posted task formats absX and absY as they stand when
     * it runs on the handler's thread.
     */
    private void sendAbsXY() {
        new StringBuilder().append("sendAbsXY SmallRockerCircleX:").append(smallX).append(" SmallRockerCircleY:").append(smallY);

        if (smallX == centerX) {
            absX = 128;
        } else {
            absX = 128 - (int) (((centerX - smallX) / rockerRadius) * (128 - 1));
        }
        if (smallY == centerY) {
            absY = 128;
        } else {
            absY = (int) (((smallY - centerY) / rockerRadius) * (128 - 1)) + 128;
        }
        if (handler != null && transmitManager != null && udtClient != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    transmitManager.sendCtrlByTCP(udtClient, String.format("%s:%s:%s", "abs-xy", absX, absY).getBytes());
                    new StringBuilder().append("sendAbsXY absX:").append(absX).append(" absY:").append(absY);
                }
            });
        }
    }

    /**
     * Wires in the host activity, used for vibration, and the sender; until this is called,
     * touches move the knob but send nothing.
     */
    public final void init(MilinkActivity activity, TransmitManager tmgr, Handler handler, UDTClient client) {
        this.handler = handler;
        this.transmitManager = tmgr;
        this.udtClient = client;
        this.activity = activity;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {

            // Vibrates on press and release only, and only when an activity with an rcController
            // was given.
            if ((event.getAction() == MotionEvent.ACTION_DOWN)
                    || event.getAction() == MotionEvent.ACTION_UP) {

                if (this.activity != null && this.activity.rcController != null) {
                    activity.rcController.vibrate();

                }

            }
            if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {

                // Distance of the touch from the centre, computed from truncated touch
                // coordinates.
                double r = Math.sqrt(Math.pow((centerX - (int) event.getX()), 2) + Math.pow((centerY - (int) event.getY()), 2));
                new StringBuilder().append("RockerCircleR = ").append(rockerRadius).append(": r = ").append(r);
                // At or past rockerRadius, the knob is pinned to the circle along the touch's
                // direction; inside it, the knob follows the truncated touch point.
                if (Math.sqrt(Math.pow((centerX - (int) event.getX()), 2) + Math.pow((centerY - (int) event.getY()), 2)) >= rockerRadius) {
                    float x = centerX;
                    float y = centerY;
                    float x2 = event.getX();
                    float y2 = event.getY();
                    double a = angleOf(x, y, x2, y2);
                    setSmallPosition(centerX, centerY, rockerRadius, a);
                } else {
                    smallX = (int) event.getX();
                    smallY = (int) event.getY();
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // Release recentres the knob, which the mapping below turns into 128:128.
                smallX = centerX;
                smallY = centerY;
            }
            // Skips sending when the knob hasn't moved since the last send, e.g. repeated moves to
            // the same point or an action that changes nothing, such as a cancel.
            if (lastX == smallX && lastY == smallY) {
                return true;
            }
            lastX = smallX;
            lastY = smallY;
            if (toggle == 19) {
                toggle = 20;
            } else {
                toggle = 19;
            }
            new StringBuilder().append("sendAbsXY SmallRockerCircleX:").append(smallX).append(" SmallRockerCircleY:").append(smallY);


            // Maps the offset from centre onto 1..255 around 128 as the offset over rockerRadius,
            // times 127, truncated toward zero. Example: with rockerRadius 116, centerX 300 and
            // smallX 242, 58/116 = 0.5 and 0.5 × 127 = 63.5 → 63, so absX = 65; at the right edge
            // (416) absX = 255. Y increases downward in the same way.
            if (smallX == centerX) {
                absX = 128;
            } else {
                absX = 128 - (int) (((centerX - smallX) / rockerRadius) * (128 - 1));
            }
            if (smallY == centerY) {
                absY = 128;
            } else {
                absY = (int) (((smallY - centerY) / rockerRadius) * (128 - 1)) + 128;
            }
            // Needs the handler, transmit manager and client from init; the send runs on whichever
            // thread that handler posts to.
            if (handler != null) {
                if (transmitManager != null && udtClient != null) {
                    final byte[] move = String.format("%s:%s:%s", "abs-xy", absX, absY).getBytes(); // this touch's position: a release and a press that follow before the post runs each send their own
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            transmitManager.sendCtrlByTCP(udtClient, move);
                            new StringBuilder().append("sendAbsXY absX:").append(absX).append(" absY:").append(absY);
                        }
                    });
                }
            }
        } catch (Exception e) {

        }

        // Always true, so the view keeps receiving the rest of the gesture after ACTION_DOWN, even
        // when an exception was swallowed.
        return true;
    }
}
