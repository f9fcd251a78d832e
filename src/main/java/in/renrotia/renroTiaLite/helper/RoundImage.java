/*
 * Builds a shader from the bitmap once. On each draw it scales the canvas so that the bitmap-sized
 * oval lands on the drawable's bounds. Alpha and colour filter go to the same paint.
 */
package in.renrotia.renroTiaLite.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap cut to a circle (an oval when the bounds are not square).
 */
public class RoundImage extends Drawable {
    private final Bitmap mBitmap;
    private final Paint mPaint;
    private final RectF mBitmapRect;

    public RoundImage(Bitmap bitmap) {
        mBitmap = bitmap;
        // The oval is drawn in bitmap coordinates, so before scaling it spans the whole picture.
        mBitmapRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        canvas.save();
        // The shader samples the bitmap at its own size, so it is scaled into the bounds first.
        canvas.translate(bounds.left, bounds.top);
        // Example: a 200 by 100 bitmap in 50 by 50 bounds scales by 0.25 and 0.5, which turns the
        // oval into a 50-pixel circle.
        canvas.scale((float) bounds.width() / mBitmap.getWidth(), (float) bounds.height() / mBitmap.getHeight());
        canvas.drawOval(mBitmapRect, mPaint);
        // Restoring undoes the translate and scale, so later drawing on the same canvas is
        // unaffected.
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        // Translucent because the area outside the oval is left undrawn.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return mBitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mBitmap.getHeight();
    }
}
