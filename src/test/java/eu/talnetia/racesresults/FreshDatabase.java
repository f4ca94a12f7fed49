/*
 * A JUnit rule that closes and drops RaceDatabaseHelper's static instance before each test. After
 * each test, it first advances the main looper by ten seconds, so a pending snackbar times out,
 * and then drops the helper again.
 */
package eu.talnetia.racesresults;

import eu.talnetia.racesresults.database.RaceDatabaseHelper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowLooper;

/**
 * RaceDatabaseHelper keeps one instance per process, while each Robolectric test runs in a new
 * application: each test starts and ends without it, so no database carries over. Material's
 * SnackbarManager is one per process too: a test's snackbar is let time out at its end, or the
 * next test's snackbar waits behind it and may never show.
 */
public class FreshDatabase extends ExternalResource {

    @Override
    protected void before() throws Exception {
        // The field is private, so it is reached by reflection; an open helper is closed before
        // the field is nulled, so its database is released.
        Field instance = RaceDatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        if (instance.get(null) != null) {
            ((RaceDatabaseHelper) instance.get(null)).close();
        }
        instance.set(null, null);
    }

    @Override
    protected void after() {
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        try {
            // after reuses before for the same clearing; its checked exceptions become an
            // AssertionError because after cannot throw them.
            before();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
