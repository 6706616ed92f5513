/*
 * Launches MainActivity as the launcher would and checks the version label and the titles of its
 * three menu actions. It then checks that each of its two buttons starts the matching list
 * activity.
 */
package cz.prineno.majetek.tabl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.widget.TextView;

import cz.prineno.majetek.tabl.activities.ItemsActivity;
import cz.prineno.majetek.tabl.activities.RoomsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app as its launcher does and follows both buttons. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startScreenShowsVersionAndOpensLists() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        String version = ((TextView) activity.findViewById(R.id.version)).getText().toString();
        assertTrue(version, version.endsWith("1.0"));
        // The menu comes from the shadow, so it is the one the activity built for itself.
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertEquals("Import", menu.findItem(R.id.action_import).getTitle().toString());
        assertEquals("Export", menu.findItem(R.id.action_export).getTitle().toString());
        assertEquals("Nastavení", menu.findItem(R.id.action_settings).getTitle().toString());

        // getNextStartedActivity consumes each start it returns, so the second check sees only the
        // start caused by the second button.
        activity.findViewById(R.id.selectRooms).performClick();
        assertEquals(RoomsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.allItems).performClick();
        assertEquals(ItemsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
