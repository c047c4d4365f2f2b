/*
 * Checks from launch that splash state 81 lasts at least two seconds before state 80, and that
 * SELECT there jumps straight to the menu. It also checks that the default top list was saved, by
 * blanking a name in memory and loading it back from the store.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 1: splash logo1, logo, main menu; a key on the logo skips; the default top list is saved. */
public class StartTest extends Phone {

    @Test
    public void splashThenKeySkipsToMenuAndDefaultTopListIsSaved() throws Exception {
        assertEquals(81, GameCanvas.state);
        long shown = System.currentTimeMillis();
        waitForState(80, 10);
        assertTrue(System.currentTimeMillis() - shown >= 2000);
        press(SELECT);
        assertEquals(60, GameCanvas.state);

        TopList stored = new TopList("toplist", 1);
        GameCanvas.playerNames[0] = "";
        assertTrue(stored.loadRecord(0));
        assertEquals("AAA", GameCanvas.playerNames[0]);
        assertEquals("EEE", GameCanvas.playerNames[4]);
        assertEquals(500, GameCanvas.rankScores[0]);
        assertEquals(3, GameCanvas.rankLevels[0]);
        assertEquals(100, GameCanvas.rankScores[4]);
    }
}
