import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * Reads dialog entries from the appropriate dialog set resource and packs
 * them in a string array.
 */
public final class DialogLoader
{
    public static String[] dialogs;

    /**
     * The difficulty picks the file, e.g. difficulty 2 reads /dialogs2.txt. IOExceptions are
     * swallowed, keeping whatever bytes were read before the error.
     */
    public static void load()
    {
// Select dialog file.        
        InputStream is = CSApp.instance.getClass().getResourceAsStream( "/dialogs"
                + CSApp.instance.difficulty + ".txt" );
// Buffer it to the end of the stream, growing the buffer as it fills.
        byte[] raw = new byte[1024];
        int readBytes = 0;
        try
        {
            try
            {
                int r;
                while ( ( r = is.read( raw, readBytes, raw.length - readBytes ) ) != -1 )
                {
                    readBytes += r;
                    // Doubling whenever the buffer fills (1024, 2048, 4096...) means read is never
                    // asked for zero bytes, so -1 alone ends the loop.
                    if ( readBytes == raw.length )
                    {
                        byte[] larger = new byte[raw.length * 2];
                        System.arraycopy( raw, 0, larger, 0, readBytes );
                        raw = larger;
                    }
                }
            }
            finally
            {
                is.close();
            }
        }
        catch ( IOException e )
        {
        }
// The content is decoded as UTF-8.
        int offset = 0;
        String content;
// Empty file !?
        if ( readBytes < 0 )
        {
            readBytes = 0;
        }
// Skip a leading UTF-8 byte order mark.
        else if ( raw[0] == (byte)( 0xEF ) && raw[1] == (byte)( 0xBB ) && raw[2] == (byte)( 0xBF ) )
        {
            offset = 3;
        }
        try
        {
            content = new String( raw, offset, readBytes - offset, "UTF-8" );
        }
        catch ( UnsupportedEncodingException e )
        {
            content = e.toString();
        }
        // One entry per CR plus one for the trailing text, so "a\r\nb" gives two entries.
        int nl = 1;
        for ( int i = 0; i < content.length(); i++ )
        {
            if ( content.charAt( i ) == '\r' )
            {
                nl++;
            }
        }
// Split the content into lines ending in CR LF.
        int phraseCount = 0;
        dialogs = new String[nl];
        int at = content.indexOf( '\r' );
        while ( at != -1 )
        {
            dialogs[phraseCount] = content.substring( 0, at );
            // The +2 steps over the CR and the LF that is taken to follow it.
            content = content.substring( at + 2 );
            at = content.indexOf( '\r' );
            phraseCount++;
        }
        dialogs[phraseCount] = content;
    }
}
