import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 6: 5 while hot spins the player and lets the heat fall by the cooling amount. */
public class DigestTest extends Phone {

    @Test
    public void digestingSpinsAndCools() throws Exception {
        newGame();
        press('5');
        assertEquals(1, GameCanvas.state);

        Game.heat = 30;
        press('5');
        assertEquals(20, GameCanvas.state);
        waitForState(1, 10);
        assertEquals(30 - Game.heatCosts[Game.costIndex], Game.heat);
    }
}
