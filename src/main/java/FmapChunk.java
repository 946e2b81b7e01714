/**
 * Reader for FMAP chunks in legacy Fantasy Map (FMP) files.
 *
 */
public final class FmapChunk extends Chunk
{
    public void parse( MapData sink ) throws ReadException
    {
        if ( !super.readString( 4 ).equals( "FMAP" ) )
        {
            super.fail( "Chunk does not start with [FMAP]" );
        }
    }
}
