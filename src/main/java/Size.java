public final class Size {
    public int width;
    public int height;

    
    public Size() {
        this.width = 0;
        this.height = 0;
    }

    public Size( int width, int height ) {
        this.width = width;
        this.height = height;
    } 

    public Size( Size other ) {
        set(other);
    }

    public final void set( Size newSize ) {
        this.width = newSize.width;
        this.height = newSize.height;
    }


    /**
     * Each dimension is divided separately with integer division, so 100x64 by 16x16 gives 6x4; a
     * zero in divisor throws ArithmeticException.
     */
    public static final Size divide( Size dividend, Size divisor ) {
        Size result  = new Size();
        result.width = dividend.width / divisor.width;
        result.height = dividend.height / divisor.height;
        return result;
    }
}
