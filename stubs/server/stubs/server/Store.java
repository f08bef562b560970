// Stand-in servers (see StubServer): the state they keep (accounts with their mailboxes, tokens,
// devices, contacts and files), the seed a new user needs, and saving it to a folder.
package stubs.server;

import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import javax.imageio.ImageIO;

final class Store {
    static final String INBOX = "INBOX";
    static final String SENT = "INBOX/sent";
    static final String DRAFT = "INBOX/draft";
    static final String SPAM = "INBOX/spam";
    static final String TRASH = "INBOX/trash";
    static final List<String> SPECIAL = List.of(INBOX, SENT, DRAFT, SPAM, TRASH, "INBOX/lists", "INBOX/social");

    static final class Addr {
        String address;
        String personal;

        Addr(String address, String personal) {
            this.address = address;
            this.personal = personal;
        }

        /** Parses "Name <a@b>", "<a@b>" or "a@b". */
        static Addr parse(String s) {
            s = Mime.decodeWords(s.trim());
            int lt = s.lastIndexOf('<');
            if (lt < 0) return new Addr(s, null);
            String name = s.substring(0, lt).trim().replaceAll("^\"|\"$", "");
            return new Addr(s.substring(lt + 1, s.indexOf('>', lt) < 0 ? s.length() : s.indexOf('>', lt)).trim(),
                name.isEmpty() ? null : name);
        }
    }

    static final class Att {
        int id;
        String name;
        String mime;
        String data; // base64

        int size() {
            return Http.unb64(data).length;
        }
    }

    static final class Msg {
        long uid;
        long modseq;
        List<Addr> from = new ArrayList<>();
        List<Addr> to = new ArrayList<>();
        List<Addr> cc = new ArrayList<>();
        List<Addr> bcc = new ArrayList<>();
        List<Addr> replyTo = new ArrayList<>();
        String subject = "";
        String text = "";
        String texttype = "HTML";
        String messageId;
        List<String> references = new ArrayList<>();
        long date;
        long received;
        List<String> flags = new ArrayList<>();
        List<Att> atts = new ArrayList<>();
        boolean recent;

        boolean has(String flag) {
            return flags.stream().anyMatch(f -> f.equalsIgnoreCase(flag));
        }

        /** Sets or clears a flag; true when that changed anything. */
        boolean flag(String flag, boolean set) {
            if (set == has(flag)) return false;
            if (set) flags.add(flag);
            else flags.removeIf(f -> f.equalsIgnoreCase(flag));
            return true;
        }

        Msg copy() {
            Msg m = Http.GSON.fromJson(Http.GSON.toJson(this), Msg.class);
            m.recent = false;
            return m;
        }

        int size() {
            return Mime.eml(this).length;
        }
    }

    static final class Folder {
        String fullname;
        long uidvalidity;
        long uidnext = 1;
        long modseq = 1;
        List<Msg> msgs = new ArrayList<>();
        /** Expunged messages as {msguid, modseq}, so a qsync can name them. */
        List<long[]> vanished = new ArrayList<>();

        Msg msg(long uid) {
            for (Msg m : msgs) if (m.uid == uid) return m;
            return null;
        }

        void add(Msg m) {
            m.uid = uidnext++;
            m.modseq = ++modseq;
            msgs.add(m);
        }

        void touch(Msg m) {
            m.modseq = ++modseq;
        }

        void expunge(Msg m) {
            msgs.remove(m);
            vanished.add(new long[] {m.uid, ++modseq});
        }

        long unread() {
            return msgs.stream().filter(m -> !m.has("SEEN")).count();
        }

        long recent() {
            return msgs.stream().filter(m -> m.recent).count();
        }
    }

    static final class Label {
        Integer Id;
        String n;
        String c;
    }

    /** One entry of an account's contact change log; seq numbers grow per account. */
    static final class ContactOp {
        long seq;
        String operation;
        String contactId;
    }

    static final class Account {
        long id;
        String email;
        String password;
        String forename;
        String surname;
        String language = "lv";
        String gender = "1";
        long birthday;
        String avatar; // base64 JPEG, null for none
        long updated;
        long quota = 1L << 30;
        String signature = "";
        Map<String, Folder> folders = new LinkedHashMap<>();
        List<Label> labels = new ArrayList<>();
        Map<String, JsonObject> contacts = new LinkedHashMap<>();
        Map<String, String> contactPhotos = new LinkedHashMap<>(); // id -> base64 JPEG
        List<ContactOp> contactLog = new ArrayList<>();
        long contactSeq;
        Set<String> blocked = new LinkedHashSet<>();
        Dav.Node files = Dav.Node.dir("");
        Dav.Node calendars = Dav.Node.dir("");

        Folder folder(String name) {
            Folder f = folders.get(name);
            if (f == null) {
                for (Folder x : folders.values()) if (x.fullname.equalsIgnoreCase(name)) return x;
            }
            return f;
        }

        long mailBytes() {
            long n = 0;
            for (Folder f : folders.values()) for (Msg m : f.msgs) n += m.size();
            return n;
        }
    }

    static final class Token {
        String email;
        String refresh;
        long expires;
    }

    static final class Device {
        String token;
        String provider;
        String deviceName;
        int appVersionCode;
        List<String> users = new ArrayList<>();
        /** Folders with push turned off, per account. */
        Map<String, Set<String>> blacklist = new TreeMap<>();
    }

    Map<String, Account> accounts = new LinkedHashMap<>();
    Map<String, Token> access = new LinkedHashMap<>();
    /** refresh token -> account email */
    Map<String, String> refresh = new LinkedHashMap<>();
    /** authorization code -> account email */
    Map<String, String> codes = new LinkedHashMap<>();
    /** browser session cookie -> account email, set by sign-up and sign-in forms */
    Map<String, String> sessions = new LinkedHashMap<>();
    Map<String, Device> devices = new LinkedHashMap<>();
    /** Banner impressions counted per slot, as an ad server would. */
    Map<String, Integer> impressions = new TreeMap<>();
    long counter = 1000;

    Account account(String email) {
        return email == null ? null : accounts.get(email.toLowerCase(Locale.ROOT));
    }

    String newId(String prefix) {
        return prefix + UUID.randomUUID().toString().replace("-", "");
    }

    Account addAccount(String email, String password, String forename, String surname) {
        Account a = new Account();
        a.id = ++counter;
        a.email = email.toLowerCase(Locale.ROOT);
        a.password = password;
        a.forename = forename;
        a.surname = surname;
        a.updated = System.currentTimeMillis();
        a.signature = "<p>--<br>" + Http.esc(forename + " " + surname) + "</p>";
        for (String name : SPECIAL) addFolder(a, name);
        a.files.put("Documents/", Dav.Node.dir("Documents"));
        a.calendars.put("default/", Dav.Node.dir("default"));
        accounts.put(a.email, a);
        return a;
    }

    Folder addFolder(Account a, String name) {
        Folder f = new Folder();
        f.fullname = name;
        f.uidvalidity = System.currentTimeMillis() / 1000 + (++counter);
        a.folders.put(name, f);
        return f;
    }

    /** Two accounts with a few messages between them, a contact and a file. */
    static Store seed() {
        Store s = new Store();
        Account anna = s.addAccount("anna@mail.example", "anna123", "Anna", "Ozola");
        Account berzs = s.addAccount("berzs@mail.example", "berzs123", "Jānis", "Bērzs");
        anna.gender = "2";
        anna.birthday = 639_878_400L; // 1990-04-12, in seconds as the user data carries it
        berzs.birthday = 417_225_600L; // 1983-03-22
        long now = System.currentTimeMillis();
        Msg welcome = mail("news@mail.example", "Mail team", anna.email, "Welcome to your mailbox",
            "<p>Hello Anna,</p><p>your mailbox is ready. Folders, labels and files are waiting.</p>", now - 86_400_000L * 2);
        anna.folder(INBOX).add(welcome);
        Msg fromBerzs = mail(berzs.email, "Jānis Bērzs", anna.email, "Meeting on Friday",
            "<p>Hi Anna,</p><p>can we meet on Friday at 10:00? The agenda is attached.</p>", now - 3_600_000L);
        Att agenda = new Att();
        agenda.id = 1;
        agenda.name = "agenda.txt";
        agenda.mime = "text/plain";
        agenda.data = Http.b64("1. Budget\n2. Timeline\n3. Questions\n".getBytes(StandardCharsets.UTF_8));
        fromBerzs.atts.add(agenda);
        fromBerzs.recent = true;
        anna.folder(INBOX).add(fromBerzs);
        Msg sentCopy = fromBerzs.copy();
        sentCopy.flags.add("SEEN");
        berzs.folder(SENT).add(sentCopy);
        Msg reminder = mail("offers@shop.example", "Shop", anna.email, "Your weekly offers",
            "<p>Offers of the week: <img src=\"https://shop.example/banner.png\"></p>", now - 86_400_000L);
        anna.folder(SPAM).add(reminder);
        Msg hello = mail(anna.email, "Anna Ozola", berzs.email, "Hello",
            "<p>Hello Jānis, welcome aboard!</p>", now - 7_200_000L);
        berzs.folder(INBOX).add(hello);
        Msg annaSent = hello.copy();
        annaSent.flags.add("SEEN");
        anna.folder(SENT).add(annaSent);
        Label work = new Label();
        work.Id = 1;
        work.n = "Work";
        work.c = "#1e88e5";
        anna.labels.add(work);
        JsonObject contact = Http.obj("displayName", "Jānis Bērzs",
            "structuredName", Http.obj("displayName", "Jānis Bērzs", "givenName", "Jānis", "familyName", "Bērzs"),
            "emails", List.of(Http.obj("address", berzs.email, "typeCode", 2)),
            "phoneNumbers", List.of(Http.obj("number", "+371 20000000", "type", 2)));
        Contacts.create(s, anna, contact);
        anna.contactPhotos.put(contact.get("id").getAsString(), Http.b64(jpeg(new Color(0x43a047))));
        Dav.Node readme = Dav.Node.file("welcome.txt", "text/plain",
            "These are your files. Upload, move and share them from the app.\n".getBytes(StandardCharsets.UTF_8));
        anna.files.put("welcome.txt", readme);
        return s;
    }

    static Msg mail(String from, String personal, String to, String subject, String html, long when) {
        Msg m = new Msg();
        m.from.add(new Addr(from, personal));
        m.to.add(new Addr(to, null));
        m.subject = subject;
        m.text = html;
        m.date = when;
        m.received = when;
        m.messageId = "<" + Long.toHexString(when) + "." + Math.abs(subject.hashCode()) + "@mail.example>";
        return m;
    }

    /** A small solid-colour JPEG, for default avatars and contact photos. */
    static byte[] jpeg(Color color) {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    static Store load(Path dir) throws IOException {
        Path file = dir.resolve("state.json");
        if (!Files.exists(file)) return seed();
        return Http.GSON.fromJson(Files.readString(file), Store.class);
    }

    void save(Path dir) throws IOException {
        Files.createDirectories(dir);
        Path tmp = dir.resolve("state.json.tmp");
        Files.writeString(tmp, Http.GSON.toJson(this));
        Files.move(tmp, dir.resolve("state.json"), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }
}
