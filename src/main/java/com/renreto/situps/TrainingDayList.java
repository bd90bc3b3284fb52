/*
 * Builds one label per entry of the training plan array and shows them in a list. A tap stores the
 * tapped position as the count of finished days, flags PlanFragment to reload and closes the
 * screen.
 */
package com.renreto.situps;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Lists the 30 days of the plan. Picking one makes it the next training.
 */
public class TrainingDayList extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_training_day_list);

        String[] plan = getResources().getStringArray(R.array.trainingPlan);
        String[] days = new String[plan.length];
        for (int i = 0; i < plan.length; i++) {
            // An entry "5,8,10" at index 0 becomes the Day label followed by " 1: 5 - 8 - 10"; the
            // list position stays the array index.
            days[i] = getResources().getString(R.string.Day) + " " + (i + 1) + ": " + plan[i].replace(",", " - ");
        }
        ListView list = findViewById(R.id.lvTrainingDays);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, days));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // trainingNumber is the count of finished days, so day position + 1 comes next.
                getSharedPreferences("qA1sa2", MODE_PRIVATE).edit().putInt("trainingNumber", position).apply();
                // Tells PlanFragment to read the new position when it is next shown.
                PlanFragment.needsReload = true;
                finish();
            }
        });
    }
}
