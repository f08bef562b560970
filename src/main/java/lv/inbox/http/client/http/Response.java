package lv.inbox.http.client.http;

import lv.inbox.http.client.http.mime.TypedInput;

/**
 * The status of an HTTP answer and its body, which is null when the answer has none.
 */
public final class Response {
	private final int status;
	private final TypedInput body;

	public Response(int status, TypedInput body) {
		this.status = status;
		this.body = body;
	}

	public int getStatus() {
		return status;
	}

	public TypedInput getBody() {
		return body;
	}
}
