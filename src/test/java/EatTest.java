/*
 * Eats the fruit above the start cell and checks that the cell empties and that the fruit's price,
 * weight and balance land in score, heat and balance. It then fills the heat to the level limit
 * and checks that a step onto the next fruit changes nothing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 5: walking into a fruit eats it; a fruit past the heat limit can't be entered. */
public class EatTest extends Phone {

    @Test
    public void eatingChangesScoreHeatAndBalanceAndTheHeatLimitRefuses() throws Exception {
        newGame();
        // Read before the step, since eating clears the cell to 0.
        Fruit fruit = Fruit.fruitTypes[Fruit.findFruitIndex(tile(1, 7))];
        step(UP);
        assertTrue(player().sameAs(new Coord(1, 7)));
        assertEquals(0, tile(1, 7));
        assertEquals(fruit.price, Game.score);
        assertEquals(fruit.weight, Game.heat);
        assertEquals(fruit.balance, Game.balance);
        assertEquals(1, Fruit.fruitsEaten);

        Game.heat = Game.heatLimits[Game.level];
        byte next = tile(2, 7);
        step(RIGHT);
        assertTrue(player().sameAs(new Coord(1, 7)));
        assertEquals(next, tile(2, 7));
        assertEquals(fruit.price, Game.score);
    }
}
