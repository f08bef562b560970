package lv.inbox.mailapp.sync.contacts;

import android.accounts.Account;
import android.os.RemoteException;

import lv.inbox.mailapp.sync.contacts.entity.Contact;
import lv.inbox.mailapp.sync.contacts.entity.ContactGroup;

/**
 * Callers must accept empty results. NoopLocalAddressBook returns empty arrays from every find
 * method. It throws RecordNotFoundException from the phone, e-mail and group lookups.
 */
public interface LocalAddressBook {
    /**
     * Creates and returns a representation of an empty contact which may be filled and then saved
     * to the address book.
     */
    Contact newResource();


    /**
     * Each call yields an address book for the given account. How the local, import and export
     * variants differ is left to the implementation.
     */
    interface Factory {
        LocalAddressBook createLocal(Account account);
        LocalAddressBook createForImport(Account account);
        LocalAddressBook createForExport(Account account);
    }

    /**
     * Finds all contacts that do not belong to the calling sync adapter.
     */
    long[] findAllNotInAccountType(String accountType) throws LocalStorageException;

    /**
     * Finds all contacts that belong to the given account.
     */
    long[] findByAccount(Account account) throws LocalStorageException;

    /**
     * Gets a list of locally added contacts.
     */
    long[] findNew() throws LocalStorageException;

    /**
     * Gets a list of contacts that were updated by local operations.
     */
    long[] findUpdated() throws LocalStorageException;

    /**
     * Gets a list of locally deleted contacts.
     */
    long[] findDeleted() throws LocalStorageException;

    /**
     * Finds a contact by its (local) ID. If populate is false, the contact object is initialized
     * but not filled with data.
     *
     * @throws RecordNotFoundException if the requested contact may not be found
     */
    Contact findById(long localID, boolean populate) throws RecordNotFoundException, LocalStorageException;

    /**
     * Finds a contact by its remote ID as returned by getRemoteName().
     * Populates the selected contacts.
     * @see lv.inbox.mailapp.sync.contacts.entity.Contact#getRemoteName
     */
    Contact findByRemoteName(String fileName, boolean populate) throws LocalStorageException, RecordNotFoundException;

    /**
     * Finds a contact by its remote ID as returned by getRemoteName().
     *
     * @see lv.inbox.mailapp.sync.contacts.entity.Contact#getRemoteName
     * @param fileName     vCard contact's file name (can be arbitrary)
     * @param populate     if true, properties will be added to the Contact object
     * @param undeleted    if true, only non-deleted contacts are returned; otherwise,
     *                     deleted (but not yet synced/purged) contacts may also be returned
     */
    Contact findByRemoteName(String fileName, boolean populate, boolean undeleted)
            throws LocalStorageException, RecordNotFoundException;

    /**
     * Returns whether this contact is currently present in the address book. All properties are
     * compared to ensure clean overwriting.
     */
    boolean contains(Contact contact) throws RemoteException, LocalStorageException;

    /**
     * If the given remote resource exists locally, it is returned from the database
     * otherwise a new local Contact is created from the given remote resource and returned
     */
    Contact getIfContains(final Contact contact) throws RemoteException, LocalStorageException;

    /**
     * Finds a contact by phone number. Does not populate the found contacts.
     * @throws RecordNotFoundException
     */
    Contact findByPhoneNumber(String phoneNumber) throws RecordNotFoundException, LocalStorageException;

    /**
     * Finds a contact by e-mail address.
     * @throws RecordNotFoundException if the contact could not be found
     */
    Contact findByEmail(String email) throws RecordNotFoundException, LocalStorageException;

    /**
     * Gets a list of locally added groups.
     */
    long[] groupsFindNew() throws LocalStorageException;

    /**
     * Gets a list of groups that were updated by local operations.
     */
    long[] groupsFindUpdated() throws LocalStorageException;

    /**
     * Gets a list of locally deleted groups.
     */
    long[] groupsFindDeleted() throws LocalStorageException;

    /**
     * Finds group by remote ID.
     * @param filename the filename of the group
     */
    ContactGroup groupFindByRemoteName(String filename) throws RecordNotFoundException, LocalStorageException;




    /**
     * Adds a new contact to this address book
     * and marks it dirty.
     */
    void add(Contact contact);

    /**
     * Adds a contact if it does not yet exist in the address book.
     */
    void addIfNotExists(Contact contact) throws RemoteException, LocalStorageException;

    /**
     * If the given remote resource (vcard) already exists in the database,
     * it is overwritten, otherwise a new record is created.
     *
     * The record is marked as dirty, to be added to the sync queue.
     */
    void updateByRemoteName(Contact remoteResource) throws LocalStorageException;

    /**
     * This declares no checked exception, unlike updateWithRemoteName. A storage failure therefore
     * cannot reach the caller as a LocalStorageException here.
     */
    void updateWithSyncTag(long localId, String syncTag);


    /**
     * This takes the local contact ID, not a Contact object.
     */
    void clearRemoteName(long contactID);

    /**
     * Callers must handle both LocalStorageException and RemoteException. RemoteException is
     * Android's checked exception for failed binder and provider calls.
     */
    void updateWithRemoteName(long contactID, String remoteName) throws LocalStorageException, RemoteException;

    /**
     * Marks a contact as not dirty.
     */
    void clearDirty(Contact contact);

    /**
     * Deletes a contact. Keeps a dirty-record in the database until the deletion
     * is uploaded successfully and then removes the record.
     */
    void delete(Contact contact);

    /**
     * Checks if a contact was marked as dirty.
     */
    boolean isDirtyByRemoteName(String filename);



    /**
     * groupAdd and groupUpdateByRemoteName declare LocalStorageException, but
     * groupRemoveByRemoteName declares only RemoteException. Code that wraps several group changes
     * has to catch both.
     */
    void groupAdd(ContactGroup resource) throws LocalStorageException;

    void groupUpdateByRemoteName(ContactGroup resource) throws LocalStorageException;

    void groupRemoveByRemoteName(String resourceRemoteName) throws RemoteException;

    /**
     * This fills an existing Contact in place. Use it on a Contact obtained with populate set to
     * false.
     */
    void populate(Contact contact) throws LocalStorageException;

    /**
     * Saves the specified address book back to the database or file.
     */
    void commit() throws LocalStorageException;


    /**
     * This is the group version of updateWithRemoteName, keyed by group ID. It declares the same
     * two checked exceptions.
     */
    void groupsUpdateWithRemoteName(long groupId, String filename) throws LocalStorageException, RemoteException;

    /**
     * Check if a group with the specified eTag already exists in the database.
     */
    boolean groupHasSyncTagMatch(String filename, String eTag);

    /**
     * Check if a contact with the specified sync tag already exists in the database.
     */
    boolean hasSyncTagMatch(String filename, String uuid);

    /**
     * Delete all records.
     */
    void deleteAll();

    /**
     * Deletes all contacts not listed in the collection from the database.
     * @param remoteResources   collection of remote path
     */
    void deleteAllExceptRemoteNames(Contact[] remoteResources);

    /**
     * Clears the local database, providing for a fresh sync.
     * Implementations should delete all data except the server, collection info and dirty records.
     */
    void resetLocal();

    /** Releases the provider client the book was made with; the book is not used afterwards. */
    default void release() {
    }

}
