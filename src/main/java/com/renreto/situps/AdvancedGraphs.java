/*
 * Shows a bar chart of sit-up workout results for the current week, a chosen month, a chosen year
 * or every year, measured as sit-ups, calories or time. onResume calls loadStatistics, which
 * queries SitUpsDatabase and rebuilds the bar data sets, totals and averages for all four periods
 * into fields. updateChart then picks the fields that match periodType and metricType, fills the
 * title, total and average texts, and hands the data to the chart. The tab buttons and the
 * data-type spinner only change those two selectors and redraw from the cached fields, while the
 * year and month spinners reload the stats that depend on them before redrawing. The share icon
 * sends the active period's totals, as ready-formatted strings, to AdvancedGraphsShare.
 */
package com.renreto.situps;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import util.DurationFormatter;
import util.WindowInsetsHelper;
import util.WorkoutRecord;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class AdvancedGraphs extends AppCompatActivity {
    private BarChart chart;
    /**
     * Data last chosen by one of the update*Data methods and given to the chart; if metricType is
     * outside 1 to 3, it keeps its previous value.
     */
    private BarData barData;
    private ImageView weekTabIcon, monthTabIcon, yearTabIcon, allTabIcon;
    private TextView graphTitle, totalValueText, avgValueText, totalLabelText, avgLabelText;
    private Spinner yearSpinner, monthSpinner;
    /**
     * Formats the duration totals and averages, which are kept in milliseconds, for the text views
     * and the share extras.
     */
    private DurationFormatter durationFormatter;
    /**
     * Metric selector: 1 is calories, 2 is sit-ups, 3 is time; it starts at 2, the value the
     * data-type listener assigns to spinner item 0.
     */
    private int metricType = 2;
    /**
     * Period selector: 1 is week, 2 is month, 3 is year, 4 is all years; the tab buttons set it
     * and updateChart and updateSpinnerWidths branch on it.
     */
    private int periodType = 1;
    /**
     * Calendar year and 1-based month that loadMonthStats and loadYearStats query; onCreate sets
     * them to today and the spinners change them.
     */
    private int selectedYear, selectedMonth;
    /**
     * Last index seen by the data-type listener, so a repeated callback with the same index does
     * not redraw; starting at 0 makes a first callback for item 0 do nothing.
     */
    private int previousDataTypeIndex = 0;
    /**
     * Last index seen by the year listener, used in the same way so that an unchanged year does
     * not trigger a reload.
     */
    private int previousYearIndex = 0;
    /**
     * Set by the first index change the year listener sees; that change only sets the flag, and
     * later ones reload the stats and redraw.
     */
    private boolean yearSpinnerInitialized = false;
    /**
     * Set by the first month callback; that callback only sets the flag, and later ones reload the
     * month stats and redraw.
     */
    private boolean monthSpinnerInitialized = false;
    /**
     * Read from preferences in onCreate; orders the weekday labels and decides which weekday
     * counts as day 1 when week records are placed in slots.
     */
    private boolean mondayFirst = true;
    /**
     * When true, averages divide by the number of records found in the period (at least 1); when
     * false, by the period's full length: 7 days, the month's day count, 12 months or 10 years.
     */
    private boolean statWithWorkouts = false;

    /**
     * Each of these lists holds a single BarDataSet for one period and one metric, rebuilt by the
     * matching load method and paired with its labels in updateChart.
     */
    private ArrayList weekSitUpsSets, weekCaloriesSets, weekDurationSets;
    private ArrayList monthSitUpsSets, monthCaloriesSets, monthDurationSets;
    private ArrayList yearSitUpsSets, yearCaloriesSets, yearDurationSets;
    private ArrayList allSitUpsSets, allCaloriesSets, allDurationSets;

    /**
     * X-axis labels; position i in each list labels the bar whose x index is i in the matching
     * data sets.
     */
    private ArrayList weekdayLabels, dayLabels, monthLabels, yearLabels;

    /**
     * Calories totals in kcal, summed from the unrounded values rather than the rounded bar
     * heights.
     */
    private double weekTotalCalories, monthTotalCalories, yearTotalCalories, allTotalCalories;
    /**
     * Duration totals in milliseconds, rebuilt as minutes times 60000 from the per-slot minute
     * values.
     */
    private double weekTotalDuration, monthTotalDuration, yearTotalDuration, allTotalDuration;
    private int weekTotalSitUps, monthTotalSitUps, yearTotalSitUps, allTotalSitUps;
    /**
     * Sum of the workout counts of all records placed in the period; used only by the share
     * extras.
     */
    private int weekWorkoutCount, monthWorkoutCount, yearWorkoutCount, allWorkoutCount;

    /**
     * Averages per period unit; the divisor depends on statWithWorkouts, as described for that
     * field.
     */
    private double weekAvgCalories, monthAvgCalories, yearAvgCalories, allAvgCalories;
    private double weekAvgDuration, monthAvgDuration, yearAvgDuration, allAvgDuration;
    private double weekAvgSitUps, monthAvgSitUps, yearAvgSitUps, allAvgSitUps;

    /**
     * Relies on loadStatistics having filled every period's fields, which onResume does before its
     * own call. It sets the title and labels for the metric, lets one update*Data method choose
     * barData and fill the value texts, resizes the spinners for the period, and only then passes
     * barData to the chart.
     */
    private void updateChart() {
        if (metricType == 1) {
            // Calories and time titles join two resource strings with ": " to show the unit; the
            // sit-ups title has no unit.
            graphTitle.setText(getResources().getString(R.string.Calories) + ": " + getResources().getString(R.string.kcal));
        } else if (metricType == 2) {
            graphTitle.setText(getResources().getString(R.string.sitUps));
        } else if (metricType == 3) {
            graphTitle.setText(getResources().getString(R.string.Time) + ": " + getResources().getString(R.string.min));
        }

        totalLabelText.setText( getResources().getString(R.string.Total) + ": ");
        avgLabelText.setText( getResources().getString(R.string.Average) + ": ");

        // Only one period branch runs; a periodType outside 1 to 4 leaves barData and the value
        // texts as they were.
        if (periodType == 1) {
            updateWeekData();
        } else if (periodType == 2) {
            updateMonthData();
        } else if (periodType == 3) {
            updateYearData();
        } else if (periodType == 4) {
            updateAllData();
        }

        // Runs on every redraw so the year and month spinners appear only for the periods that use
        // them.
        updateSpinnerWidths();

        // The left axis is disabled in onCreate, but its minimum still fixes the base of the bars
        // at 0, so a metric whose values are all zero gets no negative range.
        chart.getAxisLeft().setAxisMinValue(0f);
        chart.getLegend().setEnabled(false);
        chart.setScaleEnabled(false);
        chart.setTouchEnabled(false);
        // The chart settings are applied again on each call together with the new data, so the
        // chart is rebuilt in full each time and does not depend on an earlier call.
        chart.setData(barData);
        chart.setDrawBarShadow(false);
        chart.setDescription("");
        chart.setClickable(false);
        // The largest data set here has 31 entries, which is below this limit of 60.
        chart.setMaxVisibleValueCount(60);
        chart.setPinchZoom(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setDragEnabled(false);
        chart.setDrawGridBackground(false);
        // Plays the 1200 ms grow-in animation on both axes at every update, including a plain tab
        // switch.
        chart.animateXY(1200, 1200);
        chart.getAxisRight().setDrawLabels(false);
        chart.invalidate();
    }

    /**
     * Pairs the ten year labels with the all-time set for the metric. Calories use "%,.2f" in the
     * default locale, so 1234.5 shows as "1,234.50" in an English locale; the sit-ups total is an
     * integer and its average has one decimal.
     */
    private void updateAllData() {
        if (metricType == 1) {
            barData = new BarData(yearLabels, allCaloriesSets);
            totalValueText.setText(String.format("%,.2f", allTotalCalories) + " " + getResources().getString(R.string.kcal));
            avgValueText.setText(String.format("%,.2f", allAvgCalories) + " " + getResources().getString(R.string.kcal));
        } else if (metricType == 2) {
            barData = new BarData(yearLabels, allSitUpsSets);
            totalValueText.setText(allTotalSitUps + "");
            avgValueText.setText(String.format("%,.1f", allAvgSitUps));
        } else if (metricType == 3) {
            barData = new BarData(yearLabels, allDurationSets);
            totalValueText.setText(durationFormatter.format(allTotalDuration));
            avgValueText.setText(durationFormatter.format(allAvgDuration));
        }
    }

    /**
     * Pairs the 31 day labels with the month set for the metric and fills the texts in the same
     * formats as updateAllData.
     */
    private void updateMonthData() {
        if (metricType == 1) {
            barData = new BarData(dayLabels, monthCaloriesSets);
            totalValueText.setText(String.format("%,.2f", monthTotalCalories) + " " + getResources().getString(R.string.kcal));
            avgValueText.setText(String.format("%,.2f", monthAvgCalories) + " " + getResources().getString(R.string.kcal));
        } else if (metricType == 2) {
            barData = new BarData(dayLabels, monthSitUpsSets);
            totalValueText.setText(monthTotalSitUps + "");
            avgValueText.setText(String.format("%,.1f", monthAvgSitUps));
        } else if (metricType == 3) {
            barData = new BarData(dayLabels, monthDurationSets);
            totalValueText.setText(durationFormatter.format(monthTotalDuration));
            avgValueText.setText(durationFormatter.format(monthAvgDuration));
        }
    }

    /**
     * Pairs the weekday labels, already ordered by mondayFirst, with the week set for the metric,
     * using the same formats.
     */
    private void updateWeekData() {
        if (metricType == 1) {
            barData = new BarData(weekdayLabels, weekCaloriesSets);
            totalValueText.setText(String.format("%,.2f", weekTotalCalories) + " " + getResources().getString(R.string.kcal));
            avgValueText.setText(String.format("%,.2f", weekAvgCalories) + " " + getResources().getString(R.string.kcal));
        } else if (metricType == 2) {
            barData = new BarData(weekdayLabels, weekSitUpsSets);
            totalValueText.setText(weekTotalSitUps + "");
            avgValueText.setText(String.format("%,.1f", weekAvgSitUps));
        } else if (metricType == 3) {
            barData = new BarData(weekdayLabels, weekDurationSets);
            totalValueText.setText(durationFormatter.format(weekTotalDuration));
            avgValueText.setText(durationFormatter.format(weekAvgDuration));
        }
    }

    /**
     * Pairs the twelve month labels with the year set for the metric, using the same formats.
     */
    private void updateYearData() {
        if (metricType == 1) {
            barData = new BarData(monthLabels, yearCaloriesSets);
            totalValueText.setText(String.format("%,.2f", yearTotalCalories) + " " + getResources().getString(R.string.kcal));
            avgValueText.setText(String.format("%,.2f", yearAvgCalories) + " " + getResources().getString(R.string.kcal));
        } else if (metricType == 2) {
            barData = new BarData(monthLabels, yearSitUpsSets);
            totalValueText.setText(yearTotalSitUps + "");
            avgValueText.setText(String.format("%,.1f", yearAvgSitUps));
        } else if (metricType == 3) {
            barData = new BarData(monthLabels, yearDurationSets);
            totalValueText.setText(durationFormatter.format(yearTotalDuration));
            avgValueText.setText(durationFormatter.format(yearAvgDuration));
        }
    }


    /**
     * Each loader reads only the database and the fields selectedYear, selectedMonth, mondayFirst
     * and statWithWorkouts, so their order does not matter; those fields must already be set,
     * which onCreate does before onResume runs.
     */
    private void loadStatistics() {
        loadAllTimeStats();
        loadYearStats();
        loadMonthStats();
        loadWeekStats();
    }


    /**
     * Builds one bar per year from 2018 to 2027, with slot index equal to year minus 2018, so 2021
     * lands in slot 3. Each record's year must lie in that range, because any other year gives an
     * index that ArrayList.set rejects with an exception.
     */
    private void loadAllTimeStats() {
        yearLabels = new ArrayList<>();
        yearLabels.add("2018");
        yearLabels.add("2019");
        yearLabels.add("2020");
        yearLabels.add("2021");
        yearLabels.add("2022");
        yearLabels.add("2023");
        yearLabels.add("2024");
        yearLabels.add("2025");
        yearLabels.add("2026");
        yearLabels.add("2027");

        // The database is opened only for this query and closed straight away; the returned list
        // is used after close.
        SitUpsDatabase db = new SitUpsDatabase(this);
        ArrayList<WorkoutRecord> yearlyData = db.getYearlyTotals();
        db.close();

        ArrayList<BarEntry> sitUps = new ArrayList<>();
        ArrayList<Integer> sitUpsValues = new ArrayList<>();
        ArrayList<BarEntry> calories = new ArrayList<>();
        ArrayList<Double> caloriesValues = new ArrayList<>();
        ArrayList<BarEntry> duration = new ArrayList<>();
        ArrayList<Double> durationValues = new ArrayList<>();
        ArrayList<Integer> countValues = new ArrayList<>();

        // Ten zero slots give years without records a bar of height 0 and keep bar positions fixed
        // whatever the query returns.
        for (int i = 0; i < 10; i++) {
            sitUpsValues.add(0);
            caloriesValues.add(0.0);
            durationValues.add(0.0);
            countValues.add(0);
        }

        int yearsWithWorkouts = 0;
        for (int i = 0; i < yearlyData.size(); i++) {
            WorkoutRecord record = yearlyData.get(i);

            // Duration is divided by 60000 into minutes for the bars, so 90,000 becomes 1.5; the
            // totals below multiply by 60000 again.
            double durationMinutes = record.getDuration() / 60000.0;
            // A later record for the same year overwrites the earlier one, though
            // yearsWithWorkouts still counts both.
            sitUpsValues.set(record.getYear() - 2018, record.getSitUps());
            caloriesValues.set(record.getYear() - 2018, record.getCalories());
            durationValues.set(record.getYear() - 2018, durationMinutes);
            countValues.set(record.getYear() - 2018, record.getWorkoutCount());
            yearsWithWorkouts++;
        }

        // A floor of 1 keeps the average division defined when there are no records; the totals
        // are then 0, so every average is 0.
        if (yearsWithWorkouts < 1) {
            yearsWithWorkouts = 1;
        }
        // Averaging over the whole period always divides by the ten years, whatever the number of
        // records.
        if(!statWithWorkouts){
            yearsWithWorkouts = 10;
        }

        allTotalCalories = 0;
        allTotalDuration = 0;
        allTotalSitUps = 0;
        allWorkoutCount = 0;

        for (int i = 0; i < 10; i++) {
            sitUps.add(new BarEntry(sitUpsValues.get(i), i));
            // The value is rounded to one decimal through a Locale.US string and parsed back, so
            // 12.34 becomes "12.3" and then 12.3f; Locale.US gives the '.' separator that
            // Float.valueOf needs, where a comma locale would give "12,3".
            calories.add(new BarEntry(Float.valueOf(String.format(Locale.US, "%.1f", caloriesValues.get(i))), i));
            duration.add(new BarEntry(Float.valueOf(String.format(Locale.US, "%.1f", durationValues.get(i))), i));

            // Totals add the unrounded values, so they can differ slightly from the sum of the bar
            // heights.
            allTotalCalories += caloriesValues.get(i);
            allTotalDuration += durationValues.get(i) * 60000;
            allTotalSitUps += sitUpsValues.get(i);
            allWorkoutCount += countValues.get(i);
        }

        // For example, 3000 sit-ups over two year records give 1500 when statWithWorkouts is true
        // and 300 when it is false.
        allAvgCalories = allTotalCalories / yearsWithWorkouts;
        allAvgDuration = allTotalDuration / yearsWithWorkouts;
        allAvgSitUps = allTotalSitUps / (double) yearsWithWorkouts;

        // BarData takes a list of data sets, so each set is wrapped in a single-element list; text
        // size 14 suits ten bars.
        BarDataSet barSitUpsDataSet = new BarDataSet(sitUps, getResources().getString(R.string.sitUps));
        barSitUpsDataSet.setValueTextSize(14f);
        barSitUpsDataSet.setColor(ContextCompat.getColor(this, R.color.statisticsBars));
        barSitUpsDataSet.setValueTextColor(ContextCompat.getColor(this, R.color.textColor));
        barSitUpsDataSet.setBarSpacePercent(35f);
        allSitUpsSets = new ArrayList<>();
        allSitUpsSets.add(barSitUpsDataSet);

        BarDataSet barCaloriesDataSet = new BarDataSet(calories, getResources().getString(R.string.Calories) + ": " + getResources().getString(R.string.kcal));
        barCaloriesDataSet.setValueTextSize(14f);
        barCaloriesDataSet.setColor(ContextCompat.getColor(this, R.color.statisticsBars));
        barCaloriesDataSet.setValueTextColor(ContextCompat.getColor(this, R.color.textColor));
        barCaloriesDataSet.setBarSpacePercent(35f);
        allCaloriesSets = new ArrayList<>();
        allCaloriesSets.add(barCaloriesDataSet);

        BarDataSet barDurationDataSet = new BarDataSet(duration, getResources().getString(R.string.Time) + ": " + getResources().getString(R.string.min));
        barDurationDataSet.setValueTextSize(14f);
        barDurationDataSet.setColor(ContextCompat.getColor(this, R.color.statisticsBars));
        barDurationDataSet.setValueTextColor(ContextCompat.getColor(this, R.color.textColor));
        barDurationDataSet.setBarSpacePercent(35f);
        allDurationSets = new ArrayList<>();
        allDurationSets.add(barDurationDataSet);
    }

    /**
     * Always builds 31 bars labelled 1 to 31 for selectedYear and selectedMonth; in shorter months
     * the last bars stay at zero, and dayCount affects only the averages.
     */
    private void loadMonthStats() {
        dayLabels = new ArrayList<>();
        dayLabels.add("1");
        dayLabels.add("2");
        dayLabels.add("3");
        dayLabels.add("4");
        dayLabels.add("5");
        dayLabels.add("6");
        dayLabels.add("7");
        dayLabels.add("8");
        dayLabels.add("9");
        dayLabels.add("10");
        dayLabels.add("11");
        dayLabels.add("12");
        dayLabels.add("13");
        dayLabels.add("14");
        dayLabels.add("15");
        dayLabels.add("16");
        dayLabels.add("17");
        dayLabels.add("18");
        dayLabels.add("19");
        dayLabels.add("20");
        dayLabels.add("21");
        dayLabels.add("22");
        dayLabels.add("23");
        dayLabels.add("24");
        dayLabels.add("25");
        dayLabels.add("26");
        dayLabels.add("27");
        dayLabels.add("28");
        dayLabels.add("29");
        dayLabels.add("30");
        dayLabels.add("31");

        SitUpsDatabase db = new SitUpsDatabase(this);
        ArrayList<WorkoutRecord> monthlyData = db.getDailyTotals(selectedYear, selectedMonth);
        db.close();

        ArrayList<BarEntry> sitUps = new ArrayList<>();
        ArrayList<Integer> sitUpsValues = new ArrayList<>();
        ArrayList<BarEntry> calories = new ArrayList<>();
        ArrayList<Double> caloriesValues = new ArrayList<>();
        ArrayList<BarEntry> duration = new ArrayList<>();
        ArrayList<Double> durationValues = new ArrayList<>();
        ArrayList<Integer> countValues = new ArrayList<>();

        int dayCount = 0;
        // Any year divisible by 4 gives February 29 days, so 2024 has 29 and 2023 has 28.
        if (selectedMonth == 2) {
            if (selectedYear % 4 == 0) {
                dayCount = 29;
            } else {
                dayCount = 28;
            }
        } else if (selectedMonth == 4 || selectedMonth == 6 || selectedMonth == 9 || selectedMonth == 11) {
            dayCount = 30;
        } else {
            dayCount = 31;
        }

        // All 31 slots are filled with zeros, so the bar count is the same in every month.
        for (int i = 0; i < 31; i++) {
            sitUpsValues.add(0);
            caloriesValues.add(0.0);
            durationValues.add(0.0);
            countValues.add(0);
        }
        int daysWithWorkouts = 0;
        for (int i = 0; i < monthlyData.size(); i++) {
            WorkoutRecord record = monthlyData.get(i);
            double durationMinutes = record.getDuration() / 60000.0;
            // Day 1 maps to slot 0; a record with day 0 or a day above 31 gives an index that
            // ArrayList.set rejects.
            sitUpsValues.set(record.getDay() - 1, record.getSitUps());
            caloriesValues.set(record.getDay() - 1, record.getCalories());
            durationValues.set(record.getDay() - 1, durationMinutes);
            countValues.set(record.getDay() - 1, record.getWorkoutCount());
            daysWithWorkouts++;
        }

        if (daysWithWorkouts < 1) {
            daysWithWorkouts = 1;
        }

        monthTotalCalories = 0;
        monthTotalDuration = 0;
        monthTotalSitUps = 0;
        monthWorkoutCount = 0;

        for (int i = 0; i < 31; i++) {
            sitUps.add(new BarEntry(sitUpsValues.get(i), i));
            calories.add(new BarEntry(Float.valueOf(String.format(Locale.US, "%.1f", caloriesValues.get(i))), i));
            duration.add(new BarEntry(Float.valueOf(String.format(Locale.US, "%.1f", durationValues.get(i))), i));

            monthTotalCalories += caloriesValues.get(i);
            monthTotalDuration += durationValues.get(i) * 60000;
            monthTotalSitUps += sitUpsValues.get(i);
            monthWorkoutCount += countValues.get(i);
        }

        // When averaging over the whole period, the divisor is the month's day count, so 600
        // sit-ups in April give 600 / 30 = 20.
        if(!statWithWorkouts){
            daysWithWorkouts = dayCount;
        }

        monthAvgCalories = monthTotalCalories / daysWithWorkouts;
        monthAvgDuration = monthTotalDuration / daysWithWorkouts;
        monthAvgSitUps = monthTotalSitUps / (double) daysWithWorkouts;

        BarDataSet barSitUpsDataSet = new BarDataSet(sitUps, getResources().getString(R.string.sitUps));
        barSitUpsDataSet.setColor(ContextCompat.getColor(this, R.color.statisticsBars));
        barSitUpsDataSet.setValueTextColor(ContextCompat.getColor(this, R.color.textColor));
        // Text size 8, well below the week's 20, is used so that labels on 31 narrow bars stay
        // readable.
        barSitUpsDataSet.setValueTextSize(8f);
        barSitUpsDataSet.setBarSpacePercent(35f);
        monthSitUpsSets = new ArrayList<>();
        monthSitUpsSets.add(barSitUpsDataSet);

        BarDataSet barCaloriesDataSet = new BarDataSet(calories, getResources().getString(R.string.Calories) + ": " + getResources().getString(R.string.kcal));
        barCaloriesDataSet.setColor(ContextCompat.getColor(this, R.color.statisticsBars));
        barCaloriesDataSet.setValueTextColor(ContextCompat.getColor(this, R.color.textColor));
        barCaloriesDataSet.setValueTextSize(8f);
        barCaloriesDataSet.setBarSpacePercent(35f);
        monthCaloriesSets = new ArrayList<>();
        monthCaloriesSets.add(barCaloriesDataSet);

        BarDataSet barDurationDataSet = new BarDataSet(duration, getResources().getString(R.string.Time) + ": " + getResources().getString(R.string.min));
        barDurationDataSet.setValueTextSize(8f);
        barDurationDataSet.setColor(ContextCompat.getColor(this, R.color.statisticsBars));
        barDurationDataSet.setValueTextColor(ContextCompat.getColor(this, R.color.textColor));
        barDurationDataSet.setBarSpacePercent(35f);
        monthDurationSets = new ArrayList<>();
        monthDurationSets.add(barDurationDataSet);
    }

    /**
     * Places the records from getLastTenDays that fall in the current week into seven slots
     * ordered by mondayFirst; records from before the week's first day are left out.
     */
    private void loadWeekStats() {
        weekdayLabels = new ArrayList<>();
        if (mondayFirst) {
            weekdayLabels.add(getResources().getString(R.string.mon));
            weekdayLabels.add(getResources().getString(R.string.tue));
            weekdayLabels.add(getResources().getString(R.string.wen));
            weekdayLabels.add(getResources().getString(R.string.thu));
            weekdayLabels.add(getResources().getString(R.string.fri));
            weekdayLabels.add(getResources().getString(R.string.sat));
            weekdayLabels.add(getResources().getString(R.string.sun));
        } else {
            weekdayLabels.add(getResources().getString(R.string.sun));
            weekdayLabels.add(getResources().getString(R.string.mon));
            weekdayLabels.add(getResources().getString(R.string.tue));
            weekdayLabels.add(getResources().getString(R.string.wen));
            weekdayLabels.add(getResources().getString(R.string.thu));
            weekdayLabels.add(getResources().getString(R.string.fri));
            weekdayLabels.add(getResources().getString(R.string.sat));
        }

        Calendar todaysCal = Calendar.getInstance(Locale.GERMANY);
        // This is the current instant, not midnight, so the whole-day division below gives 0 for a
        // record dated today and 1 for one dated yesterday.
        long todayMillis = todaysCal.getTimeInMillis();
        int calendarDayOfWeek = todaysCal.get(Calendar.DAY_OF_WEEK);
        // Number of days of the current week up to and including today (Monday = 1)
        int daySinceMonday = 0;
        switch (calendarDayOfWeek) {
            case Calendar.MONDAY:
                daySinceMonday = 1;
                break;
            case Calendar.TUESDAY:
                daySinceMonday = 2;
                break;
            case Calendar.WEDNESDAY:
                daySinceMonday = 3;
                break;
            case Calendar.THURSDAY:
                daySinceMonday = 4;
                break;
            case Calendar.FRIDAY:
                daySinceMonday = 5;
                break;
            case Calendar.SATURDAY:
                daySinceMonday = 6;
                break;
            case Calendar.SUNDAY:
                daySinceMonday = 7;
                break;
            default:
                daySinceMonday = 1;
                break;
        }
        // With a Sunday-first week every day but Sunday sits one position later than in a
        // Monday-first week. For example, Monday is day 2, and Sunday, the first day, is day 1.
        int dayInWeek = daySinceMonday;
        if (!mondayFirst) {
            // Sunday (7) becomes 1, Monday (1) becomes 2 and Saturday (6) becomes 7.
            dayInWeek = dayInWeek % 7 + 1;
        }

        long dayMillis;
        long daysFromToday;
        Calendar workoutCal = Calendar.getInstance(Locale.GERMANY);
        ArrayList<WorkoutRecord> weekdayData = new ArrayList<>();
        ArrayList<Integer> weekdayDataDayInWeek = new ArrayList<>();
        SitUpsDatabase db = new SitUpsDatabase(this);
        ArrayList<WorkoutRecord> weekdayDays = db.getLastTenDays();
        db.close();
        // Each record is placed by its date, so the loop's order affects only the order of
        // weekdayData, not the slots.
        for (int i = weekdayDays.size() - 1; i >= 0; i--) {
            // Calendar months are 0-based, so the stored 1-based month is reduced by one, and the
            // time is set to midnight of the record's day.
            workoutCal.set(weekdayDays.get(i).getYear(), weekdayDays.get(i).getMonth() - 1, weekdayDays.get(i).getDay(), 0, 0, 0);
            dayMillis = workoutCal.getTimeInMillis();
            // Integer division by the milliseconds in a day truncates to whole days back from now.
            daysFromToday = (todayMillis - dayMillis) / (24 * 60 * 60 * 1000);
            // For example, on a Wednesday with mondayFirst, dayInWeek is 3: a Monday record is 2
            // days back and is kept in slot 3 - 1 - 2 = 0, while last Sunday is 3 days back and is
            // left out.
            if (daysFromToday < dayInWeek) {
                weekdayData.add(weekdayDays.get(i));
                weekdayDataDayInWeek.add(dayInWeek - 1 - (int) daysFromToday);
            }
        }

        ArrayList<BarEntry> sitUps = new ArrayList<>();
        ArrayList<Integer> sitUpsValues = new ArrayList<>();
        ArrayList<BarEntry> calories = new ArrayList<>();
        ArrayList<Double> caloriesValues = new ArrayList<>();
        ArrayList<BarEntry> duration = new ArrayList<>();
        ArrayList<Double> durationValues = new ArrayList<>();
        ArrayList<Integer> countValues = new ArrayList<>();

        for (int i = 0; i < 7; i++) {
            sitUpsValues.add(0);
            caloriesValues.add(0.0);
            durationValues.add(0.0);
            countValues.add(0);
        }

        int daysWithWorkouts = 0;
        for (int i = 0; i < weekdayData.size(); i++) {
            // Drops slots past the last weekday, which only a negative daysFromToday can produce.
            if (weekdayDataDayInWeek.get(i) < 7) {
                WorkoutRecord record = weekdayData.get(i);
                double durationMinutes = record.getDuration() / 60000.0;
                sitUpsValues.set(weekdayDataDayInWeek.get(i), record.getSitUps());
                caloriesValues.set(weekdayDataDayInWeek.get(i), record.getCalories());
                durationValues.set(weekdayDataDayInWeek.get(i), durationMinutes);
                countValues.set(weekdayDataDayInWeek.get(i), record.getWorkoutCount());
                // Counts placed records, which is the divisor when statWithWorkouts is true.
                daysWithWorkouts++;
            }
        }

        if (daysWithWorkouts < 1) {
            daysWithWorkouts = 1;
        }

        weekTotalCalories = 0;
        weekTotalDuration = 0;
        weekTotalSitUps = 0;
        weekWorkoutCount = 0;

        for (int i = 0; i < 7; i++) {
            // The integer is converted through a string to a Float of the same value, with no
            // rounding.
            sitUps.add(new BarEntry(Float.valueOf("" + sitUpsValues.get(i)), i));
            calories.add(new BarEntry(Float.valueOf(String.format(Locale.US, "%.1f", caloriesValues.get(i))), i));
            duration.add(new BarEntry(Float.valueOf(String.format(Locale.US, "%.1f", durationValues.get(i))), i));

            weekTotalCalories += caloriesValues.get(i);
            weekTotalDuration += durationValues.get(i) * 60000;
            weekTotalSitUps += sitUpsValues.get(i);
            weekWorkoutCount += countValues.get(i);
        }

        if(!statWithWorkouts){
            // When averaging over the whole period, the divisor is always seven days, including
            // days still to come this week.
            daysWithWorkouts = 7;
        }

        weekAvgCalories = weekTotalCalories / daysWithWorkouts;
        weekAvgDuration = weekTotalDuration / daysWithWorkouts;
        weekAvgSitUps = weekTotalSitUps / (double) daysWithWorkouts;

        BarDataSet barSitUpsDataSet = new BarDataSet(sitUps, getResources().getString(R.string.sit_ups));
        // Seven bars leave room for the largest value text of any period.
        barSitUpsDataSet.setValueTextSize(20f);
        barSitUpsDataSet.setColor(ContextCompat.getColor(this, R.color.statisticsBars));
        barSitUpsDataSet.setValueTextColor(ContextCompat.getColor(this, R.color.textColor));
        barSitUpsDataSet.setBarSpacePercent(35f);
        weekSitUpsSets = new ArrayList<>();
        weekSitUpsSets.add(barSitUpsDataSet);

        BarDataSet barCaloriesDataSet = new BarDataSet(calories, getResources().getString(R.string.Calories) + ": " + getResources().getString(R.string.kcal));
        barCaloriesDataSet.setValueTextSize(20f);
        barCaloriesDataSet.setColor(ContextCompat.getColor(this, R.color.statisticsBars));
        barCaloriesDataSet.setValueTextColor(ContextCompat.getColor(this, R.color.textColor));
        barCaloriesDataSet.setBarSpacePercent(35f);
        weekCaloriesSets = new ArrayList<>();
        weekCaloriesSets.add(barCaloriesDataSet);

        BarDataSet barDurationDataSet = new BarDataSet(duration, getResources().getString(R.string.Time) + ": " + getResources().getString(R.string.min));
        barDurationDataSet.setValueTextSize(20f);
        barDurationDataSet.setColor(ContextCompat.getColor(this, R.color.statisticsBars));
        barDurationDataSet.setValueTextColor(ContextCompat.getColor(this, R.color.textColor));
        barDurationDataSet.setBarSpacePercent(35f);
        weekDurationSets = new ArrayList<>();
        weekDurationSets.add(barDurationDataSet);

    }

    /**
     * Builds twelve bars for selectedYear from getMonthlyTotals, with month 1 in slot 0; a month
     * outside 1 to 12 gives an index that ArrayList.set rejects.
     */
    private void loadYearStats() {
        monthLabels = new ArrayList<>();
        monthLabels.add(getResources().getString(R.string.jan));
        monthLabels.add(getResources().getString(R.string.feb));
        monthLabels.add(getResources().getString(R.string.mar));
        monthLabels.add(getResources().getString(R.string.apr));
        monthLabels.add(getResources().getString(R.string.may));
        monthLabels.add(getResources().getString(R.string.jun));
        monthLabels.add(getResources().getString(R.string.jul));
        monthLabels.add(getResources().getString(R.string.aug));
        monthLabels.add(getResources().getString(R.string.sep));
        monthLabels.add(getResources().getString(R.string.oct));
        monthLabels.add(getResources().getString(R.string.nov));
        monthLabels.add(getResources().getString(R.string.dec));

        SitUpsDatabase db = new SitUpsDatabase(this);
        ArrayList<WorkoutRecord> yearlyData = db.getMonthlyTotals(selectedYear);
        db.close();

        ArrayList<BarEntry> sitUps = new ArrayList<>();
        ArrayList<Integer> sitUpsValues = new ArrayList<>();
        ArrayList<BarEntry> calories = new ArrayList<>();
        ArrayList<Double> caloriesValues = new ArrayList<>();
        ArrayList<BarEntry> duration = new ArrayList<>();
        ArrayList<Double> durationValues = new ArrayList<>();
        ArrayList<Integer> countValues = new ArrayList<>();

        for (int i = 0; i < 12; i++) {
            sitUpsValues.add(0);
            caloriesValues.add(0.0);
            durationValues.add(0.0);
            countValues.add(0);
        }

        int monthsWithWorkouts = 0;
        for (int i = 0; i < yearlyData.size(); i++) {
            WorkoutRecord record = yearlyData.get(i);
            double durationMinutes = record.getDuration() / 60000.0;
            sitUpsValues.set(record.getMonth() - 1, record.getSitUps());
            caloriesValues.set(record.getMonth() - 1, record.getCalories());
            durationValues.set(record.getMonth() - 1, durationMinutes);
            countValues.set(record.getMonth() - 1, record.getWorkoutCount());
            // Counts records, not distinct months; a repeated month overwrites its slot but is
            // still counted.
            monthsWithWorkouts++;
        }

        if (monthsWithWorkouts < 1) {
            monthsWithWorkouts = 1;
        }

        yearTotalCalories = 0;
        yearTotalDuration = 0;
        yearTotalSitUps = 0;
        yearWorkoutCount = 0;

        for (int i = 0; i < 12; i++) {
            sitUps.add(new BarEntry(sitUpsValues.get(i), i));
            // Unlike the other periods, these values are not rounded to one decimal;
            // Double.toString always uses '.', so Float.valueOf parses the string in any locale.
            calories.add(new BarEntry(Float.valueOf("" + caloriesValues.get(i)), i));
            duration.add(new BarEntry(Float.valueOf("" + durationValues.get(i)), i));

            yearTotalCalories += caloriesValues.get(i);
            yearTotalDuration += durationValues.get(i) * 60000;
            yearTotalSitUps += sitUpsValues.get(i);
            yearWorkoutCount += countValues.get(i);
        }

        if(!statWithWorkouts){
            // When averaging over the whole period, the divisor is always twelve months.
            monthsWithWorkouts = 12;
        }

        yearAvgCalories = yearTotalCalories / monthsWithWorkouts;
        yearAvgDuration = yearTotalDuration / monthsWithWorkouts;
        yearAvgSitUps = yearTotalSitUps / (double) monthsWithWorkouts;

        BarDataSet barSitUpsDataSet = new BarDataSet(sitUps, getResources().getString(R.string.sitUps));
        barSitUpsDataSet.setValueTextSize(14f);
        barSitUpsDataSet.setColor(ContextCompat.getColor(this, R.color.statisticsBars));
        barSitUpsDataSet.setValueTextColor(ContextCompat.getColor(this, R.color.textColor));
        barSitUpsDataSet.setBarSpacePercent(35f);
        yearSitUpsSets = new ArrayList<>();
        yearSitUpsSets.add(barSitUpsDataSet);

        BarDataSet barCaloriesDataSet = new BarDataSet(calories, getResources().getString(R.string.Calories) + ": " + getResources().getString(R.string.kcal));
        barCaloriesDataSet.setValueTextSize(14f);
        barCaloriesDataSet.setColor(ContextCompat.getColor(this, R.color.statisticsBars));
        barCaloriesDataSet.setValueTextColor(ContextCompat.getColor(this, R.color.textColor));
        barCaloriesDataSet.setBarSpacePercent(35f);
        yearCaloriesSets = new ArrayList<>();
        yearCaloriesSets.add(barCaloriesDataSet);

        BarDataSet barDurationDataSet = new BarDataSet(duration, getResources().getString(R.string.Time) + ": " + getResources().getString(R.string.min));
        barDurationDataSet.setValueTextSize(14f);
        barDurationDataSet.setColor(ContextCompat.getColor(this, R.color.statisticsBars));
        barDurationDataSet.setValueTextColor(ContextCompat.getColor(this, R.color.textColor));
        barDurationDataSet.setBarSpacePercent(35f);
        yearDurationSets = new ArrayList<>();
        yearDurationSets.add(barDurationDataSet);
    }

    /**
     * Hides a spinner by setting its width to 0 rather than changing its visibility: the month
     * period shows both spinners, the year period shows only the year, and the week and all-years
     * periods show neither.
     */
    private void updateSpinnerWidths() {
        ViewGroup.LayoutParams yearParams = yearSpinner.getLayoutParams();
        ViewGroup.LayoutParams monthParams = monthSpinner.getLayoutParams();
        if (periodType == 2) {
            yearParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            monthParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else if (periodType == 3) {
            yearParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            monthParams.width = 0;
        } else {
            yearParams.width = 0;
            monthParams.width = 0;
        }
        // The changed params are set back on each view so that the new widths take effect in the
        // layout.
        yearSpinner.setLayoutParams(yearParams);
        monthSpinner.setLayoutParams(monthParams);
    }

    /**
     * Finds the views, reads the two preferences, sets up the axes, points the spinners at today's
     * month and year and installs every listener. No statistics are loaded here; onResume does
     * that next.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advanced_graphs);

        WindowInsetsHelper insetsHelper = new WindowInsetsHelper();
        insetsHelper.applyInsets(this,findViewById(R.id.relLayAdvFirst));
        insetsHelper.setupSystemBars(this);

        // When the keys are missing, weeks start on Monday and averages cover the whole period.
        SharedPreferences option = getSharedPreferences("qA1sa2", MODE_PRIVATE);
        // Both values are read once, so a change made in settings applies only when the activity
        // is created again.
        mondayFirst = option.getBoolean("isMondayFirstDay", true);
        statWithWorkouts = option.getBoolean("isStatWithWorkouts", false);

        Button btnWeek = findViewById(R.id.btnWeek);
        Button btnMonth = findViewById(R.id.btnMonth);
        Button btnYear = findViewById(R.id.btnYear);
        Button btnAll = findViewById(R.id.btnAll);
        ImageView ivBack = findViewById(R.id.ivBack);
        ImageView ivShare = findViewById(R.id.ivShare);
        weekTabIcon = findViewById(R.id.ivWeek);
        monthTabIcon = findViewById(R.id.ivMonth);
        yearTabIcon = findViewById(R.id.ivYear);
        allTabIcon = findViewById(R.id.ivAll);
        chart = findViewById(R.id.chart);
        graphTitle = findViewById(R.id.tvAdvGraphTitle);
        avgValueText = findViewById(R.id.tvAvg);
        totalValueText = findViewById(R.id.tvTotal);

        avgLabelText = findViewById(R.id.tvAvg2);
        totalLabelText = findViewById(R.id.tvTotal2);

        durationFormatter = new DurationFormatter();

        // X labels sit below the bars in the text colour, without vertical grid lines.
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextSize(12f);
        xAxis.setTextColor(ContextCompat.getColor(this, R.color.textColor));
        xAxis.setSpaceBetweenLabels(0);
        xAxis.setDrawGridLines(false);

        YAxis yAxisLeft = chart.getAxisLeft();
        // Both y axes are disabled, so the only numbers shown are the values on the bars and the x
        // labels.
        yAxisLeft.setEnabled(false);
        yAxisLeft.setDrawGridLines(false);

        YAxis yAxisRight = chart.getAxisRight();
        yAxisRight.setEnabled(false);
        yAxisRight.setDrawGridLines(false);

        Calendar todaysDateCal = Calendar.getInstance(Locale.GERMANY);
        selectedYear = todaysDateCal.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so adding one gives the 1 to 12 range that the database
        // queries and the switch below use.
        selectedMonth = todaysDateCal.get(Calendar.MONTH) + 1;
        if (selectedMonth == 13) {
            selectedMonth = 1;
        }

        Spinner spinnerDataType = findViewById(R.id.spDataType);
        ArrayAdapter<CharSequence> adapterdataType = ArrayAdapter.createFromResource(this, R.array.statDataType, android.R.layout.simple_spinner_item);
        adapterdataType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerDataType.setAdapter(adapterdataType);
        // Maps spinner position to metric code: 0 gives sit-ups (2), 1 gives time (3) and 2 gives
        // calories (1).
        spinnerDataType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Redraws only when the position really changes, so the initial callback for
                // position 0 does nothing.
                if (previousDataTypeIndex != i) {
                    if (i == 0) {
                        metricType = 2;
                    } else if (i == 1) {
                        metricType = 3;
                    } else if (i == 2) {
                        metricType = 1;
                    }

                    updateChart();
                }
                previousDataTypeIndex = i;
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        yearSpinner = findViewById(R.id.spYear);
        ArrayAdapter<CharSequence> yearAdapter = ArrayAdapter.createFromResource(this, R.array.statSpYear, android.R.layout.simple_spinner_item);
        yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        yearSpinner.setAdapter(yearAdapter);
        yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (previousYearIndex != i) {
                    // Positions 0 to 9 map to years 2018 to 2027; any other position leaves
                    // selectedYear unchanged.
                    switch (i) {
                        case 0:
                            selectedYear = 2018;
                            break;
                        case 1:
                            selectedYear = 2019;
                            break;
                        case 2:
                            selectedYear = 2020;
                            break;
                        case 3:
                            selectedYear = 2021;
                            break;
                        case 4:
                            selectedYear = 2022;
                            break;
                        case 5:
                            selectedYear = 2023;
                            break;
                        case 6:
                            selectedYear = 2024;
                            break;
                        case 7:
                            selectedYear = 2025;
                            break;
                        case 8:
                            selectedYear = 2026;
                            break;
                        case 9:
                            selectedYear = 2027;
                            break;
                    }

                    // Month and year stats both depend on selectedYear, so both are reloaded
                    // before the redraw; the week and all-years data do not change.
                    if (yearSpinnerInitialized) {
                        loadMonthStats();
                        loadYearStats();
                        updateChart();
                    } else {
                        yearSpinnerInitialized = true;
                    }
                }
                previousYearIndex = i;
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        monthSpinner = findViewById(R.id.spMonth);
        ArrayAdapter<CharSequence> monthAdapter = ArrayAdapter.createFromResource(this, R.array.statSpMonth, android.R.layout.simple_spinner_item);
        monthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        monthSpinner.setAdapter(monthAdapter);
        monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions 0 to 11 map to months 1 to 12; unlike the year listener there is no
                // same-index check, so every callback after the first reloads.
                switch (i) {
                    case 0:
                        selectedMonth = 1;
                        break;
                    case 1:
                        selectedMonth = 2;
                        break;
                    case 2:
                        selectedMonth = 3;
                        break;
                    case 3:
                        selectedMonth = 4;
                        break;
                    case 4:
                        selectedMonth = 5;
                        break;
                    case 5:
                        selectedMonth = 6;
                        break;
                    case 6:
                        selectedMonth = 7;
                        break;
                    case 7:
                        selectedMonth = 8;
                        break;
                    case 8:
                        selectedMonth = 9;
                        break;
                    case 9:
                        selectedMonth = 10;
                        break;
                    case 10:
                        selectedMonth = 11;
                        break;
                    case 11:
                        selectedMonth = 12;
                        break;
                }

                // The first callback only sets the flag, so it neither reloads nor redraws.
                if (monthSpinnerInitialized) {
                    loadMonthStats();
                    updateChart();
                } else {
                    monthSpinnerInitialized = true;
                }
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Month m selects position m - 1; the listeners then assign the same values to
        // selectedMonth and selectedYear that were already set.
        switch (selectedMonth) {
            case 1:
                monthSpinner.setSelection(0);
                break;
            case 2:
                monthSpinner.setSelection(1);
                break;
            case 3:
                monthSpinner.setSelection(2);
                break;
            case 4:
                monthSpinner.setSelection(3);
                break;
            case 5:
                monthSpinner.setSelection(4);
                break;
            case 6:
                monthSpinner.setSelection(5);
                break;
            case 7:
                monthSpinner.setSelection(6);
                break;
            case 8:
                monthSpinner.setSelection(7);
                break;
            case 9:
                monthSpinner.setSelection(8);
                break;
            case 10:
                monthSpinner.setSelection(9);
                break;
            case 11:
                monthSpinner.setSelection(10);
                break;
            case 12:
                monthSpinner.setSelection(11);
                break;
        }

        // Year y selects position y - 2018 only for 2018 to 2027; for any other year nothing is
        // selected and selectedYear keeps the current year.
        switch (selectedYear) {
            case 2018:
                yearSpinner.setSelection(0);
                break;
            case 2019:
                yearSpinner.setSelection(1);
                break;
            case 2020:
                yearSpinner.setSelection(2);
                break;
            case 2021:
                yearSpinner.setSelection(3);
                break;
            case 2022:
                yearSpinner.setSelection(4);
                break;
            case 2023:
                yearSpinner.setSelection(5);
                break;
            case 2024:
                yearSpinner.setSelection(6);
                break;
            case 2025:
                yearSpinner.setSelection(7);
                break;
            case 2026:
                yearSpinner.setSelection(8);
                break;
            case 2027:
                yearSpinner.setSelection(9);
                break;
        }

        ivBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // On API level 27 only, portrait orientation is requested before finishing.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                finish();
            }
        });

        // Passes periodType as graphType and the active period's totals as strings; calories carry
        // one decimal here, against two on screen. The title is empty for the week, the month's
        // spinner text plus the year for a month, the year plus the Year string for a year, and
        // the Total string otherwise.
        ivShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(AdvancedGraphs.this, AdvancedGraphsShare.class);
                intent.putExtra("graphType", periodType);
                if (periodType == 1) {
                    intent.putExtra("workouts", weekWorkoutCount + "");
                    intent.putExtra("duration", durationFormatter.format(weekTotalDuration));
                    intent.putExtra("calories", String.format("%,.1f" , weekTotalCalories) + " " + getResources().getString(R.string.kcal));
                    intent.putExtra("situps", weekTotalSitUps + "");

                    intent.putExtra("title", "");
                } else if (periodType == 2) {
                    intent.putExtra("workouts", monthWorkoutCount + "");
                    intent.putExtra("duration", durationFormatter.format(monthTotalDuration));
                    intent.putExtra("calories", String.format("%,.1f" , monthTotalCalories) + " " + getResources().getString(R.string.kcal));
                    intent.putExtra("situps", monthTotalSitUps + "");

                    intent.putExtra("title", monthSpinner.getSelectedItem().toString() + " " + selectedYear);
                } else if (periodType == 3) {
                    intent.putExtra("workouts", yearWorkoutCount + "");
                    intent.putExtra("duration", durationFormatter.format(yearTotalDuration));
                    intent.putExtra("calories", String.format("%,.1f" , yearTotalCalories) + " " + getResources().getString(R.string.kcal));
                    intent.putExtra("situps", yearTotalSitUps + "");

                    intent.putExtra("title", selectedYear + " " + getResources().getString(R.string.Year));
                } else {
                    intent.putExtra("workouts", allWorkoutCount + "");
                    intent.putExtra("duration", durationFormatter.format(allTotalDuration));
                    intent.putExtra("calories", String.format("%,.1f" , allTotalCalories) + " " + getResources().getString(R.string.kcal));
                    intent.putExtra("situps", allTotalSitUps + "");

                    intent.putExtra("title", getResources().getString(R.string.Total));
                }

                startActivity(intent);
            }
        });

        // Each tab button sets periodType, gives its own icon the highlight background, clears the
        // other icons to colour 0 and redraws from the cached data without querying the database.
        btnWeek.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                periodType = 1;
                weekTabIcon.setBackgroundResource(R.color.textColor13);
                monthTabIcon.setBackgroundColor(0);
                yearTabIcon.setBackgroundColor(0);
                allTabIcon.setBackgroundColor(0);
                updateChart();
            }
        });

        btnMonth.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                periodType = 2;
                weekTabIcon.setBackgroundColor(0);
                monthTabIcon.setBackgroundResource(R.color.textColor13);
                yearTabIcon.setBackgroundColor(0);
                allTabIcon.setBackgroundColor(0);
                updateChart();
            }
        });

        btnYear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                periodType = 3;
                weekTabIcon.setBackgroundColor(0);
                monthTabIcon.setBackgroundColor(0);
                yearTabIcon.setBackgroundResource(R.color.textColor13);
                allTabIcon.setBackgroundColor(0);
                updateChart();
            }
        });

        btnAll.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                periodType = 4;
                weekTabIcon.setBackgroundColor(0);
                monthTabIcon.setBackgroundColor(0);
                yearTabIcon.setBackgroundColor(0);
                allTabIcon.setBackgroundResource(R.color.textColor13);
                updateChart();
            }
        });

    }

    /**
     * The back key does the same as the back icon, requesting portrait on API level 27 and then
     * finishing, and returns true to consume the event; every other key goes to the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                AdvancedGraphs.this.finish();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Reloads every period from the database each time the activity comes to the foreground, so
     * newly stored workouts appear, and then redraws the chart.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadStatistics();
        updateChart();
    }
}
