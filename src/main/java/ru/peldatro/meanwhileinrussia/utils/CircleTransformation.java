package ru.peldatro.meanwhileinrussia.utils;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

public class CircleTransformation implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {

        Bitmap circleBitmap = Utils.createCircleBitmap(source);

        return circleBitmap;
    }

    @Override
    public String key() {
        // Picasso caches transformed images under this key, so it must change if the output
        // changes.
        return "circle()";
    }
}
