/*
 * Shows the all-time workout totals screen. onCreate inflates the layout, applies window insets
 * and configures the shared header: a title, a back arrow that closes the screen, and a hidden
 * share icon. It then hands the six statistic views to a StatsLoader thread. That thread fills
 * this activity's fields and posts the screen update back to the main thread.
 */
package com.renreto.situps;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import util.WindowInsetsHelper;

public class Overall extends androidx.appcompat.app.AppCompatActivity {
    /**
     * These fields are written by StatsLoader on its worker thread and read by UiUpdater on the
     * main thread; until then they hold zero.
     */
    int totalSitUps;
    double durationMillis, calories, pace;
    int workouts;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_overall);

        WindowInsetsHelper windowInsetsHelper = new WindowInsetsHelper();
        windowInsetsHelper.applyInsets(this, findViewById(R.id.layOverall));
        windowInsetsHelper.setupSystemBars(this);

        TextView tvTitle = findViewById(R.id.tvTitle);
        ImageView ivBack = findViewById(R.id.ivBack);
        ImageView ivShare = findViewById(R.id.ivShare);

        tvTitle.setText(getResources().getText(R.string.overall));
        ivShare.setVisibility(View.GONE);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView tvOverallDuration = findViewById(R.id.tvOverallDuration);
        TextView tvOverallSitUps = findViewById(R.id.tvOverallSitUps);
        TextView tvOverallCalories = findViewById(R.id.tvOverallCalories);
        TextView tvOverallPace = findViewById(R.id.tvOverallPace);
        TextView tvUnitsPace = findViewById(R.id.tvUnitsPace);
        TextView tvOverallWorkouts = findViewById(R.id.tvOverallWorkouts);

        // The constructor takes the sit-ups view before the duration view, unlike the lookup order
        // above, so the arguments must stay in this order.
        StatsLoader statsLoader = new StatsLoader(this, tvOverallSitUps, tvOverallDuration, tvOverallCalories, tvOverallPace, tvUnitsPace, tvOverallWorkouts);
        // The database query runs off the main thread, so until the posted update arrives the
        // views show their layout defaults.
        statsLoader.start();
    }
}
