/*
 * Stand-in for the Nokia UI API class com.nokia.mid.ui.FullCanvas, which no
 * package registry serves: a MIDP Canvas that takes the whole screen.
 * Only what app.engine.GameCanvas uses.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Unlike Nokia's FullCanvas, this stub defines none of its key code constants such as
 * KEY_SOFTKEY1.
 */
public abstract class FullCanvas extends Canvas {
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
