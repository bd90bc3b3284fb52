package com.renreto.situps;

import android.content.Intent;
import android.widget.ListView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static com.renreto.situps.TestSupport.assertShows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The screens that show stored workouts: two today, one twenty days ago. */
@RunWith(RobolectricTestRunner.class)
public class StatsTest {
    @Before
    public void storeWorkouts() {
        TestSupport.addWorkout(20, 4.0, 30000, 20);
        TestSupport.addWorkout(30, 6.0, 60000, 0);
        TestSupport.addWorkout(50, 10.0, 120000, 0);
    }

    private static float sum(BarChart chart) {
        float sum = 0;
        for (BarDataSet set : chart.getData().getDataSets()) {
            for (BarEntry entry : set.getEntries()) sum += entry.getVal();
        }
        return sum;
    }

    @Test
    public void overallShowsTotalsOfAllWorkouts() throws Exception {
        Overall overall = Robolectric.buildActivity(Overall.class).setup().get();
        assertShows("100", overall.findViewById(R.id.tvOverallSitUps));
        assertShows("3:30", overall.findViewById(R.id.tvOverallDuration));
        assertShows("20.0", overall.findViewById(R.id.tvOverallCalories));
        assertShows("28.6", overall.findViewById(R.id.tvOverallPace));
        assertShows("3", overall.findViewById(R.id.tvOverallWorkouts));
    }

    @Test
    public void recordShowsTheBestSingleWorkout() throws Exception {
        Record record = Robolectric.buildActivity(Record.class).setup().get();
        assertShows("50", record.findViewById(R.id.tvRecSitUps));
        assertShows("2:00", record.findViewById(R.id.tvRecDuration));
        assertShows("10.0", record.findViewById(R.id.tvRecCalories));
    }

    @Test
    public void historyListsNewestFirstOpensAndDeletes() {
        History history = Robolectric.buildActivity(History.class).setup().get();
        ListView list = history.findViewById(R.id.history_list);
        assertEquals(3, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        Intent report = shadowOf(history).getNextStartedActivity();
        assertEquals(3, report.getIntExtra("id", 0));
        list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 0);
        TestSupport.clickPositiveButton();
        assertEquals(2, list.getAdapter().getCount());
        SitUpsDatabase db = TestSupport.db();
        assertEquals(0, db.getWorkoutById(1).getId());
        db.close();
    }

    @Test
    public void graphsChartTheCurrentWeek() {
        Graphs graphs = Robolectric.buildActivity(Graphs.class).setup().get();
        BarChart chart = graphs.findViewById(R.id.chart);
        assertEquals(16.0f, sum(chart), 0.01f);
        graphs.findViewById(R.id.btnSitUps).performClick();
        assertEquals(80f, sum(chart), 0.01f);
        assertEquals("80.0", ((android.widget.TextView) graphs.findViewById(R.id.tvTotal)).getText().toString());
    }

    @Test
    public void advancedGraphsChartTheWeekAndShareIt() throws Exception {
        AdvancedGraphs graphs = Robolectric.buildActivity(AdvancedGraphs.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(80f, sum(graphs.findViewById(R.id.chart)), 0.01f);
        assertShows("80", graphs.findViewById(R.id.tvTotal));
        graphs.findViewById(R.id.btnAll).performClick();
        assertShows("100", graphs.findViewById(R.id.tvTotal));
        graphs.findViewById(R.id.ivShare).performClick();
        Intent share = shadowOf(graphs).getNextStartedActivity();
        AdvancedGraphsShare card = Robolectric.buildActivity(AdvancedGraphsShare.class, share).setup().get();
        assertShows("3", card.findViewById(R.id.tvShareWorkouts));
        assertShows("100", card.findViewById(R.id.tvShareSitUps));
        assertShows("3:30", card.findViewById(R.id.tvShareDuration));
    }

    @Test
    public void challengesShowProgressTowardsEachGoal() throws Exception {
        Challenges challenges = Robolectric.buildActivity(Challenges.class).setup().get();
        ListView list = challenges.findViewById(R.id.challenge_list);
        assertShows("100/100", list.getAdapter().getView(0, null, list).findViewById(R.id.tvChallengeProgress));
        assertShows("100/500", list.getAdapter().getView(1, null, list).findViewById(R.id.tvChallengeProgress));
    }

    @Test
    public void startScreenFragmentsShowTheStoredWorkouts() throws Exception {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        assertShows("100", splash.findViewById(R.id.tvOverallSitUps));
        assertShows("80", splash.findViewById(R.id.tvSitUpsStat));
        assertShows("50", splash.findViewById(R.id.tvSitUps1));
        splash.findViewById(R.id.btnPlan).performClick();
        ShadowLooper.idleMainLooper();
        assertShows("1 / 3", splash.findViewById(R.id.tvTarget));
        splash.findViewById(R.id.btnPractise).performClick();
        ShadowLooper.idleMainLooper();
        assertShows("50 Sit-ups", splash.findViewById(R.id.tvBest));
        assertShows("100 Sit-ups", splash.findViewById(R.id.tvTotal));
    }
}
