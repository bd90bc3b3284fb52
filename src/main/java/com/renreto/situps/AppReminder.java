/*
 * Lets the user pick one reminder time and a set of weekdays, and keeps a single exact wake-up
 * alarm aimed at WakeupReceiver in step with those choices. onCreate reads the time, the seven day
 * flags and the alarm flag from shared preferences, sets the switches from them, and wires each
 * switch to toggleDay. toggleDay saves the day and then calls scheduleAlarm or cancelAlarm. Both
 * of those build a broadcast PendingIntent with the same target and request code, so a cancel
 * matches what was scheduled. alarmOn, saved as "isAlarmOn", is the shared state that prevents
 * double scheduling and tells the time dialog whether to reschedule.
 */
package com.renreto.situps;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import util.DurationFormatter;
import util.WindowInsetsHelper;

import java.util.Calendar;

public class AppReminder extends AppCompatActivity {

    /**
     * Each day flag mirrors its switch and its "b..." preference key, and alarmOn mirrors
     * "isAlarmOn". They start equal to the switches because onCreate sets both from the same
     * stored values, and each later click flips the switch and the flag together.
     */
    private boolean mondayOn, tuesdayOn, wednesdayOn, thursdayOn, fridayOn, saturdayOn, sundayOn, alarmOn;

    private DurationFormatter timeFormatter;
    /**
     * The single reminder time in 24-hour form, shared by every day and stored under "monH" and
     * "monMin". The pickers limit it to 0–23 and 0–59, and onCreate defaults it to 10:00.
     */
    private int hour, minute;
    private Button timeButton;
    private SharedPreferences preferences;

    private AlarmManager alarmManager;
    private PendingIntent alarmIntent;

    /**
     * Every call site checks for Android S or later first, which this settings action needs. OK
     * opens the system page for this app's exact-alarm permission, and touches outside the dialog
     * do not close it. Nothing here schedules the alarm, so it is only set by a later
     * scheduleAlarm call.
     */
    private void showExactAlarmPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getResources().getString(R.string.permission_for_reminder_title));
        builder.setMessage(getResources().getString(R.string.permission_for_reminder_text));
        builder.setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent permissionIntent = new Intent(android.provider.Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
                permissionIntent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(permissionIntent);
            }
        });
        AlertDialog permissionDialog = builder.create();
        permissionDialog.setCanceledOnTouchOutside(false);
        permissionDialog.show();
    }

    // 1: cancel only when no day remains enabled and the alarm is on; any other value cancels unconditionally
    private void cancelAlarm(int weekDay) {
        Intent cancelAlarm;
        if (weekDay == 1) {
            // Returning while any day is still on leaves the alarm in place, and returning when
            // alarmOn is false skips the cancel when nothing is pending. With Monday and Friday
            // on, switching off Monday returns here; only switching off Friday afterwards cancels.
            if (mondayOn || tuesdayOn || wednesdayOn || thursdayOn || fridayOn || saturdayOn || sundayOn || !alarmOn)
                return;
            cancelAlarm = new Intent(this, WakeupReceiver.class);
        } else {
            cancelAlarm = new Intent(this, WakeupReceiver.class);
        }
        // Same target and request code as scheduleAlarm, so AlarmManager.cancel finds the pending
        // alarm.
        alarmIntent = PendingIntent.getBroadcast(this, 19823, cancelAlarm, PendingIntent.FLAG_IMMUTABLE);
        alarmManager.cancel(alarmIntent);
        // Clearing the field and the stored "isAlarmOn" lets the next scheduleAlarm get past its
        // early return.
        alarmOn = false;
        preferences.edit().putBoolean("isAlarmOn", false).apply();
    }

    private void showTimePickerDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View inflatedView = getLayoutInflater().inflate(R.layout.duration_dialog2, null);
        builder.setView(inflatedView);
        final NumberPicker hourPicker = inflatedView.findViewById(R.id.npHour);
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        // The pickers open on the current time, so pressing OK without changes stores the same
        // values.
        hourPicker.setValue(hour);
        final NumberPicker minutePicker = inflatedView.findViewById(R.id.npMinute);
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        minutePicker.setValue(minute);

        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                hour = hourPicker.getValue();
                minute = minutePicker.getValue();
                updateTimeLabel();

                preferences.edit().putInt("monH", hour).apply();
                preferences.edit().putInt("monMin", minute).apply();

                // A pending alarm moves to the new time. cancelAlarm(2) cancels without the day
                // check, and with alarmOn false, scheduleAlarm sets the alarm again. If the
                // exact-alarm permission is missing on Android S or later, scheduleAlarm returns
                // early and the alarm stays off.
                if (alarmOn) {
                    cancelAlarm(2);
                    alarmOn = false;
                    scheduleAlarm();
                }
            }
        });
        AlertDialog timeDialog = builder.create();
        timeDialog.show();
    }

    private void scheduleAlarm() {
        // Returns while an alarm is flagged as pending, so enabling a second day does not move it.
        // Only the next single occurrence is set here.
        if (alarmOn) return;
        Intent triggerAlarm = new Intent(this, WakeupReceiver.class);
        // Builds today's date at the chosen hour and minute with seconds set to zero. Example: at
        // 14:30 with 10:00 chosen, today's 10:00 is before now, so the next step moves it to
        // tomorrow at 10:00. With 18:00 chosen, it stays today.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);

        if (calendar.before(Calendar.getInstance()))
            calendar.add(Calendar.DATE, 1);

        int flags;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Without the permission, the dialog is shown and the method returns before alarmOn or
            // "isAlarmOn" change, so the alarm stays off. toggleDay still saves the day flag
            // afterwards.
            if (!alarmManager.canScheduleExactAlarms()) {
                showExactAlarmPermissionDialog();
                return;
            }
            flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        } else
            flags = PendingIntent.FLAG_UPDATE_CURRENT;

        alarmIntent = PendingIntent.getBroadcast(this, 19823, triggerAlarm, flags);
        // RTC_WAKEUP with setExactAndAllowWhileIdle fires once at that wall-clock time, waking the
        // device even when it is idle. No repeat is set here.
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmIntent);
        alarmOn = true;
        preferences.edit().putBoolean("isAlarmOn", true).apply();
    }

    /**
     * Takes a Calendar day constant, flips and saves that day's flag, and either schedules or
     * makes the guarded cancelAlarm(1) call. Values outside SUNDAY–SATURDAY match no case and
     * change nothing. The switch has already toggled itself when its click arrives, so flipping
     * the field keeps the two equal.
     */
    private void toggleDay(int i) {
        switch (i) {
            case Calendar.SUNDAY: {
                sundayOn = !sundayOn;
                if (sundayOn) {
                    scheduleAlarm();
                    preferences.edit().putBoolean("bSun", true).apply();
                } else {
                    cancelAlarm(1);
                    preferences.edit().putBoolean("bSun", false).apply();
                }
                break;
            }
            case Calendar.MONDAY: {
                mondayOn = !mondayOn;
                if (mondayOn) {
                    scheduleAlarm();
                    preferences.edit().putBoolean("bMon", true).apply();
                } else {
                    cancelAlarm(1);
                    preferences.edit().putBoolean("bMon", false).apply();
                }
                break;
            }
            case Calendar.TUESDAY: {
                tuesdayOn = !tuesdayOn;
                if (tuesdayOn) {
                    scheduleAlarm();
                    preferences.edit().putBoolean("bTue", true).apply();
                } else {
                    cancelAlarm(1);
                    preferences.edit().putBoolean("bTue", false).apply();
                }
                break;
            }
            // Wednesday is stored under "bWen", the same key onCreate reads.
            case Calendar.WEDNESDAY: {
                wednesdayOn = !wednesdayOn;
                if (wednesdayOn) {
                    scheduleAlarm();
                    preferences.edit().putBoolean("bWen", true).apply();
                } else {
                    cancelAlarm(1);
                    preferences.edit().putBoolean("bWen", false).apply();
                }
                break;
            }
            case Calendar.THURSDAY: {
                thursdayOn = !thursdayOn;
                if (thursdayOn) {
                    scheduleAlarm();
                    preferences.edit().putBoolean("bThu", true).apply();
                } else {
                    cancelAlarm(1);
                    preferences.edit().putBoolean("bThu", false).apply();
                }
                break;
            }
            case Calendar.FRIDAY: {
                fridayOn = !fridayOn;
                if (fridayOn) {
                    scheduleAlarm();
                    preferences.edit().putBoolean("bFri", true).apply();
                } else {
                    cancelAlarm(1);
                    preferences.edit().putBoolean("bFri", false).apply();
                }
                break;
            }
            case Calendar.SATURDAY: {
                saturdayOn = !saturdayOn;
                if (saturdayOn) {
                    scheduleAlarm();
                    preferences.edit().putBoolean("bSat", true).apply();
                } else {
                    cancelAlarm(1);
                    preferences.edit().putBoolean("bSat", false).apply();
                }
                break;
            }
        }
    }

    /**
     * Shows whatever timeFormatter.format returns for the current hour and minute. timeFormatter
     * and timeButton must be set first, as onCreate does before its own call.
     */
    private void updateTimeLabel() {
        timeButton.setText(timeFormatter.format(hour, minute));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_reminder);

        WindowInsetsHelper windowInsetsHelper = new WindowInsetsHelper();
        windowInsetsHelper.applyInsets(this, findViewById(R.id.layAppReminder));
        windowInsetsHelper.setupSystemBars(this);

        // The same preferences file that AppSettings opens.
        preferences = getSharedPreferences("qA1sa2", MODE_PRIVATE);

        final SwitchCompat monSwitch = findViewById(R.id.swMon);
        final SwitchCompat tueSwitch = findViewById(R.id.swTue);
        final SwitchCompat wenSwitch = findViewById(R.id.swWen);
        final SwitchCompat thuSwitch = findViewById(R.id.swThu);
        final SwitchCompat friSwitch = findViewById(R.id.swFri);
        final SwitchCompat satSwitch = findViewById(R.id.swSat);
        final SwitchCompat sunSwitch = findViewById(R.id.swSun);
        timeButton = findViewById(R.id.btnTime);

        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        timeFormatter = new DurationFormatter();

        final TextView tvTitle = findViewById(R.id.tvTitle);
        final ImageView ivBack = findViewById(R.id.ivBack);
        final ImageView ivShare = findViewById(R.id.ivShare);
        tvTitle.setText(getResources().getText(R.string.TrainingRem));
        ivShare.setVisibility(View.GONE);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        hour = preferences.getInt("monH", 10);
        minute = preferences.getInt("monMin", 0);

        mondayOn = preferences.getBoolean("bMon", false);
        tuesdayOn = preferences.getBoolean("bTue", false);
        wednesdayOn = preferences.getBoolean("bWen", false);
        thursdayOn = preferences.getBoolean("bThu", false);
        fridayOn = preferences.getBoolean("bFri", false);
        saturdayOn = preferences.getBoolean("bSat", false);
        sundayOn = preferences.getBoolean("bSun", false);

        // alarmOn comes from storage, not from AlarmManager, so it reflects the last scheduleAlarm
        // or cancelAlarm call that succeeded.
        alarmOn = preferences.getBoolean("isAlarmOn", false);

        monSwitch.setChecked(mondayOn);
        tueSwitch.setChecked(tuesdayOn);
        wenSwitch.setChecked(wednesdayOn);
        thuSwitch.setChecked(thursdayOn);
        friSwitch.setChecked(fridayOn);
        satSwitch.setChecked(saturdayOn);
        sunSwitch.setChecked(sundayOn);

        updateTimeLabel();

        timeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePickerDialog();
            }
        });

        // These are click listeners, not checked-change listeners, so the setChecked calls above
        // never run toggleDay.
        monSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDay(Calendar.MONDAY);
            }
        });

        tueSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDay(Calendar.TUESDAY);
            }
        });

        wenSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDay(Calendar.WEDNESDAY);
            }
        });

        thuSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDay(Calendar.THURSDAY);
            }
        });

        friSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDay(Calendar.FRIDAY);
            }
        });

        satSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDay(Calendar.SATURDAY);
            }
        });

        sunSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDay(Calendar.SUNDAY);
            }
        });

        // Asks for the exact-alarm permission when the screen opens on Android S or later, whether
        // or not any day is on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!alarmManager.canScheduleExactAlarms())
                showExactAlarmPermissionDialog();
        }
    }

}
