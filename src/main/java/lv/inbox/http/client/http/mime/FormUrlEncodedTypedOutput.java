/*
 * Keeps the encoded fields in a StringBuilder; length and writeTo each turn the whole text into
 * UTF-8 bytes again, so they agree only if no field is added between the two calls.
 */
package lv.inbox.http.client.http.mime;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * A form body: the fields in the order they were added, as name=value pairs joined by "&", both
 * URL-encoded in UTF-8.
 */
public class FormUrlEncodedTypedOutput implements TypedOutput {
  private final StringBuilder content = new StringBuilder();

  public void addField(String name, String value) {
    // The separator goes only before the second and later fields, so one field gives "a=1" and two
    // give "a=1&b=2".
    if (content.length() > 0) {
      content.append('&');
    }
    try {
      content.append(URLEncoder.encode(name, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
    } catch (UnsupportedEncodingException e) {
      // Every Java runtime must support UTF-8, so this is not expected to happen.
      throw new IllegalStateException(e);
    }
  }

  private byte[] bytes() {
    return content.toString().getBytes(StandardCharsets.UTF_8);
  }

  @Override public String fileName() {
    return null;
  }

  @Override public long length() {
    return bytes().length;
  }

  @Override public String mimeType() {
    return "application/x-www-form-urlencoded; charset=UTF-8";
  }

  @Override public void writeTo(OutputStream out) throws IOException {
    out.write(bytes());
  }
}
