package unnamed;

/**
 * A matrix of cells (bytes[row][column]), as AppUtils.calcRunPenalty reads it.
 */
public class ByteMatrix {
    public int width;
    public int height;
    public byte[][] bytes;
}
