import javax.microedition.lcdui.Graphics;

public final class Sprite {
    
    public ImageHolder source;

    public Size size;

    public Coord offset;


    /**
     * The size is copied, so changing the caller's Size later does not resize this sprite.
     */
    public Sprite( ImageHolder src_img, Coord pos, Size size ) {
        this.source = src_img;
        this.offset = new Coord( pos );
        this.size = new Size( size );
    }


    public final void setOffset( Coord pos ) {
    	this.offset.copyFrom( pos );
    }

  
    /**
     * Clips to the sprite's size at the target and shifts the image by offset, so only this frame
     * shows; the clip stays set.
     */
    public final void draw(Graphics paramGraphics, Coord paramCoord) 
    {
		paramGraphics.setClip(paramCoord.column, paramCoord.row,this.size.width, this.size.height);
		paramGraphics.drawImage( this.source.image, paramCoord.column - this.offset.column, paramCoord.row - this.offset.row, 20);
    }
}
