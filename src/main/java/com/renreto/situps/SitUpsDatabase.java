/*
 * Keeps all workouts in one SQLite table and turns every read into WorkoutRecord lists through a
 * single query helper. Single-row reads select ONE, whose last column is the constant 1 as the
 * workout count. Totals select SUMS, which adds sit-ups, calories and duration, takes the highest
 * id and counts the rows. Readers that want one record go through first, which yields an all-zero
 * record when nothing matches. Writes build their columns with values and leave id to the table's
 * autoincrement.
 */
package com.renreto.situps;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import util.WorkoutRecord;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The workouts table: one row per finished or manually added workout. Months are 1 to 12 and
 * durations in milliseconds. BackupRestore copies the file by its name.
 */
public class SitUpsDatabase extends SQLiteOpenHelper {
    private static final String TABLE = "workouts";
    static final String NAME = "Sampleworks_sit_ups.db";
    /**
     * Column order here and in SUMS must match the positions 0 to 9 that query reads into the
     * WorkoutRecord constructor.
     */
    private static final String ONE = "id, situps, calories, duration, start_time, end_time, year, month, day, 1";
    /**
     * Year, month and day are not aggregated: where the query groups by them they are the group's
     * values, and elsewhere SQLite takes them from one row of the group.
     */
    private static final String SUMS = "MAX(id), SUM(situps), SUM(calories), SUM(duration), '', '', year, month, day, COUNT(*)";
    /**
     * id DESC puts workouts of the same day in insertion order, newest first.
     */
    private static final String NEWEST_FIRST = " ORDER BY year DESC, month DESC, day DESC, id DESC";

    public SitUpsDatabase(Context context) {
        super(context, NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, situps INTEGER, calories REAL,"
                + " duration REAL, start_time TEXT, end_time TEXT, year INTEGER, month INTEGER, day INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }

    public void addTraining(int sitUps, double calories, double duration, String startTime, String endTime, int year, int month, int day) {
        getWritableDatabase().insert(TABLE, null, values(sitUps, calories, duration, startTime, endTime, year, month, day));
    }

    public void updateTraining(int id, int sitUps, double calories, double duration, String startTime, String endTime, int year, int month, int day) {
        getWritableDatabase().update(TABLE, values(sitUps, calories, duration, startTime, endTime, year, month, day),
                "id = ?", new String[]{String.valueOf(id)});
    }

    public void deleteWorkout(int id) {
        getWritableDatabase().delete(TABLE, "id = ?", new String[]{String.valueOf(id)});
    }

    public int getLastTrainingId() {
        // MAX(id) of all rows, which is the most recently inserted workout.
        return getOverallTotals().getId();
    }

    /** The most sit-ups of one workout. */
    public int getRecord() {
        // 0 when the table is empty, through first's empty record.
        return getBestSitUpsRecord().getSitUps();
    }

    public ArrayList<WorkoutRecord> getAllWorkouts() {
        return query("SELECT " + ONE + " FROM " + TABLE + NEWEST_FIRST);
    }

    public ArrayList<WorkoutRecord> getLastThreeWorkouts() {
        return query("SELECT " + ONE + " FROM " + TABLE + NEWEST_FIRST + " LIMIT 3");
    }

    /** A workout by id, or an empty record when there is none. */
    public WorkoutRecord getWorkoutById(int id) {
        // The id is bound as text; the id column's integer affinity turns it back into a number
        // for the comparison.
        return first(query("SELECT " + ONE + " FROM " + TABLE + " WHERE id = ?", String.valueOf(id)));
    }

    public WorkoutRecord getBestSitUpsRecord() { return best("situps"); }
    public WorkoutRecord getBestTimeRecord() { return best("duration"); }
    public WorkoutRecord getBestCaloriesRecord() { return best("calories"); }

    /** The sums over all workouts, with their count. */
    public WorkoutRecord getOverallTotals() {
        return first(query("SELECT " + SUMS + " FROM " + TABLE));
    }

    public int getTotalSitUps() { return getOverallTotals().getSitUps(); }
    public double getTotalTime() { return getOverallTotals().getDuration(); }
    public double getTotalCalories() { return getOverallTotals().getCalories(); }

    /** One total per day for today and the nine days before it, oldest first. */
    public ArrayList<WorkoutRecord> getLastTenDays() {
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DAY_OF_MONTH, -9);
        // Packs the first day as year*10000 + month*100 + day, so month 12 day 9 becomes
        // year*10000 + 1209, and such numbers order like the calendar. Calendar months start at 0,
        // hence the + 1.
        int fromDate = from.get(Calendar.YEAR) * 10000 + (from.get(Calendar.MONTH) + 1) * 100 + from.get(Calendar.DAY_OF_MONTH);
        // The packed expression has no column affinity, so the bound text must be cast; left as
        // text it would sort above every integer and match nothing. Days without workouts produce
        // no row, so the list can be shorter than ten.
        return query("SELECT " + SUMS + " FROM " + TABLE + " WHERE year * 10000 + month * 100 + day >= CAST(? AS INTEGER)"
                + " GROUP BY year, month, day ORDER BY year, month, day", String.valueOf(fromDate));
    }

    public ArrayList<WorkoutRecord> getYearlyTotals() {
        return query("SELECT " + SUMS + " FROM " + TABLE + " GROUP BY year ORDER BY year");
    }

    public ArrayList<WorkoutRecord> getMonthlyTotals(int year) {
        // Months without workouts are absent, so the list can have fewer than 12 entries.
        return query("SELECT " + SUMS + " FROM " + TABLE + " WHERE year = ? GROUP BY month ORDER BY month", String.valueOf(year));
    }

    public ArrayList<WorkoutRecord> getDailyTotals(int year, int month) {
        return query("SELECT " + SUMS + " FROM " + TABLE + " WHERE year = ? AND month = ? GROUP BY day ORDER BY day",
                String.valueOf(year), String.valueOf(month));
    }

    private WorkoutRecord best(String column) {
        // Ties on the column go to the newest workout by id. The column name is concatenated into
        // the SQL, and only the three fixed names above are passed in.
        return first(query("SELECT " + ONE + " FROM " + TABLE + " ORDER BY " + column + " DESC, id DESC LIMIT 1"));
    }

    private static WorkoutRecord first(ArrayList<WorkoutRecord> records) {
        // The empty record has id 0, zero values, empty times and a workout count of 0, so callers
        // can read it without a null check.
        return records.isEmpty() ? new WorkoutRecord(0, 0, 0, 0, "", "", 0, 0, 0, 0) : records.get(0);
    }

    private static ContentValues values(int sitUps, double calories, double duration, String startTime, String endTime, int year, int month, int day) {
        ContentValues values = new ContentValues();
        values.put("situps", sitUps);
        values.put("calories", calories);
        values.put("duration", duration);
        values.put("start_time", startTime);
        values.put("end_time", endTime);
        values.put("year", year);
        values.put("month", month);
        values.put("day", day);
        return values;
    }

    private ArrayList<WorkoutRecord> query(String sql, String... args) {
        ArrayList<WorkoutRecord> records = new ArrayList<>();
        // try-with-resources closes the cursor even when reading throws; the database itself stays
        // open until close is called.
        try (Cursor c = getReadableDatabase().rawQuery(sql, args)) {
            while (c.moveToNext()) {
                // Columns are read by position, so every SELECT list must keep this order.
                records.add(new WorkoutRecord(c.getInt(0), c.getInt(1), c.getDouble(2), c.getDouble(3), c.getString(4),
                        c.getString(5), c.getInt(6), c.getInt(7), c.getInt(8), c.getInt(9)));
            }
        }
        return records;
    }
}
