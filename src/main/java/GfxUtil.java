/*
 * Static lcdui helpers: clipped image blits, image loading that returns null on failure, and a
 * one-step move of a row/column Coord.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GfxUtil {

    
    /**
     * Clips to the width x height window at (dx, dy) and shifts the image so that its point (sx,
     * sy) lands there; anchor 20 is TOP|LEFT.
     */
    public static final void drawClipped( Graphics graph, Image image, int dx, int dy, int width, int height, int sx, int sy ) {
        graph.setClip( dx, dy, width, height );
        graph.drawImage(image, dx - sx, dy - sy, 20);
    }
    
    
    public static final Image loadImage( String path ) 
    {
    	Image img = null;
    	try 
    	{
    	    // Any exception leaves the result null.
    	    img = Image.createImage(path);
    	}
    	catch (Exception e){}
    	
    	return img;
     }

    public static final Coord moveCursor( Coord coord, byte direction  )
    {
        // Works on a copy so the caller's Coord is unchanged; 0 and 1 change the row by -1 and +1,
        // 2 and 3 change the column, and any other value returns an unchanged copy.
        Coord coord1 = new Coord( coord );
        switch( direction )
    	{
            case 0:
                coord1.row--;
                break;

            case 1:
                coord1.row++;
                break;

            case 2:
                coord1.column--;
                break;

            case 3:
                coord1.column++;
                break;
        }
        return coord1;
    }

}
