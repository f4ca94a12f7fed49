package eu.talnetia.racesresults;

import eu.talnetia.racesresults.database.RaceDatabaseHelper;

import java.lang.reflect.Field;

import org.junit.rules.ExternalResource;

/**
 * RaceDatabaseHelper keeps one instance per process, while each Robolectric test runs in a new
 * application: each test starts and ends without it, so no database carries over.
 */
public class FreshDatabase extends ExternalResource {

    @Override
    protected void before() throws Exception {
        Field instance = RaceDatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        if (instance.get(null) != null) {
            ((RaceDatabaseHelper) instance.get(null)).close();
        }
        instance.set(null, null);
    }

    @Override
    protected void after() {
        try {
            before();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
