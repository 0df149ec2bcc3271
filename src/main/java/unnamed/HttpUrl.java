package unnamed;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * A URL (over okhttp3.HttpUrl) and the percent-encoding of form and URL parts.
 */
public class HttpUrl {
    public final okhttp3.HttpUrl url;

    public String encodedPath() {
        return this.url.encodedPath();
    }

    public String encodedQuery() {
        return this.url.encodedQuery();
    }

    /**
     * Percent-encodes the input as UTF-8 (or charset): control characters, the characters of
     * encodeSet, '%' unless alreadyEncoded, '+' when plusIsSpace, and non-ASCII when asciiOnly.
     */
    public static String canonicalize(final String input, final String encodeSet, final boolean alreadyEncoded,
                                      final boolean strict, final boolean plusIsSpace, final boolean asciiOnly,
                                      final Charset charset) {
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < input.length(); ) {
            final int c = input.codePointAt(i);
            final int n = Character.charCount(c);
            if (c < 0x20 || c == 0x7f || (c >= 0x80 && asciiOnly) || encodeSet.indexOf(c) != -1
                    || (c == '%' && !alreadyEncoded) || (c == '+' && plusIsSpace)) {
                for (byte b : input.substring(i, i + n).getBytes(charset == null ? StandardCharsets.UTF_8 : charset)) {
                    sb.append('%').append(HEX[(b >> 4) & 0xf]).append(HEX[b & 0xf]);
                }
            } else {
                sb.appendCodePoint(c);
            }
            i += n;
        }
        return sb.toString();
    }

    public static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public HttpUrl(final okhttp3.HttpUrl url) {
        this.url = url;
    }
}
