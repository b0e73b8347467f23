/*
 * Builds a closed, right-pointing arrow path inside a size-by-size box: a shaft one fifth of the
 * size tall on each side of the middle line, and a head that spans the right half.
 */
package com.calralor.mobplate.ads.inner;

import android.graphics.Path;

public final class ShapeFactory {
	protected boolean cancelled;

	private ShapeFactory() {
	}

	protected ShapeFactory(byte unused) {
		this.cancelled = false;
	}

	/**
	 * With size 10, the shaft covers y 3 to 7 out to x 5, and the head spans y 1 to 9 with its tip
	 * at (10, 5).
	 */
	public static Path createCloseIcon(float size) {
		float fifth = size / 5.0F;
		float half = size / 2.0F;
		Path path = new Path();
		path.moveTo(0.0F, half);
		path.rLineTo(0.0F, -fifth);
		path.rLineTo(half, 0.0F);
		path.rLineTo(0.0F, -fifth);
		path.rLineTo(half, fifth + fifth);
		path.rLineTo(-half, fifth + fifth);
		path.rLineTo(0.0F, -fifth);
		path.rLineTo(-half, 0.0F);
		path.rLineTo(0.0F, -fifth);
		path.close();
		return path;
	}
}
