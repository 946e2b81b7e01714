import javax.microedition.lcdui.Graphics;

public abstract class ClipState {

	// Instance variables ======================================================

	private int clipX, clipY;

	private int clipWidth, clipHeight;

	// Methods =================================================================

	/**
	 * Implemented by subclasses.
	 * 
	 * @param g Some context object, a javax.microedition.lcdui.Graphics.
	 */
	public abstract void applyClip(final Object g,
			final int x, final int y, final int anchor)
					throws IllegalArgumentException;

	/** Saves the current clip of the context and sets a new one. */
	public final void saveAndSetClip(final Object g,
			final int clip_x, final int clip_y,
			final int clip_width, final int clip_height)
					throws IllegalArgumentException {

		final Graphics context = (Graphics) g;

		this.clipX      = context.getClipX();
		this.clipY      = context.getClipY();
		this.clipWidth  = context.getClipWidth();
		this.clipHeight = context.getClipHeight();

		context.setClip(clip_x, clip_y, clip_width, clip_height);

	} // end method

	/** Restores the previous clip. */
	public final void restoreClip(final Object g)
				throws IllegalArgumentException {
		final Graphics context = (Graphics) g;
		context.setClip(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
	} // end method

} // end class
