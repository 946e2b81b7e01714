/*
 * Draws map tiles from one sheet image loaded from a resource, with tile size taken from the map
 * header. A single tile is drawn by clipping to its cell and then drawing the whole sheet, shifted
 * so that the wanted tile lands inside the clip. drawBackground saves the current clip and sets a
 * view-port clip through the inherited ClipState, and flush restores it, so the two calls are
 * meant to be paired.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileRenderer extends ClipState {
  private final Image sheet;
  private final int tileWidth, tileHeight, columns;
  private final boolean reverse;

  public TileRenderer(MapData mapData, String fileName, boolean reverse) throws IOException, IllegalArgumentException {
    Validator.notNull(mapData, "map");
    Validator.notNull(fileName, "fileName");
    sheet = loadImage(fileName);
    tileWidth = mapData.header.blockWidth;
    tileHeight = mapData.header.blockHeight;
    // Integer division drops any partial column; for example, a 130-pixel sheet with 16-pixel
    // tiles gives 8 columns.
    columns = sheet.getWidth() / tileWidth;
    this.reverse = reverse;
    // The map's colour data is cleared here, so it is no longer reachable through mapData after
    // construction.
    mapData.colours = null;
  }

  private Image loadImage(final String fileName) throws IOException {
    final InputStream inputStream = getClass().getResourceAsStream(fileName);
    // The whole resource is read into a single buffer whose size comes from available().
    final byte[] buffer = new byte[inputStream.available()];
    try {
      new DataInputStream(inputStream).readFully(buffer);
    } finally {
      inputStream.close();
    }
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
    // For example, with 8 columns and 16x16 tiles, index 10 is column 2, row 1, so the sheet is
    // drawn at x-32, y-16. When reverse is true, the index is used as a 0-based index with no
    // empty case.
    g.drawImage(sheet, x - (index % columns) * tileWidth, y - (index / columns) * tileHeight, Graphics.TOP | Graphics.LEFT);
  }

  public final void applyClip(Object g_, int x, int y, int anchor) throws IllegalArgumentException {
    // Clips to one tile placed at x, y by the anchor.
    if ((anchor & Graphics.RIGHT) != 0) {
      x -= tileWidth;
    } else if ((anchor & Graphics.HCENTER) != 0) {
      x -= tileWidth / 2;
    }
    if ((anchor & Graphics.BOTTOM) != 0) {
      y -= tileHeight;
    } else if ((anchor & Graphics.VCENTER) != 0) {
      y -= tileHeight / 2;
    }
    ((Graphics)g_).setClip(x, y, tileWidth, tileHeight);
  }

  public final void drawBackground(Object g_, int x, int y, int width, int height) {
    // The scenery behind the layer is already painted: only the view-port's clip is taken.
    saveAndSetClip(g_, x, y, width, height);
  }

  /**
   * Restores the clip saved by drawBackground.
   */
  public final void flush(Object g_) {
    restoreClip(g_);
  }
}
