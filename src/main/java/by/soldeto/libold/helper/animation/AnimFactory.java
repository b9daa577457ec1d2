/*
 * Static factories that build view animations from a duration in milliseconds. Each method
 * constructs a fresh translate or alpha animation, so callers can start or change one without
 * affecting another. Translate offsets are fractions of a size: 1.0 is a full width or height, and
 * the sign sets the side. Every method but blink also sets an accelerating interpolator, so motion
 * starts slow and speeds up.
 */
package by.soldeto.libold.helper.animation;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Holds only stateless static factories; it is never instantiated in the code here.
 */
public class AnimFactory {

    /**
     * Slides the view up from one full own height below its place to its resting position.
     */
    public static Animation inFromBottom(int time) {
        Animation inFromBottom = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, +1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        inFromBottom.setDuration(time);
        inFromBottom.setInterpolator(new AccelerateInterpolator());
        return inFromBottom;
    }

    public static Animation fadeOut(int time) {
        Animation fadeOut = new AlphaAnimation(1.0F, 0.0F);
        fadeOut.setDuration(time);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        return fadeOut;
    }

    public static Animation fadeIn(int time) {
        Animation fadeIn = new AlphaAnimation(0.0F, 1.0F);
        fadeIn.setDuration(time);
        fadeIn.setInterpolator(new AccelerateInterpolator());
        return fadeIn;
    }

    /**
     * Starts one own width to the left (-1.0 on X) and slides right into place.
     */
    public static Animation inFromLeft(int time) {
        Animation inFromLeft = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        inFromLeft.setDuration(time);
        inFromLeft.setInterpolator(new AccelerateInterpolator());
        return inFromLeft;
    }

    /**
     * Uses RELATIVE_TO_PARENT, so it starts one parent width to the right rather than one own
     * width, unlike the left variants.
     */
    public static Animation inFromRight(int time) {
        Animation inFromRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        inFromRight.setDuration(time);
        inFromRight.setInterpolator(new AccelerateInterpolator());
        return inFromRight;
    }

    public static Animation inFromTop(int time) {
        Animation inFromTop = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        inFromTop.setDuration(time);
        inFromTop.setInterpolator(new AccelerateInterpolator());
        return inFromTop;
    }

    /**
     * From and to are swapped relative to inFromBottom: it moves from rest to one own height down.
     */
    public static Animation outToBottom(int time) {
        Animation outToBottom = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, +1.0f);
        outToBottom.setDuration(time);
        outToBottom.setInterpolator(new AccelerateInterpolator());
        return outToBottom;
    }

    public static Animation outToLeft(int time) {
        Animation outToLeft = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        outToLeft.setDuration(time);
        outToLeft.setInterpolator(new AccelerateInterpolator());
        return outToLeft;
    }

    /**
     * Ends one parent width to the right, which clears the parent even when the view is narrower
     * than it.
     */
    public static Animation outToRight(int time) {
        Animation outToRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        outToRight.setDuration(time);
        outToRight.setInterpolator(new AccelerateInterpolator());
        return outToRight;
    }

    public static Animation outToTop(int time) {
        Animation outToTop = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
        outToTop.setDuration(time);
        outToTop.setInterpolator(new AccelerateInterpolator());
        return outToTop;
    }

    /**
     * A single fade-in, since a repeat count of 0 means no repeats, started 20 ms after start()
     * and with no interpolator set here.
     */
    public static Animation blink(int time) {
        Animation blink = new AlphaAnimation(0.0f, 1.0f);
        blink.setDuration(time);
        blink.setStartOffset(20);
        blink.setRepeatMode(Animation.RESTART);
        blink.setRepeatCount(0);
        return blink;
    }
}
