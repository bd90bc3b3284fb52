package ui;

import android.graphics.drawable.Drawable;

/**
 * One challenge of the Challenges list: its picture, its reached or not reached mark, the progress
 * towards its goal, its title and the progress as text.
 */
public class ChallengeItem {
    final Drawable image, state;
    final int progress, max;
    final String title, progressText;

    public ChallengeItem(Drawable image, Drawable state, int progress, int max, String title, String progressText) {
        this.image = image;
        this.state = state;
        this.progress = progress;
        this.max = max;
        this.title = title;
        this.progressText = progressText;
    }
}
