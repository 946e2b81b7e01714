/**
 * Representation of a colour value.
 *
 */
public final class Colour
{
    public int red,
               green,
               blue,
               alpha;

    /**
     * Constructs a colour from RGB components with an alpha of 0xFF.
     *
     * @param intRed    Red value.
     * @param intGreen  Green value.
     * @param intBlue   Blue value.
     * @throws java.lang.IllegalArgumentException  If any of the given parameters are out of range.
     */
    public Colour( int intRed, int intGreen, int intBlue )
            throws IllegalArgumentException
    {
        this( 0xFF, intRed, intGreen, intBlue );
    }

    /**
     * Constructs a colour with an alpha, red, green and blue component value.
     *
     * @param alpha  Alpha component value.
     * @param red    Red component value.
     * @param green  Green component value.
     * @param blue   Blue component value.
     * @throws java.lang.IllegalArgumentException  If any of the given parameters are out of range.
     */
    private Colour( int alpha, int red, int green, int blue )
            throws IllegalArgumentException
    {
        if ( alpha < 0x00 || alpha > 0xFF )
        {
            throw new IllegalArgumentException(
                    ( "Input parameter [intAlpha] should between 0 and 255 :: intAlpha=[" + alpha + "]" ) );
        }
        if ( red < 0x00 || red > 0xFF )
        {
            throw new IllegalArgumentException(
                    ( "Input parameter [intRed] should between 0 and 255 :: intRed=[" + red + "]" ) );
        }
        if ( green < 0x00 || green > 0xFF )
        {
            throw new IllegalArgumentException(
                    ( "Input parameter [intGreen] should between 0 and 255 :: intGreen=[" + green + "]" ) );
        }
        if ( blue < 0x00 || blue > 0xFF )
        {
            throw new IllegalArgumentException(
                    ( "Input parameter [intBlue] should between 0 and 255 :: intBlue=[" + blue + "]" ) );
        }

        this.alpha = alpha;
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public int toArgb()
    {
        return alpha << 24 | red << 16 | green << 8 | blue;
    }

    public String toString()
    {
        StringBuffer buff = new StringBuffer( "0x" );
        buff.append( ( alpha > 0x0F ) ? "" : "0" );
        buff.append( Integer.toHexString( alpha ) );
        buff.append( ( red > 0x0F ) ? "" : "0" );
        buff.append( Integer.toHexString( red ) );
        buff.append( ( green > 0x0F ) ? "" : "0" );
        buff.append( Integer.toHexString( green ) );
        buff.append( ( blue > 0x0F ) ? "" : "0" );
        buff.append( Integer.toHexString( blue ) );
        return buff.toString();
    }
}
