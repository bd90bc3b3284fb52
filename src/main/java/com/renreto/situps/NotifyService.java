/*
 * Handles queued reminder work on a background thread. A request whose "type" extra is 1 posts a
 * training-reminder notification, but only when reminders are switched on and today's weekday is
 * enabled. Any other request re-arms the daily exact alarm. startReminderWork queues intents, and
 * onHandleWork reads the request kind and all settings from one private SharedPreferences file.
 * The alarm targets WakeupReceiver through a PendingIntent with a fixed request code, so
 * rescheduling replaces that same alarm rather than adding a second one. Tapping the notification
 * opens Splash with its parent stack.
 */
package com.renreto.situps;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import java.util.Calendar;
import java.util.Locale;

public class NotifyService extends JobIntentService {
    /**
     * Every call passes the same job id, so all reminder work runs through one serial queue;
     * JobIntentService expects a single consistent id per service class.
     */
    static void startReminderWork(Context context, Intent intent) {
        JobIntentService.enqueueWork(context, NotifyService.class, 1000, intent);
    }

    private void showNotification() {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel id here must equal the id given to the builder below, or Android 8 and later
        // drop the notification; creating a channel that already exists again is harmless.
        NotificationChannel chan = new NotificationChannel("com.renreto.situps.AppReminder", "AppReminder notification", NotificationManager.IMPORTANCE_HIGH);
        chan.enableLights(false);
        chan.enableVibration(false);
        nm.createNotificationChannel(chan);

        NotificationCompat.Builder notification = new NotificationCompat.Builder(this, "com.renreto.situps.AppReminder")
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(getResources().getString(R.string.TrainingRem))
                .setSmallIcon(R.mipmap.situps_notif)
                .setAutoCancel(true)
                .setChannelId("com.renreto.situps.AppReminder");

        // addNextIntentWithParentStack adds Splash's declared parent activities, so Back from the
        // opened screen walks that chain instead of leaving the app.
        Intent resultIntent = new Intent(this, Splash.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntentWithParentStack(resultIntent);

        // Android 12 and later require every PendingIntent to state its mutability, so IMMUTABLE
        // is added only there. UPDATE_CURRENT reuses a matching PendingIntent but refreshes its
        // extras.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setContentIntent(resultPendingIntent);

        // A fixed notification id means a new reminder replaces an unread earlier one instead of
        // stacking beside it.
        nm.notify(124, notification.build());
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // A missing extra defaults to 1, so a bare intent counts as a show-notification request;
        // every other value falls through to rescheduling.
        int msg = intent.getIntExtra("type", 1);
        Calendar calendar = Calendar.getInstance(Locale.GERMAN);
        // DAY_OF_WEEK returns the fixed Calendar.SUNDAY..SATURDAY constants whatever the locale's
        // first weekday, so exactly one branch below matches.
        int dow = calendar.get(Calendar.DAY_OF_WEEK);
        SharedPreferences sp = getSharedPreferences("qA1sa2", Context.MODE_PRIVATE);
        // Every weekday flag and the master switch default to false, so nothing is shown until the
        // user has saved settings.
        boolean monReminder = sp.getBoolean("bMon", false);
        boolean tueReminder = sp.getBoolean("bTue", false);
        boolean wenReminder = sp.getBoolean("bWen", false);
        boolean thuReminder = sp.getBoolean("bThu", false);
        boolean friReminder = sp.getBoolean("bFri", false);
        boolean satReminder = sp.getBoolean("bSat", false);
        boolean sunReminder = sp.getBoolean("bSun", false);
        boolean bAlarm = sp.getBoolean("isAlarmOn", false);

        // A notification needs both the master switch and today's flag. For example, on a
        // Wednesday with isAlarmOn and bWen both true it is shown; with either false nothing
        // happens.
        if (msg == 1) {
            if (bAlarm) {
                // Monday
                if (Calendar.MONDAY == dow) {
                    if (monReminder) {
                        showNotification();
                    }
                }
                // Tuesday
                else if (Calendar.TUESDAY == dow) {
                    if (tueReminder) {
                        showNotification();
                    }
                }
                // Wednesday
                else if (Calendar.WEDNESDAY == dow) {
                    if (wenReminder) {
                        showNotification();
                    }
                }
                // Thu
                else if (Calendar.THURSDAY == dow) {
                    if (thuReminder) {
                        showNotification();
                    }
                }
                // Fri
                else if (Calendar.FRIDAY == dow) {
                    if (friReminder) {
                        showNotification();
                    }
                }
                // Sat
                else if (Calendar.SATURDAY == dow) {
                    if (satReminder) {
                        showNotification();
                    }
                }
                // Sun
                else if (Calendar.SUNDAY == dow) {
                    if (sunReminder) {
                        showNotification();
                    }
                }
            }
        }
        // Reschedule the daily alarm
        else {
            if (bAlarm) {
                // The single time stored under these keys is used for every day, defaulting to
                // 10:00.
                int pHour = sp.getInt("monH", 10);
                int pMinutes = sp.getInt("monMin", 0);

                AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                Intent intentAl = new Intent(this, WakeupReceiver.class);
                // PendingIntents with equal intent and request code are treated as the same, so
                // the cancel below removes an alarm set earlier with these values before the new
                // one is set.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 19823, intentAl, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);

                try {
                    alarmMgr.cancel(pendingIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // This starts from the current moment in the default time zone and keeps its
                // milliseconds; only hour, minute and second are overwritten.
                Calendar alarmTime = Calendar.getInstance();
                alarmTime.set(Calendar.HOUR_OF_DAY, pHour);
                alarmTime.set(Calendar.MINUTE, pMinutes);
                alarmTime.set(Calendar.SECOND, 0);

                // if current time is greater than scheduled time schedule for next day
                if (alarmTime.before(Calendar.getInstance())) {
                    // For example, at 11:30 with 10:00 stored, the alarm moves to 10:00 tomorrow;
                    // at 09:00 it stays today.
                    alarmTime.add(Calendar.DATE, 1);
                }

                // On Android 12 and later, exact alarms need the user's permission. Without it no
                // alarm is set and a toast explains why. A service has no window for a dialog, and
                // this work runs on a worker thread, so the toast is posted to the main looper.
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) && (!alarmMgr.canScheduleExactAlarms())) {
                    final String text = this.getResources().getString(R.string.permission_for_reminder_text);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(NotifyService.this, text, Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    // This alarm fires once, even in Doze, and does not repeat, so the next day's
                    // alarm exists only if this branch runs again.
                    alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(), pendingIntent);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
