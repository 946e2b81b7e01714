public class NestedRuntimeException extends RuntimeException {

	private Exception cause = null;

	/** Basic constructor. */
	public NestedRuntimeException(final String message) {
		super(message);
	} // end method

	/** Nested exception constructor. */
	public NestedRuntimeException(final String message, final Exception nestedException) {
		this(message);
		this.cause = nestedException;
	} // end method

	/** Inherited method. */
	public final String getMessage() {

		String msg = super.getMessage();

		if (this.cause != null) {
			msg = msg
					+ "\n"
					+ "Nested Exception :: "
					+ this.cause.getClass().getName()
					+ " - "
					+ this.cause.getMessage();
		} // end if

		return msg;

	} // end method

} // end class
