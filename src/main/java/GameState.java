public final class GameState{


    public static byte keyCode = 27;


    public static byte releasedKey = -2;

    public static Sprite boardSprite;

    public static boolean touchPending = false;

    public static Coord touchStart = new Coord();

     public static Coord touchPoint = new Coord();

    public static byte noKey = -1;
    
  
    
    /**
     * The caller sets the board sprite's size, and its offset into the image is (0, 32).
     */
    public static final void initBoard( ImageHolder image, Size size ) {
    	boardSprite = new Sprite( image, new Coord( 0, 32 ), size );
    }
	
}
