/*
 * Draws the source bitmap into a new ARGB bitmap of the same size, filling only a rectangle with
 * corners rounded by the given radius, so the corners are left transparent.
 */
package com.elbetra.animeup.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * A Picasso transformation that rounds the corners of the image by the given radius.
 */
public class Rounded implements Transformation {

    public enum Corners {
        ALL
    }

    private final int radius;
    private final Corners corners;

    public Rounded(int radius, Corners corners) {
        this.radius = radius;
        this.corners = corners;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader paints the source's own pixels wherever the rounded rectangle is filled.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Canvas canvas = new Canvas(output);
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        // Picasso expects the input bitmap recycled when the transformation returns a new one.
        source.recycle();
        return output;
    }

    @Override
    public String key() {
        // Picasso caches results by this key, so each pair of radius and corners gets its own
        // cache entry.
        return "rounded(" + radius + "," + corners + ")";
    }
}
