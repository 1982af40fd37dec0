/* Stand-in for the MultiChoiceAdapter library, which no registry serves: written from its callers here. */
package com.manuelpeinado.multichoiceadapter;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

/**
 * An image that shows a translucent blue cover while it is checked.
 */
public class CheckableImageView extends ImageView implements Checkable {
    private static final int CHECKED_COVER = 0x880099CC;
    private boolean checked;

    public CheckableImageView(Context context) {
        super(context);
    }

    public CheckableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (checked) {
            canvas.drawColor(CHECKED_COVER);
        }
    }
}
