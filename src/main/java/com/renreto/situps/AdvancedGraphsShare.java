/*
 * Fills a card from five string extras passed in by the caller. On the share button it draws that
 * card into a bitmap, writes it as a JPEG into the app cache and offers it to other apps through a
 * share chooser. The image goes out as a FileProvider content URI with a read grant, so the
 * receiving app can open a file kept in private storage.
 */
package com.renreto.situps;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Shows the totals of one AdvancedGraphs period as a card and shares the card as an image, the
 * way Share does.
 */
public class AdvancedGraphsShare extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advanced_graphs_share);

        Intent intent = getIntent();
        ((TextView) findViewById(R.id.tvShareTitle)).setText(intent.getStringExtra("title"));
        ((TextView) findViewById(R.id.tvShareWorkouts)).setText(intent.getStringExtra("workouts"));
        ((TextView) findViewById(R.id.tvShareSitUps)).setText(intent.getStringExtra("situps"));
        ((TextView) findViewById(R.id.tvShareDuration)).setText(intent.getStringExtra("duration"));
        ((TextView) findViewById(R.id.tvShareCalories)).setText(intent.getStringExtra("calories"));

        final View card = findViewById(R.id.layCard);
        findViewById(R.id.btnShareCard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drawn at the card's laid-out size at click time, so the image matches what is on
                // screen.
                Bitmap bitmap = Bitmap.createBitmap(card.getWidth(), card.getHeight(), Bitmap.Config.ARGB_8888);
                card.draw(new Canvas(bitmap));
                try {
                    File imagePath = new File(getCacheDir(), "images");
                    // Creates the images folder on first use; later calls leave it as it is.
                    imagePath.mkdirs();
                    // Every share writes to the same file name, so only the latest card is kept.
                    File newFile = new File(imagePath, "image.jpg");
                    FileOutputStream stream = new FileOutputStream(newFile);
                    // Quality 100 keeps the JPEG as close to the drawing as the format allows.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    stream.close();
                    Uri contentUri = FileProvider.getUriForFile(AdvancedGraphsShare.this, "com.renreto.situps.provider", newFile);
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    // Without the read grant the receiving app could not open the content URI.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.setType("image/jpeg");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                    startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.Share)));
                } catch (Exception e) {
                    // Any failure in drawing, writing or sharing is only logged; no message
                    // reaches the user.
                    e.printStackTrace();
                }
            }
        });
    }
}
