package lv.inbox.mailapp.rest;

/**
 * The server refused the credentials (401), or there is no access token to send.
 */
public class AuthorizationException extends HttpException {

    public AuthorizationException(String message) {
        super(message);
    }
}
