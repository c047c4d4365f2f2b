import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 7: after a banana, 0 drops a peel on the player's cell; stepping on it makes it slip. */
public class PeelTest extends Phone {

    @Test
    public void aBananaGivesAPeelThePlayerSlipsOn() throws Exception {
        newGame();
        press('0');
        assertEquals(0, tile(1, 8));

        setTile(1, 7, Fruit.fruitIds[5]);
        step(UP);
        assertEquals(1, Fruit.peelCount);
        press('0');
        assertEquals(Fruit.peelTile, tile(1, 7));
        assertEquals(0, Fruit.peelCount);

        step(DOWN);
        press(UP);
        waitForState(30, 10);
        waitForState(1, 20);
        assertEquals(7, player().row);
        assertEquals(0, tile(1, 7));
    }
}
