/*
 * Runs one sit-up session: a five-second spoken countdown, then counting repetitions from the
 * accelerometer's z value, with a beep, a spoken number or a record announcement for each one. The
 * running flag covers the whole session and the counting flag covers only the part after the
 * countdown, and the sensor callback ignores events unless counting is set. Sound, voice and
 * sensor thresholds live in SharedPreferences, and the two dialogs can change them while a session
 * runs. Confirming exit stops the sensor, receiver and voice, saves the training to SitUpsDatabase
 * on a background thread, and then shows the interstitial ad if one loaded or opens the report
 * directly.
 */
package com.renreto.situps;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import util.DurationFormatter;
import util.WindowInsetsHelper;

import java.util.Calendar;
import java.util.Locale;

/**
 * The activity is its own SensorEventListener, so registering and unregistering always pass this.
 */
public class Practise extends AppCompatActivity implements SensorEventListener {

    // =========================
    // UI + Sensor
    // =========================
    private SensorManager sensorManager;
    private Sensor sensor;
    private TextView caloriesView, sitUpsCountView, statusView;
    private Chronometer chronometer;

    /**
     * Recomputed as sitUpCount * 0.2 on each counted repetition, so 15 repetitions give 3.00.
     */
    private double calories = 0.0D;

    private int sitUpCount = 0;       // aktuelle SitUps
    /**
     * Read once in onCreate; a session only announces a new record when this is above zero.
     */
    private int recordCount = 0;      // Rekord aus DB

    /**
     * Filled in finishSession as milliseconds since the chronometer base, which is set at "go".
     */
    private double durationMs = 0.0D;

    /**
     * Set in startCountdown and cleared only by a confirmed exit, so a second confirmation or late
     * timer ticks do nothing.
     */
    private boolean running = false;          // Countdown/Session aktiv
    /**
     * True only between the end of the countdown and finishSession; sensor events outside that
     * window are dropped.
     */
    private boolean counting = false;         // SitUps zählen aktiv

    // =========================
    // Zeiten
    // =========================
    private String startTime, endTime;
    private DurationFormatter timeFormat;

    // =========================
    // Settings
    // =========================
    private boolean soundOn, voiceOn;
    /**
     * Seek bar position from 0 to 4, turned into a pair of z limits when OK is pressed.
     */
    private int sensitivityIndex;

    // =========================
    // Werkzeuge
    // =========================
    private AlertDialog alertDialog;
    private SharedPreferences prefs;
    /**
     * Released and set to null in finishSession and onDestroy, and every use checks it for null
     * first.
     */
    private VoiceCoach workoutSounds;
    private BroadcastReceiver screenReceiver;
    private boolean autoBackup;

    // =========================
    // Ads
    // =========================
    private InterstitialAd interstitialAd;
    private AdView adView;

    // =========================
    // Sensor Logik
    // =========================
    private float zBottomLimit = 5.0f;
    /**
     * After a count, z must rise above this before the next repetition can count; the defaults are
     * the same pair as sensitivity index 2.
     */
    private float zTopLimit = 8.5f;

    private float lastZ;

    /**
     * True from a counted repetition until z passes zTopLimit, which keeps one long dip from
     * counting several times.
     */
    private boolean isDown = false;

    /**
     * Cleared after the first record announcement so a session announces the record only once.
     */
    private boolean canAnnounceRecord = true;

    /**
     * Elapsed realtime of the last counted repetition; dips closer than 400 ms to it are ignored.
     */
    private long lastStepTime = 0L;

    // =========================
    // Session ID für Report
    // =========================
    private int savedSessionId = 1;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practise);

        View relLayPractise = findViewById(R.id.relLayPractise);
        WindowInsetsHelper windowInsetsHelper = new WindowInsetsHelper();
        windowInsetsHelper.applyInsets(this, relLayPractise);
        windowInsetsHelper.setupSystemBars(this);

        final Button btnStartStop = findViewById(R.id.btnPractiseStartStop);

        sitUpsCountView = findViewById(R.id.tvSitUps);
        caloriesView = findViewById(R.id.tvCalories);
        chronometer = findViewById(R.id.chronometer3);
        statusView = findViewById(R.id.tvSitUpsTitle);

        TextView tvRecord = findViewById(R.id.tvRecord);

        ImageView ivSoundSettings = findViewById(R.id.ivSoundSettings);
        ImageView ivSensitivitySettings = findViewById(R.id.ivSensitivitySettings);

        workoutSounds = new VoiceCoach(this);

        adView = findViewById(R.id.adView);

        timeFormat = new DurationFormatter();

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // The button only opens the exit confirmation while a session runs; once it has ended,
        // clicks do nothing.
        btnStartStop.setOnClickListener(v -> {
            if(running) {
                confirmExit();
            }
        });

        ivSoundSettings.setOnClickListener(v -> showSoundDialog());
        ivSensitivitySettings.setOnClickListener(v -> showSensitivityDialog());

        prefs = getSharedPreferences("qA1sa2", MODE_PRIVATE);

        // The record is read once, so a record set in this session is not compared again until the
        // next one.
        SitUpsDatabase db = new SitUpsDatabase(this);
        recordCount = db.getRecord();
        db.close();

        // Shows 5 because the countdown starts at once and its first tick also shows 5.
        sitUpsCountView.setText(String.valueOf(5));
        tvRecord.setText("" + recordCount);
        caloriesView.setText(String.valueOf(0));

        loadSoundSettings();

        autoBackup = prefs.getBoolean("isAutoBackup", false);

        // Restores the last chosen sensitivity so it applies from the first repetition.
        zBottomLimit = prefs.getFloat("zBottomLimit", 5.0f);
        zTopLimit = prefs.getFloat("zTopLimit", 8.5f);

        // Starts the session straight away: sensor, screen receiver and timer are all set up here.
        startCountdown();

        // Loading starts at creation so that an interstitial can be ready by the time the session
        // ends.
        loadAds();

    }

    @Override
    public void onDestroy() {
        // A session left without the exit dialog still stops listening.
        try {
            // finishSession may already have unregistered the receiver, and a second unregister
            // throws, so the exception is caught.
            unregisterReceiver(screenReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        sensorManager.unregisterListener(this);
        if (workoutSounds != null) {
            workoutSounds.release();
            workoutSounds = null;
        }
        super.onDestroy();
    }

    /**
     * Reloads the stored limits, shows them as a seek bar position, and only stores a new pair
     * when OK is pressed.
     */
    private void showSensitivityDialog() {

        zBottomLimit = prefs.getFloat("zBottomLimit", 5.0f);
        zTopLimit = prefs.getFloat("zTopLimit", 8.5f);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View v = getLayoutInflater().inflate(R.layout.sensitivity_settings, null);
        builder.setView(v);

        final Button btnOK = v.findViewById(R.id.btnOK);
        SeekBar seekBarSensitivity = v.findViewById(R.id.seekBarSensitivity);

        // Exact float comparisons work because the stored values are the same literals written
        // below; a top limit that matches none leaves sensitivityIndex as it was, 0 on the first
        // opening.
        if (zTopLimit == 10) sensitivityIndex = 0;
        else if (zTopLimit == 9) sensitivityIndex = 1;
        else if (zTopLimit == 8.5f) sensitivityIndex = 2;
        else if (zTopLimit == 8) sensitivityIndex = 3;
        else if (zTopLimit == 7) sensitivityIndex = 4;

        seekBarSensitivity.setMax(4);
        seekBarSensitivity.setProgress(sensitivityIndex);
        // Moving the bar only records the position; closing the dialog without OK keeps the old
        // limits.
        seekBarSensitivity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                sensitivityIndex = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Higher indexes narrow the band and so count more easily: index 0 needs z below
                // 4.7 and then above 10.0, index 4 only below 5.3 and then above 7.0.
                if (sensitivityIndex == 0) {
                    zBottomLimit = 4.7f;
                    zTopLimit = 10.0f;
                } else if (sensitivityIndex == 1) {
                    zBottomLimit = 4.9f;
                    zTopLimit = 9.0f;
                } else if (sensitivityIndex == 2) {
                    zBottomLimit = 5.0f;
                    zTopLimit = 8.5f;
                } else if (sensitivityIndex == 3) {
                    zBottomLimit = 5.1f;
                    zTopLimit = 8.0f;
                } else if (sensitivityIndex == 4) {
                    zBottomLimit = 5.3f;
                    zTopLimit = 7.0f;
                }

                // The fields change at once, so a running session counts with the new limits from
                // its next sensor event.
                prefs.edit().putFloat("zBottomLimit", zBottomLimit).apply();
                prefs.edit().putFloat("zTopLimit", zTopLimit).apply();

                alertDialog.dismiss();
            }
        });

        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Each switch writes its preference and updates the voice coach as soon as it changes; OK only
     * closes the dialog.
     */
    private void showSoundDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View v = getLayoutInflater().inflate(R.layout.voice_sound_settings, null);
        builder.setView(v);

        final SwitchCompat swSound = v.findViewById(R.id.swSound);
        final SwitchCompat swVoice = v.findViewById(R.id.swVoice);

        LinearLayout linLaySound = v.findViewById(R.id.linLaySound);
        LinearLayout linLayVoice = v.findViewById(R.id.linLayVoice);

        final Button btnOK = v.findViewById(R.id.btnOK);

        // Refreshes soundOn and voiceOn so that the switches start in the stored state.
        loadSoundSettings();

        swSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.edit().putBoolean("isSoundOn", isChecked).apply();
                soundOn = isChecked;
                if (workoutSounds != null) workoutSounds.setBeepEnabled(soundOn);
            }
        });

        // The listener is set first, so if this call changes the switch state, the change is
        // written back to the same preference.
        swSound.setChecked(soundOn);
        linLaySound.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the row flips the switch, which goes through its listener and so saves
                // the new value too.
                swSound.setChecked(!soundOn);
            }
        });

        swVoice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.edit().putBoolean("isVoiceOn", isChecked).apply();
                voiceOn = isChecked;
                if (workoutSounds != null) workoutSounds.setVoiceEnabled(voiceOn);
            }
        });

        swVoice.setChecked(voiceOn);
        linLayVoice.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                swVoice.setChecked(!voiceOn);
            }
        });

        btnOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Registered for both screen on and screen off, but only screen off causes any work.
     */
    public class ScreenReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {

                    // Listener neu registrieren, damit bei ausgeschaltetem Bildschirm weitergezählt wird
                    new Thread() {
                        // Runs off the main thread; it unregisters first so that the listener is
                        // not registered twice.
                        public void run() {
                            sensorManager.unregisterListener(Practise.this);
                            sensorManager.registerListener(Practise.this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
                        }
                    }.start();
                }
            }
        }
    }

    /**
     * Cancel leaves the session running; OK ends it through finishSession.
     */
    private void confirmExit() {
        AlertDialog.Builder exitDialog = new AlertDialog.Builder(this);

        exitDialog.setIcon(R.mipmap.ic_warning_black_24dp);
        exitDialog.setTitle(R.string.exit);
        exitDialog.setMessage(getString(R.string.exit_text));
        exitDialog.setNegativeButton(android.R.string.cancel, null);

        exitDialog.setPositiveButton(android.R.string.ok, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(final android.content.DialogInterface dialog, final int which) {
                // Confirming ends the session, saves it and then opens the report, once.
                if (!running) return;
                running = false;
                // With running already false, a confirmation that arrives during the countdown
                // also stops the timer ticks.
                finishSession();
            }
        });

        exitDialog.show();
    }

    /**
     * With the showAds preference off, neither the banner nor the interstitial loads, so the
     * session end goes straight to the report.
     */
    private void loadAds() {
        boolean showAds = prefs.getBoolean("showAds", true);
        if (showAds) {
            try {
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            } catch (Exception e) {
                e.printStackTrace();
            }

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // The banner only takes its wrapped height after an ad has loaded.
                    adView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    adView.requestLayout();
                }
            });
            try {
                AdRequest adRequest = new AdRequest.Builder().build();

                // When an ad has been shown, the report opens from here, after dismissal or a
                // failure to show, instead of from finishSession.
                FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        interstitialAd = null;
                        openReport();
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        interstitialAd = null;
                        openReport();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        interstitialAd = null;
                    }
                };

                // The load runs once per activity; the content callback is attached only to an ad
                // that loaded successfully.
                InterstitialAd.load(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", adRequest,
                        new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError adError) {
                                interstitialAd = null;
                            }

                            @Override
                            public void onAdLoaded(InterstitialAd ad) {
                                interstitialAd = ad;
                                interstitialAd.setFullScreenContentCallback(fullScreenContentCallback);
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Passes the stored training id as "id" and finishes this activity, so going back from the
     * report does not return to the session.
     */
    private void openReport() {
        Intent go = new Intent(Practise.this, Report.class);
        go.putExtra("id", savedSessionId);
        startActivity(go);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never leaves directly; it always asks for confirmation, which does nothing once the
        // session has ended.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Both settings default to on; they are pushed to the voice coach whenever it exists.
     */
    private void loadSoundSettings() {
        soundOn = prefs.getBoolean("isSoundOn", true);
        voiceOn = prefs.getBoolean("isVoiceOn", true);
        if (workoutSounds != null) {
            workoutSounds.setBeepEnabled(soundOn);
            workoutSounds.setVoiceEnabled(voiceOn);
        }
    }

    /**
     * Records the start time as hours and minutes, keeps the screen on, starts sensor and screen
     * listening, and runs the timer that enables counting.
     */
    private void startCountdown() {
        running = true;

        Calendar c = Calendar.getInstance(Locale.GERMANY);
        int hours = c.get(Calendar.HOUR_OF_DAY);
        int minutes = c.get(Calendar.MINUTE);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Thread sensorThread = new Thread() {
            public void run() {
                // Events arrive from the start, but onSensorChanged drops them until counting is
                // set.
                sensorManager.registerListener(Practise.this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        };
        sensorThread.start();

        IntentFilter screenStateFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenReceiver = new ScreenReceiver();
        registerReceiver(screenReceiver, screenStateFilter);

        startTime = timeFormat.format(hours, minutes);

        // Five seconds with one-second ticks; counterTick counts the callbacks, so the first shows
        // 5 with "get ready", the second shows 4, and the next three show and speak 3, 2 and 1.
        new CountDownTimer(5000, 1000) {
            int counterTick = 0;

            @Override
            public void onTick(long millisUntilFinished) {
                // An exit confirmed during the countdown clears running, so the remaining ticks
                // and onFinish do nothing and counting never starts.
                if (!running) return;

                counterTick++;
                if (counterTick == 1) {
                    if (workoutSounds != null) workoutSounds.announceGetReady();
                    statusView.setText(getResources().getString(R.string.getReady));
                    sitUpsCountView.setText("5");
                    statusView.setVisibility(View.VISIBLE);
                } else if (counterTick == 2) {
                    sitUpsCountView.setText("4");
                } else if (counterTick == 3) {
                    sitUpsCountView.setText("3");
                    if (workoutSounds != null) workoutSounds.speak("3");
                } else if (counterTick == 4) {
                    sitUpsCountView.setText("2");
                    if (workoutSounds != null) workoutSounds.speak("2");
                } else if (counterTick == 5) {
                    sitUpsCountView.setText("1");
                    if (workoutSounds != null) workoutSounds.speak("1");
                }
            }

            @Override
            public void onFinish() {
                if (!running) return;

                sitUpsCountView.setText(String.valueOf(0));
                statusView.setText(getResources().getString(R.string.sitUpsPractise));

                if (workoutSounds != null) workoutSounds.announceGo();

                // The chronometer starts at "go", so the stored duration leaves out the countdown.
                chronometer.setBase(SystemClock.elapsedRealtime());
                chronometer.start();

                // Enabled last so that the first counted repetition follows the "go" announcement.
                counting = true;
            }
        }.start();
    }

    /**
     * Stops every input and the voice on the main thread, then saves on a worker thread and passes
     * back to the main thread to show the ad or the report.
     */
    private void finishSession() {
        counting = false;

        try {
            unregisterReceiver(screenReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            sensorManager.unregisterListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            e.printStackTrace();
        }

        chronometer.stop();

        if (workoutSounds != null) {
            workoutSounds.release();
            workoutSounds = null;
        }

        Thread thr = new Thread() {
            public void run() {

                // For example, with "go" at elapsed time 100000 and exit at 190000, the stored
                // duration is 90000 ms.
                durationMs = SystemClock.elapsedRealtime() - chronometer.getBase();

                Calendar c = Calendar.getInstance(Locale.GERMANY);
                int hours = c.get(Calendar.HOUR_OF_DAY);
                int minutes = c.get(Calendar.MINUTE);
                endTime = timeFormat.format(hours, minutes);

                int tag = c.get(Calendar.DAY_OF_MONTH);
                int monat = c.get(Calendar.MONTH);
                int jahr = c.get(Calendar.YEAR);

                // Calendar.MONTH counts from zero, so adding one gives months 1 to 12.
                monat = monat + 1;
                if (monat == 13) monat = 1;

                SitUpsDatabase db = new SitUpsDatabase(Practise.this);
                db.addTraining(sitUpCount, calories, durationMs, startTime, endTime, jahr, monat, tag);
                // The id is read straight after the insert so the report opens the training that
                // was just saved.
                savedSessionId = db.getLastTrainingId();
                db.close();

                // With auto backup on, the backup activity is started before the ad or the report.
                if (autoBackup) {
                    Intent backup = new Intent(Practise.this, BackupRestore.class);
                    backup.putExtra("isBackingUp", true);
                    startActivity(backup);
                }

                try {
                    // Showing an ad and starting activities must happen on the main thread, so the
                    // work is posted to the main looper.
                    Handler handler = new Handler(getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (Practise.this != null) {
                                if (interstitialAd != null) {
                                    interstitialAd.show(Practise.this);
                                } else {
                                    openReport();
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        thr.start();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Only the z axis is used, so counting depends on how the phone lies during the exercise.
        if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) return;
        if (!counting) return;


        float z = event.values[2];
        lastZ = z;

        // Unter der unteren Grenze zählt ein SitUp, erst über der oberen Grenze ist der nächste möglich
        if (!isDown) {
            // Using the default limits, z falling from 9.8 to 4.2 counts one repetition and sets
            // isDown; later low readings are ignored until z goes above 8.5.
            if (z < zBottomLimit) {
                long now = SystemClock.elapsedRealtime();

                if (now - lastStepTime > 400) {
                    isDown = true;
                    sitUpCount++;
                    lastStepTime = now;

                    calories = sitUpCount * 0.2;
                    sitUpsCountView.setText(String.valueOf(sitUpCount));
                    caloriesView.setText(String.format("%.2f", calories));

                    // The record announcement comes first: with a record of 20, repetition 21
                    // announces it once, repetition 30 is spoken as a number, and all the others
                    // beep.
                    if (sitUpCount > recordCount && canAnnounceRecord && recordCount > 0) {

                        canAnnounceRecord = false;

                        if (workoutSounds != null) {
                            workoutSounds.announceNewRecord();
                        }

                    } else if (sitUpCount % 10 == 0) {
                        if (workoutSounds != null) workoutSounds.speak(sitUpCount + "");
                    } else {
                        if (workoutSounds != null) workoutSounds.playBeep();
                    }
                }
            }
        } else {
            if (z > zTopLimit) {
                isDown = false;
            }
        }
    }

    /**
     * Accuracy changes do not affect counting.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

}
