/*
 * Opens the main menu and checks that the emulator's current MIDlet is this one. It then selects
 * the fifth and last entry and expects the canvas loop to stop and the emulator to drop the
 * MIDlet.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 19: the last menu entry ends the MIDlet. */
public class ExitTest extends Phone {

    @Test
    public void lastMenuEntryEndsTheMidlet() throws Exception {
        toMenu();
        assertSame(midlet, MIDletBridge.getCurrentMIDlet());
        press(DOWN, DOWN, DOWN, DOWN, SELECT);
        assertFalse(canvas.running);
        waitFor("the MIDlet to end", 10, () -> MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
