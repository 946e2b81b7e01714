/**
 * Reader for CMAP chunks in legacy Fantasy Map (FMP) files.
 *
 */
public final class CmapChunk extends Chunk
{
    private final Logger logger = Logger.forClass( super.getClass() );

    public void parse( MapData sink ) throws ReadException
    {
        // Each entry takes three unsigned bytes, and integer division drops any trailing one or
        // two bytes, so 50 remaining bytes give 16 colours.
        Colour[] colours = new Colour[super.getRemaining() / 3];
        StringBuffer buff = new StringBuffer();
        logger.info( "Reading " + colours.length + " CMAP entries." );
        for ( int i = 0; i < colours.length; i++ )
        {
            Colour colour = new Colour(
                super.readUnsignedByte(), super.readUnsignedByte(), super.readUnsignedByte() );
            colours[i] = colour;
            buff.append( colour.toString() );
            buff.append( " " );
            // The debug line is flushed after every eighth colour, so 16 colours log as two lines.
            if ( ( i + 1 ) % 8 == 0 )
            {
                logger.debug( buff.toString() );
                buff = new StringBuffer();
            }
        }
        sink.colours = colours;
        // This logs the leftover colours when the count is not a multiple of eight, for example
        // the last two of 18.
        if ( !buff.toString().equals("") )
        {
            logger.debug( buff.toString() );
        }
    }
}
