/*
 * Checks MainActivity's first screen on an empty database: the results title, a visible tab row
 * whose first tab is the current year, the add button and the empty view.
 */
package eu.talnetia.racesresults;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.android.material.tabs.TabLayout;

import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public FreshDatabase freshDatabase = new FreshDatabase();

    @Test
    public void startsOnTheResultsScreen() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Idled after setup so posted layout work has run before visibility is checked.
        ShadowLooper.idleMainLooper();

        assertEquals(activity.getString(R.string.navigation_drawer_main), activity.getSupportActionBar().getTitle());
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        // The first tab follows the clock at run time, so the expected text is computed, not
        // fixed.
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)), tabs.getTabAt(0).getText().toString());
        assertTrue(activity.findViewById(R.id.fab).isShown());
        assertTrue(activity.findViewById(R.id.empty_view).isShown());
    }
}
