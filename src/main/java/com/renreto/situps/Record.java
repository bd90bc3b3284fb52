/*
 * Shows the user's three best workouts (most sit-ups, longest duration and most calories) with
 * their dates and a pace figure. Tapping one of these rows opens the report for that workout.
 * onCreate binds the views and listeners, then starts StatsLoader, which reads the three best
 * records from SitUpsDatabase on a background thread and stores them in the activity's fields.
 * StatsLoader then posts UiUpdater to the main looper, and UiUpdater copies those fields and the
 * formatted dates into the text views. The row listeners read the stored ids, so a tap only does
 * something once loading has written them.
 */
package com.renreto.situps;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import util.DurationFormatter;
import util.WindowInsetsHelper;
import util.WorkoutRecord;

import android.os.Handler;

import java.text.DateFormat;
import java.util.Locale;

public class Record extends AppCompatActivity
{
	/**
	 * StatsLoader writes these fields on its own thread, and UiUpdater and the click listeners
	 * read them. Until loading ends the ids are 0, and a tap then opens nothing.
	 */
	int maxSitUps, maxSitUpsId, maxSitUpsYear, maxSitUpsMonth, maxSitUpsDay;
	/**
	 * maxDuration holds milliseconds, as the pace formula expects; maxPace holds sit-ups per
	 * minute.
	 */
	double maxDuration, maxCalories, maxPace;
	int maxDurationId, maxDurationYear, maxDurationMonth, maxDurationDay;
	int  maxCaloriesId, maxCaloriesYear, maxCaloriesMonth, maxCaloriesDay;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record);
		
		final WindowInsetsHelper windowInsetsHelper = new WindowInsetsHelper();
		final View layRecord = findViewById(R.id.layRecord);
		windowInsetsHelper.applyInsets(this, layRecord);
		windowInsetsHelper.setupSystemBars(this);

		final TextView tvTitle = findViewById(R.id.tvTitle);
		final ImageView ivBack = findViewById(R.id.ivBack);
		final ImageView ivShare = findViewById(R.id.ivShare);
		
		final TextView tvRecDuration = findViewById(R.id.tvRecDuration);
		final TextView tvRecSitUps = findViewById(R.id.tvRecSitUps);
		final TextView tvRecCalories = findViewById(R.id.tvRecCalories);
		final TextView tvRecPace = findViewById(R.id.tvRecPace);
		final TextView tvUnitsPace = findViewById(R.id.tvUnitsPace);
		
		final TextView tvSitUpsDateText = findViewById(R.id.tvSitUpsDateText);
		final TextView tvDurationDateText = findViewById(R.id.tvDurationDateText);
		final TextView tvCaloriesDateText = findViewById(R.id.tvCaloriesDateText);

		final LinearLayout LaySitUps = findViewById(R.id.LaySitUps);
		final LinearLayout LayDuration = findViewById(R.id.LayDuration);
		final LinearLayout LayCalories = findViewById(R.id.LayCalories);

		tvTitle.setText(getResources().getText(R.string.Records));
		// This screen gives the share icon no listener and hides it.
		ivShare.setVisibility(View.GONE);

		ivBack.setOnClickListener(new View.OnClickListener() 
		{ 
			public void onClick(View v) 
			{ 
				finish(); 
			}
		});
		
		LaySitUps.setOnClickListener(new View.OnClickListener() 
		{ 
			public void onClick(View v)
			{ 
				// Ignores the tap while the id is still 0, so Report is never opened with id 0. No
				// type extra is passed, so Report uses its default type 2 and shows no difficulty
				// dialog.
				if (maxSitUpsId == 0) return;
				Intent intent = new Intent(Record.this, Report.class);
				intent.putExtra("id", maxSitUpsId);
				startActivity(intent);
			}
		});
		
		LayDuration.setOnClickListener(new View.OnClickListener() 
		{ 
			public void onClick(View v) 
			{ 
				// Same guard and launch as the sit-ups row, for the longest workout.
				if (maxDurationId == 0) return;
				Intent intent = new Intent(Record.this, Report.class);
				intent.putExtra("id", maxDurationId);
				startActivity(intent);
			}
		});
		
		LayCalories.setOnClickListener(new View.OnClickListener() 
		{ 
			public void onClick(View v) 
			{ 
				// Same guard and launch as the sit-ups row, for the workout with the most
				// calories.
				if (maxCaloriesId == 0) return;
				Intent intent = new Intent(Record.this, Report.class);
				intent.putExtra("id", maxCaloriesId);
				startActivity(intent);
			}
		});

		// The views are passed in so the thread can hand them to UiUpdater; the thread starts only
		// after every listener is set.
		new StatsLoader(this, tvRecSitUps, tvRecDuration, tvRecCalories, tvRecPace, tvUnitsPace, tvSitUpsDateText, tvDurationDateText, tvCaloriesDateText).start();
	}

	/**
	 * Does the database reads off the main thread. The values and ids it writes are the enclosing
	 * activity's fields, while the views are touched only later by UiUpdater on the main thread.
	 */
	class StatsLoader extends Thread
	{
		final Record record;
		final TextView tvRecSitUps;
		final TextView tvRecDuration;
		final TextView tvRecCalories;
		final TextView tvRecPace;
		final TextView tvUnitsPace;
		final TextView tvSitUpsDateText;
		final TextView tvDurationDateText;
		final TextView tvCaloriesDateText;

		StatsLoader(Record record, TextView tvRecSitUps, TextView tvRecDuration, TextView tvRecCalories, TextView tvRecPace, TextView tvUnitsPace, TextView tvSitUpsDateText, TextView tvDurationDateText, TextView tvCaloriesDateText)
		{
			this.record = record;
			this.tvRecSitUps = tvRecSitUps;
			this.tvRecDuration = tvRecDuration;
			this.tvRecCalories = tvRecCalories;
			this.tvRecPace = tvRecPace;
			this.tvUnitsPace = tvUnitsPace;
			this.tvSitUpsDateText = tvSitUpsDateText;
			this.tvDurationDateText = tvDurationDateText;
			this.tvCaloriesDateText = tvCaloriesDateText;
		}

		@Override
		public void run()
		{
			// One Calendar is reused for all three dates; each set call replaces year, month, day
			// and time, so nothing carries over from one record to the next.
			final java.util.Calendar recordDate = java.util.Calendar.getInstance(Locale.GERMANY);
			// Uses the device's short date format, so the order of day, month and year follows the
			// user's settings.
			final DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(record);
			final String sitUpsDate;
			final String durationDate;
			final String caloriesDate;
	
			SitUpsDatabase db = new SitUpsDatabase(record);
	
			WorkoutRecord workout = db.getBestSitUpsRecord();
			maxSitUps = workout.getSitUps();
			maxSitUpsId = workout.getId();
			maxSitUpsYear = workout.getYear();
			maxSitUpsMonth = workout.getMonth();
			maxSitUpsDay = workout.getDay();
			// Stored months are one-based while Calendar months start at 0, so a stored 3 becomes
			// 2, Calendar.MARCH.
			maxSitUpsMonth -= 1;
			recordDate.set(maxSitUpsYear, maxSitUpsMonth, maxSitUpsDay, 0, 0, 0);
			sitUpsDate = dateFormat.format(recordDate.getTime());
	
			workout = db.getBestTimeRecord();
			maxDuration = workout.getDuration();
			maxDurationId = workout.getId();
			maxDurationYear = workout.getYear();
			maxDurationMonth = workout.getMonth();
			maxDurationDay = workout.getDay();
			maxDurationMonth -= 1;
			recordDate.set(maxDurationYear, maxDurationMonth, maxDurationDay, 0, 0, 0);
			durationDate = dateFormat.format(recordDate.getTime());
	
			workout = db.getBestCaloriesRecord();
			maxCalories = workout.getCalories();
			maxCaloriesId = workout.getId();
			maxCaloriesYear = workout.getYear();
			maxCaloriesMonth = workout.getMonth();
			maxCaloriesDay = workout.getDay();
			maxCaloriesMonth -= 1;
			recordDate.set(maxCaloriesYear, maxCaloriesMonth, maxCaloriesDay, 0, 0, 0);
			caloriesDate = dateFormat.format(recordDate.getTime());

			// Pace stays 0 unless both the best sit-up count and the longest duration are
			// positive.
			maxPace = 0;

			db.close();

			// Sit-ups per minute; duration is stored in milliseconds
			if(maxSitUps > 0 && maxDuration > 0)
			{
				// Combines the top sit-up count and the top duration, each taken from its own best
				// record. Example: 50 sit-ups and 120000 ms give 120000 / 60000 = 2 minutes and a
				// pace of 25.0; the int is promoted to double, so nothing is truncated.
				maxPace = maxSitUps / (maxDuration / 60000);
			}

			try
			{
				// Views may only be changed on the main thread, so the results are handed over by
				// posting to the activity's main looper.
				new Handler(record.getMainLooper()).post(new UiUpdater(this, sitUpsDate, durationDate, caloriesDate));
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		class UiUpdater implements Runnable
		{
			final StatsLoader loader;
			final String sitUpsDate;
			final String durationDate;
			final String caloriesDate;

			UiUpdater(StatsLoader loader, String sitUpsDate, String durationDate, String caloriesDate)
			{
				this.loader = loader;
				this.sitUpsDate = sitUpsDate;
				this.durationDate = durationDate;
				this.caloriesDate = caloriesDate;
			}

			public void run()
			{
				// Runs on the main thread and reads the fields StatsLoader wrote before it posted
				// this runnable.
				loader.tvRecSitUps.setText(loader.record.maxSitUps + "");
				final DurationFormatter tFormat = new DurationFormatter();
				loader.tvRecDuration.setText(tFormat.format(loader.record.maxDuration));
				// Uses the default locale, so 12.5 may appear as 12,5; Report formats the same
				// values with Locale.US.
				loader.tvRecCalories.setText(String.format("%.1f", loader.record.maxCalories));
				loader.tvRecPace.setText(String.format("%.1f", loader.record.maxPace));
				loader.tvUnitsPace.setText(loader.record.getResources().getString(R.string.sit_ups_per_minute));
				loader.tvSitUpsDateText.setText(sitUpsDate);
				loader.tvDurationDateText.setText(durationDate);
				loader.tvCaloriesDateText.setText(caloriesDate);
			}
		}
	}
}
