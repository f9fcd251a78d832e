/*
 * Launches the app with no people saved and checks the empty state. The add-person prompt views
 * are visible, no people or home root exist, share and sort are disabled, and the drawer holds
 * seven entries.
 */
package in.renrotia.renroTiaLite;

import android.support.design.widget.NavigationView;
import android.view.View;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

public class StartTest extends AppTest {

    @Test
    public void startShowsTheEmptyTree() {
        MainActivity activity = launch();

        assertEquals(View.VISIBLE, activity.addperson.getVisibility());
        assertEquals(View.VISIBLE, activity.addpersontextinfo.getVisibility());
        assertEquals(View.VISIBLE, activity.addpersonimageinfo.getVisibility());
        assertEquals(0, MainActivity.customTreeView.personList.size());
        assertNull(MainActivity.customTreeView.famTree.homeRoot);
        // Share and sort stay off until a tree exists to act on.
        assertFalse(activity.shareMenu.isEnabled());
        assertFalse(activity.sortMenu.isEnabled());
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        assertEquals(7, drawer.getMenu().size());
    }
}
