/**
 * The drawable layers of a level's map.
 *
 */
public final class LevelMap
{
    public final LayerDrawer[] layers;

    /**
     * Creates a drawer for each layer of the map.
     *
     * @param mapData   The loaded map.
     * @param renderer  Renderer of the map's tiles.
     * @param width     View-port width.
     * @param height    View-port height.
     */
    public LevelMap( final MapData mapData, final TileRenderer renderer,
            final int width, final int height )
    {
        this.layers = new LayerDrawer[mapData.layers.length];
        for ( int i = 0; i < this.layers.length; i++ )
        {
            this.layers[i] = new LayerDrawer( mapData.layers[i], mapData.header,
                    renderer, 0, 0, width, height );
        }
    }
}
