/*
 * Writes each part as a boundary line plus the headers from partHeader, then the part's bytes and
 * a CRLF, and ends with the footer. length adds up exactly these pieces, so it must stay in step
 * with writeTo. The random boundary is fixed per instance, so mimeType and the written bytes use
 * the same one.
 */
package lv.inbox.http.client.http.mime;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A multipart/form-data body. Each part carries its name, the file name when its body has one,
 * its type and length. The length of the whole is known only when every part's is.
 */
public class MultipartTypedOutput implements TypedOutput {
  private final String boundary = UUID.randomUUID().toString();
  private final List<String> names = new ArrayList<>();
  private final List<TypedOutput> bodies = new ArrayList<>();

  public void addPart(String name, TypedOutput body) {
    names.add(name);
    bodies.add(body);
  }

  private byte[] partHeader(int index) {
    TypedOutput body = bodies.get(index);
    StringBuilder header = new StringBuilder();
    header.append("--").append(boundary).append("\r\n");
    header.append("Content-Disposition: form-data; name=\"").append(names.get(index)).append('"');
    if (body.fileName() != null) {
      header.append("; filename=\"").append(body.fileName()).append('"');
    }
    header.append("\r\nContent-Type: ").append(body.mimeType()).append("\r\n");
    // A part whose length is unknown (negative) gets no Content-Length line.
    if (body.length() >= 0) {
      header.append("Content-Length: ").append(body.length()).append("\r\n");
    }
    header.append("Content-Transfer-Encoding: binary\r\n\r\n");
    return header.toString().getBytes(StandardCharsets.UTF_8);
  }

  private byte[] footer() {
    return ("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
  }

  @Override public String fileName() {
    return null;
  }

  @Override public String mimeType() {
    return "multipart/form-data; boundary=" + boundary;
  }

  @Override public long length() {
    // For example, one part with a 5-byte body gives footer + header + 5 + 2 for the trailing
    // CRLF. A single negative part length makes the whole length -1, and UrlConnectionClient then
    // sends the body chunked.
    long length = footer().length;
    for (int i = 0; i < bodies.size(); i++) {
      long bodyLength = bodies.get(i).length();
      if (bodyLength < 0) {
        return -1;
      }
      length += partHeader(i).length + bodyLength + 2;
    }
    return length;
  }

  @Override public void writeTo(OutputStream out) throws IOException {
    // Parts go out in the order addPart added them; index i pairs names with bodies, because both
    // lists always grow together.
    for (int i = 0; i < bodies.size(); i++) {
      out.write(partHeader(i));
      bodies.get(i).writeTo(out);
      out.write("\r\n".getBytes(StandardCharsets.UTF_8));
    }
    out.write(footer());
  }
}
