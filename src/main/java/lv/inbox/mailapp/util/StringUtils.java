package lv.inbox.mailapp.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.Locale;

public class StringUtils {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /**
     * The SHA-1 digest of the text's UTF-8 bytes as 40 lowercase hex digits; null stays null.
     */
    public static String sha1Encode(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                hex.append(String.format(Locale.ROOT, "%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Encodes the text for one segment of a URL path: "INBOX/My Drafts" becomes
     * "INBOX%2FMy%20Drafts".
     */
    public static String urlencode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String join(Iterable<String> parts, String separator) {
        StringBuilder joined = new StringBuilder();
        Iterator<String> it = parts.iterator();
        while (it.hasNext()) {
            joined.append(it.next());
            if (it.hasNext()) {
                joined.append(separator);
            }
        }
        return joined.toString();
    }

    /**
     * Sizes in steps of 1024 with one decimal: 1536 gives "1.5 KB", 52428800 gives "50.0 MB";
     * under 1024 the bytes are counted whole ("512 B").
     */
    public static String bytesToHumanReadable(long bytes) {
        if (bytes < 1024) {
            return bytes + " " + UNITS[0];
        }
        double value = bytes;
        int unit = 0;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.getDefault(), "%.1f %s", value, UNITS[unit]);
    }
}
