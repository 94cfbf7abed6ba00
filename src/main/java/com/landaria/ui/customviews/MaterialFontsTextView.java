/*
 * Text view that applies the Material Design font from HFonts once inflation finishes, so its
 * characters render with that icon font.
 */
package com.landaria.ui.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.landaria.ui.fonts.HFonts;
import com.landaria.ui.fonts.TFont;

public class MaterialFontsTextView extends TextView {


    // +-----------------------------------------------------
    // +
    // +             Constructors
    // +
    // +-----------------------------------------------------
    public MaterialFontsTextView(Context context) {
        super(context);
    }

    public MaterialFontsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialFontsTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Set in onFinishInflate, which runs only for layout inflation, so a view built with new
        // keeps the default typeface.
        HFonts.setFont(this, TFont.MATERIAL_DESIGN);
    }

}
