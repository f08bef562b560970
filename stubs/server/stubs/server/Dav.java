// Stand-in servers (see StubServer): the WebDAV file service (PROPFIND, SEARCH, GET, HEAD, PUT,
// DELETE, MOVE, MKCOL over a folder tree per user, under "/<email>/"), and the same tree kind for
// the calendar host under "/dav/cal/<email>/", whose top folders are calendars.
package stubs.server;

import java.io.IOException;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.server.Store.Account;

/**
 * Serves a WebDAV folder tree for each user, held in memory as Node objects with file data kept as
 * base64. The calendar host gets the same kind of tree, and its top folders are reported as CalDAV
 * calendar collections. handle checks the bearer token, strips the "dav/cal" prefix on the
 * calendar host, resolves the path below the user's folder with find, and then dispatches on the
 * method. PUT, MKCOL, DELETE and MOVE change the tree through parent, which answers 409 when the
 * holding folder is missing. Unlike WebDAV, PROPFIND here ignores the properties asked for in the
 * body and always returns one fixed set with 200. It also treats a missing Depth header or Depth
 * infinity as depth 1, so it lists only direct children. SEARCH ignores the scope and any
 * operators in the query: it takes only the first literal, strips a leading or trailing percent
 * sign, and matches the rest as a case-insensitive substring of names in every folder below.
 */
final class Dav {
    /** A folder (children, keys ending in "/") or a file (data as base64). */
    static final class Node {
        String name;
        boolean dir;
        String type;
        String data;
        long created;
        long modified;
        TreeMap<String, Node> children;

        static Node dir(String name) {
            Node n = new Node();
            n.name = name;
            n.dir = true;
            n.created = n.modified = System.currentTimeMillis();
            n.children = new TreeMap<>();
            return n;
        }

        static Node file(String name, String type, byte[] data) {
            Node n = new Node();
            n.name = name;
            n.type = type;
            n.data = Http.b64(data);
            n.created = n.modified = System.currentTimeMillis();
            return n;
        }

        void put(String key, Node child) {
            children.put(key, child);
            modified = System.currentTimeMillis();
        }

        long size() {
            return dir ? 0 : Http.unb64(data).length;
        }
    }

    private Dav() {
    }

    static long used(Node n) {
        long total = n.size();
        if (n.dir) for (Node c : n.children.values()) total += used(c);
        return total;
    }

    static String guessType(String name) {
        String t = URLConnection.guessContentTypeFromName(name);
        return t == null ? "application/octet-stream" : t;
    }

    /** calendar: the calendar host, whose user folders are under "/dav/cal/". */
    static void handle(Http r, Store s, boolean calendar) throws IOException {
        Account a = Login.user(r, s);
        List<String> p = new ArrayList<>(r.seg);
        if (calendar) {
            if (p.size() < 2 || !p.get(0).equals("dav") || !p.get(1).equals("cal")) throw Http.fail(404, "not a calendar path");
            p = p.subList(2, p.size());
        }
        String prefix = calendar ? "/dav/cal/" : "/";
        Node root = calendar ? a.calendars : a.files;
        if (p.isEmpty()) { // the service root lists the folders this user may open
            if (!r.method.equals("PROPFIND")) throw Http.fail(405, "the root only lists");
            StringBuilder out = new StringBuilder();
            response(out, prefix, "", Node.dir(""), a, true, false);
            response(out, prefix + Http.encode(a.email) + "/", a.email, root, a, true, false);
            multistatus(r, out);
            return;
        }
        if (!p.get(0).equalsIgnoreCase(a.email)) throw Http.fail(403, "not your files");
        List<String> rel = p.subList(1, p.size());
        Node node = find(root, rel);
        String href = prefix + Http.encode(a.email) + "/" + hrefOf(rel, node);
        switch (r.method) {
            case "PROPFIND": {
                if (node == null) throw Http.fail(404, "not found");
                StringBuilder out = new StringBuilder();
                response(out, href, rel.isEmpty() ? a.email : node.name, node, a, rel.isEmpty(), calendar && rel.size() == 1 && node.dir);
                if (node.dir && !"0".equals(r.header("Depth"))) {
                    for (Node c : node.children.values()) response(out, href + Http.encode(c.name) + (c.dir ? "/" : ""), c.name, c, a, false, calendar && rel.isEmpty() && c.dir);
                }
                multistatus(r, out);
                return;
            }
            case "SEARCH": {
                if (node == null || !node.dir) throw Http.fail(404, "not found");
                Matcher lit = Pattern.compile("<(?:\\w+:)?literal>(.*?)</(?:\\w+:)?literal>", Pattern.DOTALL).matcher(r.text());
                String text = lit.find() ? unescape(lit.group(1)).replaceAll("^%|%$", "").toLowerCase(Locale.ROOT) : "";
                StringBuilder out = new StringBuilder();
                search(out, href, node, text, a);
                multistatus(r, out);
                return;
            }
            case "GET":
            case "HEAD": {
                if (node == null) throw Http.fail(404, "not found");
                if (node.dir) throw Http.fail(405, "a folder has no content");
                r.ex.getResponseHeaders().set("ETag", etag(node));
                r.ex.getResponseHeaders().set("Last-Modified", rfc1123(node.modified));
                r.send(200, node.type, Http.unb64(node.data));
                return;
            }
            case "PUT": {
                Node parent = parent(root, rel);
                String name = rel.get(rel.size() - 1);
                if (node != null && node.dir) throw Http.fail(405, "a folder is there");
                long grows = r.body.length - (node == null ? 0 : node.size());
                if (a.mailBytes() + used(a.files) + used(a.calendars) + grows > a.quota) throw Http.fail(507, "over quota");
                String type = r.header("Content-Type");
                Node file = Node.file(name, type == null || type.startsWith("application/octet-stream") ? guessType(name) : type, r.body);
                if (node != null) file.created = node.created;
                parent.put(name, file);
                r.send(node == null ? 201 : 204, null, null);
                return;
            }
            case "MKCOL": {
                if (node != null) throw Http.fail(405, "already there");
                Node parent = parent(root, rel);
                String name = rel.get(rel.size() - 1);
                parent.put(name + "/", Node.dir(name));
                r.send(201, null, null);
                return;
            }
            case "DELETE": {
                if (node == null) throw Http.fail(404, "not found");
                if (rel.isEmpty()) throw Http.fail(403, "the user folder stays");
                parent(root, rel).children.remove(key(node));
                r.send(204, null, null);
                return;
            }
            case "MOVE": {
                if (node == null) throw Http.fail(404, "not found");
                if (rel.isEmpty()) throw Http.fail(403, "the user folder stays");
                List<String> dest = destination(r, calendar);
                if (dest.isEmpty() || !dest.get(0).equalsIgnoreCase(a.email)) throw Http.fail(403, "not your files");
                List<String> drel = dest.subList(1, dest.size());
                if (drel.isEmpty()) throw Http.fail(403, "the user folder stays");
                if (node.dir && String.join("/", drel).startsWith(String.join("/", rel) + "/")) throw Http.fail(403, "into itself");
                Node target = find(root, drel);
                if (target != null && "F".equalsIgnoreCase(r.header("Overwrite"))) throw Http.fail(412, "destination exists");
                Node dparent = parent(root, drel);
                parent(root, rel).children.remove(key(node));
                if (target != null) dparent.children.remove(key(target));
                node.name = drel.get(drel.size() - 1);
                node.modified = System.currentTimeMillis();
                dparent.put(key(node), node);
                r.send(target == null ? 201 : 204, null, null);
                return;
            }
            default:
                throw Http.fail(405, "method not allowed");
        }
    }

    private static Node find(Node root, List<String> rel) {
        Node n = root;
        for (String name : rel) {
            if (n == null || !n.dir) return null;
            Node next = n.children.get(name + "/");
            n = next != null ? next : n.children.get(name);
        }
        return n;
    }

    /** The folder that holds rel's last segment, or a 409 when there is none. */
    private static Node parent(Node root, List<String> rel) {
        if (rel.isEmpty()) throw Http.fail(405, "the user folder itself");
        Node p = find(root, rel.subList(0, rel.size() - 1));
        if (p == null || !p.dir) throw Http.fail(409, "the parent folder is missing");
        return p;
    }

    private static String key(Node n) {
        return n.dir ? n.name + "/" : n.name;
    }

    private static String hrefOf(List<String> rel, Node node) {
        StringBuilder b = new StringBuilder();
        for (String name : rel) b.append(Http.encode(name)).append('/');
        if (b.length() > 0 && (node == null || !node.dir)) b.setLength(b.length() - 1);
        return b.toString();
    }

    /** The Destination header's path below the user folder, with the host segment taken off. */
    private static List<String> destination(Http r, boolean calendar) {
        String dest = r.header("Destination");
        if (dest == null) throw Http.fail(400, "Destination is required");
        List<String> out = new ArrayList<>();
        for (String part : URI.create(dest).getRawPath().split("/")) if (!part.isEmpty()) out.add(Http.decode(part));
        if (!out.isEmpty() && out.get(0).equalsIgnoreCase(r.host)) out.remove(0);
        if (calendar) {
            if (out.size() < 2 || !out.get(0).equals("dav") || !out.get(1).equals("cal")) throw Http.fail(400, "bad Destination");
            out = out.subList(2, out.size());
        }
        return out;
    }

    private static void search(StringBuilder out, String href, Node dir, String text, Account a) {
        for (Node c : dir.children.values()) {
            String h = href + Http.encode(c.name) + (c.dir ? "/" : "");
            if (c.name.toLowerCase(Locale.ROOT).contains(text)) response(out, h, c.name, c, a, false, false);
            if (c.dir) search(out, h, c, text, a);
        }
    }

    /** calendar: a calendar collection (a folder in the calendar home), marked as CalDAV names it. */
    private static void response(StringBuilder out, String href, String name, Node n, Account a, boolean quota, boolean calendar) {
        out.append("<d:response><d:href>").append(href).append("</d:href><d:propstat><d:prop>");
        out.append("<d:displayname>").append(Http.encode(name)).append("</d:displayname>");
        out.append("<d:getlastmodified>").append(rfc1123(n.modified)).append("</d:getlastmodified>");
        out.append("<d:creationdate>").append(iso(n.created)).append("</d:creationdate>");
        if (n.dir) {
            out.append(calendar ? "<d:resourcetype><d:collection/><c:calendar/></d:resourcetype>" : "<d:resourcetype><d:collection/></d:resourcetype>");
        } else {
            out.append("<d:resourcetype/><d:getcontentlength>").append(n.size()).append("</d:getcontentlength>");
            out.append("<d:getcontenttype>").append(Http.esc(n.type)).append("</d:getcontenttype>");
            out.append("<d:getetag>").append(Http.esc(etag(n))).append("</d:getetag>");
        }
        if (quota) {
            long used = used(a.files);
            out.append("<d:quota-used-bytes>").append(used).append("</d:quota-used-bytes>");
            out.append("<d:quota-available-bytes>").append(Math.max(0, a.quota - used - a.mailBytes())).append("</d:quota-available-bytes>");
        }
        out.append("</d:prop><d:status>HTTP/1.1 200 OK</d:status></d:propstat></d:response>\n");
    }

    private static void multistatus(Http r, StringBuilder responses) throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<d:multistatus xmlns:d=\"DAV:\" xmlns:c=\"urn:ietf:params:xml:ns:caldav\">\n" + responses + "</d:multistatus>\n";
        r.send(207, "application/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static String etag(Node n) {
        return "\"" + Long.toHexString(n.modified) + "-" + n.size() + "\"";
    }

    private static String unescape(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
    }

    static String rfc1123(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(ms));
    }

    private static String iso(long ms) {
        return Mime.iso(ms) + "Z";
    }
}
