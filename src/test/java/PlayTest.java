/*
 * Plays one level-1 game started by Phone and checks it through the game canvas's fields and
 * painted pixels, which the tests both read and set. Every test shares the one running MIDlet, so
 * ammo, grenades and destroyed tanks left by one test are still there in the next. Before each
 * test, tanks are moved far off, the scroll and health are reset, and the test waits for the hero
 * to stand still on the ground.
 */
import java.util.Vector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.*;

/** A new game of level 1, played with a player's keys. */
public class PlayTest {
    /**
     * ARGB colours compared with Phone.screen(), whose pixels run in rows 176 wide, so pixel (x,
     * y) is at index y * 176 + x.
     */
    static final int SKY = 0xFF80C0F0, ROAD = 0xFF505050, HERO = 0xFF2040C0, LEDGE = 0xFF6B4226;
    static CSApp app;
    static CSApp.GameCanvas game;

    @BeforeClass
    public static void start() {
        app = Phone.start();
        game = Phone.newGame();
    }

    @Before
    public void standOnTheGround() {
        // Tanks at x 100000 are out of reach, as in Phone.play, so only the tanks a test places
        // itself take part.
        for (Tank tank : game.enemies) {
            tank.posX = 100000;
        }
        game.scrollX = 0;
        game.health = 100;
        // A heroState of 7 or 8 with heroY at groundY counts as standing; waiting for it lets a
        // jump or crouch from the previous test end first.
        Phone.waitFor("the hero on the ground", () -> game.heroY == game.groundY && game.heroState >= 7 && game.heroState <= 8);
    }

    @Test
    public void newGameShowsLevelOneAndItsMap() {
        assertEquals(1, app.level);
        assertEquals(23, game.enemies.length);
        assertEquals(5, game.obstacles.length);
        int[] screen = Phone.screen();
        // For example, index 60 * 176 + 100 is the pixel at x 100, y 60.
        assertEquals(SKY, screen[60 * 176 + 100]);
        assertEquals(ROAD, screen[215 * 176 + 100]);
        // heroX is used directly as a screen x here, so heroX + 16 on row 180 falls on the hero's
        // sprite.
        assertEquals(HERO, screen[180 * 176 + game.heroX + 16]);
        assertNotEquals(LEDGE, screen[150 * 176 + 90]);
        // the map's ledge in column 4, row 5 comes into view as the level scrolls
        game.scrollX = 224;
        assertEquals(LEDGE, Phone.screen()[150 * 176 + 90]);
    }

    @Test
    public void heroRunsJumpsCrouchesAndAimsUp() {
        Phone.hold(Phone.RIGHT);
        // The wait ends once the level has moved 32 pixels; after RIGHT is released the hero must
        // be back in state 8.
        Phone.waitFor("the level to scroll", () -> game.scrollX >= 32);
        Phone.release(Phone.RIGHT);
        assertEquals(8, game.heroState);
        Phone.hold(Phone.LEFT);
        // hold already sleeps 30 ms, which gives the game time to turn the hero before this check.
        assertFalse(game.facingRight);
        Phone.release(Phone.LEFT);
        Phone.press(Phone.RIGHT);
        assertTrue(game.facingRight);
        Phone.hold(Phone.DOWN);
        Phone.waitFor("a crouch", () -> game.heroState == 19);
        Phone.release(Phone.DOWN);
        Phone.hold(Phone.UP);
        Phone.waitFor("aiming up", () -> game.heroState == 13);
        Phone.release(Phone.UP);

        // a jump under the ledge in column 4 lands on it
        game.scrollX = 224;
        // Phone.press sends the character code of '6' as the key code.
        Phone.press('6');
        Phone.waitFor("the hero on the ledge", () -> game.heroY == game.ledgeY - 4);
        // The hero must still be 4 above ledgeY once the jump state is over, so the landing held.
        Phone.waitFor("the jump's end", () -> game.heroState == 8);
        assertEquals(game.ledgeY - 4, game.heroY);
    }

    @Test
    public void fireWithSoundOnAndOffAndAmmoComesBack() {
        // Two shots with sound on, then two with it off.
        for (int sound = 0; sound < 2; sound++) {
            if (sound == 0) {
                app.enableSound();
            } else {
                app.disableSound();
            }
            for (int shot = 0; shot < 2; shot++) {
                int ammo = game.ammo;
                Phone.waitFor("the hero to be able to fire", () -> game.canFire);
                Phone.press('3');
                // With ammo 10 before the press, this waits for 9 and an active Sparkle.
                Phone.waitFor("a shot", () -> game.ammo == ammo - 1 && flying() != null);
                Sparkle bullet = flying();
                int x = bullet.x;
                Phone.waitFor("the shot to fly", () -> bullet.x > x);
            }
        }
        app.enableSound();
        Phone.waitFor("the hero to be able to fire", () -> game.canFire);
        // With ammo 1 one shot empties it, and the next press must not take ammo below 0; then the
        // game must refill it to 10 on its own within Phone.waitFor's 15 seconds.
        game.ammo = 1;
        Phone.press('3');
        Phone.waitFor("no ammo", () -> game.ammo == 0);
        Phone.press('3');
        assertEquals(0, game.ammo);
        Phone.waitFor("ammo back", () -> game.ammo == 10);
    }

    /**
     * Returns the first active Sparkle in the shared list, of any shooter, or null if there is
     * none.
     */
    private static Sparkle flying() {
        Vector shots = Sparkle.getInstances();
        for (int i = 0; i < shots.size(); i++) {
            Sparkle shot = (Sparkle) shots.elementAt(i);
            if (shot.active) {
                return shot;
            }
        }
        return null;
    }

    @Test
    public void grenadeDestroysTheTanksNearItsExplosion() {
        Tank near = game.enemies[0];
        Tank far = game.enemies[1];
        // The near tank sits 166 pixels right of the screen's left edge and the far one 74 pixels
        // beyond it; the explosion must destroy only the near one.
        place(near, 166);
        place(far, 240);
        int grenades = game.grenades;
        Phone.press('1');
        assertEquals(grenades - 1, game.grenades);
        Phone.waitFor("the explosion", () -> near.state == Tank.STATE_DESTROYED);
        // Gives the explosion time to reach the far tank if it would.
        Phone.pause(500);
        assertNotEquals(Tank.STATE_DESTROYED, far.state);
        far.posX = 100000;

        // With no grenades, '1' must neither change the count nor bring heroState to 32 or above.
        game.grenades = 0;
        Phone.press('1');
        assertEquals(0, game.grenades);
        assertTrue(game.heroState < 32);
    }

    /** Puts a tank on the road, the given distance right of the screen's left edge. */
    private static void place(Tank tank, int x) {
        // minX equal to maxX leaves the tank a walking range of one point.
        tank.minX = tank.maxX = game.scrollX + x;
        tank.posY = game.groundY;
        tank.posX = game.scrollX + x;
    }

    @Test
    public void tanksWalkTurnAndGoOnShootingWithSound() {
        app.enableSound();
        Tank tank = game.enemies[2];
        // up on a ledge, out of the hero's line, the tank walks its way and turns at its end
        tank.posY = game.groundY - 75;
        tank.minX = game.scrollX + 150;
        tank.maxX = game.scrollX + 170;
        tank.posX = game.scrollX + 150;
        int x = tank.posX;
        boolean facing = tank.facingRight;
        Phone.waitFor("the tank to walk and turn", () -> tank.posX != x && tank.facingRight != facing);
        // on the road, facing the hero, it shoots; from this far off its shots fly before they hit
        tank.posY = game.groundY;
        tank.facingRight = false;
        Vector seen = new Vector();
        Phone.waitFor("three shots of the tank", () -> {
            // Health is refilled on every poll, so the tank's hits cannot use up the hero's health
            // during the wait.
            game.health = 100;
            Vector shots = Sparkle.getInstances();
            for (int i = 0; i < shots.size(); i++) {
                Object shot = shots.elementAt(i);
                // A shot counts once it has become inactive; seen holds each such Sparkle once, so
                // three different shots are needed.
                if (!((Sparkle) shot).active && !seen.contains(shot)) {
                    seen.addElement(shot);
                }
            }
            return seen.size() >= 3;
        });
    }

    @Test
    public void shotsCostHealthAndDestroyATankAtNone() {
        Tank tank = game.enemies[3];
        tank.health = 3;
        Vector shots = new Vector();
        shots.addElement(new Sparkle(tank.posX - 20, tank.posY - 10, true, false, true));
        Tank[] one = {tank};
        // A hit takes 2 health here: 3 becomes 1, and the shot is removed from the vector.
        Tank.checkBulletHits(one, shots, 1);
        assertEquals(1, tank.health);
        assertTrue(shots.isEmpty());
        shots.addElement(new Sparkle(tank.posX - 20, tank.posY - 10, true, false, false));
        Tank.checkBulletHits(one, shots, 1);
        assertEquals("the tanks' own shots pass", 1, tank.health);
        shots.addElement(new Sparkle(tank.posX - 20, tank.posY - 10, true, false, true));
        // A second hit takes the tank from 1 below zero, which destroys it.
        Tank.checkBulletHits(one, shots, 1);
        assertEquals(Tank.STATE_DESTROYED, tank.state);

        // Sends tank shots at the hero until health drops or heroState reaches 56; the hero must
        // lose health but keep all 5 lives.
        Phone.shootHero();
        assertTrue(game.health < 100);
        assertEquals(5, game.lives);
    }

    @Test
    public void inGameMenuAndPhonePauseResumeTheGame() throws Exception {
        int ammo = game.ammo;
        Phone.press(Phone.LEFT_SOFT);
        Phone.choose("Resume");
        Phone.waitFor("the game", () -> Phone.current() == game);
        assertEquals(ammo, game.ammo);
        assertEquals(1, app.level);

        // the phone pauses the MIDlet during play; the level goes on where it was
        game.scrollX = 64;
        MIDletBridge.getMIDletAccess(app).pauseApp();
        Phone.pause(500);
        MIDletBridge.getMIDletAccess(app).startApp();
        Phone.hold(Phone.RIGHT);
        Phone.waitFor("the level to scroll on", () -> game.scrollX >= 96);
        Phone.release(Phone.RIGHT);
        assertEquals(23, game.enemies.length);
    }
}
