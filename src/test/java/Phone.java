import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the MIDlet the way the phone does, in the emulator's headless runner in
 * this JVM (each test class gets a JVM of its own), and presses the phone's keys on its canvas.
 */
public abstract class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_LEFT = -6,
            SOFT_RIGHT = -7;

    static Main midlet;
    static GameCanvas canvas;

    @BeforeClass
    public static void startPhone() throws Exception {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Main"});
        midlet = (Main) MIDletBridge.getCurrentMIDlet();
        waitFor("the canvas on screen", 10, () -> Display.getDisplay(midlet).getCurrent() != null);
        canvas = (GameCanvas) Display.getDisplay(midlet).getCurrent();
    }

    /** Waits, with a generous bound, until the condition holds. */
    static void waitFor(String what, int seconds, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what + " (state " + GameCanvas.state + ")",
                    System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    static void waitForState(final int state, int seconds) throws Exception {
        waitFor("state " + state, seconds, () -> GameCanvas.state == state);
    }

    /** Presses and releases each key in turn. */
    static void press(int... keys) {
        for (int key : keys) {
            canvas.keyPressed(key);
            canvas.keyReleased(key);
        }
    }

    /** One step in play: presses a direction and waits until the player is idle again. */
    static void step(int key) throws Exception {
        press(key);
        waitForState(1, 10);
    }

    /** The menu, once the game thread has written and read back the top list's defaults. */
    static void toMenu() throws Exception {
        waitForState(60, 20);
        waitFor("the top list's defaults", 10, () -> GameCanvas.rankScores[4] != 0);
    }

    /** Menu entry 0 from the main menu, through the stage intro and its cards, into play. */
    static void newGame() throws Exception {
        toMenu();
        press(SELECT);
        waitForState(6, 10);
        press(SELECT);
        waitForState(1, 30);
    }

    static Coord player() {
        return Game.player.getPosition();
    }

    static byte tile(int column, int row) {
        return GameCanvas.world.layers[0].getTile(new Coord(column, row));
    }

    static void setTile(int column, int row, int value) {
        GameCanvas.world.layers[0].setTile(new Coord(column, row), (byte) value);
    }
}
