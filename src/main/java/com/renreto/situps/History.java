/*
 * Lists every stored workout, one row per record with its date, sit-up count and duration.
 * loadItems reads all workouts from the database and replaces the list adapter. It runs on each
 * resume, except when coming back from a report with no refresh requested. A tap opens that
 * workout's report, a long press deletes it after confirmation and reloads, and the add button
 * opens manual entry.
 */
package com.renreto.situps;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import util.HistoryAdapter;
import util.HistoryItem;
import util.WindowInsetsHelper;
import util.WorkoutRecord;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class History extends AppCompatActivity {


    /**
     * Rows in the same order as the adapter, so a clicked position indexes straight into this list
     * to get the record id.
     */
    private ArrayList<HistoryItem> items;
    private ListView historyList;
    /**
     * Set when a report is opened, so the next onResume can skip the reload.
     */
    private boolean reportOpened = false;
    /**
     * Static and package-visible, so it can be set without an instance to force a reload on the
     * next onResume even after a report.
     */
    static boolean refreshNeeded;

    /**
     * Rebuilds items from the database and installs a new adapter each time, so the list matches
     * the stored records.
     */
    private void loadItems() {
        SitUpsDatabase database = new SitUpsDatabase(this);
        ArrayList<WorkoutRecord> list = database.getAllWorkouts();
        database.close();

        items = new ArrayList<>();

        Calendar cal = Calendar.getInstance(Locale.GERMANY);
        java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(this);

        for (int i=0; i < list.size();i++) {
            // Record months are 1-based while Calendar months are 0-based; the date string follows
            // the device's date format setting.
            cal.set(list.get(i).getYear(),list.get(i).getMonth()-1,list.get(i).getDay());
            String itemDate = dateFormat.format(cal.getTime());
            items.add(new HistoryItem(list.get(i).getId(),list.get(i).getSitUps(), itemDate, list.get(i).getDuration()));
        }

        HistoryAdapter adapter = new HistoryAdapter(History.this, items);
        historyList.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        WindowInsetsHelper insetsHelper = new WindowInsetsHelper();
        insetsHelper.applyInsets(this,findViewById(R.id.layHistory));
        insetsHelper.setupSystemBars(this);

        final TextView tvTitle = findViewById(R.id.tvTitle);
        final ImageView ivBack = findViewById(R.id.ivBack);
        final ImageView ivShare = findViewById(R.id.ivShare);

        tvTitle.setText(getResources().getText(R.string.history));
        ivShare.setVisibility(View.GONE);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        historyList = findViewById(R.id.history_list);

        ImageButton addManualButton = findViewById(R.id.imbAdd);
        addManualButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent si = new Intent(History.this,AddManually.class);
                startActivity(si);
            }
        });

        historyList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The id is read now because the dialog's OK button runs later and must delete the
                // record of this row.
                final int recordId = items.get(position).getId();
                AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(History.this);
                MyAlertDialog.setIcon(R.mipmap.ic_warning_black_24dp);
                MyAlertDialog.setTitle(R.string.delete);
                MyAlertDialog.setMessage(getString(R.string.deleteText));

        /*  Negative button configuration      */
                MyAlertDialog.setNegativeButton(android.R.string.cancel,null);

        /*  Positive button configuration      */
                DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                        // Flags the other screens to reload, since their data may include the
                        // deleted workout.
                        PlanFragment.needsReload=true;
                        PractiseFragment.needsReload=true;
                        HomeFragment.reloadNeeded = true;

                        SitUpsDatabase database = new SitUpsDatabase(History.this);
                        database.deleteWorkout(recordId);
                        database.close();

                        // Reloading after the delete removes the row from the list.
                        loadItems();
                    }
                };
                MyAlertDialog.setPositiveButton(android.R.string.ok,positiveListener);
                MyAlertDialog.show();
                // Returning true consumes the long press, so the tap listener does not also fire.
                return true;
            }
        });

        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Marks the visit so onResume skips the reload when coming back.
                reportOpened = true;

                Intent si = new Intent(History.this,Report.class);
                si.putExtra("id",items.get(position).getId());
                startActivity(si);
                }
        });


    }

        @Override
        public void onResume(){
            super.onResume();
            // Reloads unless coming back from a report, and refreshNeeded overrides that. Both
            // flags are cleared afterwards, so each affects only one resume.
            if (reportOpened == false || refreshNeeded == true) {
                loadItems();
            }
            refreshNeeded = false;
            reportOpened = false;
        }
}
