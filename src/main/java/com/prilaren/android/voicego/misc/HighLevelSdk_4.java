/*
 * Wraps a bitmap in a BitmapDrawable bound to the given resources, whose display metrics set its
 * density.
 */
package com.prilaren.android.voicego.misc;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class HighLevelSdk_4 {
    public static BitmapDrawable createBitmapDrawable(Resources res, Bitmap bitmap) {
        return new BitmapDrawable(res, bitmap);
    }
}
