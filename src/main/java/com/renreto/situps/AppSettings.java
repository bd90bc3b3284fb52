/*
 * Builds the settings screen: five switches stored in the shared preferences file, plus rows that
 * open dialogs or other screens for choosing training, reset, backup, restore, about and the first
 * day of the week. Each switch's checked-change listener writes its preference key and mirrors the
 * value in a field. Each row click calls setChecked with the opposite of that field, which runs
 * the same listener. Dark mode and restore also set the static reload flags on PlanFragment,
 * PractiseFragment and HomeFragment before anything else reads them.
 */
package com.renreto.situps;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;

import util.WindowInsetsHelper;

public class AppSettings extends AppCompatActivity {

    /**
     * Mirrors of the stored switch values. Row clicks read them to choose the opposite state, so
     * each listener must update its field as well as the preference.
     */
    private boolean soundOn, voiceOn, statWithWorkouts, darkModeOn, autoBackupOn;
    private SwitchCompat soundSwitch, voiceSwitch, statBarSwitch, darkModeSwitch, autoBackupSwitch;
    private SharedPreferences preferences;

    /**
     * Kept in a field so the single-choice listener, which is created before the dialog exists,
     * can dismiss it. The field is assigned before show, so it is set by the time an item is
     * tapped.
     */
    private AlertDialog dayOfWeekDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_settings);

        WindowInsetsHelper windowInsetsHelper = new WindowInsetsHelper();
        windowInsetsHelper.applyInsets(this, findViewById(R.id.layAppSettings));
        windowInsetsHelper.setupSystemBars(this);

        RelativeLayout soundLayout = findViewById(R.id.laySound);
        RelativeLayout voiceLayout = findViewById(R.id.layVoice);
        RelativeLayout chooseTrainLayout = findViewById(R.id.layChooseTraining);
        RelativeLayout resetTrainLayout = findViewById(R.id.layResetTraining);
        RelativeLayout backUpLayout = findViewById(R.id.layBackUp);
        RelativeLayout autoBackUpLayout = findViewById(R.id.layAutoBackUp);
        RelativeLayout restoreLayout = findViewById(R.id.layRestore);
        RelativeLayout aboutLayout = findViewById(R.id.layAbout);
        RelativeLayout dayOfWeekLayout = findViewById(R.id.layFirstDayWeek);
        RelativeLayout statBarLayout = findViewById(R.id.layBarStat);
        RelativeLayout darkModeLayout = findViewById(R.id.layDarkMode);

        soundSwitch = findViewById(R.id.switch1);
        voiceSwitch = findViewById(R.id.switch2);
        statBarSwitch = findViewById(R.id.statBarSwitch);
        darkModeSwitch = findViewById(R.id.darkModeSwitch);
        autoBackupSwitch = findViewById(R.id.autoBackupSwitch);
        // The same file AppReminder opens. Defaults: sound and voice on; statistics bar, dark mode
        // and auto backup off.
        preferences = getSharedPreferences("qA1sa2", MODE_PRIVATE);
        soundOn = preferences.getBoolean("isSoundOn", true);
        voiceOn = preferences.getBoolean("isVoiceOn", true);
        statWithWorkouts = preferences.getBoolean("isStatWithWorkouts", false);
        darkModeOn = preferences.getBoolean("isDarkModeOn", false);
        autoBackupOn = preferences.getBoolean("isAutoBackup", false);

        final TextView tvTitle = findViewById(R.id.tvTitle);
        final ImageView ivBack = findViewById(R.id.ivBack);
        final ImageView ivShare = findViewById(R.id.ivShare);
        tvTitle.setText(getResources().getText(R.string.settings));
        ivShare.setVisibility(View.GONE);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Runs on user toggles and on setChecked calls alike. setDefaultNightMode applies the
        // chosen mode across the app's AppCompat activities, after the reload flags are set.
        darkModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.edit().putBoolean("isDarkModeOn", isChecked).apply();
                darkModeOn = isChecked;
                PlanFragment.needsReload = true;
                PractiseFragment.needsReload = true;
                HomeFragment.reloadNeeded = true;
                AppCompatDelegate.setDefaultNightMode(darkModeOn ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
            }
        });
        // The listener is already attached, so if this call changes the switch's state, it runs
        // once: it writes back the stored value and repeats the reload flags and night mode.
        darkModeSwitch.setChecked(darkModeOn);
        darkModeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going through setChecked keeps the preference, field and switch updated in one
                // place. Example: with darkModeOn false, this checks the switch, the listener
                // stores true and dark mode is applied.
                darkModeSwitch.setChecked(!darkModeOn);
            }
        });

        soundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.edit().putBoolean("isSoundOn", isChecked).apply();
                soundOn = isChecked;
            }
        });

        voiceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.edit().putBoolean("isVoiceOn", isChecked).apply();
                voiceOn = isChecked;
            }
        });

        // Set after both listeners are attached, so a changed state writes the stored value back,
        // as with dark mode.
        soundSwitch.setChecked(soundOn);
        voiceSwitch.setChecked(voiceOn);

        soundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundSwitch.setChecked(!soundOn);
            }
        });

        voiceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voiceSwitch.setChecked(!voiceOn);
            }
        });

        chooseTrainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens TrainingDayList; no result is read back here.
                Intent chooseTrain = new Intent(AppSettings.this, TrainingDayList.class);
                startActivity(chooseTrain);
            }
        });

        resetTrainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Not cancelable, so only Yes or No closes it. Yes stores 0 under
                // "trainingNumber", and No only dismisses.
                new AlertDialog.Builder(AppSettings.this).setCancelable(false).setTitle(R.string.Reset).setMessage(R.string.Reset_training_text).setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        preferences.edit().putInt("trainingNumber", 0).apply();
                    }
                }).setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            }
        });

        aboutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent about = new Intent(AppSettings.this, About.class);
                startActivity(about);
            }
        });

        backUpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation first. OK opens BackupRestore with "isBackingUp" true.
                // Unlike restore, no reload flags are set.
                AlertDialog.Builder dialog = new AlertDialog.Builder(AppSettings.this);
                dialog.setIcon(R.mipmap.ic_warning_black_24dp);
                dialog.setTitle(R.string.backup);
                dialog.setMessage(getString(R.string.backup_text));
                dialog.setNegativeButton(android.R.string.cancel, null);
                dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent backUp = new Intent(AppSettings.this, BackupRestore.class);
                        backUp.putExtra("isBackingUp", true);
                        startActivity(backUp);
                    }
                });
                dialog.show();
            }
        });

        autoBackupSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.edit().putBoolean("isAutoBackup", isChecked).apply();
                autoBackupOn = isChecked;
            }
        });
        // Same pattern as dark mode: the listener is attached first, then the stored
        // "isAutoBackup" value is applied.
        autoBackupSwitch.setChecked(autoBackupOn);
        autoBackUpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autoBackupSwitch.setChecked(!autoBackupOn);
            }
        });

        restoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(AppSettings.this);
                dialog.setIcon(R.mipmap.ic_warning_black_24dp);
                dialog.setTitle(R.string.restore);
                dialog.setMessage(getString(R.string.restore_text));
                dialog.setNegativeButton(android.R.string.cancel, null);
                dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The reload flags are set as soon as OK is tapped, before BackupRestore
                        // starts with "isBackingUp" false.
                        PlanFragment.needsReload = true;
                        PractiseFragment.needsReload = true;
                        HomeFragment.reloadNeeded = true;
                        Intent backUp = new Intent(AppSettings.this, BackupRestore.class);
                        backUp.putExtra("isBackingUp", false);
                        startActivity(backUp);
                    }
                });
                dialog.show();
            }
        });

        statBarSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.edit().putBoolean("isStatWithWorkouts", isChecked).apply();
                statWithWorkouts = isChecked;
            }
        });
        // Same pattern, stored under "isStatWithWorkouts".
        statBarSwitch.setChecked(statWithWorkouts);
        statBarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statBarSwitch.setChecked(!statWithWorkouts);
            }
        });

        dayOfWeekLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // List index 0 stands for "isMondayFirstDay" true and index 1 for false. With
                // nothing stored, index 0 is preselected.
                int trainingWeekStartDefault = preferences.getBoolean("isMondayFirstDay", true) ? 0 : 1;

                AlertDialog.Builder builder = new AlertDialog.Builder(AppSettings.this);
                builder.setTitle(getResources().getString(R.string.firstDayOfWeek));
                builder.setSingleChoiceItems(getResources().getStringArray(R.array.startDayOfWeek), trainingWeekStartDefault, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Tapping an item saves it at once and closes the dialog, so there is no
                        // OK step. Example: a stored false opens with item 1 checked, and tapping
                        // item 0 writes true. Any other index writes nothing but still dismisses.
                        switch (which) {
                            case 0: {
                                preferences.edit().putBoolean("isMondayFirstDay", true).apply();
                                break;
                            }
                            case 1: {
                                preferences.edit().putBoolean("isMondayFirstDay", false).apply();
                                break;
                            }
                        }
                        dayOfWeekDialog.dismiss();
                    }
                });
                dayOfWeekDialog = builder.create();
                dayOfWeekDialog.show();
            }
        });
    }
}
