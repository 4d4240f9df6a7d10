/*
 * Scales itself with setScaleX and setScaleY from a pinch gesture, keeping the running factor in
 * m_scale between 1 and 3.
 */
package com.obmevex.util;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView for the help pages that the user zooms with two fingers, from its own size up to
 * three times.
 */
public class ZoomImageView extends ImageView {
	private float m_scale = 1f;
	private ScaleGestureDetector m_detector;

	public ZoomImageView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
		m_detector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						// Multiplies the running scale by the gesture's step and clamps it, e.g.
						// 2.5 * 1.5 = 3.75 becomes 3.
						m_scale = Math.max(1f, Math.min(m_scale * detector.getScaleFactor(), 3f));
						setScaleX(m_scale);
						setScaleY(m_scale);
						return true;
					}
				});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		m_detector.onTouchEvent(event);
		// While a pinch is in progress the event counts as handled; otherwise the ImageView's own
		// handling decides.
		return m_detector.isInProgress() || super.onTouchEvent(event);
	}
}
