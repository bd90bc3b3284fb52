/*
 * Offers a free practice session and shows the best and total sit-up counts. Starting one flags
 * this screen, PlanFragment and HomeFragment to reload, then opens Practise, first through a
 * how-to dialog while the showHowTo setting is on.
 */
package com.renreto.situps;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * Shows the best and total sit-up counts from the database. They are reloaded only while
 * needsReload is set, which a new view also does.
 */
public class PractiseFragment extends Fragment {

    private Context context;

    /**
     * Cleared at the start of the reload in onResume, so each time it is set costs one database
     * read.
     */
    static boolean needsReload = true;
    private TextView bestText, totalText;
    private SharedPreferences prefs;

    @Override
    public void onResume() {
        super.onResume();
        // A database connection is opened and closed on each reload; getRecord gives the best
        // count and getTotalSitUps the total.
        if(needsReload) {
            needsReload = false;
            //get stored values for max and total sets:
            SitUpsDatabase db = new SitUpsDatabase(context);
            int maxSets = db.getRecord();
            int totalSets = db.getTotalSitUps();
            db.close();

            bestText.setText(maxSets + " " +  getResources().getString(R.string.sit_ups));
            totalText.setText(totalSets + " "+  getResources().getString(R.string.sit_ups));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_practise, container, false);
        // The new views are still empty, so they are filled on the next resume.
        needsReload = true;
        context = getActivity();
        bestText = v.findViewById(R.id.tvBest);
        totalText = v.findViewById(R.id.tvTotal);
        TextView btnStart = v.findViewById(R.id.btnStart);


        // Same preferences file as PlanFragment; only showHowTo is used here, read as true when
        // absent so the dialog appears the first time.
        prefs = context.getSharedPreferences("qA1sa2", Context.MODE_PRIVATE);
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A practice session changes the counts, so all three screens refresh when they
                // are next resumed.
                needsReload = true;
                PlanFragment.needsReload = true;
                HomeFragment.reloadNeeded = true;

                if(prefs.getBoolean("showHowTo", true)) {
                    showHowToDialog();
                } else {
                    Intent i = new Intent(context, Practise.class);
                    startActivity(i);
                }
            }
        });

        return v;
    }

    /**
     * Shows the how-to text with a checkbox. Continue stores showHowTo as the opposite of the box,
     * so ticking it skips this dialog next time, then opens Practise. Closing the dialog any other
     * way starts nothing.
     */
    private void showHowToDialog() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.sit_ups_dialog);
        Button btnContinue = dialog.findViewById(R.id.btnContinue);
        final CheckBox howToCheck = dialog.findViewById(R.id.howToChb);
        TextView tvMessage = dialog.findViewById(R.id.tvMessage);
        tvMessage.setText(getResources().getString(R.string.how_to_sit_ups_text2));
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prefs.edit().putBoolean("showHowTo", !howToCheck.isChecked()).apply();
                dialog.dismiss();
                Intent i = new Intent(context, Practise.class);
                startActivity(i);
            }
        });
        dialog.show();
    }
}
