package lv.inbox.mailapp.rest;

/**
 * A server answer with an error status; the nested kinds name the statuses that callers tell
 * apart.
 */
public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }

    /**
     * 400, or 412 with the server's error description.
     */
    public static class BadRequestException extends HttpException {
        public BadRequestException(String message) {
            super(message);
        }
    }

    /**
     * 404.
     */
    public static class ResourceNotFoundException extends HttpException {
        public ResourceNotFoundException(String message) {
            super(message);
        }
    }

    /**
     * 414.
     */
    public static class EntityTooLargeException extends HttpException {
        public EntityTooLargeException(String message) {
            super(message);
        }
    }

    /**
     * 500.
     */
    public static class InternalServerErrorException extends HttpException {
        public InternalServerErrorException(String message) {
            super(message);
        }
    }
}
