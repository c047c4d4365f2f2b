/*
 * Saves a profile at stage index 14, passes that stage with PassTest's helper and selects through
 * the results and upgrades screens into name entry. It checks that the total takes rank 0 with
 * level 15, and that the stored top list gains ZZZ above the four kept names.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 13: select on the upgrades screen after the last stage ranks the total for name entry. */
public class LastStageTest extends Phone {

    @Test
    public void passingTheLastStageRanksTheTotal() throws Exception {
        toMenu();
        Level.stageIndex = 14;
        assertTrue(Profile.DEFAULT.saveRecord(0));
        int total = PassTest.passStage()[4];
        press(SELECT);
        assertEquals(8, GameCanvas.state);
        press(SELECT);
        assertEquals(53, GameCanvas.state);
        assertEquals(0, GameCanvas.newRankIndex);
        assertEquals(total, GameCanvas.rankScores[0]);
        assertEquals(15, GameCanvas.rankLevels[0]);

        // Each UP then RIGHT picks one letter, and the third letter ends the entry.
        press(UP, RIGHT, UP, RIGHT, UP, RIGHT);
        assertEquals(10, GameCanvas.state);
        assertTrue(new TopList("toplist", 1).loadRecord(0));
        assertEquals("ZZZ", GameCanvas.playerNames[0]);
        String[] kept = {"AAA", "BBB", "CCC", "DDD"};
        for (int i = 0; i < 4; i++)
            assertEquals(kept[i], GameCanvas.playerNames[i + 1]);
    }
}
