import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 12: reaching the stage target shows the passed card, then the results. */
public class PassTest extends Phone {

    /** Plays into the stage target with one fruit and waits for the results screen. */
    static int[] passStage() throws Exception {
        newGame();
        Fruit fruit = Fruit.fruitTypes[Fruit.findFruitIndex(tile(1, 7))];
        Game.score = Level.expTable[Level.stageIndex] - 1;
        press(UP);
        waitForState(4, 10);
        waitForState(7, 10);
        assertEquals(Level.expTable[Level.stageIndex] - 1 + fruit.price, Game.score);
        return Game.getResults();
    }

    @Test
    public void reachingTheTargetShowsPassedAndResults() throws Exception {
        int[] results = passStage();
        assertEquals(1, results[0]);
        assertEquals(Game.score, results[1]);
        assertEquals(GameCanvas.secondsLeft, results[2]);
        assertEquals(results[2] * 300, results[3]);
        assertEquals(results[1] + results[3], results[4]);
    }
}
