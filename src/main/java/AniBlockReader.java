public final class AniBlockReader extends Chunk {

	// Instance variables ======================================================

	/** Logger for this class. */
	private final Logger logger =
			Logger.forClass(super.getClass());

	// Inherited methods =======================================================

	/** Parses AniBlocks and updates the input map file. */
	public final void parse(final MapData mapData)
			throws ReadException {

		final Header header = mapData.header;

		int aniBlockCount = 0;
		int offset        = super.getLength() - 16;

		// Count AniBlock properties; the list ends at a -1 byte.
		while (offset >= 0 && super.getByte(offset) != -1) {
			aniBlockCount ++;
			offset -= 16;
		} // end while

		if (offset < 0) {
			throw new ReadException(
					"AniBlock property list is not terminated."
			);
		} // end if

		final int step;
		final int scale;

		if (header.type == 0) {
			scale = header.blockSize;
			step  = 4;
		} else {
			scale = 1;
			step  = 1;
		} // end if

		logger.info(
				"Reading [" + aniBlockCount + "] "
				+ "AniBlock properties..."
		);

		final AniBlock[] aniBlocks = new AniBlock[aniBlockCount];
		offset = super.getLength() - 16;

		for (int i = 0; super.getByte(offset) != -1; i ++) {

			final AniBlock aniBlock;

			// Parse attributes.
			aniBlock = new AniBlock();
			aniBlock.setFrameType(super.getByte(offset + 0));
			aniBlock.setSpeed(    super.getByte(offset + 1));
			aniBlock.setLoop(     super.getByte(offset + 2));

			// Calculate pointers.
			final int startPointer  = readIntAt(offset + 8);
			final int endPointer    = readIntAt(offset + 12);
			final int count         = (endPointer - startPointer) / step;

			if (count < 0 || count > super.getLength() / 4) {
				throw new ReadException(
						"AniBlock [" + i + "] sequence length out of bounds "
						+ ":: count=[" + count + "]"
				);
			} // end if

			final int[] sequence    = new int[count];
			      int pointer       = startPointer;
			final int waitPointer   = readIntAt(offset + 4);
			final int waitTime      = (waitPointer - startPointer) / step;

			aniBlock.setSequence(sequence);

			if (count > 0) {
				aniBlock.setStep(waitTime);
			} // end if

			if (header.type != 0) {

				// Recalculate the sequence linked list starting index.
				pointer = pointer * 4 - super.getLength();

			} // end if

			// Parse sequence.
			final StringBuffer sb = new StringBuffer(count * 4);

			for (int j = 0; j < count; j ++) {
				sequence[j] = readIntAt(super.getLength() + pointer - 4);
				sequence[j] = sequence[j] / scale;
				pointer += 4;
				sb.append(sequence[j]);
				if (j != count - 1) {
					sb.append(", ");
				}
			} // end for

			// Get the next AniBlock struct pointer.
			offset = offset - 16;

			// Add the AniBlock to the AniBlocks array.
			logger.debug("AniBlock [" + i + "] sequence = [" + sb + "]");
			aniBlocks[i] = aniBlock;

		} // end for

		// Assign AniBlocks to the MapData.
		mapData.animBlocks = aniBlocks;

		// Skip the rest of the buffer.
		super.skip(super.getRemaining());

	} // end parse()

	/** Reads a 32-bit integer at the given offset, honouring the byte order. */
	private int readIntAt(int offset) throws ReadException {

		final byte[] buffer;
		int sum;

		if (offset < 0 || offset > super.getLength() - 4) {
			throw new ReadException(
					"Integer offset out of bounds :: offset=[" + offset + "]"
			);
		} // end if

		sum    = 0;
		buffer = new byte[4];

		// Read 4 bytes from the input array.
		buffer[0] = super.getByte(offset + 0);
		buffer[1] = super.getByte(offset + 1);
		buffer[2] = super.getByte(offset + 2);
		buffer[3] = super.getByte(offset + 3);

		if (Chunk.isLittleEndian()) {
			byte temp = 0;
			temp = buffer[0]; buffer[0] = buffer[3]; buffer[3] = temp;
			temp = buffer[1]; buffer[1] = buffer[2]; buffer[2] = temp;
		} // end if

		for (int i = 0; i < 4; i ++) {
			sum = sum << 8;
			sum = sum | (buffer[i] & 0xFF);
		} // end for

		return sum;

	} // end readIntAt()

} // end class
