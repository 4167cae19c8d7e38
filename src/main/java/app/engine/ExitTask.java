/*
 * Runs GameLogic.runLoad and then GameLogic.stopLoader, in that order.
 */
package app.engine;

import game.GameLogic;

public final class ExitTask
    implements Runnable
{
    public final void run()
    {
        GameLogic.runLoad();
        GameLogic.stopLoader();
    }
}
