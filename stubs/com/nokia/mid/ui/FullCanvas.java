/*
 * Stand-in for the Nokia UI API's FullCanvas, which no registry serves: on a phone this class
 * comes from the phone. It is a Canvas that makes itself full screen, nothing more.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
