package lv.inbox.mailapp.sync.contacts;

/**
 * The address book holds no record for the id, remote name, phone number or e-mail asked for.
 */
public class RecordNotFoundException extends LocalStorageException {
    public RecordNotFoundException() {
    }
}
