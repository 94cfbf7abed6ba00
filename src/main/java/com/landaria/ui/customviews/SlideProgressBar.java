/*
 * Horizontal progress bar whose maximum is 80; it hides itself and resets once the animated
 * progress reaches that cap. setProgress ignores backward steps, clamps to 80 and animates from
 * the current value through a reused ValueAnimator. The animator's update listener writes through
 * the base setter and, on reaching 80, calls onProgressAnimationEnded. That method resets to 0,
 * turns the bar INVISIBLE and notifies the listener once. A later setProgress finds the bar
 * INVISIBLE and shows it again, so the same view serves the next load.
 */
package com.landaria.ui.customviews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ProgressBar;

import com.landaria.utils.UDebug;

/**
 * A custom progress bar that:
 *
 *  1) It caps at 80%
 *  2) It auto hides as soon as it hits 80%
 *
 */
public class SlideProgressBar extends ProgressBar {

    // Max progress we allow before hiding the progress bar
    public static final int MAX_PROGRESS = 80;

    // Animation parameters
    private final int ANIMATION_DURATION_MS = 1;
    private static final Interpolator DEFAULT_INTERPOLATOR = new AccelerateDecelerateInterpolator();
    /**
     * Created on the first animated setProgress and reused afterwards; each call restarts it with
     * new start and end values. Each run lasts ANIMATION_DURATION_MS, 1 ms, so a jump such as 20
     * to 60 completes almost at once.
     */
    private ValueAnimator animator;
    private ValueAnimator animatorSecondary;
    private boolean animate = true;
    /**
     * Set after the first completed bar. Nothing in this class clears it, so onProgressBarFinished
     * fires at most once per instance.
     */
    private boolean isProgressBarFinished;

    // Callback for progress
    private ISlideProgressBar mCallback;


    // +-----------------------------------------------------
    // +
    // +             Constructors
    // +
    // +-----------------------------------------------------
    public SlideProgressBar(Context context) {
        super(context);
        init();
    }

    public SlideProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SlideProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    public boolean isAnimate() {
        return animate;
    }

    public void setAnimate(boolean animate) {
        this.animate = animate;
    }

    // +-----------------------------------------------------
    // +
    // +             Overrides from base class
    // +
    // +-----------------------------------------------------
    @Override
    public void setVisibility(int visibility) {
        // Routes the standard setter through the two-argument version with force false.
        setVisibility(visibility, false);
    }

    /**
     * Overriden setVisibility method that accepts a boolean parameter
     * for forced view change
     * @param visibility
     * @param force
     */
    public void setVisibility(int visibility, boolean force) {
        if (force) {
            super.setVisibility(visibility);
            return;
        }

        if (visibility == VISIBLE) {
            if (getProgress() < SlideProgressBar.MAX_PROGRESS) {
                super.setVisibility(visibility);
                return;
            }
        }

        super.setVisibility(visibility);
    }

    @Override
    public synchronized void setProgress(int progress) {
        // We don't want this value to go lower
        if(progress > 0 && progress < getProgress()) {
            // Example: at 50, a call with 30 returns here, while 0 passes the guard and lets the
            // bar animate back down to empty.
            return;
        }

        // If the progress is higher than 80 simply set it to that max value
        if(progress > MAX_PROGRESS) {
            // Example: 95 becomes 80, which with max 80 fills the bar and triggers the end
            // handling once the animation gets there.
            progress = MAX_PROGRESS;
        }

        // If the progressbar view visibility is INVISIBLE(likely after hitting 80%) when we actually have a progress we need to show it again
        if (getVisibility() == INVISIBLE) {
            setVisibility(View.VISIBLE);
        }

        if (!this.animate) {
            // Without animation the value is set directly, so reaching 80 here neither hides the
            // bar nor calls the listener.
            super.setProgress(progress);
            return;
        }

        if (animator != null) {
            // Cancelling stops the running animation; the new one then starts from whatever value
            // the old one had reached.
            animator.cancel();
        }

        if (animator == null) {
            animator = ValueAnimator.ofInt(getProgress(), progress);
            animator.setDuration(ANIMATION_DURATION_MS);
            animator.setInterpolator(DEFAULT_INTERPOLATOR);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // Calls the base setter so animated values bypass this class's backward-step
                    // guard and clamp.
                    SlideProgressBar.super.setProgress((Integer) valueAnimator.getAnimatedValue());
                    if ((Integer) valueAnimator.getAnimatedValue() >= SlideProgressBar.MAX_PROGRESS) {
                        onProgressAnimationEnded();
                    }
                }
            });
        } else {
            animator.setIntValues(getProgress(), progress);
        }
        animator.start();
    }

    @Override
    public synchronized void setSecondaryProgress(int secondaryProgress) {
        // Secondary progress uses the same guard, clamp and re-show steps, and its guard and
        // animation start both read getProgress(). Reaching 80 here does not end the bar.
        if(secondaryProgress > 0 && secondaryProgress < getProgress()) {
            return;
        }

        if (secondaryProgress > MAX_PROGRESS) {
            secondaryProgress = MAX_PROGRESS;
        }

        // If the progressbar view visibility is INVISIBLE(likely after hitting 80%) when we actually have a progress we need to show it again
        if (getVisibility() == INVISIBLE) {
            setVisibility(View.VISIBLE);
        }

        if (!this.animate) {
            super.setSecondaryProgress(secondaryProgress);
            return;
        }

        if (animatorSecondary != null) {
            animatorSecondary.cancel();
        }

        if (animatorSecondary == null) {
            animatorSecondary = ValueAnimator.ofInt(getProgress(), secondaryProgress);
            animatorSecondary.setInterpolator(DEFAULT_INTERPOLATOR);
            animatorSecondary.setDuration(ANIMATION_DURATION_MS);
            animatorSecondary.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    SlideProgressBar.super.setSecondaryProgress((Integer) valueAnimator.getAnimatedValue());
                }
            });
        } else {
            animatorSecondary.setIntValues(getProgress(), secondaryProgress);
        }
        animatorSecondary.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Cancels running animations so no update, and so no end callback, arrives after the view
        // leaves the window.
        if (animator != null) {
            animator.cancel();
        }

        if (animatorSecondary != null) {
            animatorSecondary.cancel();
        }
    }


    // +-----------------------------------------------------
    // +
    // +             Public methods
    // +
    // +-----------------------------------------------------
    public interface ISlideProgressBar {
        void onProgressBarFinished();
    }

    public void setProgressListener(ISlideProgressBar progressBarListener) {
        mCallback = progressBarListener;
    }

    public void setProgressColor(int progressColor) {
        // SRC_IN keeps the drawable's shape and replaces its colors with progressColor.
        this.getProgressDrawable().setColorFilter(progressColor, PorterDuff.Mode.SRC_IN);
    }

    public void finishLoadingImmediately() {
        // Goes through the animated path, so with animation on the bar reaches 80, hides and
        // notifies as usual.
        setProgress(MAX_PROGRESS);
    }

    public void resetProgress() {
        // Uses the base setter, bypassing the backward-step guard and the animator.
        super.setProgress(0);
    }

    // +-----------------------------------------------------
    // +
    // +             Private
    // +
    // +-----------------------------------------------------
    private void init() {
        // With max 80, progress values map straight onto the bar: 40 fills half and 80 fills it.
        setMax(MAX_PROGRESS);
        setIndeterminate(false);
    }

    private void onProgressAnimationEnded() {
        UDebug.log("onProgressAnimationEnded");
        // Resetting before hiding leaves an empty bar for the next load. The listener is told only
        // the first time, guarded by isProgressBarFinished.
        resetProgress();
        setVisibility(INVISIBLE);
        if (mCallback != null && !isProgressBarFinished) {
            mCallback.onProgressBarFinished();
            isProgressBarFinished = true;
        }
    }


}
