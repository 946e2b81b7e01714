/*
 * Reads a chunked map stream into one shared MapData: it checks the "FORM" id, reads the total
 * length, hands the 4-byte form type to FmapChunk, then reads chunk after chunk and passes each
 * known id to its reader. Each reader parses into the same MapData, so later chunks see what
 * earlier ones stored; layer chunks read the header, blocks and anim blocks, so their place in the
 * stream matters.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads a legacy Fantasy Map (FMP) file: "FORM", its length, "FMAP", then
 * chunks, each a 4-character id, a big-endian length and the data.
 *
 */
public final class MapLoader
{
    public static MapData load( InputStream in ) throws IOException, ReadException
    {
        DataInputStream input = new DataInputStream( in );
        MapData mapData = new MapData();
        // The byte order is static state shared by all chunk readers, so it is reset here before
        // any chunk is parsed.
        Chunk.setLittleEndian( false );
        byte[] id = new byte[4];
        input.readFully( id );
        if ( !new String( id ).equals( "FORM" ) )
        {
            throw new ReadException( "File does not start with [FORM]" );
        }
        // This length counts the form type and every chunk after it, which is why 4 is taken off
        // once the form type is read.
        int remaining = input.readInt();
        byte[] fmap = new byte[4];
        input.readFully( fmap );
        read( new FmapChunk(), "FORM", fmap, mapData );
        remaining -= 4;
        while ( remaining > 0 )
        {
            input.readFully( id );
            String name = new String( id );
// Chunk lengths are big-endian, whatever the byte order of the data.
            byte[] data = new byte[input.readInt()];
            input.readFully( data );
            // Each chunk costs 8 bytes of id and length plus its data; a chunk with 100 data bytes
            // lowers remaining by 108.
            remaining -= 8 + data.length;
            Chunk chunk = null;
            if ( name.equals( "MPHD" ) )
            {
                chunk = new HeaderChunk();
            }
            else if ( name.equals( "CMAP" ) )
            {
                chunk = new CmapChunk();
            }
            else if ( name.equals( "BKDT" ) )
            {
                chunk = new BlockChunk();
            }
            else if ( name.equals( "ANDT" ) )
            {
                chunk = new AniBlockReader();
            }
            else if ( name.equals( "BGFX" ) )
            {
                chunk = new ImageChunk();
            }
            else if ( name.equals( "TEXT" ) )
            {
                chunk = new TextStringReader();
            }
            else if ( name.equals( "BODY" ) || ( name.startsWith( "LYR" ) && name.charAt( 3 ) >= '1' && name.charAt( 3 ) <= '7' ) )
            {
                chunk = new LayerChunk();
            }
// Unknown chunks are skipped.
            if ( chunk != null )
            {
                read( chunk, name, data, mapData );
            }
        }
        return mapData;
    }

    /**
     * The name and data must be set before parse, which reads from them.
     */
    private static void read( Chunk chunk, String name, byte[] data, MapData mapData ) throws ReadException
    {
        chunk.setChunk( name, data );
        chunk.parse( mapData );
    }
}
