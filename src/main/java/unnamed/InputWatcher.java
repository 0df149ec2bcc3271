/*
 * Keeps exactly one of two buttons visible as the text changes: the send button while the field
 * holds any character, and the plus button while it is empty. Only afterTextChanged does any work;
 * the other two callbacks stay empty because TextWatcher requires them.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import edu.FeedbackActivity;

public class InputWatcher implements TextWatcher {
    public final FeedbackActivity activity;
    public final Button sendButton;
    public final Button plusButton;

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
    }

    @Override
    public void afterTextChanged(final Editable s) {
        // A lone space has length 1, so it already counts as non-empty and shows the send button.
        final boolean empty = s.length() == 0;
        this.sendButton.setVisibility(empty ? View.GONE : View.VISIBLE);
        this.plusButton.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    public InputWatcher(final FeedbackActivity activity, final Button sendButton, final Button plusButton) {
        this.activity = activity;
        this.sendButton = sendButton;
        this.plusButton = plusButton;
    }
}
