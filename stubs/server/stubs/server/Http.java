// Stand-in servers (see StubServer): one request as the handlers read it, and the replies they
// send. JDK only (com.sun.net.httpserver), with gson for JSON.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Http {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** A reply status with a body; thrown by a handler to answer early. */
    static final class Reply extends RuntimeException {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            super(null, null, false, false);
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** One uploaded part of a multipart/form-data body. */
    static final class Part {
        String name;
        String filename;
        String type;
        byte[] data;

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    final HttpExchange ex;
    final String method;
    final String host;
    /** The path after the host segment, each segment percent-decoded ("INBOX%2Fsent" is one). */
    final List<String> seg;
    final Map<String, String> query = new LinkedHashMap<>();
    final byte[] body;

    Http(HttpExchange ex) throws IOException {
        this.ex = ex;
        this.method = ex.getRequestMethod().toUpperCase();
        List<String> raw = new ArrayList<>(Arrays.asList(ex.getRequestURI().getRawPath().split("/")));
        raw.removeIf(String::isEmpty);
        this.host = raw.isEmpty() ? "" : decode(raw.remove(0)).toLowerCase();
        this.seg = new ArrayList<>();
        for (String s : raw) seg.add(decode(s));
        parseForm(ex.getRequestURI().getRawQuery(), query);
        this.body = ex.getRequestBody().readAllBytes();
    }

    String header(String name) {
        return ex.getRequestHeaders().getFirst(name);
    }

    String q(String name, String fallback) {
        String v = query.get(name);
        return v == null ? fallback : v;
    }

    /** The address the client used for this server, for links in replies: "http://host:port/". */
    String base() {
        String h = header("Host");
        return "http://" + (h == null ? "127.0.0.1" : h) + "/";
    }

    String text() {
        return new String(body, StandardCharsets.UTF_8);
    }

    JsonElement json() {
        try {
            return body.length == 0 ? new JsonObject() : JsonParser.parseString(text());
        } catch (RuntimeException e) {
            throw fail(400, "malformed JSON");
        }
    }

    JsonObject jsonObject() {
        JsonElement e = json();
        if (!e.isJsonObject()) throw fail(400, "a JSON object is expected");
        return e.getAsJsonObject();
    }

    Map<String, String> form() {
        Map<String, String> m = new LinkedHashMap<>();
        parseForm(text(), m);
        return m;
    }

    /** The parts of a multipart/form-data body, in order. */
    List<Part> multipart() {
        String ct = header("Content-Type");
        Matcher bm = ct == null ? null : Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct);
        if (bm == null || !bm.find()) throw fail(400, "multipart/form-data is expected");
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        List<Part> parts = new ArrayList<>();
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the boundary
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, headEnd);
            if (headEnd < 0 || next < 0) break;
            Part p = new Part();
            for (String line : new String(body, start, headEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    Matcher n = Pattern.compile("[; ]name=(?:\"([^\"]*)\"|([^;\\s]*))").matcher(line);
                    if (n.find() && p.name == null) p.name = n.group(1) != null ? n.group(1) : n.group(2);
                    Matcher f = Pattern.compile("filename=\"([^\"]*)\"").matcher(line);
                    if (f.find()) p.filename = f.group(1);
                } else if (lower.startsWith("content-type:")) {
                    p.type = line.substring(13).trim();
                }
            }
            p.data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            parts.add(p);
            pos = next;
        }
        return parts;
    }

    static Reply fail(int status, String error) {
        JsonObject o = new JsonObject();
        o.addProperty("code", status);
        o.addProperty("error", error);
        return new Reply(status, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    void send(int status, String type, byte[] data) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        boolean noBody = data == null || method.equals("HEAD") || status == 204;
        ex.sendResponseHeaders(status, noBody ? -1 : data.length);
        if (!noBody) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        }
        ex.close();
    }

    void json(int status, Object value) throws IOException {
        String s = value instanceof JsonElement ? GSON.toJson((JsonElement) value) : GSON.toJson(value);
        send(status, "application/json; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    void html(int status, String page) throws IOException {
        send(status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    void redirect(String location) throws IOException {
        ex.getResponseHeaders().set("Location", location);
        send(302, null, null);
    }

    /** A JSON object from name/value pairs; values go through gson. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    static JsonArray arr(Iterable<?> items) {
        JsonArray a = new JsonArray();
        for (Object i : items) a.add(i instanceof JsonElement ? (JsonElement) i : GSON.toJsonTree(i));
        return a;
    }

    /** Percent-decoding of a path segment; unlike form decoding, '+' stays '+'. */
    static String decode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
    }

    static String b64(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    static byte[] unb64(String s) {
        return s == null ? new byte[0] : Base64.getMimeDecoder().decode(s);
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static byte[] concat(byte[]... chunks) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] c : chunks) out.writeBytes(c);
        return out.toByteArray();
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        if (from < 0) return -1;
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }
}
