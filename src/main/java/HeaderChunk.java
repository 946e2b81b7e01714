/**
 * Reader for MPHD chunks in legacy Fantasy Map (FMP) files.
 *
 */
public final class HeaderChunk extends Chunk
{
    private final Logger logger = Logger.forClass( super.getClass() );

    /**
     * Reads the header fields in their fixed order and copies the ones later stages need into
     * sink.header; fields missing from a short chunk keep defaults.
     */
    public void parse( MapData sink ) throws ReadException
    {
        byte major = this.readByte();
        byte minor = this.readByte();
        // Only the major version is checked, so a major of 0 or 1 is accepted; the minor number is
        // only reported.
        if ( major > 1 )
        {
            this.fail( "Map version is unsupported :: version=[" + major + "." + minor + "]" );
        }
        // The byte order flag is static on Chunk, so it changes every later readShort and readInt,
        // including the rest of this chunk; for example bytes 0x10 0x00 read as 16 when little
        // endian and 4096 otherwise.
        boolean lsb = ( this.readByte() == 1 );
        Chunk.setLittleEndian( lsb );
        byte type = this.readByte();
        // Map types 0 to 3 are accepted.
        if ( type > 3 )
        {
            this.fail( "Map type is unsupported :: type=[" + type + "]" );
        }
        short width = this.readShort();
        short height = this.readShort();
        // The two reserved values are only logged.
        short res1 = this.readShort();
        short res2 = this.readShort();
        short blockWidth = this.readShort();
        short blockHeight = this.readShort();
        short colourDepth = this.readShort();
        short blockSize = this.readShort();
        short blockCount = this.readShort();
        short imageCount = this.readShort();
        int ckey8bit = 0;
        int ckey15bit_red = 0;
        int ckey15bit_green = 0;
        int ckey15bit_blue = 0;
        // The four colour key bytes are optional; when fewer than four bytes remain all keys stay
        // 0, giving an opaque black key colour.
        if ( super.getRemaining() >= 4 )
        {
            ckey8bit = this.readUnsignedByte();
            ckey15bit_red = this.readUnsignedByte();
            ckey15bit_green = this.readUnsignedByte();
            ckey15bit_blue = this.readUnsignedByte();
        }
        // Without the extra fields, the gap equals the block size and the stagger is zero, which
        // LayerDrawer treats as an unstaggered grid stepped by the gap.
        short blockGapX = blockWidth;
        short blockGapY = blockHeight;
        short blockStaggerX = 0;
        short blockStaggerY = 0;
        short clickMask = -1;
        short pillars = -1;
        // The second optional group is six shorts, 12 bytes; clickMask and pillars are read but
        // only logged.
        if ( super.getRemaining() >= 12 )
        {
            blockGapX = this.readShort();
            blockGapY = this.readShort();
            blockStaggerX = this.readShort();
            blockStaggerY = this.readShort();
            clickMask = this.readShort();
            pillars = this.readShort();
        }
// Print diagnostics.    
        this.logger.debug( "FMP Version     = [" + major + "." + minor + "]" );
        this.logger.debug( "LSB             = [" + lsb + "]" );
        this.logger.debug( "Map Type        = [" + type + "]" );
        this.logger.debug( "Map Width       = [" + width + "]" );
        this.logger.debug( "Map Height      = [" + height + "]" );
        this.logger.debug( "Reserved 1      = [" + res1 + "]" );
        this.logger.debug( "Reserved 2      = [" + res2 + "]" );
        this.logger.debug( "Block Width     = [" + blockWidth + "]" );
        this.logger.debug( "Block Height    = [" + blockHeight + "]" );
        this.logger.debug( "Colour Depth    = [" + colourDepth + "]" );
        this.logger.debug( "Block Size      = [" + blockSize + "]" );
        this.logger.debug( "No. Of Blocks   = [" + blockCount + "]" );
        this.logger.debug( "No. Of Images   = [" + imageCount + "]" );
        this.logger.debug( "CKey 8 Bit      = [" + ckey8bit + "]" );
        this.logger.debug( "CKey Red        = [" + ckey15bit_red + "]" );
        this.logger.debug( "CKey Green      = [" + ckey15bit_green + "]" );
        this.logger.debug( "CKey Blue       = [" + ckey15bit_blue + "]" );
        this.logger.debug( "Block Gap X     = [" + blockGapX + "]" );
        this.logger.debug( "Block Gap Y     = [" + blockGapY + "]" );
        this.logger.debug( "Block Stagger X = [" + blockStaggerX + "]" );
        this.logger.debug( "Block Stagger Y = [" + blockStaggerY + "]" );
        this.logger.debug( "Click Mask      = [" + clickMask + "]" );
        this.logger.debug( "Pillars         = [" + pillars + "]" );
// Store the values for later stages.
        Header mapHeader = sink.header;
        mapHeader.type = type;
        mapHeader.width = width;
        mapHeader.height = height;
        mapHeader.blockWidth = blockWidth;
        mapHeader.blockHeight = blockHeight;
        mapHeader.colourDepth = colourDepth;
        mapHeader.blockSize = blockSize;
        mapHeader.blockCount = blockCount;
        mapHeader.imageCount = imageCount;
        mapHeader.colourKey8Bit = ckey8bit;
        // readUnsignedByte yields 0 to 255, so this constructor's range checks pass and alpha is
        // 0xFF; ImageChunk uses this key at every depth except 8.
        mapHeader.colourKey = new Colour(
            ckey15bit_red, ckey15bit_green, ckey15bit_blue );
        mapHeader.blockGapX = blockGapX;
        mapHeader.blockGapY = blockGapY;
        mapHeader.blockStaggerX = blockStaggerX;
        mapHeader.blockStaggerY = blockStaggerY;
    }
    
}
