// Stand-in servers (see StubServer): the contacts API of the mail API hosts. Contacts are kept
// per account as the JSON the app sends, with an id the server gives; every change is logged
// with a growing sequence number, which the snapshot ends with and qsync reads from, as NDJSON.
package stubs.server;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

final class Contacts {
    private Contacts() {
    }

    static void handle(Http r, Store s, Store.Account a, List<String> p) throws IOException {
        // p starts after "contacts"
        if (p.size() == 3 && p.get(0).equals("v2") && p.get(1).equals("sync") && p.get(2).equals("snapshot")) {
            StringBuilder out = new StringBuilder();
            for (JsonObject c : a.contacts.values()) {
                // inlinePhoto: the photo goes along, as the app's Contact reads it (a byte array).
                String photo = "true".equals(r.q("inlinePhoto", "false")) ? a.contactPhotos.get(c.get("id").getAsString()) : null;
                if (photo != null) (c = c.deepCopy()).add("photo", Http.GSON.toJsonTree(Http.unb64(photo)));
                out.append(Http.GSON.toJson(Http.obj("contact", c))).append('\n');
            }
            out.append(Http.GSON.toJson(Http.obj("seq", a.contactSeq))).append('\n');
            r.send(200, "application/x-ndjson", out.toString().getBytes(StandardCharsets.UTF_8));
        } else if (p.size() == 3 && p.get(0).equals("v2") && p.get(2).equals("qsync") && r.method.equals("GET")) {
            long start = Long.parseLong(r.q("startSeqId", "0"));
            StringBuilder out = new StringBuilder();
            for (Store.ContactOp op : a.contactLog) {
                if (op.seq <= start) continue;
                JsonObject line = Http.obj("seq", op.seq, "operation", op.operation, "contactId", op.contactId);
                JsonObject c = op.contactId == null ? null : a.contacts.get(op.contactId);
                if (c != null && !op.operation.equals("Remove")) line.add("contact", c);
                out.append(Http.GSON.toJson(line)).append('\n');
            }
            r.send(200, "application/x-ndjson", out.toString().getBytes(StandardCharsets.UTF_8));
        } else if (p.size() == 2 && p.get(0).equals("sync") && p.get(1).equals("reset") && r.method.equals("DELETE")) {
            if (!"all".equals(r.query.get("really"))) throw Http.fail(400, "really=all is required");
            a.contacts.clear();
            a.contactPhotos.clear();
            log(a, "ReSync", null);
            r.json(200, Http.obj("seqId", a.contactSeq));
        } else if (p.size() == 2 && p.get(1).equals("pic") && r.method.equals("GET")) {
            String photo = a.contactPhotos.get(p.get(0));
            if (photo == null) throw Http.fail(404, "no photo");
            r.send(200, "image/jpeg", Http.unb64(photo));
        } else if (p.isEmpty() && r.method.equals("POST")) {
            JsonObject c = create(s, a, r.jsonObject());
            r.json(200, Http.obj("seqId", a.contactSeq, "result", Http.obj("contact", c)));
        } else if (p.size() == 1 && r.method.equals("PUT")) {
            if (!a.contacts.containsKey(p.get(0))) throw Http.fail(404, "no such contact");
            JsonObject c = r.jsonObject();
            stamp(c, p.get(0));
            a.contacts.put(p.get(0), c);
            log(a, "Update", p.get(0));
            r.json(200, Http.obj("seqId", a.contactSeq, "result", Http.obj("contact", c)));
        } else if (p.size() == 1 && r.method.equals("DELETE")) {
            if (a.contacts.remove(p.get(0)) == null) throw Http.fail(404, "no such contact");
            a.contactPhotos.remove(p.get(0));
            log(a, "Remove", p.get(0));
            r.json(200, Http.obj("seqId", a.contactSeq, "id", p.get(0)));
        } else {
            throw Http.fail(404, "unknown contacts call");
        }
    }

    static JsonObject create(Store s, Store.Account a, JsonObject c) {
        String id = s.newId("c");
        stamp(c, id);
        a.contacts.put(id, c);
        log(a, "Add", id);
        return c;
    }

    /** The server's id is the contact's remote name; local-only fields are not kept. */
    private static void stamp(JsonObject c, String id) {
        c.addProperty("id", id);
        c.addProperty("remoteName", id);
        for (String local : List.of("localID", "parenttId", "photo", "dirty")) c.remove(local);
    }

    private static void log(Store.Account a, String operation, String id) {
        Store.ContactOp op = new Store.ContactOp();
        op.seq = ++a.contactSeq;
        op.operation = operation;
        op.contactId = id;
        a.contactLog.add(op);
    }
}
