public final class Size {
    public int width;
    public int height;

    
    public Size() {
        this.width = 0;
        this.height = 0;
    }

    public Size( int pw, int ph ) {
        this.width = pw;
        this.height = ph;
    } 

    public Size( Size num2 ) {
        set(num2);
    }

    public final void set( Size newSize ) {
        this.width = newSize.width;
        this.height = newSize.height;
    }


    /**
     * Each dimension is divided separately with integer division, so 100x64 by 16x16 gives 6x4; a
     * zero in num2 throws ArithmeticException.
     */
    public static final Size divide( Size num1, Size num2 ) {
        Size result  = new Size();
        result.width = num1.width / num2.width;
        result.height = num1.height / num2.height;
        return result;
    }
}
