package lv.inbox.http.client.http.mime;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Write side of a typed body, with a file name added.
 */
public interface TypedOutput
{
  String fileName();

  /** Length in bytes. */
  long length();

  /** Mime type. */
  String mimeType();

  /** Write these bytes out to the stream. */
  void writeTo(OutputStream out) throws IOException;
}
