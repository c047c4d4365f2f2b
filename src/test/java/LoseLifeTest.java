/*
 * Walks the player two rows down and then right in a live game until an enemy catches it. It
 * checks that a life goes only after the catch state and that a grace period without heat follows.
 * It then repeats the catch with no lives left, which reaches the failed results with lives at -1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 10: an enemy catching the player costs a life after a pause; with none left it's lost. */
public class LoseLifeTest extends Phone {

    @Test
    public void aCatchSpendsALifeWithGraceAndTheLastOneLosesTheGame() throws Exception {
        newGame();
        step(DOWN);
        step(DOWN);
        canvas.keyPressed(RIGHT);
        waitFor("a few steps", 10, () -> player().column >= 4);
        canvas.keyReleased(RIGHT);

        waitForState(40, 60);
        assertTrue(Game.roundOver);
        assertEquals(3, Game.lives);
        waitFor("a life to be spent", 15, () -> Game.lives == 2 && GameCanvas.state == 1);
        assertTrue(Game.noHeat);
        waitFor("the grace period to end", 15, () -> !Game.noHeat);

        Game.lives = 0;
        waitForState(40, 60);
        waitForState(5, 15);
        waitForState(7, 10);
        assertEquals(-1, Game.lives);
        assertEquals(Game.score, Game.getResults()[4]);
    }
}
