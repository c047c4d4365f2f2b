/*
 * Plays to the results with a score of 1000, above the default top score of 500, so it takes rank
 * 0. It then picks three letters and reloads the stored top list to check the name was saved, with
 * the old first entry one place down.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 15: a ranking total asks for a name; three letters save the top list and show it. */
public class NameEntryTest extends Phone {

    @Test
    public void threeLettersAreSavedToTheTopList() throws Exception {
        newGame();
        Game.score = 1000;
        GameCanvas.secondsLeft = 2;
        waitForState(7, 15);
        press(SELECT);
        assertEquals(53, GameCanvas.state);
        assertEquals(0, GameCanvas.newRankIndex);

        // From '_', DOWN twice gives B, UP once gives Z and DOWN once gives A; RIGHT takes each
        // letter.
        press(DOWN, DOWN, RIGHT);
        press(UP, RIGHT);
        assertEquals(53, GameCanvas.state);
        press(DOWN, RIGHT);
        assertEquals(10, GameCanvas.state);

        GameCanvas.playerNames[0] = "";
        assertTrue(new TopList("toplist", 1).loadRecord(0));
        assertEquals("BZA", GameCanvas.playerNames[0]);
        assertEquals(1000, GameCanvas.rankScores[0]);
        assertEquals("AAA", GameCanvas.playerNames[1]);
        press(SELECT);
        assertEquals(60, GameCanvas.state);
    }
}
