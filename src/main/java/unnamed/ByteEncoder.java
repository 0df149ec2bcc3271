package unnamed;

import android.util.Base64;

public class ByteEncoder {

    // URL-safe, so the text can stand in a query unescaped.
    public static String encode(final byte[] data) {
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
