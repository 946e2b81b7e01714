import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * Loads the menu file for the current difficulty into menuItems, one item per line.
 */
public final class MenuLoader {

	// Static variables ========================================================

	/** Menu items. */
	public static String[] menuItems;

	public static int initialSlot = 1;

	public static int slotOffset1 = 7;
	public static int slotOffset2 = 12;
	public static int slotOffset3 = 15;
	public static int slotOffset4 = 18;
	public static int slotOffset5 = 22;
	public static int slotOffset6 = 26;
	public static int slotOffset7 = 29;
	public static int slotOffset8 = 33;
	public static int slotOffset9 = 46;

	// Static methods ==========================================================

	/** Reads in the menu items. */
	public static void loadMenu() {

		final InputStream            is;
		      byte[]                 bytes;
		      int                    bytesRead, n, i, r;
		      String                 str;

		// Open an I/O stream.
		is = (CSApp.instance.getClass()).getResourceAsStream("/menu/menu" + CSApp.instance.difficulty + ".txt");
		bytes = new byte[4096];
		bytesRead = 0;

		n = 1;
		i = 0;

		// Read to the end of the stream, growing the buffer as it fills
		try {
			try {
				// The buffer starts at 4096 bytes and doubles when full, so the requested length
				// never reaches zero.
				while ((r = is.read(bytes, bytesRead, bytes.length - bytesRead)) != -1) {
					bytesRead += r;
					if (bytesRead == bytes.length) {
						final byte[] larger = new byte[bytes.length * 2];
						System.arraycopy(bytes, 0, larger, 0, bytesRead);
						bytes = larger;
					} // end if
				} // end while
			} finally {
				is.close();
			} // end try
		} catch (IOException ex) {
		} // end try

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
			str = new String(bytes, i, bytesRead - i, "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			str = ex.toString();
		} // end try

		// Count the number of menu items
		for (i = 0; i < str.length(); i ++) {
			// Each line break must be "\r\n": "A\r\nB" gives "A" and "B", while a file using only
			// '\n' gives one item.
			if (str.charAt(i) == '\r') {
				n++;
			} // end if
		} // end for

		// Create the menu item array
		MenuLoader.menuItems = new String[n];

		// Parse the menu items
		n = str.indexOf('\r');
		i = 0;
		while (n != -1) {
			MenuLoader.menuItems[i] = str.substring(0, n);
			// Skipping two characters drops the '\n' after each '\r'; a trailing line break leaves
			// a final empty item.
			str = str.substring(n + 2);
			i ++;
			n = str.indexOf('\r');
		} // end while

		// Complete the array
		MenuLoader.menuItems[i] = str;

	} // end method

} // end class
