public final class TextStringReader extends Chunk {

	// Instance variables ======================================================

	/** Logger for this class. */
	private final Logger logger = Logger.forClass(super.getClass());

	// Inherited methods =======================================================

	/** Parses TextStrings and updates the input map file. */
	public final void parse(final MapData mapData)
			throws ReadException {

		final Header header = mapData.header;

		final int textLength   = super.readInt();
		final int textCount    = super.readInt();
		final int stringFlags  = super.readInt();
		final int currentIdx   = 12;

		if (textCount < 0 || textCount > super.getLength()) {
			throw new ReadException(
					"Text string count out of bounds "
					+ ":: textCount=[" + textCount + "]"
			);
		} // end if

		final String[] textStrings = new String[textCount];

		// Skip ahead
		super.skip(textLength - currentIdx);

		if (Logger.isEnabled()) {
			logger.info(
					"Reading [" + textCount + "] "
					+ "Text Strings..."
			);
		} // end if

		for (int i = 0; i < textCount; i++) {

			// Parse the NULL-terminated String.
			textStrings[i] = super.readCString();

			// Add the TextString to the TextString array.
			logger.debug("TextString [" + i + "] :: " + textStrings[i]);

		} // end for

		header.stringFlags = stringFlags;
		mapData.dialogs    = textStrings;

		// Skip the rest of the buffer.
		super.skip(super.getRemaining());

	} // end method

} // end class
