// Stands in for the business backend (the "login server" the app talks to): a small working replacement on 127.0.0.1.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The stand-in backend: the JDK's HTTP server on 127.0.0.1 and a free port, over {@link BackendState}.
 * Each area class registers its paths with {@link #on}; an unknown path is answered 404.
 */
public final class BackendServer {

    /** Answers one path: returns the body (JSON text for most paths). */
    public interface Handler {
        String handle(Call call) throws Exception;
    }

    public final BackendState state;
    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<String, Handler> handlers = new HashMap<String, Handler>();
    /** Cookie sessions (see {@link Call#session}). */
    final Map<String, Map<String, String>> sessions = new HashMap<String, Map<String, String>>();

    private BackendServer(BackendState state) throws IOException {
        this.state = state;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                dispatch(exchange);
            }
        });
        http.setExecutor(executor);
    }

    public static BackendServer start() throws IOException {
        BackendServer server = new BackendServer(BackendState.load());
        LoginArea.register(server);
        OfflineArea.register(server);
        TrackerArea.register(server);
        KaoqinArea.register(server);
        VisitArea.register(server);
        NotesArea.register(server);
        McArea.register(server);
        PushArea.register(server);
        AccountArea.register(server);
        UploadArea.register(server);
        DailyArea.register(server);
        OrderArea.register(server);
        KehuArea.register(server);
        server.http.start();
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** This server's address, e.g. http://127.0.0.1:40123 (what the app's server setting points at). */
    public String baseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** Serves a path; a path ending in "/" serves every path under it. */
    public synchronized void on(String path, Handler handler) {
        handlers.put(path, handler);
    }

    private synchronized Handler handlerFor(String path) {
        Handler h = handlers.get(path);
        for (int i = path.lastIndexOf('/'); h == null && i >= 0; i = path.lastIndexOf('/', i - 1)) {
            h = handlers.get(path.substring(0, i + 1));
        }
        return h;
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            Call call = new Call(this, exchange);
            Handler handler = handlerFor(call.path);
            String body;
            if (handler == null) {
                call.status = 404;
                body = "not found: " + call.path;
                call.contentType = "text/plain; charset=UTF-8";
            } else {
                try {
                    body = handler.handle(call);
                } catch (BackendState.Refused e) {
                    body = refusal(e.getMessage());
                }
            }
            call.send(body);
        } catch (Exception e) {
            byte[] msg = String.valueOf(e).getBytes("UTF-8");
            exchange.sendResponseHeaders(500, msg.length);
            exchange.getResponseBody().write(msg);
        } finally {
            exchange.close();
        }
    }

    /** The answer for a refused request: {"code":"0","message":...}. */
    public static String refusal(String message) throws Exception {
        return new JSONObject().put("code", "0").put("message", message).toString();
    }

    /** {"code":"1","message":""}. */
    public static String ok() throws Exception {
        return new JSONObject().put("code", "1").put("message", "").toString();
    }
}
