/*
 * A ViewPager that tilts pages around the vertical axis as they slide, and lets TouchImageView
 * pages take horizontal drags first.
 */
package com.norrerio.snapshot.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class SnapshotViewPager extends ViewPager {
	
	public SnapshotViewPager(Context context) {
		super(context);
		init();
	}
	public SnapshotViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init() {
		this.setPageTransformer(false, new ViewPager.PageTransformer() {
			@Override
			public void transformPage(View page, float position) {
				// A page one width to the right (position 1) turns -30 degrees, one to the left
				// turns 30.
				page.setRotationY(position * -30);
			}
		});
	}
	
	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		if (v instanceof TouchImageView) {
			// Negating dx follows ViewPager's own convention for child scroll checks.
			return ((TouchImageView) v).canScrollHorizontallyFroyo(-dx);
		} else {
			return super.canScroll(v, checkV, dx, x, y);
		}
	}
}
