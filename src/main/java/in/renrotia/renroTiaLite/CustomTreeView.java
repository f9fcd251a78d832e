/*
 * An image view that draws a family tree built from the database and lets the user pan, pinch-zoom
 * and tap its nodes. UpdateFamilyTree starts a background task that reloads persons and relations
 * and builds a FamilyTree. When the build ends, a main-thread step updates MainActivity's progress
 * overlay, prompts and menus, and sets isfinished so onDraw starts drawing. The shared matrix
 * holds the user's pan and zoom, and onDraw and GetNode both combine it with the tree's xOff and
 * yOff, so drawing and hit-testing use one coordinate mapping. onTouchEvent changes the matrix,
 * then feeds the gesture detector, whose confirmed single tap re-roots the tree on the tapped
 * node.
 */
package in.renrotia.renroTiaLite;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.Pair;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import in.renrotia.renroTiaLite.database.Person;
import in.renrotia.renroTiaLite.database.Relations;
import in.renrotia.renroTiaLite.database.TablePersons;
import in.renrotia.renroTiaLite.database.TableRelations;
import in.renrotia.renroTiaLite.helper.AppRater;
import in.renrotia.renroTiaLite.helper.CommonHandler;
import in.renrotia.renroTiaLite.helper.RoundImage;

import java.util.ArrayList;
import java.util.List;

public class CustomTreeView extends AppCompatImageView implements View.OnClickListener {

    /**
     * Touch modes kept in mode: NONE between gestures, DRAG for a one-finger pan measured from
     * startPoint, and ZOOM for a two-finger pinch around midPoint.
     */
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    public FamilyTree famTree = null;
    public boolean isfinished;
    public boolean isHomeView = true;
    /**
     * matrix is the live pan and zoom, and savedMatrix is a snapshot taken when a gesture starts.
     * Each move rebuilds matrix from the snapshot, so deltas are not added twice.
     */
    public Matrix matrix = new Matrix();
    public Matrix savedMatrix = new Matrix();
    public PointF startPoint = new PointF();
    public PointF midPoint = new PointF();
    /**
     * Gives the inner AsyncTask a handle on this view, which it passes to FamilyTree and uses for
     * context.
     */
    public CustomTreeView self;
    public List<Person> personList = new ArrayList<>();
    public List<Relations> relationsList = new ArrayList<>();
    /**
     * Set by UpdateFamilyTree and read in onPostExecute to decide whether the pan and zoom are
     * reset.
     */
    public boolean updateRecenter = false;
    /**
     * Finger spacing when the second pointer went down. The pinch scale is the current spacing
     * divided by this.
     */
    public float oldDist = 1f;
    int mode = NONE;
    /**
     * Id of the node most recently tapped.
     */
    public String nodeId = null;
    private Context context;
    private int counter;
    private GestureDetectorCompat mDetector;
    /**
     * Last tap point in tree coordinates as computed by GetNode, passed to famTree.Draw.
     */
    private float mX, mY;
    /**
     * Bounds of the node GetNode last examined, or all zeros when no node was hit. It is passed to
     * famTree.Draw.
     */
    private Rect mRect;

    public CustomTreeView(Context context) {
        super(context);
        Init(context, true);
    }

    public CustomTreeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Init(context, true);
    }

    public CustomTreeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(context, true);
    }

    /**
     * Lets a caller create the view without starting a tree build by passing false.
     */
    public CustomTreeView(Context context, boolean initiateTree) {
        super(context);
        Init(context, initiateTree);
    }

    public void Init(Context context, boolean initiateTree) {
        // In the layout editor preview, returns before creating the detector or starting the
        // database-backed build.
        if (this.isInEditMode()) {
            return;
        }

        // Instantiate the gesture detector with an implementation of
        // GestureDetector.OnGestureListener
        mDetector = new GestureDetectorCompat(this.getContext(), new MyGestureListener());
        mX = 0;
        mY = 0;
        this.mRect = new Rect();
        mRect.top = 0;
        mRect.left = 0;
        mRect.right = 0;
        mRect.bottom = 0;

        this.context = context;
        this.self = this;
        this.setBackgroundColor(Color.WHITE);
        // Starts an asynchronous build without resetting pan and zoom.
        if (initiateTree) {
            this.UpdateFamilyTree(false);
        }
    }


    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        // Until the background build completes, nothing of the tree is drawn.
        if (!this.isfinished) {
            return;
        }

        // Only translation and scale are read, because the matrix is changed here only by
        // postTranslate and postScale.
        float[] matrixScore = new float[9];
        matrix.getValues(matrixScore);

        float xc = matrixScore[Matrix.MTRANS_X];
        float yc = matrixScore[Matrix.MTRANS_Y];
        float sx = matrixScore[Matrix.MSCALE_X];
        float sy = matrixScore[Matrix.MSCALE_Y];
        this.famTree.AlignNodes();
        // Translating before scaling maps a tree point p to p*s + xc + xOff on screen. For
        // example, with xc 10, xOff 50 and s 2, tree x 30 is drawn at 120.
        canvas.translate(xc + famTree.xOff, yc + famTree.yOff);
        canvas.scale(sx, sy);
        this.famTree.Draw(canvas, mRect, mX, mY, null);
        // Clears the tree's reset flag once a frame has been drawn with it.
        this.famTree.resetTree = false;
    }

    /**
     * Linear search by numeric id that returns the first match, or null. Integer.parseInt throws
     * NumberFormatException when id is not a number.
     */
    public Person GetPerson(String id) {
        Person ret = null;
        int personId = Integer.parseInt(id);
        for (int i = 0; i < this.personList.size(); i++) {
            Person x = this.personList.get(i);
            if (x.getId() == personId) {
                ret = x;
                break;
            }
        }
        return ret;
    }

    /**
     * Returns the first person whose isRoot value is 1, or null when none is marked.
     */
    public Person GetRootPerson() {
        Person ret = null;
        for (int i = 0; i < this.personList.size(); i++) {
            Person x = this.personList.get(i);
            if (x.getIsRoot() == 1) {
                ret = x;
                break;
            }
        }
        return ret;
    }

    /**
     * Inverts the onDraw mapping, then returns the node of the first rectangle in nodePositions
     * that contains the point, or null.
     */
    public Node GetNode(float x, float y) {
        if (this.famTree == null) {
            return null;
        }
        float[] matrixScore = new float[9];
        matrix.getValues(matrixScore);

        float xc = matrixScore[Matrix.MTRANS_X];
        float yc = matrixScore[Matrix.MTRANS_Y];
        float sx = matrixScore[Matrix.MSCALE_X];
        float sy = matrixScore[Matrix.MSCALE_Y];
        // Subtracts pan plus tree offset, then divides by scale. For example, screen x 120 with xc
        // 10, xOff 50 and sx 2 gives tree x (120 - 60) / 2 = 30.
        x = x - (xc + famTree.xOff);
        y = y - (yc + famTree.yOff);
        x = x / sx;
        y = y / sy;

        mX = x;
        mY = y;

        Rect r = new Rect();
        for (int i = 0; i < this.famTree.nodePositions.size(); i++) {
            Pair<Rect, Node> o = this.famTree.nodePositions.get(i);
            Rect oX = o.first;

            r.left = oX.left;
            r.top = oX.top;
            r.right = oX.right;
            r.bottom = oX.bottom;

            mRect.left = r.left;
            mRect.top = r.top;
            mRect.right = r.right;
            mRect.bottom = r.bottom;

            // The casts truncate toward zero before the containment test.
            boolean contains = r.contains((int) x, (int) y);
            if (contains) {
                return o.second;
            }
        }

        // No rectangle matched, so the highlight bounds are cleared.
        mRect.top = 0;
        mRect.left = 0;
        mRect.right = 0;
        mRect.bottom = 0;
        return null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);

        // Touches are reported as consumed while no tree exists. Otherwise onTouchEvent, which
        // already hands the event to the gesture detector, decides.
        return this.famTree == null || handled;
    }

    /**
     * Distance between the first two pointers. It is only called for events with a second pointer:
     * on pointer-down and in ZOOM mode.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Stores the midpoint of the first two pointers into point.
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent rawEvent) {
        // Without a tree, touches are consumed, but nothing moves and the gesture detector is not
        // fed.
        if (this.famTree == null) {
            return true;
        }

        float currX = rawEvent.getX();
        float currY = rawEvent.getY();
        final int maskedAction = rawEvent.getAction() & MotionEvent.ACTION_MASK;
        switch (maskedAction) {
            case MotionEvent.ACTION_DOWN: {
                savedMatrix.set(matrix);
                startPoint.set(rawEvent.getX(), rawEvent.getY());
                mode = DRAG;
                break;
            }

            // A pinch starts only when the fingers are more than 10 px apart, so a near-zero
            // oldDist cannot produce a huge scale ratio. Otherwise mode stays DRAG.
            case MotionEvent.ACTION_POINTER_DOWN: {
                oldDist = spacing(rawEvent);
                if (oldDist > 10f) {
                    savedMatrix.set(matrix);
                    midPoint(midPoint, rawEvent);
                    mode = ZOOM;
                }
                break;
            }

            case MotionEvent.ACTION_UP:
            // Lifting any finger ends the gesture. After a pinch, the remaining finger does not
            // pan until a new down event.
            case MotionEvent.ACTION_POINTER_UP: {
                mode = NONE;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (mode == DRAG) {
                    int treeHeight = famTree.canvasHeight;
                    int treeWidth = famTree.canvasWidth;

                    // The pan is the snapshot plus the total displacement since the finger went
                    // down.
                    matrix.set(savedMatrix);
                    matrix.postTranslate(currX - startPoint.x, currY - startPoint.y);

                    float[] matrixScore = new float[9];
                    matrix.getValues(matrixScore);

                    float xc = matrixScore[Matrix.MTRANS_X];
                    float yc = matrixScore[Matrix.MTRANS_Y];
                    float sx = matrixScore[Matrix.MSCALE_X];
                    float sy = matrixScore[Matrix.MSCALE_Y];

                    // Keeps the tree's vertical span across the view centre. If the top edge falls
                    // below half the height, the matrix shifts up so the top sits at the centre.
                    // If the bottom edge is above the centre, it shifts down. For example, with
                    // height 1000, yOff 0 and yc 600, it translates by -100.
                    if (famTree.yOff + yc > this.getHeight() / 2) {
                        matrix.postTranslate(0, -(yc + famTree.yOff) + this.getHeight() / 2);
                    } else if (famTree.yOff + yc + (treeHeight * sy) < this.getHeight() / 2) {
                        matrix.postTranslate(0, -(yc + famTree.yOff + (treeHeight * sy)) + this.getHeight() / 2);
                    }

                    // Applies the same clamp horizontally, using the tree width scaled by sx
                    // against half the view width.
                    if (famTree.xOff + xc > this.getWidth() / 2) {
                        matrix.postTranslate(-(xc + famTree.xOff) + this.getWidth() / 2, 0);
                    } else if (famTree.xOff + xc + (treeWidth * sx) < this.getWidth() / 2) {
                        matrix.postTranslate(-(xc + famTree.xOff + (treeWidth * sx)) + this.getWidth() / 2, 0);
                    }

                } else if (mode == ZOOM) {
                    float newDist = spacing(rawEvent);
                    float[] matrixScore = new float[9];
                    // Below 10 px spacing the scale is not recomputed, but the existing matrix
                    // still goes through the bound check below.
                    if (newDist > 10f) {
                        matrix.set(savedMatrix);
                        float scale = newDist / oldDist;
                        // The pivot has the tree offset subtracted because onDraw applies xOff and
                        // yOff outside the matrix.
                        matrix.postScale(scale, scale, midPoint.x - famTree.xOff, midPoint.y - famTree.yOff);
                    }
                    matrix.getValues(matrixScore);

                    float currentScaleX = matrixScore[Matrix.MSCALE_X];
                    float currentScaleY = matrixScore[Matrix.MSCALE_Y];

                    // Clamps zoom to 0.5..2.0 by scaling back to the bound. For example, scale 0.4
                    // gets postScale 1.25, giving 0.5. Only the X scale is tested because pinches
                    // scale both axes equally.
                    if (currentScaleX <= 0.5f) {
                        matrix.postScale(0.5f / currentScaleX, 0.5f / currentScaleY, midPoint.x - famTree.xOff, midPoint.y - famTree.yOff);
                    } else if (currentScaleX >= 2.0f) {
                        matrix.postScale(2.0f / currentScaleX, 2.0f / currentScaleY, midPoint.x - famTree.xOff, midPoint.y - famTree.yOff);
                    }
                }
                break;
            }
        }

        // The detector sees every event after the mode handling, so taps still reach
        // onSingleTapConfirmed.
        this.mDetector.onTouchEvent(rawEvent);
        final int action = rawEvent.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_MOVE: {
                // Only moves trigger a redraw here. Tap handling invalidates in the listener.
                invalidate();
            }
            break;
        }
        // Returning true keeps this view receiving the rest of the gesture.
        return true;
    }

    /**
     * Each call starts a new build task. The recenter flag is stored in a field for onPostExecute.
     */
    public void UpdateFamilyTree(final boolean recenter) {
        this.updateRecenter = recenter;
        new prepareFamilyTree().execute();
    }

    @SuppressLint("StaticFieldLeak")
    private class prepareFamilyTree extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The tree is rebuilt on the worker thread, so onDraw stops drawing it until the build
            // has finished.
            isfinished = false;
            // Shows the progress overlay and blocks touches on the window until a result post from
            // doInBackground clears the flag. The context is cast to MainActivity.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ((MainActivity) context).progresslayout.setVisibility(View.VISIBLE);
                    ((MainActivity) context).getWindow().setFlags(
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                }
            });
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // personList and relationsList are replaced before the FamilyTree is created with this
            // view.
            TablePersons persons = new TablePersons(context);
            personList = persons.getAllPersons(false);
            TableRelations relations = new TableRelations(context);
            relationsList = relations.getAllRelations();
            famTree = new FamilyTree(context, self);
            boolean result = famTree.CalculateTree(null, true);
            // A false result leaves isfinished false, so nothing is drawn, and the add-person
            // prompts are shown instead.
            if (!result) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        isfinished = false;
                        ((MainActivity) context).progresslayout.setVisibility(View.GONE);
                        ((MainActivity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        ((MainActivity) context).addperson.setVisibility(View.VISIBLE);
                        ((MainActivity) context).addpersontextinfo.setVisibility(View.VISIBLE);
                        ((MainActivity) context).addpersonimageinfo.setVisibility(View.VISIBLE);
                        ((MainActivity) context).progresslayout.setVisibility(View.GONE);

                        // Share, sort and the two buttons are enabled only when at least one
                        // person exists. Alpha 130 dims disabled icons. Null checks cover menus or
                        // buttons not yet created.
                        if (personList.size() > 0) {
                            if (((MainActivity) context).shareMenu != null) {
                                ((MainActivity) context).shareMenu.setEnabled(true);
                                ((MainActivity) context).shareMenu.getIcon().setAlpha(255);
                            }

                            if (((MainActivity) context).sortMenu != null) {
                                ((MainActivity) context).sortMenu.setEnabled(true);
                                ((MainActivity) context).sortMenu.getIcon().setAlpha(255);
                            }

                            if (((MainActivity) context).fab_center != null && ((MainActivity) context).fab_home != null) {
                                ((MainActivity) context).fab_center.show();
                                ((MainActivity) context).fab_home.show();
                            }
                        } else{
                            if (((MainActivity) context).shareMenu != null) {
                                ((MainActivity) context).shareMenu.setEnabled(false);
                                ((MainActivity) context).shareMenu.getIcon().setAlpha(130);
                            }

                            if (((MainActivity) context).sortMenu != null) {
                                ((MainActivity) context).sortMenu.setEnabled(false);
                                ((MainActivity) context).sortMenu.getIcon().setAlpha(130);
                            }

                            if (((MainActivity) context).fab_center != null && ((MainActivity) context).fab_home != null) {
                                ((MainActivity) context).fab_center.hide();
                                ((MainActivity) context).fab_home.hide();
                            }
                        }
                    }
                });
            } else {
                // On success, drawing is enabled and the add-person prompts are hidden, before the
                // same menu rules as the failure branch are applied.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void run() {
                        isfinished = true;
                        ((MainActivity) context).progresslayout.setVisibility(View.GONE);
                        ((MainActivity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        ((MainActivity) context).addperson.setVisibility(View.GONE);
                        ((MainActivity) context).addpersontextinfo.setVisibility(View.GONE);
                        ((MainActivity) context).addpersonimageinfo.setVisibility(View.GONE);
                        if (personList.size() > 0) {
                            if (((MainActivity) context).shareMenu != null) {
                                ((MainActivity) context).shareMenu.setEnabled(true);
                                ((MainActivity) context).shareMenu.getIcon().setAlpha(255);
                            }

                            if (((MainActivity) context).sortMenu != null) {
                                ((MainActivity) context).sortMenu.setEnabled(true);
                                ((MainActivity) context).sortMenu.getIcon().setAlpha(255);
                            }

                            if (((MainActivity) context).fab_center != null && ((MainActivity) context).fab_home != null) {
                                ((MainActivity) context).fab_center.show();
                                ((MainActivity) context).fab_home.show();
                            }
                        } else {
                            if (((MainActivity) context).shareMenu != null) {
                                ((MainActivity) context).shareMenu.setEnabled(false);
                                ((MainActivity) context).shareMenu.getIcon().setAlpha(130);
                            }

                            if (((MainActivity) context).sortMenu != null) {
                                ((MainActivity) context).sortMenu.setEnabled(false);
                                ((MainActivity) context).sortMenu.getIcon().setAlpha(130);
                            }

                            if (((MainActivity) context).fab_center != null && ((MainActivity) context).fab_home != null) {
                                ((MainActivity) context).fab_center.hide();
                                ((MainActivity) context).fab_home.hide();
                            }
                        }

                        // The member count is shown only for more than one person.
                        if (personList.size() > 1) {
                            ((MainActivity) context).personcount.setVisibility(View.VISIBLE);
                            ((MainActivity) context).personcount.setText(personList.size() + " members");
                        }

                        // The header shows the first entry of personList, which need not be the
                        // root.
                        if (MainActivity.username != null && MainActivity.userimage != null) {
                            MainActivity.username.setText(String.format("%s %s %s", personList.get(0).getFirstName(), personList.get(0).getMiddleName(), personList.get(0).getLastName()));
                            // Decoding the photo can exhaust memory. The error is logged and the
                            // header image is left unchanged.
                            try {
                                Bitmap userbitmap = CommonHandler.getBitmapFromString(personList.get(0).getPhoto());
                                RoundImage roundedImageView = new RoundImage(userbitmap);
                                MainActivity.userimage.setImageDrawable(roundedImageView);
                            } catch (OutOfMemoryError e) {
                                LogUtil.debug("Outofmemory :", e.getMessage());
                            }
                        }
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread after the background work. It notifies AppRater on every
            // build.
            AppRater.app_launched(self.context);

            // Recentering resets pan and zoom to identity, so the tree appears at its own offsets.
            if (updateRecenter) {
                if (famTree != null) {
                    famTree.AlignNodes();
                    matrix.reset();
                    savedMatrix.reset();
                }
            }

            // Redraws whether or not a reset happened.
            invalidate();
        }
    }

    @Override
    public void onClick(View view) { /* events also handled in gesture listener */ }

    /**
     * Only a confirmed single tap changes state. Long press just redraws, and the other callbacks
     * return true without acting.
     */
    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

        private static final String DEBUG_TAG = "Gestures";

        @Override
        public boolean onDown(MotionEvent event) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2,
                               float velocityX, float velocityY) {
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            invalidate();
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }

        /**
         * Fires only after the double-tap timeout. A tap on the current root opens the bottom
         * sheet, a tap on another node re-roots the tree and resets the transform, and a tap on
         * empty space clears currRoot.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            LogUtil.debug(DEBUG_TAG, "onSingleTapConfirmed: " + e.toString());

            if (famTree == null) {
                // The tap is reported as not handled.
                return false;
            }
            Node node = GetNode(e.getX(), e.getY());
            if (node != null && famTree != null) {
                LogUtil.debug(DEBUG_TAG, "Selected node: " + node.item.getName());
                nodeId = node.GetId();

                if (famTree.currRoot != null && node.GetId().equals(famTree.currRoot.GetId())) {
                    if (nodeId != null)
                        MainActivity.showCustomBottomSheetModal();

                    invalidate();
                    return true;
                } else {
                    // Records where the previous root was drawn, taking homeRoot when no root is
                    // selected.
                    if (famTree.currRoot != null) {
                        famTree.oldX = famTree.currRoot.X;
                        famTree.oldY = famTree.currRoot.Y;
                    } else {
                        famTree.oldX = famTree.homeRoot.X;
                        famTree.oldY = famTree.homeRoot.Y;
                    }

                    famTree.currRoot = node;
                    // Rebuilds the tree around the tapped person, using the id with any suffix
                    // after '_' removed.
                    famTree.CalculateTree(node.item.GetId(), false);

                    matrix.reset();
                    savedMatrix.reset();
                }
            } else {
                // A tap that hits no node clears the selected root.
                famTree.currRoot = null;
            }

            invalidate();
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return true;
        }
    }
}
