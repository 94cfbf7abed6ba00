/*
 * Text view that switches its typeface to the Font Awesome icon font through HFonts, so its text
 * renders as icon glyphs.
 */
package com.landaria.ui.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.landaria.ui.fonts.HFonts;
import com.landaria.ui.fonts.TFont;

public class FontAwesomeTextview extends TextView {


    // +-----------------------------------------------------
    // +
    // +             Constructors
    // +
    // +-----------------------------------------------------
    public FontAwesomeTextview(Context context) {
        super(context);
    }

    public FontAwesomeTextview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FontAwesomeTextview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The font is applied only here, so an instance created in code rather than inflated from
        // a layout keeps the default typeface.
        HFonts.setFont(this, TFont.ICON_FONT_AWESOME);
    }

}
