/*
 * Builds a shareable picture of a workout: the values passed in by Report sit over a square
 * background, and the user can replace that background with an image picked from the gallery.
 * onCreate fills the texts, sizes the square with configureImageSize and starts a short timer that
 * sets the default background and mask. A picked image comes back through imagePicker, is
 * size-checked, then decoded, cropped and rotated on a worker thread, and is shown on the main
 * thread. The share icon captures the square view as a bitmap, writes it to the cache directory on
 * a worker thread and offers it in a chooser through a FileProvider content uri.
 */
package com.renreto.situps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import util.WindowInsetsHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class Share extends AppCompatActivity
{
	/**
	 * A WindowInsetsHelper used both for insets and for the image helpers getPath,
	 * calculateInSampleSize and rotateBitmap.
	 */
	private WindowInsetsHelper imageUtil;
	private Bitmap bitmap;
	private RelativeLayout relBackground;
	/**
	 * Side length in pixels of the square background; both the layout and each decoded image use
	 * it.
	 */
	private int imageSize;
	private ImageView ivBackground, ivMask;
	/**
	 * Created in configureImageSize and reused for every decode, so that method must run before an
	 * image can be picked; onCreate calls it before any pick is possible.
	 */
	private BitmapFactory.Options options;
	private CountDownTimer timer;

	/**
	 * Registered as a field initializer, which runs before the activity starts, as
	 * registerForActivityResult requires. A cancelled pick does not return RESULT_OK and does
	 * nothing.
	 */
	ActivityResultLauncher<Intent> imagePicker = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>()
    {
		@Override
		public void onActivityResult(ActivityResult result)
		{
			if(result.getResultCode() == Activity.RESULT_OK)
			{
				Intent data = result.getData();

				if(data != null)
				{
					try
					{
						final Uri imageUri = data.getData();

						if(imageUri != null)
						{
							boolean imageSelected = true;

							// Images larger than 6 MB are rejected
							try
							{
								final InputStream inputStream = getContentResolver().openInputStream(imageUri);
								if(inputStream != null)
								{
									// The limit is 6 * 1024 * 1024 = 6291456 bytes as reported by
									// available(). If the stream cannot be opened, the error is
									// logged and the image still counts as selected.
									if(inputStream.available() > 1024 * 1024 * 6)
									{
										imageSelected = false;
									}

									inputStream.close();
								}
							}
							catch(Exception e)
							{
								e.printStackTrace();
							}

							if(imageSelected)
							{
								Thread thread = new Thread()
								{
									@Override
									public void run()
									{
										final String pickedImagePath = imageUtil.getPath(Share.this, imageUri);
										// Decoded with a sample size from the image's bounds,
										// cropped to an imageSize square and turned 90 degrees.
										// The bitmap field is written here and read on the main
										// thread.
										options.inJustDecodeBounds = true;
										// With inJustDecodeBounds set, this call returns no bitmap
										// and only fills outWidth and outHeight, which
										// calculateInSampleSize then reads.
										BitmapFactory.decodeFile(pickedImagePath, options);
										options.inSampleSize = imageUtil.calculateInSampleSize(options, imageSize, imageSize);
										options.inJustDecodeBounds = false;
										bitmap = BitmapFactory.decodeFile(pickedImagePath, options);
										bitmap = ThumbnailUtils.extractThumbnail(bitmap, imageSize, imageSize);
										bitmap = imageUtil.rotateBitmap(bitmap, 90);

										try
										{
											Handler mainHandler = new Handler(getMainLooper());
											mainHandler.post(new Runnable()
											{
												@Override
												public void run()
												{
													try
													{
														// A null bitmap leaves the current background
														// unchanged.
														if(bitmap != null)
														{
															ivBackground.setImageBitmap(bitmap);
														}
													}
													catch(Exception e)
													{
														e.printStackTrace();
													}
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
							else
							{
								AlertDialog.Builder builder = new AlertDialog.Builder(Share.this);
								builder.setIcon(R.mipmap.ic_warning_black_24dp);
								builder.setTitle(getResources().getString(R.string.tooLargeImageTitle));
								builder.setMessage(getResources().getString(R.string.tooLargeImageText));
								builder.setPositiveButton(android.R.string.ok, null);
								builder.show();
							}
						}
						else
						{
							showLoadImageError();
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					showLoadImageError();
				}
			}
		}
	});

	private void configureImageSize()
	{
		final DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		imageSize = metrics.widthPixels;
		// Subtracts the 10 dp margins on both sides so the square fills the width. Example: a 1080
		// px screen at density 3 gives 20 dp = 60 px, an imageSize of 1020 and margins of 30 px
		// each.
		imageSize -= dpToPx(20);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageSize);
		layoutParams.setMargins(dpToPx(10), 0, dpToPx(10), 0);
		relBackground.setLayoutParams(layoutParams);
		options = new BitmapFactory.Options();
		// The options are fresh here and carry no decoded bounds; the sample size is recomputed
		// from real bounds before each decode of a picked image.
		options.inSampleSize = imageUtil.calculateInSampleSize(options, imageSize, imageSize);
	}

	private int dpToPx(int dp)
	{
		try
		{
			float density = getResources().getDisplayMetrics().density;
			// Example: 10 dp at density 2.625 is 26.25, rounded to 26 px. If the resources fail,
			// the dp value itself is returned.
			return Math.round(dp * density);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return dp;
	}

	/**
	 * The view is captured on the main thread; the file write and the chooser start run on one
	 * worker thread.
	 */
	private void captureAndShare()
	{
		final Bitmap bmp = captureView(relBackground);
		Thread thread = new Thread()
		{
			@Override
            public void run()
			{
				try
				{
					shareBitmap(bmp);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		};

		thread.start();
	}

	private void shareBitmap(Bitmap bitmap)
	{
		//Save the bitmap as a file
		try
		{
			try
			{
				File cachePath = new File(getCacheDir(), "images");
				cachePath.mkdirs();
				// The same file name is used every time, so each share overwrites the previous
				// image in cache/images.
				FileOutputStream stream = new FileOutputStream(cachePath + "/image.jpg");
				// Quality 100 is the highest JPEG setting.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				stream.close();
			}
			catch(IOException e)
			{
				// A failed write is logged, and nothing is shared.
				e.printStackTrace();
				return;
			}

			File imagePath = new File(getCacheDir(), "images");
			File newFile = new File(imagePath, "image.jpg");
			// getUriForFile throws if this authority's provider does not cover the path; the outer
			// catch logs that, and nothing is shared.
			Uri contentUri = FileProvider.getUriForFile(this, "com.renreto.situps.provider", newFile);

			if(contentUri != null)
			{
				Intent shareIntent = new Intent();
				shareIntent.setAction(Intent.ACTION_SEND);
				// Lets the receiving app read the content uri through this grant.
				shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				// FileProvider derives the type from the .jpg extension.
				shareIntent.setType(getContentResolver().getType(contentUri));
				shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
				startActivity(Intent.createChooser(shareIntent, "Choose an app"));
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private void showLoadImageError()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(Share.this);
		builder.setIcon(R.mipmap.ic_warning_black_24dp);
		builder.setTitle(getResources().getString(R.string.errorLoadingImageTitle));
		builder.setMessage(getResources().getString(R.string.errorLoadingImageText));
		builder.setPositiveButton(android.R.string.ok, null);
		builder.show();
	}

	private Bitmap captureView(View view)
	{
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		// A copy is made because disabling the cache on the next line releases the cache bitmap.
		Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
		view.setDrawingCacheEnabled(false);
		return bitmap;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);

		imageUtil = new WindowInsetsHelper();
		final View layShare = findViewById(R.id.layShare);
		imageUtil.applyInsets(this, layShare);
		imageUtil.setupSystemBars(this);

		final Intent intent = getIntent();
		// Keys and types match the extras Report puts; missing numbers fall back to 0 and missing
		// texts to null.
		final int sitUps = intent.getIntExtra("situps", 0);
		final String durationText = intent.getStringExtra("duration");
		final String dateText = intent.getStringExtra("date");
		final double calories = intent.getDoubleExtra("calories", 0);

		final TextView tvSitUps = findViewById(R.id.tvSitUps);
		final TextView tvCalories = findViewById(R.id.tvCalories);
		final TextView tvDuration = findViewById(R.id.tvDuration);
		final TextView tvDate = findViewById(R.id.tvDate);
		final ImageButton ibAddImage = findViewById(R.id.ibAddImage);

		relBackground = findViewById(R.id.relBackground);
		ivBackground = findViewById(R.id.ivBackgroundImage);
		ivMask = findViewById(R.id.ivMask);
		TextView tvTitle = findViewById(R.id.tvTitle);
		ImageView ivBack = findViewById(R.id.ivBack);
		final ImageView ivShare = findViewById(R.id.ivShare);
		
		tvTitle.setText(getResources().getText(R.string.Share));
		ivShare.setOnClickListener(new View.OnClickListener()
        {
			public void onClick(View v)
			{
				captureAndShare();
            }
        });
		ivBack.setOnClickListener(new View.OnClickListener() 
		{ 
			public void onClick(View v) 
			{ 
				finish(); 
			}
		});

		tvDate.setText(dateText);
		tvSitUps.setText(sitUps + "");
		tvCalories.setText(String.format(Locale.US, "%.1f", calories));
		tvDuration.setText(durationText);
		
		ibAddImage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Opens the gallery picker; its result arrives in imagePicker's callback.
				final Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				imagePicker.launch(intent);
			}
		});

		configureImageSize();

		// Background and mask images are set shortly after start
		timer = new CountDownTimer(300, 100)
		{
			// Counts ticks of the 300 ms timer with 100 ms steps: the first tick does nothing, the
			// second sets the background image and the third sets the mask.
			int counter = 0;

			public void onTick(long millisUntilFinished)
			{
				counter++;

				switch(counter)
				{
					case 2:
					{
						ivBackground.setBackground(ContextCompat.getDrawable(Share.this, R.mipmap.share_background_image1));
						break;
					}
					case 3:
					{
						ivMask.setBackground(ContextCompat.getDrawable(Share.this, R.mipmap.share_mask));
						break;
					}
				}
			}

			public void onFinish() {}
		};
		timer.start();
	}
	
	@Override
	protected void onDestroy()
	{
		// Cancelling stops pending ticks from touching the views of a destroyed activity.
		if(timer != null)
		{
			timer.cancel();
			timer = null;
		}
		
		super.onDestroy();
	}
}
