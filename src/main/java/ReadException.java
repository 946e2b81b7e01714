public final class ReadException extends NestedRuntimeException {

	/** Basic constructor. */
	public ReadException(final String message) {
		super(message);
	} // end constructor

	/** Nested exception constructor. */
	public ReadException(final String message, final Exception nestedException) {
		super(message, nestedException);
	} // end constructor

} // end class
