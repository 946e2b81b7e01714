/*
 * Saves a level 3 game with set ammo, lives and health, changes those values, then chooses
 * Continue and checks that the saved values return, along with level 3's 26 enemies.
 */
import org.junit.Test;

import static org.junit.Assert.*;

/** Continue starts the saved game. */
public class ContinueTest {
    @Test
    public void continueStartsTheSavedLevelWithItsState() {
        CSApp app = Phone.start();
        CSApp.GameCanvas game = app.gameCanvas;
        app.level = 3;
        game.ammo = 50;
        game.lives = 2;
        game.health = 60;
        app.doSaveGameState(true);
        // Changed after the save, so the assertions can pass only if Continue restores what was
        // saved.
        app.level = 1;
        game.ammo = 120;
        game.lives = 5;
        game.health = 100;

        Phone.choose("Continue");
        Phone.play();

        assertEquals(3, app.level);
        assertEquals(26, game.enemies.length);
        assertEquals(50, game.ammo);
        assertEquals(2, game.lives);
        assertEquals(60, game.health);
    }
}
