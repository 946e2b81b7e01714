public final class Logger {

	// Static variables ========================================================

	/** Global enabled status. */
	private static boolean enabled = false;

	// Instance variables ======================================================

	/** Name of this Logger. */
	private String name;

	// Constructor =============================================================

	/** Basic constructor. */
	private Logger(final Class clazz) {

		this.name = clazz.getName();

		final int lastDot = this.name.lastIndexOf('.');
		if (lastDot > 0) {
			this.name = this.name.substring(lastDot + 1);
		} // end if

	} // end constructor

	/** Basic constructor. */
	private Logger(final String className) {
		this.name = className;
	} // end constructor

	// Static methods ==========================================================

	/** Getter for an instance class. */
	public static Logger forClass(final Class clazz) {

		if (clazz == null) {
			throw new IllegalArgumentException(
					"Input parameter [clazz] was null."
			);
		} // end if

		return new Logger(clazz);

	} // end method

	/** Getter for an instance class. */
	public static Logger forName(final String className) {

		if (className == null) {
			throw new IllegalArgumentException(
					"Input parameter [className] was null."
			);
		} // end if

		return new Logger(className);

	} // end method

	/** Global enabled status. */
	public static boolean isEnabled() {
		return enabled;
	} // end method

	// Instance methods ========================================================

	/** Logs a message at DEBUG level. */ 
	public final void debug(final Object msg) {
		log("DEBUG", msg.toString());
	} // end method

	/** Logs a message at INFO level. */ 
	public final void info(final Object msg) {
		log("INFO", msg.toString());
	} // end method

	/** Logs a message at WARN level. */ 
	public final void warn(final Object msg) {
		log("WARN", msg.toString());
	} // end method

	/** Logs a message. */ 
	private void log(final String level, final String msg) {

		if (Logger.isEnabled()) {

			final StringBuffer sb = new StringBuffer();

			sb.append("<");
			sb.append(level);
			sb.append(">");

			while (sb.length() < 7) {
				sb.append(" ");
			} // end while

			sb.append(" ");

			sb.append("<");
			sb.append(this.name);
			sb.append(">");

			sb.append(" ");

			sb.append("<");
			sb.append(msg);
			sb.append(">");

			System.out.println(sb.toString());

		} // end if

	} // end method

} // end class
