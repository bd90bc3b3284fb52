package com.renreto.situps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.Calendar;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Helpers shared by the tests: stored workouts, sensor input and waiting for worker threads. */
final class TestSupport {
    private TestSupport() { }

    static SitUpsDatabase db() {
        return new SitUpsDatabase(RuntimeEnvironment.getApplication());
    }

    /** Stores a workout dated daysAgo days before today. */
    static void addWorkout(int sitUps, double calories, double durationMs, int daysAgo) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        SitUpsDatabase db = db();
        db.addTraining(sitUps, calories, durationMs, "08:00", "08:10", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
        db.close();
    }

    /** The sum of all bars that the chart was given. */
    static float sum(BarChart chart) {
        float sum = 0;
        for (BarDataSet set : chart.getData().getDataSets()) {
            for (BarEntry entry : set.getEntries()) sum += entry.getVal();
        }
        return sum;
    }

    /** One sit-up as the accelerometer sees it: down below the bottom limit, then up again. */
    static void sitUp(SensorEventListener listener) {
        listener.onSensorChanged(z(2f));
        listener.onSensorChanged(z(9.5f));
        ShadowLooper.idleMainLooper(500);
    }

    private static SensorEvent z(float value) {
        return SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{0f, 0f, value}).build();
    }

    /** Presses the positive button of the dialog shown last and runs what it posts. */
    static void clickPositiveButton() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until a worker thread's posted result makes done true. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        if (!done.getAsBoolean()) throw new AssertionError("worker did not finish");
    }

    /** Fails unless the view comes to show the text once the screen's loader thread is done. */
    static void assertShows(String expected, View view) throws InterruptedException {
        TextView text = (TextView) view;
        for (int i = 0; i < 200 && !expected.contentEquals(text.getText()); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(expected, text.getText().toString());
    }

    /** Runs the main looper until the activity starts another one, as its worker thread posts it. */
    static Intent awaitStart(Activity activity) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && (next.getComponent() == null
                    || !BackupRestore.class.getName().equals(next.getComponent().getClassName()))) {
                return next;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("nothing started");
    }
}
