/*
 * Keeps an ImageView's color filter in step with a remembered ColorStateList tint. setColorFilter
 * stores the tint and applies it, and each later drawable state change resolves the tint again.
 */
package com.landaria.ui.customviews;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that re-applies a stateful tint whenever its drawable state changes.
 * */
public class TintableImageView extends ImageView {

    private ColorStateList mTint;

    public TintableImageView(Context context) {
        super(context);
    }

    public TintableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TintableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // A list that is not stateful has one color, already applied, so there is nothing to
        // recompute.
        if (mTint != null && mTint.isStateful()) {
            updateTintColor();
        }
    }

    public void setColorFilter(ColorStateList tint) {
        mTint = tint;
        // tint must be non-null; 0 is used when no state in the list matches.
        super.setColorFilter(tint.getColorForState(getDrawableState(), 0));
    }

    private void updateTintColor() {
        setColorFilter(mTint.getColorForState(getDrawableState(), 0));
    }
}
