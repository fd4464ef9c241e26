/*
 * Arithmetic on colours packed as ARGB ints.
 */
package com.cynebex.utils;

import android.graphics.Color;

public class ImageUtils
{
    /** Blends two colours: ratio 1 gives color1, ratio 0 gives color2. */
    public static int blendColors(int color1, int color2, float ratio)
    {
        // Each channel is weighted separately. Alpha 255 and 0 at ratio 0.25 gives 63.75, which
        // rounds to 64.
        final float inverseRatio = 1f - ratio;
        float a = Color.alpha(color1) * ratio + Color.alpha(color2) * inverseRatio;
        float r = Color.red(color1) * ratio + Color.red(color2) * inverseRatio;
        float g = Color.green(color1) * ratio + Color.green(color2) * inverseRatio;
        float b = Color.blue(color1) * ratio + Color.blue(color2) * inverseRatio;
        return Color.argb(Math.round(a), Math.round(r), Math.round(g), Math.round(b));
    }
}
