/*
 * Wraps a caller-supplied InputStream with a file name, mime type and length so it can serve as
 * both a readable and a writable typed body. None of the metadata is checked against the stream:
 * length is whatever the constructor received. The stream can be consumed only once, either
 * through in() or writeTo(), because both use the same object.
 */
package lv.inbox.http.client.http.mime;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** A {@link TypedInput} based on a {@link java.io.InputStream}. */
public class TypedInputStream implements TypedInput, TypedOutput {
  private final String filename;
  private final String mime;
  private final long length;
  private final InputStream is;

  public TypedInputStream(InputStream is, String filename, String mime, long length) {
    this.is = is;
    this.filename = filename;
    this.mime = mime;
    this.length = length;
  }
  
  @Override public String fileName() {
	return filename;
  }
  
  @Override public String mimeType() {
    return mime;
  }

  @Override public long length() {
    return length;
  }

  /**
   * Copies in 4096-byte chunks until read returns -1, then closes the wrapped stream even if a
   * write throws. After this, the stream returned by in() is closed.
   */
  @Override public void writeTo(OutputStream out) throws IOException {
	  byte[] buffer = new byte[4096];
	   try {
		      int read;

		      for (; (read = is.read(buffer)) != -1;)
		      {
		        out.write(buffer, 0, read);
		      }
		    }
		    finally
		    {
		      is.close();
		    }
  }
  
  @Override public InputStream in() throws IOException {
    return is;
  }
}
