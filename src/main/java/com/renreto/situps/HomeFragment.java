/*
 * Builds the home screen's summary of sit-up workouts: overall totals, personal bests, the three
 * latest workouts, this week's totals, the stored BMI and progress toward two tiered challenges.
 * onCreateView inflates the layout, keeps references to the views, and wires the "show more" links
 * and the history rows to other activities. onResume does a load only while the static
 * reloadNeeded flag is set. The load runs on a background thread that reads SitUpsDatabase and
 * SharedPreferences into instance fields, then posts a Runnable to the main looper that copies
 * those fields into the views. The history row click handlers read the recentId fields that this
 * load fills, so rows do nothing until a load has stored real ids.
 */
package com.renreto.situps;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import util.DurationFormatter;
import util.WorkoutRecord;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class HomeFragment extends Fragment {
    /**
     * Opened in onCreateView and read in onResume for the week-start flag and the BMI, so onResume
     * relies on onCreateView having run first.
     */
    private SharedPreferences prefs;
    private DurationFormatter timeFormatter;
    /**
     * The hosting activity, taken in onCreateView; the click handlers, the database helper, the
     * date format and the resource lookups in the loader all use it.
     */
    private Context context;
    /**
     * Shared by every instance. Only when this is true does onResume reload from the database. It
     * is cleared right after the loader thread starts, not when the thread finishes, so other
     * screens must set it back to true after changing stored data. A new view sets it too.
     */
    static boolean reloadNeeded = true;
    private TextView overallNumbOfWorkoutsText, overallSitUpsText, overallCaloriesText, bmiText;
    private TextView recordDurationText, recordSitUpsText, recordCaloriesText, challengeTitleText1, challengeTitleText2;
    private TextView sitUpsStatText, caloriesStatText, durationStatText, challengeProgressText1, challengeProgressText2;
    private TextView sitUpsText1, sitUpsText2, sitUpsText3, durationText1, durationText2, durationText3, dateText1, dateText2, dateText3;
    private ImageView challengeIcon1, challengeIcon2;
    private ProgressBar challengeBar1, challengeBar2;
    /**
     * Written by the loader thread and read by the posted Runnable and the click handlers; a
     * recentId of 0 marks a history slot with no workout.
     */
    private int overallSitUpsVal, recordSitUpsVal, sitUpsStatVal, recentId1, recentId2, recentId3;
    private int sitUps1, sitUps2, sitUps3, overallNumbOfWorkoutVal;
    private double totalCaloriesVal, recordDurationVal, recordCaloriesVal, caloriesStatVal, durationStatVal;
    /**
     * Start values match the placeholders the loader resets the slots to before filling them, so
     * an empty slot looks the same before and after a load.
     */
    private String date1 = "--/--/----", date2="--/--/----", date3="--/--/----";
    private double durationD1 = 0.0, durationD2 = 0, durationD3 = 0.0, bmiVal;
    private String durationString1 = "00:00:00", durationString2 = "00:00:00", durationString3 = "00:00:00";

    @Override
    public void onCreate(Bundle SavedInstanceState) {
        super.onCreate(SavedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle SavedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        // The new views are still empty, so they are filled on the next resume.
        reloadNeeded = true;

        context = getActivity();
        // onResume reads isMondayFirstDay and BMI from this file; when a key is missing it falls
        // back to a Monday week start and a BMI of 0.0.
        prefs = context.getSharedPreferences("qA1sa2", Context.MODE_PRIVATE);
        timeFormatter = new DurationFormatter();

        TextView tvShowMoreOverall = rootView.findViewById(R.id.tvShowMoreOverall);
        TextView tvShowMoreRecords = rootView.findViewById(R.id.tvShowMoreRecords);
        TextView tvShowMoreHistory = rootView.findViewById(R.id.tvShowMoreHistory);
        TextView tvShowMoreStatistics = rootView.findViewById(R.id.tvShowMoreStatistics);
        TextView tvShowMoreChallenges = rootView.findViewById(R.id.tvShowMoreChallenges);
        TextView tvShowMoreBMI = rootView.findViewById(R.id.tvShowMoreBMI);
        RelativeLayout relLayHis1 = rootView.findViewById(R.id.relLayHis1);
        RelativeLayout relLayHis2 = rootView.findViewById(R.id.relLayHis2);
        RelativeLayout relLayHis3 = rootView.findViewById(R.id.relLayHis3);

        challengeTitleText1 = rootView.findViewById(R.id.tvTitle1);
        challengeTitleText2 = rootView.findViewById(R.id.tvTitle2);
        challengeProgressText1 = rootView.findViewById(R.id.tvProgress1);
        challengeProgressText2 = rootView.findViewById(R.id.tvProgress2);
        challengeIcon1 = rootView.findViewById(R.id.ivChallenges1);
        challengeIcon2 = rootView.findViewById(R.id.ivChallenges2);
        challengeBar1 = rootView.findViewById(R.id.pbChallenges1);
        challengeBar2 = rootView.findViewById(R.id.pbChallenges2);

        bmiText = rootView.findViewById(R.id.tvBMI);
        overallNumbOfWorkoutsText = rootView.findViewById(R.id.tvOverallNumbOfWorkouts);
        overallSitUpsText = rootView.findViewById(R.id.tvOverallSitUps);
        overallCaloriesText = rootView.findViewById(R.id.tvOverallCalories);
        recordDurationText = rootView.findViewById(R.id.tvRecordDuration);
        recordSitUpsText = rootView.findViewById(R.id.tvRecordSitUps);
        recordCaloriesText = rootView.findViewById(R.id.tvRecordCalories);
        sitUpsStatText = rootView.findViewById(R.id.tvSitUpsStat);
        caloriesStatText = rootView.findViewById(R.id.tvCaloriesStat);
        durationStatText = rootView.findViewById(R.id.tvDurationStat);
        sitUpsText1 = rootView.findViewById(R.id.tvSitUps1);
        sitUpsText2 = rootView.findViewById(R.id.tvSitUps2);
        sitUpsText3 = rootView.findViewById(R.id.tvSitUps3);
        durationText1 = rootView.findViewById(R.id.tvDuration1);
        durationText2 = rootView.findViewById(R.id.tvDuration2);
        durationText3 = rootView.findViewById(R.id.tvDuration3);
        dateText1 = rootView.findViewById(R.id.tvDate1);
        dateText2 = rootView.findViewById(R.id.tvDate2);
        dateText3 = rootView.findViewById(R.id.tvDate3);
        // SRC_IN keeps the shape of each bar's progress drawable and fills it with the blueNumbers
        // colour.
        challengeBar1.getProgressDrawable().setColorFilter(ContextCompat.getColor(context, R.color.blueNumbers), PorterDuff.Mode.SRC_IN);
        challengeBar2.getProgressDrawable().setColorFilter(ContextCompat.getColor(context, R.color.blueNumbers), PorterDuff.Mode.SRC_IN);


        // Each "show more" link starts its detail activity with no extras; only the BMI link below
        // also touches reload flags.
        tvShowMoreOverall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, Overall.class);
                startActivity(i);
            }
        });
        tvShowMoreRecords.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, Record.class);
                startActivity(i);
            }
        });
        tvShowMoreHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, History.class);
                startActivity(i);
            }
        });
        tvShowMoreStatistics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, Graphs.class);
                startActivity(i);
            }
        });
        tvShowMoreChallenges.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, Challenges.class);
                startActivity(i);
            }
        });
        tvShowMoreBMI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, BMI.class);
                startActivity(i);
                // The flags are set as the BMI activity starts, so when the user comes back this
                // fragment's onResume sees reloadNeeded and reads the BMI again. PlanFragment and
                // PractiseFragment get their own flags set at the same time.
                PlanFragment.needsReload = true;
                PractiseFragment.needsReload = true;
                HomeFragment.reloadNeeded = true;
            }
        });
        relLayHis1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // recentId1 stays 0 until a load finds a first workout, so a tap on an empty row
                // does nothing; otherwise Report receives the workout id as the "id" extra.
                if(recentId1 > 0) {
                    Intent i = new Intent(context, Report.class);
                    i.putExtra("id", recentId1);
                    startActivity(i);
                }
            }
        });
        relLayHis2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same rule as the first row: 0 means the second slot is empty.
                if(recentId2 > 0) {
                    Intent i =  new Intent(context, Report.class);
                    i.putExtra("id", recentId2);
                    startActivity(i);
                }
            }
        });
        relLayHis3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same rule as the first row: 0 means the third slot is empty.
                if(recentId3 > 0) {
                    Intent i =  new Intent(context, Report.class);
                    i.putExtra("id", recentId3);
                    startActivity(i);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read on the main thread before the loader starts, and captured by the thread as an
        // effectively final local.
        boolean isMondayFirstDay = prefs.getBoolean("isMondayFirstDay", true);

        // When the flag is false the views keep whatever the last load wrote into them.
        if(reloadNeeded) {
            new Thread(){
                public void run(){
                    // The locale sets week rules only; the time zone stays the device default, and
                    // the switch below maps weekdays itself instead of relying on the calendar's
                    // first day.
                    Calendar sCalendar = Calendar.getInstance(Locale.GERMANY);
                    // Uses the user's system date format, so the slot dates follow the device
                    // setting rather than the placeholder's dd/mm/yyyy shape.
                    DateFormat sdf = android.text.format.DateFormat.getDateFormat(context);
                    SitUpsDatabase db = new SitUpsDatabase(context);
                    // worObj is reused for each query, and only the one field each query is meant
                    // to answer is read from its record.
                    WorkoutRecord worObj = db.getOverallTotals();
                    totalCaloriesVal = worObj.getCalories();
                    overallNumbOfWorkoutVal = worObj.getWorkoutCount();
                    overallSitUpsVal = worObj.getSitUps();
                    worObj = db.getBestSitUpsRecord();
                    recordSitUpsVal = worObj.getSitUps();
                    worObj = db.getBestTimeRecord();
                    recordDurationVal = worObj.getDuration();
                    worObj = db.getBestCaloriesRecord();
                    recordCaloriesVal = worObj.getCalories();

                    ArrayList<WorkoutRecord> history = db.getLastThreeWorkouts();

                    // Index 0 fills the first slot, 1 the second, anything else the third. With
                    // fewer than three workouts, the unused slots show the placeholder strings and
                    // zeros they are reset to here.
                    recentId1 = recentId2 = recentId3 = sitUps1 = sitUps2 = sitUps3 = 0;
                    date1 = date2 = date3 = "--/--/----";
                    durationString1 = durationString2 = durationString3 = "00:00:00";
                    for (int c = 0; c < history.size(); c++) {
                        // Stored months are 1-based while Calendar months are 0-based, hence the
                        // -1. The time of day stays at the current time, which the date format
                        // does not show.
                        sCalendar.set(history.get(c).getYear(), history.get(c).getMonth() - 1, history.get(c).getDay());
                        if (c == 0) {
                            recentId1 = history.get(c).getId();
                            date1 = sdf.format(sCalendar.getTime());
                            durationD1 = history.get(c).getDuration();
                            // Formatted on the loader thread so the Runnable only has to set text.
                            durationString1 = timeFormatter.format(durationD1);
                            sitUps1 = history.get(c).getSitUps();
                        } else if (c == 1) {
                            recentId2 = history.get(c).getId();
                            date2 = sdf.format(sCalendar.getTime());
                            durationD2 = history.get(c).getDuration();
                            durationString2 = timeFormatter.format(durationD2);
                            sitUps2 = history.get(c).getSitUps();
                        } else {
                            recentId3 = history.get(c).getId();
                            date3 = sdf.format(sCalendar.getTime());
                            durationD3 = history.get(c).getDuration();
                            durationString3 = timeFormatter.format(durationD3);
                            sitUps3 = history.get(c).getSitUps();
                        }
                    }


                    Calendar today = Calendar.getInstance(Locale.GERMANY);
                    // dateInMillis includes the current time of day, while each workout is set to
                    // midnight, so the day gap below is floored. Example: at 15:00 today,
                    // yesterday at 00:00 is 39 hours back, and 39 / 24 gives 1.
                    long dateInMillis = today.getTimeInMillis();

                    // Number of days of the current week so far, counting from Monday
                    int daysThisWeek = 1;
                    // Any DAY_OF_WEEK value is one of the seven cases, so the initial 1 is always
                    // replaced.
                    switch (today.get(Calendar.DAY_OF_WEEK)) {
                        case Calendar.MONDAY: {
                            daysThisWeek = 1;
                            break;
                        }
                        case Calendar.TUESDAY: {
                            daysThisWeek = 2;
                            break;
                        }
                        case Calendar.WEDNESDAY: {
                            daysThisWeek = 3;
                            break;
                        }
                        case Calendar.THURSDAY: {
                            daysThisWeek = 4;
                            break;
                        }
                        case Calendar.FRIDAY: {
                            daysThisWeek = 5;
                            break;
                        }
                        case Calendar.SATURDAY: {
                            daysThisWeek = 6;
                            break;
                        }
                        case Calendar.SUNDAY: {
                            daysThisWeek = 7;
                            break;
                        }
                    }

                    // A week that starts on Sunday adds one day, except on Sunday, its first day.
                    if(!isMondayFirstDay) {
                        // Example: Tuesday gives 2 % 7 + 1 = 3 days (Sunday, Monday, Tuesday);
                        // Sunday gives 7 % 7 + 1 = 1.
                        daysThisWeek = daysThisWeek % 7 + 1;
                    }


                    // The query can return up to ten days, which covers any seven-day week; the
                    // filter below drops the days before the week start.
                    ArrayList<WorkoutRecord> lastTenDays = db.getLastTenDays();
                    // Reset because these fields still hold the sums from the previous load.
                    sitUpsStatVal = 0;
                    durationStatVal = 0.0;
                    caloriesStatVal = 0.0;

                    // Walks the list from its end; the order does not change the sums.
                    for(int c = lastTenDays.size()-1; c >= 0 ; c--) {
                        today.set(lastTenDays.get(c).getYear(), lastTenDays.get(c).getMonth() - 1,
                                lastTenDays.get(c).getDay(), 0, 0, 0);
                        long workoutDateInMillis = today.getTimeInMillis();


                        // Integer division by the milliseconds in one day truncates, so any
                        // workout earlier today has a gap of 0.
                        long daysBetween = (dateInMillis - workoutDateInMillis) / (24*60*60*1000);
                        // Keeps only workouts inside the current week. On a Wednesday with a
                        // Monday start, daysThisWeek is 3, so day gaps 0, 1 and 2 count and last
                        // Tuesday (gap 8) does not.
                        if (daysBetween < daysThisWeek) {
                            sitUpsStatVal += lastTenDays.get(c).getSitUps();
                            caloriesStatVal += lastTenDays.get(c).getCalories();
                            durationStatVal += lastTenDays.get(c).getDuration();
                        }
                    }
                    // The BMI is kept as the raw long bits of a double. With no stored key, the
                    // default decodes back to 0.0, which the display treats as "no BMI".
                    bmiVal = Double.longBitsToDouble(prefs.getLong("BMI", Double.doubleToLongBits(0.0)));




                    // Closed before posting, because every value the Runnable needs has already
                    // been copied into fields.
                    db.close();
                    try {
                        // Views may only be changed on the main thread, so the results are handed
                        // to it through a Handler on the main looper. The Runnable runs later,
                        // after this thread has written all the fields it reads.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // %,.1f groups thousands and keeps one decimal, e.g. 1234.56
                                // becomes 1,234.6 under an English default locale.
                                overallCaloriesText.setText(String.format("%,.1f",
                                        totalCaloriesVal));
                                // Concatenating with "" turns the int into text; passing an int
                                // alone to setText would be taken as a string resource id.
                                overallNumbOfWorkoutsText.setText("" + overallNumbOfWorkoutVal);
                                overallSitUpsText.setText("" + overallSitUpsVal);
                                recordCaloriesText.setText(String.format("%,.1f", recordCaloriesVal));
                                // The best duration is formatted here, on the main thread, unlike
                                // the history durations.
                                recordDurationText.setText(timeFormatter.format(recordDurationVal));
                                recordSitUpsText.setText("" + recordSitUpsVal);
                                sitUpsStatText.setText("" + sitUpsStatVal);
                                caloriesStatText.setText(String.format("%,.1f", caloriesStatVal));
                                durationStatText.setText(timeFormatter.format(durationStatVal));
                                sitUpsText1.setText("" + sitUps1);
                                sitUpsText2.setText("" + sitUps2);
                                sitUpsText3.setText("" + sitUps3);
                                durationText1.setText(durationString1);
                                durationText2.setText(durationString2);
                                durationText3.setText(durationString3);
                                dateText1.setText(date1);
                                dateText2.setText(date2);
                                dateText3.setText(date3);

                                // An exact 0 is the marker for no stored BMI, from the preferences
                                // default.
                                if(bmiVal == 0) {
                                    bmiText.setText("BMI = --");
                                } else {
                                    // One decimal, e.g. 22.857 is shown as BMI = 22.9.
                                    bmiText.setText("BMI = " + String.format("%.1f", bmiVal));
                                }

                                // Shows the first tier the overall total has not yet reached: 100,
                                // 500, 2000, then 5000. Example: 750 sit-ups is not under 500 but
                                // is under 2000, so the bar shows 750 of 2000.
                                if (overallSitUpsVal < 100) {
                                    challengeTitleText1.setText(context.getResources()
                                            .getString(R.string.Make_100_sit_ups));
                                    challengeProgressText1.setText(overallSitUpsVal + " / " + 100);
                                    challengeBar1.setMax(100);
                                    challengeBar1.setProgress(overallSitUpsVal);
                                } else if (overallSitUpsVal < 500) {
                                    challengeTitleText1.setText(context.getResources()
                                            .getString(R.string.Make_500_sit_ups));
                                    challengeProgressText1.setText(overallSitUpsVal + " / " + 500);
                                    challengeBar1.setMax(500);
                                    challengeBar1.setProgress(overallSitUpsVal);
                                } else if (overallSitUpsVal < 2000) {
                                    challengeTitleText1.setText(context.getResources()
                                            .getString(R.string.Make_2k_sit_ups));
                                    challengeProgressText1.setText(overallSitUpsVal + " / " + 2000);
                                    challengeBar1.setMax(2000);
                                    challengeBar1.setProgress(overallSitUpsVal);
                                } else if (overallSitUpsVal < 5000) {
                                    challengeTitleText1.setText(context.getResources()
                                            .getString(R.string.Make_5k_sit_ups));
                                    challengeProgressText1.setText(overallSitUpsVal + " / " + 5000);
                                    challengeBar1.setMax(5000);
                                    challengeBar1.setProgress(overallSitUpsVal);
                                } else {
                                    // At 5000 or more the last tier is shown as done, with fixed
                                    // text, the ok icon and a bar of 100 out of 100, no matter how
                                    // far the total goes past 5000.
                                    challengeTitleText1.setText(context.getResources()
                                            .getString(R.string.Make_5k_sit_ups));
                                    challengeProgressText1.setText("5000 / 5000");
                                    challengeIcon1.setBackground(ContextCompat.getDrawable(context, R.mipmap.ok));
                                    challengeBar1.setMax(100);
                                    challengeBar1.setProgress(100);
                                }

                                // Same tiering for total calories with steps of 50, 100, 500 and
                                // 1000 kcal. The progress of the first four tiers is set once,
                                // after the chain.
                                if (totalCaloriesVal < 50) {
                                    challengeTitleText2.setText(context.getResources()
                                            .getString(R.string.Spend_total_50_kcal));
                                    challengeProgressText2.setText(String.format("%.1f", totalCaloriesVal) + " / " + 50);
                                    challengeBar2.setMax(50);
                                } else if (totalCaloriesVal < 100) {
                                    challengeTitleText2.setText(context.getResources()
                                            .getString(R.string.Spend_total_100_kcal));
                                    challengeProgressText2.setText(String.format("%.1f", totalCaloriesVal) + " / " + 100);
                                    challengeBar2.setMax(100);
                                } else if (totalCaloriesVal < 500) {
                                    challengeTitleText2.setText(context.getResources()
                                            .getString(R.string.Spend_total_500_kcal));
                                    challengeProgressText2.setText(String.format("%.1f", totalCaloriesVal) + " / " + 500);
                                    challengeBar2.setMax(500);
                                } else if (totalCaloriesVal < 1000) {
                                    challengeTitleText2.setText(context.getResources()
                                            .getString(R.string.Spend_total_1k_kcal));
                                    challengeProgressText2.setText(String.format("%.1f", totalCaloriesVal) + " / " + 1000);
                                    challengeBar2.setMax(1000);
                                } else {
                                    challengeTitleText2.setText(context.getResources()
                                            .getString(R.string.Spend_total_1k_kcal));
                                    challengeProgressText2.setText("1000 / 1000");
                                    // The ok icon is set as the view background, in the same way
                                    // as for the sit-up challenge.
                                    challengeIcon2.setBackground(ContextCompat.getDrawable(context, R.mipmap.ok));
                                    challengeBar2.setMax(100);
                                    challengeBar2.setProgress(100);
                                    // Returns so the shared setProgress below does not replace the
                                    // full bar with the calorie total.
                                    return;
                                }
                                // The cast truncates, e.g. 49.9 kcal sets a progress of 49 out of
                                // 50.
                                challengeBar2.setProgress((int) totalCaloriesVal);
                            }
                        });
                    } catch (Exception e) {
                        // Only exceptions thrown while posting are caught here. Anything thrown
                        // inside the Runnable happens later on the main thread, outside this try.
                        e.printStackTrace();
                    }
                }
            }.start();
            reloadNeeded = false;
        }
    }
}
