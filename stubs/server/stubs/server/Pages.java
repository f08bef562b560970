// Stand-in servers (see StubServer): plain stand-ins for the services that are not rebuilt here.
// Ads and banners answer in the shapes the app parses, from the slot and language asked for,
// with pages of this server; purchase answers "unpaid" to every call (billing stays unpaid);
// the news widget page and the link-proxy page are built from their request.
package stubs.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;

import com.google.gson.JsonObject;

final class Pages {
    private Pages() {
    }

    static void ads(Http r, Store s) throws IOException {
        String what = r.seg.isEmpty() ? "" : r.seg.get(0);
        if (what.equals("banner") && r.seg.size() == 2) {
            String slot = r.seg.get(1);
            r.html(200, "<!doctype html><html><body style=\"margin:0\"><div style=\"background:#ffb300;color:#000;"
                + "font:14px sans-serif;height:100vh;display:flex;align-items:center;justify-content:center\">"
                + Http.esc(slot) + " · " + Http.esc(r.q("lang", "")) + "</div></body></html>");
        } else if (what.equals("impression") && r.seg.size() == 2) {
            s.impressions.merge(r.seg.get(1), 1, Integer::sum);
            r.send(200, "text/plain", new byte[0]);
        } else if (r.query.containsKey("id")) {
            JsonObject out = new JsonObject();
            for (String slot : r.query.get("id").split(",")) {
                if (slot.equals("app_promotion")) {
                    out.add(slot, new JsonObject());
                    continue;
                }
                boolean full = slot.equals("app_mquota");
                String self = r.base() + r.host;
                out.add(slot, Http.obj("url", self + "/banner/" + Http.encode(slot) + "?lang=" + Http.encode(r.q("lang", "")),
                    "width", full ? 300 : 320, "height", full ? 250 : 50, "impression", self + "/impression/" + Http.encode(slot),
                    "subImpression", self + "/impression/" + Http.encode(slot + "-sub"), "ttl", 300, "timer", 10));
            }
            r.json(200, out);
        } else {
            throw Http.fail(404, "unknown ad call");
        }
    }

    static void purchase(Http r) throws IOException {
        r.json(402, Http.obj("status", "unpaid", "error", "purchases are not taken by this stand-in"));
    }

    static void news(Http r) throws IOException {
        if (!r.seg.equals(java.util.List.of("widget"))) throw Http.fail(404, "unknown news page");
        String lang = r.q("language", "en");
        String domain = r.q("domain", "");
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date());
        StringBuilder items = new StringBuilder();
        String[] topics = {"Weather", "Business", "Sport", "Culture"};
        for (int i = 0; i < topics.length; i++) {
            items.append("<li><a href=\"#news-").append(i).append("\">").append(topics[i]).append(" · ").append(day)
                .append("</a></li>");
        }
        r.html(200, Login.page("News" + (domain.isEmpty() ? "" : " · " + domain),
            "<p>Language: " + Http.esc(lang) + ("true".equals(r.query.get("is_mail_plus")) ? " · Mail Plus" : "") + "</p>"
                + "<ul>" + items + "</ul>"));
    }

    /** link-proxy?url=<URL-safe base64 of the link>&language= : a page that asks before leaving. */
    static void linkProxy(Http r) throws IOException {
        if (!r.seg.equals(java.util.List.of("link-proxy"))) throw Http.fail(404, "unknown page");
        String link;
        try {
            link = new String(Base64.getUrlDecoder().decode(r.q("url", "").replaceAll("\\s", "").replace("=", "")),
                StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            link = r.q("url", "");
        }
        r.html(200, Login.page("You are leaving the mailbox",
            "<p>The link leads to:</p><p><b>" + Http.esc(link) + "</b></p>"
                + "<p><a href=\"#stayandredirect\">Open</a> · <a href=\"#closeandredirect\">Open and close</a></p>"));
    }
}
