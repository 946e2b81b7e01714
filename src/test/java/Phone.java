import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/** Runs CSApp in MicroEmulator, headless in the test's JVM, and presses its keys as a player does. */
final class Phone {
    /**
     * Key codes MicroEmulator takes for the arrows, FIRE and the soft keys; digit keys are sent as
     * their characters, such as '3'.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    static CSApp app;

    /** Starts the MIDlet and waits for the main menu after the splash. */
    static CSApp start() {
        // The system class loader lets the tests reach the MIDlet's static state, such as
        // CSApp.instance and Sparkle's list; in-memory RMS keeps records only for this JVM.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "CSApp"});
        // current() needs CSApp.instance, so that is checked first.
        waitFor("the main menu", () -> CSApp.instance != null && current() instanceof MenuCanvas);
        app = CSApp.instance;
        return app;
    }

    static Displayable current() {
        DisplayAccess display = MIDletBridge.getMIDletAccess(CSApp.instance).getDisplayAccess();
        // There is no display before the MIDlet has set one.
        return display == null ? null : display.getCurrent();
    }

    static void hold(int key) {
        MIDletBridge.getMIDletAccess(app).getDisplayAccess().keyPressed(key);
        // 30 ms gives the game's loop time to see the key before the next event.
        pause(30);
    }

    static void release(int key) {
        MIDletBridge.getMIDletAccess(app).getDisplayAccess().keyReleased(key);
        pause(30);
    }

    static void press(int key) {
        hold(key);
        release(key);
    }

    /** Waits for a menu that shows the item, moves down to it and presses FIRE. */
    static void choose(String item) {
        // Only DOWN is pressed, so items above the selection are reached by the menu wrapping.
        waitFor("a menu with " + item, () -> shows(item));
        while (!selected().equals(item)) {
            press(DOWN);
        }
        press(FIRE);
    }

    static boolean shows(String item) {
        if (!(current() instanceof MenuCanvas)) {
            return false;
        }
        MenuCanvas menu = (MenuCanvas) current();
        for (int i = 0; i < menu.itemCount; i++) {
            if (menu.items[menu.scrollOffset + i].equals(item)) {
                return true;
            }
        }
        return false;
    }

    /** The text of the menu item selected now. */
    static String selected() {
        MenuCanvas menu = (MenuCanvas) current();
        // selectedIndex counts from scrollOffset, the first item shown.
        return menu.items[menu.scrollOffset + menu.selectedIndex];
    }

    /** New game from the main menu: waits for the level and its countdown. */
    static CSApp.GameCanvas newGame() {
        choose("New game");
        return play();
    }

    /** Waits until the level is loaded and its countdown is over; the tanks are parked out of reach. */
    static CSApp.GameCanvas play() {
        // timeLeft is -3000 once the countdown is over. Parked tanks cannot hit the hero unless a
        // test moves them.
        waitFor("the game to start", () -> current() == app.gameCanvas && app.gameCanvas.timeLeft == -3000);
        for (Tank tank : app.gameCanvas.enemies) {
            tank.posX = 100000;
        }
        return app.gameCanvas;
    }

    /** Sends a tank's shot at the hero until it hits. */
    static void shootHero() {
        CSApp.GameCanvas game = app.gameCanvas;
        int health = game.health;
        // Stops when health drops, or once heroState reaches 56.
        while (game.health == health && game.heroState < 56) {
            // Placed in level coordinates at the hero, scrollX plus heroX, and retried every 400
            // ms until one hits.
            Sparkle.add(new Sparkle(game.scrollX + game.heroX + 28, game.heroY - 20, false, false, false));
            pause(400);
        }
    }

    /** What the game canvas paints now. */
    static int[] screen() {
        // 176x220 is the canvas size; pixels come row by row, so the index of (x, y) is y x 176 +
        // x.
        Image image = Image.createImage(176, 220);
        app.gameCanvas.paint(image.getGraphics());
        int[] rgb = new int[176 * 220];
        image.getRGB(rgb, 0, 176, 0, 0, 176, 220);
        return rgb;
    }

    static Object field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            // A missing field fails the test as an assertion.
            throw new AssertionError(e);
        }
    }

    static void waitFor(String what, BooleanSupplier condition) {
        // Fails after 15 seconds, checking every 20 ms.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            pause(20);
        }
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
