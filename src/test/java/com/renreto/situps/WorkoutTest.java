/*
 * Drives the workout screens as a user would. Training and Practise are fed fake accelerometer
 * readings through TestSupport.sitUp, the main looper is advanced by set times to pass countdowns
 * and rests, and the report they open is found with awaitStart. Other tests store a workout, open
 * it by id in Report, and follow menu items into Share and EditTraining, or go from History to
 * AddManually. Each then reads the database to check what was saved, changed or removed.
 */
package com.renreto.situps;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


import util.WorkoutRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Training, practice, the plan and the screens that show, add and change a workout. */
@RunWith(RobolectricTestRunner.class)
public class WorkoutTest {
    /**
     * Builds the intent for a screen that reads the workout to show from its "id" extra.
     */
    private static Intent withId(Class<?> screen, int id) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("id", id);
    }

    /** Starts a training whose five sets each have the given target. */
    private static Training startTraining(String setTarget) {
        // A training takes its set targets from the extras graphNumb1 to graphNumb5, as strings.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Training.class);
        for (int i = 1; i <= 5; i++) intent.putExtra("graphNumb" + i, setTarget);
        return Robolectric.buildActivity(Training.class, intent).setup().get();
    }

    @Test
    public void planStartsTrainingOfTheNextDay() {
        // Two plan days are done, so the plan screen shows Day 3 and starts a training whose first
        // set target is 8 and fifth is 7.
        RuntimeEnvironment.getApplication().getSharedPreferences("qA1sa2", 0).edit().putInt("trainingNumber", 2).commit();
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        splash.findViewById(R.id.btnPlan).performClick();
        ShadowLooper.idleMainLooper();
        splash.findViewById(R.id.btnStartProgram).performClick();
        WorkoutPlan plan = Robolectric.buildActivity(WorkoutPlan.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        assertEquals("Day 3", ((TextView) plan.findViewById(R.id.tvPlanDay)).getText().toString());
        plan.findViewById(R.id.btnStartTraining).performClick();
        Intent training = shadowOf(plan).getNextStartedActivity();
        assertEquals(Training.class.getName(), training.getComponent().getClassName());
        assertEquals("8", training.getStringExtra("graphNumb1"));
        assertEquals("7", training.getStringExtra("graphNumb5"));
    }

    @Test
    public void finishedTrainingIsSavedAndReportOpensWithoutAd() throws Exception {
        Training training = startTraining("2");
        for (int set = 1; set <= 5; set++) {
            // Each set takes 6 s of get-ready, then two sit-ups of 0.5 s each to meet the target
            // of 2, then a 61 s rest before every set but the last. Five sets make 10 sit-ups,
            // stored with 2.0 calories, and the finished plan day moves trainingNumber from 0 to
            // 1.
            ShadowLooper.idleMainLooper(6000); // get-ready countdown
            TestSupport.sitUp(training);
            TestSupport.sitUp(training);
            if (set < 5) ShadowLooper.idleMainLooper(61000); // rest
        }
        Intent report = TestSupport.awaitStart(training);
        assertEquals(Report.class.getName(), report.getComponent().getClassName());
        SitUpsDatabase db = TestSupport.db();
        WorkoutRecord saved = db.getWorkoutById(report.getIntExtra("id", 0));
        db.close();
        assertEquals(10, saved.getSitUps());
        assertEquals(2.0, saved.getCalories(), 0.001);
        assertEquals(1, RuntimeEnvironment.getApplication().getSharedPreferences("qA1sa2", 0).getInt("trainingNumber", 0));
    }

    @Test
    public void abortedTrainingKeepsThePlanDay() throws Exception {
        Training training = startTraining("5");
        ShadowLooper.idleMainLooper(6000);
        TestSupport.sitUp(training);
        // Pressing back inside set 1 and confirming the dialog ends the training early, and the
        // plan day stays at 0.
        training.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        TestSupport.clickPositiveButton();
        Intent report = TestSupport.awaitStart(training);
        // Ended inside a set: no type, so the report asks for the difficulty.
        assertEquals(0, report.getIntExtra("type", 0));
        assertEquals(0, RuntimeEnvironment.getApplication().getSharedPreferences("qA1sa2", 0).getInt("trainingNumber", 0));
    }

    @Test
    public void setAfterARestThatEndsOnItsOwnCanBeAborted() throws Exception {
        Training training = startTraining("1");
        ShadowLooper.idleMainLooper(6000);
        TestSupport.sitUp(training);
        // With a target of 1, set 1 ends after one sit-up, and 31 s carries the rest, ending on
        // its own, into set 2; the button then opens a dialog whose confirmation ends the
        // training, again with no type.
        ShadowLooper.idleMainLooper(31000); // rest, then the get-ready countdown of set 2
        training.findViewById(R.id.btnSecondsMore).performClick();
        TestSupport.clickPositiveButton();
        Intent report = TestSupport.awaitStart(training);
        assertEquals(0, report.getIntExtra("type", 0));
    }

    @Test
    public void practiseCountsUntilStoppedAndOpensReport() throws Exception {
        Practise practise = Robolectric.buildActivity(Practise.class).setup().get();
        // The first sit-up comes during the 6 s countdown and is not counted; the three after it
        // show 3, and stopping and confirming stores a workout with 3 sit-ups.
        TestSupport.sitUp(practise); // ignored during the countdown
        ShadowLooper.idleMainLooper(6000);
        for (int i = 0; i < 3; i++) TestSupport.sitUp(practise);
        assertEquals("3", ((TextView) practise.findViewById(R.id.tvSitUps)).getText().toString());
        practise.findViewById(R.id.btnPractiseStartStop).performClick();
        TestSupport.clickPositiveButton();
        Intent report = TestSupport.awaitStart(practise);
        SitUpsDatabase db = TestSupport.db();
        assertEquals(3, db.getWorkoutById(report.getIntExtra("id", 0)).getSitUps());
        db.close();
    }

    @Test
    public void reportShowsTheWorkoutAndDeletesIt() throws Exception {
        TestSupport.addWorkout(45, 9.0, 90000, 0);
        // The only stored workout is opened as id 1. 90000 ms shows as 1:30, and the pace is 45 /
        // 1.5 min = 30.0. Deleting from the menu and confirming finishes the screen and empties
        // the table.
        Report report = Robolectric.buildActivity(Report.class, withId(Report.class, 1)).setup().get();
        TestSupport.assertShows("45 Sit-ups", report.findViewById(R.id.tvSitUps));
        assertEquals("1:30", ((TextView) report.findViewById(R.id.tvDuration)).getText().toString());
        assertEquals("30.0 Sit-ups/min", ((TextView) report.findViewById(R.id.tvPace)).getText().toString());
        report.onOptionsItemSelected(new RoboMenuItem(R.id.delete_report));
        TestSupport.clickPositiveButton();
        // Waits until the report is finishing before the table is read.
        TestSupport.await(report::isFinishing);
        SitUpsDatabase db = TestSupport.db();
        assertEquals(0, db.getAllWorkouts().size());
        db.close();
    }

    @Test
    public void reportSharesTheWorkoutAsAnImage() throws Exception {
        TestSupport.addWorkout(45, 9.0, 90000, 0);
        Report report = Robolectric.buildActivity(Report.class, withId(Report.class, 1)).setup().get();
        TestSupport.assertShows("45 Sit-ups", report.findViewById(R.id.tvSitUps));
        // Share gets the workout from the report's intent. Its share button starts a chooser whose
        // inner send intent carries a JPEG through the app's content provider authority;
        // awaitStart skips any start of BackupRestore.
        report.onOptionsItemSelected(new RoboMenuItem(R.id.share_report));
        Share share = Robolectric.buildActivity(Share.class, shadowOf(report).getNextStartedActivity()).setup().get();
        assertEquals("45", ((TextView) share.findViewById(R.id.tvSitUps)).getText().toString());
        assertEquals("9.0", ((TextView) share.findViewById(R.id.tvCalories)).getText().toString());
        share.findViewById(R.id.ivShare).performClick();
        Intent chooser = TestSupport.awaitStart(share);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.renreto.situps.provider", image.getAuthority());
        assertEquals("image/jpeg", send.getType());
    }

    @Test
    public void addManuallyRefusesEmptyFieldsAndSaves() {
        History history = Robolectric.buildActivity(History.class).setup().get();
        history.findViewById(R.id.imbAdd).performClick();
        AddManually add = Robolectric.buildActivity(AddManually.class, shadowOf(history).getNextStartedActivity()).setup().get();
        ((EditText) add.findViewById(R.id.etSitUps)).setText("20");
        // With only sit-ups filled in, the save is refused with a toast.
        add.findViewById(R.id.btnSave).performClick();
        assertEquals("Please fill in every field", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.etDuration)).setText("2");
        ((EditText) add.findViewById(R.id.etCalories)).setText("4");
        ((DatePicker) add.findViewById(R.id.dpDate)).updateDate(2024, 4, 17);
        // DatePicker months count from 0, so month 4 is stored as 5; duration "2" is stored as
        // 120000 ms, so that field is read in minutes.
        add.findViewById(R.id.btnSave).performClick();
        SitUpsDatabase db = TestSupport.db();
        WorkoutRecord saved = db.getAllWorkouts().get(0);
        db.close();
        assertEquals(20, saved.getSitUps());
        assertEquals(120000, saved.getDuration(), 0.1);
        assertEquals(5, saved.getMonth());
        assertEquals(17, saved.getDay());
    }

    @Test
    public void editTrainingChangesTheStoredWorkout() {
        TestSupport.addWorkout(10, 2.0, 60000, 0);
        Report report = Robolectric.buildActivity(Report.class, withId(Report.class, 1)).setup().get();
        report.onOptionsItemSelected(new RoboMenuItem(R.id.edit_report));
        EditTraining edit = Robolectric.buildActivity(EditTraining.class, shadowOf(report).getNextStartedActivity()).setup().get();
        EditText sitUps = edit.findViewById(R.id.etSitUps);
        assertEquals("10", sitUps.getText().toString());
        // Only the sit-ups change, from 10 to 12; the start time set by addWorkout stays 08:00,
        // and saving starts no other screen.
        sitUps.setText("12");
        ((Button) edit.findViewById(R.id.btnSave)).performClick();
        SitUpsDatabase db = TestSupport.db();
        WorkoutRecord changed = db.getWorkoutById(1);
        db.close();
        assertEquals(12, changed.getSitUps());
        assertEquals("08:00", changed.getStartTime());
        assertNull(shadowOf(edit).getNextStartedActivity());
    }
}
