package unnamed;

import java.util.List;

/**
 * A form body of names and values that are already percent-encoded.
 */
public class FormBody {
    public final okhttp3.FormBody body;

    public FormBody(final List<String> names, final List<String> values) {
        final okhttp3.FormBody.Builder builder = new okhttp3.FormBody.Builder();
        for (int i = 0; i < names.size(); i++) {
            builder.addEncoded(names.get(i), values.get(i));
        }
        this.body = builder.build();
    }
}
