/*
 * Lists the barcode formats; QR_CODE is its only value.
 */
package unnamed;

public enum CodeFormat {
    QR_CODE
}
