/*
 * Builds one HttpURLConnection per request, sets the method, the body's Content-Type and then the
 * request's own headers, streams the body if there is one, and wraps the status and response
 * stream in a Response. openConnection is an overridable hook that sets the User-Agent first.
 */
package lv.inbox.http.client.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import lv.inbox.http.client.http.mime.TypedInputStream;
import lv.inbox.http.client.http.mime.TypedOutput;

/**
 * Sends requests over HttpURLConnection. A body longer than maxRequestSize is refused before
 * anything is sent. The answer's body is the error stream for statuses from 400 up.
 */
public class UrlConnectionClient implements Client {
	private final String userAgent;
	private final long maxRequestSize;

	public UrlConnectionClient(String userAgent, long maxRequestSize) {
		this.userAgent = userAgent;
		this.maxRequestSize = maxRequestSize;
	}

	@Override
	public Response execute(Request request) throws IOException {
		HttpURLConnection connection = openConnection(request);
		connection.setRequestMethod(request.getMethod());
		connection.setDoInput(true);

		TypedOutput body = request.getBody();
		if (body != null) {
			connection.setRequestProperty("Content-Type", body.mimeType());
		}
		// These run after Content-Type, so a Content-Type header in the request replaces the
		// body's own type.
		for (Header header : request.getHeaders()) {
			connection.setRequestProperty(header.getName(), header.getValue());
		}
		if (body != null) {
			long length = body.length();
			// This check comes before setDoOutput and before any byte is written; an unknown
			// length, reported as negative, always passes it.
			if (length > maxRequestSize) {
				throw new IOException("Request body of " + length + " bytes is over the limit of "
						+ maxRequestSize + " bytes");
			}
			connection.setDoOutput(true);
			// A known length is sent with a fixed Content-Length; a negative one falls back to
			// chunked encoding with 4096-byte chunks.
			if (length >= 0) {
				connection.setFixedLengthStreamingMode(length);
			} else {
				connection.setChunkedStreamingMode(4096);
			}
			try (OutputStream out = connection.getOutputStream()) {
				body.writeTo(out);
			}
		}

		int status = connection.getResponseCode();
		// For statuses of 400 and up, HttpURLConnection's getInputStream throws, so the error
		// stream is read instead; it can be null, and then the Response has no body.
		InputStream stream = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
		TypedInputStream responseBody = stream == null ? null
				: new TypedInputStream(stream, null, connection.getContentType(), connection.getContentLengthLong());
		return new Response(status, responseBody);
	}

	/**
	 * Opens the connection for the request's URL, with this client's User-Agent.
	 */
	protected HttpURLConnection openConnection(Request request) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
		connection.setRequestProperty("User-Agent", userAgent);
		return connection;
	}
}
