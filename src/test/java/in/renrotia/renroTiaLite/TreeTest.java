/*
 * Tests the tree screen and its per-person options: tapping to re-root or open the sheet, removal
 * with its dialogs, moving the root flag, and the relation chain screen with its drag limit. It
 * also covers Node's rules for setting parents, the recenter and home buttons, and sorting
 * children by age. Ids follow the order people are added, starting at 1 for the first person. The
 * ids and types helpers flatten results into lists that compare directly with Arrays.asList.
 */
package in.renrotia.renroTiaLite;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import in.renrotia.renroTiaLite.activity.AddPersonActivity;
import in.renrotia.renroTiaLite.activity.CustomRelationshipView;
import in.renrotia.renroTiaLite.activity.ShowRelationActivity;
import in.renrotia.renroTiaLite.database.Person;
import in.renrotia.renroTiaLite.database.Relations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TreeTest extends AppTest {

    /**
     * Keeps the input order, so the comparison also checks the order.
     */
    private List<Integer> ids(List<Person> persons) {
        List<Integer> ids = new ArrayList<>();
        for (Person person : persons) {
            ids.add(person.getId());
        }
        return ids;
    }

    @Test
    public void tapReRootsAndTapOnTheRootOpensTheSheet() {
        startWithFirstPerson("Ravi", R.id.male);
        addRelative(1, R.id.addfather, "Father", 0);
        MainActivity.bottomSheetDialogFragment.dismiss();
        settle();

        // Tapping a non-root node makes it the current root without opening the sheet.
        tap(node(2));
        assertEquals("2", MainActivity.customTreeView.famTree.currRoot.GetId());
        assertFalse(MainActivity.bottomSheetDialogFragment.isAdded());

        // The first tap moves the root back to Ravi, and the second tap, on the current root,
        // opens the sheet.
        tap(node(1));
        tap(node(1));
        View sheet = MainActivity.bottomSheetDialogFragment.getDialog().findViewById(R.id.addfather).getRootView();
        assertTrue(MainActivity.bottomSheetDialogFragment.isAdded());
        // For Ravi, who already has a father and holds the root flag, these options are off while
        // adding a mother stays on.
        assertFalse(sheet.findViewById(R.id.addfather).isEnabled());
        assertFalse(sheet.findViewById(R.id.showrelation).isEnabled());
        assertFalse(sheet.findViewById(R.id.remove).isEnabled());
        assertFalse(sheet.findViewById(R.id.markasroot).isEnabled());
        assertTrue(sheet.findViewById(R.id.addmother).isEnabled());
    }

    @Test
    public void removeDeletesThePersonAndThoseOnlyLinkedThroughThem() {
        startWithFirstPerson("Ravi", R.id.male);
        addRelative(1, R.id.addchild, "Child", R.id.male);
        addRelative(2, R.id.addchild, "Grandchild", R.id.female);
        addRelative(1, R.id.addspouse, "Wife", 0);

        // Child (id 2) is removed. The confirm list has two rows because Grandchild is linked only
        // through Child and goes too.
        sheetOption(2, R.id.remove);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, confirm.getListView().getAdapter().getCount());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // The follow-up dialog is a support-library AlertDialog while the confirm dialog is the
        // framework one, hence the different casts.
        android.support.v7.app.AlertDialog done = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();

        // Only Ravi and Wife remain, with the spouse link stored in both directions.
        assertEquals(Arrays.asList(1, 4), ids(persons()));
        assertEquals(Arrays.asList("1,4,SPOUSE_OF", "4,1,SPOUSE_OF"), relationRows());
        assertEquals(2, MainActivity.customTreeView.famTree.nodeList.size());
    }

    @Test
    public void removeIsRefusedForAParentWhoseSpouseHasOtherSpouses() {
        startWithFirstPerson("Ravi", R.id.male);
        addRelative(1, R.id.addspouse, "Sita", 0);
        addRelative(1, R.id.addchild, "Kid", R.id.male);
        addRelative(1, R.id.addspouse, "Gita", 0);
        // Rows are captured first, so the refusal can be shown to leave every relation untouched.
        List<String> rows = relationRows();

        // Sita (id 2) is Kid's mother and Ravi also has Gita, so removing her is refused.
        sheetOption(2, R.id.remove);
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.msg_title);
        assertEquals(app.getString(R.string.can_not_remove_dialog_title), title.getText().toString());
        assertEquals(4, persons().size());
        assertEquals(rows, relationRows());
    }

    @Test
    public void markAsRootMovesTheRootFlag() {
        startWithFirstPerson("Ravi", R.id.male);
        addRelative(1, R.id.addfather, "Father", 0);
        sheetOption(2, R.id.markasroot);

        // The root flag moves from Ravi to Father.
        assertEquals(0, persons().get(0).getIsRoot());
        assertEquals(1, persons().get(1).getIsRoot());
    }

    @Test
    public void showRelationDrawsTheChainFromTheRoot() {
        startWithFirstPerson("Ravi", R.id.male);
        addRelative(1, R.id.addchild, "Child", R.id.male);
        addRelative(2, R.id.addchild, "Grandchild", R.id.female);
        addRelative(1, R.id.addfather, "Father", 0);

        // With ids 1 Ravi, 2 Child, 3 Grandchild and 4 Father, the chain to Grandchild runs 1, 2,
        // 3, linked by FATHER_OF twice.
        sheetOption(3, R.id.showrelation);
        ShowRelationActivity relation = opened(ShowRelationActivity.class);
        assertEquals(Arrays.asList(1, 2, 3), ids(relation.personList));
        assertEquals(Arrays.asList("FATHER_OF", "FATHER_OF"), types(relation.relationsList));
        View screen = relation.findViewById(R.id.customRelationshipView);
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // The first person's picture sits at (50, 100); the male face is blue.
        assertEquals(Color.WHITE, shot.getPixel(10, 10));
        // Inside the first person's picture the pixel is coloured, while the corner at (10, 10) is
        // background.
        assertNotEquals(Color.WHITE, shot.getPixel(140, 190));
        assertEquals(View.GONE, relation.findViewById(R.id.progressBar).getVisibility());

        sheetOption(4, R.id.showrelation);
        relation = opened(ShowRelationActivity.class);
        assertEquals(Arrays.asList(1, 4), ids(relation.personList));
        // Going upward, the chain is Ravi then Father, joined by CHILD_OF.
        assertEquals(Arrays.asList("CHILD_OF"), types(relation.relationsList));
    }

    @Test
    public void showRelationDragStopsAtTheEndOfALongChain() {
        startWithFirstPerson("Ravi", R.id.male);
        // Each new father is added to the newest person, giving seven generations with id 7 at the
        // far end of the chain.
        for (int id = 1; id < 7; id++) {
            addRelative(id, R.id.addfather, "Father " + id, 0);
        }
        sheetOption(7, R.id.showrelation);
        CustomRelationshipView view = opened(ShowRelationActivity.class).findViewById(R.id.customRelationshipView);
        // The view is drawn once before the drag, so the drag is measured against content that has
        // been drawn.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 1500, 0));
        // The finger moves 3000 px upward, far more than the content's height, so only the limit
        // can stop the translation.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, -1500, 0));
        float[] values = new float[9];
        view.matrix.getValues(values);
        // The content's end (its bottom plus two 50 px margins) stops at the view's bottom edge.
        assertEquals(view.getHeight(), view.bottom + values[Matrix.MTRANS_Y] + 100, 1);
    }

    @Test
    public void knownParentStaysWhenTheOtherParentHasOneOtherSpouse() {
        // The father already has another wife, so setting him after the mother keeps the mother
        // and does not give the wife the child.
        Node child = new Node(new Item("1")), mother = new Node(new Item("2"));
        Node father = new Node(new Item("3")), wife = new Node(new Item("4"));
        father.AddSpouse(wife);
        child.SetMother(mother);
        child.SetFather(father);
        assertSame(mother, child.GetMother());
        assertFalse(wife.Children.contains(child));

        // This is the mirror case: the father is set first, and the mother's other husband does
        // not replace him.
        Node kid = new Node(new Item("5")), dad = new Node(new Item("6"));
        Node mum = new Node(new Item("7")), husband = new Node(new Item("8"));
        mum.AddSpouse(husband);
        kid.SetFather(dad);
        kid.SetMother(mum);
        assertSame(dad, kid.GetFather());
        assertFalse(husband.Children.contains(kid));
    }

    private List<String> types(List<Relations> relations) {
        List<String> types = new ArrayList<>();
        for (Relations relation : relations) {
            types.add(relation.getType());
        }
        return types;
    }

    @Test
    public void recenterAndHomeResetTheView() {
        MainActivity activity = startWithFirstPerson("Ravi", R.id.male);
        addRelative(1, R.id.addfather, "Father", 0);
        MainActivity.bottomSheetDialogFragment.dismiss();
        tap(node(2));
        CustomTreeView tree = MainActivity.customTreeView;

        // Recenter clears any translation but keeps the root the user tapped.
        tree.matrix.setTranslate(40, 30);
        activity.fab_center.performClick();
        assertTrue(tree.matrix.isIdentity());
        assertEquals("2", tree.famTree.currRoot.GetId());

        // Home clears scaling too, drops the selected node id and returns the root to the first
        // person.
        tree.matrix.setScale(2, 2);
        activity.fab_home.performClick();
        assertTrue(tree.matrix.isIdentity());
        assertNull(tree.nodeId);
        assertEquals("1", tree.famTree.currRoot.GetId());
    }

    @Test
    public void sortByAgePutsOlderChildrenFirst() {
        MainActivity activity = startWithFirstPerson("Ravi", R.id.male);
        // Young, aged 10, gets id 2 and Old, aged 40, gets id 3. Without sorting, the first added
        // child comes first.
        for (String[] child : new String[][]{{"Young", "10"}, {"Old", "40"}}) {
            sheetOption(1, R.id.addchild);
            AddPersonActivity form = opened(AddPersonActivity.class);
            form.input_age.setText(child[1]);
            save(form, child[0], R.id.male);
            backToMain();
        }
        assertEquals("2", node(1).GetChildren(null).get(0).GetId());

        shadowOf(activity).clickMenuItem(R.id.more);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        settle();
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("option", 0));
        assertEquals("3", node(1).GetChildren(null).get(0).GetId());

        FamilyTree tree = MainActivity.customTreeView.famTree;
        // Picking the option already in force must keep the same FamilyTree object.
        shadowOf(activity).clickMenuItem(R.id.more);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        settle();
        assertSame(tree, MainActivity.customTreeView.famTree);
    }
}
