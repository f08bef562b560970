/*
 * Runs two-way contact sync between one account's local address book and the mail REST service,
 * keyed by a sequence id kept in the account's user data. With no stored id, performSync uploads
 * the profile, loads the server snapshot and saves its id, imports contacts from other accounts
 * only when the server was empty, and then pushes local changes. With a stored id, it first pushes
 * local deletions, additions and updates, then applies the server's change log from that id. Sync
 * tags stored locally before each upload let that log skip entries that echo this device's own
 * edits.
 */
package lv.inbox.mailapp.sync.contacts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.OperationCanceledException;
import android.provider.ContactsContract;
import android.util.Log;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import lv.inbox.mailapp.dal.profile.AccountProfile;
import lv.inbox.mailapp.rest.MailRestClient;
import lv.inbox.mailapp.sync.contacts.entity.Contact;
import lv.inbox.mailapp.sync.contacts.entity.ContactGroup;
import lv.inbox.mailapp.sync.contacts.response.entity.ContactSnapshotResponse;
import lv.inbox.mailapp.sync.contacts.response.entity.ContactUpdateResponse;
import lv.inbox.mailapp.sync.contacts.response.entity.SyncResponse;
import lv.inbox.mailapp.util.AppConf;

public class ContactSyncer {


    private final LocalAddressBook addressBook;
    private final MailRestClient restClient;

    private final Context context;
    private final Account account;
    private final ContentProviderClient provider;
    private final SyncResult syncResult;
    private final AccountManager am;

    public ContactSyncer(LocalAddressBook addressBook, MailRestClient restClient, Context context, Account account, AccountManager am, ContentProviderClient provider, SyncResult syncResult) {
        this.context = context;
        this.account = account;
        this.provider = provider;
        this.syncResult = syncResult;

        this.addressBook = addressBook;
        this.restClient = restClient;
        this.am = am;
    }

    /**
     * A missing stored id reads as -1 and takes the initial path, as after resetLocal or on a new
     * account. Any stored value, even 0, takes the incremental path.
     */
    public void performSync() throws OperationCanceledException {
        Log.i("lv.inbox.mailapp.sync.contacts.ContactSyncer", "performSync: " + account.toString());
        long seqId = getSeqId();
        if (seqId < 0) {
            performInitialSync();
        } else {
            performIncrementalSync();
        }
    }

    private void performInitialSync() {
        Log.d("lv.inbox.mailapp.sync.contacts.ContactSyncer", "Initial SYNC");
        uploadProfile();
        int remoteCount = syncSaveSnapshotAndSaveSeqId();
        // Zero means the snapshot was fetched and held no groups and no contacts. A failed
        // snapshot call leaves -2, so a network error never triggers the import.
        if (remoteCount == 0) {
            //A first run
            try {
                importAddressBookContacts();
            } catch (LocalStorageException e) {
                Log.e("lv.inbox.mailapp.sync.contacts.ContactSyncer", e.getMessage(), e);
            }
        }
        //When done with import
        //There can be changes between importing and snapshot that will be captured by local to remote
        //So we unconditionally run localToRemote
        syncLocalToRemote();

    }

    /**
     * Failures are only logged, so a profile upload error never stops the contact sync that
     * follows.
     */
    private void uploadProfile() {
        //upload user profile
        AccountProfile.ProfileData profileData = AccountProfile.getUserProfile(context);
        try {
            restClient.addProfile(profileData);
        } catch (Exception e) {
            Log.e("lv.inbox.mailapp.sync.contacts.ContactSyncer", "Failure to add profile", e);
        }
    }

    private void performIncrementalSync() {

        uploadProfile();

        // Local changes go up before the remote log is read, so their sync tags are already stored
        // locally when the server sends them back in the log.
        syncLocalToRemote();
        syncChangesFromRemoteBySeqId(getSeqId());
    }

    /**
     * Copies each contact found outside this account's type into this account's local address
     * book. It commits one contact at a time and notifies the listener after each commit. Contacts
     * that are not importable, or that are already present locally, are skipped. Any exception
     * ends the whole loop but keeps what was already committed.
     */
    public void importFrom(Account[] fromAccounts, ContactImportedListener contactImportedListener) {
        AppConf appConf = AppConf.get(context);
        ContactResolver importResolver = new ImportContactResolver(account);
        ContactResolver exportResolver = new ExportContactResolver(account);
        // Two separate provider clients, one per address book; both are released in the finally
        // block, even when the import throws.
        ContentProviderClient importClient = context.getContentResolver().acquireContentProviderClient(ContactsContract.Contacts.CONTENT_URI);
        ContentProviderClient localClient = context.getContentResolver().acquireContentProviderClient(ContactsContract.Contacts.CONTENT_URI);
        LocalAddressBook importAddressBook = new LocalAddressBook(account, importClient, exportResolver, appConf);
        LocalAddressBook localAddressBook = new LocalAddressBook(account, localClient, importResolver, appConf);

        try {
            long[] ids = importAddressBook.findAllNotInAccountType(account.type);
            for (long id : ids) {
                Contact c = importAddressBook.findById(id, true);
                //Since delete on source also deleted the RemoteName we run this to get it back so local to remote Export doesnt fail
                //An improvement would be to implemnt an ImportContact that allows to set the field that we data we need for export
                //and omit others
                c.setRemoteName(null);

                Log.d("lv.inbox.mailapp.sync.contacts.ContactSyncer", "YYY Trying to import: " + c.toString());

                //Skip contacts that already exist locally
                if (c.isImportable() && !localAddressBook.contains(c)) {
                    localAddressBook.add(c);
                    localAddressBook.commit();
                    if (contactImportedListener != null) {
                        contactImportedListener.onContactImported(c);
                    }
                } else {
                    Log.d("lv.inbox.mailapp.sync.contacts.ContactSyncer", "YYY Not Elegible for import: " + c.toString());
                }
            }
        } catch (Exception e) {
            Log.e("lv.inbox.mailapp.sync.contacts.ContactSyncer", "Initial import failed", e);
        } finally {
            if (importClient != null) {
                importClient.release();
            }
            if (localClient != null) {
                localClient.release();
            }
        }
    }

    /**
     * Collects every device account whose type is not this app's and passes them to importFrom,
     * with no listener.
     */
    private void importAddressBookContacts() throws LocalStorageException {

        AppConf appConf = AppConf.get(context);
        Account[] accounts = AccountManager.get(context).getAccounts();
        Log.d("lv.inbox.mailapp.sync.contacts.ContactSyncer", "ALL Accounts: " + Arrays.toString(accounts));
        List<Account> accountsForImport = new LinkedList<Account>();
        for (Account acc : accounts) {
            if (!acc.type.equals(appConf.getAccountType())) {
                accountsForImport.add(acc);
            }
        }

        Log.d("lv.inbox.mailapp.sync.contacts.ContactSyncer", "Importing from: " + accountsForImport);
        importFrom(accountsForImport.toArray(new Account[accountsForImport.size()]), null);
    }

    /**
     * Each step has its own try, so a failure in one kind of change is logged and the remaining
     * steps still run. Groups go before contacts, and contacts go in the order deletions,
     * additions, updates. The final commit flushes changes the handlers staged without committing,
     * such as clearDirty after a successful update.
     */
    private void syncLocalToRemote() {
        //GROUPs
        try {
            Log.d("lv.inbox.mailapp.sync.contacts.ContactSyncer", "Querying groupsFindDeleted");
            long[] updates = addressBook.groupsFindDeleted();
            handleDeletedGroups(updates);
        } catch (LocalStorageException e) {
            Log.e("lv.inbox.mailapp.sync.contacts.ContactSyncer", e.getMessage(), e);
        }

        try {
            Log.d("lv.inbox.mailapp.sync.contacts.ContactSyncer", "Querying groupsFindNew");
            long[] updates = addressBook.groupsFindNew();
            handleNewGroups(updates);
        } catch (LocalStorageException e) {
            Log.e("lv.inbox.mailapp.sync.contacts.ContactSyncer", e.getMessage(), e);
        }

        try {
            Log.d("lv.inbox.mailapp.sync.contacts.ContactSyncer", "Querying groupsFindUpdated");
            long[] updates = addressBook.groupsFindUpdated();
            handleUpdatedGroups(updates);
        } catch (LocalStorageException e) {
            Log.e("lv.inbox.mailapp.sync.contacts.ContactSyncer", e.getMessage(), e);
        }

        //CONTACTs
        try {
            Log.d("lv.inbox.mailapp.sync.contacts.ContactSyncer", "Querying deleted");
            long[] updates = addressBook.findDeleted();
            Log.d("lv.inbox.mailapp.sync.contacts.ContactSyncer", "Handling deleted");
            handleDeletedContacts(updates);
        } catch (LocalStorageException e) {
            Log.e("lv.inbox.mailapp.sync.contacts.ContactSyncer", e.getMessage(), e);
        }

        try {
            Log.d("lv.inbox.mailapp.sync.contacts.ContactSyncer", "Querying new");
            long[] updates = addressBook.findNew();
            Log.d("lv.inbox.mailapp.sync.contacts.ContactSyncer", "Handling new");
            handleNewContacts(updates);
        } catch (LocalStorageException e) {
            Log.e("lv.inbox.mailapp.sync.contacts.ContactSyncer", e.getMessage(), e);
        }

        try {
            Log.d("lv.inbox.mailapp.sync.contacts.ContactSyncer", "Querying updated");
            long[] updates = addressBook.findUpdated();
            Log.d("lv.inbox.mailapp.sync.contacts.ContactSyncer", "handling updated");
            handleUpdatedContacts(updates);
        } catch (LocalStorageException e) {
            Log.e("lv.inbox.mailapp.sync.contacts.ContactSyncer", e.getMessage(), e);
        }

        try {
            Log.d("lv.inbox.mailapp.sync.contacts.ContactSyncer", "Committing changes");
            addressBook.commit();
        } catch (LocalStorageException e) {
            Log.e("lv.inbox.mailapp.sync.contacts.ContactSyncer", e.getMessage(), e);
        }
    }

    private void handleUpdatedGroups(long[] updates) {
        Log.d("lv.inbox.mailapp.sync.contacts.ContactSyncer", "Handling handleUpdatedGroups");
    }

    private void handleNewGroups(long[] updates) {
        Log.d("lv.inbox.mailapp.sync.contacts.ContactSyncer", "Handling handleNewGroups");
    }

    private void handleDeletedGroups(long[] updates) {
        Log.d("lv.inbox.mailapp.sync.contacts.ContactSyncer", "Handling handleDeletedGroups");
    }

    /**
     * Loads the full server snapshot into the local address book and stores its sequence id. The
     * count stays -2 if the snapshot call throws. Once the call returns, the count is groups plus
     * contacts; for example, 2 groups and 5 contacts return 7. A contact that fails to add is
     * logged and skipped, and the id is still saved, so later runs continue past it without
     * retrying it.
     */
    private int syncSaveSnapshotAndSaveSeqId() {
        int remoteCount = -2;
        //1. get remote
        Log.d("lv.inbox.mailapp.sync.contacts.ContactSyncer", "Recieving REMOTE");
        try {
            ContactSnapshotResponse remote = restClient.contactSnapshot();
            remoteCount = 0;
            if (remote.getGroups() != null) {
                //Import groups first
                ContactGroup[] groups = remote.getGroups();
                for (ContactGroup group : groups) {
                    addressBook.groupAdd(group);
                }
                remoteCount += groups.length;
            }

            Contact[] remoteContacts = remote.getContacts();
            remoteCount += remoteContacts.length;
            long seqId = remote.getSeqId();
            for (Contact contact : remoteContacts) {
                try {

                    // When a matching local contact exists, its getParenttId value is copied onto
                    // the incoming contact before it is added.
                    Contact localContact = addressBook.getIfContains(contact);
                    if (localContact != null) {
                        //update parent id
                        contact.setParenttId(localContact.getParenttId());
                    }

                    addressBook.add(contact);
                    // Committed per contact, and failures are caught per contact, so one bad
                    // record does not stop the others from being stored.
                    addressBook.commit();
                } catch (Exception e) {
                    Log.w("lv.inbox.mailapp.sync.contacts.ContactSyncer", "Failed to add contact", e);
                }

            }
            updateSeqId(seqId);

        } catch (Exception e) {
            Log.e("lv.inbox.mailapp.sync.contacts.ContactSyncer", e.getMessage(), e);
        }

        Log.d("lv.inbox.mailapp.sync.contacts.ContactSyncer", "REMOTEs recieved: " + remoteCount);
        return remoteCount;
    }

    /**
     * Applies the server's change log from seqId onward, one entry at a time. Null entries, and
     * entries without an operation, hit continue, which also skips the commit and the seq save for
     * them. Add and Update entries whose sync tag matches the stored local tag are taken as this
     * device's own changes and ignored. Any exception not caught inside an operation ends the
     * loop.
     */
    private void syncChangesFromRemoteBySeqId(long seqId) {
        Log.d("lv.inbox.mailapp.sync.contacts.ContactSyncer", "Sync syncDiffFromRemoteBySeqId: " + seqId);
        try {
            SyncResponse[] diff = restClient.syncFrom(seqId);
            for (SyncResponse resp : diff) {
                if (resp == null || resp.getOperation() == null) {
                    continue;
                }
                Log.d("lv.inbox.mailapp.sync.contacts.ContactSyncer", "Apply " + resp.getOperation().toString());
                switch (resp.getOperation()) {
                    case Add:
                        if (resp.getContact() == null) {
                            break;
                        }
                        //only add if no other clients has autor the changes
                        if (addressBook.hasSyncTagMatch(resp.getContactId(), resp.getContact().getSyncTag())) {
                            //May happen that we got this change from remote by calling remote service
                            //uppon our change of local contact
                            Log.d("lv.inbox.mailapp.sync.contacts.ContactSyncer", "SyncTag matches, not handling");
                            break;
                        }

                        // A bad contact is logged and treated as applied, so its seq is still
                        // saved and the entry is not fetched again.
                        try {
                            addressBook.add(resp.getContact());
                        } catch (Exception e) {
                            Log.e("lv.inbox.mailapp.sync.contacts.ContactSyncer", "Received bad contact data", e);
                        }
                        break;
                    case Update:
                        if (resp.getContact() == null) {
                            break;
                        }
                        if (addressBook.hasSyncTagMatch(resp.getContactId(), resp.getContact().getSyncTag())) {
                            //May happen that we got this change from remote by calling remote service
                            //uppon our change of local contact
                            Log.d("lv.inbox.mailapp.sync.contacts.ContactSyncer", "SyncTag matches, not handling");
                            break;
                        }
                        if (resp.getContact() != null) {
                            addressBook.updateByRemoteName(resp.getContact());
                        }
                        break;
                    case Remove:
                        //find by remote id
                        //if found delete
                        Contact toBeDeleted;
                        // A lookup or delete that throws is logged, and the entry still counts as
                        // applied and its seq is saved.
                        try {
                            toBeDeleted = addressBook.findByRemoteName(resp.getContactId(), false);
                            addressBook.delete(toBeDeleted);
                        } catch (Exception e) {
                            Log.e("lv.inbox.mailapp.sync.contacts.ContactSyncer", "Not deleted", e);
                        }
                        break;
                    case GroupAdd:
                        //only add if no other clients has autor the changes
                        if (resp.getGroup() == null) {
                            break;
                        }

                        if (addressBook.groupHasSyncTagMatch(resp.getRecordId(), resp.getGroup().getSyncTag())) {
                            //May happen that we got this change from remote by calling remote service
                            //uppon our change of local contact
                            Log.d("lv.inbox.mailapp.sync.contacts.ContactSyncer", "Group SyncTag matches, not handling");
                            break;
                        }

                        addressBook.groupAdd(resp.getGroup());
                        break;
                    case GroupUpdate:
                        //only update if no other clients has autor the changes
                        if (resp.getGroup() == null) {
                            break;
                        }

                        if (addressBook.groupHasSyncTagMatch(resp.getRecordId(), resp.getGroup().getSyncTag())) {
                            //May happen that we got this change from remote by calling remote service
                            //uppon our change of local contact
                            Log.d("lv.inbox.mailapp.sync.contacts.ContactSyncer", "Group SyncTag matches, not handling");
                            break;
                        }

                        addressBook.groupUpdateByRemoteName(resp.getGroup());
                        break;
                    // Removes by record id alone, without the sync-tag check that GroupAdd and
                    // GroupUpdate perform.
                    case GroupRemove:
                        addressBook.groupRemoveByRemoteName(resp.getRecordId());
                        break;
                    // Wipes local state and reruns the initial sync, which saves the snapshot's
                    // seq id. The return skips the commit and seq save for this entry and drops
                    // any later entries in this response.
                    case ReSync:
                        addressBook.resetLocal();
                        performInitialSync();
                        return;
                    default:
                        break;
                }
                // Each entry, skipped ones included, is committed before its seq id is saved. An
                // exception therefore stops at the last applied change, and the next run resumes
                // from there.
                addressBook.commit();
                updateSeqId(resp.getSeq());
            }
        } catch (Exception e) {
            Log.e("lv.inbox.mailapp.sync.contacts.ContactSyncer", e.getMessage(), e);

        }
    }

    /**
     * Uploads each new local contact with a freshly generated sync tag. It then stores the
     * server's contact id as the remote name and stores that same tag locally, clears the dirty
     * flag and commits. If the upload throws, the exception is logged and nothing is written
     * locally for that contact.
     */
    private void handleNewContacts(long[] updates) throws LocalStorageException {
        for (long id : updates) {
            Contact contact = addressBook.findById(id, true);
            contact.generateSyncTag();
            try {
                //Will push remoteName and SyncTag to local
                //so thats why we need to commit
                ContactUpdateResponse response = restClient.addContactV2(contact, ContactUpdateResponse.class);

                // The id from the response becomes the local remote name, which updateByRemoteName
                // and findByRemoteName later use to match change-log entries to this row.
                addressBook.updateWithRemoteName(id, response.getResult().getContact().getId());
                addressBook.updateWithSyncTag(id, contact.getSyncTag());

                addressBook.clearDirty(contact);
                addressBook.commit();
            } catch (Exception e) {
                Log.e("lv.inbox.mailapp.sync.contacts.ContactSyncer", e.getMessage(), e);
            }

        }
    }

    /**
     * Writes a new sync tag locally before sending the update, so the update's echo in the change
     * log is recognised. A response with no result, or with a seq id of 0 or less, counts as a
     * failure. Otherwise the dirty flag is cleared without a commit here; the commit at the end of
     * syncLocalToRemote persists it. Exceptions are logged per contact, and the loop continues.
     */
    private void handleUpdatedContacts(long[] updates) {
        Log.d("lv.inbox.mailapp.sync.contacts.ContactSyncer", "Updates recieved: " + updates.length);
        for (long id : updates) {
            try {
                Log.d("lv.inbox.mailapp.sync.contacts.ContactSyncer", "Updating contact: " + id);
                Contact contact = addressBook.findById(id, true);
                contact.generateSyncTag();
                addressBook.updateWithSyncTag(id, contact.getSyncTag());

                Log.d("lv.inbox.mailapp.sync.contacts.ContactSyncer", "REST UPDATE: " + contact.toString());
                ContactUpdateResponse response = restClient.updateContactV2(contact, ContactUpdateResponse.class);
                ContactUpdateResponse.UpdateResponse result = response.getResult();
                Log.d("lv.inbox.mailapp.sync.contacts.ContactSyncer", "RESULT: " + result);
                Log.d("lv.inbox.mailapp.sync.contacts.ContactSyncer", "REQUEST: " + response.getRequest());
                if (result == null || response.getSeqId() <= 0) {
                    Log.d("lv.inbox.mailapp.sync.contacts.ContactSyncer", "Fail " + id);
                    //Remove remote name so the record is exported as new on next run
                    addressBook.clearRemoteName(id);
                    addressBook.commit();
                } else {
                    Log.d("lv.inbox.mailapp.sync.contacts.ContactSyncer", id + " updated");
                    addressBook.clearDirty(contact);
                }

            } catch (Exception e) {
                Log.e("lv.inbox.mailapp.sync.contacts.ContactSyncer", e.getMessage(), e);
            }
        }
    }

    /**
     * Gives each deleted contact a new sync tag, then asks the server to remove it. Nothing is
     * committed here; the tag write is flushed by the final commit in syncLocalToRemote. A failure
     * is logged per contact.
     */
    private void handleDeletedContacts(long[] updates) {
        for (long id : updates) {
            try {
                Log.d("lv.inbox.mailapp.sync.contacts.ContactSyncer", "Deleting: " + id);
                Contact contact = addressBook.findById(id, true);
                contact.generateSyncTag();
                addressBook.updateWithSyncTag(id, contact.getSyncTag());

                restClient.removeContactV2(contact);
                Log.d("lv.inbox.mailapp.sync.contacts.ContactSyncer", id + " deleted");
            } catch (Exception e) {
                Log.e("lv.inbox.mailapp.sync.contacts.ContactSyncer", e.getMessage(), e);
            }
        }
    }

    /**
     * Stored as a decimal string under contacts_seqid in the account's user data, so it survives
     * restarts; for example, 1234 is saved as "1234".
     */
    private void updateSeqId(long seqid) {
        am.setUserData(account, "contacts_seqid", Long.toString(seqid));
    }

    /**
     * No value means never synced and yields -1. A non-numeric value would make parseLong throw
     * NumberFormatException.
     */
    private long getSeqId() {
        String sq = am.getUserData(account, "contacts_seqid");
        return (sq == null) ? -1 : Long.parseLong(sq);
    }

    /**
     * Clearing the stored id makes the next performSync take the initial path; this method leaves
     * local contacts untouched.
     */
    public void resetLocal() {
        am.setUserData(account, "contacts_seqid", null);
    }

    /**
     * importFrom calls this after each imported contact has been committed.
     * importAddressBookContacts passes null, which importFrom checks before calling.
     */
    public interface ContactImportedListener {
        void onContactImported(Contact contact);
    }
}
