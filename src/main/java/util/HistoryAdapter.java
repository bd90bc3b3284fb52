/*
 * Binds each HistoryItem to a history_item row, reusing recycled rows. One DurationFormatter is
 * shared by all rows.
 */
package util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renreto.situps.R;

import java.util.ArrayList;

/**
 * Shows History's workouts, one row each with date, sit-ups and duration.
 */
public class HistoryAdapter extends ArrayAdapter<HistoryItem> {
    private final DurationFormatter formatter = new DurationFormatter();

    public HistoryAdapter(Context context, ArrayList<HistoryItem> items) {
        super(context, R.layout.history_item, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.history_item, parent, false);
        HistoryItem item = getItem(position);
        ((TextView) row.findViewById(R.id.tvItemDate)).setText(item.date);
        ((TextView) row.findViewById(R.id.tvItemSitUps)).setText(String.valueOf(item.sitUps));
        ((TextView) row.findViewById(R.id.tvItemDuration)).setText(formatter.format(item.duration));
        return row;
    }
}
