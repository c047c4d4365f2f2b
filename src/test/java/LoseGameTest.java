import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 14: the countdown reaching 0 shows the failed card and results; a low total goes to the top list. */
public class LoseGameTest extends Phone {

    @Test
    public void countdownEndShowsFailedAndResultsThenTheTopList() throws Exception {
        newGame();
        GameCanvas.secondsLeft = 2;
        waitForState(5, 10);
        waitForState(7, 10);
        int[] results = Game.getResults();
        assertEquals(0, results[2]);
        assertEquals(0, results[3]);
        assertEquals(Game.score, results[4]);
        press(SELECT);
        assertEquals(10, GameCanvas.state);
    }
}
