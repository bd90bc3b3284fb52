/*
 * Collects a hand-entered workout and checks that no field is empty. It converts the input, writes
 * one row through save, flags the screens that cache workout data to reload, and closes. save is
 * the hook EditTraining overrides so the same form updates a row instead of inserting one.
 */
package com.renreto.situps;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Enters a workout by hand: sit-ups, duration in minutes, calories and the date.
 */
public class AddManually extends AppCompatActivity {
    /**
     * Package-visible so that EditTraining can prefill them from a stored workout.
     */
    EditText etSitUps, etDuration, etCalories;
    DatePicker dpDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_manually);
        etSitUps = findViewById(R.id.etSitUps);
        etDuration = findViewById(R.id.etDuration);
        etCalories = findViewById(R.id.etCalories);
        dpDate = findViewById(R.id.dpDate);

        Button btnSave = findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked here; on an empty field the toast shows and the screen
                // stays open.
                if (etSitUps.getText().length() == 0 || etDuration.getText().length() == 0 || etCalories.getText().length() == 0) {
                    Toast.makeText(AddManually.this, getResources().getString(R.string.fillAllFields), Toast.LENGTH_SHORT).show();
                    return;
                }
                SitUpsDatabase db = new SitUpsDatabase(AddManually.this);
                // The duration is entered in minutes and stored in milliseconds; months are 1 to 12.
                save(db, Integer.parseInt(etSitUps.getText().toString()), Double.parseDouble(etCalories.getText().toString()),
                        Double.parseDouble(etDuration.getText().toString()) * 60000,
                        dpDate.getYear(), dpDate.getMonth() + 1, dpDate.getDayOfMonth());
                // A new helper is opened for each save and closed right after the write.
                db.close();
                // These static flags make History and the three fragments read the database again
                // when they are next shown.
                History.refreshNeeded = true;
                PlanFragment.needsReload = true;
                PractiseFragment.needsReload = true;
                HomeFragment.reloadNeeded = true;
                finish();
            }
        });
    }

    void save(SitUpsDatabase db, int sitUps, double calories, double duration, int year, int month, int day) {
        // Manual entries have no start or end time, so both are stored as empty strings.
        db.addTraining(sitUps, calories, duration, "", "", year, month, day);
    }
}
