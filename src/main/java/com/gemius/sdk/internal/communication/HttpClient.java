/*
 * Runs HTTP GET requests that follow redirects by hand, attach and store cookies through an
 * optional CookieHelper filtered by a UserTrackingStrategy, and hand a 200 body to a parser. get
 * opens the first connection with openGetRequest and passes it to execute. execute clears the
 * default CookieManager's cookies for the URL, then loops over responses: it saves cookies on each
 * one and follows 3xx codes through doRedirect, which builds the next connection the same way. A
 * 200 body is gunzipped or inflated by getDecodedInputStream before parsing, and every other
 * status fails.
 */
package com.gemius.sdk.internal.communication;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gemius.sdk.internal.communication.cookie.CookieHelper;
import com.gemius.sdk.internal.log.SDKLog;
import com.gemius.sdk.internal.usertracking.strategy.UserTrackingStrategy;
import com.gemius.sdk.internal.utils.UrlConnectionUtils;
import com.gemius.sdk.internal.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

/**
 * Basic http client for handling cookies and redirections.
 */
public final class HttpClient implements IHttpClient {

    /**
     * Log tag shared by every message this class writes through SDKLog.
     */
    private static final String TAG = "HTTP";

    /**
     * When null, no cookies are added to requests and none are saved from responses.
     */
    @Nullable
    private final CookieHelper cookieHelper;

    /**
     * A compile-time false constant, so both header-dump blocks in execute never run.
     */
    private static final boolean DEBUG_LOGS = false;

    public HttpClient(@Nullable CookieHelper cookieHelper) {
        this.cookieHelper = cookieHelper;
    }

    /**
     * The finally disconnects only the first connection; execute closes whichever connection it
     * ends on, which differs after a redirect.
     */
    @Nullable
    @Override
    public <T> T get(URL url, Map<String, String> headers, UserTrackingStrategy strategy, IResponseParser<T> responseParser) throws IOException, RequestException {
        HttpURLConnection connection = null;
        try {
            connection = openGetRequest(url, headers, strategy);
            return execute(connection, headers, strategy, responseParser);
        } finally {
            Utils.disconnectQuietly(connection);
        }
    }

    @Nullable
    private <T> T execute(HttpURLConnection connection, Map<String, String> headers, UserTrackingStrategy strategy, IResponseParser<T> responseParser) throws RequestException {
        // Counts handled responses, at most 10. For example, nine redirects followed by a 200
        // succeed on the tenth pass, but a tenth redirect opens an eleventh connection, leaves the
        // loop and throws.
        int redirections = 0;
        // Never updated on redirect, so later log lines and the wrapped error message show the
        // first URL.
        URL url = connection.getURL();
        SDKLog.v(TAG, "> GET " + url);
        if (DEBUG_LOGS) {
            logRequestHeaders(connection);
        }
        //remove cookies already stored for this uri by the default cookie handler
        try {
            // Cookies in the process-wide default handler for this URL are dropped, so only
            // cookies set through cookieHelper should go out on this request.
            removeCookiesFromDefaultCookieHandler(url.toURI());
        } catch (URISyntaxException e) {
            SDKLog.w(TAG, "Error removing cookies from default cookie handler", e);
        }

        try {
            connection.connect();
            while (redirections < 10) {//we have limit for redirections
                redirections++;
                int responseCode = connection.getResponseCode();
                SDKLog.v(TAG, "< GET " + responseCode + " " + connection.getResponseMessage() + " " + url + " (" + UrlConnectionUtils.getContentLength(connection) + " bytes)");
                if (DEBUG_LOGS) {
                    logResponseHeader(connection);
                }
                //save cookies from response
                if (cookieHelper != null) {
                    // Runs for every response, redirects included, so cookies set on a 3xx are
                    // stored before the next hop's request is built.
                    cookieHelper.saveResponseCookies(connection, strategy);
                }
                // Codes 300 through 307, 304 included, are followed; 308 falls through to the
                // error branch.
                if (responseCode >= HttpURLConnection.HTTP_MULT_CHOICE && responseCode <= 307) {
                    connection = doRedirect(connection, headers, strategy);//throws RequestException too if 3xx have no Location header
                } else if (responseCode == HttpURLConnection.HTTP_OK) {
                    // A null parser yields null, and the body is still drained and closed in the
                    // finally.
                    if (responseParser == null) {
                        return null;
                    }
                    InputStream inputStream = getDecodedInputStream(connection);
                    return responseParser.parse(inputStream);
                } else {
                    // Any other status, including 2xx codes other than 200 such as 204, is an
                    // error.
                    throw new RequestException("Server Error. Response code:" + responseCode);
                }
            }
            throw new RequestException("Too many redirections");
        } catch (Exception e) {
            throw new RequestException("Could not complete request " + url, e);
        } finally {
            // Closes the last connection, which is the redirect target if any hop was followed.
            closeBodyAndDisconnect(connection);
        }
    }

    /**
     * The encoding match is case-sensitive and only covers "gzip" and "deflate"; a null or any
     * other encoding returns the raw stream.
     */
    private InputStream getDecodedInputStream(HttpURLConnection connection) throws IOException {
        String contentEncoding = connection.getContentEncoding();
        InputStream inputStream = connection.getInputStream();
        SDKLog.v(TAG, "HTTP response content encoding: " + contentEncoding);
        if (contentEncoding == null) {
            return inputStream;
        }
        switch (contentEncoding) {
            case "gzip":
                inputStream = new GZIPInputStream(inputStream);
                break;
            case "deflate":
                inputStream = new InflaterInputStream(inputStream);
                break;
        }
        return inputStream;
    }

    @NonNull
    private HttpURLConnection openGetRequest(URL url, Map<String, String> headers, UserTrackingStrategy strategy) throws IOException {
        // Cookies are set before the caller's headers, so a "Cookie" entry in headers replaces
        // what cookieHelper set. Both timeouts are 10 seconds.
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();

        if (cookieHelper != null) {
            //add cookies to request
            cookieHelper.addCookieHeaderToURLConnection(connection, strategy);
        }

        connection.setDoInput(true);
        connection.setRequestMethod("GET");
        connection.setReadTimeout(10000);
        connection.setConnectTimeout(10000);
        //redirects are handled manually
        connection.setInstanceFollowRedirects(false);

        // Headers with null or empty values are skipped, and the same map is reapplied on every
        // redirect hop.
        for (Map.Entry<String, String> headerEntry : headers.entrySet()) {
            String value = headerEntry.getValue();
            if (!TextUtils.isEmpty(value)) {
                connection.setRequestProperty(headerEntry.getKey(), value);
            }
        }
        return connection;
    }

    /**
     * Opens and closes the response stream so the body is released before disconnecting. Error
     * statuses make getInputStream throw; that is only logged.
     */
    private void closeBodyAndDisconnect(HttpURLConnection connection) {
        if (connection == null) {
            return;
        }

        InputStream is = null;
        try {
            is = connection.getInputStream();
        } catch (IOException e) {
            SDKLog.e("HTTPUtils.closeBody - getInputStream() exception");
        } finally {
            Utils.closeQuietly(is);
        }

        Utils.disconnectQuietly(connection);
    }

    private HttpURLConnection doRedirect(HttpURLConnection connection, Map<String, String> headers, UserTrackingStrategy strategy) throws RequestException, IOException {
        //get new url
        String herf = connection.getHeaderField("Location");
        // A redirect without a Location header ends the request; execute wraps this in its own
        // RequestException.
        if (herf == null) {
            throw new RequestException("Missing Location in redirect response");
        }

        //close old connection
        closeBodyAndDisconnect(connection);

        //create new connection with this url
        URL oldUrl = connection.getURL();
        URL url = new URL(oldUrl, herf);//resolve a relative location against the old url
        // The new request repeats the caller's headers and gets cookies from cookieHelper under
        // the same strategy, including cookies just saved.
        HttpURLConnection redirectConnection = openGetRequest(url, headers, strategy);

        // Connected here so the next loop pass in execute can read its response code at once.
        redirectConnection.connect();
        return redirectConnection;
    }

    /**
     * Writes one verbose line per header name with its list of values.
     */
    private void logHeaders(Map<String, List<String>> headers) {
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            SDKLog.v(TAG, entry.getKey() + " : " + entry.getValue());
        }
    }

    private void logRequestHeaders(URLConnection request) {
        SDKLog.v(TAG, "Request Header ------>");
        logHeaders(request.getRequestProperties());
        SDKLog.v(TAG, "<------ Request Header");
    }

    private void logResponseHeader(URLConnection response) {
        SDKLog.v(TAG, "Response Header ------>");
        logHeaders(response.getHeaderFields());
        SDKLog.v(TAG, "<------ Response Header");
    }

    /**
     * Acts only when the default handler is a CookieManager with a store. It removes each cookie
     * the store returns for this URI.
     */
    private void removeCookiesFromDefaultCookieHandler(URI uri) {
        CookieHandler handler = CookieHandler.getDefault();
        if (!(handler instanceof CookieManager)) {
            return;
        }

        CookieManager cookieManager = (CookieManager) handler;
        CookieStore store = cookieManager.getCookieStore();
        if (store == null) {
            return;
        }

        for (HttpCookie cookie : store.get(uri)) {
            store.remove(uri, cookie);
        }
    }
}
