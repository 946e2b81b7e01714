import org.junit.Test;
import org.microemu.MIDletBridge;

/** Exit in the main menu ends the MIDlet. */
public class ExitTest {
    @Test
    public void exitEndsTheMidlet() {
        CSApp app = Phone.start();
        // UP from any item reaches Exit because the menu wraps.
        while (!Phone.selected().equals("Exit")) {
            Phone.press(Phone.UP);
        }
        Phone.hold(Phone.FIRE);
        Phone.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != app);
    }
}
