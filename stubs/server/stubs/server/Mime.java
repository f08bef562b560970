// Stand-in servers (see StubServer): a stored message as raw RFC 5322/MIME text (the "raw" EML
// endpoint), the date forms the mail API answers in, and RFC 2047 encoded-word decoding.
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

final class Mime {
    private static final Pattern WORD = Pattern.compile("=\\?([^?]+)\\?([BbQq])\\?([^?]*)\\?=");

    /** "Tue, 03 Jun 2025 10:15:00 +0000", the form of Date headers. */
    static String rfc2822(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(ms));
    }

    /** "2025-06-03T10:15:00", UTC. */
    static String iso(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(ms));
    }

    static String decodeWords(String s) {
        Matcher m = WORD.matcher(s.replaceAll("\\?=\\s+=\\?", "?==?"));
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            Charset cs;
            try {
                cs = Charset.forName(m.group(1));
            } catch (RuntimeException e) {
                cs = StandardCharsets.UTF_8;
            }
            byte[] bytes;
            if (m.group(2).equalsIgnoreCase("B")) {
                bytes = Base64.getDecoder().decode(m.group(3));
            } else {
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                String q = m.group(3).replace('_', ' ');
                for (int i = 0; i < q.length(); i++) {
                    char c = q.charAt(i);
                    if (c == '=' && i + 2 < q.length()) {
                        b.write(Integer.parseInt(q.substring(i + 1, i + 3), 16));
                        i += 2;
                    } else {
                        b.write(c);
                    }
                }
                bytes = b.toByteArray();
            }
            m.appendReplacement(out, Matcher.quoteReplacement(new String(bytes, cs)));
        }
        m.appendTail(out);
        return out.toString();
    }

    static String word(String s) {
        if (s.chars().allMatch(c -> c < 128)) return s;
        return "=?UTF-8?B?" + Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8)) + "?=";
    }

    static String addresses(List<Store.Addr> list) {
        return list.stream()
            .map(a -> a.personal == null ? a.address : "\"" + word(a.personal) + "\" <" + a.address + ">")
            .collect(Collectors.joining(", "));
    }

    /** The message as it would be stored in a mailbox: headers, then an HTML body and the files. */
    static byte[] eml(Store.Msg m) {
        StringBuilder h = new StringBuilder();
        header(h, "From", addresses(m.from));
        header(h, "To", addresses(m.to));
        header(h, "Cc", addresses(m.cc));
        header(h, "Reply-To", addresses(m.replyTo));
        header(h, "Subject", word(m.subject));
        header(h, "Date", rfc2822(m.date));
        header(h, "Message-ID", m.messageId);
        header(h, "References", String.join(" ", m.references));
        h.append("MIME-Version: 1.0\r\n");
        String type = "PLAIN".equalsIgnoreCase(m.texttype) ? "text/plain" : "text/html";
        String text = Base64.getMimeEncoder().encodeToString(m.text.getBytes(StandardCharsets.UTF_8));
        if (m.atts.isEmpty()) {
            h.append("Content-Type: ").append(type).append("; charset=UTF-8\r\n");
            h.append("Content-Transfer-Encoding: base64\r\n\r\n").append(text).append("\r\n");
            return h.toString().getBytes(StandardCharsets.UTF_8);
        }
        String boundary = "=_part_" + m.uid + "_" + Long.toHexString(m.date);
        h.append("Content-Type: multipart/mixed; boundary=\"").append(boundary).append("\"\r\n\r\n");
        h.append("--").append(boundary).append("\r\nContent-Type: ").append(type).append("; charset=UTF-8\r\n");
        h.append("Content-Transfer-Encoding: base64\r\n\r\n").append(text).append("\r\n");
        for (Store.Att a : m.atts) {
            h.append("--").append(boundary).append("\r\nContent-Type: ").append(a.mime == null ? "application/octet-stream" : a.mime);
            h.append("; name=\"").append(word(a.name)).append("\"\r\nContent-Disposition: attachment; filename=\"");
            h.append(word(a.name)).append("\"\r\nContent-Transfer-Encoding: base64\r\n\r\n");
            h.append(Base64.getMimeEncoder().encodeToString(Http.unb64(a.data))).append("\r\n");
        }
        h.append("--").append(boundary).append("--\r\n");
        return h.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static void header(StringBuilder h, String name, String value) {
        if (value != null && !value.isEmpty()) h.append(name).append(": ").append(value).append("\r\n");
    }
}
