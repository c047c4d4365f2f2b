/*
 * Plays a live round to check the balance thresholds. It sets the balance one short of a
 * threshold, plants a fruit above the start cell and steps onto it. It then reads the pace and
 * cooling from the shared Game and GameCanvas statics and polls until they reset, first for the
 * upper threshold and then for the lower one.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 11: a balance past a threshold changes cooling and pace until it resets after a delay. */
public class BalanceTest extends Phone {

    @Test
    public void tooHotHalvesCoolingTooColdSlowsThePaceAndBothReset() throws Exception {
        newGame();
        // A short delay keeps each reset inside the ten-second waits below.
        Game.hotDelay = 3;
        int cooling = Game.heatCosts[Game.costIndex];
        Game.balance = Game.upperThresholds[Game.thresholdIndex] - 1;
        setTile(1, 7, Fruit.fruitIds[8]);
        step(UP);
        assertEquals(1, Game.getTempo());
        assertEquals(cooling / 2, Game.coolAmount);
        waitFor("the balance and cooling to reset", 10,
                () -> Game.balance == 0 && Game.coolAmount == cooling);
        assertEquals(256, Game.getTempo());

        Game.balance = Game.lowerThresholds[Game.thresholdIndex] + 1;
        setTile(1, 6, Fruit.fruitIds[7]);
        step(UP);
        assertEquals(16, Game.getTempo());
        assertEquals(Game.tempRates[Game.rateIndex] * 2, Game.tempRate);
        assertEquals(2, GameCanvas.frameTicks[0]);
        waitFor("the balance and pace to reset", 10,
                () -> Game.balance == 0 && GameCanvas.frameTicks[0] == 1);
    }
}
