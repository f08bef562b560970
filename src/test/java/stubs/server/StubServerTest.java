package stubs.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class StubServerTest {
    private StubServer server;
    /**
     * Pinned to HTTP/1.1 so the client never tries an HTTP/2 upgrade on the plain connection.
     */
    private final HttpClient http = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();

    @Before
    public void start() throws Exception {
        // JUnit runs this before each test and stop after it, so every test works on its own
        // server and mailboxes.
        server = new StubServer(0, null);
    }

    @After
    public void stop() {
        server.close();
    }

    @Test
    public void qsyncNamesFlagChangesAndVanishedMessagesSinceTheGivenModseq() throws Exception {
        String token = login("anna", "anna123");
        String inbox = server.url("api.mailservice.example") + "mailbox/anna@mail.example/folders/INBOX/";
        // The state is read before any change, so the quick sync below reports only what this test
        // does.
        JsonObject state = json(call("GET", inbox + "msguids", token, null)).getAsJsonObject("state");
        long modseq = state.get("highestmodseq").getAsLong();
        long uidvalidity = state.get("uidvalidity").getAsLong();

        call("PUT", inbox + "messages", token, "{\"update\":{\"flag\":{\"flag\":\"FLAGGED\",\"set\":true}},\"msguids\":[2]}");
        // The delete body is a bare JSON array of uids, unlike the PUT's object form.
        call("DELETE", inbox + "messages", token, "[1]");

        JsonObject sync = json(call("GET", inbox + "_qsync?highestmodseq=" + modseq + "&uidvalidity=" + uidvalidity, token, null));
        // Compared as exact JSON text, so key order and spacing in the server's output must match
        // too.
        assertEquals("[{\"msguid\":2,\"flags\":[\"FLAGGED\"]}]", sync.getAsJsonObject("delta").get("flagChanges").toString());
        assertEquals("[1]", sync.getAsJsonObject("delta").getAsJsonObject("vanished").get("msguids").toString());
        // Each of the two changes raises the mod-sequence by one: from, say, 10 the sync state
        // reports 12.
        assertEquals(modseq + 2, sync.getAsJsonObject("state").get("highestmodseq").getAsLong());
    }

    @Test
    public void sendLandsInSentAndInTheRecipientsInboxAndMarksTheRepliedMessage() throws Exception {
        String token = login("anna@mail.example", "anna123");
        String boundary = "b0undary";
        StringBuilder form = new StringBuilder();
        // The ref-message fields point at INBOX uid 2 with the ANSWERED flag, which the last check
        // reads back on Anna's original.
        String[][] fields = {{"to[0]", "Jānis Bērzs <berzs@mail.example>"}, {"subject", "Re: Meeting on Friday"},
            {"message", "<p>Friday suits me.</p>"}, {"texttype", "HTML"}, {"ref-message.folder", "INBOX"},
            {"ref-message.msguid", "2"}, {"flag", "ANSWERED"}};
        for (String[] f : fields) {
            // Each field becomes one part: boundary line, Content-Disposition with the quoted
            // name, a blank line, the value and CRLF.
            form.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(f[0])
                .append("\"\r\n\r\n").append(f[1]).append("\r\n");
        }
        // The closing boundary ends in two dashes, as multipart requires.
        form.append("--").append(boundary).append("--\r\n");
        HttpResponse<String> sent = http.send(HttpRequest.newBuilder(URI.create(server.url("api.mailhost.example") + "message/send"))
            .header("Authorization", "Bearer " + token).header("Content-Type", "multipart/form-data; boundary=" + boundary)
            .POST(HttpRequest.BodyPublishers.ofString(form.toString())).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(200, sent.statusCode());

        String api = server.url("api.mailservice.example");
        // The folder path's slash is sent encoded as %2F, so INBOX/sent stays one path segment.
        JsonObject mine = json(call("POST", api + "mailbox/anna@mail.example/folders/INBOX%2Fsent/msguids", token, "{\"msguids\":[2],\"fetch\":true}"));
        assertEquals("Re: Meeting on Friday", mine.getAsJsonArray("messages").get(0).getAsJsonObject().get("subject").getAsString());
        String other = login("berzs", "berzs123");
        JsonObject theirs = json(call("POST", api + "mailbox/berzs@mail.example/folders/INBOX/msguids", other, "{\"msguids\":[2],\"fetch\":true}"));
        JsonObject received = theirs.getAsJsonArray("messages").get(0).getAsJsonObject();
        assertEquals("anna@mail.example", received.getAsJsonArray("from").get(0).getAsJsonObject().get("address").getAsString());
        // The recipient's copy arrives with no flags; only the sender's replied message gets
        // ANSWERED.
        assertEquals("[]", received.get("flags").toString());
        JsonObject replied = json(call("GET", api + "v2/mailbox/anna@mail.example/folders/INBOX/messages/2?peek=true", token, null));
        assertEquals("[\"ANSWERED\"]", replied.get("flags").toString());
    }

    @Test
    public void webDavUploadIsListedAndOtherUsersFoldersAreRefused() throws Exception {
        String token = login("anna", "anna123");
        String home = server.url("webdav.inbox.lv") + "anna%40mail.example/";
        // 201 for a new file, 409 when the parent folder does not exist, 403 for a path in another
        // user's home.
        assertEquals(201, send("PUT", home + "Documents/plan%20b.txt", token, "step one").statusCode());
        assertEquals(409, send("PUT", home + "Missing/x.txt", token, "x").statusCode());
        assertEquals(403, send("PUT", server.url("webdav.inbox.lv") + "berzs%40mail.example/x.txt", token, "x").statusCode());

        HttpResponse<String> list = http.send(HttpRequest.newBuilder(URI.create(home + "Documents/"))
            .header("Authorization", "Bearer " + token).header("Depth", "1")
            .method("PROPFIND", HttpRequest.BodyPublishers.noBody()).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(207, list.statusCode());
        // The listing keeps the percent-encoding of the @ and the space in its hrefs.
        assertTrue(list.body(), list.body().contains("<d:href>/anna%40mail.example/Documents/plan%20b.txt</d:href>"));
        // "step one" is eight bytes in UTF-8, the length the PUT stored.
        assertTrue(list.body(), list.body().contains("<d:getcontentlength>8</d:getcontentlength>"));
    }

    @Test
    public void aRefreshTokenEndsWithLogout() throws Exception {
        JsonObject tokens = tokens("anna", "anna123");
        String token = tokens.get("access_token").getAsString();
        String refresh = tokens.get("refresh_token").getAsString();
        String tokenUrl = server.url("login.mailservice.example") + "oauth2/token";
        // A token the server never issued gets 401 rather than an empty answer.
        assertEquals(401, send("GET", server.url("login.mailhost.example") + "api/pub/user/data", "wrong", null).statusCode());
        // The refresh token works before logout; the same one is refused with 400 invalid_grant
        // after it.
        assertEquals(200, form(tokenUrl, "grant_type=refresh_token&refresh_token=" + refresh).statusCode());
        assertEquals(200, send("GET", server.url("login.mailservice.example") + "api/pub/user/logout", token, null).statusCode());
        HttpResponse<String> again = form(tokenUrl, "grant_type=refresh_token&refresh_token=" + refresh);
        assertEquals(400, again.statusCode());
        assertEquals("invalid_grant", json(again.body()).get("error").getAsString());
    }

    private String login(String user, String password) throws Exception {
        return tokens(user, password).get("access_token").getAsString();
    }

    /** Signs in through the authorize form, then trades the code at the token endpoint. */
    private JsonObject tokens(String user, String password) throws Exception {
        HttpResponse<String> page = form(server.url("login.mailhost.example") + "oauth2/authorize",
            "username=" + user + "&password=" + password + "&state=xyz");
        // HttpClient follows no redirects by default, so the authorize response's Location header
        // is readable here; orElseThrow fails the test if it is absent.
        String location = page.headers().firstValue("Location").orElseThrow();
        assertTrue(location, location.contains("state=xyz&code="));
        return json(form(server.url("login.mailservice.example") + "oauth2/token",
            "grant_type=authorization_code&code=" + location.substring(location.indexOf("code=") + 5)).body());
    }

    private HttpResponse<String> form(String url, String body) throws Exception {
        return http.send(HttpRequest.newBuilder(URI.create(url)).header("Content-Type", "application/x-www-form-urlencoded")
            .POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString());
    }

    private HttpResponse<String> send(String method, String url, String token, String body) throws Exception {
        return http.send(HttpRequest.newBuilder(URI.create(url)).header("Authorization", "Bearer " + token)
            .method(method, body == null ? HttpRequest.BodyPublishers.noBody()
                : HttpRequest.BodyPublishers.ofString(body, StandardCharsets.UTF_8)).build(), HttpResponse.BodyHandlers.ofString());
    }

    private String call(String method, String url, String token, String body) throws Exception {
        HttpResponse<String> r = send(method, url, token, body);
        // The response body is the assertion message, so a failing call shows the server's reply.
        assertEquals(r.body(), 200, r.statusCode());
        return r.body();
    }

    /**
     * Throws if the text is not a JSON object, which fails the calling test.
     */
    private static JsonObject json(String s) {
        return JsonParser.parseString(s).getAsJsonObject();
    }
}
