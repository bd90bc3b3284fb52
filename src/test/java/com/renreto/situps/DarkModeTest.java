package com.renreto.situps;

import android.content.Context;
import android.util.TypedValue;

import androidx.appcompat.app.AppCompatDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The dark mode setting. AppCompat keeps the night mode in a static and recreates every open screen
 * when it changes, also those that other tests leave open, so this class runs in a JVM of its own
 * (surefire's reuseForks is off).
 */
@RunWith(RobolectricTestRunner.class)
public class DarkModeTest {
    @Test
    public void darkModeFromSettingsDarkensTheScreensAfterANewStart() {
        Robolectric.buildActivity(AppSettings.class).setup().get().findViewById(R.id.layDarkMode).performClick();
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("qA1sa2", Context.MODE_PRIVATE)
                .getBoolean("isDarkModeOn", false));
        // A new start: night mode is back at its default until the app applies the stored choice.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        splash.findViewById(R.id.btnSettings).performClick();
        AppSettings settings = Robolectric.buildActivity(AppSettings.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        TypedValue background = new TypedValue();
        settings.getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
        assertEquals(0xff303030, background.data);
    }
}
