import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.*;

/** The end of each level, through all five, and the game-over screen. */
public class LevelEndTest {
    /**
     * Tanks per level, indexed by the level minus 1.
     */
    static final int[] TANKS = {23, 28, 26, 26, 26};

    @Test
    public void levelsEndWithThePopupAndGoOnOnlyWhenComplete() throws Exception {
        CSApp app = Phone.start();
        CSApp.GameCanvas game = Phone.newGame();

        runToTheEnd(game);
        // Tanks are left alive, so the level is not complete and level 1 is played again.
        assertEquals(Boolean.FALSE, Phone.field(app, "mapComplete"));
        // the phone pauses the MIDlet while the popup shows, then goes on
        MIDletBridge.getMIDletAccess(app).pauseApp();
        MIDletBridge.getMIDletAccess(app).startApp();
        Phone.press(Phone.LEFT_SOFT);
        game = Phone.play();
        assertEquals(1, app.level);

        for (int level = 1; level <= 5; level++) {
            assertEquals(level, app.level);
            assertEquals(TANKS[level - 1], game.enemies.length);
            for (Tank tank : game.enemies) {
                // With every tank destroyed the level counts as complete.
                tank.state = Tank.STATE_DESTROYED;
            }
            runToTheEnd(game);
            assertEquals(Boolean.TRUE, Phone.field(app, "mapComplete"));
            Phone.press(Phone.LEFT_SOFT);
            if (level < 5) {
                game = Phone.play();
                // Zeroed so the check shows that doSaveGameState(false) read the level back from
                // the save.
                app.level = 0;
                app.doSaveGameState(false);
                assertEquals("the new level is saved", level + 1, app.level);
            }
        }
        // After the fifth level the game-over screen shows instead of a next level.
        Phone.waitFor("the game-over screen", () -> Phone.current() instanceof MessageScreen
                && "GameOver".equals(((MessageScreen) Phone.current()).items[3]));
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the main menu", () -> Phone.shows("New game"));
    }

    /** Runs right from near the level's end until the popup shows. */
    private static void runToTheEnd(CSApp.GameCanvas game) {
        game.timeLeft = 0;
        // 2816 - 176 - 16 = 2624: one 176-pixel screen plus 16 short of 2816, so a short run right
        // reaches the end. A level without tanks starts from 0.
        game.scrollX = game.enemies.length > 0 ? 2816 - 176 - 16 : 0;
        Phone.hold(Phone.RIGHT);
        Phone.waitFor("the level's end", () -> Phone.current() instanceof Popup);
        Phone.release(Phone.RIGHT);
        // the player reads the popup while the level's loop ends
        Phone.pause(500);
    }
}
