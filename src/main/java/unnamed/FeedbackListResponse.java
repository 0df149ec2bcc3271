package unnamed;

import java.util.List;

/**
 * A server result that also carries the list of feedback entries, items.
 */
public class FeedbackListResponse extends BindResult {
    public List<FeedbackItem> items;
}
