package com.renreto.situps;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @Test
    public void everyScreenOpens() {
        Class<?>[] screens = {Splash.class, AdvancedGraphs.class, AdvancedGraphsShare.class, About.class, AddManually.class, AppReminder.class,
                AppSettings.class, BMI.class, Challenges.class, EditTraining.class, Graphs.class, History.class, Overall.class,
                Practise.class, Record.class, Report.class, Share.class, TrainingDayList.class, WorkoutPlan.class};
        StringBuilder failed = new StringBuilder();
        for (Class<?> c : screens) {
            try {
                Activity a = (Activity) Robolectric.buildActivity((Class) c, new Intent(RuntimeEnvironment.getApplication(), c)).setup().get();
                ShadowLooper.idleMainLooper();
                assertNotNull(a);
            } catch (Throwable t) {
                t.printStackTrace();
                failed.append(c.getSimpleName()).append(": ").append(t).append('\n');
            }
        }
        if (failed.length() > 0) throw new AssertionError(failed.toString());
    }
}
