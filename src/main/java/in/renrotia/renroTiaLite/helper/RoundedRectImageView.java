/*
 * Clips the canvas to a rounded rectangle the size of the view before the image view draws, so the
 * picture shows only inside it.
 */
package in.renrotia.renroTiaLite.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An image view whose picture is clipped to a rectangle with rounded corners.
 */
public class RoundedRectImageView extends AppCompatImageView {
    private static final float RADIUS_DP = 12;
    /**
     * The path and rectangle are reused across draws rather than allocated in onDraw.
     */
    private final Path clipPath = new Path();
    private final RectF rect = new RectF();

    public RoundedRectImageView(Context context) {
        super(context);
    }

    public RoundedRectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedRectImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is given in dp and converted on each draw; at density 2 it is 24 pixels.
        float radius = RADIUS_DP * getResources().getDisplayMetrics().density;
        rect.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // Clipping must come before super.onDraw, since only pixels drawn after the clip are cut.
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }
}
