package lv.inbox.http.client.http.mime;

import java.io.IOException;
import java.io.InputStream;

/**
 * Read side of a typed body: mime type, byte length and stream.
 */
public interface TypedInput {
  /** Returns the mime type. */
  String mimeType();

  /** Length in bytes. */
  long length();

  /** Read bytes from the stream. */
  InputStream in() throws IOException;
}
