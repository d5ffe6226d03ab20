/*
 * Frame layout measured with its width spec in place of its height spec, so it is square whenever
 * the width is exact.
 */
package com.galvarex.imagepdf.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SquareFrameLayout extends FrameLayout {

	public SquareFrameLayout(Context context) {
		super(context);

	}

	public SquareFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public SquareFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// For example, an exact width of 300 pixels measures as 300 by 300.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec); // Snap to width

	}

}
