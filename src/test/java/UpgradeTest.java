import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * Job 13: after a pass the bonus buys points, right spends them, select goes on to the menu, and
 * the next new game continues at the next stage with those stats.
 */
public class UpgradeTest extends Phone {

    @Test
    public void bonusPointsAreSpentOnStatsThenTheNextStageWaits() throws Exception {
        int total = PassTest.passStage()[4];
        press(SELECT);
        assertEquals(8, GameCanvas.state);
        assertEquals(total, Game.bonus);
        int points = 0;
        while (points < Level.priceTable.length && total >= Level.priceTable[points])
            points++;
        assertEquals(points, Game.points);

        press(RIGHT);
        assertEquals(2, Game.level);
        press(DOWN, RIGHT);
        assertEquals(2, Game.rateIndex);
        assertEquals(points - 2, Game.points);
        assertEquals(2, Game.pointsSpent);

        press(SELECT);
        assertEquals(6, Level.stageIndex);
        assertEquals(60, GameCanvas.state);
        assertFalse(canvas.running);

        press(SELECT);
        waitForState(6, 10);
        assertEquals(6, Level.stageIndex);
        assertEquals(Level.durations[6], GameCanvas.secondsLeft);
        assertEquals(2, Game.level);
        assertEquals(2, Game.rateIndex);
        assertEquals(total, Game.bonus);
    }
}
