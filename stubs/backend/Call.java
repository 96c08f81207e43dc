// Stands in for the business backend: one request to the stand-in server and the answer being built.
package backend;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A request: path, form fields, headers, body, multipart parts; and the answer's status,
 * content type and cookies. Form fields come from the query and from a {@code k=v&k=v} body: split on
 * '&' and the first '=', then percent-decoded as a form.
 */
public final class Call {
    public final BackendServer server;
    public final BackendState state;
    public final HttpExchange exchange;
    public final String path;
    public final byte[] body;
    public final Map<String, String> params = new HashMap<String, String>();

    public int status = 200;
    public String contentType = "application/json; charset=UTF-8";
    /** A binary answer; sent instead of the handler's text when set. */
    public byte[] raw;
    private String newSession;

    Call(BackendServer server, HttpExchange exchange) throws IOException {
        this.server = server;
        this.state = server.state;
        this.exchange = exchange;
        this.path = exchange.getRequestURI().getRawPath();
        this.body = readAll(exchange.getRequestBody());
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            split(query);
        }
        String type = header("Content-Type");
        if (body.length > 0 && (type == null || !type.startsWith("multipart/"))) {
            split(new String(body, "UTF-8"));
        }
    }

    private void split(String form) {
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            } else if (pair.length() > 0) {
                params.put(decode(pair), "");
            }
        }
    }

    /** Form-decoded text; a body that is no form (a raw log file) is kept as it is. */
    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (IllegalArgumentException | IOException e) {
            return text;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** A form field as sent, or "" when absent. */
    public String param(String key) {
        String v = params.get(key);
        return v == null ? "" : v;
    }

    /** A request header (names match in any case), or null. */
    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /** The logged-in user named by the auth-code header; refused when it names none. */
    public JSONObject user() throws BackendState.Refused {
        String token = header("auth-code");
        if (token == null || token.length() == 0) {
            throw new BackendState.Refused("请先登录");
        }
        return state.userByToken(token);
    }

    /** The bytes of a multipart/form-data part, or null. */
    public byte[] part(String name) throws IOException {
        String type = header("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) {
            return null;
        }
        String boundary = type.substring(b + 9);
        if (boundary.indexOf(';') >= 0) {
            boundary = boundary.substring(0, boundary.indexOf(';'));
        }
        byte[] delim = ("--" + boundary.replace("\"", "").trim()).getBytes("ISO-8859-1");
        byte[] crlf2 = "\r\n\r\n".getBytes("ISO-8859-1");
        int start = indexOf(body, delim, 0);
        while (start >= 0) {
            int headEnd = indexOf(body, crlf2, start);
            int next = indexOf(body, delim, start + delim.length);
            if (headEnd < 0 || next < 0) {
                return null;
            }
            String head = new String(body, start, headEnd - start, "UTF-8");
            if (head.contains("name=\"" + name + "\"")) {
                int from = headEnd + 4;
                int to = next - 2; // the CRLF before the next delimiter
                byte[] data = new byte[Math.max(0, to - from)];
                System.arraycopy(body, from, data, 0, data.length);
                return data;
            }
            start = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** The session of the BSESSION cookie; a new one (sent with Set-Cookie) when there is none. */
    public Map<String, String> session() {
        synchronized (server.sessions) {
            String id = newSession != null ? newSession : cookie("BSESSION");
            Map<String, String> s = id == null ? null : server.sessions.get(id);
            if (s == null) {
                id = UUID.randomUUID().toString().replace("-", "");
                s = new HashMap<String, String>();
                server.sessions.put(id, s);
                newSession = id;
            }
            return s;
        }
    }

    /** A cookie of the Cookie header, or null. */
    public String cookie(String name) {
        String all = header("Cookie");
        if (all != null) {
            for (String part : all.split(";")) {
                int eq = part.indexOf('=');
                if (eq > 0 && part.substring(0, eq).trim().equals(name)) {
                    return part.substring(eq + 1).trim();
                }
            }
        }
        return null;
    }

    void send(String text) throws IOException {
        byte[] out = raw != null ? raw : text == null ? new byte[0] : text.getBytes("UTF-8");
        exchange.getResponseHeaders().add("Content-Type", contentType);
        if (newSession != null) {
            // The JDK server writes this header name as "Set-cookie" (it lower-cases all but the first letter).
            exchange.getResponseHeaders().add("Set-Cookie", "BSESSION=" + newSession + "; Path=/");
        }
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        if (out.length > 0) {
            exchange.getResponseBody().write(out);
        }
    }
}
