/*
 * Canvas that paints its whole area black; it keeps the STA midlet passed in and does nothing on
 * hideNotify.
 */
package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * 主界面画布；useMainScreen为false时STA直接启动游戏画布。
 */
public class MainScreen extends Canvas {

    public static boolean useMainScreen = false;
    private STA midlet;

    public MainScreen(STA midlet) {
        this.midlet = midlet;
    }

    public void hideNotify() {
    }

    protected void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
    }
}
