/*
 * Robolectric tests of the person page opened from the action sheet, of sharing that page as a
 * PDF, and of the member list opened from the main menu. The person page tests share one family
 * built by family(), in which ids follow the order of adding.
 */
package in.renrotia.renroTiaLite;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tom_roush.pdfbox.cos.COSName;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDResources;
import com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import in.renrotia.renroTiaLite.activity.AddPersonActivity;
import in.renrotia.renroTiaLite.activity.PersonListActivity;
import in.renrotia.renroTiaLite.activity.ViewPersonInfoActivity;
import in.renrotia.renroTiaLite.database.Person;
import in.renrotia.renroTiaLite.database.TablePersons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PersonInfoTest extends AppTest {

    /** The names a list shows. */
    private List<String> names(ListView list) {
        // Rows are built from the adapter rather than read from the laid-out children, so rows off
        // screen count too. A list with no adapter gives an empty list.
        ListAdapter adapter = list.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.name)).getText().toString().trim());
        }
        return names;
    }

    private List<String> names(ViewPersonInfoActivity page, int listId) {
        return names((ListView) page.findViewById(listId));
    }

    private String text(ViewPersonInfoActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Ravi (1) with a birth date and place, his father, mother, wife, child and brother. */
    private void family() {
        MainActivity activity = launch();
        activity.addperson.performClick();
        AddPersonActivity form = opened(AddPersonActivity.class);
        ((EditText) form.findViewById(R.id.autoday)).setText("05");
        ((EditText) form.findViewById(R.id.automonth)).setText("03");
        ((EditText) form.findViewById(R.id.autoyear)).setText("1990");
        form.input_birthplace.setText("Pune");
        save(form, "Ravi", R.id.male);
        backToMain();
        // The relatives get ids 2 to 6 in this order: father, mother, wife, child, brother.
        addRelative(1, R.id.addfather, "Father", 0);
        addRelative(1, R.id.addmother, "Mother", 0);
        addRelative(1, R.id.addspouse, "Wife", 0);
        addRelative(1, R.id.addchild, "Kid", R.id.female);
        addRelative(1, R.id.addbrother, "Brother", 0);
    }

    @Test
    public void personPageShowsTheDetailsAndTheRelatives() {
        family();
        sheetOption(1, R.id.viewinfo);
        ViewPersonInfoActivity page = opened(ViewPersonInfoActivity.class);

        assertEquals("Ravi", text(page, R.id.subtitlename).trim());
        assertEquals("Male", text(page, R.id.sex));
        assertEquals("05/03/1990", text(page, R.id.txt_birthdate));
        assertEquals("Pune", text(page, R.id.txt_birthplace));
        assertEquals(View.GONE, page.findViewById(R.id.linear_age).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.linear_dateofdeath).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.linear_note).getVisibility());
        assertEquals(Arrays.asList("Father", "Mother"), names(page, R.id.parents));
        assertEquals(Arrays.asList("Wife"), names(page, R.id.spouse1));
        assertEquals(Arrays.asList("Kid"), names(page, R.id.child1));
        assertEquals(Arrays.asList("Brother"), names(page, R.id.siblings));
        // Started without a person, the page closes at once.
        assertTrue(Robolectric.buildActivity(ViewPersonInfoActivity.class).create().get().isFinishing());
    }

    @Test
    public void sharePersonPageWritesAPdf() throws Exception {
        family();
        sheetOption(1, R.id.viewinfo);
        ViewPersonInfoActivity page = opened(ViewPersonInfoActivity.class);
        Menu menu = ((Toolbar) page.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.share).isEnabled());
        menu.performIdentifierAction(R.id.share, 0);
        settle();

        File[] files = page.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().startsWith("Ravi_information"));
        PDDocument document = PDDocument.load(files[0]);
        PDResources resources = document.getPage(0).getResources();
        Bitmap shot = null;
        for (COSName name : resources.getXObjectNames()) {
            Bitmap image = ((PDImageXObject) resources.getXObject(name)).getImage();
            // Picking the tallest image separates the capture from any smaller images on the page.
            if (shot == null || image.getHeight() > shot.getHeight()) shot = image;
        }
        document.close();
        assertTrue(shot.getHeight() > page.findViewById(R.id.viewperson_scrollView).getHeight());
        int bottom = shot.getPixel(4, shot.getHeight() - 4);
        assertTrue(Color.red(bottom) > 240 && Color.green(bottom) > 240 && Color.blue(bottom) > 240);

        // Item 0 of the options dialog sends the file and item 1 opens it. Both use the same
        // FileProvider URI, which points at the written PDF.
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(options).clickOnItem(0);
        // The started intent carries the real one in EXTRA_INTENT, as a chooser does.
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("in.renrotia.renroTiaLite.fileprovider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith(files[0].getName()));
        shadowOf(options).clickOnItem(1);
        Intent view = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(uri, view.getData());
    }

    @Test
    public void memberListShowsEveryoneAndOffersViewAndEdit() {
        startWithFirstPerson("Ravi", R.id.male);
        addRelative(1, R.id.addspouse, "Sita", 0);
        addRelative(1, R.id.addchild, "Kid", R.id.female);
        // A stored photo that cannot be decoded leaves that person without a picture.
        Person kid = persons().get(2);
        kid.setPhoto("");
        new TablePersons(app).update(kid);
        // Launching again gives a fresh main screen after the row was changed directly in the
        // table.
        launch();
        shadowOf(main.get()).clickMenuItem(R.id.family_member);
        PersonListActivity list = opened(PersonListActivity.class);

        ListView rows = list.findViewById(R.id.list_view);
        assertEquals(Arrays.asList("Ravi", "Sita", "Kid"), names(rows));

        // Row positions follow the order of adding: position 1 is Sita and position 2 is Kid.
        rows.performItemClick(null, 1, 1);
        settle();
        PersonListActivity.bottomSheetpersonlist.getDialog().findViewById(R.id.viewinfo).performClick();
        ViewPersonInfoActivity page = opened(ViewPersonInfoActivity.class);
        assertEquals("Sita", ((TextView) page.findViewById(R.id.subtitlename)).getText().toString().trim());

        rows.performItemClick(null, 2, 2);
        settle();
        PersonListActivity.bottomSheetpersonlist.getDialog().findViewById(R.id.editinfo).performClick();
        AddPersonActivity form = opened(AddPersonActivity.class);
        // The edit path sets the static update flag, which AppTest resets before each test.
        assertTrue(AddPersonActivity.update);
        assertEquals("Kid", form.input_fname.getText().toString());
    }

    @Test
    public void memberListOfAnEmptyTreeShowsTheEmptyLayout() {
        shadowOf(launch()).clickMenuItem(R.id.family_member);
        PersonListActivity list = opened(PersonListActivity.class);
        assertEquals(View.VISIBLE, list.findViewById(R.id.empty_layout).getVisibility());
    }
}
