package unnamed;

import java.util.List;

import edu.AnalysisActivity;

/**
 * The type List<AnswerRecord>, for reading column m of table ph.
 */
public class ChoiceListType extends TypeToken<List<AnswerRecord>> {
    public final AnalysisActivity activity;

    public ChoiceListType(final AnalysisActivity activity) {
        this.activity = activity;
    }
}
