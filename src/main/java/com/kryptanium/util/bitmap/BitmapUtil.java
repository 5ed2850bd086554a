/*
 * Static helpers that reshape bitmaps into circles or rounded rectangles through a clamped
 * BitmapShader, and encode bitmaps as JPEG bytes. They also decode image files or bytes in two
 * passes: first the bounds only, then at a power-of-two sample size chosen so the result fits the
 * given limits. Each method builds a new bitmap or array, and the methods share no state.
 */
package com.kryptanium.util.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import java.io.ByteArrayOutputStream;

public class BitmapUtil {
    /**
     * The centre square of the bitmap cut to a circle, with a border of the given width and
     * colour drawn inside its edge.
     */
    public static Bitmap createCircleBitmapWithBorder(Bitmap bitmap, int borderWidth, int borderColor) {
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap out = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix centre = new Matrix();
        // Shifts the shader so the square window is centred. For a 200x100 image the side is 100
        // and the source moves 50 pixels left, so columns 50 to 149 fill the circle.
        centre.setTranslate(-(bitmap.getWidth() - side) / 2f, -(bitmap.getHeight() - side) / 2f);
        shader.setLocalMatrix(centre);
        paint.setShader(shader);
        float radius = side / 2f;
        canvas.drawCircle(radius, radius, radius, paint);
        if (borderWidth > 0) {
            Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
            border.setStyle(Paint.Style.STROKE);
            border.setStrokeWidth(borderWidth);
            border.setColor(borderColor);
            // A stroke is centred on its path, so drawing it at the radius minus half the width
            // keeps the whole border inside the bitmap. A 4-pixel border on a 100-pixel side is
            // drawn at radius 48.
            canvas.drawCircle(radius, radius, radius - borderWidth / 2f, border);
        }
        return out;
    }

    /** The bitmap with its corners rounded to the radius in pixels. */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float radius) {
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(out).drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
        return out;
    }

    /** JPEG bytes of the bitmap at full quality. */
    public static byte[] bitmapToJpeg(Bitmap bitmap) {
        return bitmapToJpeg(bitmap, 100);
    }

    /** JPEG bytes of the bitmap at the quality (0-100); null for a null bitmap. */
    public static byte[] bitmapToJpeg(Bitmap bitmap, int quality) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }

    /**
     * The image file decoded at the largest power-of-two reduction that fits within maxWidth x
     * maxHeight; null when it can't be decoded.
     */
    public static Bitmap optimizeBitmap(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only outWidth and outHeight without allocating pixels, so
        // sampleSize can pick a reduction before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options, maxWidth, maxHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /** As {@link #optimizeBitmap(String, int, int)}, for encoded image bytes. */
    public static Bitmap optimizeBitmap(byte[] data, int maxWidth, int maxHeight) {
        if (data == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = sampleSize(options, maxWidth, maxHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    private static int sampleSize(BitmapFactory.Options bounds, int maxWidth, int maxHeight) {
        int size = 1;
        // Doubles until both dimensions, divided by the size with integer division, fit the
        // limits. Example: 4000x3000 into 1024x1024 tries 1, then 2, then 4, where 1000x750 fits,
        // giving 4. Doubling keeps the value a power of two, as the decoder uses.
        while (bounds.outWidth / size > maxWidth || bounds.outHeight / size > maxHeight) {
            size *= 2;
        }
        return size;
    }
}
