package unnamed;

/**
 * One row of table ph as My Papers shows it. A negative score marks an unfinished attempt.
 */
public class PaperRecord {
    public int id;
    public int paperId;
    public String paperName;
    public int total;
    public int answered;
    public int correct;
    public float score;
    public String dateText;
}
