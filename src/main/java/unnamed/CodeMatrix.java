/*
 * Wraps a ZXing BitMatrix and caches its width and height at construction; get(x, y) reads the bit
 * at column x, row y.
 */
package unnamed;

import com.google.zxing.common.BitMatrix;

public class CodeMatrix {
    public final BitMatrix bits;
    public final int width;
    public final int height;

    public boolean get(final int x, final int y) {
        return this.bits.get(x, y);
    }

    public CodeMatrix(final BitMatrix bits) {
        this.bits = bits;
        this.width = bits.getWidth();
        this.height = bits.getHeight();
    }
}
