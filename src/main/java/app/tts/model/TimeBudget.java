/*
 * A countdown budget: seconds starts at minutes times sixty and stays mutable.
 */
package app.tts.model;

public class TimeBudget {
    public final int minutes;
    public int seconds;

    public TimeBudget(int minutes) {
        this.minutes = minutes;
        this.seconds = minutes * 60;
    }
}
