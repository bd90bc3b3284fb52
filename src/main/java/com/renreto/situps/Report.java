/*
 * Shows one stored workout, chosen by the id extra, and lets the user share, edit or delete it.
 * onCreate reads the workout from SitUpsDatabase on a worker thread, fills the activity's fields
 * and derived texts, then posts updateViews to the main thread to set the title and fill the
 * views. For a workout of type 1, updateViews then asks how hard it was and moves a training
 * number kept in shared preferences. The menu hands the loaded values to Share, opens
 * EditTraining, or confirms and deletes the workout; edit and delete also raise the static reload
 * flags of other screens.
 */
package com.renreto.situps;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import util.DurationFormatter;
import util.WorkoutRecord;
import util.WindowInsetsHelper;

import java.text.DateFormat;
import java.util.Locale;

public class Report extends AppCompatActivity
{
	/**
	 * trainingId and trainingType come from the intent in onCreate. The remaining values are
	 * written by the loading thread and hold their defaults until updateViews has been posted.
	 */
	private int trainingId, trainingType, sitUps, year, month, day;
	private String startTime, endTime, dateText, durationText;
	private DurationFormatter timeFormatter;
	private double duration, pace, calories;
	private TextView tvSitUps, tvPace, tvDuration, tvCalories;
	private AlertDialog difficultyDialog;
	/**
	 * Working copy of the stored training number while the difficulty dialog is open; the click
	 * handlers change it and write it back.
	 */
	private int trainingNumber;

	private void showDifficultyDialog()
	{
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		final View layout = getLayoutInflater().inflate(R.layout.workout_difficulty_dialog, null);
		dialogBuilder.setView(layout);
		final LinearLayout linLayEasy = layout.findViewById(R.id.linLayEasy);
		final LinearLayout linLayNormal = layout.findViewById(R.id.linLayNormal);
		final LinearLayout linLayHard = layout.findViewById(R.id.linLayHard);
		// A private preferences file holds the training number; 1 is used when none is stored yet.
		final SharedPreferences preferences = getSharedPreferences("qA1sa2", MODE_PRIVATE);
		trainingNumber = preferences.getInt("trainingNumber", 1);
		
		// Easy moves the plan one training ahead (up to 30), hard moves it back (down to 1)
		linLayEasy.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if(trainingNumber < 30)
				{
					++trainingNumber;
				}

				// The value is written back even when it is already 30 and so unchanged.
				preferences.edit().putInt("trainingNumber", trainingNumber).apply();

				difficultyDialog.dismiss();
			}
		});

		linLayNormal.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Normal keeps the stored number as it is and only closes the dialog.
				difficultyDialog.dismiss();
			}
		});

		linLayHard.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if(trainingNumber > 1)
				{
					--trainingNumber;
				}

				preferences.edit().putInt("trainingNumber", trainingNumber).apply();

				difficultyDialog.dismiss();
			}
		});

		// The click handlers dismiss through this field, so it has to be assigned before the
		// dialog is shown and can be tapped.
		difficultyDialog = dialogBuilder.create();
		difficultyDialog.show();
	}

	private void showDeleteDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.mipmap.ic_warning_black_24dp);
		builder.setTitle(R.string.delete);
		builder.setMessage(getString(R.string.deleteText));

		// A null listener makes Cancel simply dismiss the dialog.
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				// These flags are raised on the main thread before the deletion starts; History's
				// flag is raised on the worker thread only after the delete has finished.
				PlanFragment.needsReload = true;
				PractiseFragment.needsReload = true;
				HomeFragment.reloadNeeded = true;

				Thread thread = new Thread()
				{
					@Override
					public void run()
					{
						SitUpsDatabase db = new SitUpsDatabase(Report.this);
						db.deleteWorkout(trainingId);
						db.close();

						History.refreshNeeded = true;
						try
						{
							Handler mainHandler = new Handler(Looper.getMainLooper());
							mainHandler.post(new Runnable()
							{
								@Override
								public void run()
								{
									// finish has to run on the main thread, so it is posted once
									// the delete and close are done.
									finish();
								}
							});
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
					}
				};

				thread.start();
			}
		});

		builder.show();
	}

	private void updateViews()
	{
		try
		{
			// Builds a title of start time, the h string, a dash, end time, the h string and the
			// date; a failure here is logged and the values below are still filled.
			setTitle(startTime + getResources().getString(R.string.h) + " - " + endTime + getResources().getString(R.string.h) + "   " + dateText);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		tvSitUps.setText(sitUps + " " + getResources().getString(R.string.sitUps));
		// Locale.US fixes the decimal point, so 12.5 kcal reads 12.5 in every locale.
		tvCalories.setText(String.format(Locale.US, "%.1f", calories) + " " + getResources().getString(R.string.kcal));
		tvPace.setText(String.format(Locale.US, "%.1f", pace) + " " + getResources().getString(R.string.sitUps) + "/" + getResources().getString(R.string.min));
		tvDuration.setText(durationText);

		// Type 1 asks for the difficulty after the numbers are shown. Callers that pass no type
		// get the default 2, so Record's taps never show the dialog.
		if(trainingType == 1)
		{
			showDifficultyDialog();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);

		final WindowInsetsHelper windowInsetsHelper = new WindowInsetsHelper();
		final View layReport = findViewById(R.id.layReport);
		windowInsetsHelper.applyInsets(this, layReport);
		windowInsetsHelper.setupSystemBars(this);
		
		Intent intent = getIntent();
		trainingId = intent.getIntExtra("id", 1);
		trainingType = intent.getIntExtra("type", 2);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		timeFormatter = new DurationFormatter();

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		tvSitUps = findViewById(R.id.tvSitUps);
		tvPace = findViewById(R.id.tvPace);
		tvCalories = findViewById(R.id.tvCalories);
		tvDuration = findViewById(R.id.tvDuration);
		
	    // Database access stays off the main thread; every view change happens later in
	    // updateViews.
	    Thread thread = new Thread()
		{
			@Override
			public void run()
			{
				SitUpsDatabase db = new SitUpsDatabase(Report.this);
				WorkoutRecord workout = db.getWorkoutById(trainingId);
				db.close();

				sitUps = workout.getSitUps();
				calories = workout.getCalories();
				duration = workout.getDuration();
				year = workout.getYear();
				month = workout.getMonth();
				day = workout.getDay();
				startTime = workout.getStartTime();
				endTime = workout.getEndTime();
				
				final java.util.Calendar workoutDate = java.util.Calendar.getInstance(Locale.GERMANY);
				final DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(Report.this);
				// The month is shifted because Calendar counts months from 0; the time of day is
				// left as it is, and the date-only format ignores it.
				workoutDate.set(year, month - 1, day);
				dateText = dateFormat.format(workoutDate.getTime());
				// Sit-ups per minute, from a duration in milliseconds: 60 sit-ups over 90000 ms
				// give 90000 / 60000 = 1.5 minutes and a pace of 40.0.
				pace = sitUps / (duration / 60000);
				durationText = timeFormatter.format(duration);

				try
				{
					Handler mainHandler = new Handler(getMainLooper());
					mainHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							updateViews();
						}
					});
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		};

		thread.start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.report_items, menu);
		
		return super.onCreateOptionsMenu(menu);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		super.onOptionsItemSelected(item);

		if(item.getItemId() == android.R.id.home)
		{
			finish();
		}
		else if(item.getItemId() == R.id.share_report)
		{
			// These extra keys and types match the ones Share reads in its onCreate; the values
			// are those the loading thread stored.
			Intent intent = new Intent(Report.this, Share.class);
			intent.putExtra("situps", sitUps);
			intent.putExtra("duration", durationText);
			intent.putExtra("calories", calories);
			intent.putExtra("date", dateText);
			startActivity(intent);
		}
		else if(item.getItemId() == R.id.edit_report)
		{
			Intent intent = new Intent(this, EditTraining.class);
			intent.putExtra("id", trainingId);
			startActivity(intent);

			History.refreshNeeded = true;
			PlanFragment.needsReload = true;
			PractiseFragment.needsReload = true;
			HomeFragment.reloadNeeded = true;

			// Finishes after starting the editor, so this report and its old values are not
			// returned to when editing ends.
			finish();
		}
		else if(item.getItemId() == R.id.delete_report)
		{
			showDeleteDialog();
		}
		
		// Every item is reported as handled, including any not matched above.
		return true;
    }
}
