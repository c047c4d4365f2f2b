/*
 * Drives TextBox through setText and reads its lineCount to check how text wraps, then through
 * setLayout and paging calls to check pageCount and pageIndex.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** TextBox wrapping by character width, punctuation at line ends, newlines and pages. */
public class TextBoxTest {

    static TextBox box() {
        return new TextBox(new Coord(5, 5), new Coord(0, 0),
                new Bounds(new Coord(0, 0), new Size(128, 128)));
    }

    @Test
    public void linesWrapByWidthAndKeepPunctuationAtTheirEnd() {
        TextBox box = box();
        // Four CJK characters need two lines here, but a fullwidth comma as the fourth character
        // stays on the first line.
        box.setText("\u4e00\u4e01\u4e02\u4e03", 3);
        assertEquals(2, box.lineCount);
        box.setText("\u4e00\u4e01\u4e02\uff0c", 3);
        assertEquals(1, box.lineCount);
        box.setText("a\u4e00\u4e01\u4e02\u4e03", 3);
        assertEquals(2, box.lineCount);
        // Letters take less room than CJK characters: ten of them need only two lines.
        box.setText("abcdefghij", 3);
        assertEquals(2, box.lineCount);
        // The blank line between paragraphs and the trailing newline add no lines, so only "ab"
        // and "cd" count.
        box.setText("ab\n\ncd\n", 10);
        assertEquals(2, box.lineCount);
    }

    @Test
    public void pagesStepByTheLayoutAndStopAtBothEnds() {
        TextBox box = box();
        box.setLayout(2, 2);
        // Five lines under this layout make three pages.
        box.setText("a\nb\nc\nd\ne", 10);
        assertEquals(3, box.pageCount);
        assertFalse(box.prevPage());
        assertTrue(box.nextPage());
        assertTrue(box.nextPage());
        assertTrue(box.isLastPage());
        assertFalse(box.nextPage());
        // A refused nextPage leaves the index on the last page.
        assertEquals(2, box.pageIndex);
    }
}
