/*
 * Each frame, Animation passes applyTransformation the interpolated time. The angle and the depth
 * are both taken linearly from that time and written as one projective matrix into the frame's
 * Transformation. The fields are fixed at construction, so one instance replays the same turn.
 */
package clg.jpop.rinaakiyama;

import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view about the vertical axis through (centerX, centerY) from fromDegrees to toDegrees,
 * while moving it along Z: from 0 to depthZ when reverse is true, else from depthZ to 0. The turn
 * is projected for an eye at EYE_DISTANCE in front of the screen.
 */
public class Rotate3dAnimation extends Animation {
	/** Eight inches at 72 px an inch, where android.graphics.Camera puts its eye by default. */
	private static final float EYE_DISTANCE = 576f;
	private final float fromDegrees;
	private final float toDegrees;
	private final float centerX;
	private final float centerY;
	private final float depthZ;
	private final boolean reverse;

	public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY,
			float depthZ, boolean reverse) {
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		this.centerX = centerX;
		this.centerY = centerY;
		this.depthZ = depthZ;
		this.reverse = reverse;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Linear in time: going from 0 to 180 degrees, time 0.5 gives 90, which is edge-on.
		double radians = Math.toRadians(fromDegrees + (toDegrees - fromDegrees) * interpolatedTime);
		float z = reverse ? depthZ * interpolatedTime : depthZ * (1.0f - interpolatedTime);
		Matrix matrix = t.getMatrix();

		// A point x from the axis goes to x * cos, at depth z + x * sin, and is seen smaller the
		// deeper it lies: divided by (EYE_DISTANCE + depth) / EYE_DISTANCE.
		matrix.setValues(new float[] { (float) Math.cos(radians), 0, 0, 0, 1, 0,
				(float) Math.sin(radians) / EYE_DISTANCE, 0, 1 + z / EYE_DISTANCE });
		// Moving the centre to the origin first and back afterwards makes the turn happen about
		// (centerX, centerY). With centre 160 and a half turn, x 170 becomes 10, turns to -10 and
		// ends at 150.
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}
