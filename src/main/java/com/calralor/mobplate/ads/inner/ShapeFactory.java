package com.calralor.mobplate.ads.inner;

import android.graphics.Path;

public final class ShapeFactory {
	protected boolean cancelled;

	private ShapeFactory() {
	}

	protected ShapeFactory(byte paramByte) {
		this.cancelled = false;
	}

	public static Path createCloseIcon(float paramFloat) {
		float f1 = paramFloat / 5.0F;
		float f2 = paramFloat / 2.0F;
		Path localPath = new Path();
		localPath.moveTo(0.0F, f2);
		localPath.rLineTo(0.0F, -f1);
		localPath.rLineTo(f2, 0.0F);
		localPath.rLineTo(0.0F, -f1);
		localPath.rLineTo(f2, f1 + f1);
		localPath.rLineTo(-f2, f1 + f1);
		localPath.rLineTo(0.0F, -f1);
		localPath.rLineTo(-f2, 0.0F);
		localPath.rLineTo(0.0F, -f1);
		localPath.close();
		return localPath;
	}
}
