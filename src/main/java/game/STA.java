/*
 * MIDlet entry point: startApp shows the MainScreen while MainScreen.useMainScreen is set and the
 * screen still exists. Otherwise startGame builds a single GameCanvas, shows it and runs it on its
 * own thread. Because startGame drops mainScreen, later startApp and pauseApp calls go to the
 * canvas.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import app.engine.GameCanvas;

/**
 * Java midlet程序入口类，在此进行初始化。
 */
public class STA extends MIDlet {

    /**
     * midlet实例
     */
    public static STA instance = null;
    /**
     * 主游戏画布
     */
    private static GameCanvas canvas;
    private MainScreen mainScreen = new MainScreen(this);


    public STA() {
    }

    /**
     * 启动应用，根据是否使用主界面，判断启动游戏还是进入主界面
     */
    public void startApp() {
        if (MainScreen.useMainScreen && mainScreen != null) {
            Display.getDisplay(this).setCurrent(mainScreen);
        } else {
            startGame();
        }
    }

    /**
     * 暂停，隐藏当前显示的组件
     */
    public void pauseApp() {
        if (MainScreen.useMainScreen && mainScreen != null) {
            if (mainScreen != null)
                mainScreen.hideNotify();
        } else {
            if (canvas != null)
                canvas.hideNotify();
        }
    }

    public void destroyApp(boolean unconditional) {
    }

    /**
     * 启动游戏，创建游戏画布，开启线程。
     */
    public final void startGame() {
        // A second call, such as startApp on resume, only tells the existing canvas that it is
        // shown again.
        if (canvas != null) {
            canvas.showNotify();
            return;
        }
        mainScreen = null;
        instance = this;
        canvas = new GameCanvas();
        Display.getDisplay(this).setCurrent(canvas);
        Thread thread = new Thread(canvas);
        thread.start();
    }
}
