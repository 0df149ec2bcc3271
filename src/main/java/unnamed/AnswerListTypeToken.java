package unnamed;

import java.util.List;

import edu.PaperActivity;

/**
 * The type List<AnswerRecord>, for reading column m of table ph.
 */
public class AnswerListTypeToken extends TypeToken<List<AnswerRecord>> {
    public final PaperActivity activity;

    public AnswerListTypeToken(final PaperActivity activity) {
        this.activity = activity;
    }
}
