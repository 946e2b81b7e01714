/**
 * Map header values read from the MPHD chunk of a Fantasy Map (FMP) file.
 *
 */
public final class Header
{
    public short type;
    public short width;
    public short height;
    public short blockWidth;
    public short blockHeight;
    public short colourDepth;
    public short blockSize;
    public short blockCount;
    public short imageCount;
    public int colourKey8Bit;
    public Colour colourKey;
    public short blockGapX;
    public short blockGapY;
    public short blockStaggerX;
    public short blockStaggerY;
    public int stringFlags;
}
