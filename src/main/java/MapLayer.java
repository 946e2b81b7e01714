/**
 * Resources for a single map layer.
 *
 */
public final class MapLayer
{
    private final int columns;
    private final int rows;
    public final int pixelWidth;

    public final short[][] layerData;
    public final ImageState[] blocks;
    public final AniBlock[] animBlocks;

    /**
     * Constructs a Layer.
     *
     * @param mapHeader    Map header supplying the block width.
     * @param data         Tile data keyed by [y][x].
     * @param imageStates  Images for the various tiles in the layer.
     * @param animBlocks   Animation definitions referenced from the layer.
     */
    public MapLayer( final Header mapHeader, final short[][] data,
            final ImageState[] imageStates, final AniBlock[] animBlocks )
    {
        Validator.notNull( mapHeader, "mapHeader" );
        Validator.notNull( data, "layerData" );
        Validator.notNull( imageStates, "blocks" );
        Validator.notNull( animBlocks, "animBlocks" );

// Negative entries in the data are indexes of an animation block that
// selects the tile or block.

        this.layerData = data;
        this.blocks = imageStates;
        this.animBlocks = animBlocks;
        this.columns = data[0].length;
        this.rows = data.length;
        this.pixelWidth = this.columns * mapHeader.blockWidth;
    }

    /**
     * Gets the tile lying at given coordinates.
     *
     * @param x  X coordinate in tile space.
     * @param y  Y coordinate in tile space.
     *
     * @return   Tile index.
     *
     * @throws IllegalArgumentException  When x or y is out of range.
     */
    public int getTile( final int x, final int y )
            throws IllegalArgumentException
    {
        Validator.checkRange( x, "blockX", 0, columns - 1 );
        Validator.checkRange( y, "blockY", 0, rows - 1 );
        return layerData[y][x];
    }
}
