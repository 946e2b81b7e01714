/**
 * Loads a level on a thread of its own, while the game loop shows that the
 * level is loading.
 *
 */
public final class GameStarter extends Thread
{
    private final CSApp.GameCanvas gameCanvas;

    public GameStarter( CSApp.GameCanvas gameCanvas )
    {
        this.gameCanvas = gameCanvas;
    }

    public void run()
    {
        gameCanvas.loadLevel();
    }
}
