/*
 * Robolectric tests that reach the settings, reminder, BMI, about and backup screens the way a
 * user does. A Splash button records the next intent, and that intent is used to build and start
 * the target screen. Results are checked through the app's preference file and database, the
 * latest toast, and the shadow alarm, job and notification services. Backup and restore failures
 * are forced by linking the preference file to Linux special files, so those tests need a host
 * that has them.
 */
package com.renreto.situps;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.app.job.JobScheduler;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, the reminder, BMI and backup. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The same file name the app uses, so tests seed and read the values the screens see.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("qA1sa2", Context.MODE_PRIVATE);
    }

    /** Opens a screen from the start screen's button, as the user does. */
    private static Intent fromStartScreen(int button) {
        // setup runs the activity through create, start and resume, so its click listeners are in
        // place before the click.
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        splash.findViewById(button).performClick();
        // The click only records the intent in the shadow; nothing starts until the caller builds
        // an activity from it.
        return shadowOf(splash).getNextStartedActivity();
    }

    private static AppSettings openSettings() {
        return Robolectric.buildActivity(AppSettings.class, fromStartScreen(R.id.btnSettings)).setup().get();
    }

    @Test
    public void settingsSwitchSoundAndResetThePlan() {
        // Seeded to 7 so that a reset to 0 is a visible change.
        prefs().edit().putInt("trainingNumber", 7).commit();
        AppSettings settings = openSettings();
        boolean soundOn = prefs().getBoolean("isSoundOn", false);
        settings.findViewById(R.id.laySound).performClick();
        // The fallback is the old value, so a toggle that never wrote the key fails this check.
        assertEquals(!soundOn, prefs().getBoolean("isSoundOn", soundOn));
        settings.findViewById(R.id.layResetTraining).performClick();
        // The reset goes through a confirmation dialog, answered here with its positive button.
        TestSupport.clickPositiveButton();
        assertEquals(0, prefs().getInt("trainingNumber", -1));
    }

    @Test
    public void trainingDayListFromSettingsSetsTheNextDay() {
        AppSettings settings = openSettings();
        settings.findViewById(R.id.layChooseTraining).performClick();
        // The list screen is built from the intent that the settings click recorded.
        TrainingDayList days = Robolectric.buildActivity(TrainingDayList.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        ListView list = days.findViewById(R.id.lvTrainingDays);
        // Row 4 is labelled as day 5, and its position is stored unchanged as the number of
        // finished days.
        shadowOf(list).performItemClick(4);
        assertEquals(4, prefs().getInt("trainingNumber", -1));
        // Picking a day closes the list.
        assertTrue(days.isFinishing());
    }

    @Test
    public void aboutFromSettingsShowsTheVersion() {
        AppSettings settings = openSettings();
        settings.findViewById(R.id.layAbout).performClick();
        About about = Robolectric.buildActivity(About.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        // The version label and the version name, joined by a space.
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.tvVersion)).getText().toString());
    }

    @Test
    public void bmiRefusesEmptyHeightAndCalculates() {
        // BMI opens from a start screen view, not from settings.
        BMI bmi = Robolectric.buildActivity(BMI.class, fromStartScreen(R.id.tvShowMoreBMI)).setup().get();
        ((EditText) bmi.findViewById(R.id.etHeightBMI)).setText("");
        bmi.findViewById(R.id.btnCalculate).performClick();
        // An empty height is refused with a toast before any calculation.
        assertEquals("Please enter your height", ShadowToast.getTextOfLatestToast());
        ((EditText) bmi.findViewById(R.id.etHeightBMI)).setText("175");
        ((EditText) bmi.findViewById(R.id.etWeightBMI)).setText("70");
        bmi.findViewById(R.id.btnCalculate).performClick();
        // 70 kg at 175 cm gives 70 / 1.75 squared = 22.857, shown to two decimals, which falls in
        // the normal range.
        assertEquals("BMI = 22.86", ((TextView) bmi.findViewById(R.id.tvBMI)).getText().toString());
        assertEquals("Normal weight", ((TextView) bmi.findViewById(R.id.tvBMIMessage)).getText().toString());
    }

    @Test
    public void reminderDaySetsAnAlarmWhoseReceiverPostsTheNotification() {
        // Lets the shadow alarm manager accept exact alarms, so turning on a day can set one.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        Context app = RuntimeEnvironment.getApplication();
        AppReminder reminder = Robolectric.buildActivity(AppReminder.class, fromStartScreen(R.id.btnReminder)).setup().get();
        int[] days = {R.id.swSun, R.id.swMon, R.id.swTue, R.id.swWen, R.id.swThu, R.id.swFri, R.id.swSat};
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 picks today's
        // switch from this Sunday-first array; on a Wednesday, 4 - 1 = 3 picks swWen.
        reminder.findViewById(days[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1]).performClick();
        assertTrue(prefs().getBoolean("isAlarmOn", false));
        // The next alarm the shadow holds; null here would mean turning on the day set none.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertNotNull(alarm);
        // The alarm's PendingIntent keeps the broadcast intent, which names the receiver class.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(WakeupReceiver.class.getName(), fired.getComponent().getClassName());

        // The alarm's intent is delivered by hand. The receiver must pass the work on to
        // NotifyService, which shows up as pending job 1000 in the shadow job scheduler.
        new WakeupReceiver().onReceive(app, fired);
        assertNotNull(shadowOf((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1000));
        NotifyService service = Robolectric.buildService(NotifyService.class).create().get();
        // The scheduler does not run the job here, so onHandleWork is called directly, and it must
        // post notification 124.
        service.onHandleWork(fired);
        assertNotNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(124));
    }

    @Test
    public void rescheduleWithoutExactAlarmPermissionExplainsWhyNoAlarmIsSet() throws Exception {
        // Without exact-alarm permission, rescheduling cannot set an alarm.
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        Context app = RuntimeEnvironment.getApplication();
        // Reminders count as on, so the service tries to reschedule.
        prefs().edit().putBoolean("isAlarmOn", true).commit();
        NotifyService service = Robolectric.buildService(NotifyService.class).create().get();
        Throwable[] failure = new Throwable[1];
        // JobIntentService runs its work on a worker thread of its own.
        Thread worker = new Thread(() -> service.onHandleWork(new Intent().putExtra("type", 2)));
        // An exception on the worker thread would not fail the test by itself, so it is kept and
        // checked after the join.
        worker.setUncaughtExceptionHandler((thread, e) -> failure[0] = e);
        worker.start();
        worker.join();
        // Toasts from the worker are posted to the main looper; idling it lets them appear before
        // the check.
        ShadowLooper.idleMainLooper();
        assertNull(failure[0]);
        assertEquals(app.getString(R.string.permission_for_reminder_text), ShadowToast.getTextOfLatestToast());
        // The refused permission leaves no alarm scheduled.
        assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
    }

    @Test
    public void backupFromSettingsCopiesDatabaseAndPreferences() throws Exception {
        // A stored workout and a plan position give both backup files content.
        TestSupport.addWorkout(10, 2.0, 20000, 0);
        prefs().edit().putInt("trainingNumber", 3).commit();
        AppSettings settings = openSettings();
        settings.findViewById(R.id.layBackUp).performClick();
        // Backup also asks for confirmation first.
        TestSupport.clickPositiveButton();
        Activity backup = Robolectric.buildActivity(BackupRestore.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        // The test waits until the backup screen finishes before checking its result.
        TestSupport.await(backup::isFinishing);
        // The folder under the public Documents directory where the backup is written.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "Sampleworks Sit Ups/Backup");
        assertEquals("Exported to " + dir.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        File[] files = dir.listFiles();
        // Two files, the database and the preferences, and each must be non-empty.
        assertEquals(2, files.length);
        for (File f : files) {
            assertTrue(f.length() > 0);
        }
    }

    @Test
    public void backupThatCannotReadThePreferencesReportsFailure() throws Exception {
        TestSupport.addWorkout(10, 2.0, 20000, 0);
        prefs().edit().putInt("trainingNumber", 3).commit();
        Context app = RuntimeEnvironment.getApplication();
        File prefsFile = new File(app.getApplicationInfo().dataDir, "shared_prefs/qA1sa2.xml");
        // The existing preference file is removed so that a link can take its path.
        prefsFile.delete();
        // Reading offset 0 of the process's own memory fails with an I/O error.
        Files.createSymbolicLink(prefsFile.toPath(), new File("/proc/self/mem").toPath());
        // Started directly with the isBackingUp extra, skipping settings and the confirmation
        // dialog.
        Activity backup = Robolectric.buildActivity(BackupRestore.class, new Intent(app, BackupRestore.class)
                .putExtra("isBackingUp", true)).setup().get();
        TestSupport.await(backup::isFinishing);
        // Only the start is compared, because the message carries more text after the failure
        // string.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.FailedBackup)));
    }

    @Test
    public void restoreReplacesDatabaseAndPreferencesWithThePickedFiles() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The preferences are copied while they hold 12 and before any workout exists. The
        // database is copied after one workout is added. The two saved files therefore hold
        // position 12 and one workout.
        prefs().edit().putInt("trainingNumber", 12).commit();
        File savedPrefs = File.createTempFile("prefs", ".xml");
        Files.copy(new File(app.getApplicationInfo().dataDir, "shared_prefs/qA1sa2.xml").toPath(), savedPrefs.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        TestSupport.addWorkout(10, 2.0, 20000, 0);
        File savedDb = File.createTempFile("workouts", ".db");
        Files.copy(app.getDatabasePath(SitUpsDatabase.NAME).toPath(), savedDb.toPath(), StandardCopyOption.REPLACE_EXISTING);
        SitUpsDatabase db = TestSupport.db();
        // The live state now differs from the saved files: no workout and position 20.
        db.deleteWorkout(1);
        db.close();
        prefs().edit().putInt("trainingNumber", 20).commit();

        // Started without the isBackingUp extra, the screen restores instead of backing up.
        BackupRestore restore = Robolectric.buildActivity(BackupRestore.class).setup().get();
        TestSupport.clickPositiveButton();
        // The first picker asks for the database file.
        Intent picker = shadowOf(restore).getNextStartedActivityForResult().intent;
        assertEquals("application/octet-stream", picker.getType());
        shadowOf(restore).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(savedDb)));
        picker = shadowOf(restore).getNextStartedActivityForResult().intent;
        // A second picker then asks for the preferences file.
        assertEquals("text/xml", picker.getType());
        shadowOf(restore).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(savedPrefs)));
        // With both files picked, the screen finishes.
        assertTrue(restore.isFinishing());

        db = TestSupport.db();
        // The deleted workout is back from the saved database.
        assertEquals(1, db.getAllWorkouts().size());
        db.close();
        // The file on disk is read rather than SharedPreferences, whose loaded copy need not
        // reflect a file replaced underneath it.
        assertTrue(new String(Files.readAllBytes(new File(app.getApplicationInfo().dataDir, "shared_prefs/qA1sa2.xml").toPath())).contains("\"12\""));
    }

    @Test
    public void restoreThatCannotWriteThePreferencesReportsFailure() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File savedPrefs = File.createTempFile("prefs", ".xml");
        // A minimal preferences file with a single int entry.
        Files.write(savedPrefs.toPath(), "<map><int name=\"trainingNumber\" value=\"12\" /></map>".getBytes());
        File savedDb = File.createTempFile("workouts", ".db");
        // Plain bytes are enough for the database file here, since the failure under test is on
        // the preferences.
        Files.write(savedDb.toPath(), "database".getBytes());
        File prefsFile = new File(app.getApplicationInfo().dataDir, "shared_prefs/qA1sa2.xml");
        // The shared_prefs folder may not exist yet on a fresh run, and the link needs it.
        prefsFile.getParentFile().mkdirs();
        prefsFile.delete();
        // A full disk: every write to /dev/full fails.
        Files.createSymbolicLink(prefsFile.toPath(), new File("/dev/full").toPath());
        BackupRestore restore = Robolectric.buildActivity(BackupRestore.class).setup().get();
        TestSupport.clickPositiveButton();
        Intent picker = shadowOf(restore).getNextStartedActivityForResult().intent;
        shadowOf(restore).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(savedDb)));
        picker = shadowOf(restore).getNextStartedActivityForResult().intent;
        shadowOf(restore).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(savedPrefs)));
        // A failed write reports FailedRestore and keeps the screen open.
        assertEquals(app.getString(R.string.FailedRestore), ShadowToast.getTextOfLatestToast());
        assertFalse(restore.isFinishing());
    }
}
