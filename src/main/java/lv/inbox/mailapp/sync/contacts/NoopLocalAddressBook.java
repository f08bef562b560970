/*
 * Provides an address book that stores nothing and reports nothing. Every query for IDs returns an
 * empty array, and lookups by ID or remote name return a new blank Contact. Lookups by phone,
 * email or group remote name throw RecordNotFoundException. Every boolean check returns false, and
 * every write, delete, commit or reset does nothing. A sync run against it sees no local changes
 * and leaves no trace.
 */
package lv.inbox.mailapp.sync.contacts;

import android.accounts.Account;
import android.os.RemoteException;

import lv.inbox.mailapp.sync.contacts.entity.Contact;
import lv.inbox.mailapp.sync.contacts.entity.ContactGroup;

public class NoopLocalAddressBook implements LocalAddressBook {
    @Override
    public Contact newResource() {
        // Each call builds a new Contact, and the ID and remote-name lookups return this result,
        // so callers never share an instance or receive populated data.
        return new Contact();
    }

    @Override
    public long[] findAllNotInAccountType(String exceptAccountType) throws LocalStorageException {
        // An empty array gives callers that loop over the result zero iterations, and no exception
        // is thrown.
        return new long[0];
    }

    @Override
    public long[] findByAccount(Account account) throws LocalStorageException {
        return new long[0];
    }

    @Override
    public long[] findNew() throws LocalStorageException {
        return new long[0];
    }

    @Override
    public long[] findUpdated() throws LocalStorageException {
        return new long[0];
    }

    @Override
    public long[] findDeleted() throws LocalStorageException {
        return new long[0];
    }

    @Override
    public Contact findById(long localID, boolean populate) throws LocalStorageException {
        // The ID and the populate flag are ignored. This method never throws
        // RecordNotFoundException, so a caller always gets a blank contact even for an ID that was
        // never stored.
        return newResource();
    }

    @Override
    public Contact findByRemoteName(String fileName, boolean populate) throws LocalStorageException {
        return newResource();
    }

    @Override
    public Contact findByRemoteName(String fileName, boolean populate, boolean undeleted) throws LocalStorageException {
        return newResource();
    }

    @Override
    public boolean contains(Contact resource) throws RemoteException, LocalStorageException {
        // A caller that checks contains before adding always sees the contact as missing.
        return false;
    }

    @Override
    public Contact getIfContains(final Contact resource) throws RemoteException, LocalStorageException {
        // The result is a new empty Contact, not the resource passed in, so none of its fields
        // carry over.
        return newResource();
    }

    @Override
    public Contact findByPhoneNumber(String phoneNumber) throws LocalStorageException {
        // Unlike findById, this lookup always fails, so callers take their not-found path for
        // every phone number.
        throw new RecordNotFoundException();
    }

    @Override
    public Contact findByEmail(String email) throws LocalStorageException {
        throw new RecordNotFoundException();
    }

    @Override
    public long[] groupsFindNew() throws LocalStorageException {
        return new long[0];
    }

    @Override
    public long[] groupsFindUpdated() throws LocalStorageException {
        return new long[0];
    }

    @Override
    public long[] groupsFindDeleted() throws LocalStorageException {
        return new long[0];
    }

    @Override
    public ContactGroup groupFindByRemoteName(String filename) throws RecordNotFoundException, LocalStorageException {
        throw new RecordNotFoundException();
    }


    /**
     * Writes are dropped, so a later find or contains call never reflects what was added here.
     */
    @Override
    public void add(Contact resource) {

    }

    @Override
    public void addIfNotExists(Contact resource) throws RemoteException, LocalStorageException {

    }

    @Override
    public void updateByRemoteName(Contact resource) throws LocalStorageException {

    }

    @Override
    public void updateWithSyncTag(long localId, String syncTag) {
    }

    @Override
    public void clearRemoteName(long contactID) {
    }

    @Override
    public void updateWithRemoteName(long contactID, String remoteName) throws LocalStorageException, RemoteException {
    }

    @Override
    public void clearDirty(Contact contact) {

    }

    @Override
    public void delete(Contact resource) {

    }

    @Override
    public boolean isDirtyByRemoteName(String filename) {
        // No remote name is ever reported as dirty, so no record counts as locally changed.
        return false;
    }

    @Override
    public void groupAdd(ContactGroup resource) throws LocalStorageException {

    }

    @Override
    public void groupUpdateByRemoteName(ContactGroup resource) throws LocalStorageException {

    }

    @Override
    public void groupRemoveByRemoteName(String filename) throws RemoteException {

    }

    @Override
    public void populate(Contact resource) throws LocalStorageException {
    }

    @Override
    public void commit() throws LocalStorageException {

    }

    @Override
    public void groupsUpdateWithRemoteName(long groupId, String filename) throws LocalStorageException, RemoteException {

    }

    @Override
    public boolean groupHasSyncTagMatch(String filename, String eTag) {
        // Because no sync tag ever matches, a caller that skips items whose tag matches treats
        // every remote item as changed.
        return false;
    }

    @Override
    public boolean hasSyncTagMatch(String filename, String eTag) {
        return false;
    }

    @Override
    public void deleteAll() {

    }

    @Override
    public void deleteAllExceptRemoteNames(Contact[] remoteResources) {

    }

    /**
     * Nothing is cleared here, and release keeps the interface's empty default, so the book has
     * nothing to free.
     */
    @Override
    public void resetLocal() {
    }
}
