/*
 * Both tests drive one MIDlet shared through a static field. Name order runs them in sequence, so
 * the second test starts from the main menu that the first reaches after the end screen. The death
 * screen and the end screen are both MessageScreens, and only the end screen has ownBackground
 * set.
 */
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.*;

/** The hero's deaths, the screens after them, and a second game after the end screen. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DeathTest {
    static CSApp app = Phone.start();

    @Test
    public void a_deathScreenPlaysOnOrGivesUp() {
        CSApp.GameCanvas game = Phone.newGame();
        game.health = 1;
        Phone.shootHero();
        // At health 1, one shot costs a life, so the 5 lives of a new game drop to 4.
        assertEquals(4, game.lives);
        Phone.waitFor("the death screen", () -> Phone.current() instanceof MessageScreen);
        assertFalse(((MessageScreen) Phone.current()).ownBackground);
        Phone.press(Phone.LEFT_SOFT);
        // The left soft key plays on, and the hero comes back with full health.
        Phone.waitFor("the game again", () -> Phone.current() == game);
        assertEquals(100, game.health);
        assertEquals(8, game.heroState);

        game.health = 1;
        Phone.shootHero();
        Phone.waitFor("the death screen", () -> Phone.current() instanceof MessageScreen);
        // The right soft key gives up even though lives remain, which leads to the end screen.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the end screen", () -> Phone.current() instanceof MessageScreen
                && ((MessageScreen) Phone.current()).ownBackground);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the main menu", () -> Phone.shows("New game"));
    }

    @Test
    public void b_secondGameAfterTheEndScreenPlaysAndEndsWithTheLastLife() {
        CSApp.GameCanvas game = Phone.newGame();
        assertEquals(5, game.lives);
        Phone.hold(Phone.RIGHT);
        // Scrolling at least 32 pixels and firing with key '3' show that a game started after the
        // end screen runs.
        Phone.waitFor("the level to scroll", () -> game.scrollX >= 32);
        Phone.release(Phone.RIGHT);
        int ammo = game.ammo;
        Phone.press('3');
        Phone.waitFor("a shot", () -> game.ammo == ammo - 1);

        // On the last life, the hit drops lives to 0 and goes straight to the end screen.
        game.lives = 1;
        game.health = 1;
        Phone.shootHero();
        assertEquals(0, game.lives);
        Phone.waitFor("the end screen", () -> Phone.current() instanceof MessageScreen
                && ((MessageScreen) Phone.current()).ownBackground);
    }
}
