/*
 * Shows progress through a program of 30 steps, counted by the stored trainingNumber: steps left,
 * a percent bar, which days of the current week had a workout against the weekly target, and an
 * advice line. While needsReload is set, each resume reads the week-start and weekly-target
 * settings and recounts this week's workouts into completedThisWeek. It then relabels the day
 * columns and calls updateProgress, which reads that count. The settings dialog can reset
 * trainingNumber or change the target and redraws the progress at once. The start button flags
 * every screen to reload before opening the workout.
 */
package com.renreto.situps;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import util.WorkoutRecord;

public class PlanFragment extends Fragment {

    private ProgressBar progressBar;
    private TextView daysLeftText, percentText, adviceText, targetText;
    private TextView dayLabel1, dayLabel2, dayLabel3, dayLabel4, dayLabel5, dayLabel6, dayLabel7;
    private Context context;
    /**
     * daysRemaining is 30 minus trainingNumber, never below 0, and is set by updateProgress for
     * the start button to check. workoutDaysPerWeek is the weekly target; the dialog stores 1 to 7
     * and the default is 3.
     */
    private int daysRemaining, workoutDaysPerWeek;
    /**
     * True puts Monday in label 1 and Sunday in label 7, false puts Sunday first; it is reread
     * from settings on each reload.
     */
    private boolean mondayFirst = true;
    /**
     * Number of workout records found in the current week by highlightTrainedDays; updateProgress
     * shows it against the target.
     */
    private int completedThisWeek = 0;
    private AlertDialog dialog;
    private SharedPreferences prefs;

    /**
     * Other fragments set this before starting a workout, and a new view sets it, so the screen is
     * recomputed once on the next resume and then cleared.
     */
    static boolean needsReload = true;
    @Override
    public void onResume() {
        super.onResume();
        // Order matters: highlightTrainedDays sets completedThisWeek, which updateProgress then
        // prints and compares with the target.
        if(needsReload) {
            // get settings
            mondayFirst = prefs.getBoolean("isMondayFirstDay", true);
            workoutDaysPerWeek = prefs.getInt("numberOfWorkoutDays", 3);

            highlightTrainedDays();
            setDayLabels();
            updateProgress();
            // Cleared only after the full redraw, so later resumes skip the database until some
            // screen sets the flag again.
            needsReload = false;
        }
    }

    /**
     * Spinner positions are the weekly target minus one: a stored 3 gives index 2, and OK saves
     * only when the selected index differs from this one.
     */
    private int originalDaysIndex;
    private int selectedDaysIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_plan, container, false);
        // The new views are still empty, so they are filled on the next resume.
        needsReload = true;
        context = getActivity();
        Button startProgram = v.findViewById(R.id.btnStartProgram);
        ImageButton ibSettings = v.findViewById(R.id.ibSettings);
        progressBar = v.findViewById(R.id.pbProgress);
        daysLeftText = v.findViewById(R.id.tvDaysLeft);
        percentText = v.findViewById(R.id.tvPerc);
        dayLabel1 = v.findViewById(R.id.tv1);
        dayLabel2 = v.findViewById(R.id.tv2);
        dayLabel3 = v.findViewById(R.id.tv3);
        dayLabel4 = v.findViewById(R.id.tv4);
        dayLabel5 = v.findViewById(R.id.tv5);
        dayLabel6 = v.findViewById(R.id.tv6);
        dayLabel7 = v.findViewById(R.id.tv7);
        targetText = v.findViewById(R.id.tvTarget);
        adviceText = v.findViewById(R.id.tvAdvice);
        // SRC_IN takes the workout color and keeps the drawable's alpha, so only the shape of the
        // progress part is tinted.
        progressBar.getProgressDrawable().setColorFilter(ContextCompat.getColor(context, R.color.workoutProgressColor), PorterDuff.Mode.SRC_IN);
        // Same preferences file that PractiseFragment opens; here it holds trainingNumber,
        // numberOfWorkoutDays and isMondayFirstDay.
        prefs = context.getSharedPreferences("qA1sa2", Context.MODE_PRIVATE);

        startProgram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // daysRemaining comes from the last updateProgress; at 0 the program is over and
                // only a message is shown.
                if(daysRemaining > 0) {
                    // A workout changes the stored results, so this screen and the two others
                    // recompute when next resumed.
                    needsReload = true;
                    PractiseFragment.needsReload = true;
                    HomeFragment.reloadNeeded = true;
                    Intent i = new Intent(context, WorkoutPlan.class);
                    startActivity(i);
                }
                else {
                    Toast.makeText(context,  getResources().getString(R.string.ProgramFinished), Toast.LENGTH_LONG).show();
                }
            }
        });
        ibSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showChangePlanDialog();
            }
        }
        );

        return v;
    }

    /**
     * Paints the day columns of workouts in the current week. todayAdjusted is today's 1-based
     * position in the week, and a record counts when the whole days between its midnight and now
     * are fewer than that. Example with Monday first on Wednesday at 15:00: the position is 3;
     * Monday's record lies 2 days and 15 hours back, truncated to 2, so it counts; last Sunday's
     * gives 3 and does not.
     */
    private void highlightTrainedDays() {
        Calendar currentDate = Calendar.getInstance(Locale.GERMANY);
        long currentTimeInMillis = currentDate.getTimeInMillis();

        int today = currentDate.get(Calendar.DAY_OF_WEEK);
        int todayAdjusted = 1;
        switch (today) {
            case Calendar.MONDAY: todayAdjusted = 1; break;
            case Calendar.TUESDAY: todayAdjusted = 2; break;
            case Calendar.WEDNESDAY: todayAdjusted = 3; break;
            case Calendar.THURSDAY: todayAdjusted = 4; break;
            case Calendar.FRIDAY: todayAdjusted = 5; break;
            case Calendar.SATURDAY: todayAdjusted = 6; break;
            case Calendar.SUNDAY: todayAdjusted = 7; break;
        }
        if(!mondayFirst) {
            // Sunday first shifts each position by one: Sunday 7 becomes 1, Monday 1 becomes 2,
            // Saturday 6 becomes 7.
            todayAdjusted = todayAdjusted % 7 + 1;
        }

        Calendar tempCal = Calendar.getInstance(Locale.GERMANY);
        List<WorkoutRecord> lastWorkouts = new ArrayList<>();
        SitUpsDatabase db = new SitUpsDatabase(context);
        ArrayList<WorkoutRecord> lastTenDays = db.getLastTenDays();
        db.close();

        for(int i = lastTenDays.size()-1; i >=0; i--) {
            // Months are stored from 1 while Calendar months start at 0, hence the minus one; the
            // time is set to midnight of that day.
            tempCal.set(lastTenDays.get(i).getYear(), lastTenDays.get(i).getMonth() - 1, lastTenDays.get(i).getDay(), 0, 0, 0);
            long milliseconds = currentTimeInMillis - tempCal.getTimeInMillis();
            // Integer division truncates, so a partial day counts as none.
            int days = (int)(milliseconds / (1000*60*60*24));
            //check if the workout is within the current week (based on setting)
            if (days < todayAdjusted) {
                lastWorkouts.add(lastTenDays.get(i));
            }
        }

        // Counts records, not distinct days, so two workouts on one day add 2 to the weekly count.
        // The highlights of an earlier count are cleared first.
        for (TextView label : new TextView[]{dayLabel1, dayLabel2, dayLabel3, dayLabel4, dayLabel5, dayLabel6, dayLabel7}) label.setBackground(null);
        completedThisWeek = 0;
        for(int i = 0; i < lastWorkouts.size(); i++) {
            tempCal.set(lastWorkouts.get(i).getYear(), lastWorkouts.get(i).getMonth() - 1, lastWorkouts.get(i).getDay(), 0, 0 , 0);
            int dow = tempCal.get(Calendar.DAY_OF_WEEK);
            highlightDay(dow);
            completedThisWeek++;
        }
    }

    /**
     * Maps a Calendar DAY_OF_WEEK (Sunday 1 to Saturday 7) to the column that setDayLabels uses
     * for that day. With Monday first it subtracts one and wraps 0 to 7, so Monday 2 goes to label
     * 1 and Sunday 1 to label 7. With Sunday first the value is used as is.
     */
    private void highlightDay(int d) {
        if(mondayFirst) {d--; if(d == 0) {d= 7;}}
        TextView t = dayLabel1;
        switch(d) {
            case 1: t = dayLabel1;
                break;
            case 2: t = dayLabel2;
                break;
            case 3: t = dayLabel3;
                break;
            case 4: t = dayLabel4;
                break;
            case 5: t = dayLabel5;
                break;
            case 6: t = dayLabel6;
                break;
            case 7: t = dayLabel7;
                break;
            // Values outside 1..7 highlight nothing. Labels are only set green here;
            // highlightTrainedDays clears them.
            default: return;
        }
        t.setBackgroundColor(ContextCompat.getColor(context, R.color.greenWeekDay));
    }

    /**
     * Confirms a reset. OK writes trainingNumber 0 with commit, which saves synchronously, then
     * redraws the progress; needsReload makes the next resume redo the full refresh. Cancel only
     * closes the dialog.
     */
    private void showRestartDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(R.mipmap.ic_warning_black_24dp);
        builder.setTitle(context.getResources().getString(R.string.restartPlan));

        builder.setMessage(context.getResources().getString(R.string.restartPlanText));
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                needsReload = true;
                prefs.edit().putInt("trainingNumber", 0).commit();
                updateProgress();
            }
        });
        builder.show();
    }

    /**
     * Redraws the text and bar from trainingNumber, completedThisWeek and workoutDaysPerWeek
     * without recounting the week. Example: trainingNumber 12 gives 18 days left, progress 12 of
     * 30 and 40.0 %.
     */
    private void updateProgress() {
        //sunday is 1 for Calendar. Therefore, checking if sunday is the last day of week
        int today = Calendar.getInstance(Locale.GERMANY).get(Calendar.DAY_OF_WEEK);

        // today becomes 1 only on the last day of the week: Sunday with Monday first, Saturday
        // with Sunday first; otherwise it is 0.
        if(today == Calendar.SATURDAY && !mondayFirst || today == Calendar.SUNDAY && mondayFirst) {
            today = 1;
        } else {
            today = 0;
        }


        int trainingNumber = prefs.getInt("trainingNumber", 0);
        daysRemaining = 30 - trainingNumber;
        if (daysRemaining < 0) {
            daysRemaining = 0;
        }
        // Three texts: DONE at 0, the singular form at exactly 1, the plural otherwise.
        if(daysRemaining == 0) {
            daysLeftText.setText(context.getResources().getString(R.string.DONE));
        }
        else if (daysRemaining == 1) {
            daysLeftText.setText(daysRemaining + " " + context.getResources().getString(R.string.dayLeft));
        } else {
            daysLeftText.setText(daysRemaining + " " + context.getResources().getString(R.string.daysLeft));
        }
        progressBar.setMax(30);
        progressBar.setProgress(trainingNumber);
        // %,.1f formats in the default locale with one decimal and grouping; 7 gives 23.3 %.
        percentText.setText(String.format("%,.1f", trainingNumber / 30.0 * 100.0) + " %");

        targetText.setText(completedThisWeek + " / " + workoutDaysPerWeek);
        // Meeting the weekly target takes precedence; otherwise a fresh program, the last day of
        // the week and a started program are checked in that order.
        if (completedThisWeek == workoutDaysPerWeek) {
            adviceText.setText(getResources().getString(R.string.Message3));
        } else {
            if (trainingNumber == 0) {
                adviceText.setText(getResources().getString(R.string.Message1));
            } else if (today == 1) {
                adviceText.setText(getResources().getString(R.string.Message2));
            } else if (trainingNumber > 0) {
                adviceText.setText(getResources().getString(R.string.Message4));
            }
        }
    }

    /**
     * The column order here must match the mapping in highlightDay.
     */
    private void setDayLabels() {
        if(mondayFirst) {
            dayLabel1.setText(getResources().getString(R.string.mon));
            dayLabel2.setText(getResources().getString(R.string.tue));
            dayLabel3.setText(getResources().getString(R.string.wen));
            dayLabel4.setText(getResources().getString(R.string.thu));
            dayLabel5.setText(getResources().getString(R.string.fri));
            dayLabel6.setText(getResources().getString(R.string.sat));
            dayLabel7.setText(getResources().getString(R.string.sun));
        } else {
            dayLabel1.setText(getResources().getString(R.string.sun));
            dayLabel2.setText(getResources().getString(R.string.mon));
            dayLabel3.setText(getResources().getString(R.string.tue));
            dayLabel4.setText(getResources().getString(R.string.wen));
            dayLabel5.setText(getResources().getString(R.string.thu));
            dayLabel6.setText(getResources().getString(R.string.fri));
            dayLabel7.setText(getResources().getString(R.string.sat));

        }
    }

    /**
     * Builds the plan dialog with a spinner for the weekly target, a restart link and a link to
     * TrainingDayList. Each listener reaches the dialog through the dialog field, which create
     * sets before any click can happen.
     */
    private void showChangePlanDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View upperLayout =  inflater.inflate(R.layout.change_plan_layout, null);
        builder.setView(upperLayout);

        Button btnOK = upperLayout.findViewById(R.id.btnOK);
        TextView tvRestart = upperLayout.findViewById(R.id.tvRestartPlan);
        TextView tvChangeTime = upperLayout.findViewById(R.id.tvAdjustPlan);
        Spinner spWorkoutDays = upperLayout.findViewById(R.id.spNumbTrainingDays);

        List<String> items = new ArrayList<>();
        items.add("1 " + getResources().getString(R.string.Day));
        items.add("2 " + getResources().getString(R.string.Days));
        items.add("3 " + getResources().getString(R.string.Days));
        items.add("4 " + getResources().getString(R.string.Days));
        items.add("5 " + getResources().getString(R.string.Days));
        items.add("6 " + getResources().getString(R.string.Days));
        items.add("7 " + getResources().getString(R.string.Days));

        ArrayAdapter<String> adapter;
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spWorkoutDays.setAdapter(adapter);
        // Reread so the spinner starts at the stored target; the default 3 selects position 2.
        workoutDaysPerWeek = prefs.getInt("numberOfWorkoutDays", 3);
        originalDaysIndex = workoutDaysPerWeek - 1;
        selectedDaysIndex = originalDaysIndex;
        spWorkoutDays.setSelection(originalDaysIndex);

        tvRestart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRestartDialog();
                dialog.dismiss();
            }
        });

        tvChangeTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                needsReload = true;
                Intent i = new Intent(context, TrainingDayList.class);
                startActivity(i);
            }
        });

        spWorkoutDays.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                selectedDaysIndex = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An unchanged choice writes nothing. A new target is saved with apply and shown
                // against the current weekly count.
                if(originalDaysIndex != selectedDaysIndex) {
                    workoutDaysPerWeek = selectedDaysIndex + 1;
                    prefs.edit().putInt("numberOfWorkoutDays", workoutDaysPerWeek).apply();
                    updateProgress();
                }
                dialog.dismiss();
            }
        });
        dialog = builder.create();
        dialog.show();
    }
}
