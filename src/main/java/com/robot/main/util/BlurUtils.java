/*
 * Makes a blurred copy of a bitmap. It first shrinks the bitmap by a scale factor and then runs
 * the RenderScript intrinsic blur over the smaller image. The three shorter overloads fill in the
 * default scale 0.4 and/or radius 7 and hand off to the four-argument version. The result has the
 * scaled size, not the source size.
 */
package com.robot.main.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class BlurUtils {

    /**
     * default radius
     */
    private static final int DEFAULT_RADIUS = 7;
    /**
     * default scale
     */
    private static final float DEFAULT_SCALE = 0.4f;

    public static Bitmap blur(Context context, Bitmap bitmap) {
        return blur(context, bitmap, DEFAULT_SCALE, DEFAULT_RADIUS);
    }

    public static Bitmap blur(Context context, Bitmap bitmap, float scale) {
       return blur(context, bitmap, scale, DEFAULT_RADIUS);
    }

    public static Bitmap blur(Context context, Bitmap bitmap, int radius) {
        return blur(context, bitmap, DEFAULT_SCALE, radius);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static Bitmap blur(Context context, Bitmap bitmap, float scale, int radius) {
        // The output uses the scaled size. A 1000x500 source at scale 0.4 gives a 400x200 result,
        // and blurring fewer pixels is cheaper.
        int width = Math.round(bitmap.getWidth() * scale);
        int height = Math.round(bitmap.getHeight() * scale);
        Bitmap scaleBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
        Bitmap blurBitmap = Bitmap.createBitmap(scaleBitmap);

        RenderScript renderScript = RenderScript.create(context);

        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(renderScript, Element
                .U8_4(renderScript));

        Allocation allocationIn = Allocation.createFromBitmap(renderScript, scaleBitmap);
        Allocation allocationOut = Allocation.createFromBitmap(renderScript, blurBitmap);

        // ScriptIntrinsicBlur accepts only radii above 0 and up to 25, so callers must stay in
        // that range; the default 7 is inside it.
        blurScript.setRadius(radius);

        blurScript.setInput(allocationIn);
        blurScript.forEach(allocationOut);

        // The blurred pixels exist only in the output allocation until they are copied back here,
        // which must happen before the RenderScript context is destroyed below.
        allocationOut.copyTo(blurBitmap);

        renderScript.destroy();

        return blurBitmap;
    }
}
