/*
 * Saves a profile with 2 lives at stage index 5 and starts a new game from the menu. It checks
 * that the lives are read back and that the map has every fruit cell filled, three enemies and the
 * player on its start cell. It also checks that the intro cards lead into play with a running
 * countdown.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 3: a new game builds stage 5, reads the saved profile, shows the intro and its cards. */
public class NewGameTest extends Phone {

    @Test
    public void newGameBuildsStageReadsProfileAndStartsTheCountdown() throws Exception {
        toMenu();
        Game.lives = 2;
        Level.stageIndex = 5;
        assertTrue(Profile.DEFAULT.saveRecord(0));

        press(SELECT);
        assertEquals(2, Game.lives);
        assertEquals(12, GameCanvas.world.layers[0].rows);
        assertEquals(16, GameCanvas.world.layers[0].cols);
        assertNull(GameCanvas.world.layers[0].findTiles((byte) 32));
        int fruits = 0;
        for (int r = 0; r < 12; r++)
            for (int c = 0; c < 16; c++)
                if (Fruit.findFruitIndex(tile(c, r)) != -1)
                    fruits++;
        assertEquals(90, fruits);
        assertEquals(3, Enemy.enemies.length);
        assertTrue(player().sameAs(new Coord(1, 8)));
        // The start marker is cleared from the cell the player stands on.
        assertEquals(0, tile(1, 8));

        waitForState(6, 10);
        press(SELECT);
        waitForState(2, 10);
        waitForState(3, 10);
        waitForState(1, 10);
        assertEquals(210, GameCanvas.secondsLeft);
        waitFor("the countdown", 5, () -> GameCanvas.secondsLeft < 210);
    }
}
