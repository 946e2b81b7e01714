public final class Validator {

	// Static methods ==========================================================

	/** Throws an IllegalArgumentException when the parameter is null. */
	public static void notNull(final Object value, final String name)
				throws IllegalArgumentException {

		if (value == null) {
			throw new IllegalArgumentException(
					"Input parameter [" + name + "] was null."
			);
		} // end if

	} // end method

	/** Throws an IllegalArgumentException when the value is out of range. */
	public static void checkRange(final int value, final String name,
			final int min, final int max)
				throws IllegalArgumentException {

		if (value < min || value > max) {
			throw new IllegalArgumentException(
					"Input parameter [" + name + " :: " + value + "] was "
					+ "out of bounds :: " + min + " >= " + name + " =< " + max
			);
		} // end if

	} // end method

} // end class
