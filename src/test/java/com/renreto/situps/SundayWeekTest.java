/*
 * Checks that, with weeks set to start on Sunday, a Sunday's week holds only that day on the
 * charts, the home screen and the plan.
 */
package com.renreto.situps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

import static com.renreto.situps.TestSupport.assertShows;
import static com.renreto.situps.TestSupport.sum;
import static org.junit.Assert.assertEquals;

/**
 * Weeks that start on Sunday, seen on a Sunday. Its JVM runs with the clock set to a Sunday by
 * faketime (the "sunday" surefire execution in pom.xml).
 */
@RunWith(RobolectricTestRunner.class)
public class SundayWeekTest {
    @Before
    public void sundayFirstWithWorkoutsTodayAndLastThursday() {
        // Guards the clock setting: on any other day the tests would check a different week.
        assertEquals(Calendar.SUNDAY, Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
        RuntimeEnvironment.getApplication().getSharedPreferences("qA1sa2", 0).edit().putBoolean("isMondayFirstDay", false).commit();
        TestSupport.addWorkout(30, 6.0, 60000, 0);
        // Three days before a Sunday is a Thursday, which belongs to the previous week under this
        // setting, so only today's 30 sit-ups count.
        TestSupport.addWorkout(20, 4.0, 30000, 3);
    }

    @Test
    public void theWeekHoldsTodayAlone() throws Exception {
        // Each screen must show 30, not 50: the weekly sit-ups chart, the advanced chart once its
        // posted work runs, home's week figure, and the plan's 1 / 3.
        Graphs graphs = Robolectric.buildActivity(Graphs.class).setup().get();
        graphs.findViewById(R.id.btnSitUps).performClick();
        assertEquals(30f, sum(graphs.findViewById(R.id.chart)), 0.01f);
        AdvancedGraphs advanced = Robolectric.buildActivity(AdvancedGraphs.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(30f, sum(advanced.findViewById(R.id.chart)), 0.01f);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        assertShows("30", splash.findViewById(R.id.tvSitUpsStat));
        splash.findViewById(R.id.btnPlan).performClick();
        ShadowLooper.idleMainLooper();
        assertShows("1 / 3", splash.findViewById(R.id.tvTarget));
    }
}
