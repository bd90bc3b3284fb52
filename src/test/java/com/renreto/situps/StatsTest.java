/*
 * Tests each screen that reads stored workouts against three rows stored before every test: 20
 * sit-ups twenty days ago, and 30 and 50 sit-ups today. Each test builds an activity with
 * Robolectric, drives it by clicks, and checks text views through assertShows, which keeps running
 * the main looper until a loader thread has posted the expected text. Charts are checked by
 * summing their bars, and tests that change rows read them back through a database they open and
 * close.
 */
package com.renreto.situps;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

import static com.renreto.situps.TestSupport.assertShows;
import static com.renreto.situps.TestSupport.sum;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The screens that show stored workouts: two today, one twenty days ago. */
@RunWith(RobolectricTestRunner.class)
public class StatsTest {
    @Before
    public void storeWorkouts() {
        // Twenty days back lies outside the current week, so only the two workouts below reach the
        // weekly figures.
        TestSupport.addWorkout(20, 4.0, 30000, 20);
        TestSupport.addWorkout(30, 6.0, 60000, 0);
        TestSupport.addWorkout(50, 10.0, 120000, 0);
    }

    @Test
    public void overallShowsTotalsOfAllWorkouts() throws Exception {
        // Totals: 20+30+50 = 100 sit-ups; 30+60+120 s = 210 s, shown as 3:30; 4+6+10 = 20.0
        // calories; and a pace of 100 / 3.5 min = 28.57, shown as 28.6.
        Overall overall = Robolectric.buildActivity(Overall.class).setup().get();
        assertShows("100", overall.findViewById(R.id.tvOverallSitUps));
        assertShows("3:30", overall.findViewById(R.id.tvOverallDuration));
        assertShows("20.0", overall.findViewById(R.id.tvOverallCalories));
        assertShows("28.6", overall.findViewById(R.id.tvOverallPace));
        assertShows("3", overall.findViewById(R.id.tvOverallWorkouts));
    }

    @Test
    public void recordShowsTheBestSingleWorkout() throws Exception {
        // The 50 sit-up workout is best on every field: 50, 2:00 from 120000 ms, and 10.0
        // calories.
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
        // The list is newest first, so position 0 is the third row stored and the report is
        // started with id 3.
        shadowOf(list).performItemClick(0);
        Intent report = shadowOf(history).getNextStartedActivity();
        assertEquals(3, report.getIntExtra("id", 0));
        // Long-pressing position 2, the oldest row, and confirming removes it; a later lookup of
        // its id 1 is expected to give back a record whose id is 0.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 0);
        TestSupport.clickPositiveButton();
        assertEquals(2, list.getAdapter().getCount());
        SitUpsDatabase db = TestSupport.db();
        assertEquals(0, db.getWorkoutById(1).getId());
        db.close();
    }

    @Test
    public void graphsChartTheCurrentWeek() {
        // The chart starts on the week's calories, 6 + 10 = 16; after the sit-ups button it shows
        // 30 + 50 = 80, and the total text shows it with one decimal.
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
        // Lets the chart's posted work run before the bars are summed. The default is the week's
        // sit-ups, 80; the all button widens it to 100, and the share card built from the started
        // intent gets 3 workouts and 3:30.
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
    public void allTimeAverageOverWorkoutYearsDividesByEveryYearWithWorkouts() throws Exception {
        // With this preference on, the all-time average divides by the number of years that hold a
        // workout. A fourth workout of 40 sit-ups, 400 days back, lies in an earlier year; on a
        // day in mid-year that gives two years and 140 / 2 = 70.0, and when twenty days back falls
        // in the year before, the count is three.
        RuntimeEnvironment.getApplication().getSharedPreferences("qA1sa2", 0).edit().putBoolean("isStatWithWorkouts", true).commit();
        TestSupport.addWorkout(40, 8.0, 60000, 400);
        Calendar twentyDaysAgo = Calendar.getInstance();
        twentyDaysAgo.add(Calendar.DAY_OF_MONTH, -20);
        int years = twentyDaysAgo.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR) ? 2 : 3;
        AdvancedGraphs graphs = Robolectric.buildActivity(AdvancedGraphs.class).setup().get();
        graphs.findViewById(R.id.btnAll).performClick();
        assertShows("140", graphs.findViewById(R.id.tvTotal));
        assertShows(String.format("%,.1f", 140.0 / years), graphs.findViewById(R.id.tvAvg));
    }

    @Test
    public void challengesShowProgressTowardsEachGoal() throws Exception {
        // Each challenge row shows the 100 stored sit-ups against its goal, 100 for the first and
        // 500 for the second.
        Challenges challenges = Robolectric.buildActivity(Challenges.class).setup().get();
        ListView list = challenges.findViewById(R.id.challenge_list);
        assertShows("100/100", list.getAdapter().getView(0, null, list).findViewById(R.id.tvChallengeProgress));
        assertShows("100/500", list.getAdapter().getView(1, null, list).findViewById(R.id.tvChallengeProgress));
    }

    @Test
    public void startScreenFragmentsShowTheStoredWorkouts() throws Exception {
        // Home shows the total 100, the week's 80 and the newest workout's 50 in the first slot;
        // the plan and practise buttons swap fragments, which the looper must run before their
        // texts are read.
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

    @Test
    public void startScreenFragmentsRefillWhenTheScreenIsRecreated() throws Exception {
        // Recreating the activity rebuilds the fragment on show, which must load its figures
        // again; this is checked for home, then plan, then practise.
        ActivityController<Splash> controller = Robolectric.buildActivity(Splash.class).setup();
        assertShows("100", controller.get().findViewById(R.id.tvOverallSitUps));
        controller.recreate();
        assertShows("100", controller.get().findViewById(R.id.tvOverallSitUps));
        controller.get().findViewById(R.id.btnPlan).performClick();
        ShadowLooper.idleMainLooper();
        controller.recreate();
        assertShows("1 / 3", controller.get().findViewById(R.id.tvTarget));
        controller.get().findViewById(R.id.btnPractise).performClick();
        ShadowLooper.idleMainLooper();
        controller.recreate();
        assertShows("50 Sit-ups", controller.get().findViewById(R.id.tvBest));
    }

    @Test
    public void homeLoadFinishingAfterTheUserLeftDoesNotCrash() throws Exception {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        TextView total = splash.findViewById(R.id.tvOverallSitUps);
        assertShows("100", total);
        TestSupport.addWorkout(10, 2.0, 10000, 0);
        // A new 10 sit-up workout makes the total 110. Setting the static flag makes onResume
        // start a new load, and the plan replaces home before that load posts; the old total view
        // is still expected to get 110, with no crash.
        HomeFragment home = (HomeFragment) splash.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        HomeFragment.reloadNeeded = true;
        home.onResume(); // the load starts, then the user goes to the plan before it is done
        splash.findViewById(R.id.btnPlan).performClick();
        splash.getSupportFragmentManager().executePendingTransactions();
        assertShows("110", total);
    }

    @Test
    public void homeHistorySlotsEmptyAfterAWorkoutIsDeleted() throws Exception {
        ActivityController<Splash> controller = Robolectric.buildActivity(Splash.class).setup();
        Splash splash = controller.get();
        // Slot 3 holds the oldest workout, the 20 sit-up one. After it is deleted in History, a
        // pause and resume of home leaves the slot showing 0, and a click on it starts nothing.
        assertShows("20", splash.findViewById(R.id.tvSitUps3));
        splash.findViewById(R.id.tvShowMoreHistory).performClick();
        History history = Robolectric.buildActivity(History.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        ListView list = history.findViewById(R.id.history_list);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 0);
        TestSupport.clickPositiveButton();
        controller.pause().resume();
        assertShows("0", splash.findViewById(R.id.tvSitUps3));
        splash.findViewById(R.id.relLayHis3).performClick();
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
