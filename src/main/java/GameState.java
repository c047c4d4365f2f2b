public final class GameState{


    public static byte balloonTile = 27;


    public static byte movingBalloonTile = -2;

    public static Sprite balloonSprite;

    public static boolean balloonPushed = false;

    public static Coord balloonFrom = new Coord();

     public static Coord balloonTo = new Coord();

    public static byte pushDirection = -1;
    
  
    
    /**
     * The caller sets the balloon sprite's size, and its offset into the image is (0, 32).
     */
    public static final void initBalloon( ImageHolder image, Size size ) {
    	balloonSprite = new Sprite( image, new Coord( 0, 32 ), size );
    }
	
}
