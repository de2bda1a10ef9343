// Replacement for the maker's plain-HTTP servers, which cannot be reached here: the update check,
// the featured summary with its icons, and the like count. It answers each request from the data
// file named after the request's host and path under data/ beside it, or from an answer that a
// test sets. It listens on 127.0.0.1 and is reached as the JVM's HTTP proxy, so the addresses in
// the app stay as they are.
package replacement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class ReplacementServer {
    private final HttpServer server;
    private final Map<String, byte[]> answers = new HashMap<>();
    private final Map<String, Integer> requests = new HashMap<>();

    private ReplacementServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::answer);
    }

    /** Starts a server and points the JVM's HTTP proxy at it. */
    public static ReplacementServer start() throws IOException {
        ReplacementServer replacement = new ReplacementServer();
        replacement.server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(replacement.server.getAddress().getPort()));
        return replacement;
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    /** Answers requests for host + path, such as "updates.example/swipepad/update", with body. */
    public synchronized void answer(String hostAndPath, String body) {
        answers.put(hostAndPath, body.getBytes(StandardCharsets.UTF_8));
    }

    /** How many requests for host + path came in. */
    public synchronized int requests(String hostAndPath) {
        return requests.getOrDefault(hostAndPath, 0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
        String key = host + uri.getPath();
        exchange.getRequestBody().readAllBytes();
        byte[] body;
        synchronized (this) {
            requests.merge(key, 1, Integer::sum);
            body = answers.get(key);
        }
        if (body == null) {
            body = data(key.endsWith("/") ? key + "index" : key);
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private static byte[] data(String name) throws IOException {
        try (InputStream in = ReplacementServer.class.getResourceAsStream("data/" + name)) {
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }
}
