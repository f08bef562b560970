/*
 * Streams an InputStream into an OkHttp request body, reporting the caller's mime type and size as
 * its content type and length.
 */
package lv.inbox.mailapp.rest.retrofit;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * A multipart file part read from a stream; the stream is read once and closed.
 */
public class InputStreamRequestBodyPart extends RequestBody {
    private final InputStream in;
    private final String mime;
    private final long size;

    public InputStreamRequestBodyPart(InputStream in, String name, String mime, long size) {
        this.in = in;
        this.mime = mime;
        this.size = size;
    }

    @Override
    public MediaType contentType() {
        // MediaType.parse returns null for a malformed mime string, and the part then has no
        // content type.
        return MediaType.parse(mime);
    }

    @Override
    public long contentLength() {
        // The size is passed on unchecked, so it must equal the number of bytes the stream yields.
        return size;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        try (Source source = Okio.source(in)) {
            sink.writeAll(source);
        }
    }
}
