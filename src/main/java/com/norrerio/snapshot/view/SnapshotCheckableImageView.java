package com.norrerio.snapshot.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.manuelpeinado.multichoiceadapter.CheckableImageView;

public class SnapshotCheckableImageView extends CheckableImageView {
	
	public SnapshotCheckableImageView(Context context) {
		super(context);
	}
	
	public SnapshotCheckableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	// Height follows the width at a fixed 7:9 aspect ratio
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int w = MeasureSpec.getSize(widthMeasureSpec);
		// Integer division truncates, e.g. a width of 350 gives a height of 450.
		final int h = w * 9 / 7;
		// Measuring again with EXACTLY specs replaces the height from the first pass.
		super.onMeasure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
	}
}
