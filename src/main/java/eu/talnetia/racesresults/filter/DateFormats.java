/*
 * Holds one SimpleDateFormat for stored dates; Locale.US keeps its digits ASCII whatever the
 * device locale.
 */
package eu.talnetia.racesresults.filter;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The date format results are stored in, "yyyy-MM-dd". Shared, so only for the main thread.
 */
public final class DateFormats {
    public static final SimpleDateFormat storedDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
}
