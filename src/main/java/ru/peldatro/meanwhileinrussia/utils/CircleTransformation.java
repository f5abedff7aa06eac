/*
 * Adapts the shared circle-cropping helper to Picasso's Transformation interface for image
 * loading.
 */
package ru.peldatro.meanwhileinrussia.utils;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

public class CircleTransformation implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {

        return Utils.createCircleBitmap(source);
    }

    @Override
    public String key() {
        // Picasso uses this key in its cache, so images transformed here are cached separately
        // from untransformed ones.
        return "circle()";
    }
}
