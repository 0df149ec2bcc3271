package unnamed;

import java.util.List;

import edu.ReportActivity;

/**
 * The type List<AnswerRecord>, for reading column m of table ph.
 */
public class ListTypeHolder extends TypeToken<List<AnswerRecord>> {
    public final ReportActivity activity;

    public ListTypeHolder(final ReportActivity activity) {
        this.activity = activity;
    }
}
