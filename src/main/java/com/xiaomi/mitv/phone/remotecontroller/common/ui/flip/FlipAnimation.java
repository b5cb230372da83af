/*
 * Flips a view about an axis through a fixed pivot, using a Camera to project a 3D rotation into
 * the transformation matrix on each frame. The constructor always selects the X-in mode with an
 * 800 ms duration. applyTransformation first reports progress to an optional listener, then
 * derives angle and depth from the interpolated time. The Camera is created in initialize, which
 * the animation framework calls before any transformation.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.ui.flip;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class FlipAnimation extends Animation {
	private Camera camera;
	public static final int MODE_ROTATE_X_IN = 1;
	public static final int MODE_ROTATE_Y_IN = 2;
	public static final int MODE_ROTATE_Z_IN = 3;
	public static final int MODE_ROTATE_X_OUT = 4;
	public static final int MODE_ROTATE_Y_OUT = 5;
	public static final int MODE_ROTATE_Z_OUT = 6;
	public static final long DURATION = 800L;
	public static final float DEPTH = 310.0f;
	private final float pivotX;
	private final float pivotY;
	private final int mode;
	private FlipListener listener;

	public interface FlipListener {
		void onProgress(float progress);
	}

	public FlipAnimation(float pivotX, float pivotY) {
		this.pivotX = pivotX;
		this.pivotY = pivotY;
		this.mode = MODE_ROTATE_X_IN;
		setDuration(800L);
	}

	public final void setListener(FlipListener listener) {
		this.listener = listener;
	}

	@Override
	protected final void applyTransformation(float interpolatedTime,
			Transformation transformation) {
		if (this.listener != null) {
			this.listener.onProgress(interpolatedTime);
		}
		float toDegrees = 0.0F;
		float fromDegrees = 0.0F;
		// Modes above 6 keep both angles at 0; a negative mode fails the first test and takes the
		// out-mode angles.
		if ((this.mode < 4) && (this.mode >= 0)) {
			toDegrees = 180.0F;
			fromDegrees = 0.0F;
		} else if (this.mode <= 6) {
			toDegrees = 180.0F;
			fromDegrees = 360.0F;
		}
		// In-modes sweep 0 to 180 degrees, and past the midpoint 180 is subtracted: at 0.75 the
		// angle is 135 - 180 = -45, returning to 0 at the end, so the view is never shown turned
		// past edge-on.
		float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
		if (interpolatedTime > 0.5F) {
			degrees -= 180.0F;
		}
		// push the view away from the camera, deepest at the middle of the flip
		float depth = (0.5F - Math.abs(interpolatedTime - 0.5F)) * 310.0F;
		Matrix matrix = transformation.getMatrix();
		this.camera.save();
		this.camera.translate(0.0F, 0.0F, depth);
		if ((this.mode == 4) || (this.mode == 1)) {
			this.camera.rotateX(degrees);
		} else if ((this.mode == 5) || (this.mode == 2)) {
			this.camera.rotateY(degrees);
		} else if ((this.mode == 6) || (this.mode == 3)) {
			this.camera.rotateZ(degrees);
		}
		this.camera.getMatrix(matrix);
		this.camera.restore();
		float centerX = this.pivotX;
		float centerY = this.pivotY;
		// Moving the pivot to the origin before the camera matrix and back after it makes the
		// rotation turn about the pivot rather than the view's top-left corner.
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}

	@Override
	public final void initialize(int width, int height, int parentWidth,
			int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		this.camera = new Camera();
	}
}
