package unnamed;

import java.util.List;

import edu.AnalysisActivity;

/**
 * The type List<AnswerRecord>, for reading column m of table ph.
 */
public class AnswerListType extends TypeToken<List<AnswerRecord>> {
    public final AnalysisActivity activity;

    public AnswerListType(final AnalysisActivity activity) {
        this.activity = activity;
    }
}
