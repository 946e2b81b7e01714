/**
 * Reader for BKDT chunks in legacy Fantasy Map (FMP) files: the block
 * structures, 32 bytes each.
 *
 */
public final class BlockChunk extends Chunk
{
    private final Logger logger = Logger.forClass( super.getClass() );

    public void parse( MapData sink ) throws ReadException
    {
        ImageState[] blocks = new ImageState[super.getLength() / 32];
        logger.info( "Reading [" + blocks.length + "] blocks..." );
        for ( int i = 0; i < blocks.length; i++ )
        {
            ImageState block = new ImageState();
// Graphic numbers of the image layers 0 to 3.
            for ( int layer = 0; layer < 4; layer++ )
            {
                block.setLayer( layer, super.readInt() );
            }
// User values: two ints, two shorts and three bytes.
            block.setIndex( 1, super.readInt() );
            block.setIndex( 2, super.readInt() );
            block.setIndex( 3, super.readShort() );
            block.setIndex( 4, super.readShort() );
            block.setIndex( 5, super.readUnsignedByte() );
            block.setIndex( 6, super.readUnsignedByte() );
            block.setIndex( 7, super.readUnsignedByte() );
// Collision bits: top left, top right, bottom left, bottom right.
            int bits = super.readUnsignedByte();
            for ( int flag = 0; flag < 4; flag++ )
            {
                block.setFlag( flag, ( bits & ( 1 << flag ) ) != 0 );
            }
            blocks[i] = block;
        }
        sink.blocks = blocks;
    }
}
