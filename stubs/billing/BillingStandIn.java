/*
 * Stand-in for the operator's billing service (OrderSingleGame), which is not
 * rebuilt: a plain HTTP server on this machine. It takes the order that
 * app.net.order.OrderRequest posts, keeps its form parameters, and answers in
 * the form OrderRequest.run() parses ("status=" ... "\r"). Started from its
 * main() it always answers unpaid (status 115); only a test's own call to the
 * constructor can make it answer paid.
 */
package billing;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpServer;

public class BillingStandIn {

    public static final int PORT = 8099;
    private final HttpServer server;
    /** Form parameters of the last order received, as posted. */
    public volatile String lastOrder;

    public BillingStandIn(int port, final int status) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/bizcontrol/OrderSingleGame", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int b = in.read(); b >= 0; b = in.read()) {
                body.write(b);
            }
            lastOrder = body.toString("UTF-8");
            byte[] answer = ("hRet=0\r\nstatus=" + status + "\r\n").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, answer.length);
            OutputStream out = exchange.getResponseBody();
            out.write(answer);
            out.close();
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new BillingStandIn(PORT, 115);
        System.out.println("billing stand-in answering unpaid on 127.0.0.1:" + PORT);
    }
}
