/*
 * Shows the current week's workouts as a seven-bar chart of calories, sit-ups or minutes, along
 * with the week's total, best day and average. Each onResume reads the week-start and averaging
 * settings. loadStatistics then pulls recent records from the database, places each in a weekday
 * slot, and builds all three bar data sets plus the nine statistic fields in one pass.
 * showStatistics renders whichever set mode selects, so the three buttons only change mode and
 * redraw, without reading the database again. loadStatistics must run before showStatistics, since
 * the data sets and labels start out null.
 */
package com.renreto.situps;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import util.WindowInsetsHelper;
import util.WorkoutRecord;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class Graphs extends AppCompatActivity{
    /**
     * Seven weekday names in chart order, shared by all three data sets as x-axis labels; rebuilt
     * on every loadStatistics so a changed week-start setting takes effect.
     */
    private ArrayList labels;
    /**
     * The data currently handed to the chart, replaced by buildChartData on every redraw.
     */
    private BarData chartData;
    private BarChart chart;
    private int mode = 1; //1-calories, 2-situps, 3-duration
    /**
     * Read from preferences in onResume; it decides both the label order and which slot today maps
     * to.
     */
    private boolean mondayFirst = true;
    /**
     * When true the average divides by the number of days that have a workout, otherwise by all
     * seven days; read in onResume.
     */
    private boolean statWithWorkouts = false;
    /**
     * Each of these three lists holds a single BarDataSet built in loadStatistics, so switching
     * mode only swaps which list goes into the chart.
     */
    private ArrayList caloriesDataSets;
    private ArrayList situpsDataSets;
    private ArrayList minutesDataSets;
    /**
     * Filled by loadStatistics from the seven daily values and only read by showStatistics.
     */
    private double caloriesBest,caloriesAvg,caloriesTotal,minutesBest,minutesAvg,minutesTotal,situpsBest,situpsAvg,situpsTotal;
    private TextView bestView, avgView, totalView, totalTitleView;
    private SharedPreferences prefs;

    /**
     * Writes the three statistics for the selected mode into their text views, then rebuilds and
     * redraws the chart from the data already loaded.
     */
    private void showStatistics() {
        if (mode == 1){
            totalView.setText(String.format("%,.1f",caloriesTotal));
            bestView.setText(String.format("%,.1f",caloriesBest));
            avgView.setText(String.format("%,.1f",caloriesAvg));
            // These calls replace the text set just above, so the views end up with one decimal
            // and no grouping separator; for example, 1234.56 shows as 1234.6. The decimal sign
            // follows the default locale.
            totalView.setText(String.format("%.1f",caloriesTotal));
            bestView.setText(String.format("%.1f",caloriesBest));
            avgView.setText(String.format("%.1f",caloriesAvg));
            totalTitleView.setText(getResources().getString(R.string.Total) + " " + getResources().getString(R.string.Calories));
        }
        else if (mode == 3){
            totalView.setText(String.format("%,.1f",minutesTotal));
            bestView.setText(String.format("%,.1f",minutesBest));
            avgView.setText(String.format("%,.1f",minutesAvg));
            totalView.setText(String.format("%.1f",minutesTotal));
            bestView.setText(String.format("%.1f",minutesBest));
            avgView.setText(String.format("%.1f",minutesAvg));
            totalTitleView.setText(getResources().getString(R.string.Total) + " " + getResources().getString(R.string.Minutes));
        }
        else if (mode == 2){
            totalView.setText(String.format("%,.1f",situpsTotal));
            bestView.setText(String.format("%,.1f",situpsBest));
            avgView.setText(String.format("%,.1f",situpsAvg));
            totalView.setText(String.format("%.1f",situpsTotal));
            bestView.setText(String.format("%.1f",situpsBest));
            avgView.setText(String.format("%.1f",situpsAvg));
            totalTitleView.setText(getResources().getString(R.string.Total) + " " + getResources().getString(R.string.sitUps));
        }
        // buildChartData must run before setData so the chart receives the set that matches the
        // new mode.
        buildChartData();
            // Pins the left axis at zero so every bar is drawn from a zero baseline.
            chart.getAxisLeft().setAxisMinValue(0);
            chart.getLegend().setEnabled(false);
            chart.setScaleEnabled(false);
            // Touch, drag, zoom and scaling are all off, so the chart is display-only.
            chart.setTouchEnabled(false);
            chart.setData(chartData);
            chart.setDrawBarShadow(false);
            chart.setDescription("");
            chart.setClickable(false);
            chart.setMaxVisibleValueCount(60);
            chart.setPinchZoom(false);
            chart.setDoubleTapToZoomEnabled(false);
            chart.setDragEnabled(false);
            chart.setDrawGridBackground(false);
            // Both axes animate over 1200 ms each time the chart is shown, including on every mode
            // switch.
            chart.animateXY(1200, 1200);
            chart.getAxisRight().setDrawLabels(false);
            // Forces the redraw with the new data and settings.
            chart.invalidate();
    }

    /**
     * Picks the data set list that matches mode; for any mode outside 1 to 3, chartData keeps its
     * previous value.
     */
    private void buildChartData() {
        if (mode==1)
            chartData = new BarData(labels,caloriesDataSets);
        else if (mode == 2)
            chartData = new BarData(labels,situpsDataSets);
        else if (mode == 3)
            chartData = new BarData(labels,minutesDataSets);
    }

    /**
     * Builds the week's bar data and statistics. A record is kept only if it falls in the current
     * week up to today. Each kept record goes to the slot of its weekday, and the per-slot values
     * feed both the bars and the total, best and average fields.
     */
    private void loadStatistics() {
        labels = new ArrayList();
        if (mondayFirst) {
            labels.add(getResources().getString(R.string.mon));
            labels.add(getResources().getString(R.string.tue));
            labels.add(getResources().getString(R.string.wen));
            labels.add(getResources().getString(R.string.thu));
            labels.add(getResources().getString(R.string.fri));
            labels.add(getResources().getString(R.string.sat));
            labels.add(getResources().getString(R.string.sun));
        }
        else {
            labels.add(getResources().getString(R.string.sun));
            labels.add(getResources().getString(R.string.mon));
            labels.add(getResources().getString(R.string.tue));
            labels.add(getResources().getString(R.string.wen));
            labels.add(getResources().getString(R.string.thu));
            labels.add(getResources().getString(R.string.fri));
            labels.add(getResources().getString(R.string.sat));
        }

        // Whole days between now and a record's midnight.
        long diffDays;

        // today holds the current time, not midnight, so a record dated today gives a gap of less
        // than one day.
        Calendar c = Calendar.getInstance(Locale.GERMANY);
        long today = c.getTimeInMillis();

        // number of days of the current week up to and including today
        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
        // Monday maps to 1 up to Sunday at 7, so in Monday-first order today's slot is
        // startDayIndex - 1.
        int startDayIndex = 0;
        switch (dayOfWeek) {
            case (Calendar.MONDAY):
                startDayIndex = 1;
                break;
            case (Calendar.TUESDAY):
                startDayIndex = 2;
                break;
            case (Calendar.WEDNESDAY):
                startDayIndex = 3;
                break;
            case (Calendar.THURSDAY):
                startDayIndex = 4;
                break;
            case (Calendar.FRIDAY):
                startDayIndex = 5;
                break;
            case (Calendar.SATURDAY):
                startDayIndex = 6;
                break;
            case (Calendar.SUNDAY):
                startDayIndex = 7;
                break;
        }
        // With Sunday first, Sunday occupies slot 0, so every other weekday moves one slot up. For
        // example, Wednesday gives 4, and today lands in slot 3; Sunday gives 1.
        if (!mondayFirst) {
            startDayIndex = startDayIndex % 7 + 1;
        }

        Calendar recCal = Calendar.getInstance(Locale.GERMANY);

        ArrayList<WorkoutRecord> recList = new ArrayList<>();
        ArrayList<Integer> recSlotList = new ArrayList<>();


        // The database is opened only for this read and closed at once; everything needed
        // afterwards is in lastRecords.
        SitUpsDatabase database = new SitUpsDatabase(this);
        ArrayList<WorkoutRecord> lastRecords = database.getLastTenDays();
        database.close();

        // Each record's date is set at midnight; months are 1-based in the record but 0-based in
        // Calendar, hence the minus one.
        for (int i = lastRecords.size()-1; i >= 0; i--) {
            recCal.set(lastRecords.get(i).getYear(),lastRecords.get(i).getMonth()-1,lastRecords.get(i).getDay(),0,0,0);

            long recTime = recCal.getTimeInMillis();
            // Integer division drops the partial day: a record from yesterday, seen at 10:00, is
            // 34 hours back and gives 1.
            diffDays = (today - recTime) / (1000 * 60 * 60 * 24);
            // Keeps only records from the current week. With startDayIndex 3 (Wednesday, Monday
            // first), gaps 0 to 2 pass and anything from last Sunday or earlier is dropped.
            if (diffDays < startDayIndex) {
                recList.add(lastRecords.get(i));
                // Today lands in slot startDayIndex - 1 and each earlier day one slot lower. On a
                // Wednesday with Monday first, a Monday record with gap 2 goes to slot 3 - 1 - 2 =
                // 0.
                recSlotList.add(startDayIndex - 1 - (int) diffDays);
            }
        }

        ArrayList sitUpsValues = new ArrayList<BarEntry>();
        ArrayList<Integer> sitUpsSumValues = new ArrayList<>();
        ArrayList calValues = new ArrayList<BarEntry>();
        ArrayList<Double> calSumValues = new ArrayList<>();
        ArrayList minValues = new ArrayList<BarEntry>();
        ArrayList<Double> minSumValues = new ArrayList<>();
        int daysCount = 0;
        // Seven zero entries, one per slot, so days without a workout still get a zero bar and add
        // nothing to the totals.
        for (int i = 0; i <= 6; i++) {
            sitUpsSumValues.add(0);
            calSumValues.add(0.0);
            minSumValues.add(0.0);
        }
        for (int i = 0; i < recList.size(); i++) {
            // Only slots 0 to 6 exist in the lists; a slot of 7 or more is skipped.
            if (recSlotList.get(i)<7) {
                // set replaces rather than adds, so if two kept records share a slot, the later
                // one in recList is what shows; daysCount rises once per kept record.
                sitUpsSumValues.set(recSlotList.get(i), recList.get(i).getSitUps());
                calSumValues.set(recSlotList.get(i), recList.get(i).getCalories());
                // Dividing by 60000 turns milliseconds into minutes; for example, 90000 becomes
                // 1.5.
                minSumValues.set(recSlotList.get(i),recList.get(i).getDuration()/60000.0);
                daysCount++;
            }
        }
        for (int i=0;i<=6;i++) {
            // The second BarEntry argument is the x index, tying each value to the label at the
            // same position.
            sitUpsValues.add(new BarEntry(Float.valueOf(sitUpsSumValues.get(i)+""), i));
            // Formatting with Locale.US always gives a dot as the decimal sign, so Float.valueOf
            // can parse it back. The round trip rounds each bar to one decimal; for example, 12.34
            // becomes 12.3.
            calValues.add(new BarEntry(Float.valueOf(String.format(Locale.US,"%.1f", calSumValues.get(i))), i));
            minValues.add(new BarEntry(Float.valueOf(String.format(Locale.US,"%.1f", minSumValues.get(i))),i));

        }
        // Keeps the divisor at least one, so an empty week gives averages of 0 instead of a
        // division by zero.
        if (daysCount<1)
            daysCount=1;
        int daysDivider = daysCount;
        // Example: 300 sit-ups on 3 workout days average 100 when statWithWorkouts is true, and
        // about 42.9 when it is false.
        if (!statWithWorkouts)
            daysDivider = 7;

        // The three data sets share bar color, value text size and bar spacing; only the values
        // and the label differ, and the label stays hidden because showStatistics disables the
        // legend.
        BarDataSet barSitUpsDataSet = new BarDataSet(sitUpsValues, getResources().getString(R.string.sit_ups));
        barSitUpsDataSet.setValueTextSize(20f);

            barSitUpsDataSet.setColor(ContextCompat.getColor(this, R.color.statisticsBars));
            barSitUpsDataSet.setValueTextColor(ContextCompat.getColor(this, R.color.textColor));

        barSitUpsDataSet.setBarSpacePercent(35f);
        situpsDataSets = new ArrayList();
        situpsDataSets.add(barSitUpsDataSet);

        BarDataSet barCaloriesDataSet = new BarDataSet(calValues, getResources().getString(R.string.Calories)+": "+getResources().getString(R.string.kcal));
        barCaloriesDataSet.setValueTextSize(20f);

            barCaloriesDataSet.setColor(ContextCompat.getColor(this, R.color.statisticsBars));
            barCaloriesDataSet.setValueTextColor(ContextCompat.getColor(this, R.color.textColor));

        barCaloriesDataSet.setBarSpacePercent(35f);
        caloriesDataSets = new ArrayList();
        caloriesDataSets.add(barCaloriesDataSet);

        BarDataSet barDurationDataSet = new BarDataSet(minValues, getResources().getString(R.string.Time)+": "+getResources().getString(R.string.min));
        barDurationDataSet.setValueTextSize(20f);

            barDurationDataSet.setColor(ContextCompat.getColor(this, R.color.statisticsBars));
            barDurationDataSet.setValueTextColor(ContextCompat.getColor(this, R.color.textColor));

        barDurationDataSet.setBarSpacePercent(35f);
        minutesDataSets = new ArrayList();
        minutesDataSets.add(barDurationDataSet);

        // Totals and best values come from the unrounded daily sums, so they can differ slightly
        // from the rounded bar labels. Best starts at slot 0 and is raised by each larger slot,
        // giving the week's highest day, or 0 for an empty week.
        caloriesBest = calSumValues.get(0);
        caloriesTotal = calSumValues.get(0)+calSumValues.get(1)+calSumValues.get(2)
                +calSumValues.get(3)+calSumValues.get(4)+calSumValues.get(5)+calSumValues.get(6);
        caloriesAvg = caloriesTotal / daysDivider;
        if (calSumValues.get(1) > caloriesBest)
            caloriesBest = calSumValues.get(1);
        if (calSumValues.get(2) > caloriesBest)
            caloriesBest = calSumValues.get(2);
        if (calSumValues.get(3) > caloriesBest)
            caloriesBest = calSumValues.get(3);
        if (calSumValues.get(4) > caloriesBest)
            caloriesBest = calSumValues.get(4);
        if (calSumValues.get(5) > caloriesBest)
            caloriesBest = calSumValues.get(5);
        if (calSumValues.get(6) > caloriesBest)
            caloriesBest = calSumValues.get(6);

        // Same computation on sit-up counts. The int sum is stored as a double, so dividing it by
        // the int divisor keeps the fraction in the average.
        situpsBest = sitUpsSumValues.get(0);
        situpsTotal = sitUpsSumValues.get(0)+sitUpsSumValues.get(1)+sitUpsSumValues.get(2)
                +sitUpsSumValues.get(3)+sitUpsSumValues.get(4)+sitUpsSumValues.get(5)+sitUpsSumValues.get(6);
        situpsAvg = situpsTotal / daysDivider;
        if (sitUpsSumValues.get(1) > situpsBest)
            situpsBest = sitUpsSumValues.get(1);
        if (sitUpsSumValues.get(2) > situpsBest)
            situpsBest = sitUpsSumValues.get(2);
        if (sitUpsSumValues.get(3) > situpsBest)
            situpsBest = sitUpsSumValues.get(3);
        if (sitUpsSumValues.get(4) > situpsBest)
            situpsBest = sitUpsSumValues.get(4);
        if (sitUpsSumValues.get(5) > situpsBest)
            situpsBest = sitUpsSumValues.get(5);
        if (sitUpsSumValues.get(6) > situpsBest)
            situpsBest = sitUpsSumValues.get(6);

        // Same computation on the minute values.
        minutesBest = minSumValues.get(0);
        minutesTotal = minSumValues.get(0)+minSumValues.get(1)+minSumValues.get(2)
                +minSumValues.get(3)+minSumValues.get(4)+minSumValues.get(5)+minSumValues.get(6);
        minutesAvg = minutesTotal / daysDivider;
        if (minSumValues.get(1) > minutesBest)
            minutesBest = minSumValues.get(1);
        if (minSumValues.get(2) > minutesBest)
            minutesBest = minSumValues.get(2);
        if (minSumValues.get(3) > minutesBest)
            minutesBest = minSumValues.get(3);
        if (minSumValues.get(4) > minutesBest)
            minutesBest = minSumValues.get(4);
        if (minSumValues.get(5) > minutesBest)
            minutesBest = minSumValues.get(5);
        if (minSumValues.get(6) > minutesBest)
            minutesBest = minSumValues.get(6);
    }


    /**
     * Sets up the layout, insets, header and chart axes once, and wires the mode buttons. Data
     * loading is left to onResume, so it repeats each time the screen returns.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_graphs);

        WindowInsetsHelper insetsHelper = new WindowInsetsHelper();
        insetsHelper.applyInsets(this,findViewById(R.id.relLayFirst));
        insetsHelper.setupSystemBars(this);


        // Preferences holding the week-start and averaging settings that onResume reads.
        prefs = getSharedPreferences("qA1sa2",MODE_PRIVATE);

        final TextView tvTitle = findViewById(R.id.tvTitle);
        final ImageView ivBack = findViewById(R.id.ivBack);
        final ImageView ivShare = findViewById(R.id.ivShare);

        tvTitle.setText(getResources().getText(R.string.Statistics));
        ivShare.setVisibility(View.GONE);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });



        final Button btnCalories = findViewById(R.id.btnCalories);
        final Button btnSitUps = findViewById(R.id.btnSitUps);
        final Button btnDuration = findViewById(R.id.btnDuration);
        final Button btnAdvanced = findViewById(R.id.btnAdvanced);

        totalView = findViewById(R.id.tvTotal);
        bestView = findViewById(R.id.tvBest);
        avgView = findViewById(R.id.tvAvg);
        totalTitleView = findViewById(R.id.tvTotalTitle);

        chart = findViewById(R.id.chart);
            // X-axis labels sit under the bars, with no vertical grid lines.
            XAxis xAxis = chart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setTextSize(12f);
            xAxis.setTextColor(ContextCompat.getColor(this, R.color.textColor));
            xAxis.setSpaceBetweenLabels(0);
            xAxis.setDrawGridLines(false);

        YAxis yAxisLeft = chart.getAxisLeft();
        // Both y-axes are turned off, so only the bars and their value labels show the scale.
        yAxisLeft.setEnabled(false);
        yAxisLeft.setDrawGridLines(false);
        YAxis yAxisRight = chart.getAxisRight();
        yAxisRight.setEnabled(false);
        yAxisRight.setDrawGridLines(false);

            btnAdvanced.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts AdvancedGraphs on top of this activity; coming back triggers
                    // onResume, which reloads the data.
                    Intent si = new Intent(Graphs.this,AdvancedGraphs.class);
                    startActivity(si);
                }
            });


        //BUTTON-CALORIES TOUCH LISTENER
        btnCalories.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each mode button sets mode, marks itself selected and resets the other two, then
                // redraws from the data already loaded.
                mode = 1;
                btnCalories.setBackgroundResource(R.drawable.button_statistics_selected);
                btnCalories.setTextColor(ContextCompat.getColor(Graphs.this, R.color.statisticsBtnTextSelected));
                btnDuration.setBackgroundResource(R.drawable.button_statistics);
                btnDuration.setTextColor(ContextCompat.getColor(Graphs.this, R.color.statisticsBtnText));
                btnSitUps.setBackgroundResource(R.drawable.button_statistics);
                btnSitUps.setTextColor(ContextCompat.getColor(Graphs.this,R.color.statisticsBtnText));
                showStatistics();
            }
        });

        //BUTTON-DURATION TOUCH LISTENER
        btnDuration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mode = 3;
                btnCalories.setBackgroundResource(R.drawable.button_statistics);
                btnCalories.setTextColor(ContextCompat.getColor(Graphs.this, R.color.statisticsBtnText));
                btnDuration.setBackgroundResource(R.drawable.button_statistics_selected);
                btnDuration.setTextColor(ContextCompat.getColor(Graphs.this, R.color.statisticsBtnTextSelected));
                btnSitUps.setBackgroundResource(R.drawable.button_statistics);
                btnSitUps.setTextColor(ContextCompat.getColor(Graphs.this,R.color.statisticsBtnText));
                showStatistics();
            }
        });


        //BUTTON-SITUPS TOUCH LISTENER
        btnSitUps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mode = 2;
                btnCalories.setBackgroundResource(R.drawable.button_statistics);
                btnCalories.setTextColor(ContextCompat.getColor(Graphs.this,R.color.statisticsBtnText));
                btnDuration.setBackgroundResource(R.drawable.button_statistics);
                btnDuration.setTextColor(ContextCompat.getColor(Graphs.this, R.color.statisticsBtnText));
                btnSitUps.setBackgroundResource(R.drawable.button_statistics_selected);
                btnSitUps.setTextColor(ContextCompat.getColor(Graphs.this, R.color.statisticsBtnTextSelected));
                showStatistics();
            }
        });

    }


    /**
     * Reads both settings fresh each time, so a change made on another screen applies on return,
     * then reloads and redraws. This also runs right after onCreate, so the first chart is built
     * here.
     */
    @Override
    public void onResume() {
        super.onResume();

        mondayFirst = prefs.getBoolean("isMondayFirstDay",true);
        statWithWorkouts = prefs.getBoolean("isStatWithWorkouts",false);

        loadStatistics();
        showStatistics();
    }
}
