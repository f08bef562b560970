/*
 * Encodes the text to UTF-8 once, in the constructor, so length counts bytes, not characters ("ā"
 * is 2 bytes), and writeTo sends exactly those bytes.
 */
package lv.inbox.http.client.http.mime;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A text body, sent as UTF-8.
 */
public class TypedString implements TypedOutput {
  private final byte[] bytes;
  private final String mimeType;

  public TypedString(String text) {
    this(text, "text/plain; charset=UTF-8");
  }

  /**
   * Subclasses such as TypedJson pass another MIME type here for the same UTF-8 bytes.
   */
  protected TypedString(String text, String mimeType) {
    this.bytes = text.getBytes(StandardCharsets.UTF_8);
    this.mimeType = mimeType;
  }

  @Override public String fileName() {
    return null;
  }

  @Override public long length() {
    return bytes.length;
  }

  @Override public String mimeType() {
    return mimeType;
  }

  @Override public void writeTo(OutputStream out) throws IOException {
    out.write(bytes);
  }
}
