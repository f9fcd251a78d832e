/*
 * Lays out and draws a family tree on an Android Canvas in two halves: the ancestors of the
 * selected person above, and below them the descendants of that person's parent, or of a
 * placeholder root when there is no parent. BuildTreeActual turns the view's person and relation
 * lists into linked Node objects, and CalculateTree picks the root and calls SetRoots. SetRoots
 * runs the Top_ and Bottom_ passes, which give each node an X in node-slot units and a Y in
 * generation rows, carrying subtree shifts in Mod and using per-row contours to keep subtrees
 * apart. It then lines the two halves up, sizes the canvas, and has CalcNodes turn slots into
 * pixel rectangles. Draw, DrawTopNode and DrawBottomNode paint the cached photos made by
 * setPicture, the name labels and the connector lines, so a layout must run before any drawing.
 * The min/max trackers, maxY, NODE_JOINING_GAP, splitList and dummyRoot are state shared by these
 * steps.
 */
package in.renrotia.renroTiaLite;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.Pair;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import in.renrotia.renroTiaLite.database.Person;
import in.renrotia.renroTiaLite.database.Relations;
import in.renrotia.renroTiaLite.helper.CommonHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class FamilyTree
{
    /**
     * Pixel geometry of one layout slot. A column is NODE_WIDTH plus NODE_MARGIN_X, so slot X
     * starts at 24 + X * 204. A row is NODE_HEIGHT plus NODE_MARGIN_Y, so row Y starts at 45 + Y *
     * 295. A node rect is 250 px tall but the photo is only 180, which leaves a band underneath
     * for the name label.
     */
    public static final int NODE_HEIGHT = 250;
    public static final int NODE_WIDTH = 180;
    public static final int NODE_MARGIN_X = 24;
    public static final int NODE_WIDTH_AND_MARGIN_X = FamilyTree.NODE_MARGIN_X + FamilyTree.NODE_WIDTH;
    public static final int NODE_MARGIN_Y = 45;
    public static final int NODE_HEIGHT_AND_MARGIN_Y = FamilyTree.NODE_MARGIN_Y + FamilyTree.NODE_HEIGHT;

    /**
     * Size of the cached photo bitmaps. The half values are computed once when the class loads, so
     * assigning new sizes later does not update them. BITMAP_WIDTH_AND_MARGIN_X (204) equals
     * NODE_WIDTH_AND_MARGIN_X because both widths are 180, and that is what puts a spouse rect
     * exactly one slot to the right.
     */
    public static int BITMAP_HEIGHT = 180;
    public static int BITMAP_HEIGHT_HALF = FamilyTree.BITMAP_HEIGHT / 2;
    public static int BITMAP_WIDTH = 180;
    public static int BITMAP_WIDTH_HALF = FamilyTree.BITMAP_WIDTH / 2;
    public static final int BITMAP_WIDTH_AND_MARGIN_X = FamilyTree.NODE_MARGIN_X + FamilyTree.BITMAP_WIDTH;
    /**
     * BITMAP_CORNER_SIZE is both the corner radius of the photo and label shapes and the height of
     * the strip drawn to square off one edge. TEXT_HEIGHT is added once to each half's pixel
     * height so the bottom row's label band fits.
     */
    public static int BITMAP_CORNER_SIZE = 15;
    public static int TEXT_HEIGHT = 65;
    public static int TEXT_SIZE = 23;

    /**
     * Row offset subtracted from every bottom-half row. SetRoots sets it to 1 when bottomRoot is
     * topRoot's parent, so bottom row 0 lands on row maxY - 1, where the top half already put that
     * parent. It sets 0 for a placeholder root, whose children Bottom_AdjustDummyY has already
     * moved up a row. Being static, the value is shared by every instance.
     */
    public static int NODE_JOINING_GAP = 1;

    /**
     * Half the horizontal gap between slots. root.nodeRect.right + 12 is the point midway between
     * a node and a spouse drawn in the next slot, where the couple's drop line and marker circle
     * are drawn.
     */
    public static int NODE_MARGIN_X_HALF = FamilyTree.NODE_MARGIN_X / 2;

    public Context context;
    private TextPaint textPaint;
    private Paint treePaint;
    public int canvasHeight;
    public int canvasWidth;
    private int topHeight;
    private int topWidth;

    private int bottomHeight;
    private int bottomWidth;

    public int bottomY;
    private float bottomX;

    public int topY;
    private float topX;

    private float topParentX;
    private int topParentY;

    /**
     * Bounding box of the bottom layout in slot and row units. The value -9999999 means "not set
     * yet" to Bottom_SetMinMaxXY, so the first point recorded after a reset becomes both ends.
     */
    public float bottomMaxX = -9999999f;
    public float bottomMinX = -9999999f;

    public int bottomMaxY = -9999999;
    public int bottomMinY = -9999999;

    /**
     * Bounding box of the top layout, kept by Top_SetMinMaxXY. It uses the same -9999999 marker
     * and the same first-point rule as the bottom fields.
     */
    public float topMaxX = -9999999f;
    public float topMinX = -9999999f;

    public int topMaxY = -9999999;
    public int topMinY = -9999999;

    /**
     * Nodes keyed by integer person id. BuildTreeActual replaces this map on every build, so nodes
     * made by an earlier build are not reused, and CalculateTree looks the selected id up here.
     */
    @SuppressLint("UseSparseArrays")
    public HashMap<Integer, Node> nodeList = new HashMap<>();
    /**
     * Finished node pictures keyed by the person id as a string, filled by setPicture and
     * addPicture and read by getPicture. A missing entry makes the draw methods return before
     * drawing that node or anything below it.
     */
    public HashMap<String, Bitmap> nodeBitmaps = new HashMap<>();
    /**
     * Each pixel rectangle paired with its node, rebuilt by CalcNodes after every layout. The pair
     * holds the node's own nodeRect object, so later edits to that rect show through here.
     */
    public Vector<Pair<Rect, Node>> nodePositions;
    public CustomTreeView view;
    /**
     * The "more" icon, loaded and scaled to 30x30 on first use in DrawNode. Because it is static,
     * every FamilyTree instance shares the one bitmap.
     */
    public static Bitmap moreBitmap = null;
    /**
     * Layout spacing in slot units. A node is one slot wide and halfNodeSize is computed from
     * nodeSize once, giving 0.5. With siblingDistance and treeDistance at 0, neighbours sit
     * exactly one slot apart and the conflict checks enforce a minimum gap of 1.
     */
    private float nodeSize = 1;
    private float halfNodeSize = nodeSize / 2f;
    private float siblingDistance = 0;
    private float treeDistance = 0;

    /**
     * Highest generation row of the ancestor half, read in Top_CalculateNodePositions before the
     * rows are inverted. Bottom rows are offset by it so the descendants stack under the
     * ancestors. It stays 0, as set by ClearSizes, when topRoot has no parents.
     */
    public int maxY = 0;

    /**
     * homeRoot is the root BuildTree returned and currRoot is the selected node, which gets the
     * highlight and is kept in view by AlignNodes. topRoot is the node whose ancestors go above,
     * and bottomRoot is its parent or the placeholder dummyRoot. dummyRoot is detached again at
     * the start of the next SetRoots.
     */
    public Node homeRoot = null;
    public Node currRoot = null;
    public Node topRoot = null;
    public Node bottomRoot = null;
    public Node dummyRoot = null;

    // Panning
    public float oldX = -9999999f;
    public float oldY = -9999999f;

    // Panning offset
    public float xOff = 0f;
    public float yOff = 0f;

    /**
     * Set to true at the end of each SetRoots call that completes its layout.
     */
    public boolean resetTree = false;
    /**
     * Nodes with more than one spouse, collected by GetSplitList. It is cleared only in
     * ClearSizes, so the two SplitSpouse calls made within one SetRoots both append to it.
     */
    public ArrayList<Node> splitList = new ArrayList<>();
    /**
     * Scratch rectangles reused for every node DrawNode paints, so no rect is allocated per node
     * during drawing.
     */
    public RectF textRect = null;
    public RectF textTopRect = null;
    public Paint selectionPaint = null;
    public RectF selectionRect = null;
    public Paint borderRectPaint = null;
    /**
     * Pixel gap between a node rect and its outer outline. The connector stubs above nodes also
     * start this far above the rect.
     */
    public int borderSpace = 3;

    // Constructor
    public FamilyTree(Context cntxt, CustomTreeView view)
    {
        // Builds the paints and scratch rectangles once so the draw methods can reuse them. No
        // tree is built here, so CalculateTree has to run before Draw.
        context = cntxt;
        setupPaint();
        nodePositions = new Vector<>();
        nodeBitmaps = new HashMap<>();
        this.view = view;
        textRect = new RectF(0, 0, 0, 0);
        textTopRect = new RectF(0, 0, 0, 0);
        selectionPaint = new Paint();
        selectionPaint.setAntiAlias(true);
        selectionPaint.setColor(cntxt.getResources().getColor(R.color.colorPrimaryDark));
        selectionPaint.setStyle(Paint.Style.STROKE);
        selectionPaint.setStrokeWidth(3);
        borderRectPaint = new Paint();
        borderRectPaint.setAntiAlias(true);
        borderRectPaint.setColor(cntxt.getResources().getColor(R.color.rect_border_color));
        borderRectPaint.setStyle(Paint.Style.STROKE);
        borderRectPaint.setStrokeWidth(1);
        selectionRect = new RectF(0, 0, 0, 0);
    }

    // Bottom_
    public void Bottom_CalculateNodePositions(Node root)
    {
        // The steps must run in this order. InitializeNodes clears X, Mod and sizes and numbers
        // the rows. CalculateInitialX places each subtree relative to its parent and leaves
        // pending shifts in Mod. CheckChildrenOnScreen moves everything right if any row would
        // start left of 0. The min/max reset discards the interim points, so the tracker holds
        // only what the final pass records after applying the accumulated Mods.
        Bottom_InitializeNodes(root, 0);

        Bottom_CalculateInitialX(root, true);

        LogUtil.debug("Roots", "****************After Bottom_CalculateInitialX");

        Bottom_CheckChildrenOnScreen(root);

        Bottom_ResetMinMaxX();
        Bottom_ResetMinMaxY();

        Bottom_CalculateFinalPositions(root, 0);
    }

    // Bottom_
    private void Bottom_InitializeNodes(Node node, int depth)
    {
        // Y becomes the generation depth below the starting node. Only the first spouse's child
        // list is followed, so children reached through later spouses are laid out only once
        // SplitSpouse has moved them onto duplicate nodes. initDone marks the node for the sibling
        // walk below.
        node.X = -1;
        node.Y = depth;
        node.Mod = 0;
        node.Width = 0;
        node.Height = 0;
        node.initDone = true;

        ArrayList<Node> list;
        if (node.Spouse.size() != 0)
        {
            Node spouse;
            spouse = node.Spouse.get(0);
            list = node.GetChildren(spouse);
        } else
        {
            list = node.GetChildren(null);
        }

        // A ConcurrentModificationException, or a StackOverflowError from very deep or looping
        // links, is only logged. The remaining children are then skipped and the layout carries on
        // with the values already set. The other recursive walks in this class use the same guard.
        try
        {
            for (Node child : list)
            {
                Bottom_InitializeNodes(child, depth + 1);
            }
        } catch (ConcurrentModificationException | StackOverflowError ce)
        {
            LogUtil.debug("ConcurrentModification :", ce.getMessage());
        }

        // Interconnects position of nodes which are not connected
        if (node.GetFather() == null && node.GetMother() == null)
        {
            if (node.Siblings.size() > 0)
            {
                try
                {
                    for (Node next : node.Siblings)
                    {
                        if (!next.initDone)
                            Bottom_InitializeNodes(next, depth);
                    }
                } catch (ConcurrentModificationException | StackOverflowError ce)
                {
                    LogUtil.debug("ConcurrentModification :", ce.getMessage());
                }
            }
        }
    }

    // Bottom_
    private void Bottom_CalculateInitialX(Node node, boolean IsRoot)
    {
        // Runs in post-order, so every child has its relative X before its parent is placed. X
        // values here are relative; each node's Mod holds the shift its descendants still need,
        // which Bottom_CalculateFinalPositions adds on later.
        ArrayList<Node> list;

        // Children are found the same way whichever side of the couple the node is. A node for
        // which IsFather holds asks itself for the children shared with its first spouse, and one
        // for which IsMother holds asks that spouse for the children shared with it.
        if (node.Spouse.size() != 0)
        {
            Node spouse;
            if (node.IsFather())
            {
                spouse = node.Spouse.get(0);
                list = node.GetChildren(spouse);
            } else if (node.IsMother())
            {
                spouse = node.Spouse.get(0);
                list = spouse.GetChildren(node);
            } else
            {
                list = node.GetChildren(null);
            }
        } else
        {
            list = node.GetChildren(null);
        }

        try
        {
            for (Node next : list)
            {
                Bottom_CalculateInitialX(next, false);
            }
        } catch (ConcurrentModificationException | StackOverflowError ce)
        {
            LogUtil.debug("ConcurrentModification :", ce.getMessage());
        }

        // A childless node goes to 0 when it is the root or the leftmost sibling. Otherwise it
        // goes one slot right of the previous sibling, or two slots right if that sibling has a
        // spouse, since the spouse fills previous.X + 1. Example: previous sibling at 3 with a
        // spouse gives 3 + 1 * 2 + 0 = 5. If no previous sibling is returned, X keeps the -1 set
        // at initialisation.
        if (list.size() == 0)
        {
            if (IsRoot)
            {
                node.X = 0;
            } else
            {
                if (node.IsLeftMost())
                {
                    node.X = 0;
                } else
                {
                    // If node is not leftmost sibling, position it next to the previous sibling
                    if (node.GetPreviousSibling() != null)
                    {
                        if (node.GetPreviousSibling().Spouse.size() > 0)
                            node.X = node.GetPreviousSibling().X + nodeSize * 2 + siblingDistance;
                        else
                            node.X = node.GetPreviousSibling().X + nodeSize + siblingDistance;
                    }
                }
            }
        } else if (list.size() == 1)
        {
            if (IsRoot)
            {
                // If only one child, the parent sits above it
                node.X = list.get(0).X;
            } else
            {
                if (node.IsLeftMost())
                {
                    // Leftmost with only one child: parent and child centre should be same
                    node.X = list.get(0).X;
                } else
                {
                    // If node is not leftmost sibling, position it next to the previous sibling
                    if (node.GetPreviousSibling() != null)
                    {
                        if (node.GetPreviousSibling().Spouse.size() > 0)
                            node.X = node.GetPreviousSibling().X + nodeSize * 2 + siblingDistance;
                        else
                            node.X = node.GetPreviousSibling().X + nodeSize + siblingDistance;
                    }
                    // Now we adjust other (child) nodes, so parent is in centre
                    node.Mod = node.X - list.get(0).X;
                }
            }

        } else if (list.size() > 1)
        {
            // The midpoint uses the children's relative X values. For example, the leftmost child
            // at 0 and the rightmost at 2 give 1. A node that is not leftmost keeps its
            // sibling-based X and stores X minus the midpoint in Mod, which recentres the children
            // under it.
            Node LeftMostChild = node.GetLeftMostChild();
            Node RightMostChild = node.GetRightMostChild();
            if (LeftMostChild != null && RightMostChild != null)
            {
                float Midpoint = (LeftMostChild.X + RightMostChild.X) / 2;

                if (IsRoot)
                {
                    node.X = Midpoint;
                } else if (node.IsLeftMost())
                {
                    // If node is leftmost sibling, parent should be in center of all its child
                    node.X = Midpoint;
                } else
                {
                    // If node is not leftmost sibling, position it next to the previous sibling
                    if (node.GetPreviousSibling() != null)
                    {
                        if (node.GetPreviousSibling().Spouse.size() > 0)
                            node.X = node.GetPreviousSibling().X + nodeSize * 2 + siblingDistance;
                        else
                            node.X = node.GetPreviousSibling().X + nodeSize + siblingDistance;
                    }

                    // Now we adjust other (child) nodes, so parent is in centre
                    node.Mod = node.X - Midpoint;
                }

                // A couple fills slots X and X + 1, so the children move half a slot right to
                // centre under the pair. Children at 0 and 2 under a parent at 1 end at 0.5 and
                // 2.5, whose midpoint 1.5 is the couple's centre. Only the several-children branch
                // adds this half slot.
                if (node.Spouse.size() > 0)
                    node.Mod += halfNodeSize;
            }
        }

        // Leftmost nodes have nothing to their left. Any other node with children has its subtree
        // checked against each left sibling's subtree, row by row, and is pushed right if they
        // overlap.
        if (list.size() > 0 && !node.IsLeftMost())
            Bottom_CheckForConflicts(node);

        {
            // For a couple the recorded X is two slots right of the node, so the interim bounding
            // box reaches past the spouse slot.
            if (node.Spouse.size() > 0)
                Bottom_SetMinMaxXY(node.X + 2, node.Y);
            else
                Bottom_SetMinMaxXY(node.X, node.Y);
        }
    }

    // Bottom_
    private void Bottom_CheckChildrenOnScreen(Node node)
    {
        // Pushes the whole tree right if any row's left edge is negative. The loop leaves
        // maxOffset at the largest negative magnitude whatever order the HashMap yields the rows
        // in. Example: contour {0: 0, 1: -1.5, 2: -0.5} gives 1.5, added to both the root's X and
        // its Mod, so the root and every descendant move 1.5 right.
        HashMap<Integer, Float> leftOffset = new HashMap<>();
        Bottom_GetLeftContour(node, 0, leftOffset);

        float maxOffset = 0;
        for (int level : leftOffset.keySet())
        {
            if (leftOffset.get(level) + maxOffset < 0)
            {
                maxOffset = leftOffset.get(level) * -1;
            }
        }

        if (maxOffset > 0)
        {
            node.X += maxOffset;
            node.Mod += maxOffset;
        }

        Bottom_SetMinMaxXY(node.X, node.Y);
    }

    // Bottom_
    private void Bottom_CalculateFinalPositions(Node node, float modSum)
    {
        // modSum is the sum of the Mods of all ancestors. A node adds modSum to its X and passes
        // modSum plus its own Mod to its children. Example: root Mod 1.5, child Mod 4, grandchild
        // relative X 0 gives a final grandchild X of 0 + 1.5 + 4 = 5.5.
        node.X += modSum;
        modSum += node.Mod;

        ArrayList<Node> list;
        if (node.Spouse.size() != 0)
        {
            Node spouse;
            spouse = node.Spouse.get(0);
            list = node.GetChildren(spouse);
        } else
        {
            list = node.GetChildren(null);
        }

        try
        {
            for (Node next : list)
            {
                Bottom_CalculateFinalPositions(next, modSum);
            }
        } catch (ConcurrentModificationException | StackOverflowError ce)
        {
            LogUtil.debug("ConcurrentModification :", ce.getMessage());
        }

        // A leaf stores its own X and Y as Width and Height. An inner node takes the largest value
        // among its children, cut down to an int by Bottom_GetMaxWidth and Bottom_GetMaxHeight.
        if (list.size() == 0)
        {
            node.Width = node.X;
            node.Height = node.Y;
        } else
        {
            node.Width = Bottom_GetMaxWidth(list);
            node.Height = Bottom_GetMaxHeight(list);
        }

        // A couple records both of its slots, X and X + 1, so the final bounding box includes the
        // spouse drawn to the right.
        if (node.Spouse.size() > 0)
        {
            Bottom_SetMinMaxXY(node.X, node.Y);
            Bottom_SetMinMaxXY(node.X + 1, node.Y);
        } else if (node.Spouse.size() == 0)
        {
            Bottom_SetMinMaxXY(node.X, node.Y);
        }
    }

    // Bottom_
    public void Bottom_AdjustX(Node node, float adjX, boolean bAdjNode)
    {
        // Shifts a subtree sideways by adjX. With bAdjNode false the starting node stays where it
        // is and is not recorded, and only its descendants move; SetRoots uses this so bottomRoot
        // keeps the X restored from the ancestor layout. Callers reset the X range first so the
        // tracker sees only the shifted points.
        if (bAdjNode)
        {
            node.X += adjX;
            Bottom_SetMinMaxXY(node.X, node.Y);
        }

        ArrayList<Node> list;
        if (node.Spouse.size() != 0)
        {
            Node spouse;
            spouse = node.Spouse.get(0);
            list = node.GetChildren(spouse);
        } else
        {
            list = node.GetChildren(null);
        }

        try
        {
            for (Node next : list)
            {
                Bottom_AdjustX(next, adjX, true);
            }
        } catch (ConcurrentModificationException | StackOverflowError ce)
        {
            LogUtil.debug("ConcurrentModification :", ce.getMessage());
        }
    }

    public void Bottom_AdjustDummyY(Node node)
    {
        // Moves every row of the subtree up by one, so the placeholder root ends at row -1 and its
        // children at row 0. SetRoots resets the Y range just before calling this, so the recorded
        // range matches the new rows.
        node.Y = node.Y - 1;
        List<Node> list;
        if (node.Spouse.size() != 0)
        {
            Node spouse;
            spouse = node.Spouse.get(0);
            list = node.GetChildren(spouse);
        } else
        {
            list = node.GetChildren(null);
        }

        Bottom_SetMinMaxXY(node.X, node.Y);

        try
        {
            for (Node child : list)
            {
                Bottom_AdjustDummyY(child);
            }
        } catch (ConcurrentModificationException | StackOverflowError ce)
        {
            LogUtil.debug("ConcurrentModification :", ce.getMessage());
        }
    }

    // Bottom_
    private void Bottom_CheckForConflicts(Node node)
    {
        // Compares this node's left contour with the right contour of each sibling from the
        // leftmost one up to this node. The node, and through Mod its subtree, is pushed right
        // until every shared row is at least minDistance = 1 apart. Example: at one row the node's
        // left edge is 3 and the sibling's right edge is 3.5, a distance of -0.5, so the shift is
        // 1 - (-0.5) = 1.5.
        float shiftValue = 0;

        float minDistance = treeDistance + nodeSize;

        HashMap<Integer, Float> nodeContour = new HashMap<>();
        Bottom_GetLeftContour(node, 0, nodeContour);

        Integer nodeLevelMax = GetMaxKey(nodeContour);

        Node sibling = node.GetLeftMostSibling();
        while (sibling != null && sibling != node)
        {
            HashMap<Integer, Float> siblingContour = new HashMap<>();
            Bottom_GetRightContour(sibling, 0, siblingContour);

            Integer siblingLevelMax = GetMaxKey(siblingContour);

            // The loop starts one row below the node, because its own row was already spaced by
            // the previous-sibling placement. It stops at the last row both subtrees reach.
            for (int level = node.Y + 1; level <= Math.min(nodeLevelMax, siblingLevelMax); level++)
            {
                float distance = nodeContour.get(level) - siblingContour.get(level);
                if (distance + shiftValue < minDistance)
                {
                    shiftValue = minDistance - distance;
                }
            }

            // After a shift, any siblings between the two compared nodes are spread out.
            // shiftValue is then zeroed so the next sibling is measured from the new position.
            if (shiftValue > 0)
            {
                node.X += shiftValue;
                node.Mod += shiftValue;

                Bottom_SetMinMaxXY(node.X, node.Y);

                Bottom_CenterNodesBetween(node, sibling);

                shiftValue = 0;
            }

            sibling = sibling.GetNextSibling();
        }
    }

    /**
     * Bottom_CheckForConflicts calls this with the shifted node as leftNode and a sibling further
     * left as rightNode, so leftIndex holds rightNode's position in the list and rightIndex holds
     * leftNode's. The nodes between them get evenly spaced targets, but only moves to the right
     * are applied. Example: rightNode at 0, leftNode at 4 and two nodes between give a step of 4/3
     * and targets 1.33 and 2.67.
     */
    private void Bottom_CenterNodesBetween(Node leftNode, Node rightNode)
    {
        int leftIndex;
        int rightIndex;

        if (leftNode.Father != null)
        {
            leftIndex = leftNode.Father.GetChildren(null).indexOf(rightNode);
            rightIndex = leftNode.Father.GetChildren(null).indexOf(leftNode);

            int numNodesBetween = rightIndex - leftIndex - 1;

            if (numNodesBetween > 0)
            {
                float distanceBetweenNodes = (leftNode.X - rightNode.X) / (numNodesBetween + 1);

                int count = 1;
                for (int i = leftIndex + 1; i < rightIndex; i++)
                {
                    Node middleNode = leftNode.Father.Children.get(i);

                    float desiredX = rightNode.X + (distanceBetweenNodes * count);
                    float offset = desiredX - middleNode.X;
                    if (offset > 0)
                    {
                        middleNode.X += offset;
                        middleNode.Mod += offset;
                    }

                    count++;
                }
                // The in-between nodes may have moved, so the conflict check runs on leftNode
                // again, and that check can call back into this method.
                Bottom_CheckForConflicts(leftNode);
            }
        } else if (leftNode.Mother != null)
        {
            leftIndex = leftNode.Mother.Children.indexOf(rightNode);
            rightIndex = leftNode.Mother.Children.indexOf(leftNode);

            int numNodesBetween = rightIndex - leftIndex - 1;

            if (numNodesBetween > 0)
            {
                float distanceBetweenNodes = (leftNode.X - rightNode.X) / (numNodesBetween + 1);

                int count = 1;
                for (int i = leftIndex + 1; i < rightIndex; i++)
                {
                    Node middleNode = leftNode.Mother.Children.get(i);

                    float desiredX = rightNode.X + (distanceBetweenNodes * count);
                    float offset = desiredX - middleNode.X;
                    if (offset > 0)
                    {
                        middleNode.X += offset;
                        middleNode.Mod += offset;
                    }

                    count++;
                }
                Bottom_CheckForConflicts(leftNode);
            }
        }
    }

    // Bottom_
    private void Bottom_GetLeftContour(Node node, float modSum, HashMap<Integer, Float> values)
    {
        // FIXME Recursive call can go into a big loop
        if (!values.containsKey(node.Y))
        {
            values.put(node.Y, node.X + modSum);
        } else
        {
            values.put(node.Y, Math.min(values.get(node.Y), node.X + modSum));
        }

        modSum += node.Mod;

        ArrayList<Node> list;

        if (node.Spouse.size() != 0)
        {
            Node spouse;
            spouse = node.Spouse.get(0);
            list = node.GetChildren(spouse);
        } else
        {
            list = node.GetChildren(null);
        }

        try
        {
            for (Node next : list)
            {
                Bottom_GetLeftContour(next, modSum, values);
            }
        } catch (ConcurrentModificationException | StackOverflowError ce)
        {
            LogUtil.debug("ConcurrentModification :", ce.getMessage());
        }
    }

    /**
     * Records for each row the largest absolute X in the subtree. A node with a spouse counts as X
     * + 1, because the spouse is drawn in the next slot.
     */
    private void Bottom_GetRightContour(Node node, float modSum, HashMap<Integer, Float> values)
    {
        // FIXME Recursive call can go into a big loop
        if (node.Spouse.size() == 0)
        {
            if (!values.containsKey(node.Y))
            {
                values.put(node.Y, node.X + modSum);
            } else
            {
                values.put(node.Y, Math.max(values.get(node.Y), node.X + modSum));
            }
        } else
        {
            if (!values.containsKey(node.Y))
            {
                values.put(node.Y, node.X + modSum + 1);
            } else
            {
                values.put(node.Y, Math.max(values.get(node.Y), node.X + modSum + 1));
            }
        }

        modSum += node.Mod;

        ArrayList<Node> list;

        if (node.Spouse.size() != 0)
        {
            Node spouse;
            spouse = node.Spouse.get(0);
            list = node.GetChildren(spouse);
        } else
        {
            list = node.GetChildren(null);
        }

        try
        {
            for (Node next : list)
            {
                Bottom_GetRightContour(next, modSum, values);
            }
        } catch (ConcurrentModificationException | StackOverflowError ce)
        {
            LogUtil.debug("ConcurrentModification :", ce.getMessage());
        }
    }

    /**
     * Returns the deepest row in a contour. The contour methods always store the starting node's
     * own row first, so the map passed here has at least one key; an empty map would throw at
     * nodeLevels[0].
     */
    private Integer GetMaxKey(HashMap<Integer, Float> nodeContour)
    {
        Set<Integer> nodeSet = nodeContour.keySet();
        Integer[] nodeLevels = nodeSet.toArray(new Integer[nodeSet.size()]);
        Integer max = nodeLevels[0];
        for (Integer i : nodeLevels)
            if (max < i)
                max = i;
        return max;
    }

    // Bottom_
    public Node Bottom_AddDummyRoot(Node topRoot)
    {
        // Makes a placeholder parent for a person who has none, so the descendant layout has a
        // single root. With no siblings, topRoot itself gets the placeholder as father. Otherwise
        // topRoot and its siblings are sorted by GetId_Actual as integers, ascending, and the node
        // with the lowest id gets it. Ids that do not parse make Integer.parseInt throw
        // NumberFormatException.
        Node dummyRoot = new Node(new Item("Dummy"));
        dummyRoot.item.setName("Dummy");
        if (topRoot.Siblings != null && topRoot.Siblings.size() == 0)
        {
            topRoot.SetFather(dummyRoot);
        } else
        {
            ArrayList<Node> allSiblings = new ArrayList<>();
            allSiblings.addAll(topRoot.Siblings);
            allSiblings.add(topRoot);

            Collections.sort(allSiblings, new Comparator<Node>()
            {
                @Override
                public int compare(Node n1, Node n2)
                {
                    String id1 = n1.item.GetId_Actual();
                    String id2 = n2.item.GetId_Actual();
                    return Integer.parseInt(id1) - Integer.parseInt(id2);
                }
            });

            Node oldest = allSiblings.get(0);
            oldest.SetFather(dummyRoot);
        }

        return dummyRoot;
    }

    // Bottom_
    public void Bottom_RemoveDummy(Node dummyRoot)
    {
        // Undoes Bottom_AddDummyRoot by clearing Father on each node in the placeholder's child
        // list, so the next layout sees those nodes as parentless again.
        if (dummyRoot == null)
        {
            return;
        }

        ArrayList<Node> list = dummyRoot.GetChildren(null);

        try
        {
            for (Node node : list)
            {
                node.Father = null;
            }
        } catch (ConcurrentModificationException | StackOverflowError ce)
        {
            LogUtil.debug("ConcurrentModification :", ce.getMessage());
        }
    }

    // Bottom_
    public float Bottom_GetMaxWidth(ArrayList<Node> list)
    {
        // The list must not be empty, because the first element seeds the maximum; callers pass
        // only non-empty child lists. Values are cut to int, so a Width of 2.5 is returned as 2.
        int max_value = (int) list.get(0).Width;
        for (int i = 0; i < list.size(); i++)
        {
            if (max_value < list.get(i).Width)
            {
                max_value = (int) list.get(i).Width;
            }
        }
        return max_value;
    }

    // Bottom_
    public int Bottom_GetMaxHeight(ArrayList<Node> list)
    {
        int max_value = (int) list.get(0).Height;
        for (int i = 0; i < list.size(); i++)
        {
            if (max_value < list.get(i).Height)
            {
                max_value = (int) list.get(i).Height;
            }
        }
        return max_value;
    }

    public void Bottom_ResetMinMaxY()
    {
        // Puts the marker back so the next Bottom_SetMinMaxXY call starts a new range.
        bottomMaxY = -9999999;
        bottomMinY = -9999999;
    }

    public void Bottom_ResetMinMaxX()
    {
        bottomMaxX = -9999999f;
        bottomMinX = -9999999f;
    }

    // Bottom_
    private void Bottom_SetMinMaxXY(float x, int y)
    {
        // The first point after a reset becomes both ends, because each end still holds the
        // marker; later points only widen the range. The int Y values are compared with the float
        // marker, and -9999999 is small enough in magnitude to be held exactly as a float, so the
        // equality test works.
        if (bottomMaxX == -9999999f)
        {
            bottomMaxX = x;
        }

        if (bottomMinX == -9999999f)
        {
            bottomMinX = x;
        }

        if (bottomMaxX < x)
        {
            bottomMaxX = x;
        }

        if (bottomMinX > x)
        {
            bottomMinX = x;
        }

        if (bottomMaxY == -9999999f)
        {
            bottomMaxY = y;
        }

        if (bottomMinY == -9999999f)
        {
            bottomMinY = y;
        }

        if (bottomMaxY < y)
        {
            bottomMaxY = y;
        }

        if (bottomMinY > y)
        {
            bottomMinY = y;
        }
    }

    public float Bottom_GetMaxX()
    {
        return bottomMaxX;
    }

    public int Bottom_GetMaxY()
    {
        return bottomMaxY;
    }

    public float Bottom_GetMinX()
    {
        return bottomMinX;
    }

    public void Bottom_PrintMinMax()
    {
        // Debug logging of the descendant bounding box.
        LogUtil.debug("Roots", "BOTTOM => MinX = " + bottomMinX + " MaxX = " + bottomMaxX + " MinY = " + bottomMinY + " MaxY = " + bottomMaxY);
    }

    // Bottom_
    public void Bottom_PrintNodes(Node root)
    {
        // Debug logging of every descendant position, following only the first spouse's children,
        // as the layout does.
        if (root == null)
        {
            return;
        }

        LogUtil.debug("Roots_Bot", root.item.getName() + " x=" + root.X + " y=" + root.Y + "mod = " + root.Mod);

        ArrayList<Node> list;
        if (root.Spouse.size() != 0)
        {
            Node spouse = root.Spouse.get(0);
            LogUtil.debug("Roots_Bot", spouse.item.getName() + " x=" + spouse.X + " y=" + spouse.Y);
            list = root.GetChildren(spouse);
        } else
        {
            list = root.GetChildren(null);
        }

        try
        {
            for (Node child : list)
            {
                Bottom_PrintNodes(child);
            }
        } catch (ConcurrentModificationException | StackOverflowError ce)
        {
            LogUtil.debug("ConcurrentModification :", ce.getMessage());
        }
    }

    /**
     * Adds to splitList every node in the descendant tree that has more than one spouse. It walks
     * the children of each spouse, so subtrees under later spouses are searched too. It appends
     * without clearing; when SplitSpouse meets a node a second time, the spouses already moved
     * fail its reciprocal check and are skipped.
     */
    public void GetSplitList(Node node)
    {
        if (node.Spouse.size() > 1)
            splitList.add(node);

        if (node.Spouse.size() == 0)
        {
            List<Node> list = node.GetChildren(null);
            try
            {
                for (Node child : list)
                {
                    GetSplitList(child);
                }
            } catch (ConcurrentModificationException | StackOverflowError ce)
            {
                LogUtil.debug("ConcurrentModification :", ce.getMessage());
            }
        } else
        {
            for (Node spouse : node.Spouse)
            {
                List<Node> list = node.GetChildren(spouse);
                try
                {
                    for (Node child : list)
                    {
                        GetSplitList(child);
                    }
                } catch (ConcurrentModificationException | StackOverflowError ce)
                {
                    LogUtil.debug("ConcurrentModification :", ce.getMessage());
                }
            }
        }
    }

    /**
     * For each node in splitList and each spouse after the first, makes a duplicate person node
     * whose id is the original's id plus "_" and the spouse index, with the same name and age. The
     * spouse drops its link to the original and links to the duplicate instead. The original keeps
     * that spouse in its own list, but the layout follows only Spouse.get(0), so the original
     * appears with its first spouse only.
     */
    public void SplitSpouse(Node node)
    {
        GetSplitList(node);

        for (int List_index = 0; List_index < splitList.size(); List_index++)
        {
            node = splitList.get(List_index);

            if (node.Spouse.size() > 1)
            {
                for (int Spouse_index = 1; Spouse_index < node.Spouse.size(); Spouse_index++)
                {
                    // The check that the spouse still lists this node is what makes a repeat pass
                    // skip pairs that were already split, since the first pass removed that
                    // back-link.
                    if (node.Spouse.get(Spouse_index).Spouse.indexOf(node) != -1)
                    {
                        Item new_item = new Item(node.item.GetId() + "_" + Spouse_index);
                        new_item.setName(node.item.getName());
                        new_item.setAge(node.item.getAge());
                        Node new_node = new Node(new_item);
                        node.Spouse.get(Spouse_index).Spouse.remove(node.Spouse.get(Spouse_index).Spouse.indexOf(node));
                        new_node.AddSpouse(node.Spouse.get(Spouse_index));
                        // The children the original had with this spouse become the duplicate's
                        // Children. Their parent fields are set to the duplicate and the spouse,
                        // on whichever side IsFather or IsMother reports for the duplicate.
                        ArrayList<Node> tmp_list = node.GetChildren(node.Spouse.get(Spouse_index));
                        new_node.Children = tmp_list;
                        for (int child_index = 0; child_index < new_node.Children.size(); child_index++)
                        {
                            if (new_node.IsFather())
                            {
                                new_node.Children.get(child_index).Father = new_node;
                                new_node.Children.get(child_index).Mother = node.Spouse.get(Spouse_index);
                            }
                            if (new_node.IsMother())
                            {
                                new_node.Children.get(child_index).Mother = new_node;
                                new_node.Children.get(child_index).Father = node.Spouse.get(Spouse_index);
                            }
                        }
                        if (node.Father != null)
                        {
                            new_node.Father = node.Father;
                            // The index works out to the original's index plus Spouse_index, so
                            // the k-th extra spouse's duplicate lands k places after the original.
                            // Example: original at 2, spouse 1's duplicate goes to 3 and spouse
                            // 2's to 4, next to each other in the sibling order.
                            node.Father.Children.add(node.Father.Children.indexOf(node) + Spouse_index - 1 + 1, new_node);
                        }
                        if (node.Mother != null)
                        {
                            new_node.Mother = node.Mother;
                            node.Mother.Children.add(node.Mother.Children.indexOf(node) + Spouse_index - 1 + 1, new_node);
                        }
                    }
                }
            }
        }
    }

    public void Top_CalculateNodePositions(Node root)
    {
        // Same shape as the descendant pass but walking upward through parents. maxY is read
        // before inversion, so it counts the deepest ancestor generation. Because the Y range is
        // not reset here, it relies on ClearSizes having reset it. Top_InvertY then flips the
        // rows: with maxY 2, grandparents at 2 go to row 0, parents to 1 and topRoot to 2.
        Top_InitializeNodes(root, 0);
        Top_CalculateInitialX(root, false);
        Top_CheckAllChildrenOnScreen(root);

        Top_ResetMinMaxX();
        Top_CalculateFinalPositions(root, 0);
        maxY = Top_GetMaxY();
        Top_InvertY(root);
    }

    private void Top_InitializeNodes(Node node, int depth)
    {
        // Y counts generations upward: parents are depth 1 and grandparents depth 2.
        node.X = -1;
        node.Y = depth;
        node.Mod = 0;
        node.Width = 0;
        node.Height = 0;

        if (node.GetFather() != null)
            Top_InitializeNodes(node.GetFather(), depth + 1);
        if (node.GetMother() != null)
            Top_InitializeNodes(node.GetMother(), depth + 1);
    }

    /**
     * Runs in post-order over the two parents, so each node is placed from its parents' final X.
     * calcOffset is false only for the starting node, which therefore never runs the conflict
     * check.
     */
    private void Top_CalculateInitialX(Node node, boolean calcOffset)
    {
        if (node.GetFather() != null)
        {
            Top_CalculateInitialX(node.GetFather(), true);
        }
        if (node.GetMother() != null)
        {
            Top_CalculateInitialX(node.GetMother(), true);
        }

        // Leaf
        if (node.GetFather() == null && node.GetMother() == null)
        {
            // A node with no parents of its own starts at 0. A node for which IsMother holds and
            // that has a spouse goes one slot right of Spouse.get(0). The father branch of the
            // same child is placed first, so when Spouse.get(0) is that father its X is already
            // known. Example: father at 0 puts the mother at 0 + 1 + 0 = 1.
            if (node.IsFather())
            {
                node.X = 0;
            } else if (node.IsMother())
            {
                if (node.Spouse.size() > 0)
                {
                    node.X = node.Spouse.get(0).X + nodeSize + siblingDistance;
                } else
                {
                    node.X = 0;
                }
            } else
            {
                node.X = 0;
            }
        } else if (node.GetFather() != null && node.GetMother() == null)
        {
            if (node.IsFather())
            {
                node.X = node.GetFather().X;
            } else if (node.IsMother())
            {
                // A mother placed beside her spouse keeps in Mod the offset between her and her
                // own father. Example: spouse at 0 and her father at 0 put her at 1 with Mod 1, so
                // the final pass moves her father to 1, directly above her.
                if (node.Spouse.size() > 0)
                {
                    node.X = node.Spouse.get(0).X + nodeSize + siblingDistance;
                    node.Mod = node.X - node.GetFather().X;
                } else
                {
                    node.X = node.GetFather().X;
                }
            } else
            {
                node.X = node.GetFather().X;
            }
        } else if (node.GetFather() == null && node.GetMother() != null)
        {
            if (node.IsFather())
            {
                node.X = node.GetMother().X;
            } else if (node.IsMother())
            {
                if (node.Spouse.size() > 0)
                {
                    node.X = node.Spouse.get(0).X + nodeSize + siblingDistance;
                    node.Mod = node.X - node.GetMother().X;
                } else
                {
                    node.X = node.GetMother().X;
                }
            } else
            {
                node.X = node.GetMother().X;
            }

        } else
        {
            // With both parents present the node sits under their midpoint; parents at 2 and 3
            // give 2.5. A mother with a spouse instead goes beside the spouse, and her ancestors
            // are shifted through Mod.
            float Midpoint = (node.GetFather().X + node.GetMother().X) / 2;

            if (node.IsFather())
            {
                node.X = Midpoint;
            } else if (node.IsMother())
            {
                if (node.Spouse.size() > 0)
                {
                    node.X = node.Spouse.get(0).X + nodeSize + siblingDistance;
                    node.Mod = node.X - Midpoint;
                } else
                {
                    node.X = Midpoint;
                }
            } else
            {
                node.X = Midpoint;
            }
        }

        // Only a non-root mother who has parents is checked, because her ancestor branch is the
        // one that can collide with her spouse's branch on the left.
        if (node.GetFather() != null || node.GetMother() != null)
        {
            if (node.IsMother())
                if (calcOffset)
                    Top_CheckForConflicts(node);
        }

        Top_SetMinMaxXY(node.X, node.Y);
    }

    /**
     * Pushes the ancestor tree right by the most negative row edge, the same way the descendant
     * pass does. Nothing is recorded in the range here, because Top_ResetMinMaxX follows.
     */
    private void Top_CheckAllChildrenOnScreen(Node node)
    {
        HashMap<Integer, Float> leftOffset = new HashMap<Integer, Float>();
        Top_GetLeftContour(node, 0, leftOffset);

        float maxOffset = 0;
        for (int level : leftOffset.keySet())
        {
            if (leftOffset.get(level) + maxOffset < 0)
            {
                maxOffset = leftOffset.get(level) * -1;
            }
        }

        if (maxOffset > 0)
        {
            node.X += maxOffset;
            node.Mod += maxOffset;
        }
    }

    private void Top_CalculateFinalPositions(Node node, float modSum)
    {
        // Adds the ancestors' accumulated Mods as in the descendant pass. Width and Height take
        // the larger value from the two parents, and a node with no parents stores its own X and
        // Y.
        node.X += modSum;
        modSum += node.Mod;

        if (node.GetFather() != null)
        {
            Top_CalculateFinalPositions(node.GetFather(), modSum);
        }
        if (node.GetMother() != null)
        {
            Top_CalculateFinalPositions(node.GetMother(), modSum);
        }

        if (node.GetFather() == null && node.GetMother() == null)
        {
            node.Width = node.X;
            node.Height = node.Y;
        } else if (node.GetFather() != null && node.GetMother() == null)
        {
            node.Width = node.GetFather().Width;
            node.Height = node.GetFather().Height;
        } else if (node.GetFather() == null && node.GetMother() != null)
        {
            node.Width = node.GetMother().Width;
            node.Height = node.GetMother().Height;
        } else
        {
            if (node.GetFather().Width > node.GetMother().Width)
                node.Width = node.GetFather().Width;
            else
                node.Width = node.GetMother().Width;

            if (node.GetFather().Height > node.GetMother().Height)
                node.Height = node.GetFather().Height;
            else
                node.Height = node.GetMother().Height;
        }

        Top_SetMinMaxXY(node.X, node.Y);
    }

    /**
     * Compares a mother's ancestor branch (left contour) with her first spouse's branch (right
     * contour), row by row above her own, and moves her right until each shared row is at least
     * one slot apart. Rows that appear in only one map are skipped.
     */
    private void Top_CheckForConflicts(Node node)
    {
        float shiftValue = 0;
        float minDistance = treeDistance + nodeSize;
        if (node != null)
        {
            if (node.Spouse.size() > 0)
            {
                HashMap<Integer, Float> nodeContour = new HashMap<Integer, Float>();
                Top_GetLeftContour(node, 0, nodeContour);

                Integer nodeLevelMax = GetMaxKey(nodeContour);

                Node sibling = node.Spouse.get(0);
                if (sibling != null)
                {
                    if (sibling != node && node.IsMother())
                    {
                        HashMap<Integer, Float> siblingContour = new HashMap<Integer, Float>();
                        Top_GetRightContour(sibling, 0, siblingContour);

                        Integer siblingLevelMax = GetMaxKey(siblingContour);

                        for (int level = node.Y + 1; level <= Math.min(siblingLevelMax, nodeLevelMax); level++)
                        {
                            if (nodeContour.get(level) != null && siblingContour.get(level) != null)
                            {
                                float distance = nodeContour.get(level) - siblingContour.get(level);
                                if (distance + shiftValue < minDistance)
                                {
                                    shiftValue = minDistance - distance;
                                }
                            }
                        }

                        if (shiftValue > 0)
                        {
                            node.X += shiftValue;
                            node.Mod += shiftValue;

                            Top_SetMinMaxXY(node.X, node.Y);

                            shiftValue = 0;
                        }
                    }
                }
            }
        }
    }

    /**
     * Smallest absolute X on each row of the ancestor tree, using the same modSum accumulation as
     * the descendant contours.
     */
    private void Top_GetLeftContour(Node node, float modSum, HashMap<Integer, Float> values)
    {
        if (!values.containsKey(node.Y))
        {
            values.put(node.Y, node.X + modSum);
        } else
        {
            values.put(node.Y, Math.min(values.get(node.Y), node.X + modSum));
        }

        modSum += node.Mod;

        if (node.GetFather() != null)
        {
            Top_GetLeftContour(node.GetFather(), modSum, values);
        }
        if (node.GetMother() != null)
        {
            Top_GetLeftContour(node.GetMother(), modSum, values);
        }
    }

    /**
     * Largest absolute X on each row of the ancestor tree. Unlike the descendant version it adds
     * no extra slot for a spouse.
     */
    private void Top_GetRightContour(Node node, float modSum, HashMap<Integer, Float> values)
    {
        if (!values.containsKey(node.Y))
        {
            values.put(node.Y, node.X + modSum);
        } else
        {
            values.put(node.Y, Math.max(values.get(node.Y), node.X + modSum));
        }

        modSum += node.Mod;

        if (node.GetFather() != null)
        {
            Top_GetRightContour(node.GetFather(), modSum, values);
        }
        if (node.GetMother() != null)
        {
            Top_GetRightContour(node.GetMother(), modSum, values);
        }
    }

    // Top_
    public void Top_CloserParent(Node root)
    {
        if (root.GetFather() != null)
        {
            Top_CloserParent(root.GetFather());
        }
        if (root.GetMother() != null)
        {
            Top_CloserParent(root.GetMother());
        }
        if (root.Spouse.size() > 0)
        {
            if (root.IsFather())
            {
                if (root.X - root.Spouse.get(0).X == -1)
                {
                    return;
                }
            } else if (root.IsMother())
            {
                if (root.X - root.Spouse.get(0).X == 1)
                {
                    return;
                }
            }
        }
        if (root.Spouse.size() > 0)
        {
            float diff = root.X - root.Spouse.get(0).X;
            if (diff > 0) // diff is +ve
            {
                float shift = (diff - 1) / 2;
                root.X -= shift;
                root.Spouse.get(0).X += shift;
            } else if (diff < 0) // diff is -ve
            {
                float shift = (diff + 1) / 2;
                root.X += shift;
                root.Spouse.get(0).X -= shift;
            }
        }
    }

    // Top_
    public void Top_AdjustX(Node node, float adjX, boolean bAdjNode)
    {
        // Moves all ancestors by adjX. With bAdjNode false the starting node stays put, but it is
        // still recorded in the X range, unlike in Bottom_AdjustX.
        if (bAdjNode)
        {
            node.X += adjX;
        }

        Top_SetMinMaxXY(node.X, node.Y);

        if (node.GetFather() != null)
        {
            Top_AdjustX(node.GetFather(), adjX, true);
        }

        if (node.GetMother() != null)
        {
            Top_AdjustX(node.GetMother(), adjX, true);
        }
    }

    // Top_
    private void Top_InvertY(Node root)
    {
        // Turns depth into a drawing row, so the oldest generation is at the top. maxY must
        // already hold the largest depth.
        root.Y = maxY - root.Y;

        if (root.GetFather() != null)
        {
            Top_InvertY(root.GetFather());
        }

        if (root.GetMother() != null)
        {
            Top_InvertY(root.GetMother());
        }
    }

    // Top_
    private void Top_SetMinMaxXY(float x, int y)
    {
        // Same first-point and widening rules as Bottom_SetMinMaxXY.
        if (topMaxX == -9999999f)
        {
            topMaxX = x;
        }

        if (topMinX == -9999999f)
        {
            topMinX = x;
        }

        if (topMaxX < x)
        {
            topMaxX = x;
        }

        if (topMinX > x)
        {
            topMinX = x;
        }

        if (topMaxY == -9999999f)
        {
            topMaxY = y;
        }

        if (topMinY == -9999999f)
        {
            topMinY = y;
        }

        if (topMaxY < y)
        {
            topMaxY = y;
        }

        if (topMinY > y)
        {
            topMinY = y;
        }
    }

    // Top_
    public float Top_GetMaxX()
    {
        return topMaxX;
    }

    // Top_
    public int Top_GetMaxY()
    {
        return topMaxY;
    }

    // Top_
    public float Top_GetMinX()
    {
        return topMinX;
    }

    // Top_
    public int Top_GetMinY()
    {
        return topMinY;
    }

    // Top_
    public void Top_ResetMinMaxY()
    {
        topMaxY = -9999999;
        topMinY = -9999999;
    }

    // Top_
    public void Top_ResetMinMaxX()
    {
        topMaxX = -9999999f;
        topMinX = -9999999f;
    }

    // Top_
    public void Top_PrintMinMax()
    {
        // Debug logging of the ancestor bounding box.
        LogUtil.debug("Roots", "TOP => MinX = " + topMinX + " MaxX = " + topMaxX + " MinY = " + topMinY + " MaxY = " + topMaxY);
    }

    // Top_
    public void Top_PrintNodes(Node root)
    {
        // Debug logging of every ancestor position.
        LogUtil.debug("Roots_Top", root.item.getName() + " x=" + root.X + " y=" + root.Y + " mod=" + root.Mod);

        if (root.GetFather() != null)
        {
            Top_PrintNodes(root.GetFather());
        }

        if (root.GetMother() != null)
        {
            Top_PrintNodes(root.GetMother());
        }
    }

    // ------------------------------------------------------------------------------------------

    // Common
    private void setupPaint()
    {
        // treePaint is the fallback paint for Draw; the draw methods overwrite its colour and
        // style before each use. textPaint measures and draws the names, and its 23 px size sets
        // how much of a name fits in the label.
        treePaint = new Paint();
        treePaint.setColor(Color.BLACK);
        treePaint.setAntiAlias(true);
        treePaint.setAlpha(20);
        treePaint.setStrokeWidth(4);
        treePaint.setTextSize(FamilyTree.TEXT_SIZE);
        treePaint.setStyle(Paint.Style.STROKE);
        treePaint.setStrokeJoin(Paint.Join.ROUND);
        treePaint.setStrokeCap(Paint.Cap.ROUND);
        treePaint.setTextAlign(Paint.Align.LEFT);

        Paint paint = new Paint();
        paint.setTextSize(20);
        paint.setColor(Color.BLACK);

        textPaint = new TextPaint();
        textPaint.setTextSize(FamilyTree.TEXT_SIZE);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setColor(Color.BLACK);
    }

    /**
     * Rebuilds every node from the view's lists on each call, so a layout never reuses old nodes.
     * With no selected id the built root is laid out. Otherwise the id is parsed as an integer,
     * and an id not found in nodeList gives a null root, for which SetRoots returns false.
     * createPictures decodes all photos again.
     */
    public boolean CalculateTree(String selectedNodeId, boolean createPictures)
    {

        homeRoot = BuildTree();


        if (homeRoot == null)
            return false;

        if (selectedNodeId == null)
        {
            currRoot = homeRoot;
            boolean res = SetRoots(currRoot);


            if (createPictures)
            {
                setPicture();
            }

            return res;
        } else
        {
            int Id = Integer.parseInt(selectedNodeId);
            currRoot = nodeList.get(Id);
            boolean res = SetRoots(currRoot);

            if (createPictures)
            {
                setPicture();
            }

            return res;
        }
    }

    public boolean SetRoots(Node root)
    {
        ArrayList<Node> list = null;
        // Resets sizes, ranges and splitList first, because each layout pass only widens the
        // shared ranges.
        ClearSizes();
        {
            // An earlier placeholder is detached before the roots are chosen, so it does not count
            // as topRoot's father here.
            if (dummyRoot != null)
            {
                Bottom_RemoveDummy(dummyRoot);
                dummyRoot = null;
            }
            topRoot = root;
            if (topRoot == null)
            {
                return false;
            }

            // SplitSpouse runs on the parent before the ancestor layout and again below. The
            // second run appends to splitList without clearing it and relies on the
            // reciprocal-spouse check to skip pairs already split. bottomRoot is then picked again
            // through the Father and Mother fields.
            if (topRoot.GetFather() != null)
            {
                bottomRoot = topRoot.GetFather();
            } else if (topRoot.GetMother() != null)
            {
                bottomRoot = topRoot.GetMother();
            } else
            {
                bottomRoot = null;
            }

            if (bottomRoot != null)
            {
                SplitSpouse(bottomRoot);
            }

            if (topRoot.Father != null)
            {
                bottomRoot = topRoot.Father;
            } else if (topRoot.Mother != null)
            {
                bottomRoot = topRoot.Mother;
            } else
            {
                bottomRoot = null;
            }
        }


        // The ancestor layout runs only when topRoot has a parent, and the couples in it are then
        // pulled together.
        if (topRoot.GetFather() != null || topRoot.GetMother() != null)
        {
            Top_CalculateNodePositions(topRoot);
            if (topRoot.GetFather() != null || topRoot.GetMother() != null)
            {
                Top_CloserParent(topRoot);
            }
        }
        // The descendant layout places the parent at the origin of its own coordinates, which
        // overwrites the position it got in the ancestor layout. Saving before and restoring after
        // keeps the ancestor position, so both halves share that node's spot. Father and Mother
        // are tested in the same order used when bottomRoot was picked, so the restored node is
        // bottomRoot.
        if (bottomRoot != null)
        {
            NODE_JOINING_GAP = 1;
            StoreTopParentValues(bottomRoot);
            SplitSpouse(bottomRoot);
            Bottom_CalculateNodePositions(bottomRoot);
            if (topRoot.Father != null)
            {
                RestoreTopParentValues(topRoot.Father);
            } else
            {
                RestoreTopParentValues(topRoot.Mother);
            }
        } else
        {
            // With no parent, a placeholder root holds topRoot's sibling group. NODE_JOINING_GAP 0
            // and the one-row lift done by Bottom_AdjustDummyY put those siblings on the first
            // descendant row.
            dummyRoot = Bottom_AddDummyRoot(topRoot);

            bottomRoot = dummyRoot;
            SplitSpouse(bottomRoot);
            NODE_JOINING_GAP = 0;
            Bottom_CalculateNodePositions(bottomRoot);
            Bottom_ResetMinMaxY();
            Bottom_AdjustDummyY(bottomRoot);
            CalculateBottomSize(true);
        }
        // Sizes measured from the real minimum X, used only to decide which half is wider.
        CalculateTopSize(true);
        CalculateBottomSize(true);
        // When the ancestor half exists and is narrower, the ancestors are moved so the parent is
        // centred over its children. Otherwise the descendants are moved under the parent. Only
        // the side being moved changes; the other keeps its coordinates.
        if (topWidth < bottomWidth && topWidth != 0)
        {
            if (topRoot.GetFather() != null)
            {
                if (bottomRoot.Spouse.size() > 0)
                {
                    list = topRoot.GetFather().GetChildren(bottomRoot.Spouse.get(0));
                } else
                {
                    list = topRoot.GetFather().GetChildren(null);
                }
            } else if (topRoot.GetMother() != null)
            {
                if (bottomRoot.Spouse.size() > 0)
                {
                    list = topRoot.GetMother().GetChildren(bottomRoot.Spouse.get(0));
                } else
                {
                    list = topRoot.GetMother().GetChildren(null);
                }
            }

            // One child: adjX = child.X - bottomX puts the parent straight over it. A couple
            // subtracts 0.5 so that the pair's centre, X + 0.5, lines up instead. Example: child
            // at 3 and a couple parent at 1 give adjX 1.5, moving the parent to 2.5 with its
            // centre at 3.
            if (list.size() == 1)
            {
                float adjX = list.get(0).X - bottomX;
                if (bottomRoot.Spouse.size() > 0)
                {
                    adjX = adjX - 0.5f;
                }
                Top_ResetMinMaxX();
                Top_AdjustX(topRoot, adjX, false);
            } else
            {
                // Several children: newBottomX is half the span between the first and last child,
                // added to the first child's X. Example: children at 2 and 6 put the parent at 2 +
                // 2 = 4, or at 3.5 for a couple.
                float newBottomX = (list.get(list.size() - 1).X - list.get(0).X) / 2;
                if (bottomRoot.Spouse.size() > 0)
                {
                    newBottomX = newBottomX - 0.5f;
                }
                float adjX = (list.get(0).X + newBottomX) - bottomX;
                Top_ResetMinMaxX();
                Top_AdjustX(topRoot, adjX, false);
            }
        } else
        {
            // A placeholder root is left as it is. Otherwise the children move under the parent:
            // one child takes bottomX directly. For several children, first at 0 and last at 3
            // give newParentX = 1 and adjX = bottomX - 1, so they span bottomX - 1 to bottomX + 2,
            // centred on bottomX + 0.5, the couple's centre.
            if (!bottomRoot.GetId().equals("Dummy"))
            {
                if (bottomRoot.Spouse.size() > 0)
                {
                    list = bottomRoot.GetChildren(bottomRoot.Spouse.get(0));
                } else
                {
                    list = bottomRoot.GetChildren(null);
                }

                if (list.size() == 1)
                {
                    float adjX = bottomX - list.get(0).X;
                    Bottom_ResetMinMaxX();
                    Bottom_AdjustX(bottomRoot, adjX, false);
                } else
                {
                    float newParentX = (list.get(list.size() - 1).X - list.get(0).X - 1) / 2;
                    float adjX = bottomX - (list.get(0).X + newParentX);
                    Bottom_ResetMinMaxX();
                    Bottom_AdjustX(bottomRoot, adjX, false);
                }
            }
        }


        // If the descendants extend past slot 0 on the left, all of them move right by that
        // amount. The ancestor half is not moved here.
        if (Bottom_GetMinX() < 0)
        {
            float minX = Bottom_GetMinX();
            Bottom_ResetMinMaxX();
            Bottom_AdjustX(bottomRoot, -minX, false);
        }

        // Final sizes use 0 as the left edge, so each width runs from slot 0 to the rightmost
        // slot. CalcNodes then fixes the pixel rects and calls AlignNodes.
        CalculateTopSize(false);
        CalculateBottomSize(false);
        CalculateCanvasSize();

        CalcNodes();
        resetTree = true;
        return true;
    }

    private void ClearSizes()
    {
        topWidth = 0;
        // topHeight starts at 15 px and keeps that value when no ancestor layout ran, because
        // CalculateTopSize then returns early.
        topHeight = 15;
        bottomWidth = 0;
        bottomHeight = 0;
        maxY = 0;
        topX = 0;
        topY = 0;
        bottomX = 0;
        bottomY = 0;
        Bottom_ResetMinMaxY();
        Bottom_ResetMinMaxX();
        Top_ResetMinMaxY();
        Top_ResetMinMaxX();
        splitList.clear();
    }

    /**
     * Returns without changing anything while any range value still holds the marker, which is the
     * case when no ancestor layout ran. Example: X range 0 to 3 and maxY 2 give a width of 4 * 204
     * + 24 = 840 and a height of 2 * 295 + 65 = 655.
     */
    private void CalculateTopSize(boolean WithMinX)
    {
        float maxX = Top_GetMaxX();
        float minX;
        if (WithMinX)
        {
            minX = Top_GetMinX();
        } else
        {
            minX = 0;
        }

        float maxY = Top_GetMaxY();
        float minY = Top_GetMinY();

        if (maxX == -9999999f || Top_GetMinX() == -9999999f || maxY == -9999999f || minY == -9999999f)
            return;

        topWidth = (int) (((maxX - minX + 1) * FamilyTree.NODE_WIDTH_AND_MARGIN_X) + FamilyTree.NODE_MARGIN_X);
        topHeight = (int) (maxY * (FamilyTree.NODE_MARGIN_Y + FamilyTree.NODE_HEIGHT)) + FamilyTree.TEXT_HEIGHT;
        topX = topRoot.X;
        topY = topRoot.Y;
    }

    private void CalculateBottomSize(boolean WithMinX)
    {
        float minX;
        float maxY;

        float maxX = Bottom_GetMaxX();
        if (WithMinX)
        {
            minX = Bottom_GetMinX();
        } else
        {
            minX = 0;
        }

        // For a placeholder root the deepest row was lowered by one, so one is added back to count
        // the rows correctly.
        if (bottomRoot.GetId().equals("Dummy"))
        {
            maxY = Bottom_GetMaxY() + 1;
        } else
        {
            maxY = Bottom_GetMaxY();
        }

        bottomWidth = (int) (((maxX - minX + 1) * FamilyTree.NODE_WIDTH_AND_MARGIN_X) + FamilyTree.NODE_MARGIN_X);
        bottomHeight = (int) (maxY * (FamilyTree.NODE_MARGIN_Y + FamilyTree.NODE_HEIGHT)) + FamilyTree.TEXT_HEIGHT;
        bottomX = bottomRoot.X;
        bottomY = bottomRoot.Y;
    }

    private void CalculateCanvasSize()
    {
        // Both halves take the larger width so they share one canvas width. The height stacks the
        // two halves.
        if (bottomWidth > topWidth)
        {
            canvasWidth = bottomWidth;
            topWidth = bottomWidth;
        } else if (bottomWidth <= topWidth)
        {
            canvasWidth = topWidth;
            bottomWidth = topWidth;
        }

        canvasHeight = topHeight + bottomHeight;
    }

    public void Draw(Canvas canvas, Rect viewRect, float deltaX, float deltaY, Paint paint)
    {
        // Fills a white background 100 px taller than the computed height and then draws the
        // nodes. The paint passed in is changed to fill style and white, and the draw methods set
        // their own colours afterwards.
        int width = canvasWidth;
        int height = canvasHeight + 100;
        if (paint == null)
        {
            paint = treePaint;
        }

        Rect r = new Rect(0, 0, width, height);

        paint.setStyle(Paint.Style.FILL);
        paint.setARGB(255, 255, 255, 255);

        canvas.drawRect(r, paint);

        DrawNodes(canvas, paint);

        if (viewRect == null)
        {
            return;
        }
    }

    public void DrawNodes(Canvas canvas, Paint paint)
    {
        if (topRoot != null)
        {
            // The ancestors are drawn unless topRoot's father is the placeholder. topRoot itself
            // is drawn as part of the descendant half, because it appears in its parent's child
            // list.
            if (topRoot.GetFather() != null)
            {
                if (!topRoot.GetFather().GetId().equals("Dummy"))
                {
                    DrawTopNode(topRoot, paint, false, canvas, null);
                }
            } else
            {
                if (!topRoot.GetMother().GetId().equals("Dummy"))
                {
                    DrawTopNode(topRoot, paint, false, canvas, null);
                }
            }
        }

        // The descendant root is drawn here only when it is topRoot itself. When it is topRoot's
        // parent, the ancestor pass has already drawn that node.
        if (bottomRoot != null)
        {
            if (bottomRoot.GetId().equals("Dummy"))
            {
                DrawBottomNode(bottomRoot, paint, false, canvas);
            } else
            {
                if (bottomRoot == topRoot)
                {
                    DrawBottomNode(bottomRoot, paint, true, canvas);
                } else
                {
                    DrawBottomNode(bottomRoot, paint, false, canvas);
                }
            }
        }
    }

    /**
     * Centres the canvas in the view. If the canvas is larger than the view in either direction,
     * the offset is then adjusted so currRoot's rect stays 16 px inside the view. Example: view
     * 1080 wide, canvas 2000, root left edge 100: centring gives -460, and 100 - 460 < 0, so xOff
     * becomes -100 + 16 = -84.
     */
    public void AlignNodes()
    {
        if (currRoot == null)
            return;

        int viewHeight = view.getHeight();
        int viewWidth = view.getWidth();

        if (viewWidth >= canvasWidth)
            xOff = (viewWidth - canvasWidth) / 2f;
        else if (viewWidth < canvasWidth)
            xOff = -(canvasWidth - viewWidth) / 2f;

        if (viewHeight >= canvasHeight)
            yOff = (viewHeight - canvasHeight) / 2f;
        else if (viewHeight < canvasHeight)
            yOff = -(canvasHeight - viewHeight) / 2f;

        if (viewWidth >= canvasWidth && viewHeight >= canvasHeight)
            return;

        if (xOff + currRoot.nodeRect.left < 0)
            xOff = -currRoot.nodeRect.left + 16;
        else if ((xOff + currRoot.nodeRect.right) - 16 > viewWidth)
            xOff = -currRoot.nodeRect.right + viewWidth - 16;
        if (yOff + currRoot.nodeRect.top < 0)
            yOff = -currRoot.nodeRect.top + 16;
        else if ((yOff + currRoot.nodeRect.bottom) - 16 > viewHeight)
            yOff = -currRoot.nodeRect.bottom + viewHeight - 16;

    }

    /**
     * Saves the parent's position from the ancestor layout before the descendant layout overwrites
     * it.
     */
    private void StoreTopParentValues(Node topParent)
    {
        topParentX = topParent.X;
        topParentY = topParent.Y;
    }

    private void RestoreTopParentValues(Node topParent)
    {
        topParent.X = topParentX;
        topParent.Y = topParentY;
    }

    /**
     * Draws the photo at the rect's top-left corner and a label panel over the bottom 71 px of the
     * 250 px rect, which starts one pixel above the photo's 180 px bottom edge. A plain rect
     * covers the panel's top BITMAP_CORNER_SIZE pixels, so only its bottom corners stay rounded.
     * The passed paint's colour is changed here.
     */
    private void DrawNode(Canvas canvas, Bitmap bitmap, Rect r, Node node, boolean showMoreIcon, Paint treePaint)
    {
        canvas.drawBitmap(bitmap, r.left, r.top, treePaint);


        treePaint.setARGB(255, 152, 175, 199);
        textRect.left = r.left;
        textRect.top = r.bottom - FamilyTree.TEXT_HEIGHT - 6;
        textRect.right = r.right;
        textRect.bottom = r.bottom;
        canvas.drawRoundRect(textRect, FamilyTree.BITMAP_CORNER_SIZE, FamilyTree.BITMAP_CORNER_SIZE, treePaint);
        textTopRect.left = r.left;
        textTopRect.top = r.bottom - FamilyTree.TEXT_HEIGHT - 6;
        textTopRect.right = r.right;
        textTopRect.bottom = (r.bottom - FamilyTree.TEXT_HEIGHT - 6) + FamilyTree.BITMAP_CORNER_SIZE;
        canvas.drawRect(textTopRect, treePaint);
        treePaint.setColor(Color.BLACK);


        // Add name
        if (Build.VERSION.SDK_INT >= 23)
        {
            StaticLayout mTextLayout = StaticLayout.Builder.obtain(node.item.getName(), 0, node.item.getName().length(),
                    textPaint, ((int) textRect.width() - 8)).setMaxLines(2).setEllipsize(TextUtils.TruncateAt.END).build();
            canvas.save();
            canvas.translate(r.left + 4, r.bottom - FamilyTree.TEXT_HEIGHT);
            mTextLayout.draw(canvas);
            canvas.restore();
        } else
        {
            String name = TextUtils.ellipsize(node.item.getName(), textPaint, textRect.width() - 8, TextUtils.TruncateAt.END).toString();
            canvas.drawText(name, r.left + 4, r.bottom - 40, treePaint);
        }
        // Add more icon
        if (moreBitmap == null)
        {
            moreBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.more_new);
            moreBitmap = Bitmap.createScaledBitmap(moreBitmap, 30, 30, true);
        }
        if (showMoreIcon)
        {
            canvas.drawBitmap(moreBitmap, r.right - 30, r.top, null);
        }

        // Show selection
        if (currRoot != null && node.GetId().equals(currRoot.GetId()))
        {
            selectionRect.left = r.left - borderSpace;
            selectionRect.top = r.top - borderSpace;
            selectionRect.right = r.right + borderSpace;
            selectionRect.bottom = r.bottom + borderSpace;
            canvas.drawRoundRect(selectionRect, FamilyTree.BITMAP_CORNER_SIZE, FamilyTree.BITMAP_CORNER_SIZE, selectionPaint);
        } else
        {
            selectionRect.left = r.left;
            selectionRect.top = r.top;
            selectionRect.right = r.right;
            selectionRect.bottom = r.bottom;
            canvas.drawRoundRect(selectionRect, FamilyTree.BITMAP_CORNER_SIZE, FamilyTree.BITMAP_CORNER_SIZE, borderRectPaint);
            selectionRect.left = r.left - borderSpace;
            selectionRect.top = r.top - borderSpace;
            selectionRect.right = r.right + borderSpace;
            selectionRect.bottom = r.bottom + borderSpace;
            canvas.drawRoundRect(selectionRect, FamilyTree.BITMAP_CORNER_SIZE, FamilyTree.BITMAP_CORNER_SIZE, borderRectPaint);
        }
    }

    /**
     * Rebuilds nodePositions and every nodeRect from the current slots and rows, then realigns the
     * view. Roots are handled as in DrawNodes, so each node is placed once.
     */
    public void CalcNodes()
    {
        nodePositions.clear();
        if (topRoot != null)
        {
            if (topRoot.GetFather() != null)
            {
                if (!topRoot.GetFather().GetId().equals("Dummy"))
                {
                    CalcTopNode(topRoot, false);
                }
            } else
            {
                if (!topRoot.GetMother().GetId().equals("Dummy"))
                {
                    CalcTopNode(topRoot, false);
                }
            }
        }

        if (bottomRoot != null)
        {
            if (bottomRoot.GetId().equals("Dummy"))
            {
                CalcBottomNode(bottomRoot, false);
            } else
            {
                if (bottomRoot == topRoot)
                {
                    CalcBottomNode(bottomRoot, true);
                } else
                {
                    CalcBottomNode(bottomRoot, false);
                }
            }
        }

        AlignNodes();
    }

    @SuppressLint({"DrawAllocation", "InflateParams"})
    public void CalcTopNode(Node node, boolean calcNode)
    {
        if (calcNode)
        {
            // Example: X 1.5, Y 1 gives left 24 + 1.5 * 204 = 330 and top 45 + 295 = 340. The rect
            // is 180 wide and 250 tall.
            node.nodeRect.left = (int) (FamilyTree.NODE_MARGIN_X + (node.X * FamilyTree.NODE_WIDTH_AND_MARGIN_X));
            node.nodeRect.top = FamilyTree.NODE_MARGIN_Y + (node.Y * (int) (FamilyTree.NODE_MARGIN_Y + FamilyTree.NODE_HEIGHT));

            node.nodeRect.right = node.nodeRect.left + FamilyTree.BITMAP_WIDTH;
            node.nodeRect.bottom = node.nodeRect.top + FamilyTree.NODE_HEIGHT;

            nodePositions.addElement(new Pair<>(node.nodeRect, node));
        }

        if (node.GetFather() != null)
            CalcTopNode(node.GetFather(), true);
        if (node.GetMother() != null)
            CalcTopNode(node.GetMother(), true);
    }

    public void CalcBottomNode(Node node, boolean calcNode)
    {
        ArrayList<Node> list;
        if (node.Spouse.size() != 0)
        {
            Node spouse;
            spouse = node.Spouse.get(0);
            list = node.GetChildren(spouse);
        } else
        {
            list = node.GetChildren(null);
        }

        if (calcNode)
        {
            // Rows are offset by maxY minus the joining gap so the descendants sit below the
            // ancestors. Example: maxY 2, gap 1, Y 1 gives top 45 + 2 * 295 = 635. The placeholder
            // root gets no rect.
            int left = (int) (FamilyTree.NODE_MARGIN_X + (node.X * FamilyTree.NODE_WIDTH_AND_MARGIN_X));
            int top = FamilyTree.NODE_MARGIN_Y + ((node.Y + maxY - NODE_JOINING_GAP) * (int) (FamilyTree.NODE_MARGIN_Y + FamilyTree.NODE_HEIGHT));

            int right = left + FamilyTree.NODE_WIDTH;
            int bottom = top + FamilyTree.NODE_HEIGHT;

            if (!node.GetId().equals("Dummy"))
            {
                node.nodeRect.left = left;
                node.nodeRect.top = top;
                node.nodeRect.right = right;
                node.nodeRect.bottom = bottom;

                nodePositions.addElement(new Pair<>(node.nodeRect, node));

                // The first spouse gets the same row, one slot (204 px) to the right.
                if (node.Spouse.size() > 0)
                {
                    node.Spouse.get(0).nodeRect.left = left + FamilyTree.BITMAP_WIDTH_AND_MARGIN_X;
                    node.Spouse.get(0).nodeRect.top = top;
                    node.Spouse.get(0).nodeRect.right = right + FamilyTree.BITMAP_WIDTH_AND_MARGIN_X;
                    node.Spouse.get(0).nodeRect.bottom = bottom;
                    nodePositions.addElement(new Pair<>(node.Spouse.get(0).nodeRect, node.Spouse.get(0)));
                }
            }
        }

        if (list != null)
        {
            try
            {
                for (Node next : list)
                {
                    CalcBottomNode(next, true);
                }
            } catch (ConcurrentModificationException e)
            {
                LogUtil.debug("ConcurrentModification :", e.getMessage());
            }
        }
    }

    @SuppressLint({"DrawAllocation", "InflateParams"})
    public void DrawTopNode(Node root, Paint paint, boolean drawNode, Canvas canvas, Node child)
    {
        // Draws the ancestor half top-down by recursion; child is the node one generation below,
        // whose line this node connects to. When drawNode is true and no picture exists for this
        // node, the method returns before drawing this node's ancestors.
        ArrayList<Node> list;
        if (root.Spouse.size() != 0)
        {
            list = root.GetChildren(root.Spouse.get(0));
        } else
        {
            list = root.GetChildren(null);
        }

        if (drawNode)
        {
            Bitmap bitmap = getPicture(root.item.GetId());
            if (bitmap == null)
                return;
            // The "more" icon is shown whenever GetSiblings returns a list, even an empty one.
            boolean showMoreIcon = !(root.GetSiblings() == null);
            DrawNode(canvas, bitmap, root.nodeRect, root, showMoreIcon, paint);
            paint.setARGB(255, 112, 48, 160);
            // Short stub from just above the rect up 22 px, toward the parents' connector bar.
            if (root.Father != null || root.Mother != null)
            {
                Point parent = new Point(root.nodeRect.left + (root.nodeRect.width() / 2), root.nodeRect.top);
                canvas.drawLine(root.nodeRect.left + (root.nodeRect.width() / 2), root.nodeRect.top - borderSpace, parent.x, parent.y - 22, paint);
            }

            // A father with a spouse drops his line from the midpoint between the pair. A single
            // parent drops it from the centre of his own rect. The line runs 22 px below the rect.
            if (root.IsFather() || root.IsMother())
            {
                Point node = new Point(root.nodeRect.left + (root.nodeRect.width() / 2), root.nodeRect.top + root.nodeRect.height());
                if (root.Spouse.size() != 0 && root.IsFather())
                {
                    canvas.drawLine(root.nodeRect.right + FamilyTree.NODE_MARGIN_X_HALF, root.nodeRect.top + root.nodeRect.height(),
                            root.nodeRect.right + FamilyTree.NODE_MARGIN_X_HALF, node.y + 22, paint);
                } else if (root.Spouse.size() == 0)
                {
                    canvas.drawLine(root.nodeRect.left + (root.nodeRect.width() / 2), root.nodeRect.top + root.nodeRect.height(),
                            root.nodeRect.left + (root.nodeRect.width() / 2), node.y + 22, paint);
                }
                // For an ancestor other than bottomRoot, a father with a spouse draws a bar from
                // the couple's midpoint to the centre of the child slot and marks the couple with
                // a filled circle.
                if (root != bottomRoot)
                {
                    if (root.Spouse.size() != 0)
                    {
                        if (root.IsFather())
                        {
                            if (child != null)
                            {
                                canvas.drawLine(root.nodeRect.right + FamilyTree.NODE_MARGIN_X_HALF, node.y + 22,
                                        FamilyTree.NODE_MARGIN_X + (child.X * FamilyTree.NODE_WIDTH_AND_MARGIN_X) + FamilyTree.BITMAP_WIDTH_HALF, node.y + 22, paint);
                            } else
                            {
                                canvas.drawLine(root.nodeRect.right + FamilyTree.NODE_MARGIN_X_HALF, node.y + 22,
                                        (FamilyTree.NODE_MARGIN_X + (list.get(0).X * FamilyTree.NODE_WIDTH_AND_MARGIN_X) + FamilyTree.BITMAP_WIDTH_HALF),
                                        node.y + 22, paint);
                            }
                            paint.setARGB(255, 112, 48, 160);
                            canvas.drawCircle(root.nodeRect.right + FamilyTree.NODE_MARGIN_X_HALF,
                                    root.nodeRect.top + FamilyTree.NODE_HEIGHT - 8,
                                    FamilyTree.NODE_MARGIN_X_HALF - borderSpace, paint);
                        }
                    } else
                    {
                        // drawNode is true only in the recursive calls, and they always pass the
                        // node below as child, so child is set whenever this line runs.
                        float childX = FamilyTree.NODE_MARGIN_X + (child.X * FamilyTree.NODE_WIDTH_AND_MARGIN_X);
                        canvas.drawLine(childX + FamilyTree.BITMAP_WIDTH_HALF, node.y + 22,
                                root.nodeRect.left + (root.nodeRect.width() / 2), node.y + 22, paint);
                    }
                } else
                {
                    // bottomRoot draws its full descendant connector: a drop line from the
                    // couple's midpoint or its own centre, then a bar from the first child across
                    // to the drop line and on to the last child.
                    if (root.equals(bottomRoot))
                    {
                        if (list.size() > 0)
                        {
                            float dropOffset;
                            if (root.Spouse.size() > 0)
                            {
                                dropOffset = FamilyTree.BITMAP_WIDTH + FamilyTree.NODE_MARGIN_X_HALF;
                            } else
                            {
                                dropOffset = FamilyTree.BITMAP_WIDTH_HALF;
                            }

                            canvas.drawLine(root.nodeRect.left + dropOffset, root.nodeRect.bottom,
                                    root.nodeRect.left + dropOffset, node.y + 22 - borderSpace, paint);

                            canvas.drawLine((FamilyTree.NODE_MARGIN_X + FamilyTree.BITMAP_WIDTH_HALF) + (list.get(0).X * FamilyTree.NODE_WIDTH_AND_MARGIN_X),
                                    node.y + 22, (root.nodeRect.left + dropOffset), node.y + 22, paint);

                            if (list.size() > 1)
                            {
                                canvas.drawLine((FamilyTree.NODE_MARGIN_X + FamilyTree.BITMAP_WIDTH_HALF) + (list.get(0).X * FamilyTree.NODE_WIDTH_AND_MARGIN_X),
                                        node.y + 22,
                                        (FamilyTree.NODE_MARGIN_X + FamilyTree.BITMAP_WIDTH_HALF) +
                                                (list.get(list.size() - 1).X * FamilyTree.NODE_WIDTH_AND_MARGIN_X), node.y + 22, paint);
                            }
                        }
                        if (root.Spouse.size() > 0)
                        {
                            paint.setARGB(255, 112, 48, 160);
                            canvas.drawCircle(root.nodeRect.right + FamilyTree.NODE_MARGIN_X_HALF,
                                    root.nodeRect.top + FamilyTree.NODE_HEIGHT - 8,
                                    FamilyTree.NODE_MARGIN_X_HALF - borderSpace, paint);
                        }
                    }
                }
            }
        }
        if (root.GetFather() != null)
            DrawTopNode(root.GetFather(), paint, true, canvas, root);
        if (root.GetMother() != null)
            DrawTopNode(root.GetMother(), paint, true, canvas, root);
    }

    public void DrawBottomNode(Node root, Paint paint, boolean drawNode, Canvas canvas)
    {
        ArrayList<Node> list;
        // Child lists are sorted by X so that the first and last entries mark the ends of the
        // connector bar.
        if (root.Spouse.size() != 0)
        {
            list = root.GetChildren(root.Spouse.get(0));
        } else
        {
            list = root.GetChildren(null);
        }

        if (list.size() > 1)
        {
            Collections.sort(list, new Comparator<Node>()
            {
                @Override
                public int compare(Node left, Node right)
                {
                    return Float.compare(left.X, right.X);
                }
            });
        }

        // The node and its first spouse are drawn, then the couple marker. A missing picture for
        // either returns before this node's children are drawn.
        if (drawNode)
        {
            if (!root.GetId().equals("Dummy"))
            {
                Bitmap bitmap = getPicture(root.GetId());
                if (bitmap == null)
                    return;
                DrawNode(canvas, bitmap, root.nodeRect, root, false, paint);
                if (root.Spouse.size() > 0)
                {
                    bitmap = getPicture(root.Spouse.get(0).GetId());
                    if (bitmap == null)
                        return;
                    Node spouse = root.Spouse.get(0);
                    // The spouse gets the "more" icon if it has parents, a sibling list or more
                    // than one spouse, since those relatives are not shown in this view.
                    boolean showMoreIcon = spouse.GetFather() != null || spouse.GetMother() != null || spouse.GetSiblings() != null || spouse.Spouse.size() > 1;
                    DrawNode(canvas, bitmap, spouse.nodeRect, spouse, showMoreIcon, paint);
                    paint.setARGB(255, 112, 48, 160);
                    canvas.drawCircle(root.nodeRect.right + FamilyTree.NODE_MARGIN_X_HALF,
                            root.nodeRect.top + FamilyTree.NODE_HEIGHT - 8,
                            FamilyTree.NODE_MARGIN_X_HALF - borderSpace, paint);
                }
            }
            paint.setARGB(255, 112, 48, 160);
            // The stub above the node is drawn only when it has a real parent, so the
            // placeholder's children get no stub here.
            if ((root.Father != null && !root.Father.GetId().equals("Dummy")) || root.Mother != null)
            {
                canvas.drawLine(root.nodeRect.left + FamilyTree.NODE_WIDTH / 2, root.nodeRect.top - borderSpace,
                        root.nodeRect.left + FamilyTree.NODE_WIDTH / 2,
                        root.nodeRect.top - 22, paint);
            }

            if (list.size() > 0)
            {
                float dropOffset;
                if (root.Spouse.size() > 0)
                {
                    dropOffset = FamilyTree.BITMAP_WIDTH + FamilyTree.NODE_MARGIN_X_HALF;
                } else
                {
                    dropOffset = FamilyTree.BITMAP_WIDTH_HALF;
                }

                // node.y is the bottom edge of the rect; the bar 22 px lower sits about 23 px
                // above the children's rows.
                Point node = new Point(root.nodeRect.left + (int) dropOffset, root.nodeRect.top + FamilyTree.NODE_HEIGHT);

                if (root.Spouse.size() > 0)
                {
                    canvas.drawLine(node.x, root.nodeRect.bottom,
                            node.x, node.y + 22, paint);
                } else
                {
                    canvas.drawLine(node.x, root.nodeRect.bottom,
                            node.x, node.y + 22, paint);
                }

                canvas.drawLine((FamilyTree.NODE_MARGIN_X + FamilyTree.BITMAP_WIDTH_HALF) + (list.get(0).X * FamilyTree.NODE_WIDTH_AND_MARGIN_X),
                        node.y + 22, root.nodeRect.left + dropOffset, node.y + 22, paint);

                if (list.size() > 1)
                {
                    canvas.drawLine((FamilyTree.NODE_MARGIN_X + FamilyTree.BITMAP_WIDTH_HALF) + (list.get(0).X * FamilyTree.NODE_WIDTH_AND_MARGIN_X),
                            node.y + 22,
                            (FamilyTree.NODE_MARGIN_X + FamilyTree.BITMAP_WIDTH_HALF) +
                                    (list.get(list.size() - 1).X * FamilyTree.NODE_WIDTH_AND_MARGIN_X), node.y + 22, paint);
                }
            }
        } else
        {
            // The placeholder root has no picture. When it has more than one child it draws just
            // the bar and a 22 px stub down to each child.
            if (root.GetId().equals("Dummy"))
            {
                if (list.size() > 1)
                {
                    int left = (int) (FamilyTree.NODE_MARGIN_X + (root.X * FamilyTree.NODE_WIDTH_AND_MARGIN_X));
                    int top = FamilyTree.NODE_MARGIN_Y + ((root.Y + maxY - NODE_JOINING_GAP) * (int) (FamilyTree.NODE_MARGIN_Y + FamilyTree.NODE_HEIGHT));
                    Point node = new Point(left + FamilyTree.NODE_WIDTH / 2, top + FamilyTree.NODE_HEIGHT);
                    float dropOffset;
                    if (root.Spouse.size() > 0)
                    {
                        dropOffset = FamilyTree.BITMAP_WIDTH + FamilyTree.NODE_MARGIN_X_HALF;
                    } else
                    {
                        dropOffset = FamilyTree.BITMAP_WIDTH_HALF;
                    }

                    // Horizontal line below node
                    paint.setARGB(255, 112, 48, 160);
                    canvas.drawLine((FamilyTree.NODE_MARGIN_X + FamilyTree.BITMAP_WIDTH_HALF) + (list.get(0).X * FamilyTree.NODE_WIDTH_AND_MARGIN_X), node.y + 22,
                            left + dropOffset, node.y + 22, paint);

                    // Horizontal line spanning children
                    if (list.size() > 1)
                    {
                        canvas.drawLine((FamilyTree.NODE_MARGIN_X + FamilyTree.BITMAP_WIDTH_HALF) + (list.get(0).X * FamilyTree.NODE_WIDTH_AND_MARGIN_X),
                                node.y + 22,
                                (FamilyTree.NODE_MARGIN_X + FamilyTree.BITMAP_WIDTH_HALF) +
                                        (list.get(list.size() - 1).X * FamilyTree.NODE_WIDTH_AND_MARGIN_X), node.y + 22, paint);
                    }

                    try
                    {
                        // Vertical line to child nodes
                        for (Node child : list)
                        {
                            int child_left = (int) (FamilyTree.NODE_MARGIN_X + (child.X * FamilyTree.NODE_WIDTH_AND_MARGIN_X));
                            int child_top = FamilyTree.NODE_MARGIN_Y + ((child.Y + maxY - NODE_JOINING_GAP) * (int) (FamilyTree.NODE_MARGIN_Y + FamilyTree.NODE_HEIGHT));
                            canvas.drawLine(child_left + FamilyTree.NODE_WIDTH / 2, child_top - 22,
                                    child_left + FamilyTree.NODE_WIDTH / 2, child_top, paint);
                        }
                    } catch (ConcurrentModificationException ce)
                    {
                        LogUtil.debug("ConcurrentModification :", ce.getMessage());
                    }
                }
            }
        }

        // Children are drawn in X order after their parent, because the list was sorted above.
        try
        {
            for (Node next : list)
            {
                DrawBottomNode(next, paint, true, canvas);
            }
        } catch (ConcurrentModificationException ce)
        {
            LogUtil.debug("ConcurrentModification :", ce.getMessage());
        }
    }

    /**
     * Makes a 180 x 180 picture for each person and caches it under the person's id. First a mask
     * is painted in colorPrimaryDark with rounded corners, with a strip across the bottom squaring
     * those corners off. The scaled photo is then drawn in SRC_IN mode, so it keeps only the
     * pixels inside the mask. One Canvas is reused by pointing it at each new output bitmap.
     */
    public void setPicture()
    {

        int color = context.getResources().getColor(R.color.colorPrimaryDark);

        PorterDuffXfermode PDMode_Add = new PorterDuffXfermode(PorterDuff.Mode.ADD);
        PorterDuffXfermode PDMode_SRC_IN = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, FamilyTree.BITMAP_WIDTH, FamilyTree.BITMAP_HEIGHT);
        RectF rect_bottom = new RectF(rect);
        Canvas canvas = new Canvas();
        Rect rect_top = new Rect(0, FamilyTree.BITMAP_HEIGHT - BITMAP_CORNER_SIZE, FamilyTree.BITMAP_WIDTH, FamilyTree.BITMAP_HEIGHT);


        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);

        byte[] blobPerson;
        Bitmap decodedBitmap = null;
        try
        {
            for (Person p : view.personList)
            {
                blobPerson = CommonHandler.getBytesFromString(p.getPhoto());
                decodedBitmap = BitmapFactory.decodeByteArray(blobPerson, 0, blobPerson.length);
                // A photo that cannot be decoded leaves the person without a picture.
                if (decodedBitmap == null)
                    continue;
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(decodedBitmap, FamilyTree.BITMAP_WIDTH,
                        FamilyTree.BITMAP_HEIGHT, true);

                Bitmap output = Bitmap.createBitmap(FamilyTree.BITMAP_WIDTH, FamilyTree.BITMAP_HEIGHT,
                        Bitmap.Config.ARGB_8888);
                canvas.setBitmap(output);

                // The output bitmap starts fully transparent, so drawing the mask with ADD leaves
                // exactly the mask colour.
                paint.setXfermode(PDMode_Add);
                paint.setColor(color);
                canvas.drawRoundRect(rect_bottom, BITMAP_CORNER_SIZE, BITMAP_CORNER_SIZE, paint);
                canvas.drawRect(rect_top, paint);
                paint.setXfermode(PDMode_SRC_IN);

                canvas.drawBitmap(scaledBitmap, rect, rect, paint);

                decodedBitmap.recycle();
                nodeBitmaps.put(String.valueOf(p.getId()), output);
            }
        }
        catch (ConcurrentModificationException | OutOfMemoryError ce)
        {
            LogUtil.debug("Data :", ce.getMessage());
        }
    }

    /**
     * Builds and caches a single person's picture the same way as setPicture, but paints the mask
     * in the default mode. There is no null check here, so the photo has to decode.
     */
    public void addPicture(Person p)
    {

        byte[] blobPerson;
        Bitmap decodedBitmap = null;

        blobPerson = CommonHandler.getBytesFromString(p.getPhoto());
        decodedBitmap = BitmapFactory.decodeByteArray(blobPerson, 0, blobPerson.length);
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(decodedBitmap, FamilyTree.BITMAP_WIDTH,
                FamilyTree.BITMAP_HEIGHT, true);

        Bitmap output = Bitmap.createBitmap(FamilyTree.BITMAP_WIDTH, FamilyTree.BITMAP_HEIGHT,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        int color = context.getResources().getColor(R.color.colorPrimaryDark);

        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, FamilyTree.BITMAP_WIDTH, FamilyTree.BITMAP_HEIGHT);
        RectF rect_bottom = new RectF(rect);
        Rect rect_top = new Rect(0, FamilyTree.BITMAP_HEIGHT - BITMAP_CORNER_SIZE, FamilyTree.BITMAP_WIDTH, FamilyTree.BITMAP_HEIGHT);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);

        paint.setColor(color);
        canvas.drawRoundRect(rect_bottom, BITMAP_CORNER_SIZE, BITMAP_CORNER_SIZE, paint);
        canvas.drawRect(rect_top, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(scaledBitmap, rect, rect, paint);

        decodedBitmap.recycle();
        nodeBitmaps.put(String.valueOf(p.getId()), output);
    }

    public Bitmap getPicture(String nodeID)
    {
        // Returns null when no picture was cached for the id, which makes the draw methods stop at
        // that node.
        return nodeBitmaps.get(nodeID);
    }

    public Node BuildTree()
    {
        return BuildTreeActual();
    }

    @SuppressLint("UseSparseArrays")
    public Node BuildTreeActual()
    {
        // Turns every person into a node keyed by id, with the three name parts joined by spaces.
        // An age that is missing or not numeric is stored as null.
        List<Person> personList = view.personList;
        List<Relations> relationsList = view.relationsList;

        if (personList.size() == 0)
            return null;

        Node rootNode = null;
        nodeList = new HashMap<>();

        try
        {
            for (Person person : personList)
            {
                int id = person.getId();
                String name = person.getFirstName() + " " + person.getMiddleName() + " " + person.getLastName();
                int photoId = person.getId();

                Item n = new Item(id);
                n.setId(String.valueOf(id));
                n.setName(name);
                n.setPhoto(photoId);

                if (person.getAge() != null && !person.getAge().isEmpty())
                {
                    try
                    {
                        n.setAge(Integer.valueOf(person.getAge()));
                    } catch (NumberFormatException e)
                    {
                        n.setAge(null);
                    }
                } else
                {
                    n.setAge(null);
                }
                Node node = new Node(n);
                nodeList.put(id, node);
                if (person.getIsRoot() == 1)
                {
                    rootNode = node;
                }
            }
        } catch (ConcurrentModificationException ce)
        {
            LogUtil.debug("ConcurrentModification :", ce.getMessage());
        }

        // The root is the last person flagged as root, or the first person if none is flagged; a
        // node id set on the view overrides both. An unknown id there gives a null root.
        if (rootNode == null)
            rootNode = nodeList.get(personList.get(0).getId());

        if (view.nodeId != null)
        {
            rootNode = nodeList.get(Integer.parseInt(view.nodeId));
        }

        // Collections.sort is stable, so sorting by "to" and then by "from" orders the relations
        // by "from" with ties ordered by "to". That fixes the order in which children and spouses
        // are added.
        Collections.sort(relationsList, new Comparator<Relations>()
        {
            @Override
            public int compare(Relations o1, Relations o2)
            {
                return o1.getTo() - o2.getTo();
            }
        });

        Collections.sort(relationsList, new Comparator<Relations>()
        {
            @Override
            public int compare(Relations o1, Relations o2)
            {
                return o1.getFrom() - o2.getFrom();
            }
        });

        try
        {
            for (Relations relation : relationsList)
            {
                Node to = nodeList.get(relation.getTo());
                Node from = nodeList.get(relation.getFrom());

                if (to == null || from == null)
                    continue;

                // Each relation is applied to the "to" node with the "from" node as argument.
                // Relations naming an unknown person, and unknown relation types, are skipped.
                switch (relation.getType())
                {
                    case "SIBLINGS_OF":
                        to.AddSibling(from);
                        break;
                    case "MOTHER_OF":
                        to.SetMother(from);
                        break;
                    case "FATHER_OF":
                        to.SetFather(from);
                        break;
                    // A spouse already listed is found by comparing ids as integers. The continue
                    // then moves on to the next relation, so the same pair is never added twice.
                    case "SPOUSE_OF":
                        List<Node> spouseList = to.getSpouse();
                        int i = 0;
                        while (i < spouseList.size())
                        {
                            if (Integer.parseInt(spouseList.get(i).item.GetId()) == relation.getFrom())
                                break;
                            i++;
                        }
                        // Skip spouses that are already linked
                        if (i < spouseList.size())
                            continue;
                        to.AddSpouse(from);
                        break;
                }
            }
        } catch (ConcurrentModificationException ce)
        {
            LogUtil.debug("ConcurrentModification :", ce.getMessage());
        }

        // The bounce animation is posted to the main thread's looper, so the view is animated on
        // the UI thread even when the tree is built elsewhere.
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                Animation bounce = AnimationUtils.loadAnimation(context, R.anim.bounce);
                // Use bounce interpolator with amplitude 0.2 and frequency 10
                MyBounceInterpolator interpolator = new MyBounceInterpolator(0.2, 10);
                bounce.setInterpolator(interpolator);
                view.startAnimation(bounce);
            }
        });


        return rootNode;
    }

    /**
     * Damped oscillation settling at 1: f(t) = 1 - e^(-t / amplitude) * cos(frequency * t). With
     * 0.2 and 10, f(0) = 0 and f(1) = 1 - e^-5 * cos(10) ≈ 1.006, just over the target.
     */
    class MyBounceInterpolator implements Interpolator
    {
        private double mAmplitude = 1;
        private double mFrequency = 5;

        MyBounceInterpolator(double amplitude, double frequency)
        {
            mAmplitude = amplitude;
            mFrequency = frequency;
        }

        @Override
        public float getInterpolation(float time)
        {
            return (float) (-1 * Math.pow(Math.E, -time / mAmplitude) *
                    Math.cos(mFrequency * time) + 1);
        }
    }
}
