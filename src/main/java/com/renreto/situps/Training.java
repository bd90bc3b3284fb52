/*
 * Runs a five-set sit-up session in which the accelerometer's z value drives rep counting, while
 * two CountDownTimers alternate between a 5 s get-ready countdown and timed rests. onCreate reads
 * the five set targets from the intent, then starts the get-ready countdown and sensor listening
 * together. onSensorChanged counts only while the counting flag is true, and that flag is set when
 * the countdown finishes. Each finished set goes through advanceSet and updateSetTimer to a rest
 * timer, which hands back to startGetReadyCountdown until the sixth set number ends the session.
 * finishTraining tears down the sensor, receiver, timers and audio, stores the summary in
 * SitUpsDatabase on a worker thread, then shows a loaded interstitial or goes straight to the
 * report.
 */
package com.renreto.situps;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import android.util.TypedValue;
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
import androidx.core.content.ContextCompat;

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

// Training screen: sensor listening + per-set rest / get-ready countdown state machine.
public class Training extends AppCompatActivity implements SensorEventListener {
//common variables
private double calories = 0;
/**
 * Total sit-ups for the whole training, written to the database; detected reps add to it, but
 * advanceSet replaces it with the summed targets of the finished sets.
 */
private int sitUpCount=0;
/**
 * Elapsed milliseconds from the chronometer base to the end, computed in finishTraining.
 */
private double duration=0;
/**
 * Also true during the get-ready countdown; it selects what the two bottom buttons do and whether
 * the report receives type 1.
 */
private boolean setInProgress = true; //false during rest periods
private SensorManager sensorManager;
private Sensor accelerometer;
private BroadcastReceiver screenStateReceiver;
/**
 * Non-null only after an interstitial has loaded, and cleared again once it is shown or fails;
 * finishTraining shows it only when non-null.
 */
private InterstitialAd interstitialAd;
private String startTime;
private String endTime;
private Chronometer chronometer;
private DurationFormatter timeFormatter;
private VoiceCoach audioCoach; // sound and voice output
private boolean soundOn;
private boolean voiceOn;
/**
 * Guards the get-ready timer callbacks: set true at the end of onCreate and false when the user
 * confirms exit, so pending ticks change nothing afterwards.
 */
private boolean started = false;
private AlertDialog alertDialog;
/**
 * Slider position from 0 to 4 in the sensitivity dialog; each value maps to one fixed pair of z
 * thresholds.
 */
private int sensitivityIndex = 0;
// z-axis thresholds for sit-up detection (bottom = down position, top = up position)
private float zBottomLimit = 5f;
private float zTopLimit = 8.5f;
/**
 * True after a rep was counted, until z rises above zTopLimit again, so one low dip cannot count
 * more than once.
 */
private boolean readyForNextRep = false;
/**
 * 1 to 5 during training; advanceSet increments it, and 6 means all sets are done.
 */
private int currentSet = 1;
private int remainingReps=0;  // reps left in current set
/**
 * Set true only when the get-ready countdown finishes and false in advanceSet, so sensor readings
 * during rests and countdowns are ignored.
 */
private boolean counting=false;

//activity variables
private Button skipPauseButton, secondsMoreButton;
private TextView sitUpsText, overallToGoText, sitUpsTitleText;
private TextView set1Text, set2Text, set3Text, set4Text, set5Text;
private int set1Target, set2Target, set3Target, set4Target, set5Target;
/**
 * Sit-ups left across all sets, shown in overallToGoText; onSensorChanged never takes it below
 * zero.
 */
private int overallRemaining=0;
private AdView adView;
private SharedPreferences prefs;
/**
 * Length of the next rest in ms, set per set by updateSetTimer or extended by the plus-30-seconds
 * button.
 */
private long restDuration = 30000;
/**
 * Whole seconds left in the running rest, updated on every tick; the extend button adds to this
 * value.
 */
private int secondsLeft;
/**
 * Target of the set the get-ready countdown is preparing; it is copied into remainingReps when the
 * countdown finishes.
 */
private int currentSetTarget;
private boolean autoBackup;
private CountDownTimer restTimer;
/**
 * elapsedRealtime of the last counted rep; a dip less than 400 ms after it is not counted.
 */
private long lastStepTime = 0;
private int trainingId=1; //ID of the training, needed to show the report
/**
 * Kept in a field so that advanceSet and finishTraining can cancel a countdown that is still
 * running.
 */
private CountDownTimer getReadyTimer;

//alert dialog
private void showSensitivityDialog(){

    // thresholds are read from SharedPreferences
    zBottomLimit = prefs.getFloat("zBottomLimit", 5f);
    // Reloading both limits first makes the slider reflect the stored setting rather than an
    // unsaved value.
    zTopLimit = prefs.getFloat("zTopLimit", 8.5f);
    AlertDialog.Builder adb = new AlertDialog.Builder(this);
    // settings layout is inflated
    View convertView = getLayoutInflater().inflate(R.layout.sensitivity_settings, null);
    adb.setView(convertView);

    // button is created
    Button alertOkButton = convertView.findViewById(R.id.btnOK);
    SeekBar seekBarSensitivity;
    final int minSpeedValue=0;
    final int maxSpeedValue=4;

    // seekBar is created
    seekBarSensitivity = convertView.findViewById(R.id.seekBarSensitivity);

    //progress for seekBar is set acording to the shared preferences
    if (zTopLimit == 10) {sensitivityIndex = 0;}
    else if (zTopLimit == 9) {sensitivityIndex = 1;}
    else if (zTopLimit == 8.5f) {sensitivityIndex = 2;}
    else if (zTopLimit == 8) {sensitivityIndex = 3;}
    else if (zTopLimit == 7) {sensitivityIndex = 4;}
    // The chain above maps the stored top limit back to a slider position. With no matching value,
    // sensitivityIndex keeps its previous value, and the slider range is 0 to 4.
    seekBarSensitivity.setMax(maxSpeedValue-minSpeedValue);
    seekBarSensitivity.setProgress(sensitivityIndex-minSpeedValue);

    // seekBar progress listener is defined
    seekBarSensitivity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only records the position; the thresholds change when OK is pressed, so closing the
            // dialog any other way leaves them as they were.
            sensitivityIndex = progress + minSpeedValue;
        }

        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    });

    // alert dialog OK button listener is defined
    alertOkButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view){

            // A higher index means a lower top limit and a higher bottom limit, so less movement
            // counts as a rep. For example, index 4 counts once z drops below 5.3 and re-arms
            // above 7, while index 0 needs below 4.7 and above 10.
            if (sensitivityIndex==0) {
                zBottomLimit=4.7f;
                zTopLimit=10;
            } else if (sensitivityIndex==1){
                zBottomLimit=4.9f;
                zTopLimit=9;
            } else if (sensitivityIndex==2){
                zBottomLimit=5f;
                zTopLimit=8.5f;
            } else if (sensitivityIndex==3){
                zBottomLimit=5.1f;
                zTopLimit=8;
            }else if (sensitivityIndex==4){
                zBottomLimit=5.3f;
                zTopLimit=7;
            }
            // Both values are stored so that onCreate and the next dialog read the same preset;
            // the new limits also take effect at once because onSensorChanged reads these fields.
            prefs.edit().putFloat("zBottomLimit", zBottomLimit).apply();
            prefs.edit().putFloat("zTopLimit", zTopLimit).apply();
            alertDialog.dismiss();
        }
    });

    // alert dialog is displayed
    alertDialog = adb.create();
    alertDialog.show();
}

//alert dialog
private void showSoundDialog(){
    // alert dialog is created
    AlertDialog.Builder adb = new AlertDialog.Builder(this);
    // settings layout is inflated
    View convertView = getLayoutInflater().inflate(R.layout.voice_sound_settings, null);
    adb.setView(convertView);

    // switch is created
    final SwitchCompat swSound = convertView.findViewById(R.id.swSound);
    final SwitchCompat swVoice = convertView.findViewById(R.id.swVoice);
    LinearLayout linLaySound = convertView.findViewById(R.id.linLaySound);
    LinearLayout linLayVoice = convertView.findViewById(R.id.linLayVoice);

    // alert dialog button is created
    Button alertOkButton = convertView.findViewById(R.id.btnOK);

    // switch is set according to shared preferences, switch listener and layout listener are defined

    loadSoundSettings();

    // loadSoundSettings just refreshed the fields from preferences, so the switches start from the
    // stored values. Each listener writes the preference, the field and the VoiceCoach flag
    // together.
    swSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            prefs.edit().putBoolean("isSoundOn", isChecked).apply();
            soundOn = isChecked;
            if (audioCoach != null) audioCoach.setBeepEnabled(soundOn);
        }
    });
    // setChecked runs after the listener is attached, so if the switch's initial state differs,
    // the listener fires and rewrites the same stored value.
    swSound.setChecked(soundOn);
    linLaySound.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tapping the row flips the switch based on the field, which the listener keeps equal
            // to the switch state.
            swSound.setChecked(!soundOn);
        }
    });
    swVoice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            prefs.edit().putBoolean("isVoiceOn", isChecked).apply();
            voiceOn = isChecked;
            if (audioCoach != null) audioCoach.setVoiceEnabled(voiceOn);
        }
    });
    swVoice.setChecked(voiceOn);
    linLayVoice.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            swVoice.setChecked(!voiceOn);
        }
    });


    // alert button listener is defined
    alertOkButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view){

            // The switch listeners have already saved the settings, so OK only closes the dialog.
            alertDialog.dismiss();
        }
    });

    // alert dialog is displayed
    alertDialog = adb.create();
    alertDialog.show();
}
//countdown before set starts (get ready with 5 seconds)
private void startGetReadyCountdown(){
    // Runs 5000 ms in 1000 ms steps; the first onTick comes right at start, and tickCount, not
    // millisUntilFinished, picks what each tick shows.
    getReadyTimer = new CountDownTimer(5000, 1000) {
        int tickCount = 0;
        public void onTick(long millisUntilFinished) {
            if (started){
            tickCount++;
            // The first tick highlights the current set's label, resets the previous label to the
            // normal color and picks the set's target; a currentSet of 5 or above falls into the
            // last branch.
            if (tickCount == 1) {
                if (audioCoach != null) audioCoach.announceGetReady();
                sitUpsTitleText.setText(getResources().getString(R.string.getReady));
                sitUpsText.setText("5");
                sitUpsTitleText.setVisibility(View.VISIBLE);
                if (currentSet == 1) {
                    set1Text.setBackgroundColor(ContextCompat.getColor(Training.this, R.color.setsBackground2));
                    currentSetTarget = set1Target;
                } else if (currentSet == 2) {
                    set1Text.setBackgroundColor(ContextCompat.getColor(Training.this, R.color.setsBackground1));
                    set2Text.setBackgroundColor(ContextCompat.getColor(Training.this, R.color.setsBackground2));
                    currentSetTarget = set2Target;
                } else if (currentSet == 3) {
                    set2Text.setBackgroundColor(ContextCompat.getColor(Training.this, R.color.setsBackground1));
                    set3Text.setBackgroundColor(ContextCompat.getColor(Training.this, R.color.setsBackground2));
                    currentSetTarget = set3Target;
                } else if (currentSet == 4) {
                    set3Text.setBackgroundColor(ContextCompat.getColor(Training.this, R.color.setsBackground1));
                    set4Text.setBackgroundColor(ContextCompat.getColor(Training.this, R.color.setsBackground2));
                    currentSetTarget = set4Target;
                } else {
                    set4Text.setBackgroundColor(ContextCompat.getColor(Training.this, R.color.setsBackground1));
                    set5Text.setBackgroundColor(ContextCompat.getColor(Training.this, R.color.setsBackground2));
                    currentSetTarget = set5Target;
                }
            } else if (tickCount == 2) {
                sitUpsText.setText("4");
            } else if (tickCount == 3) {
                sitUpsText.setText("3");
                if (audioCoach != null) audioCoach.speak("3");
            } else if (tickCount == 4) {
                sitUpsText.setText("2");
                if (audioCoach != null) audioCoach.speak("2");
            } else if (tickCount == 5) {
                sitUpsText.setText("1");
                if (audioCoach != null) audioCoach.speak("1");
            }
            }
        }

        public void onFinish() {
            if (started){
            // Counting begins only here: the display shows the full target, remainingReps starts
            // from it, and readyForNextRep is cleared so the first dip below zBottomLimit counts.
            sitUpsText.setText(currentSetTarget + "");
            remainingReps=currentSetTarget;
            sitUpsTitleText.setText(getResources().getString(R.string.sit_up_to_go));
            if (audioCoach != null) audioCoach.announceSitUpsToGo(currentSetTarget+"");
            counting=true;
            readyForNextRep=false;
            }
        }
    }.start();
}
//confirmation dialog shown when user tries to close app/cancel training
private void confirmExit() {
    // Cancel just closes the dialog. OK clears started first so no countdown tick runs during
    // teardown, then ends the training, which saves it and leads to the report.
    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
    alertDialog.setIcon(R.mipmap.ic_warning_black_24dp);
    alertDialog.setTitle(R.string.exitTrainingTitle);
    alertDialog.setMessage(getString(R.string.exitTrainingText));
    //if cancel button pressed
    alertDialog.setNegativeButton(android.R.string.cancel, null);
    //if ok button pressed
    alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            started = false;
            finishTraining();
        }
    });
    alertDialog.show();
}
//ads
private void loadAds(){
    // When the showAds preference is false, no banner or interstitial is requested, so
    // interstitialAd stays null and finishTraining opens the report directly.
    boolean showAds = prefs.getBoolean("showAds", true);
    if (showAds){
        //load banner ad
        try{
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);}catch (Exception e) {
            e.printStackTrace();}
        adView.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {adView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                adView.requestLayout();}});
        //interstitial shown when the training ends
        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            // Dismissal and show failure both open the report, so the report follows whether the
            // ad is closed or cannot be shown; clearing the field on show keeps the same ad from
            // being shown twice.
            FullScreenContentCallback adListener = new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    interstitialAd = null;
                    // ad dismissed — continue to report
                    openReport();
                }
                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    interstitialAd = null;
                    openReport();
                }
                @Override
                public void onAdShowedFullScreenContent() {
                    interstitialAd =null;
                }
            };
            // Loading completes asynchronously; if the training ends before that, interstitialAd
            // is still null and no ad is shown.
            InterstitialAd.load(
                    Training.this, "ca-app-pub-0000000000000000/0000000000", adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // error loading ad
                            interstitialAd = null;
                        }
                        @Override
                        public void onAdLoaded(InterstitialAd ad) {
                            interstitialAd = ad;
                            interstitialAd.setFullScreenContentCallback(adListener);
                        }});
        } catch (Exception e) {
            e.printStackTrace();}}
}
//open Report
private void openReport(){
    // The report gets this training's database id. Type 1 is added whenever setInProgress is
    // false, which includes a completed training and one exited during a rest; finish then closes
    // this screen.
    Intent intent = new Intent(this, Report.class);
    intent.putExtra("id", trainingId);
    if (!setInProgress) {intent.putExtra("type", 1);}
    startActivity(intent);
    finish();
}
//load sound settings
private void loadSoundSettings(){
    // Both default to on when never saved. VoiceCoach is updated only while it exists, because
    // finishTraining and onDestroy release it and set it to null.
    soundOn = prefs.getBoolean("isSoundOn", true);
    voiceOn = prefs.getBoolean("isVoiceOn", true);
    if (audioCoach != null) {
        audioCoach.setBeepEnabled(soundOn);
        audioCoach.setVoiceEnabled(voiceOn);
    }
}

private void advanceSet(){
    // Called when a set ends, either from the DONE button or from the last counted rep. Cancelling
    // the countdown also lets DONE skip a set whose countdown is still running.
    getReadyTimer.cancel(); // stop the get-ready countdown
setInProgress = false;
skipPauseButton.setText(getResources().getString(R.string.skipPause));
secondsMoreButton.setText(getResources().getString(R.string.seconds30More));
    counting=false;
    // Moves to the next set number: 2 to 5 start a rest, while 6 means the fifth set is done.
    currentSet++;
if (currentSet<6){
    sitUpsTitleText.setText(getResources().getString(R.string.restNow));
    // the targets of the finished sets count as the done sit-ups
    if (currentSet==2){
        overallRemaining = set2Target+set3Target+set4Target+set5Target;
        sitUpCount = set1Target;
    } else if (currentSet==3){
        overallRemaining = set3Target+set4Target+set5Target;
        sitUpCount = set1Target+set2Target;
    } else if (currentSet==4){
        overallRemaining = set4Target+set5Target;
        sitUpCount = set1Target+set2Target+set3Target;
    } else if (currentSet==5){
        overallRemaining = set5Target;
        sitUpCount = set1Target+set2Target+set3Target+set4Target;
    }
    overallToGoText.setText(overallRemaining+"");
    if (audioCoach != null) {
        // The spoken length matches updateSetTimer: 30 s after sets 1 and 3, and 60 s after sets 2
        // and 4.
        if (currentSet==2 || currentSet==4) audioCoach.announceRestFor30();
        else audioCoach.announceRestFor60();
    }

                }
else {
    // After the fifth set, the total is the sum of all five targets, for example 58 for the
    // targets above.
    sitUpCount=set1Target+set2Target+set3Target+set4Target+set5Target;
    sitUpsTitleText.setText(getResources().getString(R.string.sit_ups));
}
    // Runs for every currentSet value; it either starts the rest or, at 6, ends the training.
    updateSetTimer();

}
private void updateSetTimer() {
    // Only cases 2 to 6 occur here, because advanceSet increments currentSet before calling.
    switch (currentSet) {
        case 2: restDuration = 30000; break;
        case 3: restDuration = 60000; break;
        case 4: restDuration = 30000; break;
        case 5: restDuration = 60000; break;
        case 6:
            //completed
            int numberOfTrainings = prefs.getInt("trainingNumber", 0);
            numberOfTrainings++;
            prefs.edit().putInt("trainingNumber", numberOfTrainings).apply();

            // completed — finish training properly
            set5Text.setBackgroundColor(ContextCompat.getColor(this, R.color.setsBackground1));
            sitUpsTitleText.setVisibility(View.INVISIBLE);
            sitUpsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 35);
            sitUpsText.setText(getResources().getString(R.string.completed));
            finishTraining();
            break;
    }

    // currentSet stays at 6 after the training ends, so no rest timer is started then.
    if (currentSet<6) {
        startRestTimer();
    }
}

private void startRestTimer(){
    restTimer = new CountDownTimer(restDuration, 1000) {
        public void onTick(long millisUntilFinished) {
            // The cast applies to millisUntilFinished before the division; for example, 29998 ms
            // left gives 29.
            secondsLeft = (int) millisUntilFinished / 1000;
            // The rest timer stops itself at the first tick with 5 seconds or fewer left and hands
            // over to the 5 s get-ready countdown, as the skip button does. The rest plus the
            // countdown therefore lasts restDuration, which is why onFinish does nothing. With
            // 30000 ms, the rest shows the remaining seconds down to 6.
            if (secondsLeft > 5) {
                sitUpsText.setText(secondsLeft+"");
            } else {
                // Setting setInProgress and the button labels here matches the skip path in
                // onCreate, so both buttons switch back to their set actions for the coming set.
                setInProgress = true;
                skipPauseButton.setText(getResources().getString(R.string.DONE));
                secondsMoreButton.setText(getResources().getString(R.string.abort));
                startGetReadyCountdown();
                restTimer.cancel();
            }
        }
        public void onFinish() {

        }
    }.start();
}
//activity is started and we start listening to sensor, save time and register broadcast receiver
private void startSensing(){
    //keep screen on during workout
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    // Registration runs on a separate thread; readings are still ignored until counting becomes
    // true.
    new Thread() {
        @Override
        public void run() {
            //start sensor
            sensorManager.registerListener(Training.this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }.start();
    //get start time of training
    Calendar cal = Calendar.getInstance(java.util.Locale.GERMANY);
    // Calendar.getInstance with a locale still uses the default time zone, so the hour and minute
    // are local wall-clock time.
    int hour = cal.get(Calendar.HOUR_OF_DAY); // 24 hour clock
    int minute = cal.get(Calendar.MINUTE);
    startTime = timeFormatter.format(hour, minute);
    //register broadcast receiver which fires when screen state (on,off) changes
    IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
    filter.addAction(Intent.ACTION_SCREEN_OFF);
    // The receiver is kept in a field so that finishTraining and onDestroy can unregister it.
    screenStateReceiver = new Training.ScreenStateReceiver();
    registerReceiver(screenStateReceiver, filter);

    //start chronometer to measure time of workout
    chronometer.setBase(SystemClock.elapsedRealtime());
    // The base set just above is also the start point for the duration computed in finishTraining.
    chronometer.start();
}
//activity is stopped -> unregister broadcast receiver, stop chronometer and calculate results, release audio, save everything to SQLite db
private void finishTraining(){
    // Both timers are cancelled first so that no countdown or rest callback runs after teardown;
    // the null checks cover a training ended before a rest timer existed.
    if (restTimer != null) restTimer.cancel();
    if (getReadyTimer != null) getReadyTimer.cancel();
    // Each teardown step has its own try, so a receiver that is already unregistered, for example,
    // does not stop the rest of the shutdown.
    try {
        unregisterReceiver(screenStateReceiver);
    } catch (Exception e) {e.printStackTrace();}
    //stop listening to the sensor
    try{
        sensorManager.unregisterListener(Training.this);}catch (Exception e) {e.printStackTrace();}
    //allow the screen to turn off again
    try{getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);}catch (Exception e) {e.printStackTrace();}
    //stop chronometer
    chronometer.stop();
    //release audio
    if (audioCoach != null) {
        audioCoach.release();
        audioCoach = null;
    }
    // Database work runs off the main thread. The report step is posted back to the main looper
    // after trainingId has been read, because openReport and showing an ad touch the UI.
    new Thread() {
        @Override
        public void run() {
            // Measured in milliseconds from the chronometer base set in startSensing.
            duration = SystemClock.elapsedRealtime() - chronometer.getBase();

            //end time
            Calendar cal = Calendar.getInstance(java.util.Locale.GERMANY);
            int hour = cal.get(Calendar.HOUR_OF_DAY); // 24 hour clock
            int minute = cal.get(Calendar.MINUTE);
            endTime = timeFormatter.format(hour, minute);

            int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
            // Calendar.MONTH counts from 0, so one is added to store months from 1 to 12.
            int month = cal.get(Calendar.MONTH);
            int year = cal.get(Calendar.YEAR);
            month = month + 1;
            if (month == 13) {month = 1;}
            //training summary to database
            SitUpsDatabase database = new SitUpsDatabase(Training.this);
            // calories holds whatever the last detected rep set it to, at 0.2 per counted sit-up.
            database.addTraining(sitUpCount, calories, duration, startTime, endTime, year, month, dayOfMonth);
            // getLastTrainingId supplies the id that openReport passes to the report, replacing
            // the initial 1.
            trainingId = database.getLastTrainingId(); //get id of the training, needed to show corresponding report later

            database.close();
            // With auto backup on, the backup screen is started with isBackingUp before the report
            // or ad is shown.
            if (autoBackup) {
                Intent intent = new Intent(Training.this, BackupRestore.class);
                intent.putExtra("isBackingUp", true);
                startActivity(intent);
            }

            //jump to report page
            try {
                Handler h = new Handler(getMainLooper());
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        if (Training.this != null) {
                            if (interstitialAd != null) {
                                interstitialAd.show(Training.this);
                            } else {
                                openReport();
                            }
                        }
                    }
                });

            } catch (Exception e) {e.printStackTrace();}
        }
    }.start();
}

@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_training);

    //apply edge-to-edge window insets
    final WindowInsetsHelper windowInsetsHelper = new WindowInsetsHelper();
    windowInsetsHelper.applyInsets(this, findViewById(R.id.relLayTraining));
    windowInsetsHelper.setupSystemBars(this);

    //get targets from training view
    Intent intent = getIntent();
    // The five targets arrive as strings and are parsed below; Integer.parseInt throws if any of
    // them is missing or not a number.
    String graphNumb1 = intent.getStringExtra("graphNumb1");
    String graphNumb2 = intent.getStringExtra("graphNumb2");
    String graphNumb3 = intent.getStringExtra("graphNumb3");
    String graphNumb4 = intent.getStringExtra("graphNumb4");
    String graphNumb5 = intent.getStringExtra("graphNumb5");

    //initialize common variables
    skipPauseButton = findViewById(R.id.btnSkipPause);
    secondsMoreButton = findViewById(R.id.btnSecondsMore);
    sitUpsText = findViewById(R.id.tvSitUps);
    overallToGoText = findViewById(R.id.tvOverallToGo);
    sitUpsTitleText = findViewById(R.id.tvSitUpsTitle);
    chronometer = findViewById(R.id.chronometer2);
    set1Text = findViewById(R.id.tvSets1);
    set2Text = findViewById(R.id.tvSets2);
    set3Text = findViewById(R.id.tvSets3);
    set4Text = findViewById(R.id.tvSets4);
    set5Text = findViewById(R.id.tvSets5);
    ImageView ivSoundSettings = findViewById(R.id.ivSoundSettings);
    ImageView ivSensitivitySettings = findViewById(R.id.ivSensitivitySettings);
    TextView tvRecord = findViewById(R.id.tvRecord);
    adView = findViewById(R.id.adView);
    timeFormatter = new DurationFormatter();
    sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
    accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    // Created before loadSoundSettings so that the stored beep and voice flags reach it.
    audioCoach = new VoiceCoach(this); // init sound + voice
    // Every setting on this screen is read from and written to this one preferences file.
    prefs = getSharedPreferences("qA1sa2", MODE_PRIVATE);
    //get record
    SitUpsDatabase database = new SitUpsDatabase(Training.this);
    // The stored record is shown once and is not updated during the training.
    int record = database.getRecord(); // get record
    database.close();

    //set targets
    set1Target = Integer.parseInt(graphNumb1);
    set2Target = Integer.parseInt(graphNumb2);
    set3Target = Integer.parseInt(graphNumb3);
    set4Target = Integer.parseInt(graphNumb4);
    set5Target = Integer.parseInt(graphNumb5);
    // Starting value of the overall counter, for example 10+12+14+12+10 = 58.
    overallRemaining = set1Target+set2Target+set3Target+set4Target+set5Target;

    //show values on screen
    sitUpsText.setText("5");
    tvRecord.setText(record+"");
    set1Text.setText(set1Target+"");
    set2Text.setText(set2Target+"");
    set3Text.setText(set3Target+"");
    set4Text.setText(set4Target+"");
    set5Text.setText(set5Target+"");
    overallToGoText.setText(overallRemaining+"");

    // load sound settings + init thresholds from prefs
    loadSoundSettings();
    autoBackup = prefs.getBoolean("isAutoBackup", false);
    // The thresholds default to the middle preset, which is index 2 in the sensitivity dialog.
    zBottomLimit = prefs.getFloat("zBottomLimit", 5f);
    zTopLimit = prefs.getFloat("zTopLimit", 8.5f);

skipPauseButton.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
        // During a set or its countdown, this button ends the set early; during a rest, it cuts
        // the rest short and starts the next countdown.
        if (setInProgress) {
            advanceSet();
        } else {
            //stop timer if user ends it early
            restTimer.cancel();
            //start the next set
            setInProgress = true;
            skipPauseButton.setText(getResources().getString(R.string.DONE));
            secondsMoreButton.setText(getResources().getString(R.string.abort));
            startGetReadyCountdown();
        }
    }
});

secondsMoreButton.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
        // During a set, this button asks to abort the training. During a rest, it restarts the
        // rest with 30 s added, so 12 s left becomes a new 42000 ms timer.
        if (setInProgress) {
            confirmExit();
        } else {
            restTimer.cancel();
            int restBuffer = 30;
            restDuration = (secondsLeft+restBuffer)*1000;
            startRestTimer();
        }
    }
});

ivSoundSettings.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
        showSoundDialog();
    }
});

ivSensitivitySettings.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
        showSensitivityDialog();
    }
});

//load ads
loadAds();

// started must be true before the countdown begins, otherwise its ticks would do nothing.
started = true;
//start get ready countdown
startGetReadyCountdown();
//start recording sit ups
startSensing();

}

@Override
public void onDestroy() {
    // A training left without the exit dialog still stops listening.
    try {unregisterReceiver(screenStateReceiver);} catch (Exception e) {e.printStackTrace();}
    sensorManager.unregisterListener(this);
    // audioCoach is null when finishTraining has already released it, so it is released only once.
    if (audioCoach != null) {
        audioCoach.release();
        audioCoach = null;
    }
    super.onDestroy();
}

@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
    //if user presses back button
    if(keyCode == KeyEvent.KEYCODE_BACK) {
        // Back never leaves the screen directly; it opens the exit confirmation and consumes the
        // key.
        confirmExit();
        return true;
    }
    return super.onKeyDown(keyCode, event);
}

public void onSensorChanged(SensorEvent event) {
    // Only process accelerometer events while actively counting
    if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER || !counting) return;
    // event.values[2] is the z-axis acceleration in m/s², which is what the thresholds are
    // compared against.
    lastZ = event.values[2];
    // Two-state detector: after a rep, z has to rise above zTopLimit before the next dip below
    // zBottomLimit can count. With the defaults of 5 and 8.5, readings of 9, 4.8, 6, 8.7 and 4.9
    // count reps at 4.8 and 4.9 if those are 400 ms apart, while 6 changes nothing.
    if (readyForNextRep) {
        if (lastZ > zTopLimit) readyForNextRep = false;
    } else {
        // Downward crossing of threshold = one sit-up
        if (lastZ < zBottomLimit && (SystemClock.elapsedRealtime() - lastStepTime) > 400) {
            readyForNextRep = true;
            sitUpCount++;
            lastStepTime = SystemClock.elapsedRealtime();
            // Calories are recomputed from the running total at 0.2 per sit-up, so 25 sit-ups give
            // 5.0.
            calories = sitUpCount*0.2;
            remainingReps--;

            // play beep via VoiceCoach
            if (audioCoach != null) audioCoach.playBeep();

            sitUpsText.setText(remainingReps+"");
            if (overallRemaining>0){
                overallRemaining--;
                overallToGoText.setText(overallRemaining + "");
            }


            // The last rep of a set ends it at once through advanceSet, which also sets counting
            // to false.
            if (remainingReps==0){
                advanceSet();
            }
        }
}}

/**
 * Last z reading, used only inside onSensorChanged.
 */
private float lastZ;

/**
 * Accuracy changes are not used.
 */
public void onAccuracyChanged(Sensor sensor, int accuracy) {
}

//broadcast receiver which re-registers the sensor listener when the screen turns off
public class ScreenStateReceiver extends BroadcastReceiver {
    /**
     * Screen-on broadcasts are ignored; only screen-off triggers the re-registration, which runs
     * on a worker thread.
     */
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getAction() !=null){
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                new Thread() {
                    @Override
                    public void run() {
                        sensorManager.unregisterListener(Training.this);
                        sensorManager.registerListener(Training.this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
                    }
                }.start();
        }}
    }}
}
