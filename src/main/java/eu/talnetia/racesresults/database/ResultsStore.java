/*
 * Wraps one SQLite database of race results, sports, parameters and achievements, offering flag
 * checks, lookups, sums and counts, cursor fetches, inserts, updates and deletes over T_RESULTS,
 * T_SPORTS, T_PARAMETERS and T_ACHIEVEMENTS. open() must run before any other method, because it
 * fills the database handle from the shared helper that every query dereferences, and close()
 * releases that handle. The check methods return 1 or 0 from a row count, the lookups fall back to
 * fixed defaults when nothing matches, and the fetch methods hand back cursors already moved to
 * the first row that the caller must close. The statistics methods filter results by a substring
 * of result_date and a LIKE pattern on result_sport.
 */
package eu.talnetia.racesresults.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import eu.talnetia.racesresults.model.StringPair;

import java.util.ArrayList;
import java.util.List;

public class ResultsStore {

	/**
	 * Helper from RaceDatabaseHelper.getInstance, set in open(); upgradeDatabase also calls its
	 * onUpgrade directly, so open() must come first there too.
	 */
	private RaceDatabaseHelper dbHelper;

	/**
	 * Writable handle, null until open() runs; every query and write below goes through it.
	 */
	private SQLiteDatabase database;

	/**
	 * Kept only so open() can pass it to the helper lookup.
	 */
	private Context context;

	public ResultsStore(Context context) {

		this.context = context;

	}

	/**
	 * Returns 1 when T_RESULTS holds at least one row and 0 when it is empty; only the cursor's
	 * count matters, not the selected column.
	 */
	public int checkExistingResult() {

		int check = 0;

		Cursor result_cursor = database.rawQuery("SELECT result_id FROM T_RESULTS", null);

		if (result_cursor.getCount() > 0) {

			check = 1;
			result_cursor.moveToFirst();

		}

		result_cursor.close();

		return check;

	}

	/**
	 * Returns 1 when a different sport row (sport_id not matching sportId) already carries this
	 * name, so an edited sport can keep its own name without tripping the check. LIKE in SQLite
	 * ignores ASCII case and treats % and _ in the argument as wildcards; e.g. editing id 3 while
	 * id 5 is named "run" and sportName is "Run" gives 1.
	 */
	public int checkExistingSport(String sportName, String sportId) {

		int check = 0;

		Cursor result_cursor = database.rawQuery("SELECT sport_name FROM T_SPORTS WHERE sport_name LIKE (?) AND sport_id NOT LIKE (?)", new String[]{sportName, sportId});

		if (result_cursor != null) {

			result_cursor.moveToFirst();

			if (result_cursor.getCount() > 0) {

				check = 1;

			}

			result_cursor.close();

		}

		return check;

	}

	/**
	 * Same rule as checkExistingSport but on sport_user_id: 1 when another sport row already uses
	 * this user id, 0 otherwise.
	 */
	public int checkExistingSportId(String sportUserId, String sportId) {

		int check = 0;

		Cursor result_cursor = database.rawQuery("SELECT sport_name FROM T_SPORTS WHERE sport_user_id LIKE (?) AND sport_id NOT LIKE (?)", new String[]{sportUserId, sportId});

		if (result_cursor != null) {

			result_cursor.moveToFirst();

			if (result_cursor.getCount() > 0) {

				check = 1;

			}

			result_cursor.close();

		}

		return check;

	}

	/**
	 * Returns 1 when any result has a position stored as '1', otherwise 0.
	 */
	public int checkFirstPlace() {

		int check = 0;

		Cursor result_cursor = database.rawQuery("SELECT result_position FROM T_RESULTS WHERE result_position = '1'", null);

		if (result_cursor != null) {

			result_cursor.moveToFirst();

			if (result_cursor.getCount() > 0) {

				check = 1;

			}

			result_cursor.close();

		}

		return check;

	}

	/**
	 * Scans every result and returns false when any row exceeds a fixed bound, true otherwise,
	 * including for an empty table. Values are read by index from SELECT *, so indexes 4, 5 and 7
	 * to 11 follow the table's declared column order and shift if the schema is reordered. Null or
	 * empty fields count as 0; any other text must parse as a double.
	 */
	public boolean checkHack() {

		Cursor resultsCursor = database.rawQuery("SELECT * FROM T_RESULTS", null);

		double km;
		double m;
		double hours;
		double minutes;
		double seconds;
		double position;
		double positionCategory;

		String checkKm;
		String checkM;
		String checkHours;
		String checkMinutes;
		String checkSeconds;
		String checkPosition;
		String checkPositionCategory;


		boolean valid = true;

		// moveToFirst is false on an empty table, so the loop is skipped and valid stays true.
		if (resultsCursor.moveToFirst()) {

			do {

				checkKm = resultsCursor.getString(4);

				if (checkKm != null && !checkKm.isEmpty()) {

					km = Double.parseDouble(resultsCursor.getString(4));

				} else {

					km = 0;

				}

				checkM = resultsCursor.getString(5);

				if (checkM != null && !checkM.isEmpty()) {

					m = Double.parseDouble(resultsCursor.getString(5));

				} else {

					m = 0;

				}

				checkHours = resultsCursor.getString(7);

				if (checkHours != null && !checkHours.isEmpty()) {

					hours = Double.parseDouble(resultsCursor.getString(7));

				} else {

					hours = 0;

				}

				checkMinutes = resultsCursor.getString(8);

				if (checkMinutes != null && !checkMinutes.isEmpty()) {

					minutes = Double.parseDouble(resultsCursor.getString(8));

				} else {

					minutes = 0;

				}

				checkSeconds = resultsCursor.getString(9);

				if (checkSeconds != null && !checkSeconds.isEmpty()) {

					seconds = Double.parseDouble(resultsCursor.getString(9));

				} else {

					seconds = 0;

				}

				checkPosition = resultsCursor.getString(10);

				if (checkPosition != null && !checkPosition.isEmpty()) {

					position = Double.parseDouble(resultsCursor.getString(10));

				} else {

					position = 0;

				}

				checkPositionCategory = resultsCursor.getString(11);

				if (checkPositionCategory != null && !checkPositionCategory.isEmpty()) {

					positionCategory = Double.parseDouble(resultsCursor.getString(11));

				} else {

					positionCategory = 0;

				}

				// Bounds are inclusive: 59 minutes passes, 60 fails. Once a row fails, valid stays
				// false for the rest of the scan; e.g. a row with minutes "75" makes the whole
				// method return false.
				if (m > 3100 || km > 5000 || seconds > 59 || minutes > 59 || hours > 720 || position > 50000 || positionCategory > 50000) {

					valid = false;

				}

			} while (resultsCursor.moveToNext());

		}

		resultsCursor.close();

		return valid;

	}

	/**
	 * Returns 1 when any result finished last, i.e. its position equals its field size in
	 * result_amount; e.g. position "120" with amount "120" gives 1. The != '' guard stops a row
	 * whose position and amount are both empty from matching.
	 */
	public int checkLastPlace() {

		int check = 0;

		Cursor result_cursor = database.rawQuery("SELECT result_position FROM T_RESULTS WHERE result_position = result_amount AND result_position != '' ", null);

		if (result_cursor != null) {

			result_cursor.moveToFirst();

			if (result_cursor.getCount() > 0) {

				check = 1;

			}

			result_cursor.close();

		}

		return check;

	}

	/**
	 * Returns the sport_user_id of the first sport whose name equals the argument exactly (= is
	 * case-sensitive, unlike LIKE), or "" when none matches; same query as checkSportUserId.
	 */
	public String checkSport(String name) {

		String sportUserId = "";

		Cursor sports_history_cursor = database.rawQuery("SELECT sport_user_id FROM T_SPORTS WHERE sport_name = (?)", new String[]{name});

		if (sports_history_cursor.getCount() > 0) {

			sports_history_cursor.moveToFirst();

			sportUserId = sports_history_cursor.getString(0);

		}

		sports_history_cursor.close();

		return sportUserId;

	}

	/**
	 * Returns the sport's colour as key and icon as value; with no matching user id it returns
	 * "COLOR00" and "IMAGE00". A matching row whose columns are null puts null into the pair.
	 */
	public StringPair checkSportColorAndImage(String sportUserId) {

        String sportColor = "COLOR00";
        String sportImage = "IMAGE00";

		Cursor sports_history_cursor = database.rawQuery("SELECT sport_color, sport_icon FROM T_SPORTS WHERE sport_user_id LIKE (?)", new String[]{sportUserId});

		if (sports_history_cursor.getCount() > 0) {

			sports_history_cursor.moveToFirst();

            sportColor = sports_history_cursor.getString(0);
            sportImage = sports_history_cursor.getString(1);

		}

		sports_history_cursor.close();

		StringPair colorAndImage = new StringPair();
		colorAndImage.key = sportColor;
		colorAndImage.value = sportImage;

		return colorAndImage;

	}

	/**
	 * Exact-name lookup of sport_user_id, returning "" when no sport has this name.
	 */
	public String checkSportUserId(String name) {

		String sportUserId = "";

		Cursor sports_history_cursor = database.rawQuery("SELECT sport_user_id FROM T_SPORTS WHERE sport_name = (?)", new String[] {name});

		if (sports_history_cursor.getCount() > 0) {

			sports_history_cursor.moveToFirst();

			sportUserId = sports_history_cursor.getString(0);

		}

		sports_history_cursor.close();

		return sportUserId;

	}

	/**
	 * Returns 1 when any result has a non-null, non-empty result_unfinished value, otherwise 0.
	 */
	public int checkUnfinishedRace() {

		int check = 0;

		Cursor result_cursor = database.rawQuery("SELECT result_unfinished FROM T_RESULTS WHERE result_unfinished NOT NULL AND result_unfinished != ''", null);

		if (result_cursor != null) {

			result_cursor.moveToFirst();

			if (result_cursor.getCount() > 0) {

				check = 1;

			}

			result_cursor.close();

		}

		return check;

	}

	/**
	 * Closes the handle opened by open(); any later query needs open() again.
	 */
	public void close() {

		database.close();

	}

	/**
	 * Sums the column named by category over results whose date contains date and whose sport
	 * matches the sport pattern, so "%" covers every sport. category goes straight into the SQL,
	 * so it must be a column name. An aggregate without GROUP BY always yields exactly one row, so
	 * the count check passes even when nothing matches; SUM then gives NULL.
	 */
	public double countDoubleFromRaces(String category, String date, String sport) {

		double value = 0;

		Cursor cursor_double = database.rawQuery("SELECT SUM(" + category + ") FROM T_RESULTS WHERE result_date LIKE ? AND result_sport LIKE ?", new String[] {"%" + date + "%", sport});

		cursor_double.moveToFirst();

		if (cursor_double.getCount() > 0) {

			value = cursor_double.getDouble(0);

		}

		cursor_double.close();

		return value;

	}

	/**
	 * Same sum as countDoubleFromRaces but read with getInt, for columns holding whole numbers.
	 */
	public int countFromRaces(String category, String date, String sport) {

		int value = 0;

		Cursor cursor_int = database.rawQuery("SELECT SUM(" + category + ") FROM T_RESULTS WHERE result_date LIKE ? AND result_sport LIKE ?", new String[] {"%" + date + "%", sport});

		cursor_int.moveToFirst();

		if (cursor_int.getCount() > 0) {

			value = cursor_int.getInt(0);

		}

		cursor_int.close();

		return value;

	}

	/**
	 * Counts the matching results by stepping through the cursor; category only chooses the
	 * selected column and does not change the count.
	 */
	public int countRaces(String category, String date, String sport) {

		int races = 0;

		Cursor result_cursor = database.rawQuery("SELECT " + category + " FROM T_RESULTS WHERE result_date LIKE ? AND result_sport LIKE ?", new String[] {"%" + date + "%", sport});

		if (result_cursor.moveToFirst()) {

			do {

				races++;

			} while (result_cursor.moveToNext());

		}

		result_cursor.close();

		return races;

	}

	/**
	 * GROUP BY result_sport yields one row per distinct sport, so this counts sports rather than
	 * races; e.g. matching results in Run, Run and Swim give 2.
	 */
	public int countSports(String category, String date, String sport) {

		int sports = 0;

		Cursor result_cursor = database.rawQuery("SELECT " + category + " FROM T_RESULTS WHERE result_date LIKE ? AND result_sport LIKE ? GROUP BY result_sport", new String[] {"%" + date + "%", sport});

		if (result_cursor.moveToFirst()) {

			do {

				sports++;

			} while (result_cursor.moveToNext());

		}

		result_cursor.close();

		return sports;

	}

	/**
	 * id is a long concatenated into the where clause; an id with no row deletes nothing.
	 */
	public void deleteResult(long id) {

		database.delete("T_RESULTS", "result_id" + "=" + id, null);

	}

	/**
	 * Deletes only the sport row; results naming that sport in result_sport are left as they are.
	 */
	public void deleteSport(long id) {

		database.delete("T_SPORTS", "sport_id" + "=" + id, null);

	}

	/**
	 * Returns results with dates from dateFrom to dateTo inclusive, oldest first and at most 10000
	 * rows. The bounds compare as text, so they work only when stored dates share a sortable
	 * format. The caller owns and must close the returned cursor.
	 */
	public Cursor fetchExport(String dateFrom, String dateTo, String sport) {

		String columns[] = new String[] {"result_id", "result_date", "result_sport", "result_note", "result_length_km", "result_length_m", "result_time", "result_time_hours", "result_time_minutes", "result_time_seconds", "result_position", "result_amount", "result_percentage", "result_note_more", "result_url", "result_category_position", "result_category_amount", "result_location", "result_unfinished"};

		// Select only this sport
		Cursor cursor = database.query("T_RESULTS", columns, "result_date >= ? AND result_date <= ? AND result_sport LIKE ? ", new String[] {dateFrom, dateTo, sport}, null, null, "result_date ASC, result_id ASC", "10000");

		if (cursor != null) {

			cursor.moveToFirst();

		}

		return cursor;

	}

	/**
	 * Matches note as a substring of either the note or the location and year as a substring of
	 * the date, newest first, up to 10000 rows; an empty note becomes '%%' and matches every row.
	 * The caller must close the cursor.
	 */
	public Cursor fetchResults(String note, String year, String sport) {

		String columns[]= new String[] {"result_id", "result_date", "result_sport", "result_note", "result_length_km", "result_length_m", "result_time", "result_time_hours", "result_time_minutes", "result_time_seconds", "result_position", "result_amount", "result_percentage", "result_note_more", "result_url", "result_category_position", "result_category_amount", "result_location", "result_unfinished"};

		// Select only this sport and search in this year; the search text is bound as an argument
		Cursor cursor = database.query("T_RESULTS", columns, "(result_note LIKE ? OR result_location LIKE ?) AND result_date LIKE ? AND result_sport LIKE ?", new String[] {"%" + note + "%", "%" + note + "%", "%" + year + "%", sport}, null, null, "result_date DESC, result_id DESC", "10000");

		if (cursor != null) {

			cursor.moveToFirst();

		}

		return cursor;

	}

	/**
	 * Returns every sport ordered by position, then name, then id; the cursor is on its first row
	 * and the caller must close it.
	 */
	public Cursor fetchSports() {

		String columns[]= new String[] {"sport_id", "sport_user_id", "sport_position", "sport_name", "sport_icon", "sport_color", "sport_smaller_units"};

		// Select all sports
		Cursor cursor = database.query("T_SPORTS", columns, null, null, null, null, "sport_position ASC, sport_name ASC, sport_id ASC", "10000");

		if (cursor != null) {

			cursor.moveToFirst();

		}

		return cursor;

	}


	/**
	 * Sorting descending puts the largest sport_position first; the result is 0 when no sports
	 * exist.
	 */
	public int findHighestPosition() {

		int position = 0;

		Cursor sports_history_cursor = database.rawQuery("SELECT sport_position FROM T_SPORTS ORDER BY sport_position DESC", null);

		if (sports_history_cursor != null) {

			sports_history_cursor.moveToFirst();

			if (sports_history_cursor.getCount() > 0) {

				position = sports_history_cursor.getInt(0);

			}

			sports_history_cursor.close();

		}

		return position;

	}

	/**
	 * Returns the first percentage after a descending sort among matching results that have one,
	 * or 0 when none do.
	 */
	public double getBestPercentage(String date, String sport) {

		double percentage = 0;

		Cursor result_cursor = database.rawQuery("SELECT result_percentage FROM T_RESULTS WHERE result_date LIKE ? AND result_sport LIKE ? AND result_percentage IS NOT NULL AND result_percentage != '' ORDER BY result_percentage DESC", new String[] {"%" + date + "%", sport});

		if (result_cursor != null) {

			result_cursor.moveToFirst();

			if (result_cursor.getCount() > 0) {

				percentage = result_cursor.getDouble(0);

			}

			result_cursor.close();

		}

		return percentage;

	}

	/**
	 * Returns the smallest position after an ascending sort among matching results with a
	 * non-empty position, or 0 when none qualify.
	 */
	public int getBestRank(String date, String sport) {

		int rank = 0;

		Cursor result_cursor = database.rawQuery("SELECT result_position FROM T_RESULTS WHERE result_date LIKE ? AND result_sport LIKE ? AND result_position IS NOT NULL AND result_position != '' ORDER BY result_position ASC", new String[] {"%" + date + "%", sport});

		if (result_cursor != null) {

			result_cursor.moveToFirst();

			if (result_cursor.getCount() > 0) {

				rank = result_cursor.getInt(0);

			}

			result_cursor.close();

		}

		return rank;

	}

	/**
	 * Returns the largest sport_user_id read as an int, or 0 when T_SPORTS is empty.
	 */
	public int getLastSportUserId() {

		int sportUserId = 0;

		Cursor sports_history_cursor = database.rawQuery("SELECT sport_user_id FROM T_SPORTS ORDER BY sport_user_id DESC", null);

		if(sports_history_cursor.getCount() > 0) {

			sports_history_cursor.moveToFirst();

			sportUserId = sports_history_cursor.getInt(0);

		}

		sports_history_cursor.close();

		return sportUserId;

	}

	/**
	 * Reads the parameter's value as an int, matching the name with LIKE (case-insensitive for
	 * ASCII); a missing parameter returns 0.
	 */
	public int getParameter(String parameter) {

		int value = 0;
		String sql = "SELECT parameter_value FROM T_PARAMETERS WHERE parameter_name LIKE ?";

		Cursor parameter_cursor = database.rawQuery(sql, new String[] {parameter});

		if (parameter_cursor != null) {

			parameter_cursor.moveToFirst();

			if (parameter_cursor.getCount() > 0) {

				value = parameter_cursor.getInt(0);

			}

			parameter_cursor.close();

		}

		return value;

	}

	/**
	 * Returns the name of the sport with this exact user id, or "" when none exists.
	 */
	public String getSportName(String sportUserId) {

		String sportName = "";

		Cursor sports_history_cursor = database.rawQuery("SELECT sport_name FROM T_SPORTS WHERE sport_user_id = (?)", new String[] {sportUserId});

		if (sports_history_cursor.getCount() > 0) {

			sports_history_cursor.moveToFirst();

			sportName = sports_history_cursor.getString(0);

		}

		sports_history_cursor.close();

		return sportName;

	}

	/**
	 * Returns the sport's smaller-units flag as stored text, or "0" when the user id has no sport.
	 */
	public String getSportSmallerUnits(String sportUserId) {

		String sportSmallerUnits = "0";

		Cursor sports_history_cursor = database.rawQuery("SELECT sport_smaller_units FROM T_SPORTS WHERE sport_user_id = (?)", new String[] {sportUserId});

		if (sports_history_cursor.getCount() > 0) {

			sports_history_cursor.moveToFirst();

			sportSmallerUnits = sports_history_cursor.getString(0);

		}

		sports_history_cursor.close();

		return sportSmallerUnits;

	}

	/**
	 * Same lookup as getParameter but returns the raw text, or "" when the parameter is missing.
	 */
	public String getStringParameter(String parameter) {

		String value = "";
		String sql = "SELECT parameter_value FROM T_PARAMETERS WHERE parameter_name LIKE ?";

		Cursor parameter_cursor = database.rawQuery(sql, new String[] {parameter});

		if (parameter_cursor != null) {

			parameter_cursor.moveToFirst();

			if (parameter_cursor.getCount() > 0) {

				value = parameter_cursor.getString(0);

			}

			parameter_cursor.close();

		}

		return value;

	}

	/**
	 * Stores every field as the string passed in, so empty strings stay empty rather than null.
	 * The row id or -1 returned by insert is not passed on.
	 */
	public void insertResult(String date, String sport, String note, String length_km, String length_m, String time, String time_hours, String time_minutes, String time_seconds, String position, String amount, String percentage, String note_more, String url, String category_position, String category_amount, String location, String unfinished) {

		ContentValues values = new ContentValues();

		values.put("result_date", date);
		values.put("result_sport", sport);
		values.put("result_note", note);
		values.put("result_length_km", length_km);
		values.put("result_length_m", length_m);
		values.put("result_time", time);
		values.put("result_time_hours", time_hours);
		values.put("result_time_minutes", time_minutes);
		values.put("result_time_seconds", time_seconds);
		values.put("result_position", position);
		values.put("result_amount", amount);
		values.put("result_percentage", percentage);
		values.put("result_note_more", note_more);
		values.put("result_url", url);
		values.put("result_category_position", category_position);
		values.put("result_category_amount", category_amount);
		values.put("result_location", location);
		values.put("result_unfinished", unfinished);


		database.insert("T_RESULTS", null, values);

	}

	/**
	 * Adds one sport row; sport_id is not set here and comes from the table itself.
	 */
	public void insertSport(String sportUserId, int position, String name, String icon, String color, String sportSmallerUnits) {

		ContentValues values = new ContentValues();

        values.put("sport_user_id", sportUserId);
		values.put("sport_position", position);
		values.put("sport_name", name);
		values.put("sport_icon", icon);
		values.put("sport_color", color);
		values.put("sport_smaller_units", sportSmallerUnits);

		database.insert("T_SPORTS", null, values);

	}

	/**
	 * Counts the rows of the named table with DatabaseUtils.queryNumEntries.
	 */
	public long numRows(String table) {

		return DatabaseUtils.queryNumEntries(database, table);

	}

	/**
	 * Must run before any other method. It takes the shared helper and a writable handle and
	 * returns this, so construction and opening can be chained. From API 28 (Android P) onward it
	 * switches write-ahead logging off on the handle.
	 */
	public ResultsStore open() {

		dbHelper = RaceDatabaseHelper.getInstance(context);
		database = dbHelper.getWritableDatabase();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

			database.disableWriteAheadLogging();

		}

		return this;

	}

	/**
	 * Builds the list of sport names, read from index 3 of SELECT * and so tied to the table's
	 * column order. Ties on position are ordered by newest id first, which differs from
	 * fetchSports' name ordering.
	 */
	public List<String> spinSports() {

		List<String> labels = new ArrayList<>();

		String selectQuery  = "SELECT * FROM T_SPORTS ORDER BY sport_position ASC, sport_id DESC";
		Cursor cursor = database.rawQuery(selectQuery, null);

		// Loop through all rows and add to list
		if (cursor.moveToFirst()) {

			do {

				labels.add(cursor.getString(3));

			} while (cursor.moveToNext());

		}

		// Close cursor

		cursor.close();

		// Returning labels

		return labels;

	}

	/**
	 * Returns each distinct year of result_date, newest first; the alias reuses the column name so
	 * ORDER BY sorts by the year. Dates strftime cannot parse yield NULL, which groups into one
	 * null entry.
	 */
	public List<String> spinYears() {

		List<String> labels = new ArrayList<>();

		String selectQuery = "SELECT strftime('%Y', result_date) AS result_date FROM T_RESULTS GROUP BY strftime('%Y', result_date) ORDER BY result_date DESC";
		Cursor cursor = database.rawQuery(selectQuery, null);

		// Loop through all rows and add to list
		if (cursor.moveToFirst()) {

			do {

				labels.add(cursor.getString(0));

			} while (cursor.moveToNext());

		}

		// Close cursor

		cursor.close();

		// Returning labels

		return labels;

	}

	/**
	 * ContentValues stores the boolean as 1 or 0; returns the number of rows changed, which is 0
	 * for an unknown name, since no row is inserted.
	 */
	public int updateAchievement(String name, boolean done) {

		ContentValues values = new ContentValues();

		values.put("achievement_done", done);

		return database.update("T_ACHIEVEMENTS", values, "achievement_name = ?", new String[] {name});

	}

	/**
	 * Updates only an existing parameter, matched with exact =, unlike the LIKE in the getters; a
	 * missing name returns 0 and creates nothing.
	 */
	public int  updateDoubleParameter(String parameter, double value) {

		ContentValues values = new ContentValues();

		values.put("parameter_value", value);

		return database.update("T_PARAMETERS", values, "parameter_name = ?", new String[] {parameter});

	}

	/**
	 * Integer form of the parameter update; 0 rows changed means the parameter does not exist.
	 */
	public int  updateParameter(String parameter, int value) {

		ContentValues values = new ContentValues();

		values.put("parameter_value", value);

		return database.update("T_PARAMETERS", values, "parameter_name = ?", new String[] {parameter});

	}

	/**
	 * Overwrites every field of the result with this id and returns the rows changed: 1 on
	 * success, 0 when the id is absent.
	 */
	public int updateResult(long id, String date, String sport, String note, String length_km, String length_m, String time, String time_hours, String time_minutes, String time_seconds, String position, String amount, String percentage, String note_more, String url, String category_position, String category_amount, String location, String unfinished) {

		ContentValues values = new ContentValues();

		values.put("result_date", date);
		values.put("result_sport", sport);
		values.put("result_note", note);
		values.put("result_length_km", length_km);
		values.put("result_length_m", length_m);
		values.put("result_time", time);
		values.put("result_time_hours", time_hours);
		values.put("result_time_minutes", time_minutes);
		values.put("result_time_seconds", time_seconds);
		values.put("result_position", position);
		values.put("result_amount", amount);
		values.put("result_percentage", percentage);
		values.put("result_note_more", note_more);
		values.put("result_url", url);
		values.put("result_category_position", category_position);
		values.put("result_category_amount", category_amount);
		values.put("result_location", location);
		values.put("result_unfinished", unfinished);

		return database.update("T_RESULTS", values, "result_id = " + id, null);

	}

	/**
	 * Renames the sport on every result whose result_sport equals sportOld exactly, returning how
	 * many results changed.
	 */
	public int updateResultSport(String sportOld, String sportNew) {

		ContentValues values = new ContentValues();

		values.put("result_sport", sportNew);

		return database.update("T_RESULTS", values, "result_sport = ?", new String[] {sportOld});

	}

	/**
	 * Updates everything except sport_position, which updateSportPosition changes on its own.
	 */
	public int updateSport(long id, String sportUserId, String name, String icon, String color, String smallerUnits) {

		ContentValues values = new ContentValues();

		values.put("sport_user_id", sportUserId);
		values.put("sport_name", name);
		values.put("sport_icon", icon);
		values.put("sport_color", color);
		values.put("sport_smaller_units", smallerUnits);

		return database.update("T_SPORTS", values, "sport_id" + " = " + id, null);

	}

	/**
	 * Moves one sport in the ordering used by fetchSports and spinSports; returns 0 when the id is
	 * absent.
	 */
	public int updateSportPosition(long id, int position) {

		ContentValues values = new ContentValues();

		values.put("sport_position", position);

		return database.update("T_SPORTS", values, "sport_id" + " = " + id, null);

	}

	/**
	 * Text form of the parameter update; like the others it creates nothing when the name is
	 * absent.
	 */
	public int  updateStringParameter(String parameter, String value) {

		ContentValues values = new ContentValues();

		values.put("parameter_value", value);

		return database.update("T_PARAMETERS", values, "parameter_name = ?", new String[] {parameter});

	}

	/**
	 * VACUUM rebuilds the database file and SQLite rejects it inside an open transaction. The
	 * helper's onUpgrade then runs from the handle's current version to 5, using the dbHelper set
	 * by open().
	 */
	public void upgradeDatabase() {

		// Clean up database
		database.execSQL("VACUUM");

		// Run the schema upgrade up to version 5
		dbHelper.onUpgrade(database, database.getVersion(), 5);

	}

}
