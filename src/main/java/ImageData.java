/**
 * Data used when rendering a map tile.
 */
public final class ImageData
{
    public final int[] rawPixelData;
    public final byte[] cmapPixelData;
    public final boolean hasMask;

    /**
     * Used for images without palette indexes, which get an empty index array rather than null.
     */
    public ImageData( int[] rawPixelData, boolean hasMask )
    {
        this( rawPixelData, new byte[0], hasMask );
    }

    /**
     * Holds one ARGB int per pixel, with palette indexes in the same order when present.
     */
    public ImageData( int[] rawPixelData, byte[] cmapPixelData, boolean hasMask )
    {
        Validator.notNull( rawPixelData, "rawPixelData" );
        Validator.notNull( cmapPixelData, "cmapPixelData" );
        this.rawPixelData = rawPixelData;
        this.cmapPixelData = cmapPixelData;
        this.hasMask = hasMask;
    }
}
