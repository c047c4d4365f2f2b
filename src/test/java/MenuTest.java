/*
 * Starts each test at the main menu with the cursor forced back to entry 0, then drives the menu,
 * the top list and the help text with key presses, checking the state each one opens and returns
 * to.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** Jobs 2, 16 and 17: the main menu, the top list and the help text, each back to the menu. */
public class MenuTest extends Phone {

    @Before
    public void atMenu() throws Exception {
        toMenu();
        canvas.menuIndex = 0;
    }

    @Test
    public void cursorMovesOverFiveEntriesAndSelectOpensOne() {
        // The cursor stops at 0 going up and at 4 going down; it does not wrap.
        press(UP);
        assertEquals(0, canvas.menuIndex);
        press(DOWN, DOWN, DOWN, DOWN, DOWN, DOWN);
        assertEquals(4, canvas.menuIndex);
        press(UP, UP);
        assertEquals(2, canvas.menuIndex);
        press(SELECT);
        assertEquals(10, GameCanvas.state);
        press(SELECT);
        assertEquals(60, GameCanvas.state);
    }

    @Test
    public void topListShowsTheSavedNamesAndSelectReturns() {
        // The slot is blanked in memory, so the values seen after opening the list must come from
        // the stored top list.
        GameCanvas.playerNames[2] = "";
        GameCanvas.rankScores[2] = 0;
        press(DOWN, DOWN, SELECT);
        assertEquals(10, GameCanvas.state);
        assertEquals(1024, GameCanvas.paintFlags);
        assertEquals("CCC", GameCanvas.playerNames[2]);
        assertEquals(300, GameCanvas.rankScores[2]);
        press(SELECT);
        assertEquals(60, GameCanvas.state);
    }

    @Test
    public void helpTextPagesUpAndDownAndSelectReturns() {
        press(DOWN, DOWN, DOWN, SELECT);
        assertEquals(52, GameCanvas.state);
        assertTrue(GameCanvas.textBox.pageCount > 1);
        assertEquals(0, GameCanvas.textBox.pageIndex);
        press(DOWN);
        assertEquals(1, GameCanvas.textBox.pageIndex);
        // Paging up also stops at the first page.
        press(UP, UP);
        assertEquals(0, GameCanvas.textBox.pageIndex);
        press(SELECT);
        assertEquals(60, GameCanvas.state);
    }
}
