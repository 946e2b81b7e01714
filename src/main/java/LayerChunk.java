/**
 * Reader for BODY and LYR1 to LYR7 chunks in legacy Fantasy Map (FMP) files:
 * the tiles of one map layer, row by row.
 *
 */
public final class LayerChunk extends Chunk
{
    public void parse( MapData sink ) throws ReadException
    {
        Header header = sink.header;
        short[][] data = new short[header.height][header.width];
        for ( int y = 0; y < header.height; y++ )
        {
            for ( int x = 0; x < header.width; x++ )
            {
                int tile = super.readShort();
// FMP 0.5 holds byte offsets: into the blocks, or back from the end of the
// anim blocks, 16 bytes each.
                if ( header.type == 0 )
                {
                    tile = ( tile < 0 ) ? tile / 16 : tile / header.blockSize;
                }
                data[y][x] = (short)( tile );
            }
        }
// BODY is layer 0, LYRn is layer n.
        int index = this.name.equals( "BODY" ) ? 0 : this.name.charAt( 3 ) - '0';
        if ( index >= sink.layers.length )
        {
            MapLayer[] layers = new MapLayer[index + 1];
            System.arraycopy( sink.layers, 0, layers, 0, sink.layers.length );
            sink.layers = layers;
        }
        sink.layers[index] = new MapLayer( header, data, sink.blocks, sink.animBlocks );
    }
}
