/*
 * Wraps text into lines and shows it a page at a time inside a framed box. setText splits on
 * newlines and on a width counted in units of 1 per ASCII character and 2 per other character.
 * setLayout sets how many lines are shown and how far each page advances. draw paints the
 * background, the current lines, and an arrow while more pages remain. Both setText and setLayout
 * recompute pageCount from the current lineCount, visibleLines and lineStep.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextBox {
    public Bounds frame;    
    public Coord offset;  
  public Coord textOffset;
  public Image backgroundImage;
  public String text;
  public int maxLineChars;
  public int textLength;
  public int lineCount;
  public int visibleLines = 1;
  public int lineStep = 1;
  public int pageCount;
  public int pageIndex;
  public Image arrowImage;
  public Coord arrowOffset = new Coord(118, 118);
  /**
   * A wrap landing on one of these keeps it at the end of the line instead of carrying it to the
   * next.
   */
  private static final char[] punctuation = {',', '.', '!', '?', ':', '@', '；',  '，', '。', '！', '？', '：', '…', '、', '～' };
  /**
   * addLine grows this array by 20 when it fills.
   */
  private String[] lines = new String[20];
  
    public TextBox( Coord tCoord, Coord bgOffset, Bounds bounds ) {
    	offset = new Coord();
    	frame = new Bounds();
    	textOffset = new Coord();   
    	offset.copyFrom( bgOffset );
    	frame.copyFrom( bounds );
    	textOffset.copyFrom( tCoord );
    	visibleLines = 1;
    	this.lineStep = 1;
  }

    public final void draw( Graphics g ) {

    	drawBackground( g );

    	drawText( g );
  	    
    	g.setClip(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
  }

    private void drawBackground ( Graphics g ) {

    	// Loaded on every draw and released straight afterwards.
    	backgroundImage = GfxUtil.loadImage( "/menuBG.png" );

    	g.setClip( frame.getPosition().column ,frame.getPosition().row ,frame.getSize().width, frame.getSize().height );
    	g.drawImage( backgroundImage, frame.getPosition().column - offset.column, frame.getPosition().row - offset.row, 20 );
    	
    	backgroundImage = null;

  }

    public final void drawText( Graphics g ) 
    {
    	// Lines are spaced by the font height plus 3 pixels.
    	int lineHeight = g.getFont().getHeight() + 3;
    	// The first line shown is pageIndex * lineStep, and drawing stops at visibleLines or at
    	// the last line.
    	for (int j = 0; (j < this.visibleLines) && (this.pageIndex * this.lineStep + j < this.lineCount); j++)
    	{
    		g.drawString(this.lines[(this.pageIndex * this.lineStep + j)], 
    				this.frame.getPosition().column + this.textOffset.column,
    				this.frame.getPosition().row + this.textOffset.row + j * lineHeight, 20);
    	}

    	if( !isLastPage() )  {

    		this.arrowImage = GfxUtil.loadImage("/arrow3.png");
    		g.drawImage(this.arrowImage, this.frame.getPosition().column + this.arrowOffset.column, this.frame.getPosition().row + this.arrowOffset.row, 20);

    		this.arrowImage = null;
    	}
    }

    public final boolean isLastPage() {

    	if( pageIndex>=( this.pageCount - 1 ) ) {   

    		return true;
    	}
    	else {

    		return false;
        }
    }

    public final void setLayout( int visLines, int step)
    {
		visibleLines = visLines;
		lineStep = step;
		pageCount = (1 + (lineCount - 1 - (visibleLines - lineStep)) / lineStep);
    }

    public final boolean nextPage() 
    {

		if (this.pageIndex < this.pageCount - 1) 
		{
		    this.pageIndex++;
		    return true;
		} 
		else 
		{
		    return false;
		}
    }

    public final boolean prevPage() 
    {
		if (this.pageIndex > 0) 
		{
		    this.pageIndex--;
		    return true;
		} 
		else 
		{
		    return false;
		}
    }
    
   
    
    public final void setText(String txt, int maxLen) {
	this.pageIndex = 0;
	this.text = txt;
	this.textLength = txt.length();
	this.maxLineChars = maxLen;
	// A first estimate only; lineCount is rebuilt below from the actual wrapping.
	this.lineCount = (1 + (this.textLength - 1) / this.maxLineChars);

	this.pageCount = (1 + (this.lineCount - 1 - (this.visibleLines - this.lineStep)) / this.lineStep);

	char[] chars = this.text.toCharArray();
	this.lineCount = 0;
	int j = 0;
	int k = 0;
	int m = 0;
	for (int i = 0; i < textLength; i++) {
	    // Newline (10) ends the current line; blank lines are dropped because k is 0.
	    if (chars[i] == 10) {
		if (k != 0) {
		    addLine(chars, j, k);
		    k = 0;
		    m = 0;
		}
		j = i + 1;
	    } else {
		k++;
		// ASCII characters count 1 width unit, all others 2.
		if (chars[i] <= 127)
		    m++;
		else
		    {
		    m += 2;
		    }
		// Wraps when the width reaches (maxLen+1)*2 units, which is 20 for maxLen 9, or passes it.
		// Punctuation stays at the end of the line; any other character starts the next one.
		if (m >=  (maxLen + 1) * 2)
		    if (!isPunctuation(chars[i])) {
			// The current character moves to the next line; its width is reset to 2 whatever its
			// type.
			addLine(chars, j, k - 1);
			j = i;
			k = 1;
			m = 2;
		    } else {
			addLine(chars, j, k);
			j = i + 1;
			k = 0;
		
			m = 0;
		    }
	    }
	}
	if (k != 0) {
	    addLine(chars, j, k);
	}

	// Recomputed now that lineCount reflects the real wrapping.
	this.pageCount = (1 + (this.lineCount - 1 - (this.visibleLines - this.lineStep)) / this.lineStep);
    }

    private boolean isPunctuation(char c) {
	for (int i = 0; i < punctuation.length; i++) {
	    if (c == punctuation[i]) {
		return true;
	    }
	}

	return false;
    }

    private void addLine(char[] chars, int start, int length)
	{
	if (this.lineCount == this.lines.length) 
	    {
		String[] grown = new String[lineCount + 20];
		System.arraycopy(lines, 0, grown, 0, lineCount);
		lines = grown;
	    }
	    lines[(this.lineCount++)] = new String(chars, start, length);
	}
}
