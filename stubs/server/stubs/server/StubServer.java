// Stand-in for the servers the app talks to, which can't be had here: the mail API (mailbox,
// messages, send, contacts, push tokens), the login service (OAuth, user data, prefs, labels,
// identities), the WebDAV file service and the calendar DAV host, and plain stand-ins for ads,
// purchase (answers unpaid), the news page and the link proxy.
//
// One HTTP server on 127.0.0.1. Every https://<host>/<path> the app names is served here as
// http://127.0.0.1:<port>/<host>/<path>: the first path segment picks the service, and hosts that
// name the same service share one store. State is kept in memory, and in <dataDir>/state.json when
// a data folder is given. Start: java stubs.server.StubServer <port> [dataDir]
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer implements AutoCloseable {
    private static final Map<String, String> HOSTS = Map.ofEntries(
        Map.entry("api.mailservice.example", "mail"),
        Map.entry("mapi.mailservice.example", "mail"),
        Map.entry("api.mailhost.example", "mail"),
        Map.entry("mapi.mailhost.example", "mail"),
        Map.entry("api.mail-service.example", "mail"),
        Map.entry("api.example", "mail"),
        Map.entry("mapi.mail.example", "mail"),
        Map.entry("login.mailservice.example", "login"),
        Map.entry("login.mailhost.example", "login"),
        Map.entry("login.inbox.lv", "login"),
        Map.entry("webdav.inbox.lv", "dav"),
        Map.entry("webdav.mailservice.example", "dav"),
        Map.entry("calendar.mailservice.example", "caldav"),
        Map.entry("calendar.mailhost.example", "caldav"),
        Map.entry("ads.example", "ads"),
        Map.entry("banners.adservice.example", "ads"),
        Map.entry("b.adnetwork.example", "ads"),
        Map.entry("ads.bannerhost.example", "ads"),
        Map.entry("purchase.mailservice.example", "purchase"),
        Map.entry("purchase.webmail.example", "purchase"),
        Map.entry("purchase.provider.example", "purchase"),
        Map.entry("news.mailportal.example", "news"),
        Map.entry("news.mailservice.example", "news"),
        Map.entry("mail.example", "proxy"),
        Map.entry("mail.provider.example", "proxy"),
        Map.entry("email.mailservice.example", "proxy"));

    private final HttpServer server;
    private final ExecutorService pool = Executors.newFixedThreadPool(8);
    private final Path dataDir;
    private final Store store;

    /** Serves on 127.0.0.1:port (0 = any free port); dataDir may be null for memory only. */
    public StubServer(int port, Path dataDir) throws IOException {
        this.dataDir = dataDir;
        this.store = dataDir == null ? Store.seed() : Store.load(dataDir);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(pool);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** What the app's https://<host>/ becomes: http://127.0.0.1:<port>/<host>/ */
    public String url(String host) {
        return "http://127.0.0.1:" + port() + "/" + host + "/";
    }

    @Override
    public void close() {
        server.stop(0);
        pool.shutdownNow();
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            Http r = new Http(ex);
            synchronized (store) {
                try {
                    dispatch(r);
                } finally {
                    if (dataDir != null && !r.method.equals("GET") && !r.method.equals("HEAD") && !r.method.equals("PROPFIND")) {
                        store.save(dataDir);
                    }
                }
            }
        } catch (Http.Reply reply) {
            send(ex, reply.status, reply.type, reply.body);
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void dispatch(Http r) throws IOException {
        String service = HOSTS.get(r.host);
        if (service == null) throw Http.fail(404, "no stand-in for host " + r.host);
        switch (service) {
            case "mail":
                MailApi.handle(r, store);
                break;
            case "login":
                Login.handle(r, store);
                break;
            case "dav":
                Dav.handle(r, store, false);
                break;
            case "caldav":
                Dav.handle(r, store, true);
                break;
            case "ads":
                Pages.ads(r, store);
                break;
            case "purchase":
                Pages.purchase(r);
                break;
            case "news":
                Pages.news(r);
                break;
            default:
                Pages.linkProxy(r);
                break;
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean noBody = ex.getRequestMethod().equalsIgnoreCase("HEAD");
        ex.sendResponseHeaders(status, noBody ? -1 : body.length);
        if (!noBody) ex.getResponseBody().write(body);
        ex.close();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        Path dir = args.length > 1 ? Path.of(args[1]) : null;
        StubServer s = new StubServer(port, dir);
        System.out.println("Stand-in servers on http://127.0.0.1:" + s.port() + "/<host>/ "
            + (dir == null ? "(memory only)" : "(state in " + dir.toAbsolutePath() + ")"));
        System.out.println("Accounts: anna@mail.example / anna123, berzs@mail.example / berzs123");
    }
}
