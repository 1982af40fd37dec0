/*
 * Sizes a checkable image view so its height follows its width at the ratio set in ImageHelper.
 */
package com.norrerio.snapshot.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.manuelpeinado.multichoiceadapter.CheckableImageView;
import com.norrerio.snapshot.utils.ImageHelper;

public class SnapshotCheckableImageView extends CheckableImageView {
	
	public SnapshotCheckableImageView(Context context) {
		super(context);
	}
	
	public SnapshotCheckableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	// Height follows the width at the crop's fixed 7:9 aspect ratio
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The first pass lets the parent measure normally; the second call forces the exact width
		// and the derived height.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int w = MeasureSpec.getSize(widthMeasureSpec);
		// Multiplying before dividing keeps integer truncation to a single step.
		final int h = w * ImageHelper.IMAGE_ASPECT_RATIO_Y / ImageHelper.IMAGE_ASPECT_RATIO_X;
		super.onMeasure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
	}
}
