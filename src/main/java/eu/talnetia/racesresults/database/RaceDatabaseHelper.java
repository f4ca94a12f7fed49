/*
 * Defines and versions the app's SQLite store. onCreate builds the sports, results, parameters and
 * achievements tables at the newest layout and seeds the parameter and achievement rows. onUpgrade
 * brings an older file forward to the same layout, one version step at a time. The framework picks
 * between the two by comparing the version stored in the file with the version passed to the
 * constructor. getInstance hands out one shared helper built from the application context.
 */
package eu.talnetia.racesresults.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLite database for Results.
 *
 */
public class RaceDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Shared helper returned by getInstance; it is set on first use and never reset in this class.
     */
    private static RaceDatabaseHelper instance;

    public RaceDatabaseHelper(Context context) {
        // Version 5 is compared with the version stored in the file when the database is first
        // opened: a missing file runs onCreate, and a file at a lower version runs onUpgrade with
        // its old number.
        super(context, "EU_VOPO_RARE.DB", null, 5);
    }

    /**
     * The application context is used so the static field does not keep a caller's Activity alive;
     * any later context passed in is ignored once the instance exists.
     */
    public static RaceDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new RaceDatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Sports
        db.execSQL("create table T_SPORTS("
                + "sport_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "sport_user_id NUMBER, "
                + "sport_position INT, "
                + "sport_name TEXT, "
                + "sport_icon TEXT, "
                + "sport_color TEXT);"
        );
        // Columns that upgrades add are also added here with ALTER, after the CREATE, so a new
        // database ends up with the same columns in the same order as one upgraded from version 1.
        db.execSQL("ALTER TABLE T_SPORTS ADD COLUMN sport_smaller_units TEXT;");

        // Results
        db.execSQL("create table T_RESULTS("
                + "result_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "result_date DATE, "
                + "result_sport TEXT, "
                + "result_note TEXT, "
                + "result_length_km NUMBER, "
                + "result_length_m NUMBER, "
                + "result_time NUMBER, "
                + "result_time_hours NUMBER, "
                + "result_time_minutes NUMBER, "
                + "result_time_seconds NUMBER, "
                + "result_position NUMBER, "
                + "result_amount NUMBER, "
                + "result_percentage NUMBER, "
                + "result_note_more TEXT, "
                + "result_url TEXT);");
        // These four ALTERs follow the order the upgrade steps use (category position and amount
        // at version 2, location at 3, unfinished at 4), so column order matches on both paths.
        db.execSQL("ALTER TABLE T_RESULTS ADD COLUMN result_category_position NUMBER;");
        db.execSQL("ALTER TABLE T_RESULTS ADD COLUMN result_category_amount NUMBER;");
        db.execSQL("ALTER TABLE T_RESULTS ADD COLUMN result_location TEXT;");
        db.execSQL("ALTER TABLE T_RESULTS ADD COLUMN result_unfinished TEXT;");

        // Parameter
        db.execSQL("create table T_PARAMETERS("
                + "parameter_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "parameter_name TEXT, "
                + "parameter_value NUMBER);");

        // Parameters are stored as one row per name with a value. Each name is inserted exactly
        // once here, and every name that onUpgrade inserts also appears in this list, so new and
        // upgraded databases both end up with these rows.
        db.execSQL("INSERT INTO T_PARAMETERS (parameter_name, parameter_value) Values ('PARAMETER_PAYED', '0')");
        db.execSQL("INSERT INTO T_PARAMETERS (parameter_name, parameter_value) Values ('PARAMETER_UNIT', '0')");

        // totals
        db.execSQL("INSERT INTO T_PARAMETERS (parameter_name, parameter_value) Values ('PARAMETER_TOTAL_SPORTS', '0')");
        db.execSQL("INSERT INTO T_PARAMETERS (parameter_name, parameter_value) Values ('PARAMETER_TOTAL_RACES', '0')");
        db.execSQL("INSERT INTO T_PARAMETERS (parameter_name, parameter_value) Values ('PARAMETER_TOTAL_LENGTH_KM', '0')");
        db.execSQL("INSERT INTO T_PARAMETERS (parameter_name, parameter_value) Values ('PARAMETER_TOTAL_LENGTH_M', '0')");
        db.execSQL("INSERT INTO T_PARAMETERS (parameter_name, parameter_value) Values ('PARAMETER_TOTAL_TIME', '0')");
        db.execSQL("INSERT INTO T_PARAMETERS (parameter_name, parameter_value) Values ('PARAMETER_TOTAL_RANK', '0')");
        db.execSQL("INSERT INTO T_PARAMETERS (parameter_name, parameter_value) Values ('PARAMETER_TOTAL_RACERS', '0')");
        db.execSQL("INSERT INTO T_PARAMETERS (parameter_name, parameter_value) Values ('PARAMETER_TOTAL_PERCENTAGE', '0')");

        db.execSQL("INSERT INTO T_PARAMETERS (parameter_name, parameter_value) Values ('PARAMETER_SPORTS_AMOUNT_HELPER', '0')");
        db.execSQL("INSERT INTO T_PARAMETERS (parameter_name, parameter_value) Values ('PARAMETER_RACES_AMOUNT_HELPER', '0')");

        // Info for backups
        db.execSQL("INSERT INTO T_PARAMETERS (parameter_name, parameter_value) Values ('PARAMETER_LOCAL_BACKUP', '0')");
        db.execSQL("INSERT INTO T_PARAMETERS (parameter_name, parameter_value) Values ('PARAMETER_DRIVE_BACKUP', '0')");

        // Info if fields are enabled
        db.execSQL("INSERT INTO T_PARAMETERS (parameter_name, parameter_value) Values ('PARAMETER_ADD_NOTE', '0')");
        db.execSQL("INSERT INTO T_PARAMETERS (parameter_name, parameter_value) Values ('PARAMETER_ADD_URL', '0')");

        // Unlike the other numeric parameters, this one is seeded with 11 rather than 0.
        db.execSQL("INSERT INTO T_PARAMETERS (parameter_name, parameter_value) Values ('PARAMETER_BOARDS', '11')");

        db.execSQL("INSERT INTO T_PARAMETERS (parameter_name, parameter_value) Values ('PARAMETER_DEVELOPER', '0')");

        db.execSQL("INSERT INTO T_PARAMETERS (parameter_name, parameter_value) Values ('PARAMETER_ADD_CATEGORY_RANK', '0')");

        db.execSQL("INSERT INTO T_PARAMETERS (parameter_name, parameter_value) Values ('PARAMETER_ADD_LOCATION', '0')");

        // DNF
        db.execSQL("INSERT INTO T_PARAMETERS (parameter_name, parameter_value) Values ('PARAMETER_SET_DNF', '0')");

        // Save latest backup uri
        db.execSQL("INSERT INTO T_PARAMETERS (parameter_name, parameter_value) Values ('PARAMETER_URI_EXPORT', '')");
        // The URI parameters and the backup-time parameters below start as empty strings rather
        // than '0'.
        db.execSQL("INSERT INTO T_PARAMETERS (parameter_name, parameter_value) Values ('PARAMETER_URI_BACKUP', '')");

        // local and drive backup time
        db.execSQL("INSERT INTO T_PARAMETERS (parameter_name, parameter_value) Values ('PARAMETER_LOCAL_BACKUP_TIME', '')");
        db.execSQL("INSERT INTO T_PARAMETERS (parameter_name, parameter_value) Values ('PARAMETER_DRIVE_BACKUP_TIME', '')");

        // Achievements
        db.execSQL("create table T_ACHIEVEMENTS("
                + "achievement_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "achievement_name TEXT, "
                + "achievement_done BOOLEAN);");

        // add achievements with default done status
        db.execSQL("INSERT INTO T_ACHIEVEMENTS (achievement_name, achievement_done) Values ('ACHIEVEMENT_SPORTS_1', '0')");
        db.execSQL("INSERT INTO T_ACHIEVEMENTS (achievement_name, achievement_done) Values ('ACHIEVEMENT_SPORTS_3', '0')");
        db.execSQL("INSERT INTO T_ACHIEVEMENTS (achievement_name, achievement_done) Values ('ACHIEVEMENT_SPORTS_10', '0')");
        db.execSQL("INSERT INTO T_ACHIEVEMENTS (achievement_name, achievement_done) Values ('ACHIEVEMENT_RACES_1', '0')");
        db.execSQL("INSERT INTO T_ACHIEVEMENTS (achievement_name, achievement_done) Values ('ACHIEVEMENT_RACES_10', '0')");
        db.execSQL("INSERT INTO T_ACHIEVEMENTS (achievement_name, achievement_done) Values ('ACHIEVEMENT_RACES_50', '0')");
        db.execSQL("INSERT INTO T_ACHIEVEMENTS (achievement_name, achievement_done) Values ('ACHIEVEMENT_RACES_100', '0')");
        db.execSQL("INSERT INTO T_ACHIEVEMENTS (achievement_name, achievement_done) Values ('ACHIEVEMENT_RACE_FIRST_PLACE', '0')");
        db.execSQL("INSERT INTO T_ACHIEVEMENTS (achievement_name, achievement_done) Values ('ACHIEVEMENT_RACE_LAST_PLACE', '0')");
        db.execSQL("INSERT INTO T_ACHIEVEMENTS (achievement_name, achievement_done) Values ('ACHIEVEMENT_AD_OR_DONATE', '0')");
        // The version-5 upgrade inserts this same DNF achievement row, so both new and upgraded
        // databases have it, starting as not done.
        db.execSQL("INSERT INTO T_ACHIEVEMENTS (achievement_name, achievement_done) Values ('ACHIEVEMENT_RACE_DNF', '0')");
    }

    /**
     * The version checks are separate ifs with no else, so they accumulate. A file at version 1
     * runs all four blocks in order. A file at version 3 runs only the blocks for versions 4 and
     * 5. Each block adds what its version introduced and fills the new columns in existing rows.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 2) {
            // Parameters
            db.setVersion(2);
            db.execSQL("INSERT INTO T_PARAMETERS (parameter_name, parameter_value) Values ('PARAMETER_ADD_CATEGORY_RANK', '0')");
            // Results
            db.execSQL("ALTER TABLE T_RESULTS ADD COLUMN result_category_position NUMBER;");
            db.execSQL("ALTER TABLE T_RESULTS ADD COLUMN result_category_amount NUMBER;");
            // default data
            db.execSQL("UPDATE T_RESULTS SET result_category_position = ''");
            db.execSQL("UPDATE T_RESULTS SET result_category_amount = ''");
        }
        // The version-3 step adds the sports smaller-units column and the results location column.
        // It also adds the location parameter.
        if (oldVersion < 3) {
            // Sports
            db.setVersion(3);
            db.execSQL("ALTER TABLE T_SPORTS ADD COLUMN sport_smaller_units TEXT;");
            // default data
            db.execSQL("UPDATE T_SPORTS SET sport_smaller_units = '0'");
            // Parameters
            db.execSQL("INSERT INTO T_PARAMETERS (parameter_name, parameter_value) Values ('PARAMETER_ADD_LOCATION', '0')");
            // Results
            db.execSQL("ALTER TABLE T_RESULTS ADD COLUMN result_location TEXT;");
            // Existing sports get '0' in the new sport column, while existing results get '' for
            // location.
            db.execSQL("UPDATE T_RESULTS SET result_location = ''");
        }
        if (oldVersion < 4) {
            // Parameters
            db.setVersion(4);
            db.execSQL("INSERT INTO T_PARAMETERS (parameter_name, parameter_value) Values ('PARAMETER_SET_DNF', '0')");
            db.execSQL("INSERT INTO T_PARAMETERS (parameter_name, parameter_value) Values ('PARAMETER_URI_EXPORT', '')");
            db.execSQL("INSERT INTO T_PARAMETERS (parameter_name, parameter_value) Values ('PARAMETER_URI_BACKUP', '')");
            db.execSQL("INSERT INTO T_PARAMETERS (parameter_name, parameter_value) Values ('PARAMETER_LOCAL_BACKUP_TIME', '')");
            db.execSQL("INSERT INTO T_PARAMETERS (parameter_name, parameter_value) Values ('PARAMETER_DRIVE_BACKUP_TIME', '')");

            // Results
            db.execSQL("ALTER TABLE T_RESULTS ADD COLUMN result_unfinished TEXT;");
            // Existing results are marked with '' in the new unfinished column.
            db.execSQL("UPDATE T_RESULTS SET result_unfinished = ''");

        }
        // Version 5 adds no columns, only the DNF achievement row that onCreate also seeds.
        if (oldVersion < 5) {
            // Achievements
            db.setVersion(5);
            db.execSQL("INSERT INTO T_ACHIEVEMENTS (achievement_name, achievement_done) Values ('ACHIEVEMENT_RACE_DNF', '0')");
        }
    }
}
