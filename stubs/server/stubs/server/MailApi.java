// Stand-in servers (see StubServer): the mail API (mailbox, folders, messages, search, send and
// drafts, spam, push tokens and blacklist; contacts are in Contacts). Every host the app names
// for it reaches this one store, with or without the "/v2" prefix.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import stubs.server.Store.Account;
import stubs.server.Store.Folder;
import stubs.server.Store.Msg;

/**
 * Routes each mail request by its path segments (after dropping a leading "v2") to handlers that
 * read and change the caller's folders, messages and device entries in the shared Store, and
 * answers with JSON built by the shape helpers at the end; a send delivers only to recipients that
 * have an account in the Store, and to Spam instead of Inbox when the recipient has blocked the
 * sender.
 */
final class MailApi {
    private static final Pattern REMOTE_IMG = Pattern.compile("(<img[^>]*\\s)src=(\"|')(https?:)", Pattern.CASE_INSENSITIVE);

    private MailApi() {
    }

    static void handle(Http r, Store s) throws IOException {
        List<String> p = new ArrayList<>(r.seg);
        if (!p.isEmpty() && p.get(0).equals("v2")) p.remove(0);
        Account a = Login.user(r, s);
        String first = p.isEmpty() ? "" : p.get(0);
        if (first.equals("contacts")) {
            Contacts.handle(r, s, a, p.subList(1, p.size()));
        } else if (first.equals("tokens")) {
            tokens(r, s, a, p.subList(1, p.size()));
        } else if (p.equals(List.of("message", "send")) && r.method.equals("POST")) {
            r.json(200, Http.obj("msguid", send(s, a, r.multipart())));
        } else if (first.equals("mailbox") && p.size() >= 3 && p.get(2).equals("info")) {
            long used = a.mailBytes() + Dav.used(a.files);
            r.json(200, Http.obj("email", a.email, "quota", Http.obj("used", used, "total", a.quota), "plus", false));
        } else if (first.equals("mailbox") && p.size() >= 3) {
            if (!p.get(1).equalsIgnoreCase(a.email)) throw Http.fail(403, "not your mailbox");
            if (p.get(2).equals("search") && r.method.equals("POST")) {
                r.json(200, advancedSearch(r, a));
            } else if (p.get(2).equals("folders")) {
                folders(r, s, a, p.subList(3, p.size()));
            } else {
                throw Http.fail(404, "unknown mailbox call");
            }
        } else {
            throw Http.fail(404, "unknown mail API call");
        }
    }

    private static void folders(Http r, Store s, Account a, List<String> p) throws IOException {
        if (p.isEmpty()) {
            JsonArray list = new JsonArray();
            for (Folder f : a.folders.values()) list.add(folderJson(r, s, a, f));
            r.json(200, list);
            return;
        }
        String name = p.get(0);
        Folder f = a.folder(name);
        String op = p.size() > 1 ? p.get(1) : "";
        if (p.size() == 1 && r.method.equals("PUT")) {
            JsonObject body = r.body.length == 0 ? null : r.jsonObject();
            if (body == null || !body.has("name")) {
                if (f != null) throw Http.fail(409, "folder exists");
                s.addFolder(a, name);
            } else {
                rename(a, f, body.get("name").getAsString());
            }
            r.json(200, new JsonObject());
            return;
        }
        if (f == null) throw Http.fail(404, "no such folder: " + name);
        if (p.size() == 1 && r.method.equals("GET")) {
            r.json(200, folderJson(r, s, a, f));
        } else if (p.size() == 1 && r.method.equals("DELETE")) {
            if (Store.SPECIAL.contains(f.fullname)) throw Http.fail(403, "a system folder cannot be deleted");
            a.folders.keySet().removeIf(k -> k.equals(f.fullname) || k.startsWith(f.fullname + "/"));
            r.json(200, new JsonObject());
        } else if (op.equals("_recent") && r.method.equals("DELETE")) {
            for (Msg m : f.msgs) m.recent = false;
            r.send(204, null, null);
        } else if (op.equals("purge") && r.method.equals("POST")) {
            for (Msg m : new ArrayList<>(f.msgs)) f.expunge(m);
            r.json(200, new JsonObject());
        } else if (op.equals("msguids") && r.method.equals("GET")) {
            r.json(200, Http.obj("msguids", f.msgs.stream().map(m -> m.uid).toArray(), "state", state(f)));
        } else if (op.equals("msguids") && r.method.equals("POST")) {
            List<Msg> found = new ArrayList<>();
            for (JsonElement e : r.jsonObject().getAsJsonArray("msguids")) {
                Msg m = f.msg(e.getAsLong());
                if (m != null) found.add(m);
            }
            r.json(200, listing(a, f, found, found.size()));
        } else if (op.equals("_qsync") && r.method.equals("GET")) {
            r.json(200, qsync(f, Long.parseLong(r.q("highestmodseq", "0")), Long.parseLong(r.q("uidvalidity", "0"))));
        } else if (op.equals("messages")) {
            messages(r, s, a, f, p.subList(2, p.size()));
        } else {
            throw Http.fail(404, "unknown folder call");
        }
    }

    private static void messages(Http r, Store s, Account a, Folder f, List<String> p) throws IOException {
        if (p.isEmpty()) {
            switch (r.method) {
                case "GET":
                    r.json(200, search(r, a, f));
                    return;
                case "PUT": {
                    JsonObject body = r.jsonObject();
                    JsonObject flag = body.getAsJsonObject("update").getAsJsonObject("flag");
                    String name = flag.get("flag").getAsString();
                    boolean set = flag.get("set").getAsBoolean();
                    for (Msg m : pick(f, body.get("msguids"))) {
                        if (m.flag(name, set)) f.touch(m);
                        if (set && name.equalsIgnoreCase("SEEN")) m.recent = false;
                    }
                    r.json(200, new JsonObject());
                    return;
                }
                case "DELETE": {
                    String list = r.body.length > 0 ? r.text() : r.q("msguids", "[]");
                    for (Msg m : pick(f, JsonParser.parseString(list))) f.expunge(m);
                    r.json(200, new JsonObject());
                    return;
                }
                case "POST":
                    r.json(200, Http.obj("msguid", saveDraft(s, a, f, r.multipart())));
                    return;
                default:
                    throw Http.fail(405, "method not allowed");
            }
        }
        if (p.get(0).equals("_move") && r.method.equals("POST")) {
            JsonObject body = r.jsonObject();
            Folder to = a.folder(body.get("toFolder").getAsString());
            if (to == null) throw Http.fail(404, "no such folder: " + body.get("toFolder").getAsString());
            for (Msg m : pick(f, body.get("msguids"))) move(f, to, m);
            r.json(200, new JsonObject());
            return;
        }
        Msg m = f.msg(Long.parseLong(p.get(0)));
        if (m == null) throw Http.fail(404, "no such message");
        String op = p.size() > 1 ? p.get(1) : "";
        if (p.size() == 1 && r.method.equals("GET")) {
            if ("false".equals(r.query.get("peek")) && m.flag("SEEN", true)) f.touch(m);
            r.json(200, message(a, f, m, r));
        } else if (op.equals("raw") && r.method.equals("GET")) {
            r.send(200, "message/rfc822", Mime.eml(m));
        } else if (op.equals("attachments") && p.size() == 3 && r.method.equals("GET")) {
            for (Store.Att att : m.atts) {
                if (String.valueOf(att.id).equals(p.get(2))) {
                    r.ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + att.name + "\"");
                    r.send(200, att.mime == null ? "application/octet-stream" : att.mime, Http.unb64(att.data));
                    return;
                }
            }
            throw Http.fail(404, "no such attachment");
        } else if (op.equals("report") && r.method.equals("POST")) {
            move(f, a.folder(Store.SPAM), m);
            r.json(200, new JsonObject());
        } else if (op.equals("blockSender") && r.method.equals("POST")) {
            for (Store.Addr from : m.from) a.blocked.add(from.address.toLowerCase(Locale.ROOT));
            move(f, a.folder(Store.SPAM), m);
            r.json(200, new JsonObject());
        } else if (op.equals("notSpam") && r.method.equals("POST")) {
            for (Store.Addr from : m.from) a.blocked.remove(from.address.toLowerCase(Locale.ROOT));
            move(f, a.folder(Store.INBOX), m);
            r.json(200, new JsonObject());
        } else {
            throw Http.fail(404, "unknown message call");
        }
    }

    private static void tokens(Http r, Store s, Account a, List<String> p) throws IOException {
        if (p.isEmpty() && r.method.equals("POST")) {
            JsonObject b = r.jsonObject();
            Store.Device d = s.devices.computeIfAbsent(b.get("deviceId").getAsString(), k -> new Store.Device());
            d.token = b.get("token").getAsString();
            d.provider = b.has("provider") ? b.getAsJsonObject("provider").get("name").getAsString() : "GOOGLE";
            d.deviceName = b.has("deviceName") ? b.get("deviceName").getAsString() : "";
            d.appVersionCode = b.has("appVersionCode") ? b.get("appVersionCode").getAsInt() : 0;
            d.users.clear();
            for (JsonElement u : b.getAsJsonArray("users")) d.users.add(u.getAsString());
            r.json(200, new JsonObject());
        } else if (p.size() == 2 && p.get(0).equals("deviceid") && r.method.equals("DELETE")) {
            s.devices.remove(p.get(1));
            r.json(200, new JsonObject());
        } else if (p.size() >= 3 && p.get(0).equals("blacklist") && p.get(1).equals("devices")) {
            Store.Device d = s.devices.computeIfAbsent(p.get(2), k -> new Store.Device());
            Set<String> off = d.blacklist.computeIfAbsent(a.email, k -> new LinkedHashSet<>());
            if (p.size() == 3 && r.method.equals("GET")) {
                Map<String, JsonObject> folders = new LinkedHashMap<>();
                for (String name : off) folders.put(name, Http.obj("fullname", name, "name", shortName(name)));
                r.json(200, Http.obj("email", a.email, "deviceId", p.get(2), "folders", folders));
                return;
            } else if (p.size() == 3 && r.method.equals("POST")) {
                off.add(r.jsonObject().get("folder").getAsString());
            } else if (p.size() == 3 && r.method.equals("DELETE")) {
                off.clear();
            } else if (p.size() == 4 && r.method.equals("DELETE")) {
                off.remove(p.get(3));
            } else {
                throw Http.fail(404, "unknown blacklist call");
            }
            r.json(200, new JsonObject());
        } else {
            throw Http.fail(404, "unknown tokens call");
        }
    }

    // ---- mailbox rules

    private static void rename(Account a, Folder f, String to) {
        if (f == null) throw Http.fail(404, "no such folder");
        if (Store.SPECIAL.contains(f.fullname)) throw Http.fail(403, "a system folder cannot be renamed");
        if (a.folder(to) != null) throw Http.fail(409, "folder exists");
        String from = f.fullname;
        Map<String, Folder> renamed = new LinkedHashMap<>();
        for (Map.Entry<String, Folder> e : a.folders.entrySet()) {
            String k = e.getKey();
            if (k.equals(from) || k.startsWith(from + "/")) k = to + k.substring(from.length());
            e.getValue().fullname = k;
            renamed.put(k, e.getValue());
        }
        a.folders = renamed;
    }

    static void move(Folder from, Folder to, Msg m) {
        if (from == to) return;
        Msg copy = m.copy();
        from.expunge(m);
        to.add(copy);
    }

    /** A message, with the flags of a new one, to each recipient of the store, and to Sent. */
    static long send(Store s, Account a, List<Http.Part> parts) {
        Msg m = compose(a, parts);
        if (m.to.isEmpty() && m.cc.isEmpty() && m.bcc.isEmpty()) throw Http.fail(400, "no recipients");
        List<Store.Addr> all = new ArrayList<>(m.to);
        all.addAll(m.cc);
        all.addAll(m.bcc);
        Set<Account> delivered = new LinkedHashSet<>();
        for (Store.Addr rcpt : all) {
            Account to = s.account(rcpt.address);
            if (to == null || !delivered.add(to)) continue;
            Msg copy = m.copy();
            copy.bcc.clear();
            copy.recent = true;
            boolean blocked = m.from.stream().anyMatch(x -> to.blocked.contains(x.address.toLowerCase(Locale.ROOT)));
            to.folder(blocked ? Store.SPAM : Store.INBOX).add(copy);
        }
        Msg sent = m.copy();
        sent.flags.add("SEEN");
        a.folder(Store.SENT).add(sent);
        String refFolder = field(parts, "ref-message.folder");
        Folder ref = refFolder == null ? null : a.folder(refFolder);
        Msg orig = ref == null ? null : ref.msg(parseLong(field(parts, "ref-message.msguid")));
        if (orig != null && ref.fullname.equals(Store.DRAFT)) {
            ref.expunge(orig);
        } else if (orig != null) {
            String flag = field(parts, "flag");
            if (flag != null && !flag.isEmpty() && orig.flag(flag, true)) ref.touch(orig);
        }
        return sent.uid;
    }

    static long saveDraft(Store s, Account a, Folder f, List<Http.Part> parts) {
        Msg m = compose(a, parts);
        m.flags.add("SEEN");
        String refFolder = field(parts, "ref-message.folder");
        if (f.fullname.equals(refFolder)) {
            Msg old = f.msg(parseLong(field(parts, "ref-message.msguid")));
            if (old != null) f.expunge(old);
        }
        f.add(m);
        return m.uid;
    }

    /** A message from the multipart form of a send or a draft. */
    private static Msg compose(Account a, List<Http.Part> parts) {
        Msg m = new Msg();
        String from = field(parts, "email-from");
        m.from.add(new Store.Addr(from == null || from.isEmpty() ? a.email : from,
            field(parts, "personal-from") != null ? field(parts, "personal-from") : a.forename + " " + a.surname));
        m.subject = field(parts, "subject") == null ? "" : field(parts, "subject");
        m.text = field(parts, "message") == null ? "" : field(parts, "message");
        m.texttype = field(parts, "texttype") == null ? "HTML" : field(parts, "texttype");
        m.date = m.received = System.currentTimeMillis();
        m.messageId = "<" + Long.toHexString(m.date) + "." + a.id + "@mail.example>";
        Msg orig = null;
        Folder ref = field(parts, "ref-message.folder") == null ? null : a.folder(field(parts, "ref-message.folder"));
        if (ref != null) orig = ref.msg(parseLong(field(parts, "ref-message.msguid")));
        if (orig != null && orig.messageId != null) {
            m.references.addAll(orig.references);
            m.references.add(orig.messageId);
        }
        int nextId = 1;
        for (Http.Part part : parts) {
            if (part.name == null) continue;
            if (part.name.matches("to\\[\\d+]")) m.to.add(Store.Addr.parse(part.text()));
            else if (part.name.matches("cc\\[\\d+]")) m.cc.add(Store.Addr.parse(part.text()));
            else if (part.name.matches("bcc\\[\\d+]")) m.bcc.add(Store.Addr.parse(part.text()));
            else if (part.name.startsWith("ref-message.attachment-refs[") && orig != null) {
                for (Store.Att att : orig.atts) {
                    if (String.valueOf(att.id).equals(part.text().trim())) {
                        Store.Att copy = Http.GSON.fromJson(Http.GSON.toJson(att), Store.Att.class);
                        copy.id = nextId++;
                        m.atts.add(copy);
                    }
                }
            }
        }
        for (Http.Part part : parts) {
            if (part.filename == null) continue;
            Store.Att att = new Store.Att();
            att.id = nextId++;
            att.name = part.filename;
            att.mime = part.type == null || part.type.equals("application/octet-stream") ? Dav.guessType(part.filename) : part.type;
            att.data = Http.b64(part.data);
            m.atts.add(att);
        }
        return m;
    }

    private static String field(List<Http.Part> parts, String name) {
        for (Http.Part p : parts) if (name.equals(p.name) && p.filename == null) return p.text();
        return null;
    }

    private static long parseLong(String s) {
        try {
            return s == null ? -1 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static List<Msg> pick(Folder f, JsonElement uids) {
        List<Msg> out = new ArrayList<>();
        if (uids == null || !uids.isJsonArray()) throw Http.fail(400, "msguids must be a list");
        for (JsonElement e : uids.getAsJsonArray()) {
            Msg m = f.msg(e.getAsLong());
            if (m != null) out.add(m);
        }
        return out;
    }

    private static JsonObject qsync(Folder f, long since, long uidvalidity) {
        JsonObject delta = new JsonObject();
        JsonArray changes = new JsonArray();
        if (uidvalidity == f.uidvalidity) {
            List<Long> gone = new ArrayList<>();
            for (long[] v : f.vanished) if (v[1] > since) gone.add(v[0]);
            if (!gone.isEmpty()) delta.add("vanished", Http.obj("msguids", gone));
            for (Msg m : f.msgs) if (m.modseq > since) changes.add(Http.obj("msguid", m.uid, "flags", m.flags));
        }
        delta.add("flagChanges", changes);
        return Http.obj("delta", delta, "state", state(f));
    }

    // ---- search

    /** GET .../messages?limit=&offset=&query={"searchTerms":[..],"sortTerms":[..]} */
    private static JsonObject search(Http r, Account a, Folder f) {
        Predicate<Msg> match = m -> true;
        boolean reverse = false;
        String q = r.query.get("query");
        if (q != null && !q.isEmpty()) {
            JsonObject query;
            try {
                query = JsonParser.parseString(q).getAsJsonObject();
            } catch (RuntimeException e) {
                throw Http.fail(412, "malformed query");
            }
            List<String> terms = new ArrayList<>();
            if (query.has("searchTerms")) for (JsonElement t : query.getAsJsonArray("searchTerms")) terms.add(t.getAsString());
            int[] at = {0};
            Predicate<Msg> all = m -> true;
            while (at[0] < terms.size()) all = all.and(term(terms, at));
            match = all;
            if (query.has("sortTerms")) reverse = query.getAsJsonArray("sortTerms").toString().contains("REVERSE");
        }
        List<Msg> hits = new ArrayList<>();
        for (Msg m : f.msgs) if (match.test(m)) hits.add(m);
        hits.sort(Comparator.comparingLong((Msg m) -> m.received).thenComparingLong(m -> m.uid));
        if (reverse) java.util.Collections.reverse(hits);
        return listing(a, f, page(hits, r), hits.size());
    }

    /** One IMAP-style search key from terms[at], moving at past it. */
    private static Predicate<Msg> term(List<String> terms, int[] at) {
        if (at[0] >= terms.size()) throw Http.fail(412, "incomplete query");
        String t = terms.get(at[0]++).toUpperCase(Locale.ROOT);
        switch (t) {
            case "ALL":
                return m -> true;
            case "UNDELETED":
                return m -> !m.has("DELETED");
            case "SEEN":
            case "UNSEEN":
            case "FLAGGED":
            case "UNFLAGGED":
            case "ANSWERED": {
                boolean neg = t.startsWith("UN");
                String flag = neg ? t.substring(2) : t;
                return m -> m.has(flag) != neg;
            }
            case "OR": {
                Predicate<Msg> x = term(terms, at);
                Predicate<Msg> y = term(terms, at);
                return x.or(y);
            }
            case "NOT":
                return term(terms, at).negate();
            case "KEYWORD": {
                String kw = arg(terms, at);
                return m -> m.has(kw) || (kw.equalsIgnoreCase("$ay") && !m.atts.isEmpty());
            }
            case "FROM":
            case "TO":
            case "CC":
            case "SUBJECT":
            case "TEXT": {
                String v = arg(terms, at).toLowerCase(Locale.ROOT);
                return m -> {
                    String hay = t.equals("FROM") ? Mime.addresses(m.from) : t.equals("TO") ? Mime.addresses(m.to)
                        : t.equals("CC") ? Mime.addresses(m.cc) : t.equals("SUBJECT") ? m.subject : m.subject + " " + m.text;
                    return hay.toLowerCase(Locale.ROOT).contains(v);
                };
            }
            default:
                throw Http.fail(412, "unknown search key " + t);
        }
    }

    private static String arg(List<String> terms, int[] at) {
        if (at[0] >= terms.size()) throw Http.fail(412, "incomplete query");
        return terms.get(at[0]++);
    }

    /** POST /mailbox/{u}/search: a label, important, subject, from or to, over some folders. */
    private static JsonObject advancedSearch(Http r, Account a) {
        JsonObject b = r.jsonObject();
        List<Folder> scope = new ArrayList<>();
        JsonArray names = b.has("folders") ? b.getAsJsonArray("folders") : new JsonArray();
        for (JsonElement n : names) {
            if (n.getAsString().equals("ALL")) scope.addAll(a.folders.values());
            else if (a.folder(n.getAsString()) != null) scope.add(a.folder(n.getAsString()));
        }
        if (names.isEmpty()) scope.addAll(a.folders.values());
        Predicate<Msg> match = m -> true;
        if (b.has("label") && !b.get("label").isJsonNull()) {
            String label = b.get("label").getAsString();
            match = match.and(m -> m.has(label) || m.has("$" + label));
        }
        if (b.has("important") && b.get("important").getAsBoolean()) match = match.and(m -> m.has("FLAGGED"));
        for (String field : List.of("subject", "from", "to")) {
            if (!b.has(field) || b.get(field).isJsonNull()) continue;
            String v = b.get(field).getAsString().toLowerCase(Locale.ROOT);
            match = match.and(m -> (field.equals("subject") ? m.subject
                : Mime.addresses(field.equals("from") ? m.from : m.to)).toLowerCase(Locale.ROOT).contains(v));
        }
        List<Object[]> hits = new ArrayList<>();
        for (Folder f : new LinkedHashSet<>(scope)) for (Msg m : f.msgs) if (match.test(m)) hits.add(new Object[] {f, m});
        hits.sort(Comparator.comparingLong((Object[] h) -> ((Msg) h[1]).received).reversed());
        List<Object[]> shown = page(hits, r, b);
        JsonArray list = new JsonArray();
        for (Object[] h : shown) list.add(envelope(a, (Folder) h[0], (Msg) h[1]));
        return Http.obj("messages", list, "totalQueryMessages", hits.size(), "items", shown.size());
    }

    private static <T> List<T> page(List<T> all, Http r, JsonObject... body) {
        int limit = Integer.parseInt(r.q("limit", body.length > 0 && body[0].has("limit") ? body[0].get("limit").getAsString() : "50"));
        int offset = Integer.parseInt(r.q("offset", body.length > 0 && body[0].has("offset") ? body[0].get("offset").getAsString() : "0"));
        int from = Math.min(offset, all.size());
        return all.subList(from, Math.min(all.size(), from + limit));
    }

    // ---- JSON shapes

    private static JsonObject state(Folder f) {
        return Http.obj("highestmodseq", f.modseq, "uidvalidity", f.uidvalidity);
    }

    static String shortName(String fullname) {
        int slash = fullname.lastIndexOf('/');
        return slash < 0 ? fullname : fullname.substring(slash + 1);
    }

    private static JsonObject folderJson(Http r, Store s, Account a, Folder f) {
        String device = r.header("X-Client-Id");
        Store.Device d = device == null ? null : s.devices.get(device);
        boolean push = d == null || !d.blacklist.getOrDefault(a.email, Set.of()).contains(f.fullname);
        return Http.obj("fullname", f.fullname, "account", a.email, "name", shortName(f.fullname), "unread", f.unread(),
            "recent", f.recent(), "total", f.msgs.size(), "isSpecial", Store.SPECIAL.contains(f.fullname),
            "state", state(f), "push_enabled", push);
    }

    private static JsonObject listing(Account a, Folder f, List<Msg> shown, int matched) {
        JsonArray list = new JsonArray();
        for (Msg m : shown) list.add(envelope(a, f, m));
        return Http.obj("messages", list, "recent", f.recent(), "unread", f.unread(), "totalMessages", f.msgs.size(),
            "state", state(f), "totalQueryMessages", matched, "items", shown.size());
    }

    private static JsonObject envelope(Account a, Folder f, Msg m) {
        JsonObject o = Http.obj("msgno", f.msgs.indexOf(m) + 1, "msguid", m.uid, "account", a.email,
            "from", m.from, "to", m.to, "replyTo", m.replyTo, "cc", m.cc, "bcc", m.bcc, "subject", m.subject,
            "date", Mime.rfc2822(m.date), "datetime", Mime.rfc2822(m.date), "recievedDate", Mime.rfc2822(m.received),
            "recievedDateTime", Mime.iso(m.received), "size", m.size(), "flags", m.flags, "folder", f.fullname,
            "hasAttachments", !m.atts.isEmpty(), "hasBlockedImages", REMOTE_IMG.matcher(m.text).find(),
            "hasReferences", !m.references.isEmpty(), "readReceipt", false, "internalEmail", internal(a, m),
            "messageId", m.messageId == null ? "" : m.messageId, "references", m.references);
        dropNullNames(o);
        return o;
    }

    /** GET .../messages/{uid}?txttype=&peek=&remote_images=&maxlen= */
    private static JsonObject message(Account a, Folder f, Msg m, Http r) {
        String text = m.text;
        boolean html = !"PLAIN".equalsIgnoreCase(m.texttype);
        if ("plain".equalsIgnoreCase(r.q("txttype", "html")) && html) {
            text = text.replaceAll("(?i)<br\\s*/?>|</p>", "\n").replaceAll("<[^>]+>", "");
            html = false;
        }
        // The text keeps its remote images: the app's WebView loads them only once they are asked for.
        boolean blocked = html && !"true".equals(r.q("remote_images", "false")) && REMOTE_IMG.matcher(text).find();
        long maxlen = Long.parseLong(r.q("maxlen", "0"));
        boolean stripped = maxlen > 0 && text.length() > maxlen;
        if (stripped) text = text.substring(0, (int) maxlen);
        JsonArray atts = new JsonArray();
        for (Store.Att att : m.atts) {
            atts.add(Http.obj("name", att.name, "size", att.size(), "mime", att.mime, "id", att.id,
                "href", "/mailbox/" + Http.encode(a.email) + "/folders/" + Http.encode(f.fullname) + "/messages/" + m.uid
                    + "/attachments/" + att.id));
        }
        boolean fromBlocked = m.from.stream().anyMatch(x -> a.blocked.contains(x.address.toLowerCase(Locale.ROOT)));
        JsonObject o = Http.obj("msgno", f.msgs.indexOf(m) + 1, "msguid", m.uid, "from", m.from, "to", m.to,
            "replyTo", m.replyTo, "cc", m.cc, "bcc", m.bcc, "attachments", atts, "emls", List.of(), "subject", m.subject,
            "date", m.date, "datetime", m.date, "receivedDate", m.received, "receivedDateTime", m.received, "size", m.size(),
            "flags", m.flags, "folder", f.fullname, "hasAttachments", !m.atts.isEmpty(), "hasHtml", html, "hasPlain", !html,
            "hasUnsubscribe", false, "messageText", text, "hasBlockedImages", blocked, "texttype", html ? "HTML" : "PLAIN",
            "strippedMessageText", stripped, "hasReferences", !m.references.isEmpty(), "readReceipt", false,
            "attributes", fromBlocked ? List.of("blacklisted") : List.of(), "internalEmail", internal(a, m),
            "messageId", m.messageId, "references", m.references, "authFail", false);
        dropNullNames(o);
        return o;
    }

    private static boolean internal(Account a, Msg m) {
        return m.from.stream().anyMatch(x -> x.address.toLowerCase(Locale.ROOT).endsWith("@" + a.email.substring(a.email.indexOf('@') + 1)));
    }

    /** Addresses without a display name carry no "personal" key. */
    private static void dropNullNames(JsonObject o) {
        for (String k : List.of("from", "to", "replyTo", "cc", "bcc")) {
            for (JsonElement e : o.getAsJsonArray(k)) {
                JsonObject addr = e.getAsJsonObject();
                if (addr.has("personal") && addr.get("personal").isJsonNull()) addr.remove("personal");
            }
        }
        if (o.has("messageId") && o.get("messageId").isJsonNull()) o.remove("messageId");
    }
}
