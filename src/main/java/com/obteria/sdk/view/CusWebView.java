/*
 * WebView that clips its own drawing to a rounded rectangle with the four corner radii from
 * setRadius; until that is called all radii are 0 and the corners stay square.
 */
package com.obteria.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 圆角WebView：按 setRadius 给定的四个角半径裁剪绘制区域
 */
public class CusWebView extends WebView {
	/**
	 * Four x/y radius pairs in the order Path.addRoundRect reads them, with each corner given
	 * equal x and y.
	 */
	private final float[] radii = new float[8];
	private final Path path = new Path();
	private final RectF rect = new RectF();

	public CusWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// 左上、右上、右下、左下
	public void setRadius(float leftTop, float rightTop, float rightBottom, float leftBottom) {
		radii[0] = radii[1] = leftTop;
		radii[2] = radii[3] = rightTop;
		radii[4] = radii[5] = rightBottom;
		radii[6] = radii[7] = leftBottom;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 画布随内容滚动平移，裁剪区域跟随当前可见区域
		path.reset();
		// path is reset each frame so rectangles from earlier frames do not pile up in it; rect
		// and path are reused to avoid allocating while drawing.
		rect.set(getScrollX(), getScrollY(), getScrollX() + getWidth(), getScrollY() + getHeight());
		path.addRoundRect(rect, radii, Path.Direction.CW);
		canvas.clipPath(path);
		super.onDraw(canvas);
	}
}
