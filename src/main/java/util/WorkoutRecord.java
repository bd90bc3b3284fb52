package util;

/**
 * One stored workout, or the totals of several (then id is the newest one's and workoutCount the
 * number of workouts summed). Months are 1 to 12 and durations in milliseconds.
 */
public class WorkoutRecord {
    private final int id, sitUps, year, month, day, workoutCount;
    private final double calories, duration;
    private final String startTime, endTime;

    public WorkoutRecord(int id, int sitUps, double calories, double duration, String startTime, String endTime,
                         int year, int month, int day, int workoutCount) {
        this.id = id;
        this.sitUps = sitUps;
        this.calories = calories;
        this.duration = duration;
        this.startTime = startTime;
        this.endTime = endTime;
        this.year = year;
        this.month = month;
        this.day = day;
        this.workoutCount = workoutCount;
    }

    public int getId() { return id; }
    public int getSitUps() { return sitUps; }
    public double getCalories() { return calories; }
    public double getDuration() { return duration; }
    public String getStartTime() { return startTime; }
    public String getEndTime() { return endTime; }
    public int getYear() { return year; }
    public int getMonth() { return month; }
    public int getDay() { return day; }
    public int getWorkoutCount() { return workoutCount; }
}
