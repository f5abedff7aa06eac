package ru.peldatro.meanwhileinrussia.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws a touch-feedback drawable (a state selector) over its image, so a
 * pressed state shows over the picture.
 */
public class SelectableImageView extends ImageView {

    private Drawable mTouchFeedbackDrawable;

    public SelectableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchFeedbackDrawable(Drawable drawable) {
        if (mTouchFeedbackDrawable != null) {
            mTouchFeedbackDrawable.setCallback(null);
        }
        mTouchFeedbackDrawable = drawable;
        drawable.setCallback(this);
        drawable.setState(getDrawableState());
        invalidate();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (mTouchFeedbackDrawable != null && mTouchFeedbackDrawable.isStateful()) {
            mTouchFeedbackDrawable.setState(getDrawableState());
            invalidate();
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == mTouchFeedbackDrawable || super.verifyDrawable(who);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mTouchFeedbackDrawable != null) {
            mTouchFeedbackDrawable.setBounds(0, 0, getWidth(), getHeight());
            mTouchFeedbackDrawable.draw(canvas);
        }
    }
}
