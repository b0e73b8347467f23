/*
 * Turns a view about the horizontal (X) axis from fromDegrees to toDegrees around a given pivot
 * point. applyTransformation depends on the Camera created in initialize, which the animation
 * framework calls before any transformation is applied.
 */
package com.calralor.mobplate.ads.inner;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * FlipView用的动画效果
 */
public final class FlipAnimation extends Animation {

	/** 动画开始位置 */
	private final float fromDegrees;
	
	/** 动画结束位置 */
	private final float toDegrees;
	
	/** 动画单位原点X坐标位置 */
	private final float pivotX;
	
	/** 动画单位原点Y坐标位置 */
	private final float pivotY;
	
	/** 转动中的的相机对象 */
	private Camera camera;
	
    /**
     * Android翻转动画构造函数.
     *
     * @param fromDegrees
     *            开始位置
     * @param toDegrees
     *            结束位置
     * @param pivotX
     *            翻转中心点X坐标位置
     * @param pivotY
     *            翻转中心点Y坐标位置
     */
	public FlipAnimation(float fromDegrees, float toDegrees, float pivotX,
			float pivotY) {
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		this.pivotX = pivotX;
		this.pivotY = pivotY;
	}

	@Override
	protected final void applyTransformation(float interpolatedTime,
			Transformation t) {
		// Calculate the midpoint interpolated degrees between fromDegrees and
		// toDegrees.
		float degrees = fromDegrees
				+ ((toDegrees - fromDegrees) * interpolatedTime);
		// Degrees grow linearly with interpolated time; going from 0 to 90, a time of 0.5 gives
		// 45.
		float centerX = pivotX;
		float centerY = pivotY;
		Camera camera = this.camera;

		final Matrix matrix = t.getMatrix();

		// 动画绕X轴
		camera.save();
		camera.rotateX(degrees);	
		camera.getMatrix(matrix);
		camera.restore();

		// 翻转动画需要围绕中央位置而不是原点XY执行
		matrix.preTranslate(-centerX, -centerY);		
		// Moving the pivot to the origin before the rotation and back afterwards makes the turn
		// happen about the pivot instead of the view's top-left corner.
		matrix.postTranslate(centerX, centerY);
	}

	@Override
	public final void initialize(int width, int height, int parentWidth,
			int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		camera = new Camera();
	}
}
