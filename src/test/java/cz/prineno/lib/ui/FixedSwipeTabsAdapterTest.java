/*
 * Joins an action bar in tab mode to a ViewPager through FixedSwipeTabsAdapter and checks that the
 * two stay in step both ways. Moving the pager is expected to select the matching tab at once.
 * Selecting a tab only moves the pager after the main looper has run its queued work. Both tabs
 * are added before initialize(), and only after the looper idles does the test expect two tabs and
 * two pages. It ends by checking how invalidateTab replaces a page's fragment.
 */
package cz.prineno.lib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** An activity's action-bar tabs and a ViewPager kept in step, as a caller of the library joins them. */
@RunWith(RobolectricTestRunner.class)
public class FixedSwipeTabsAdapterTest {

    @Test
    public void pagerAndTabsFollowEachOther() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        ViewPager pager = new ViewPager(activity);
        // A generated id keeps the pager's id from clashing with any id used in the app's layouts.
        pager.setId(View.generateViewId());
        activity.setContentView(pager);
        ActionBar actionBar = activity.getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        FixedSwipeTabsAdapter adapter = new FixedSwipeTabsAdapter(activity, pager);
        adapter.addTab(actionBar.newTab().setText("Místnosti"), Fragment.class);
        adapter.addTab(actionBar.newTab().setText("Karty"), ListFragment.class);
        adapter.initialize();
        // Idling the main looper runs any work posted during setup before the tab and page counts
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, actionBar.getTabCount());
        assertEquals(2, pager.getAdapter().getCount());

        // No idle follows the page change, so the tab is expected to be selected within
        // setCurrentItem itself.
        pager.setCurrentItem(1);
        assertEquals(1, actionBar.getSelectedNavigationIndex());
        // Position 1 has to yield an instance of the second registered class, which shows that
        // pages keep the order of the addTab calls.
        assertEquals(ListFragment.class, adapter.findFragmentByPosition(1).getClass());

        actionBar.selectTab(actionBar.getTabAt(0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pager.getCurrentItem());

        // An invalidated page gets a new fragment once, and keeps it on later data changes.
        Fragment first = adapter.findFragmentByPosition(0);
        // The assertNotSame below needs the next lookup at position 0 to return a different
        // instance than the one taken before invalidateTab.
        adapter.invalidateTab(0);
        Fragment second = adapter.findFragmentByPosition(0);
        assertNotSame(first, second);
        adapter.notifyDataSetChanged();
        assertSame(second, adapter.findFragmentByPosition(0));
    }
}
