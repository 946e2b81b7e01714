import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws rows items[scrollOffset] to items[scrollOffset + itemCount - 1] into an offscreen image
 * sized by the listener, then copies that image to the screen.
 */
public final class MenuCanvas extends Canvas {

	// Instance variables ======================================================

	/** Menu items. */
	public String[] items;

	/** Menu item coordinates. */
	public int x, y;

	/** Selected index of the menu item. */
	public int selectedIndex;

	/** The height of each menu line. */
	public int lineHeight;

	/** Space between each menu item. */
	public int lineSpacing = -1;

	/** Index in the items array of the first item shown. */
	public int scrollOffset = 0;

	/** Number of menu item. */
	public int itemCount;

	/** Menu item listener.*/
	public MenuListener listener;

	/** Buffered image. */
	public Image offscreenImage;

	/** Offscreen buffered context. */
	public Graphics offscreenGraphics;

	/** Menu font. */
	public Font font;

	/** Centering status. */
	public boolean centered = false;

	// Constructor =============================================================

	/**
	 * Basic constructor.
	 * 
	 * @param x        The X coordinate of the first MenuItem.
	 * @param y        The Y coordinate of the first MenuItem.
	 * @param items    An array of String objects representing each MenuItem.
	 * @param offset   The index in the items array from where the Canvas reads.
	 * @param count    The number of items to show on the current screen.
	 * @param listener The menu item listener.
	 */
	public MenuCanvas(final int x, final int y,
			final String[] items, final int offset, final int count,
			final MenuListener listener) {

		// scrollOffset + itemCount must not exceed items.length, since paint reads items[i +
		// scrollOffset].
		this.scrollOffset = offset;
		this.itemCount = count;

		// Execute common constructor logic
		initialize(x, y, items, listener);

	} // end constructor

	/**
	 * Constructor reading the ';'-separated menu items from a stream.
	 * 
	 * @param x        The X coordinate of the first MenuItem.
	 * @param y        The Y coordinate of the first MenuItem.
	 * @param is       The stream holding the menu items.
	 * @param listener The menu item listener.
	 */
	public MenuCanvas(final int x, final int y,
			final InputStream is, final MenuListener listener) {

		      byte[]                       bytes;
		      int                    i, n, r, bytesRead;
		      String                          tmp; 

		// Read
		bytes     = new byte[128];
		// k separators give k + 1 items, so empty text still yields one empty item.
		n         = 1;
		i         = 0;
		bytesRead = 0;

		// Read to the end of the stream, growing the buffer as it fills
		try {
			try {
				while ((r = is.read(bytes, bytesRead, bytes.length - bytesRead)) != -1) {
					bytesRead += r;
					// Doubling as soon as the buffer is full keeps the requested length above zero
					// (128, 256, 512...), so read can still reach -1 at end of stream.
					if (bytesRead == bytes.length) {
						final byte[] larger = new byte[bytes.length * 2];
						System.arraycopy(bytes, 0, larger, 0, bytesRead);
						bytes = larger;
					} // end if
				} // end while
			} finally {
				// An IOException is swallowed, so whatever was read before it is still parsed.
				is.close();
			} // end try
		} catch (IOException e) {
		} // end if

		// The buffer is at least 128 bytes, so indexes 0-2 exist even for a short stream; unread
		// bytes are zero and cannot match the signature.
		if (bytesRead < 0) {
			bytesRead = 0;
		} else {
			// Skip-ahead the UTF-8 signature
			if (bytes[0] == (byte) 0xEF &&
			    bytes[1] == (byte) 0xBB &&
			    bytes[2] == (byte) 0xBF)
			{
				i += 3;
			} // end if
		} // end if

		try {
			tmp = new String(bytes, i, bytesRead - i, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// The exception text then becomes the menu text and is split like a normal menu.
			tmp = e.toString();
		} // end try

		// Count the number of menu items
		for (i = 0; i < tmp.length(); i ++) {
			// A trailing ';' adds a final empty item: "New;Quit;" gives "New", "Quit", "".
			if (tmp.charAt(i) == ';') {
				n ++;
			} // end if
		} // end for

		// Create the menu item array
		final String[] items = new String[n];

		// Parse the menu items
		n = tmp.indexOf(';');
		i = 0;
		while (n != -1) {
			items[i] = tmp.substring(0, n);
			tmp = tmp.substring(n + 1);
			i ++;
			n = tmp.indexOf(';');
		}

		// Complete the array
		items[i] = tmp;

		// The loaded menu items represent one screen
		this.itemCount = items.length;

		// Execute common constructor logic
		initialize(x, y, items, listener);

	} // end constructor

	/** Common constructor logic. */
	private void initialize(final int x, final int y,
			final String[] items, final MenuListener listener) {

		// selectedIndex counts visible rows from 0, not positions in items, and is the value
		// passed to onSelect.
		this.selectedIndex = 0;
		this.x             = x;
		this.y             = y;
		this.items         = items;
		this.listener      = listener;
		this.font          = Font.getFont(
				Font.FACE_SYSTEM,
				Font.STYLE_BOLD,
				Font.SIZE_SMALL
		);
		// Rows are lineHeight + lineSpacing apart; with the default -1 and a 14-pixel font they
		// start at y, y + 13, y + 26.
		this.lineHeight    = this.font.getHeight();

		// Create the desired offscreen buffered image
		this.offscreenImage = Image.createImage(
				this.listener.getWidth(),
				this.listener.getHeight()
		);

		// The offscreen image is drawn at 0,0 and sized from the listener, so it covers the screen
		// only when those sizes match the canvas.
		super.setFullScreenMode(true);

	} // end method

	/** Turns X coordinate centering on. */
	public final void enableCentering() {
		this.centered = true;
	} // end method

	/** Inherited Canvas method. */
	public final void paint(final Graphics g) {

		// Reset the offscreen buffered context
		offscreenGraphics = offscreenImage.getGraphics();

		// Each paint gets a fresh context, so the font and colours are set again every time.
		offscreenGraphics.setFont(this.font);

		// Use a different color for the selected item
		for (int i = 0; i < this.itemCount; i ++) {

			if (i != this.selectedIndex) {
				offscreenGraphics.setColor(0xB0B0B0);
			} else {
				offscreenGraphics.setColor(0xF8C810);
			} // end if

			if (this.centered) {

				// Centering uses the canvas width and ignores x.
				offscreenGraphics.drawString(
						this.items[i + this.scrollOffset],
						super.getWidth() / 2,
						this.y + i * (this.lineHeight + this.lineSpacing),
						Graphics.TOP | Graphics.HCENTER
				);

			} else {

				offscreenGraphics.drawString(
						this.items[i + this.scrollOffset],
						this.x,
						this.y + i * (this.lineHeight + this.lineSpacing),
						Graphics.TOP | Graphics.LEFT
				);

			} // end if

		} // end for

		// Flip the buffer!
		g.drawImage(this.offscreenImage, 0, 0, Graphics.TOP | Graphics.LEFT);

		// Nullifies our instance reference
		this.offscreenGraphics = null;

	} // end method

	/** Inherited canvas method. */
	public final void keyPressed(final int keyCode) {

		final int action = super.getGameAction(keyCode);

		switch (action) {

			case UP:
				this.selectedIndex --;
				if (this.selectedIndex < 0) {
					// UP from the first row wraps to the last, and DOWN from the last wraps to the
					// first.
					this.selectedIndex = this.itemCount - 1;
				} // end if
				super.repaint();
				break;

			case DOWN:
				this.selectedIndex ++;
				if (this.selectedIndex > this.itemCount - 1) {
					this.selectedIndex = 0;
				} // end if
				super.repaint();
				break;

			case FIRE:
				this.listener.onSelect(this.selectedIndex);
				break;

		} // end switch

		// Checked on the raw key code, independent of the game action above; either code reports
		// the current selection.
		switch (keyCode) {
			case - 7:
				this.listener.onSelect(this.selectedIndex);
				break;
			case - 6:
				this.listener.onSelect(this.selectedIndex);
				break;
		} // end switch

	} // end method

	/** Returns a graphics context for the offscreen buffered image. */
	final public Graphics getOffscreenGraphics() {
		// This draws into the same buffer paint copies; paint does not clear it, so such drawing
		// stays visible under the items.
		return offscreenImage.getGraphics();
	} // end method

} // end class
