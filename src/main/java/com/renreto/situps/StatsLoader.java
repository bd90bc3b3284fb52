/*
 * Worker thread that reads the overall totals from SitUpsDatabase and stores them, with a derived
 * pace, in the Overall activity's fields. It then posts a UiUpdater to the main looper, because
 * only the main thread may change the views it holds.
 */
package com.renreto.situps;

import android.os.Handler;
import android.widget.TextView;

import util.WorkoutRecord;

class StatsLoader extends Thread {
    final TextView durationView, situpsView, caloriesView, paceView, paceUnitsView, workoutsView;
    final Overall overall;

    StatsLoader(Overall activity, TextView tvOverallSitUps, TextView tvOverallDuration, TextView tvOverallCalories, TextView tvOverallPace, TextView tvUnitsPace, TextView tvOverallWorkouts) {
        overall = activity;
        situpsView = tvOverallSitUps;
        durationView = tvOverallDuration;
        caloriesView = tvOverallCalories;
        paceView = tvOverallPace;
        paceUnitsView = tvUnitsPace;
        workoutsView = tvOverallWorkouts;
    }

    /**
     * Loads the overall totals from the database and shows them on the UI thread.
     */
    @Override
    public void run() {
        SitUpsDatabase db = new SitUpsDatabase(overall);
        final WorkoutRecord totals = db.getOverallTotals();
        db.close();
        overall.totalSitUps = totals.getSitUps();
        overall.durationMillis = totals.getDuration();
        overall.calories = totals.getCalories();
        overall.workouts = totals.getWorkoutCount();
        // Pace is reset first so that a zero duration leaves it at 0 instead of dividing by zero.
        overall.pace = 0;
        if (overall.durationMillis > 0) {
            // For example, 90,000 ms is 1.5 minutes, so 60 sit-ups give a pace of 40 per minute.
            double minutes = overall.durationMillis / 60000.0;
            overall.pace = overall.totalSitUps / minutes;
        }
        try {
            // The activity's main looper makes UiUpdater run on the UI thread after the fields
            // above are set.
            new Handler(overall.getMainLooper()).post(new UiUpdater(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
