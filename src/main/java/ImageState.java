public final class ImageState {

	// Instance variables ======================================================

	/** Image layer values. */
	private int[] layers  = new int[4];

	/** State index values, addressed by indices 1 to 7. */
	private int[] indices = new int[7];

	/** Key flags, addressed by the flag values 20, 24, 36 and 40. */
	private boolean[] keyFlags = new boolean[4];

	/** Boolean flags, addressed by indices 0 to 3. */
	private boolean[] flags    = new boolean[4];

	// Methods =================================================================

	/** Sets the value for the given image layer. */
	public final void setLayer(final int imageLayer, final int value)
				throws IllegalArgumentException {

		// Validate input range.
		Validator.checkRange(imageLayer, "imageLayer", 0, 3);

		this.layers[imageLayer] = value;

	} // end method

	/** Getter for the value of the given image layer. */
	public final int getLayer(final int imageLayer)
				throws IllegalArgumentException {

		// Validate input range.
		if (imageLayer < 0 || imageLayer > 3) {
			throw new IllegalArgumentException(
					"Input parameter [imageLayer :: " + imageLayer + "] was "
					+ "out of bounds :: 0 >= imageLayer =< 3"
			);
		} // end if

		return this.layers[imageLayer];

	} // end method

	/** Sets the value for the given state index. */
	public final void setIndex(final int index, final int value)
				throws IllegalArgumentException {

		// Validate input range.
		Validator.checkRange(index, "index", 1, 7);

		indices[index - 1] = value;

	} // end method

	/** Getter for the value of the given state index. */
	public final int getIndex(final int index)
				throws IllegalArgumentException {

		// Validate input range.
		if (index < 1 || index > 7) {
			throw new IllegalArgumentException(
					"Input parameter [index :: " + index + "] was "
					+ "out of bounds :: 1 >= index =< 7"
			);
		} // end if

		return this.indices[index - 1];

	} // end method

	/** Sets the value of the given boolean flag. */
	public final void setFlag(final int flag, final boolean value)
				throws IllegalArgumentException {

		// Validate input range.
		Validator.checkRange(flag, "flag", 0, 3);

		this.flags[flag] = value;

	} // end method

	/**
	 * Sets a key flag.
	 * 
	 * @param flag One of the flag values 20, 24, 36 or 40.
	 */
	public final void setKeyFlag(final int flag, final boolean value)
				throws IllegalArgumentException {

		int index = -1;

		if (flag == 20) { index = 0; }
		if (flag == 24) { index = 1; }
		if (flag == 36) { index = 2; }
		if (flag == 40) { index = 3; }

		if (index == -1) {
			throw new IllegalArgumentException(
					"Input parameter [flag] was out of bounds "
					+ ":: flag=[" + flag + "]"
			);
		} // end if

		this.keyFlags[index] = value;

	} // end method

} // end class
