/**
 * Reader for BGFX chunks in legacy Fantasy Map (FMP) files.
 *
 */
public final class ImageChunk extends Chunk
{
    private final Logger logger = Logger.forClass( super.getClass() );

    public void parse( MapData sink ) throws ReadException
    {
// Fetch information from the current header.
        Header header = sink.header;
        // For 8-bit maps the palette must already be filled. A pixel index past its end throws
        // ArrayIndexOutOfBoundsException.
        Colour[] cmapColours = sink.colours;
        int colourDepth = header.colourDepth;

// Read in individual tiles from this chunk, by colour depth:
//      =====================   ==============
//      Colour depth            Order of data
//      =====================   ==============
//      8 Bit ( 256 colours )   CMAP index ( Unsigned 8 Bit )
//      15 Bit                  R ( 5 Bit )
//                              G ( 5 Bit )
//                              B ( 5 Bit )
//      16 Bit                  R ( 5 Bit )
//                              G ( 6 Bit )
//                              B ( 5 Bit )
//      24 Bit                  R ( 8 Bit )
//                              G ( 8 Bit )
//                              B ( 8 Bit )
//      32 Bit                  Alpha ( 8 Bit )
//                              R ( 8 Bit )
//                              G ( 8 Bit )
//                              B ( 8 Bit )
//
// The 15 and 16 bit formats are canonised to 32 bit, the 24 bit gets
// full Alpha channel, and the CMAP / palette 8 bit data gets canonised
// to 32 bit using the CMAP colours dataset.
        ImageData[] images = new ImageData[header.imageCount];
        int a, r, g, b, n;
        r = g = b = n = 0;
        a = 0;
        int width = header.blockWidth;
        int height = header.blockHeight;
        // An 8-bit map takes its key from the palette entry at colourKey8Bit. Other depths use the
        // header's RGB key.
        Colour colourKey = ( header.colourDepth == 8 ) ? cmapColours[header.colourKey8Bit] : header.colourKey;
        int keyColourInt = colourKey.toArgb();
        logger.info( "Reading [" + header.imageCount + "] images..." );
        for( int i = 0; i < header.imageCount; i++ )
        {
// Prepare the raw colour data array for this pass.
            int[] rawPixelData = new int[width * height];
            byte[] cmapPixelData = new byte[width * height];
            int currentPixel = 0;
            boolean maskPresent = false;
// Process this XY data segment.
            for( int y = 0; y < height; y++ )
            {
                for( int x = 0; x < width; x++ )
                {
                    switch( colourDepth )
                    {
// 8-Bit (CMAP).
                        case 8:
                            n = super.readUnsignedByte();
                            a = cmapColours[n].alpha;
                            r = cmapColours[n].red;
                            g = cmapColours[n].green;
                            b = cmapColours[n].blue;
// Store the CMAP index.
                            cmapPixelData[currentPixel] = ( (byte)( n ) );
                            break;
// 15 Bit, padding alpha to 0xFF.
                        case 15:
                            n = super.readUnsignedByte();
                            int m = super.readUnsignedByte();
                            a = 255;
                            // E.g. n=0x7C, m=0x00 gives r=0xF8, g=0, b=0.
                            r = ( n & 0x7C ) << 1;
                            g = ( ( n & 0x03 ) << 6 ) | ( ( m & 0xE0 ) >> 2 );
                            b = ( m & 0x1F ) << 3;
                            break;
// 16 Bit, canonised to 32 bit with alpha padded to 0xFF.
                        case 16:
                            n = super.readUnsignedByte();
                            m = super.readUnsignedByte();
                            a = 255;
                            // E.g. n=0xF8, m=0x1F gives r=0xF8, g=0, b=0xF8.
                            r = n & 0xF8;
                            g = ( ( n & 0x07 ) << 5 ) | ( ( m & 0xE0 ) >> 3 );
                            b = ( m & 0x1F ) << 3;
                            break;
// 24 Bit gets a full alpha channel.
                        case 24:
                            a = 255;
                            r = super.readUnsignedByte();
                            g = super.readUnsignedByte();
                            b = super.readUnsignedByte();
                            break;
// 32 Bit carries its own alpha, so the key colour is set to zero.
                        case 32:
                            a = super.readUnsignedByte();
                            r = super.readUnsignedByte();
                            g = super.readUnsignedByte();
                            b = super.readUnsignedByte();
                            // From the first 32-bit pixel onward, only 0x00000000 matches the key.
                            keyColourInt = 0;
                            break;
                    }
// Convert the current alpha/red/green/blue to ARGB format int.
                    int pixelInt = a << 24 | r << 16 | g << 8 | b;
// We have a bitmask and it matches.
                    if ( pixelInt == keyColourInt )
                    {
// Strip the alpha channel from the stored representation for this pixel.
                        pixelInt = pixelInt & 0x00FFFFFF;
// Flag the image as having bitmask transparency.
                        maskPresent = true;
                    }
// We also have a range of Alpha that might be an out-of-the-ordinary
// amount.  When in doubt, treat the alpha as real.
                    if ( a != 255 )
                    {
                        // Any alpha other than 255 flags the image, even when no key colour
                        // matched.
                        maskPresent = true;
                    }
// Store the pixel.
                    rawPixelData[currentPixel++] = pixelInt;
                }
            }
// Store image data in the current format.
            ImageData idata = ( colourDepth == 8 ) ? new ImageData( rawPixelData, cmapPixelData, maskPresent )
                : new ImageData( rawPixelData, maskPresent );
            images[i] = idata;
        }
        sink.images = images;
    }
}
