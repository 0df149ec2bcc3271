/*
 * Keeps the text between the braces of the resultStatus part.
 */
package unnamed;

/**
 * Alipay's answer "resultStatus={9000};result={...};memo={...}": keeps the status.
 */
public class AlipayResult {
    public String resultStatus;

    public AlipayResult(final String raw) {
        if (raw == null) {
            return;
        }
        // Parts are split on ";"; without a matching part resultStatus stays null.
        for (final String part : raw.split(";")) {
            if (part.startsWith("resultStatus={") && part.endsWith("}")) {
                this.resultStatus = part.substring("resultStatus={".length(), part.length() - 1);
            }
        }
    }
}
