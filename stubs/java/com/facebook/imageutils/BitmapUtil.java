// Stand-in for Fresco's imageutils.BitmapUtil (part of React Native's image stack, not served here).
package com.facebook.imageutils;

import android.graphics.Bitmap;

public final class BitmapUtil {
    private BitmapUtil() {
    }

    public static int getPixelSizeForBitmapConfig(Bitmap.Config config) {
        switch (config) {
            case ALPHA_8: return 1;
            case RGB_565:
            case ARGB_4444: return 2;
            case RGBA_F16: return 8;
            default: return 4;
        }
    }

    public static int getSizeInByteForBitmap(int width, int height, Bitmap.Config config) {
        return width * height * getPixelSizeForBitmapConfig(config);
    }
}
