import javax.microedition.lcdui.Graphics;

/**
 * Input and paint actions for a screen, kept separate from the canvas and
 * general GUI code.
 *
 */
public interface ScreenListener
{
    /**
     * Pass-through to the left soft key as defined by the implementing class.
     *
     */
    void doLeftSoftKey();

    /**
     * Pass-through to the right soft key as defined by the implementing class.
     *
     */
    void doRightSoftKey();

    /**
     * Pass-through to the fire key as defined by the implementing class.
     *
     */
    void doFire();

    /**
     * Paints the screen.
     *
     * @param g  Graphics context to paint into.
     */
    void paint( Graphics g );
}
