// Stand-in for the payment provider's status service, which cannot be reached here: a small HTTP
// server on this machine (the app's pay_url) answering GET /status?token=T with
// [{"status":"..."}]. Every token is "pending" (unpaid) unless a test calls markPaid.
package payment;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PaymentServer {

    private final HttpServer server;
    private final Set<String> paid = ConcurrentHashMap.newKeySet();

    public PaymentServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/status", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            String token = query != null && query.startsWith("token=") ? query.substring(6) : "";
            byte[] body = ("[{\"status\":\"" + (paid.contains(token) ? "completed" : "pending") + "\"}]").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** For a test's own call only. */
    public void markPaid(String token) {
        paid.add(token);
    }

    public void stop() {
        server.stop(0);
    }
}
