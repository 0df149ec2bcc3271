/*
 * Encodes text as a QR code matrix of the given size with ZXing and wraps it in CodeMatrix.
 */
package unnamed;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.QRCodeWriter;

public class QrEncoder {

    public CodeMatrix encode(final String contents, final CodeFormat format, final int width, final int height)
            throws WriterException {
        // The CodeFormat constant's name must match a BarcodeFormat constant exactly, or valueOf
        // throws IllegalArgumentException.
        return new CodeMatrix(new QRCodeWriter().encode(contents, BarcodeFormat.valueOf(format.name()), width, height));
    }
}
