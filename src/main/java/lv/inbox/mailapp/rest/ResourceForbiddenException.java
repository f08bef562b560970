package lv.inbox.mailapp.rest;

/**
 * The server forbids the account the resource (403), as for a suspended account.
 */
public class ResourceForbiddenException extends HttpException {

    public ResourceForbiddenException(String message) {
        super(message);
    }
}
