/*
 * Small UI helpers: one sets the window's status bar colour from a colour resource, and the other
 * shows a bitmap cut to a circle.
 */
package com.galsalin.zpro.uitl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

public class Tools {

    public static void setSystemBarColor(Activity act, int color) {
        // color is a colour resource ID resolved through ContextCompat, not a colour value.
        // Window.setStatusBarColor exists from API 21 on.
        act.getWindow().setStatusBarColor(ContextCompat.getColor(act, color));
    }

    /**
     * Shows the bitmap cut to a circle.
     */
    public static void displayImageRound(Context ctx, ImageView img, Bitmap bitmap) {
        RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(ctx.getResources(), bitmap);
        // Sets the corner radius to half the bitmap's shorter side, so a non-square bitmap is
        // cropped to a circle.
        circularBitmapDrawable.setCircular(true);
        img.setImageDrawable(circularBitmapDrawable);
    }
}
