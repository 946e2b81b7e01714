/**
 * Shared store that the chunk parsers fill: header parsing fills header, which image parsing then
 * reads along with colours.
 */
public final class MapData
{
    public Header header = new Header();
    public MapLayer[] layers = new MapLayer[0];
    
    public ImageState[] blocks = new ImageState[0];
    public AniBlock[] animBlocks = new AniBlock[0];
    public ImageData[] images = new ImageData[0];
    
    public Colour[] colours = new Colour[0];
    
    public String[] dialogs;
}
