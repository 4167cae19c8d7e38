/*
 * Runnable whose run prints one line, then sleeps in 100 ms steps for as long as the running flag
 * stays true.
 */
package game;

public final class TickThread implements Runnable {

    private boolean paused = false;
    private boolean running = true;
    private String currentKeyCode="";

    public TickThread() {
    }

    public final void run() {
        System.out.println("running");
        while (running) {
            try {
                Thread.sleep(100);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
