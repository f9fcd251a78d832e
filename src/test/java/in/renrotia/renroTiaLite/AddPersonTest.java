/*
 * Robolectric tests that drive the add-person form, either from the empty tree's button or from a
 * person's action sheet. Each test saves the form and then checks the stored persons, the relation
 * rows and the tree nodes. The expected rows rely on ids following the order in which people are
 * added, starting at 1.
 */
package in.renrotia.renroTiaLite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

import in.renrotia.renroTiaLite.activity.AddPersonActivity;
import in.renrotia.renroTiaLite.activity.PersonListActivity;
import in.renrotia.renroTiaLite.database.Person;
import in.renrotia.renroTiaLite.helper.CommonHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddPersonTest extends AppTest {

    /**
     * The first saved person becomes the root. They are stored with isRoot 1 and made the tree's
     * home root. The main screen then hides its add button, enables sharing and shows the name in
     * the drawer.
     */
    @Test
    public void firstPersonIsStoredAsRootAndDrawn() {
        MainActivity activity = launch();
        activity.addperson.performClick();
        AddPersonActivity form = opened(AddPersonActivity.class);
        save(form, "Asha", R.id.female);
        assertTrue(form.isFinishing());
        // The checks below read the main screen after it has been resumed, as happens on returning
        // from the form.
        backToMain();

        List<Person> persons = persons();
        assertEquals(1, persons.size());
        assertEquals(1, persons.get(0).getIsRoot());
        assertEquals("Female", persons.get(0).getSex());
        assertEquals(String.valueOf(persons.get(0).getId()), MainActivity.customTreeView.famTree.homeRoot.GetId());
        assertEquals(View.GONE, activity.addperson.getVisibility());
        assertTrue(activity.shareMenu.isEnabled());
        assertEquals("Asha", MainActivity.username.getText().toString().trim());
    }

    /**
     * Gender is checked before the name. With no radio button picked, the gender toast shows. With
     * Male picked and an empty name, the submit error shows. Neither attempt closes the form or
     * stores a row.
     */
    @Test
    public void formNeedsAGenderAndAName() {
        launch().addperson.performClick();
        AddPersonActivity form = opened(AddPersonActivity.class);

        save(form, "Ravi", 0);
        assertEquals("Please select a gender!", ShadowToast.getTextOfLatestToast());
        save(form, "", R.id.male);
        assertEquals(form.getString(R.string.err_btn_submit), ShadowToast.getTextOfLatestToast());

        assertFalse(form.isFinishing());
        assertTrue(persons().isEmpty());
    }

    private void type(Activity form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /**
     * Each date field rejects out-of-range text as it is typed. Saving with the alive switch off
     * stores both dates, isAlive 0 and an age counted up to the death date.
     */
    @Test
    public void formBoundsTheDateFieldsAndDerivesTheAge() {
        launch().addperson.performClick();
        AddPersonActivity form = opened(AddPersonActivity.class);
        // Day 32 is refused, so the field ends up empty.
        type(form, R.id.autoday, "32");
        assertEquals("", ((EditText) form.findViewById(R.id.autoday)).getText().toString());
        type(form, R.id.automonth, "2");
        ((EditText) form.findViewById(R.id.automonth)).getText().insert(0, "1");
        assertEquals("12", ((EditText) form.findViewById(R.id.automonth)).getText().toString());
        type(form, R.id.autoday, "15");
        type(form, R.id.automonth, "08");
        type(form, R.id.autoyear, "2000");
        // Clicking the switch marks the person as not alive, so the death fields are read on save.
        form.findViewById(R.id.switch_compat).performClick();
        type(form, R.id.autoday_death, "14");
        type(form, R.id.automonth_death, "08");
        type(form, R.id.autoyear_death, "2020");
        save(form, "Ravi", R.id.male);

        Person person = persons().get(0);
        assertEquals("15/08/2000", person.getBirthDate());
        assertEquals("14/08/2020", person.getDeathDate());
        assertEquals("0", person.getIsAlive());
        // From 15/08/2000 to 14/08/2020 is one day short of 20 years, so the age is 19.
        assertEquals("19", person.getAge());
    }

    /**
     * Ravi is 1, followed by father 2, mother 3, wife 4, brother 5 and sister 6. Father and mother
     * are stored as each other's spouses, and spouses are linked both ways. A new sibling is
     * linked to the siblings already there and to the person's parents.
     */
    @Test
    public void relativesAreStoredWithTheRelationsTheyImply() {
        startWithFirstPerson("Ravi", R.id.male);
        addRelative(1, R.id.addfather, "Father", 0);
        addRelative(1, R.id.addmother, "Mother", 0);
        addRelative(1, R.id.addspouse, "Wife", 0);
        addRelative(1, R.id.addbrother, "Brother", 0);
        addRelative(1, R.id.addsister, "Sister", 0);

        assertTrue(relationRows().containsAll(Arrays.asList(
                "2,1,FATHER_OF", "3,1,MOTHER_OF", "2,3,SPOUSE_OF", "3,2,SPOUSE_OF",
                "1,4,SPOUSE_OF", "4,1,SPOUSE_OF",
                "5,1,SIBLINGS_OF", "1,5,SIBLINGS_OF", "2,5,FATHER_OF", "3,5,MOTHER_OF",
                "6,5,SIBLINGS_OF", "6,1,SIBLINGS_OF", "2,6,FATHER_OF", "3,6,MOTHER_OF")));
        assertEquals("Male", persons().get(1).getSex());
        assertEquals("Female", persons().get(2).getSex());
        Node ravi = node(1);
        assertEquals("2", ravi.GetFather().GetId());
        assertEquals("3", ravi.GetMother().GetId());
        assertEquals("4", ravi.Spouse.get(0).GetId());
        assertEquals(2, ravi.GetSiblings().size());
        assertEquals("6 members", main.get().personcount.getText().toString());
    }

    /**
     * With one spouse, a child is linked to both parents at once and to the earlier child. With
     * two spouses, the sheet first shows a picker, and only the picked mother gets the child.
     */
    @Test
    public void childGetsTheOnlySpouseOrThePickedOneAndItsSiblings() {
        startWithFirstPerson("Ravi", R.id.male);
        addRelative(1, R.id.addspouse, "Sita", 0);
        addRelative(1, R.id.addchild, "Kid", R.id.female);
        addRelative(1, R.id.addchild, "Kid Two", R.id.female);
        assertTrue(relationRows().containsAll(Arrays.asList("1,3,FATHER_OF", "2,3,MOTHER_OF",
                "1,4,FATHER_OF", "2,4,MOTHER_OF", "3,4,SIBLINGS_OF", "4,3,SIBLINGS_OF")));

        addRelative(1, R.id.addspouse, "Gita", 0);
        sheetOption(1, R.id.addchild);
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView spouses = picker.findViewById(R.id.dialoglist);
        assertEquals(2, spouses.getAdapter().getCount());
        // The test does not assume a row order; it finds Gita's row through her id 5 in
        // listViewItems.
        int gita = MainActivity.listViewItems.get(0).getId() == 5 ? 0 : 1;
        spouses.performItemClick(null, gita, gita);
        save(opened(AddPersonActivity.class), "Kid Three", R.id.male);
        backToMain();

        assertTrue(relationRows().containsAll(Arrays.asList("1,6,FATHER_OF", "5,6,MOTHER_OF")));
        assertFalse(relationRows().contains("2,6,MOTHER_OF"));
        assertEquals(3, node(1).GetChildren(null).size());
    }

    /**
     * When the person's sex is Others, adding a child asks in a single-choice dialog whether that
     * person is the father or the mother. Checking item 1 makes Alex (1) the mother and Sam (2)
     * the father, and Sam is also stored as Others.
     */
    @Test
    public void childOfAPersonOfOtherSexAsksForFatherOrMother() {
        startWithFirstPerson("Alex", R.id.others);
        addRelative(1, R.id.addspouse, "Sam", 0);
        sheetOption(1, R.id.addchild);
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        choice.getListView().setItemChecked(1, true);
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        save(opened(AddPersonActivity.class), "Kid", R.id.male);
        backToMain();

        assertEquals("Others", persons().get(1).getSex());
        assertTrue(relationRows().containsAll(Arrays.asList("2,3,FATHER_OF", "1,3,MOTHER_OF")));
    }

    /**
     * Editing reopens the form filled from the stored row and saves over the same id. An
     * apostrophe in the birthplace survives, and leaving the gender untouched keeps Male. Turning
     * the alive switch off and on again stores no death date, even though a year was typed.
     */
    @Test
    public void editChangesThePersonInPlace() {
        startWithFirstPerson("Ravi", R.id.male);
        sheetOption(1, R.id.editinfo);
        AddPersonActivity form = opened(AddPersonActivity.class);
        assertEquals("Ravi", form.input_fname.getText().toString());
        form.input_birthplace.setText("St. John's");
        View alive = form.findViewById(R.id.switch_compat);
        alive.performClick();
        type(form, R.id.autoyear_death, "2020");
        alive.performClick();
        save(form, "Ravindra", 0);
        backToMain();

        assertEquals(1, persons().size());
        assertEquals("Ravindra", persons().get(0).getFirstName());
        assertEquals("Male", persons().get(0).getSex());
        assertEquals("St. John's", persons().get(0).getBirthplace());
        assertEquals("", persons().get(0).getDeathDate());
        assertTrue(node(1).item.getName().startsWith("Ravindra"));
    }

    /**
     * The density gives 80 × 600 / 160 = 300 px. Tapping the picture starts the crop screen, which
     * starts an image picker. A 400 by 200 PNG comes back from the picker, the crop result goes
     * back to the form, and the stored photo is 300 by 300.
     */
    @Test
    @Config(qualifiers = "+600dpi") // the member list's 80 dp pictures are 300 px here
    public void pickedPhotoIsCroppedTo300AndStored() throws Exception {
        launch().addperson.performClick();
        AddPersonActivity form = opened(AddPersonActivity.class);
        form.imageView.performClick();
        // Peeking leaves the crop request queued, so opened can still start it, and keeps it for
        // sending the crop result back later.
        Intent cropRequest = shadowOf(app).peekNextStartedActivity();
        CropImageActivity cropper = opened(CropImageActivity.class);
        Intent pick = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        File picture = new File(app.getCacheDir(), "wide.png");
        try (OutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(cropper).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertTrue(cropper.isFinishing());
        // The cropper's result code and intent are handed to the form as the answer to its own
        // request.
        shadowOf(form).receiveResult(cropRequest, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        save(form, "Asha", R.id.female);

        Bitmap stored = CommonHandler.getBitmapFromString(persons().get(0).getPhoto());
        assertEquals(300, stored.getWidth());
        assertEquals(300, stored.getHeight());

        backToMain();
        shadowOf(main.get()).clickMenuItem(R.id.family_member);
        ListView rows = opened(PersonListActivity.class).findViewById(R.id.list_view);
        ImageView photo = rows.getChildAt(0).findViewById(R.id.photo);
        // The member list row must hold a usable, unrecycled bitmap of the stored photo.
        assertFalse(((BitmapDrawable) photo.getDrawable()).getBitmap().isRecycled());
    }
}
