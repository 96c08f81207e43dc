/*
 * Builds a matrix on each frame that rotates the view about the vertical axis through (centerX,
 * centerY), using a Camera for the 3D projection. The framework calls initialize, which creates
 * the Camera, before applyTransformation. Each frame first reports the interpolated time to the
 * listener and then maps that time to an angle.
 */
package com.welmerex.custom.login.util;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 绕 Y 轴翻转视图的 3D 动画（600 毫秒）。过半时视图已转到侧面，监听者在此时换掉内容，
 * 后一半从另一侧转回正面，内容不会显示为镜像。
 */
public class RotateAnimation extends Animation {

	public interface InterpolatedTimeListener {
		void interpolatedTime(float interpolatedTime);
	}

	private final float centerX;
	private final float centerY;
	// true 向左翻转，false 向右翻转
	private final boolean forward;
	private Camera camera;
	private InterpolatedTimeListener listener;

	public RotateAnimation(float centerX, float centerY, boolean forward) {
		this.centerX = centerX;
		this.centerY = centerY;
		this.forward = forward;
		setDuration(600);
		setInterpolator(new AccelerateDecelerateInterpolator());
	}

	public void setInterpolatedTimeListener(InterpolatedTimeListener listener) {
		this.listener = listener;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		camera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		if (listener != null) {
			listener.interpolatedTime(interpolatedTime);
		}
		// Tracing a forward flip, time 0.25 gives 45 degrees. Time 0.75 gives 135 minus 180, which
		// is -45. When forward is false, both angles are negated.
		float degrees = 180f * interpolatedTime;
		// 过半后从另一侧转回，角度回到 -90..0
		if (interpolatedTime > 0.5f) {
			degrees = degrees - 180f;
		}
		if (!forward) {
			degrees = -degrees;
		}
		Matrix matrix = t.getMatrix();
		// save and restore stop each frame's rotation from building up on the shared camera.
		camera.save();
		camera.rotateY(degrees);
		camera.getMatrix(matrix);
		camera.restore();
		// The pivot is moved to the origin before the rotation and back afterwards, so the view
		// turns about (centerX, centerY) rather than its top-left corner.
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}
