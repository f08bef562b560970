package lv.inbox.http.client.http;

import java.util.Collections;
import java.util.List;

import lv.inbox.http.client.http.mime.TypedOutput;

/**
 * An HTTP request: method, URL, extra headers (none when null) and body (none when null).
 */
public final class Request {
	private final String method;
	private final String url;
	private final List<Header> headers;
	private final TypedOutput body;

	public Request(String method, String url, List<Header> headers, TypedOutput body) {
		this.method = method;
		this.url = url;
		this.headers = headers == null ? Collections.<Header>emptyList() : headers;
		this.body = body;
	}

	public String getMethod() {
		return method;
	}

	public String getUrl() {
		return url;
	}

	public List<Header> getHeaders() {
		return headers;
	}

	public TypedOutput getBody() {
		return body;
	}
}
