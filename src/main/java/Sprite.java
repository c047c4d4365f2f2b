/*
 * A rectangular window onto a shared image: draw clips to size at the screen position and shifts
 * the image left and up by offset.
 */
import javax.microedition.lcdui.Graphics;

public final class Sprite {
    
    public ImageHolder source;

    public Size size;

    public Coord offset;


    public Sprite( ImageHolder image, Coord pos, Size size ) {
        this.source = image;
        this.offset = new Coord( pos );
        this.size = new Size( size );
    }


    public final void setOffset( Coord pos ) {
    	// Copies into the existing offset, so the caller's Coord is not retained.
    	this.offset.copyFrom( pos );
    }

  
    public final void draw(Graphics g, Coord pos) 
    {
		g.setClip(pos.column, pos.row,this.size.width, this.size.height);
		g.drawImage( this.source.image, pos.column - this.offset.column, pos.row - this.offset.row, 20);
    }
}
