/*
 * Shows count lines of items from index start, centred in a bold small system font, either on a
 * black box or over the listener's own painting. Key presses go to the listener: codes -6 and -7
 * as the left and right soft keys, any other key only when it maps to FIRE.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A screen of text lines between play: the soft keys and FIRE go to its
 * listener.
 *
 */
public class MessageScreen extends Canvas
{
    public int x, y, width, height;
    public String[] items;
    public int start, count;
    public ScreenListener listener;
    /** True to paint on its own background, false to paint over the listener's screen. */
    public boolean ownBackground;

    public MessageScreen( int x, int y, int width, int height, String[] items,
            int start, int count, ScreenListener listener, boolean ownBackground )
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.items = items;
        this.start = start;
        this.count = count;
        this.listener = listener;
        this.ownBackground = ownBackground;
        setFullScreenMode( true );
    }

    public void paint( Graphics g )
    {
        if ( ownBackground )
        {
            g.setColor( 0x000000 );
            g.fillRect( x, y, width, height );
        }
        else
        {
            // The listener paints first so that the text is drawn over its screen; the clip is set
            // only afterwards, so that screen is not cut to this box.
            listener.paint( g );
        }
        g.setClip( x, y, width, height );
        Font font = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL );
        g.setFont( font );
        g.setColor( 0xF8C810 );
        for ( int i = 0; i < count; i++ )
        {
            // Line i starts at y + 10 + i times the font height; with a 12-pixel font, the third
            // line (i = 2) starts at y + 34.
            g.drawString( items[start + i], x + width / 2, y + 10 + i * font.getHeight(),
                    Graphics.TOP | Graphics.HCENTER );
        }
    }

    public void keyPressed( int keyCode )
    {
        switch ( keyCode )
        {
            case -6:
                listener.doLeftSoftKey();
                // Returning here means a soft key is never also checked as FIRE.
                return;
            case -7:
                listener.doRightSoftKey();
                return;
        }
        if ( getGameAction( keyCode ) == FIRE )
        {
            listener.doFire();
        }
    }
}
