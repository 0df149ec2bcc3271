package unnamed;

/**
 * One feedback entry as plain fields, with its time held both as a number and as text.
 */
public class FeedbackItem {
    public long time;
    public String content;
    public int kind;
    public int sender;
    public String timeText;
}
