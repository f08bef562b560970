/*
 * Declares a client that executes a Request and returns its Response.
 */
package lv.inbox.http.client.http;

import java.io.IOException;

public interface Client {

	Response execute(Request request) throws IOException;
}
