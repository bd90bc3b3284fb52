package com.renreto.situps;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the five sets of the next training day of the 30-day plan and starts that training.
 * Each entry of R.array.trainingPlan holds the five targets of one day, separated by commas.
 */
public class WorkoutPlan extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workout_plan);

        // trainingNumber counts the finished trainings, so it is also the index of the next day.
        int trainingNumber = getSharedPreferences("qA1sa2", MODE_PRIVATE).getInt("trainingNumber", 0);
        final String[] sets = getResources().getStringArray(R.array.trainingPlan)[trainingNumber].split(",");

        ((TextView) findViewById(R.id.tvPlanDay)).setText(getResources().getString(R.string.Day) + " " + (trainingNumber + 1));
        ((TextView) findViewById(R.id.tvPlanSets)).setText(String.join(" - ", sets));

        Button btnStart = findViewById(R.id.btnStartTraining);
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent training = new Intent(WorkoutPlan.this, Training.class);
                for (int i = 0; i < 5; i++) {
                    training.putExtra("graphNumb" + (i + 1), sets[i]);
                }
                startActivity(training);
                finish();
            }
        });
    }
}
