/*
 * Binds each ChallengeItem to a challenge_item row. It reuses the recycled row when the list
 * passes one and inflates a new one otherwise.
 */
package ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renreto.situps.R;

import java.util.ArrayList;

/**
 * Shows the challenges, one row each with pictures, title, a progress bar and the progress text.
 */
public class ChallengeAdapter extends ArrayAdapter<ChallengeItem> {
    public ChallengeAdapter(Context context, ArrayList<ChallengeItem> items) {
        super(context, R.layout.challenge_item, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflating against the parent with attachToRoot false gives the row its layout parameters
        // and leaves attaching it to the list.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.challenge_item, parent, false);
        ChallengeItem item = getItem(position);
        ((ImageView) row.findViewById(R.id.ivChallengeImage)).setImageDrawable(item.image);
        ((ImageView) row.findViewById(R.id.ivChallengeState)).setImageDrawable(item.state);
        ((TextView) row.findViewById(R.id.tvChallengeTitle)).setText(item.title);
        ((TextView) row.findViewById(R.id.tvChallengeProgress)).setText(item.progressText);
        ProgressBar bar = row.findViewById(R.id.pbChallenge);
        // Max is set before progress because ProgressBar clamps progress to the current max. On a
        // recycled row with a smaller old max, the new progress would otherwise be cut off.
        bar.setMax(item.max);
        bar.setProgress(item.progress);
        return row;
    }
}
