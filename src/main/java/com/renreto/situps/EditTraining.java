/*
 * Reuses AddManually's form to edit one workout. It loads the row named by the "id" extra and
 * prefills the fields. It overrides save so the row is updated in place, keeping its id and its
 * start and end times.
 */
package com.renreto.situps;

import android.os.Bundle;

import util.WorkoutRecord;

/**
 * Changes a stored workout (extra "id") with the form of AddManually.
 */
public class EditTraining extends AddManually {
    private WorkoutRecord workout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SitUpsDatabase db = new SitUpsDatabase(this);
        workout = db.getWorkoutById(getIntent().getIntExtra("id", 0));
        db.close();
        etSitUps.setText(String.valueOf(workout.getSitUps()));
        // Stored milliseconds go back to minutes as a double, so 90000 ms shows as 1.5.
        etDuration.setText(String.valueOf(workout.getDuration() / 60000));
        etCalories.setText(String.valueOf(workout.getCalories()));
        // The picker counts months from 0 and the table from 1.
        dpDate.updateDate(workout.getYear(), workout.getMonth() - 1, workout.getDay());
    }

    @Override
    void save(SitUpsDatabase db, int sitUps, double calories, double duration, int year, int month, int day) {
        db.updateTraining(workout.getId(), sitUps, calories, duration, workout.getStartTime(), workout.getEndTime(), year, month, day);
    }
}
