package lv.inbox.mailapp.sync.contacts;

/**
 * The device's address book could not be read or written.
 */
public class LocalStorageException extends Exception {
    public LocalStorageException() {
    }

    public LocalStorageException(String message) {
        super(message);
    }

    public LocalStorageException(Throwable cause) {
        super(cause);
    }
}
