// Stand-in servers (see StubServer): the login service. OAuth 2 authorize page (an HTML form that
// redirects with a code and the caller's state), sign-up, the token endpoint (authorization_code
// and refresh_token grants), logout, account deletion, user data and avatar, prefs (quota),
// labels, identities and signatures.
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import stubs.server.Store.Account;

/**
 * Serves sign-in and sign-up pages, the OAuth 2 token endpoint and account calls, all from the
 * in-memory Store. authorize stores a one-use code in s.codes once a session cookie or a correct
 * password identifies the user, then redirects with that code. token turns the code, or a refresh
 * token, into a one-hour access token in s.access. Every other call goes through user, which
 * resolves a bearer token to its account.
 */
final class Login {
    static final String DOMAIN = "mail.example";
    static final int TOKEN_SECONDS = 3600;

    private Login() {
    }

    /** The account a bearer token (header or access_token parameter) belongs to, or a 401. */
    static Account user(Http r, Store s) {
        String auth = r.header("Authorization");
        String token = auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7) ? auth.substring(7).trim() : r.query.get("access_token");
        Store.Token t = token == null ? null : s.access.get(token);
        Account a = t == null || t.expires < System.currentTimeMillis() ? null : s.account(t.email);
        if (a == null) throw Http.fail(401, "invalid_token");
        return a;
    }

    static void handle(Http r, Store s) throws IOException {
        String path = String.join("/", r.seg);
        switch (path) {
            case "oauth2/authorize":
                authorize(r, s);
                return;
            case "oauth2/authorized":
                r.html(200, page("Signed in", "<p>You are signed in. Returning to the app…</p>"));
                return;
            case "oauth2/signup":
                signUp(r, s);
                return;
            case "oauth2/token":
                token(r, s);
                return;
            default:
                break;
        }
        if (r.seg.size() == 5 && path.startsWith("api/pub/user/avatar/") && r.method.equals("GET")) {
            Account owner = null;
            for (Account x : s.accounts.values()) if (String.valueOf(x.id).equals(r.seg.get(4))) owner = x;
            if (owner == null || owner.avatar == null) throw Http.fail(404, "no avatar");
            r.send(200, "image/jpeg", Http.unb64(owner.avatar));
            return;
        }
        Account a = user(r, s);
        if (path.equals("api/pub/user/logout") && r.method.equals("GET")) {
            String token = r.header("Authorization") != null ? r.header("Authorization").substring(7).trim() : r.query.get("access_token");
            revoke(s, s.access.get(token).refresh);
            s.access.remove(token);
            r.json(200, new JsonObject());
        } else if (path.equals("api/pub/user/unsubscribe") && r.method.equals("DELETE")) {
            s.accounts.remove(a.email);
            s.access.values().removeIf(t -> t.email.equals(a.email));
            s.refresh.values().removeIf(e -> e.equals(a.email));
            s.sessions.values().removeIf(e -> e.equals(a.email));
            for (Store.Device d : s.devices.values()) {
                d.users.removeIf(u -> u.equalsIgnoreCase(a.email));
                d.blacklist.remove(a.email);
            }
            r.json(200, new JsonObject());
        } else if (path.equals("api/pub/user/data") && r.method.equals("GET")) {
            r.json(200, userData(r, a));
        } else if (path.equals("api/pub/user/avatar") && r.method.equals("PUT")) {
            JsonElement image = r.jsonObject().get("image");
            if (image == null || Http.unb64(image.getAsString()).length == 0) throw Http.fail(400, "image is required");
            a.avatar = image.getAsString();
            a.updated = System.currentTimeMillis();
            r.json(200, new JsonObject());
        } else if (path.equals("api/pub/user/identities") && r.method.equals("GET")) {
            r.json(200, Http.obj("default_identity", 0, "identities", List.of(identity(a))));
        } else if (path.equals("api/1/user/identity/identity") && r.method.equals("GET")) {
            r.json(200, identity(a));
        } else if (path.startsWith("api/pub/user/signatures/") && r.method.equals("GET")) {
            if (!r.seg.get(4).equals("1")) throw Http.fail(404, "no such signature");
            r.json(200, Http.obj("id", 1, "name", "Default", "signature", a.signature));
        } else if (path.equals("prefs/v1/prefs") && r.method.equals("GET")) {
            r.json(200, Http.obj("Status", 200, "Result", Http.obj("quota", a.quota, "quota_used_email", a.mailBytes(),
                "quota_used_files", Dav.used(a.files), "quota_used_foto", 0)));
        } else if (path.startsWith("prefs/v1/labels")) {
            labels(r, a);
        } else {
            throw Http.fail(404, "unknown login service call");
        }
    }

    private static void authorize(Http r, Store s) throws IOException {
        String state = r.q("state", "");
        Map<String, String> in = r.method.equals("POST") ? r.form() : r.query;
        String email = sessionUser(r, s);
        String error = "";
        if (r.method.equals("POST")) {
            Account a = s.account(qualify(in.getOrDefault("username", "")));
            if (a != null && a.password.equals(in.get("password"))) {
                email = a.email;
            } else {
                error = "<p class=error>Wrong user name or password.</p>";
            }
            state = in.getOrDefault("state", state);
        }
        if (email != null && s.account(email) != null) {
            String code = s.newId("k");
            s.codes.put(code, email);
            String target = in.get("redirect_uri") != null ? in.get("redirect_uri") : r.base() + r.host + "/oauth2/authorized";
            r.redirect(target + (target.contains("?") ? "&" : "?") + "state=" + Http.encode(state) + "&code=" + code);
            return;
        }
        StringBuilder hidden = new StringBuilder();
        for (Map.Entry<String, String> e : in.entrySet()) {
            if (e.getKey().equals("username") || e.getKey().equals("password")) continue;
            hidden.append("<input type=hidden name=\"").append(Http.esc(e.getKey())).append("\" value=\"")
                .append(Http.esc(e.getValue())).append("\">");
        }
        r.html(200, page("Sign in", error + "<form method=post action=\"authorize\">" + hidden
            + "<label>E-mail <input name=username autocomplete=username></label>"
            + "<label>Password <input name=password type=password></label>"
            + "<button type=submit>Sign in</button></form>"
            + "<p><a href=\"signup?success_url=" + Http.encode("authorize?" + r.ex.getRequestURI().getRawQuery()) + "\">Create an account</a></p>"));
    }

    private static void signUp(Http r, Store s) throws IOException {
        Map<String, String> in = r.method.equals("POST") ? r.form() : r.query;
        String back = in.getOrDefault("success_url", r.base() + r.host + "/oauth2/authorize");
        String error = "";
        if (r.method.equals("POST")) {
            String email = qualify(in.getOrDefault("username", "").trim());
            String password = in.getOrDefault("password", "");
            if (!email.matches("[a-z0-9._-]+@" + Login.DOMAIN.replace(".", "\\."))) {
                error = "<p class=error>Choose a user name of letters, digits, dots or dashes.</p>";
            } else if (s.account(email) != null) {
                error = "<p class=error>This user name is taken.</p>";
            } else if (password.length() < 6) {
                error = "<p class=error>The password needs at least 6 characters.</p>";
            } else {
                s.addAccount(email, password, in.getOrDefault("forename", ""), in.getOrDefault("surname", ""));
                String sid = s.newId("s");
                s.sessions.put(sid, email);
                r.ex.getResponseHeaders().add("Set-Cookie", "sid=" + sid + "; Path=/; HttpOnly");
                r.redirect(back);
                return;
            }
        }
        r.html(200, page("Create an account", error + "<form method=post action=\"signup\">"
            + "<input type=hidden name=success_url value=\"" + Http.esc(back) + "\">"
            + "<label>First name <input name=forename></label><label>Last name <input name=surname></label>"
            + "<label>User name <input name=username> @" + DOMAIN + "</label>"
            + "<label>Password <input name=password type=password></label>"
            + "<button type=submit>Create</button></form>"));
    }

    private static void token(Http r, Store s) throws IOException {
        if (!r.method.equals("POST")) throw Http.fail(405, "POST only");
        Map<String, String> f = r.form();
        String grant = f.getOrDefault("grant_type", "");
        String email;
        String refresh;
        // Unlike OAuth 2, this grant ignores client_id, the client secret and redirect_uri. OAuth
        // 2 requires a redirect_uri that was sent to authorize to be sent again here and to match.
        // A refresh_token grant here returns the same refresh token it was given.
        if (grant.equals("authorization_code")) {
            email = s.codes.remove(f.getOrDefault("code", ""));
            refresh = s.newId("r");
            if (email != null) s.refresh.put(refresh, email);
        } else if (grant.equals("refresh_token")) {
            refresh = f.getOrDefault("refresh_token", "");
            email = s.refresh.get(refresh);
        } else {
            r.json(400, Http.obj("error", "unsupported_grant_type"));
            return;
        }
        if (email == null || s.account(email) == null) {
            r.json(400, Http.obj("error", "invalid_grant", "error_description", "unknown, used or revoked grant"));
            return;
        }
        Store.Token t = new Store.Token();
        t.email = email;
        t.refresh = refresh;
        t.expires = System.currentTimeMillis() + TOKEN_SECONDS * 1000L;
        String access = s.newId("a");
        s.access.put(access, t);
        r.json(200, Http.obj("access_token", access, "expires_in", TOKEN_SECONDS, "refresh_token", refresh));
    }

    private static void labels(Http r, Account a) throws IOException {
        List<String> p = r.seg.subList(3, r.seg.size());
        if (p.isEmpty() && r.method.equals("GET")) {
            r.json(200, Http.obj("Status", 200, "Result", a.labels));
            return;
        }
        if (p.isEmpty() && r.method.equals("POST")) {
            Store.Label l = Http.GSON.fromJson(r.jsonObject(), Store.Label.class);
            l.Id = null;
            for (int id = 1; id <= 10 && l.Id == null; id++) {
                final int candidate = id;
                if (a.labels.stream().noneMatch(x -> x.Id == candidate)) l.Id = id;
            }
            if (l.Id == null) {
                r.json(400, Http.obj("Status", 400, "Error", "no more than 10 labels"));
                return;
            }
            a.labels.add(l);
            a.labels.sort((x, y) -> x.Id - y.Id);
            r.json(200, Http.obj("Status", 200, "Result", l));
            return;
        }
        Store.Label l = null;
        for (Store.Label x : a.labels) if (p.size() == 1 && String.valueOf(x.Id).equals(p.get(0))) l = x;
        if (l == null) throw Http.fail(404, "no such label");
        if (r.method.equals("PUT")) {
            Store.Label in = Http.GSON.fromJson(r.jsonObject(), Store.Label.class);
            if (in.n != null) l.n = in.n;
            if (in.c != null) l.c = in.c;
        } else if (r.method.equals("DELETE")) {
            a.labels.remove(l);
            String flag = "LABEL" + l.Id;
            for (Store.Folder f : a.folders.values()) {
                for (Store.Msg m : f.msgs) if (m.flag(flag, false) | m.flag("$" + flag, false)) f.touch(m);
            }
        } else {
            throw Http.fail(405, "method not allowed");
        }
        r.json(200, Http.obj("Status", 200, "Result", l));
    }

    private static JsonObject userData(Http r, Account a) {
        Calendar born = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        born.setTimeInMillis(a.birthday * 1000);
        int age = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.YEAR) - born.get(Calendar.YEAR);
        return Http.obj("id", a.id, "username", a.email.substring(0, a.email.indexOf('@')),
            "domainName", a.email.substring(a.email.indexOf('@') + 1), "domainId", 1, "status", "active",
            "forename", a.forename, "surname", a.surname,
            "avatarUrl", a.avatar == null ? "" : r.base() + r.host + "/api/pub/user/avatar/" + a.id,
            "avatarDirty", false, "lastSync", a.updated,
            "privacy", Http.obj("isNameAccepted", true, "isAgeAccepted", true, "isGenderAccepted", true, "isLocationAccepted", true),
            "gender", a.gender, "language", a.language, "birthday", a.birthday, "age", age, "activeTransaction", null);
    }

    private static JsonObject identity(Account a) {
        String name = (a.forename + " " + a.surname).trim();
        return Http.obj("id", "0", "fullname", name, "fromemail", a.email, "replyto_addr", "", "signature", a.signature,
            "sig_dashes", "0", "sig_first", "0", "from_addr", name + " <" + a.email + ">", "save_sent_mail", "1",
            "sent_mail_folder", Store.SENT, "private_key", "", "private_key_type", "", "sig_on_reply", 1,
            "signature_id", "1", "scope", "");
    }

    /** Ends every grant of a refresh token: the token itself and the access tokens it gave. */
    private static void revoke(Store s, String refresh) {
        s.refresh.remove(refresh);
        s.access.values().removeIf(t -> t.refresh.equals(refresh));
    }

    private static String sessionUser(Http r, Store s) {
        String cookie = r.header("Cookie");
        if (cookie == null) return null;
        for (String c : cookie.split(";")) {
            String[] kv = c.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals("sid")) return s.sessions.get(kv[1]);
        }
        return null;
    }

    private static String qualify(String user) {
        user = user.trim().toLowerCase(Locale.ROOT);
        return user.isEmpty() || user.contains("@") ? user : user + "@" + DOMAIN;
    }

    static String page(String title, String body) {
        return "<!doctype html><html><head><meta charset=utf-8><meta name=viewport content=\"width=device-width\">"
            + "<title>" + Http.esc(title) + "</title><style>body{font-family:sans-serif;margin:2em}label{display:block;"
            + "margin:.6em 0}.error{color:#c62828}</style></head><body><h1>" + Http.esc(title) + "</h1>" + body + "</body></html>";
    }
}
