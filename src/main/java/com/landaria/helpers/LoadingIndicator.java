/*
 * Shows and hides a spinner inside a fragment's loading container while a page loads, when
 * progress display is enabled in the app config. All state is static and shared by every fragment:
 * the spinner drawable and the time the spinner was last shown or requested again. During the
 * first ten seconds, hideLoading defers a hide by half a second and drops it if displayLoading ran
 * again in the meantime. A redirect chain therefore keeps one spinner visible instead of
 * flickering.
 */
package com.landaria.helpers;

import android.app.Fragment;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.CircularProgressDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.landaria.R;
import com.landaria.config.entities.AppConfig;

public class LoadingIndicator {

    /**
     * Delay before a deferred hide is checked and carried out.
     */
    private static final long DELAY_BETWEEN_HIDING_TO_AVOID_REDIRECTION_MILLISECONDS = 500;
    // sure that is not a redirection
    private static final int SURE_THAT_IS_NOT_REDIRECTION_MILLISECONDS = 10 * 1000;

    private static final int CIRCLE_BG_LIGHT = 0xfffafafa;
    private static final int CIRCLE_DIAMETER = 40;

    private static final float SHADOW_RADIUS = 3.5f;
    private static final int SHADOW_ELEVATION = 4;
    private static final float X_OFFSET = 0f;
    private static final float Y_OFFSET = 1.75f;
    private static final int KEY_SHADOW_COLOR = 0x1E000000;

    private static CircularProgressDrawable mProgress;
    /**
     * Set by displayLoading on each show or repeat call; the deferred hide compares it to see
     * whether a newer load started.
     */
    private static long lastTimeShownTimestamp;

    public static void displayLoading(Fragment fragment) {
        View viewContainer = fragment.getView().findViewById(R.id.loading_link_container);

        // Built only when the container is gone, so calling this again while the spinner shows
        // does not restart it; it only moves the timestamp (below).
        if(AppConfig.instance().navigation.enableProgressView && viewContainer.getVisibility() == View.GONE) {
            mProgress = new CircularProgressDrawable(fragment.getActivity());
            mProgress.setStyle(CircularProgressDrawable.DEFAULT);

            ImageView progressBackground = (ImageView) viewContainer.findViewById(R.id.progress_background);
            progressBackground.setImageDrawable(mProgress);
            mProgress.start();

            DisplayMetrics metrics = fragment.getResources().getDisplayMetrics();
            // 40 dp converted to pixels and truncated; e.g. density 2.625 gives 105 px, used for
            // the width, the height and the downward offset.
            int diameter = (int) (CIRCLE_DIAMETER * metrics.density);

            ViewCompat.offsetTopAndBottom(progressBackground, diameter);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) progressBackground.getLayoutParams();

            layoutParams.width = diameter;
            layoutParams.height = diameter;
            progressBackground.setLayoutParams(layoutParams);

            addSpinnerShadow(progressBackground, metrics, layoutParams);

            viewContainer.setVisibility(View.VISIBLE);

            lastTimeShownTimestamp = System.currentTimeMillis();
        } else if (AppConfig.instance().navigation.enableProgressView) {
            // A new load while the spinner shows voids the hides deferred for the one before.
            lastTimeShownTimestamp = System.currentTimeMillis();
        }
    }

    public static void hideLoading(final Fragment fragment, boolean collectRedirectionEvent) {
        if(AppConfig.instance().navigation.enableProgressView && fragment.getView() != null) {
            // Avoid redirection events by defer and revoke potential hiding before it shows up
            if (System.currentTimeMillis() - lastTimeShownTimestamp < SURE_THAT_IS_NOT_REDIRECTION_MILLISECONDS && collectRedirectionEvent) {
                // Example: shown at 0 ms and hide requested at 2000 ms, so the hide is posted for
                // 2500 ms; if displayLoading runs at 2300 ms the timestamp changes and the posted
                // hide does nothing. Once 10 s have passed since showing, or with
                // collectRedirectionEvent false, the container is hidden at once.
                final long rememberedLastTimeShownTimestamp = lastTimeShownTimestamp;

                // new Handler() binds to the calling thread's Looper, so this must be called from
                // a thread that has one, such as the main thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (rememberedLastTimeShownTimestamp == lastTimeShownTimestamp) {
                            // Passing false makes this repeat call hide directly instead of
                            // deferring again.
                            hideLoading(fragment, false);
                        }
                    }
                }, DELAY_BETWEEN_HIDING_TO_AVOID_REDIRECTION_MILLISECONDS);
            } else {
                View viewContainer = fragment.getView().findViewById(R.id.loading_link_container);
                viewContainer.setVisibility(View.GONE);
            }
        }
    }

    private static void addSpinnerShadow(final ImageView circleView, final DisplayMetrics metrics, FrameLayout.LayoutParams layoutParams) {
        final float density = metrics.density;

        final int yOffset = (int) (Y_OFFSET * density);
        final int xOffset = (int) (X_OFFSET * density);

        final int shadowRadius = (int) (SHADOW_RADIUS * density);
        ShapeDrawable circle;

        // On Lollipop and later the system draws the shadow from elevation; earlier versions paint
        // it themselves with OvalShadow.
        if (elevationSupported()) {
            circle = new ShapeDrawable(new OvalShape());
            ViewCompat.setElevation(circleView, SHADOW_ELEVATION * density);
        } else {
            OvalShape oval = new OvalShadow(shadowRadius, layoutParams.width, layoutParams.height);
            circle = new ShapeDrawable(oval);
            // setShadowLayer on non-text drawing needs software rendering, hence the software
            // layer; e.g. density 2 gives a 7 px shadow radius, a 3 px y offset and 7 px padding.
            circleView.setLayerType(View.LAYER_TYPE_SOFTWARE, circle.getPaint());
            circle.getPaint().setShadowLayer(shadowRadius, xOffset, yOffset, KEY_SHADOW_COLOR);
            final int padding = shadowRadius;
            // set padding so the inner image sits correctly within the shadow.
            circleView.setPadding(padding, padding, padding, padding);
        }
        ViewCompat.setBackground(circleView, circle);
        // The color is set on the same Paint the drawable draws with, so setting it after
        // assigning the background still applies.
        circle.getPaint().setColor(CIRCLE_BG_LIGHT);
    }

    /**
     * Draws a soft radial shadow disc and a filled circle inside it, sized from the view's layout
     * dimensions rather than the bounds passed to onResize.
     */
    private static class OvalShadow extends OvalShape {
        private RadialGradient mRadialGradient;
        private Paint mShadowPaint;
        private int mShadowRadius;

        private static final int FILL_SHADOW_COLOR = 0x3D000000;

        private int viewWidth;
        private int viewHeight;


        OvalShadow(int shadowRadius, int width, int height) {
            mShadowPaint = new Paint();
            mShadowRadius = shadowRadius;

            // rect() may not have its size yet at construction; onResize rebuilds the gradient
            // with the real width.
            updateRadialGradient((int) rect().width());
            this.viewHeight = height;
            this.viewWidth = width;
        }

        @Override
        protected void onResize(float w, float h) {
            super.onResize(w, h);
            updateRadialGradient((int) w);
        }

        @Override
        public void draw(Canvas canvas, Paint paint) {
            // The outer circle fills the view with the shadow gradient, and the inner one is
            // smaller by the shadow radius; e.g. width 105 and radius 7 give radii 52 and 45,
            // centred at 52 by integer division.
            canvas.drawCircle(viewWidth / 2, viewHeight / 2, viewWidth / 2, mShadowPaint);
            canvas.drawCircle(viewWidth / 2, viewHeight / 2, viewWidth / 2 - mShadowRadius, paint);
        }


        private void updateRadialGradient(int diameter) {
            // Fades from the fill shadow color at its centre to transparent over mShadowRadius
            // pixels; CLAMP keeps it transparent beyond that.
            mRadialGradient = new RadialGradient(diameter / 2, diameter / 2,
                    mShadowRadius, new int[]{FILL_SHADOW_COLOR, Color.TRANSPARENT}, null, Shader.TileMode.CLAMP);
            mShadowPaint.setShader(mRadialGradient);
        }

    }

    private static boolean elevationSupported() {
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
