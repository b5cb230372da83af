/*
 * Shows a bitmap that the user can drag with one finger and pinch-zoom with two, by editing the
 * image matrix under the MATRIX scale type. The constructor installs one TouchZoomListener both as
 * the touch listener and as the GestureDetector's callback. Each event first drives the drag or
 * zoom logic in onTouch and then goes to the detector. setImageBitmap records the bitmap's pixel
 * size, which every bounds check reads. While that size is zero, touches are swallowed without
 * effect.
 */
package com.xiaomi.mitv.phone.assistant.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class FlexImageView extends ImageView {
    private static final String TAG = "FlexImageView";
    private GestureDetector gestureDetector;
    /**
     * Pixel size of the current bitmap, 0 when none is set; every extent check multiplies these by
     * the matrix scale.
     */
    private float bitmapWidth = 0;
    private float bitmapHeight = 0;
    private Bitmap bitmap;

    /**
     * Each step reloads the working matrix from the view's image matrix, changes it, then writes
     * it back with setImageMatrix. touchMode becomes MODE_DRAG when the first finger goes down and
     * MODE_ZOOM once a second one does, and it picks what ACTION_MOVE does.
     */
    public final class TouchZoomListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {
        private static final int MODE_DRAG = 1;
        private static final int MODE_ZOOM = 1 << 1;
        private int touchMode = 0;

        private Matrix matrix = new Matrix();
        private float lastDistance;
        private PointF lastPoint = new PointF();
        /**
         * Upper bound on the matrix x scale in zoomImage; zooming out has no bound there.
         */
        float maxScale = 6;

        /**
         * Runs when the gesture ends. If the scaled image is smaller than the view along the
         * view's shorter side, the scale type returns to FIT_CENTER. Then each axis is fixed on
         * its own: an image at least as large as the view is shifted so no gap shows at either
         * edge, and a smaller one is centered.
         */
        private void centerImage() {
            float width = FlexImageView.this.getWidth();

            float height = FlexImageView.this.getHeight();

            float values[] = new float[9];
            FlexImageView.this.getImageMatrix().getValues(values);
            float currentScale = values[Matrix.MSCALE_X];

            if (width < height && bitmapWidth * currentScale < width
                    || width >= height && bitmapHeight * currentScale < height) {
                setScaleType(ScaleType.FIT_CENTER);
            }
            matrix.set(FlexImageView.this.getImageMatrix());
            float[] matrixValues = new float[9];
            matrix.getValues(matrixValues);

            float offsetX = matrixValues[Matrix.MTRANS_X];
            float offsetY = matrixValues[Matrix.MTRANS_Y];

            float translateX = 0;
            float translateY = 0;

            //  不允许留黑边
            if (bitmapWidth * currentScale >= width) {
                // Example: width 1000, scaled width 1500, offsetX -600 puts the right edge at 900,
                // so the next branch sets translateX to 100.
                if (offsetX > 0) {
                    translateX = -offsetX;
                } else if ((bitmapWidth * currentScale + offsetX - width) < 0) {
                    translateX = width - (bitmapWidth * currentScale + offsetX);
                }
            } else {
                // Example: width 1000, scaled width 750, offsetX 100 gives (1000 - 750) / 2 - 100
                // = 25.
                translateX = (width - bitmapWidth * currentScale) / 2 - offsetX;
            }

            if (bitmapHeight * currentScale >= height) {
                if (offsetY > 0) {
                    translateY = -offsetY;
                } else if ((bitmapHeight * currentScale + offsetY - height) < 0) {
                    translateY = height - (bitmapHeight * currentScale + offsetY);
                }
            } else {
                translateY = (height - bitmapHeight * currentScale) / 2 - offsetY;
            }

            if (translateX != 0 || translateY != 0) {
                matrix.postTranslate(translateX, translateY);
                FlexImageView.this.setImageMatrix(matrix);
            }
        }


        /**
         * Returning true lets the detector report the down event as handled, so onTouch returns
         * true and the rest of the gesture keeps arriving.
         */
        @Override
        public final boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public final boolean onTouch(View view, MotionEvent motionEvent) {
            // Nothing to move or scale while the bitmap has no size
            if (bitmapWidth == 0 || bitmapHeight == 0) {
                return true;
            }

            switch (motionEvent.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    touchMode = MODE_DRAG;
                    lastPoint.set(motionEvent.getX(), motionEvent.getY());
                    if (FlexImageView.this.getScaleType() != ScaleType.MATRIX) {
                        FlexImageView.this.setScaleType(ScaleType.MATRIX);
                    }
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    // Seeds the spacing that the first zoom step divides by.
                    touchMode = MODE_ZOOM;
                    lastDistance = getPointerSpacing(motionEvent);
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    centerImage();
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (touchMode == MODE_ZOOM) {
                        zoomImage(motionEvent);
                    } else if (touchMode == MODE_DRAG) {
                        dragImage(motionEvent);
                    }
                    break;
            }

            // Every event, handled above or not, is also fed to the detector, and its result is
            // the return value.
            return gestureDetector.onTouchEvent(motionEvent);
        }

        /**
         * A move applies only once the finger is more than 10 px from lastPoint, and lastPoint
         * updates only then, so small moves add up until they cross that distance. Per axis, an
         * image smaller than the view stays put; a larger one is clamped so it never uncovers a
         * view edge.
         */
        private void dragImage(MotionEvent motionEvent) {
            float translateX = 0;
            float translateY = 0;
            float offsetX = motionEvent.getX() - lastPoint.x;
            float offsetY = motionEvent.getY() - lastPoint.y;
            if (Math.sqrt(offsetX * offsetX + offsetY * offsetY) > 10) {
                lastPoint.set(motionEvent.getX(), motionEvent.getY());
                matrix.set(FlexImageView.this.getImageMatrix());
                float[] matrixValues = new float[9];
                matrix.getValues(matrixValues);

                float screenWidth = FlexImageView.this.getWidth();

                if (bitmapWidth * matrixValues[Matrix.MSCALE_X] < screenWidth) {
                    translateX = 0;
                } else {
                    // Example: width 1000, scaled width 1500, MTRANS_X -400, offsetX -200 gives
                    // -600, below -500, so translateX = -500 + 400 = -100 and the right edge stops
                    // at the view's edge.
                    if (matrixValues[Matrix.MTRANS_X] + offsetX > 0) {
                        translateX = -matrixValues[Matrix.MTRANS_X];
                    } else if (matrixValues[Matrix.MTRANS_X] + offsetX < -(bitmapWidth * matrixValues[Matrix.MSCALE_X] - screenWidth)) {
                        translateX = -(bitmapWidth * matrixValues[Matrix.MSCALE_X] - screenWidth) - matrixValues[Matrix.MTRANS_X];
                    } else {
                        translateX = offsetX;
                    }
                }

                float screenHeight = FlexImageView.this.getHeight();

                if (bitmapHeight * matrixValues[Matrix.MSCALE_Y] < screenHeight) {
                    translateY = 0;
                } else {
                    if (matrixValues[Matrix.MTRANS_Y] + offsetY > 0) {
                        translateY = -matrixValues[Matrix.MTRANS_Y];
                    } else if (matrixValues[Matrix.MTRANS_Y] + offsetY < -(bitmapHeight * matrixValues[Matrix.MSCALE_Y] - screenHeight)) {
                        translateY = -(bitmapHeight * matrixValues[Matrix.MSCALE_Y] - screenHeight) - matrixValues[Matrix.MTRANS_Y];
                    } else {
                        translateY = offsetY;
                    }
                }

                matrix.postTranslate(translateX, translateY);
                FlexImageView.this.setImageMatrix(matrix);
            }
        }

        /**
         * Scales about the view center by the ratio of the current to the previous finger spacing.
         * Because of the check above 10 px, every lastDistance stored here is above 10.
         */
        private void zoomImage(MotionEvent motionEvent) {
            if (motionEvent.getPointerCount() >= 2) {
                float distance = getPointerSpacing(motionEvent);
                if (distance > 10) {
                    float sca = distance / lastDistance;
                    lastDistance = distance;

                    matrix.set(FlexImageView.this.getImageMatrix());
                    float[] matrixValues = new float[9];
                    matrix.getValues(matrixValues);

                    // Example: current scale 5 and sca 1.5 would give 7.5, so sca becomes 6 / 5 =
                    // 1.2.
                    if (matrixValues[Matrix.MSCALE_X] * sca > maxScale) {
                        sca = maxScale / matrixValues[Matrix.MSCALE_X];
                    }

                    matrix.postScale(sca, sca, FlexImageView.this.getWidth() / 2, FlexImageView.this.getHeight() / 2);

                    FlexImageView.this.setImageMatrix(matrix);
                }
            }
        }

        private float getCurrentScale() {
            float values[] = new float[9];
            FlexImageView.this.getImageMatrix().getValues(values);
            return values[Matrix.MSCALE_X];
        }

        /**
         * Same clamp as the horizontal step of dragImage, returning the allowed offset instead of
         * applying it.
         */
        private float clampHorizontalOffset(float[] values, float offsetX) {
            float width = FlexImageView.this.getWidth();
            if (bitmapWidth * values[Matrix.MSCALE_X] < width) {
                offsetX = 0;
            } else {
                if (values[Matrix.MTRANS_X] + offsetX > 0) {
                    offsetX = -values[Matrix.MTRANS_X];
                } else if (values[Matrix.MTRANS_X] + offsetX < -(bitmapWidth * values[Matrix.MSCALE_X] - width)) {
                    offsetX = -(bitmapWidth * values[Matrix.MSCALE_X] - width) - values[Matrix.MTRANS_X];
                }
            }
            return offsetX;
        }

        private float clampVerticalOffset(float[] values, float offsetY) {
            float height = FlexImageView.this.getHeight();
            if (bitmapHeight * values[Matrix.MSCALE_Y] < height) {
                offsetY = 0;
            } else {
                if (values[Matrix.MTRANS_Y] + offsetY > 0) {
                    offsetY = -values[Matrix.MTRANS_Y];
                } else if (values[Matrix.MTRANS_Y] + offsetY < -(bitmapHeight * values[Matrix.MSCALE_Y] - height)) {
                    offsetY = -(bitmapHeight * values[Matrix.MSCALE_Y] - height) - values[Matrix.MTRANS_Y];
                }
            }
            return offsetY;
        }

        /**
         * Distance between pointers 0 and 1, so at least two pointers must be down.
         */
        private float getPointerSpacing(MotionEvent motionEvent) {
            float x = motionEvent.getX(1) - motionEvent.getX(0);
            float y = motionEvent.getY(1) - motionEvent.getY(0);

            return (float) Math.sqrt(x * x + y * y);
        }
    }

    /**
     * With FIT_CENTER as the start state, the first ACTION_DOWN switches the view to MATRIX.
     */
    public FlexImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TouchZoomListener listener = new TouchZoomListener();
        setOnTouchListener(listener);
        gestureDetector = new GestureDetector(this.getContext(), listener);

        setBackgroundColor(Color.DKGRAY);

        setScaleType(ScaleType.FIT_CENTER);
    }

    public Bitmap getImageBitmap() {
        return bitmap;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);

        bitmap = bm;

        // A null bitmap sets both sizes to 0, which makes onTouch ignore touches.
        bitmapWidth = bm == null ? 0 : bm.getWidth();
        bitmapHeight = bm == null ? 0 : bm.getHeight();
    }
}
