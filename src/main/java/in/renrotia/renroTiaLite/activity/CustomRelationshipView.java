/*
 * Draws a vertical chain of people, one rounded photo frame per person, with each adjacent pair
 * joined by a relationship phrase, and lets the user drag the chain vertically. The hosting
 * ShowRelationActivity owns the data: onDraw reads its personList and relationsList, where
 * relationsList.get(i) describes the link from person i to person i+1. CalcNodes must run before
 * drawing so that setPicture has filled nodeBitmaps with masked photos keyed by person id, which
 * DrawNodes then looks up by that key. Touch handling rewrites the shared matrix, and onDraw
 * applies its translation and scale, plus xOff and yOff, before painting.
 */
package in.renrotia.renroTiaLite.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.AppCompatImageView;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import in.renrotia.renroTiaLite.LogUtil;
import in.renrotia.renroTiaLite.MainActivity;
import in.renrotia.renroTiaLite.R;
import in.renrotia.renroTiaLite.database.Person;
import in.renrotia.renroTiaLite.helper.CommonHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import static in.renrotia.renroTiaLite.FamilyTree.BITMAP_CORNER_SIZE;
import static in.renrotia.renroTiaLite.FamilyTree.BITMAP_HEIGHT;
import static in.renrotia.renroTiaLite.FamilyTree.BITMAP_HEIGHT_HALF;
import static in.renrotia.renroTiaLite.FamilyTree.BITMAP_WIDTH;
import static in.renrotia.renroTiaLite.FamilyTree.TEXT_SIZE;

public class CustomRelationshipView extends AppCompatImageView
{
    Context context = null;
    ShowRelationActivity relationshipActivity = null;
    final int paintColor = Color.BLACK;
    final int TRI_HEIGHT = 30;
    final int TRI_WIDTH = 10;
    final private int MARGIN = 50;
    private GestureDetectorCompat mDetector;
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    /**
     * matrix is the current view transform; savedMatrix snapshots it at touch-down so each move is
     * recomputed from the start of the gesture instead of piling up deltas.
     */
    public Matrix matrix = new Matrix();
    public Matrix savedMatrix = new Matrix();
    public PointF startPoint = new PointF();
    public PointF midPoint = new PointF();
    public float oldDist = 1f;
    /**
     * One of NONE, DRAG or ZOOM, set by touch events; only DRAG moves the content in ACTION_MOVE.
     */
    int mode = NONE;
    /**
     * Content height in content coordinates, recomputed on every onDraw; Draw and the drag clamp
     * use the value left by the most recent onDraw.
     */
    public int bottom = 0;
    public float xOff = 0;
    public float yOff = 0;
    private int bannerheight;


    public RectF selectionRect = null;
    public Paint nodeRectPaint = null;

    TextPaint mTextPaintname;
    TextPaint mTextPaintrelation;
    /**
     * Rounded photos keyed by String.valueOf(person id), filled by setPicture; a person whose
     * photo fails to decode has no entry.
     */
    public HashMap<String, Bitmap> nodeBitmaps;

    public CustomRelationshipView(Context context)
    {
        super(context);
        init(context);
    }

    public CustomRelationshipView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public CustomRelationshipView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }


    Paint drawPaint;

    private void init(Context context)
    {
        // Layout editor previews skip setup, since the cast below needs a real
        // ShowRelationActivity host.
        if (isInEditMode())
            return;
        this.context = context;
        nodeBitmaps = new HashMap<String, Bitmap>();
        // The view reads all its data from this activity, so it only works when inflated inside
        // ShowRelationActivity; any other context throws ClassCastException here.
        relationshipActivity = (ShowRelationActivity) this.context;
        setBackgroundColor(Color.WHITE);
        setupPaint();

        mDetector = new GestureDetectorCompat(this.getContext(), new MyGestureListener());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {

        // Takes the full sizes offered by the parent whatever the measure mode, so the view fills
        // its container and moves its content through the matrix instead of growing.
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        this.setMeasuredDimension(parentWidth, parentHeight);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (isInEditMode())
            return;
        // Nothing is drawn until the activity has assigned both lists.
        if (relationshipActivity.personList == null || relationshipActivity.relationsList == null)
            return;
        if (relationshipActivity.bannerAdHeight != 0)
        {
            bannerheight = relationshipActivity.bannerAdHeight;
        }
        else
        {
            bannerheight = 0;
        }
        // This equals the bottom edge of the last node: for 3 people it gives 3*BITMAP_HEIGHT +
        // 100 + 2*BITMAP_HEIGHT_HALF, which is the third node's top, 100 + 2*(BITMAP_HEIGHT +
        // BITMAP_HEIGHT_HALF), plus BITMAP_HEIGHT.
        bottom = (relationshipActivity.personList.size() * BITMAP_HEIGHT) + MARGIN + MARGIN;
        bottom += (relationshipActivity.personList.size() - 1) * BITMAP_HEIGHT_HALF;

        float[] values = new float[9];
        matrix.getValues(values);
        // Only translation and scale are read from the matrix; xOff and yOff add a further fixed
        // shift on top.
        float transX = values[Matrix.MTRANS_X];
        float transY = values[Matrix.MTRANS_Y];
        float scaleX = values[Matrix.MSCALE_X];
        float scaleY = values[Matrix.MSCALE_Y];

        canvas.translate(transX + xOff, transY + yOff);
        canvas.scale(scaleX, scaleY);
        DrawNodes(canvas);
    }


    private void setupPaint()
    {
        drawPaint = new Paint();
        drawPaint.setColor(paintColor);
        drawPaint.setAntiAlias(true);
        drawPaint.setStrokeWidth(1f);
        drawPaint.setTextSize(TEXT_SIZE);
        drawPaint.setStyle(Paint.Style.STROKE);
        drawPaint.setStrokeJoin(Paint.Join.ROUND);
        drawPaint.setStrokeCap(Paint.Cap.ROUND);
        drawPaint.setStyle(Paint.Style.FILL);

        mTextPaintname = new TextPaint();
        mTextPaintname.setAntiAlias(true);
        mTextPaintname.setTextSize(14 * getResources().getDisplayMetrics().density);
        mTextPaintname.setColor(getResources().getColor(R.color.colorPrimaryDark));

        mTextPaintrelation = new TextPaint();
        mTextPaintrelation.setAntiAlias(true);
        mTextPaintrelation.setTextSize(12 * getResources().getDisplayMetrics().density);
        mTextPaintrelation.setColor(getResources().getColor(R.color.text_msg_input));

        nodeRectPaint = new Paint();
        nodeRectPaint.setAntiAlias(true);
        nodeRectPaint.setColor(this.context.getResources().getColor(R.color.rect_border_color));
        nodeRectPaint.setStyle(Paint.Style.STROKE);
        nodeRectPaint.setStrokeWidth(1f);
        selectionRect = new RectF(0, 0, 0, 0);
    }

    public void CalcNodes()
    {
        if (isInEditMode())
            return;
        relationshipActivity.rectList = new ArrayList<>();

        setPicture();

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Paints the chain onto a caller's canvas without the touch transform, first filling white
     * down to bottom + 150; bottom comes from the last onDraw, so the view must have drawn at
     * least once for the background to cover every node.
     */
    public void Draw(Canvas canvas)
    {
        int viewWidth = this.getWidth();
        Rect canvasRect = new Rect(0, 0, viewWidth, bottom + 150);
        drawPaint.setStyle(Paint.Style.FILL);
        drawPaint.setColor(Color.WHITE);
        canvas.drawRect(canvasRect, drawPaint);
        DrawNodes(canvas);
    }

    private void DrawNodes(Canvas canvas)
    {
        // Returning when relationsList is empty also means a single person with no relation is not
        // drawn.
        if (relationshipActivity.personList.size() == 0 || relationshipActivity.relationsList.size() == 0)
        {
            return;
        }
        int viewWidth = this.getWidth();
        // node is reused for every person: left and right stay fixed at MARGIN and MARGIN +
        // BITMAP_WIDTH, and only top and bottom move.
        Rect node = new Rect(MARGIN, 100, BITMAP_WIDTH + MARGIN, BITMAP_HEIGHT + 100);
        int startY = 100;

        for (int i = 0; i < relationshipActivity.personList.size(); i++)
        {


            Person p = relationshipActivity.personList.get(i);
            // Null when setPicture stored no photo for this id; DrawNode then draws only the
            // frame.
            Bitmap bmp = getPicture(String.valueOf(p.getId()));
            String name = p.getFirstName() + " " + p.getMiddleName() + " " + p.getLastName();
            // People missing from MainActivity.tablePersons get their name drawn in a different
            // color below.
            boolean isIndependent = !MainActivity.tablePersons.isExist(p.getId());
            node.top = startY;
            node.bottom = startY + BITMAP_HEIGHT;
            DrawNode(canvas, bmp, node, drawPaint);


            // The last person has no following link, so only n - 1 relation labels are drawn and
            // relationsList needs at least n - 1 entries.
            if (i != (relationshipActivity.personList.size() - 1))
            {
                String text = relationshipActivity.relationsList.get(i).getType();
                String text2 = " ";

                //  relation text references
                int label = (text.equals("FATHER_OF")) ? 0 : (text.equals("MOTHER_OF")) ? 1 : (text.equals("SIBLINGS_OF")) ? 2 : (text.equals("SPOUSE_OF")) ? 3 : (text.equals("SAME_AS")) ? 4 : (text.equals("CHILD_OF")) ? 5 : (text.equals("RELATIVE_OF")) ? 6 : -1;
                // The ternary chain above maps the stored type to 0 through 6; any other type
                // becomes -1 and falls to default, which prints "known via" followed by the raw
                // type, e.g. "known via FRIEND_OF".
                switch (label)
                {
                    // Text that specifies the relation in between two nodes
                    case 0:
                        text = "is father of";
                        break;
                    case 1:
                        text = "is mother of";
                        break;
                    case 2:
                        // Gendered wording follows the sex of the upper person of the pair, p; any
                        // value other than "Male", including null, gives the female form.
                        if (Objects.equals(p.getSex(), "Male"))
                        {
                            text = "is brother of";
                        }
                        else
                        {
                            text = "is sister of";
                        }

                        break;
                    case 3:

                        if (Objects.equals(p.getSex(), "Male"))
                        {
                            text = "is husband of";
                        }
                        else
                        {
                            text = "is wife of";
                        }
                        break;
                    case 4:
                        text = "same as";
                        break;

                    case 5:

                        if (Objects.equals(p.getSex(), "Male"))
                        {
                            text = "is son of";
                        }
                        else
                        {
                            text = "is daughter of";
                        }
                        break;
                    case 6:
                        text = "distance relative of";
                        break;
                    default:
                        text2 = text;
                        text = "known via";
                        break;
                }
                if (text.equals("known via"))
                {
                    // The label sits right of the vertical line, a quarter of BITMAP_HEIGHT_HALF
                    // below the current node, in the gap before the next node; it wraps at the
                    // view width less BITMAP_WIDTH and three margins.
                    StaticLayout mTextLayout = new StaticLayout(text + " " + text2, mTextPaintrelation, viewWidth - MARGIN - MARGIN - BITMAP_WIDTH - MARGIN, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);

                    canvas.save();
                    canvas.translate((BITMAP_WIDTH + MARGIN + MARGIN + 20), node.bottom + BITMAP_HEIGHT_HALF / 4);
                    mTextLayout.draw(canvas);
                    canvas.restore();
                }
                else
                {
                    StaticLayout mTextLayout = new StaticLayout(text, mTextPaintrelation, viewWidth - MARGIN - MARGIN - BITMAP_WIDTH - MARGIN, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);

                    canvas.save();
                    canvas.translate((BITMAP_WIDTH + MARGIN + MARGIN + 20), node.bottom + BITMAP_HEIGHT_HALF / 4);
                    mTextLayout.draw(canvas);
                    canvas.restore();
                }


            }

            // mTextPaintname is shared across iterations, so both branches must set the color or
            // the previous person's color would carry over.
            if (isIndependent)
            {
                mTextPaintname.setColor(getResources().getColor(R.color.color_action_mode_bg));
            }
            else
            {
                mTextPaintname.setColor(getResources().getColor(R.color.colorPrimaryDark));
            }
            StaticLayout mTextLayout = new StaticLayout(name, mTextPaintname, viewWidth - MARGIN - MARGIN - BITMAP_WIDTH - MARGIN, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);

            canvas.save();
            // The name block starts MARGIN - 10 below the node top, beside the photo.
            canvas.translate((BITMAP_WIDTH + MARGIN + MARGIN + 20), startY + MARGIN - 10);
            mTextLayout.draw(canvas);
            canvas.restore();
            drawPaint.setColor(paintColor);
            //Draw the vertical line and its end caps once
            if (i == 0)
            {
                // Drawn only on the first pass: the spine at x = BITMAP_WIDTH + 2*MARGIN runs from
                // MARGIN above the first node to MARGIN below bottom, capped by two horizontal
                // strokes reaching back to the frame edge.
                canvas.drawLine(BITMAP_WIDTH + MARGIN + MARGIN, node.top - MARGIN, BITMAP_WIDTH + MARGIN + MARGIN, bottom + MARGIN, drawPaint);
                //Draw upper horizontal line
                canvas.drawLine(BITMAP_WIDTH + MARGIN, node.top - MARGIN, BITMAP_WIDTH + MARGIN + (MARGIN) + (MARGIN), node.top - MARGIN, drawPaint);
                //Draw below horizontal line
                canvas.drawLine(BITMAP_WIDTH + MARGIN, bottom + MARGIN, BITMAP_WIDTH + MARGIN + (MARGIN) + (MARGIN), bottom + MARGIN, drawPaint);
            }
            // Each node gets a stub from just right of its frame to the spine at the node's
            // vertical center, ending in a dot on the spine.
            canvas.drawLine(BITMAP_WIDTH + MARGIN + 3, (BITMAP_HEIGHT / 2) + startY, BITMAP_WIDTH + MARGIN + (MARGIN), (BITMAP_HEIGHT / 2) + startY, drawPaint);
            drawPaint.setColor(getResources().getColor(R.color.text_msg_input));
            canvas.drawCircle((BITMAP_WIDTH + MARGIN + (MARGIN)), (BITMAP_HEIGHT / 2) + startY, 5f, mTextPaintrelation);
            drawPaint.setColor(paintColor);

            // The next node starts one and a half bitmap heights lower, which leaves
            // BITMAP_HEIGHT_HALF of space for the relation label.
            startY += BITMAP_HEIGHT + BITMAP_HEIGHT_HALF;
        }
    }

    private void drawArrow(Canvas canvas, float startX, float startY, float xPos, float yPos, Paint paintObject)
    {
        Path arrowPath = new Path();
        arrowPath.setFillType(Path.FillType.EVEN_ODD);
        arrowPath.moveTo(startX - TRI_WIDTH, startY);
        arrowPath.lineTo(xPos, yPos);
        arrowPath.lineTo(startX + TRI_WIDTH, startY);
        arrowPath.close();
        canvas.drawPath(arrowPath, paintObject);
    }

    private void DrawNode(Canvas canvas, Bitmap bmp, Rect dRect, Paint drawPaint)
    {

        LogUtil.debug("DrawNode_Rect", dRect.left + " " + dRect.top + " " + dRect.right + " " + dRect.bottom + " ");
        if (bmp != null)
            canvas.drawBitmap(bmp, dRect.left, dRect.top, drawPaint);
        // selectionRect is a field reused for every node; the frame is drawn 3 pixels outside the
        // photo on each side.
        selectionRect.left = dRect.left - 3;
        selectionRect.top = dRect.top - 3;
        selectionRect.right = dRect.right + 3;
        selectionRect.bottom = dRect.bottom + 3;
        canvas.drawRoundRect(selectionRect, BITMAP_CORNER_SIZE, BITMAP_CORNER_SIZE, nodeRectPaint);
    }

    public void setPicture()
    {
        for (Person person : relationshipActivity.personList)
        {
            byte[] b = CommonHandler.getBytesFromString(person.getPhoto());
            // decodeByteArray returns null for bytes it cannot decode; such a person gets no
            // picture.
            Bitmap bmp = BitmapFactory.decodeByteArray(b, 0, b.length);
            if (bmp == null)
                continue;
            // The photo is stretched to BITMAP_WIDTH by BITMAP_HEIGHT without keeping its aspect
            // ratio.
            Bitmap scaled = Bitmap.createScaledBitmap(bmp, BITMAP_WIDTH, BITMAP_HEIGHT, true);
            Bitmap output = Bitmap.createBitmap(BITMAP_WIDTH, BITMAP_HEIGHT, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, BITMAP_WIDTH, BITMAP_HEIGHT);
            final RectF rectF = new RectF(rect);
            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(Color.RED);
            // This opaque rounded rectangle is the mask; its red color never shows in the result.
            canvas.drawRoundRect(rectF, BITMAP_CORNER_SIZE, BITMAP_CORNER_SIZE, paint);
            // With SRC_IN the scaled photo is kept only where the rounded rectangle already has
            // alpha, so the corners stay transparent.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(scaled, rect, rect, paint);
            // Only the decoded original is recycled; the masked output is the bitmap the map
            // keeps.
            bmp.recycle();
            nodeBitmaps.put(String.valueOf(person.getId()), output);
        }
    }

    public Bitmap getPicture(String name)
    {
        return nodeBitmaps.get(name);
    }

    private float spacing(MotionEvent event)
    {
        // Straight-line distance between the first two pointers, so the event must carry at least
        // two; e.g. (0,0) and (30,40) give 50.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Calculate the mid point of the first two fingers
     */
    private void midPoint(PointF point, MotionEvent event)
    {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // Let the view do the usual work; onTouchEvent already hands the event to the gesture
        // detector.
        return super.dispatchTouchEvent(ev);
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        float currY = event.getY();
        switch (event.getAction() & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(matrix);
                // Only Y is recorded, so dragging moves the content vertically only.
                startPoint.set(0, event.getY());
                mode = DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                oldDist = spacing(event);
                // Fingers closer than 10 pixels do not start a zoom, and mode stays DRAG from the
                // preceding ACTION_DOWN.
                if (oldDist > 10f)
                {
                    savedMatrix.set(matrix);
                    midPoint(midPoint, event);
                    mode = ZOOM;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                mode = NONE;
                break;

            case MotionEvent.ACTION_MOVE:
                // Vertical drag, clamped to the content bounds
                if (mode == DRAG && (bottom + (MARGIN) + (MARGIN) + bannerheight >= this.getHeight()))
                {
                    // Reached only when content plus both margins and the banner height is at
                    // least the view height; a shorter chain fits and stays put. Each move
                    // restarts from savedMatrix and adds the total finger offset since touch-down.
                    matrix.set(savedMatrix);
                    matrix.postTranslate(0, currY - startPoint.y);
                    float[] values = new float[9];
                    matrix.getValues(values);
                    float transY = values[Matrix.MTRANS_Y];
                    // A positive transY would pull the top down past its origin, so it is reset to
                    // 0.
                    if (transY > 0)
                    {
                        matrix.postTranslate(0, -transY);
                    }
                    else if ((bottom + transY + (MARGIN) + (MARGIN) + bannerheight) < this.getHeight())
                    {
                        // If the content end would rise above the view bottom, it is pulled back
                        // to line up: with bottom 1000, banner 50 and height 800, transY -500
                        // gives 650 < 800, so it moves by 150 to -350.
                        float diffPos = transY;
                        diffPos += bottom + (MARGIN) + (MARGIN) + bannerheight;
                        matrix.postTranslate(0, -diffPos + this.getHeight());
                    }
                }
                break;
        }
        // See if GestureDetector wants this event
        mDetector.onTouchEvent(event);
        // Only moves trigger a redraw here; the detector's callbacks redraw on long press and
        // confirmed single tap.
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE)
        {
            invalidate();
        }

        // Returning true for every event keeps the whole gesture stream coming to this view.
        return true;
    }

    /**
     * Consumes every gesture it is offered; only long press and confirmed single tap cause a
     * redraw.
     */
    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener
    {
        private static final String DEBUG_TAG = "Gestures";

        @Override
        public boolean onSingleTapUp(MotionEvent event)
        {
            return true;
        }

        @Override
        public void onShowPress(MotionEvent event)
        {

        }

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY)
        {
            return true;

        }

        @Override
        public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY)
        {
            return true;
        }

        @Override
        public void onLongPress(MotionEvent event)
        {
            invalidate();
        }

        @Override
        public boolean onDown(MotionEvent event)
        {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent event)
        {
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent event)
        {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event)
        {
            LogUtil.debug(DEBUG_TAG, "onSingleTapConfirmed: " + event.toString());
            invalidate();
            return true;
        }
    }
}
