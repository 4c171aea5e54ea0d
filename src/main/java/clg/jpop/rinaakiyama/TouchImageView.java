/*
 * One Matrix is changed in screen coordinates by the pinch listener, the one-finger drag and fit,
 * and it is pushed to the view after every change. fit drops all zoom and pan whenever a bitmap is
 * set or the size changes, so each photo starts fitted.
 */
package clg.jpop.rinaakiyama;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Shows a photo fitted to the view; two fingers zoom it about their focus, one finger moves it.
 */
public class TouchImageView extends ImageView {
	private final Matrix matrix = new Matrix();
	private final PointF last = new PointF();
	private final ScaleGestureDetector scaleDetector;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// MATRIX makes the view draw only through setImageMatrix.
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float factor = detector.getScaleFactor();
						// Scaling about the focus keeps the point between the fingers still.
						matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
						setImageMatrix(matrix);
						return true;
					}
				});
		scaleDetector.setQuickScaleEnabled(false);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	/** Fits the whole photo into the view, centred. */
	private void fit() {
		matrix.reset();
		Drawable d = getDrawable();
		// Before layout the size is zero, so the matrix stays identity until onSizeChanged fits
		// again. A 40x30 photo in a 320x480 view gets scale 8 and sits 120 px down.
		if (d != null && getWidth() > 0 && getHeight() > 0) {
			matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		}
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			last.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			// Two fingers are left to the scale detector, so a pinch does not also drag.
			if (event.getPointerCount() == 1) {
				// Adds the change since the last event: going from (50, 50) to (65, 70) moves the
				// photo by (15, 20).
				matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
				setImageMatrix(matrix);
				last.set(event.getX(), event.getY());
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The finger that stays goes on dragging from where it is.
			int stays = event.getActionIndex() == 0 ? 1 : 0;
			last.set(event.getX(stays), event.getY(stays));
			break;
		}
		return true;
	}
}
