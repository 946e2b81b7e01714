/*
 * Drives one shared MIDlet's menus with key presses and item text. The selection, options and help
 * tests each end back on the main menu. The options test also checks the saved record store and a
 * restart, and one test reads a semicolon menu from a slow stream.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/** The main menu and the screens it opens, with a player's keys. */
public class MenuTest {
    static CSApp app;

    @BeforeClass
    public static void start() {
        app = Phone.start();
    }

    @Test
    public void selectionMovesAndWrapsAndSoftKeysSelect() {
        Phone.waitFor("the main menu", () -> Phone.shows("New game"));
        // The shared MIDlet may leave any item selected, so UP is pressed until New game is.
        while (!Phone.selected().equals("New game")) {
            Phone.press(Phone.UP);
        }
        Phone.press(Phone.DOWN);
        assertEquals("Continue", Phone.selected());
        // Two UPs from Continue wrap past the first item to Exit, the last item, and DOWN from
        // Exit wraps back to New game.
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        assertEquals("Exit", Phone.selected());
        Phone.press(Phone.DOWN);
        assertEquals("New game", Phone.selected());
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        // Two DOWNs from New game reach Options, item 2 of the main menu, and the right soft key
        // selects it.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the options", () -> Phone.shows("Difficulty"));
        // UP from Sound, the first options item, wraps to Back, which the left soft key selects.
        Phone.press(Phone.UP);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the main menu", () -> Phone.shows("New game"));
    }

    @Test
    public void optionsSetSoundDifficultyAndVolumeAndKeepThem() throws Exception {
        Phone.choose("Options");
        Phone.choose("Sound");
        Phone.choose("Sound off");
        Phone.waitFor("sound off", () -> !app.soundEnabled);
        Phone.choose("Sound");
        Phone.choose("Sound on");
        Phone.waitFor("sound on", () -> app.soundEnabled);
        Phone.choose("Difficulty");
        Phone.choose("Hard");
        // Hard is difficulty 2. Choosing it reloads the menus and dialogs, whose title lines then
        // read "CS - Hard", and returns to the options.
        Phone.waitFor("the hard menus", () -> Phone.shows("Volume") && app.difficulty == 2);
        assertEquals("CS - Hard", MenuLoader.menuItems[0]);
        assertEquals("CS - Hard", DialogLoader.dialogs[0]);
        Phone.choose("Volume");
        // MenuListener passes the selected index to setVolume, and the item "3" is index 2.
        Phone.choose("3");
        Phone.waitFor("volume 2", () -> Integer.valueOf(2).equals(Phone.field(app, "volume")));

        RecordStore store = RecordStore.openRecordStore("game_options.rms", false);
        // Both saved ints are 2, so these checks hold whichever order difficulty and volume are
        // stored in.
        DataInputStream saved = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        assertEquals(2, saved.readInt());
        assertEquals(2, saved.readInt());
        store.closeRecordStore();

        // started again, the MIDlet reads its saved options
        app.difficulty = 0;
        // Difficulty is set to 0 first, so the next check passes only if startApp reads the saved
        // value back.
        app.startApp();
        assertEquals(2, app.difficulty);
        Phone.choose("Back");
        Phone.waitFor("the main menu", () -> Phone.shows("New game"));
    }

    @Test
    public void aSemicolonMenuIsReadToTheEndOfItsStream() {
        Phone.waitFor("a menu", () -> Phone.current() instanceof MenuCanvas);
        StringBuffer text = new StringBuffer("item0");
        for (int i = 1; i < 40; i++) {
            text.append(";item").append(i);
        }
        // a stream that hands its bytes over a few at a time, longer than 128 bytes
        InputStream in = new ByteArrayInputStream(text.toString().getBytes()) {
            public synchronized int read(byte[] b, int off, int len) {
                return super.read(b, off, Math.min(len, 7));
            }
        };
        // The new menu reuses the listener of the menu now shown.
        MenuCanvas menu = new MenuCanvas(0, 40, in, ((MenuCanvas) Phone.current()).listener);
        assertEquals(40, menu.itemCount);
        assertEquals("item39", menu.items[39]);
    }

    @Test
    public void helpAndAboutScrollAndGoBack() {
        Phone.choose("Help");
        Phone.waitFor("the help", () -> Phone.current() instanceof TextScreen);
        TextScreen help = (TextScreen) Phone.current();
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        assertEquals(2, help.scrollOffset);
        Phone.press(Phone.UP);
        assertEquals(1, help.scrollOffset);
        // FIRE leaves the help text, and onTextScreenExit shows the stored menu again, so Help is
        // still selected.
        Phone.press(Phone.FIRE);
        Phone.waitFor("the main menu", () -> Phone.shows("Help"));
        assertEquals("Help", Phone.selected());

        Phone.choose("About");
        Phone.waitFor("the about text", () -> Phone.current() instanceof TextScreen && Phone.current() != help);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the main menu", () -> Phone.shows("About"));
    }
}
