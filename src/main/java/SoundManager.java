import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Plays one sound at a time. When a sound ends, or cannot play, it hands back
 * what its start held: the hero's fire, or the shots of a type of tank.
 *
 */
public final class SoundManager implements PlayerListener
{
    private static Player current = null;

    public void play( Player sound )
    {
        release();
        if ( sound != null )
        {
            try
            {
                sound.addPlayerListener( this );
                current = sound;
                sound.start();
                return;
            }
            catch ( Exception e )
            {
                current = null;
            }
        }
        handBack( sound );
    }

    public void playerUpdate( Player player, String event, Object eventData )
    {
        if ( PlayerListener.END_OF_MEDIA.equals( event ) || PlayerListener.STOPPED.equals( event )
            || PlayerListener.CLOSED.equals( event ) || PlayerListener.ERROR.equals( event ) )
        {
            player.removePlayerListener( this );
            handBack( player );
        }
    }

    /** Stops the sound that plays now. */
    public static void release()
    {
        Player sound = current;
        current = null;
        if ( sound != null )
        {
            try
            {
                sound.stop();
            }
            catch ( Exception e )
            {
            }
        }
    }

    private static void handBack( Player sound )
    {
        if ( sound == CSApp.instance.fireSound )
        {
            CSApp.instance.enableFire();
        }
        for ( int i = 0; i < Tank.fireSounds.length; i++ )
        {
            if ( sound == Tank.fireSounds[i] )
            {
                Tank.fireCounts[i] = 0;
            }
        }
    }
}
