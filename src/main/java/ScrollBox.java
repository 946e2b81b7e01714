import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A box drawn over a scrolling scene.
 *
 */
public final class ScrollBox
{
    /**
     * Shared by all boxes and replaced by each createBoxSet call. width is always taken from the
     * current image.
     */
    public static Image image = null;
    public static int width;

    public int x;

    private ScrollBox( int x )
    {
        this.x = x;
    }

    /**
     * Draws this box into the given clipping region.
     *
     */
    public void drawClipped( Graphics g, int left, int bottom )
    {
        // ox turns the world X into screen X. The clip keeps drawing within one box width, and the
        // image's bottom-left corner sits at (ox, bottom).
        int ox = x - left;
        g.setClip( ox, 0, width, bottom );
        g.drawImage( image, ox, bottom, Graphics.BOTTOM | Graphics.LEFT );
    }

    /**
     * Finds the nearest box to the given X coordinate.
     *
     * @param boxes  The group of boxes to search in.
     *
     * @return The nearest box to the given X.
     */
    public static ScrollBox findNearest( ScrollBox[] boxes, int x )
    {
        // boxes must hold at least one entry. A tie keeps the earlier box because the test is
        // strict.
        ScrollBox nearest = boxes[0];
        int distanceToX = Math.abs( boxes[0].x - x );
        for ( int i = 1; i < boxes.length; i++ )
        {
            int boxDistanceToX = Math.abs( boxes[i].x - x );
            if ( boxDistanceToX < distanceToX )
            {
                distanceToX = boxDistanceToX;
                nearest = boxes[i];
            }
        }
        return nearest;
    }

    /**
     * Tests the area behind each box in the given array using a box-coverage
     * mechanism, and removes each item that is hidden from view by the boxes.
     *
     * @param boxes     The group of boxes to search under.
     * @param camY      The current scrolled Y translation.
     * @param behind    The items to test.
     */
    public static void removeCovered( ScrollBox[] boxes, int camY, Vector behind )
    {
        // Removes items with camY - height <= y <= camY whose X lies strictly between box.x and
        // box.x + width.
        int height = image.getHeight();
        for ( int i = 0; i < boxes.length; i++ )
        {
            // Walk backwards so removals do not skip the following element.
            for ( int j = behind.size() - 1; j >= 0; j-- )
            {
                Sparkle sparkle = (Sparkle)( behind.elementAt( j ) );
                if ( ( sparkle.y <= camY )
                    && ( sparkle.y >= ( camY - height ) ) )
                {
                    if ( ( sparkle.x > boxes[i].x )
                        && ( sparkle.x < ( boxes[i].x + width ) ) )
                    {
                        behind.removeElement( sparkle );
                    }
                }
            }
        }
    }
    
    /**
     * X positions of each box in world coordinates, listed in ascending order.
     */
    public static ScrollBox[] createBoxSetA()
    {
        image = null;
        try
        {
            image = CSApp.instance.getPNG( "/box1.png" );
        }
        catch ( IOException ioe )
        {
        }
        width = image.getWidth();

        ScrollBox[] boxes = new ScrollBox[5];
        boxes[0] = new ScrollBox( 496 );
        boxes[1] = new ScrollBox( 1072 );
        boxes[2] = new ScrollBox( 1584 );
        boxes[3] = new ScrollBox( 1976 );
        boxes[4] = new ScrollBox( 2415 );

        return boxes;
    }
    
    public static ScrollBox[] createBoxSetB()
    {
        image = null;
        try
        {
            image = CSApp.instance.getPNG( "/box2.png" );
        }
        catch ( IOException ioe )
        {
        }
        width = image.getWidth();

        ScrollBox[] boxes = new ScrollBox[6];
        boxes[0] = new ScrollBox( 140 );
        boxes[1] = new ScrollBox( 569 );
        boxes[2] = new ScrollBox( 1155 );
        boxes[3] = new ScrollBox( 1628 );
        boxes[4] = new ScrollBox( 2045 );
        boxes[5] = new ScrollBox( 2402 );

        return boxes;
    }
    
    public static ScrollBox[] createBoxSetC()
    {
        image = null;
        try
        {
            image = CSApp.instance.getPNG( "/box1.png" );
        }
        catch ( IOException ioe )
        {
        }
        width = image.getWidth();

        ScrollBox[] boxes = new ScrollBox[6];
        boxes[0] = new ScrollBox( 300 );
        boxes[1] = new ScrollBox( 575 );
        boxes[2] = new ScrollBox( 1080 );
        boxes[3] = new ScrollBox( 1600 );
        boxes[4] = new ScrollBox( 1960 );
        boxes[5] = new ScrollBox( 2400 );

        return boxes;
    }

    public static ScrollBox[] createBoxSetD()
    {
        image = null;
        try
        {
            image = CSApp.instance.getPNG( "/box1.png" );
        }
        catch ( IOException ioe )
        {
        }
        width = image.getWidth();

        ScrollBox[] boxes = new ScrollBox[5];
        boxes[0] = new ScrollBox( 245 );
        boxes[1] = new ScrollBox( 610 );
        boxes[2] = new ScrollBox( 975 );
        boxes[3] = new ScrollBox( 1915 );
        boxes[4] = new ScrollBox( 2300 );

        return boxes;
    }
    
    public static ScrollBox[] createBoxSetE()
    {
        image = null;
        try
        {
            image = CSApp.instance.getPNG( "/box2.png" );
        }
        catch ( IOException ioe )
        {
        }
        width = image.getWidth();

        ScrollBox[] boxes = new ScrollBox[5];
        boxes[0] = new ScrollBox( 420 );
        boxes[1] = new ScrollBox( 980 );
        boxes[2] = new ScrollBox( 1645 );
        boxes[3] = new ScrollBox( 2125 );
        boxes[4] = new ScrollBox( 2535 );

        return boxes;
    }
}
