package com.renreto.situps;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;

/**
 * The start screen. It hosts HomeFragment, PlanFragment and PractiseFragment, one at a time, and
 * opens the settings and the reminder.
 */
public class Splash extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The stored dark mode choice, applied at every start as the settings screen applies it.
        boolean darkModeOn = getSharedPreferences("qA1sa2", MODE_PRIVATE).getBoolean("isDarkModeOn", false);
        AppCompatDelegate.setDefaultNightMode(darkModeOn ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        if (savedInstanceState == null) {
            show(new HomeFragment());
        }
        findViewById(R.id.btnHome).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(new HomeFragment());
            }
        });
        findViewById(R.id.btnPlan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(new PlanFragment());
            }
        });
        findViewById(R.id.btnPractise).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(new PractiseFragment());
            }
        });
        findViewById(R.id.btnSettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Splash.this, AppSettings.class));
            }
        });
        findViewById(R.id.btnReminder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Splash.this, AppReminder.class));
            }
        });
    }

    // A new fragment always loads its data: its new view sets its reload flag.
    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment).commit();
    }
}
