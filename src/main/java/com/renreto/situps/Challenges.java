/*
 * Shows twelve progress challenges built from the totals stored in SitUpsDatabase: four for sit-up
 * count, four for minutes exercised and four for calories. The totals are read once when the
 * screen is created, and each goal is then compared with its total. The resulting items go to a
 * ChallengeAdapter in the order they were added.
 */
package com.renreto.situps;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import ui.ChallengeAdapter;
import ui.ChallengeItem;
import util.WindowInsetsHelper;

import java.util.ArrayList;

public class Challenges extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challenges);

        WindowInsetsHelper windowInsetsHelper = new WindowInsetsHelper();
        windowInsetsHelper.applyInsets(this,findViewById(R.id.layChallenges));
        windowInsetsHelper.setupSystemBars(this);

        TextView tvTitle = findViewById(R.id.tvTitle);
        ImageView ivBack = findViewById(R.id.ivBack);
        ImageView ivShare = findViewById(R.id.ivShare);
        tvTitle.setText(getResources().getText(R.string.Challenges));
        // This screen offers no share action.
        ivShare.setVisibility(View.GONE);

        ivBack.setOnClickListener(new View.OnClickListener() {            @Override
            public void onClick(View v) {
            finish();
        }
        });
        int sitUps; double totalTime; double calories;

        // All three totals are read and the database is closed before any list work starts.
        SitUpsDatabase sud = new SitUpsDatabase(Challenges.this);
        sitUps = sud.getTotalSitUps();
        totalTime = sud.getTotalTime();
        calories = sud.getTotalCalories();
        sud.close();

        ListView listView = findViewById(R.id.challenge_list);
        ArrayList<ChallengeItem> challengeItems = new ArrayList<ChallengeItem>();
        // totalTime is treated as milliseconds; for example, 90000 gives 1.5 minutes, shown as
        // 1.50/20 with 1 passed as progress.
        double min = totalTime / (1000 * 60);

        // images for the challenges
        Drawable image = ContextCompat.getDrawable(Challenges.this, R.mipmap.sit_up_blue);
        // Only the category image changes between groups; these two status icons are reused for
        // every item.
        Drawable notReached = ContextCompat.getDrawable(Challenges.this, R.mipmap.no);
        Drawable reached = ContextCompat.getDrawable(Challenges.this, R.mipmap.ok);

        // sit ups challenges 100, 500, 2000 and 5000
        if (sitUps < 100)
            challengeItems.add(new ChallengeItem(image, notReached, sitUps, 100, getResources().getString(R.string.Make_100_sit_ups), String.valueOf(sitUps) + "/100"));
        else
            challengeItems.add(new ChallengeItem(image, reached, 1, 1, getResources().getString(R.string.Make_100_sit_ups), "100/100"));

        // Each goal counts as reached at exactly its value. Below it, an item gets the current
        // total, the goal and text such as 250/500; at or above it, the item gets 1 and 1 with
        // goal/goal text. With 250 sit-ups, the 100 goal above is reached and this one shows
        // 250/500.
        if (sitUps < 500)
            challengeItems.add(new ChallengeItem(image, notReached, sitUps, 500, getResources().getString(R.string.Make_500_sit_ups), String.valueOf(sitUps) + "/500"));
        else
            challengeItems.add(new ChallengeItem(image, reached, 1, 1, getResources().getString(R.string.Make_500_sit_ups), "500/500"));

        if (sitUps < 2000)
            challengeItems.add(new ChallengeItem(image, notReached, sitUps, 2000, getResources().getString(R.string.Make_2k_sit_ups), String.valueOf(sitUps) + "/2000"));
        else
            challengeItems.add(new ChallengeItem(image, reached, 1, 1, getResources().getString(R.string.Make_2k_sit_ups), "2000/2000"));

        if (sitUps < 5000)
            challengeItems.add(new ChallengeItem(image, notReached, sitUps, 5000, getResources().getString(R.string.Make_5k_sit_ups), String.valueOf(sitUps) + "/5000"));
        else
            challengeItems.add(new ChallengeItem(image, reached, 1, 1, getResources().getString(R.string.Make_5k_sit_ups), "5000/5000"));

        // duration challenges 20, 50, 200, 500
        image = ContextCompat.getDrawable(Challenges.this, R.mipmap.duration_blue);

        // The int cast truncates, so 19.99 minutes passes 19 as progress while the text shows
        // 19.99/20; the goal counts as reached only from 20.00.
        if (min < 20)
            challengeItems.add(new ChallengeItem(image, notReached, (int) min, 20, getResources().getString(R.string.Do_Sit_Ups_total_20_minutes), String.format("%.2f", min) + "/20"));
        else
            challengeItems.add(new ChallengeItem(image, reached, 1, 1, getResources().getString(R.string.Do_Sit_Ups_total_20_minutes), "20/20"));

        // %.2f formats with the default locale, so the decimal separator can be a comma.
        if (min < 50)
            challengeItems.add(new ChallengeItem(image, notReached, (int) min, 50, getResources().getString(R.string.Do_Sit_Ups_total_50_minutes), String.format("%.2f", min) + "/50"));
        else
            challengeItems.add(new ChallengeItem(image, reached, 1, 1, getResources().getString(R.string.Do_Sit_Ups_total_50_minutes), "50/50"));

        if (min < 200)
            challengeItems.add(new ChallengeItem(image, notReached, (int) min, 200, getResources().getString(R.string.Do_Sit_Ups_total_200_minutes), String.format("%.2f", min) + "/200"));
        else
            challengeItems.add(new ChallengeItem(image, reached, 1, 1, getResources().getString(R.string.Do_Sit_Ups_total_200_minutes), "200/200"));

        if (min < 500)
            challengeItems.add(new ChallengeItem(image, notReached, (int) min, 500, getResources().getString(R.string.Do_Sit_Ups_total_500_minutes), String.format("%.2f", min) + "/500"));
        else
            challengeItems.add(new ChallengeItem(image, reached, 1, 1, getResources().getString(R.string.Do_Sit_Ups_total_500_minutes), "500/500"));


        // total kcal challenges 50, 100, 500, 1k
        image = ContextCompat.getDrawable(Challenges.this, R.mipmap.calories_blue);

        // Calories follow the same pattern as minutes: truncated for the progress value and shown
        // with two decimals in the text.
        if (calories < 50)
            challengeItems.add(new ChallengeItem(image, notReached, (int) calories, 50, getResources().getString(R.string.Spend_total_50_kcal), String.format("%.2f", calories) + "/50"));
        else
            challengeItems.add(new ChallengeItem(image, reached, 1, 1, getResources().getString(R.string.Spend_total_50_kcal), "50/50"));

        if (calories < 100)
            challengeItems.add(new ChallengeItem(image, notReached, (int) calories, 100, getResources().getString(R.string.Spend_total_100_kcal), String.format("%.2f", calories) + "/100"));
        else
            challengeItems.add(new ChallengeItem(image, reached, 1, 1, getResources().getString(R.string.Spend_total_100_kcal), "100/100"));

        if (calories < 500)
            challengeItems.add(new ChallengeItem(image, notReached, (int) calories, 500, getResources().getString(R.string.Spend_total_500_kcal), String.format("%.2f", calories) + "/500"));
        else
            challengeItems.add(new ChallengeItem(image, reached, 1, 1, getResources().getString(R.string.Spend_total_500_kcal), "500/500"));

        // The last of the twelve items; the list order is sit-ups, then minutes, then calories.
        if (calories < 1000)
            challengeItems.add(new ChallengeItem(image, notReached, (int) calories, 1000, getResources().getString(R.string.Spend_total_1k_kcal), String.format("%.2f", calories) + "/1000"));
        else
            challengeItems.add(new ChallengeItem(image, reached, 1, 1, getResources().getString(R.string.Spend_total_1k_kcal), "1000/1000"));

        // finally set the adapter
        listView.setAdapter(new ChallengeAdapter(this, challengeItems));
    }
}
