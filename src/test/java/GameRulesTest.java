/*
 * Calls Game's rule methods directly on statics reset before each test, with no game loop running:
 * the heat limit, the hot mark, tempo by balance, the results array and the cooling spin.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** Heat, balance and result rules of Game. */
public class GameRulesTest extends Phone {

    @Before
    public void freshRound() {
        Fruit.initFruits();
        Game.level = 0;
        Game.thresholdIndex = 0;
        Game.heat = 0;
        Game.balance = 0;
        Game.player = new Actor("me", 1);
    }

    /**
     * A cell lookup whose first listed layer slot holds the given tile, as canPlay reads it.
     */
    static Lookup cellWith(byte tile) {
        Lookup cell = new Lookup(Level.layerIndexes);
        cell.values[0] = tile;
        return cell;
    }

    @Test
    public void canPlayAllowsHeatUpToTheLimitOnly() {
        Lookup melon = cellWith(Fruit.fruitIds[9]);
        // Heat plus the melon's weight lands exactly on the level-0 limit, which is allowed; one
        // more is refused, and level 1 allows it again.
        Game.heat = Game.heatLimits[0] - Fruit.fruitTypes[9].weight;
        assertTrue(Game.canPlay(melon));
        Game.heat++;
        assertFalse(Game.canPlay(melon));
        Game.level = 1;
        assertTrue(Game.canPlay(melon));
    }

    @Test
    public void hotIsAboveSeventyPercentOfTheLimit() {
        Game.heat = 35;
        assertFalse(Game.isHot());
        Game.heat = 36;
        assertTrue(Game.isHot());
    }

    @Test
    public void tempoFollowsTheBalanceThresholdsInclusive() {
        // With threshold index 0 the bounds are 5 and -5, both inclusive: 5 gives tempo 1, -5
        // gives 16, and values between give 256.
        Game.balance = 5;
        assertEquals(1, Game.getTempo());
        Game.balance = 4;
        assertEquals(256, Game.getTempo());
        Game.balance = -5;
        assertEquals(16, Game.getTempo());
        Game.balance = -4;
        assertEquals(256, Game.getTempo());
        Game.thresholdIndex = 1;
        Game.balance = 5;
        assertEquals(256, Game.getTempo());
    }

    @Test
    public void resultsBonusRateRisesWithStageAndAFailedGameGetsNone() {
        Game.score = 1000;
        Fruit.fruitsEaten = 7;
        GameCanvas.secondsLeft = 30;
        Game.lives = 0;
        Level.stageIndex = 4;
        // The results are fruits, score, seconds left, bonus and total. The bonus is 30 * 200 =
        // 6000 at stage index 4, 30 * 300 at 5 and 30 * 500 at 10.
        assertArrayEquals(new int[] {7, 1000, 30, 6000, 7000}, Game.getResults());
        Level.stageIndex = 5;
        assertEquals(9000, Game.getResults()[3]);
        Level.stageIndex = 10;
        assertEquals(15000, Game.getResults()[3]);
        // Lives of -1 zero the seconds and the bonus, so the total equals the score.
        Game.lives = -1;
        assertArrayEquals(new int[] {7, 1000, 0, 0, 1000}, Game.getResults());
    }

    @Test
    public void spinCoolsByTheCoolingAmountButNotBelowZero() {
        GameCanvas.state = 20;
        Game.coolAmount = 6;
        // Heat 4 with cooling 6 must end at 0, not -2, and the spin state 20 returns to 1.
        Game.heat = 4;
        boolean done = false;
        for (int tick = 0; tick < 20 && !done; tick++)
            done = Game.tickSpin();
        assertTrue(done);
        assertEquals(0, Game.heat);
        assertEquals(1, GameCanvas.state);
    }
}
