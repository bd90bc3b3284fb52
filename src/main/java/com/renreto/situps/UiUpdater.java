/*
 * Runs on the main thread and copies the totals from the loader's activity into its views,
 * formatting the duration with DurationFormatter and calories and pace to one decimal.
 */
package com.renreto.situps;

import util.DurationFormatter;

class UiUpdater implements Runnable {
    final StatsLoader loader;

    UiUpdater(StatsLoader statsLoader) {
        loader = statsLoader;
    }

    @Override
    public void run() {
        // Appending an empty string turns the int into text; setText(int) would treat the number
        // as a resource id.
        loader.situpsView.setText(loader.overall.totalSitUps + "");
        DurationFormatter durationFormatter = new DurationFormatter();
        loader.durationView.setText(durationFormatter.format(loader.overall.durationMillis));
        // Without a Locale argument the default locale picks the decimal separator, so 40.0 shows
        // as "40,0" under German settings.
        loader.caloriesView.setText(String.format("%.1f", loader.overall.calories));
        loader.paceView.setText(String.format("%.1f", loader.overall.pace));
        loader.paceUnitsView.setText(loader.overall.getResources().getString(R.string.sit_ups_per_minute));
        loader.workoutsView.setText(loader.overall.workouts + "");
    }
}
