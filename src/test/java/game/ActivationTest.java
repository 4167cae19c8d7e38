/*
 * Drives the game to the activation check before the prologue's boss, against a BillingStandIn on
 * BillingStandIn.PORT that is built with the status code its answer should carry. The promo is
 * state 122 and the result screen is 120, and -6 moves from one to the next. The order's response
 * text is read through Emulator's reflection. The paid case also checks that save field 241 keeps
 * its flag across a restart, and the last test runs the order directly for each status code.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import billing.BillingStandIn;

public class ActivationTest {

    /**
     * Stopped in stop(). It is null when a test runs without one, and between the cases of the
     * last test.
     */
    private BillingStandIn billing;

    @After
    public void stop() throws Exception {
        Emulator.stop();
        if (billing != null) {
            billing.stop();
        }
    }

    /** Plays the prologue to the boss point, where the activation check stands. */
    private static void toBossPoint() throws Exception {
        Emulator.set(Emulator.hero(), "posX", 2900);
        // Walks right with key 54 while play (state 6) lasts, at most 8 times. Before each walk it
        // presses 53 until the scene's dirty flag clears, because a hint holds the scene while
        // that flag is set.
        for (int i = 0; i < 8 && Emulator.state() == 6; i++) {
            while (Boolean.TRUE.equals(Emulator.get(Emulator.scene(), "dirty"))) {
                Emulator.key(53);
            }
            Emulator.hold(54, 300);
        }
    }

    private static String response() throws Exception {
        // The order object belongs to the current screen, and its getResponse holds the text the
        // result screen shows.
        return (String) Emulator.call(Emulator.get(Emulator.screen(), "order"), "getResponse");
    }

    @Test
    public void promoScrollsThenTheOrderReachesTheStandInAndItsUnpaidAnswerShows() throws Exception {
        billing = new BillingStandIn(BillingStandIn.PORT, 115);
        Emulator.newGame();
        toBossPoint();
        assertTrue("promo", Emulator.waitState(122, 5000));
        // A pageBreaks[0] above 1 means the promo text wrapped onto more than one page, which -2
        // and -1 then scroll without leaving state 122.
        assertTrue("wrapped", ((byte[]) Emulator.get(Emulator.screen(), "pageBreaks"))[0] > 1);
        Emulator.key(-2);
        Emulator.key(-1);
        assertEquals(122, Emulator.state());
        Emulator.key(-6);
        assertTrue("result", Emulator.waitState(120, 5000));
        // These are the order's parameters exactly as the BillingStandIn received them.
        assertEquals("sender=202&cpId=CP_ID&cpServiceId=CP_SERVICE_ID&channelId=CHANNEL_ID", billing.lastOrder);
        assertEquals("\u60a8\u8fd8\u6ca1\u6709\u8ba2\u8d2d\u672c\u4e1a\u52a1\uff0c\u8bf7\u5148\u8ba2\u8d2d\uff08\u72b6\u6001\u7801\uff1a115\uff09", response());
        Emulator.key(-6);
        assertTrue("back to the promo", Emulator.waitState(122, 2000));
        // Key -7 on the promo quits the game, and one second is allowed for the MIDlet to end.
        Emulator.key(-7);
        Thread.sleep(1000);
        assertFalse("quit", Emulator.running());
    }

    @Test
    public void paidAnswerSavesTheFlagAndPlayGoesOnEvenAfterARestart() throws Exception {
        // Status 1300 is paid: -6 on the result goes on to the boss scene (stage 6), and field 241
        // then holds 1.
        billing = new BillingStandIn(BillingStandIn.PORT, 1300);
        Emulator.newGame();
        toBossPoint();
        assertTrue("promo", Emulator.waitState(122, 5000));
        Emulator.key(-6);
        assertTrue("result", Emulator.waitState(120, 5000));
        Emulator.key(-6);
        assertTrue("boss scene", Emulator.waitStage(6, 3000));
        assertEquals(1, Emulator.call("app.engine.GameCanvas", "readSaveField", 241, 0));
        // The restart keeps the record store, so a new game reaches the boss point with the flag
        // already set and skips the promo.
        Emulator.restart();
        Emulator.toCover(-6);
        Emulator.key(-5);
        Emulator.waitState(2, 3000);
        Thread.sleep(1500);
        Emulator.choose(0);
        Emulator.key(-5);
        Emulator.waitStage(2, 15000);
        toBossPoint();
        assertTrue("boss scene without the promo", Emulator.waitStage(6, 5000));
    }

    @Test
    public void failedConnectionShowsTheFailureText() throws Exception {
        // No BillingStandIn is started, so the connection fails and the response carries status 2.
        // The result wait is longer here.
        Emulator.newGame();
        toBossPoint();
        assertTrue(Emulator.waitState(122, 5000));
        Emulator.key(-6);
        assertTrue("result", Emulator.waitState(120, 10000));
        assertEquals("\u6fc0\u6d3b\u5931\u8d25\uff08\u72b6\u6001\u7801\uff1a2\uff09\uff0c\u8bf7\u8fd4\u56de\u91cd\u8bd5", response());
    }

    @Test
    public void everyStatusOfTheAnswerIsWorded() throws Exception {
        // Calls the order's run on the test thread from the cover, without playing to the boss
        // point.
        Emulator.start();
        Emulator.toCover(-6);
        Object order = Emulator.get(Emulator.screen(), "order");
        // Each case holds the status, the expected OrderRequest.activated, and then either the
        // expected charged flag or text the response must contain. Only 1300 and 1301 activate,
        // and only 1301 is charged.
        Object[][] cases = {{1300, true, false}, {1301, true, true}, {1312, false, "1312"}, {1316, false, "1316"},
            {115, false, "115"}, {118, false, "118"}, {139, false, "139"}, {140, false, "140"}, {141, false, "141"},
            {1832, false, "1832"}, {1836, false, "1836"}, {1874, false, "1874"}, {1875, false, "1875"},
            {1877, false, "1877"}, {9001, false, "\u7cfb\u7edf\u7e41\u5fd9"}, {7, false, "\u6fc0\u6d3b\u5931\u8d25"}};
        for (Object[] c : cases) {
            billing = new BillingStandIn(BillingStandIn.PORT, (Integer) c[0]);
            // clearParams empties the order before each run. The BillingStandIn is stopped right
            // after, so the next case can start a new one on the same port.
            Emulator.call(order, "clearParams");
            Emulator.call(order, "run");
            billing.stop();
            billing = null;
            assertEquals("activated by " + c[0], c[1], Emulator.get("app.net.order.OrderRequest", "activated"));
            if (c[2] instanceof Boolean) {
                assertEquals("charged by " + c[0], c[2], Emulator.get(order, "charged"));
            } else {
                assertTrue(response(), response().contains((String) c[2]));
            }
            // Even for the last two cases, whose c[2] is other text, the status code itself must
            // also appear in the response.
            assertTrue(response().contains(String.valueOf(c[0])));
        }
        assertEquals(120, Emulator.get("game.GameScreen2", "pendingState"));
    }
}
