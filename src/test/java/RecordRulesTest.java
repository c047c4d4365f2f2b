/*
 * Exercises Profile and TopList on the emulator's in-memory record store, each under its own store
 * name, and GameCanvas's ranking and name-entry helpers on its shared arrays.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** RecordTable slots over the record store, the default top list and the ranking rules. */
public class RecordRulesTest extends Phone {

    @Test
    public void aProfileSlotRoundTripsIncludingNegativeValues() {
        // The fields are saved, overwritten and then loaded through a new Profile, so the values,
        // -1 lives included, must come back from storage.
        Profile profile = new Profile("roundtrip", 1);
        Game.bonus = 123456;
        Game.lives = -1;
        Level.stageIndex = 7;
        assertTrue(profile.saveRecord(0));
        Game.bonus = 0;
        Game.lives = 3;
        Level.stageIndex = 0;
        assertTrue(new Profile("roundtrip", 1).loadRecord(0));
        assertEquals(123456, Game.bonus);
        assertEquals(-1, Game.lives);
        assertEquals(7, Level.stageIndex);
    }

    @Test
    public void shortDataAndMissingSlotsAreRefused() {
        Profile profile = new Profile("short", 1);
        // A new store has no slot 0. Writing 35 bytes and decoding 35 bytes are both refused, and
        // TopList refuses to decode 54.
        assertFalse(profile.loadRecord(0));
        assertFalse(profile.writeRecord(0, new byte[35]));
        assertFalse(profile.loadRecord(0));
        assertFalse(profile.decode(new byte[35]));
        assertFalse(new TopList("short", 1).decode(new byte[54]));
    }

    @Test
    public void defaultsAreWrittenOnlyToAnEmptyTopList() {
        TopList list = new TopList("fresh", 1);
        assertTrue(list.initDefaults());
        assertEquals("AAA", GameCanvas.playerNames[0]);
        assertEquals(200, GameCanvas.rankScores[3]);
        assertEquals(1, GameCanvas.rankLevels[3]);
        GameCanvas.rankScores[3] = 0;
        // With the store already filled, initDefaults returns false and the stored 200 is back in
        // memory.
        assertFalse(new TopList("fresh", 1).initDefaults());
        assertEquals(200, GameCanvas.rankScores[3]);
    }

    @Test
    public void aScoreRanksBelowEqualScoresAndShiftsTheRestDown() {
        int[] scores = {50, 40, 30, 20, 10};
        for (int i = 0; i < 5; i++) {
            GameCanvas.rankScores[i] = scores[i];
            GameCanvas.playerNames[i] = "P" + i;
        }
        // 30 ranks below the existing 30, so it goes in at index 3, P3's entry moves to index 4
        // and the old 10 drops off.
        assertEquals(3, GameCanvas.insertScore(30, 7));
        assertEquals(30, GameCanvas.rankScores[2]);
        assertEquals(30, GameCanvas.rankScores[3]);
        assertEquals(7, GameCanvas.rankLevels[3]);
        assertEquals("P3", GameCanvas.playerNames[4]);
        // The list is now 50, 40, 30, 30, 20, so a 20 would rank below the last 20 and fall off
        // the list, giving -1.
        assertEquals(-1, GameCanvas.insertScore(20, 7));
    }

    @Test
    public void nameEntryAddsOnlyAPickedLetterAndEndsAtThree() {
        GameCanvas.newRankIndex = 1;
        GameCanvas.playerNames[1] = "AB";
        GameCanvas.nameChar = '_';
        // '_' means no letter is picked, so nothing is added and entry goes on; a real letter
        // makes three, ends the entry and resets nameChar to '_'.
        assertFalse(GameCanvas.finishNameEntry());
        assertEquals("AB", GameCanvas.playerNames[1]);
        GameCanvas.nameChar = 'C';
        assertTrue(GameCanvas.finishNameEntry());
        assertEquals("ABC", GameCanvas.playerNames[1]);
        assertEquals('_', GameCanvas.nameChar);
    }
}
