import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The screen at a level's end: its text and the game's enemy status, drawn
 * once when it is built, while the level's enemies still exist.
 *
 */
public final class Popup extends MessageScreen
{
    private final Image image;

    public Popup( String[] items, int start, int count, ScreenListener listener )
    {
        super( 0, 0, ( (Canvas)( listener ) ).getWidth(), ( (Canvas)( listener ) ).getHeight(),
                items, start, count, listener, true );
        image = Image.createImage( width, height );
        Graphics g = image.getGraphics();
        super.paint( g );
        ( (CSApp.GameCanvas)( listener ) ).drawEnemyStatus( g );
    }

    public void paint( Graphics g )
    {
        g.drawImage( image, 0, 0, Graphics.TOP | Graphics.LEFT );
    }
}
