/*
 * Blends two packed ARGB colors for property animation. Each color channel goes from 8 bits to
 * 0..1, is raised to the power 2.2, interpolated linearly and raised back by 1/2.2, while alpha is
 * interpolated directly without that curve.
 */
package unnamed;

import android.animation.TypeEvaluator;

public class GammaColorEvaluator implements TypeEvaluator {

    /**
     * The evaluator has no fields, so a single shared instance works for any caller.
     */
    public static final GammaColorEvaluator INSTANCE = new GammaColorEvaluator();

    public static GammaColorEvaluator getInstance() {
        return INSTANCE;
    }

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        // Unboxing cast: a start or end value that is not an Integer throws ClassCastException.
        int startInt = (int) startValue;
        float startA = ((startInt >> 24) & 0xff) / 255.0f;
        float startR = (float) Math.pow(((startInt >> 16) & 0xff) / 255.0f, 2.2);
        float startG = (float) Math.pow(((startInt >> 8) & 0xff) / 255.0f, 2.2);
        float startB = (float) Math.pow((startInt & 0xff) / 255.0f, 2.2);

        int endInt = (int) endValue;
        float endA = ((endInt >> 24) & 0xff) / 255.0f;
        float endR = (float) Math.pow(((endInt >> 16) & 0xff) / 255.0f, 2.2);
        float endG = (float) Math.pow(((endInt >> 8) & 0xff) / 255.0f, 2.2);
        float endB = (float) Math.pow((endInt & 0xff) / 255.0f, 2.2);

        // linear interpolate in linear color space
        startA = startA + fraction * (endA - startA);
        startR = startR + fraction * (endR - startR);
        startG = startG + fraction * (endG - startG);
        startB = startB + fraction * (endB - startB);

        // convert back to sRGB in the [0..255] range
        startA = startA * 255.0f;
        // Example: black to white at fraction 0.5 gives linear 0.5 per channel, and 0.5^(1/2.2) is
        // about 0.73, so times 255 it rounds to 186 rather than the 128 a plain blend gives.
        startR = (float) Math.pow(startR, 1.0 / 2.2) * 255.0f;
        startG = (float) Math.pow(startG, 1.0 / 2.2) * 255.0f;
        startB = (float) Math.pow(startB, 1.0 / 2.2) * 255.0f;

        return Math.round(startA) << 24 | Math.round(startR) << 16 | Math.round(startG) << 8 | Math.round(startB);
    }
}
