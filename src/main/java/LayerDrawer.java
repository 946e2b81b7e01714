/**
 * Draws a layer of a map.
 *
 */
public final class LayerDrawer extends TileLayer
{
    public final MapLayer layer;
    private final int tileWidth;
    private final int tileHeight;
    private final int offsetX;
    private final int offsetY;

    /**
     * Creates a <code>LayerDrawer</code>.
     *
     * @param layer        Map layer built from the FMP data.
     * @param mapHeader    FMP map header.
     * @param clipState    Clipping State recorder.
     * @param x            Left offset from device edge.
     * @param y            Top offset from device edge.
     * @param width        Virtual width on the map space.
     * @param height       Virtual height on the map space.
     */
    public LayerDrawer( final MapLayer layer, final Header mapHeader,
            final ClipState clipState, final int x, final int y,
            final int width, final int height )
    {
        super( mapHeader, clipState, x, y, width, height );

        Validator.notNull( layer, "layer" );

        this.layer = layer;
        this.tileWidth = mapHeader.blockGapX;
        this.tileHeight = mapHeader.blockGapY;
        this.offsetX = mapHeader.blockStaggerX;
        this.offsetY = mapHeader.blockStaggerY;
    }

    // ======================================================================
    //  Public Methods
    // ======================================================================

    /**
     * Draws the full width and height of this layer onto the given graphic.
     * <p/>
     * This may cause overdraw at the edges of the current position.
     *
     * @param gfx          The graphics context to draw into.
     * @param translucent  A flag to use translucency drawing.
     */
    public void draw( final Object gfx, boolean translucent )
    {
        drawLayer( gfx, translucent, true, false, false, false, 0, 0, this.width, this.height );
    }

    // ======================================================================
    //  Internal Methods
    // ======================================================================

    /**
     * Draws the given area of a single layer to the graphic supplied.
     * <p/>
     * This may cause overdraw at the edges of the current position.
     *
     * @param gfx          The graphics context to draw into.
     * @param translucent  A flag to use translucency drawing: empty base
     *                     images are skipped.
     *
     * @param drawLayer0    A flag that says the given layer data should be
     *                      drawn.
     * @param drawLayer1    A flag that says the given layer data should be
     *                      drawn.
     * @param drawLayer2    A flag that says the given layer data should be
     *                      drawn.
     * @param drawLayer3    A flag that says the given layer data should be
     *                      drawn.
     *
     * @param offsetX      Optional screen X offset from left edge of this map.
     * @param offsetY      Optional screen Y offset from top edge of this map.
     * @param width        Optional virtual width in map space.
     * @param height       Optional virtual height in map space.
     */
    private void drawLayer( final Object gfx, boolean translucent, final boolean drawLayer0,
            final boolean drawLayer1, final boolean drawLayer2, final boolean drawLayer3,
            final int offsetX, final int offsetY, int width, int height )
    {
        Validator.notNull( gfx, "gfx" );
        Validator.checkRange( offsetX, "x", 0, this.width );
        Validator.checkRange( offsetY, "y", 0, this.height );
        Validator.checkRange( width, "width", 1, this.width - offsetX );
        Validator.checkRange( height, "height", 1, this.height - offsetY );
// Get the top left tile and the bottom right tile.
        int startX = offsetX + sourceX;
        int startY = offsetY + sourceY;
        int blockX = startX / this.tileWidth;
        int blockY = startY / this.tileHeight;
        final int dstOffX = offsetX + this.x;
        final int dstOffY = offsetY + this.y;
        width += dstOffX;
        height += dstOffY;
// Draw the background for the view-port.
        renderer.drawBackground( gfx,
                this.x, this.y, this.width, this.height );
// Start offsets for the tile rendering for fractional draw commands.
        startX = dstOffX - startX % this.tileWidth;
        startY = dstOffY - startY % this.tileHeight;
// Staggered maps hold two data rows per drawn row.
        if ( ( this.offsetX != 0 ) || ( this.offsetY != 0 ) )
        {
            translucent = true;
            startX -= this.offsetX;
            startY -= this.offsetY;
            blockY *= 2;
        }

        int curBlockX = blockX;
        int curX = startX;
        final short[][] layerData = layer.layerData;
        final ImageState[] blocks = layer.blocks;
        final AniBlock[] aniBlocks = layer.animBlocks;
        while ( startY < height )
        {
            blockX = curBlockX;
            for ( int x = curX; x < width; x += this.tileWidth )
            {
                int tileIndex = layerData[blockY][blockX];
                if ( tileIndex < 0 )
                {
                    tileIndex = aniBlocks[-tileIndex - 1].getCurrentIndex();
                }
                final ImageState tile = blocks[tileIndex];
// Draw the blocks in order.
                if ( drawLayer0 )
                {
                    final int image = tile.getLayer( 0 );
// This isn't a perfect overlay.
                    if ( ( translucent == false ) || ( image != 0 ) )
                    {
                        renderer.drawTile( gfx, image, x, startY );
                    }
                }
                if ( drawLayer1 )
                {
                    final int image = tile.getLayer( 1 );
                    if ( image != 0 )
                    {
                        renderer.drawTile( gfx, image, x, startY );
                    }
                }
                if ( drawLayer2 )
                {
                    final int image = tile.getLayer( 2 );
                    if ( image != 0 )
                    {
                        renderer.drawTile( gfx, image, x, startY );
                    }
                }
                if ( drawLayer3 )
                {
                    final int image = tile.getLayer( 3 );
                    if ( image != 0 )
                    {
                        renderer.drawTile( gfx, image, x, startY );
                    }
                }
                blockX++;
            }
            if ( ( this.offsetX != 0 ) || ( this.offsetY != 0 ) )
            {
                blockX = curBlockX;
                blockY++;
                int curStaggerX = curX + this.offsetX;
                final int curStaggerY = startY + this.offsetY;
                for ( int x = curStaggerX; x < width; x += this.tileWidth )
                {
                    int tileIndex = layerData[blockY][blockX];
                    if ( tileIndex < 0 )
                    {
                        tileIndex = aniBlocks[-tileIndex - 1].getCurrentIndex();
                    }
                    final ImageState tile = blocks[tileIndex];
// Draw the blocks in order.
                    if ( drawLayer0 )
                    {
                        final int image = tile.getLayer( 0 );
                        if ( image != 0 )
                        {
                            renderer.drawTile( gfx, image, x, curStaggerY );
                        }
                    }
                    if ( drawLayer1 )
                    {
                        final int image = tile.getLayer( 1 );
                        if ( image != 0 )
                        {
                            renderer.drawTile( gfx, image, x, curStaggerY );
                        }
                    }
                    if ( drawLayer2 )
                    {
                        final int image = tile.getLayer( 2 );
                        if ( image != 0 )
                        {
                            renderer.drawTile( gfx, image, x, curStaggerY );
                        }
                    }
                    if ( drawLayer3 )
                    {
                        final int image = tile.getLayer( 3 );
                        if ( image != 0 )
                        {
                            renderer.drawTile( gfx, image, x, curStaggerY );
                        }
                    }
                    blockX++;
                }
                startY = curStaggerY - this.offsetY;
            }
            blockY++;
            startY += this.tileHeight;
        }
        renderer.flush( gfx );
    }
}
