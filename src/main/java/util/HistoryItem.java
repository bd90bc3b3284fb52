package util;

/**
 * One row of the History list: a stored workout's id, sit-ups, date text and duration in ms.
 */
public class HistoryItem {
    final int id, sitUps;
    final String date;
    final double duration;

    public HistoryItem(int id, int sitUps, String date, double duration) {
        this.id = id;
        this.sitUps = sitUps;
        this.date = date;
        this.duration = duration;
    }

    public int getId() { return id; }
}
