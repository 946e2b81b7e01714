/**
 * A view-port onto a tiled map layer.
 *
 */
public abstract class TileLayer
{
    /** Left offset of the view-port from the device edge. */
    protected final int x;
    /** Top offset of the view-port from the device edge. */
    protected int y;
    protected final int width;
    protected final int height;
    /** Map coordinates shown at the view-port's top left corner. */
    protected int sourceX;
    protected int sourceY;
    protected final TileRenderer renderer;
    /** Screen Y of the layer's top row. */
    public int baseY;

    /**
     * Creates a <code>TileLayer</code>.
     *
     * @param mapHeader    FMP map header.
     * @param clipState    The tile renderer, which records the clipping state.
     * @param x            Left offset from device edge.
     * @param y            Top offset from device edge.
     * @param width        Virtual width on the map space.
     * @param height       Virtual height on the map space.
     */
    protected TileLayer( final Header mapHeader, final ClipState clipState,
            final int x, final int y, final int width, final int height )
    {
        Validator.notNull( mapHeader, "mapHeader" );
        Validator.notNull( clipState, "clipState" );

        this.renderer = (TileRenderer)( clipState );
        this.x = x;
        this.y = y;
        this.baseY = y;
        this.width = width;
        this.height = height;
    }

    /**
     * Scrolls the view-port.
     *
     * @param scrollX  Map X shown at the left edge of the view-port.
     */
    public void setScrollX( final int scrollX )
    {
        this.sourceX = scrollX;
    }

    /**
     * Moves the layer on the screen.
     *
     * @param baseY  Screen Y of the layer's top row.
     */
    public void setBaseY( final int baseY )
    {
        this.baseY = baseY;
        this.y = baseY;
    }
}
