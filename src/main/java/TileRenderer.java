import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileRenderer extends ClipState {
  private final Image sheet;
  private final int tileWidth, tileHeight, columns;
  private final boolean reverse;

  public TileRenderer(MapData mapData, String fileName, boolean reverse) throws IOException, IllegalArgumentException {
    Validator.checkNotNull(mapData, "map");
    Validator.checkNotNull(fileName, "fileName");
    sheet = loadImage(fileName);
    tileWidth = mapData.header.tileWidth;
    tileHeight = mapData.header.tileHeight;
    columns = sheet.getWidth() / tileWidth;
    this.reverse = reverse;
    mapData.colours = null;
  }

  private Image loadImage(final String fileName) throws IOException {
    final InputStream inputStream = getClass().getResourceAsStream(fileName);
    final byte[] buffer = new byte[inputStream.available()];
    inputStream.read(buffer);
    // The image data follows a 100-byte header in the resource.
    return Image.createImage(buffer, 100, buffer.length - 100);
  }

  public final void drawTile(Object g_, int index, int x, int y) throws IllegalArgumentException {
    Graphics g = (Graphics)g_;
    if (!reverse) {
      // Tile indices are 1-based here; 0 means nothing to draw.
      if (index == 0) {
        return;
      }
      -- index;
    }
    g.setClip(x, y, tileWidth, tileHeight);
    g.drawImage(sheet, x - (index % columns) * tileWidth, y - (index / columns) * tileHeight, Graphics.TOP | Graphics.LEFT);
  }
}
