/*
 * Implements the local side of contact sync on the Android contacts provider. It reads raw
 * contacts and their data rows into Contact objects, and turns Contact and ContactGroup objects
 * back into provider rows. Reads run at once through the ContentProviderClient, one query per data
 * kind. Most writes are queued as ContentProviderOperations in one shared pending list and reach
 * the provider only when commit applies them as a single batch. Inserts of a new raw contact and
 * its data rows use back references to the insert's position in that list, and deleteAll, groupAdd
 * and groupUpdateByRemoteName commit whatever is already queued. All URIs and most column names
 * come from the injected ContactResolver.
 */
package lv.inbox.mailapp.sync.contacts;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import lv.inbox.mailapp.sync.contacts.entity.Address;
import lv.inbox.mailapp.sync.contacts.entity.Contact;
import lv.inbox.mailapp.sync.contacts.entity.ContactGroup;
import lv.inbox.mailapp.sync.contacts.entity.Email;
import lv.inbox.mailapp.sync.contacts.entity.Event;
import lv.inbox.mailapp.sync.contacts.entity.Impp;
import lv.inbox.mailapp.sync.contacts.entity.Job;
import lv.inbox.mailapp.sync.contacts.entity.PhoneNumber;
import lv.inbox.mailapp.sync.contacts.entity.SipAddress;
import lv.inbox.mailapp.sync.contacts.entity.StructuredName;
import lv.inbox.mailapp.util.StringUtils;

/**
 * Local address book
 * 
 */
public class DefaultLocalAddressBook implements LocalAddressBook {
	private static final String TAG = DefaultLocalAddressBook.class.getName();

	/**
	 * Client for the contacts provider; every query, immediate write and batch apply here goes
	 * through it, and release() releases it.
	 */
	private ContentProviderClient providerClient;
	/**
	 * Account written into each entry and group row built here and used to limit the email and
	 * phone lookups; findByAccount's parameter shadows it.
	 */
	private Account account;
	/**
	 * Supplies the entry, data and group URIs and the names of the remote-name, sync-tag, dirty,
	 * deleted, parent, display-name and account columns used in the queries.
	 */
	private final ContactResolver resolver;
	/**
	 * Batch of queued writes shared by every queuing method and emptied only by commit. A position
	 * in this list is also a back-reference index for the data rows of a newly inserted entry, so
	 * an entry insert and its data rows must be committed in the same batch.
	 */
	private ArrayList<ContentProviderOperation> pendingOperations = new ArrayList<ContentProviderOperation>();

	public DefaultLocalAddressBook(Account account,
			ContentProviderClient providerClient, ContactResolver resolver) {
		this.account = account;
		this.providerClient = providerClient;
		this.resolver = resolver;
	}

	@Override
	public Contact newResource() {
		return new Contact();
	}

	/**
	 * Queues, but does not run, a delete of every entry whose remote name is not among the given
	 * contacts' names. sqlEscapeString wraps each name in single quotes and doubles any quote
	 * inside, so for names a.vcf and o'b.vcf the clause becomes NOT IN ('a.vcf','o''b.vcf'). A row
	 * with a null remote name never matches, because NOT IN on NULL is not true in SQL. The
	 * empty-array branch keeps that rule with IS NOT NULL, so entries never uploaded survive in
	 * both branches.
	 */
	@Override
	public void deleteAllExceptRemoteNames(Contact[] remoteResources) {
		String where;
		if (remoteResources.length != 0) {
			// delete record whose UID is not in fileNames
			List<String> sqlFileNames = new LinkedList<String>();
			for (Contact resource : remoteResources)
				sqlFileNames.add(DatabaseUtils.sqlEscapeString(resource
						.getRemoteName()));
			where = resolver.entryColumnRemoteName() + " NOT IN ("
					+ StringUtils.join(sqlFileNames, ",") + ")";
		} else
			// delete all records
			where = resolver.entryColumnRemoteName() + " IS NOT NULL";

		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newDelete(resolver.entriesURI()).withSelection(where, null);
		// Yield allowed marks a point where the provider may yield the database to other
		// transactions while the batch runs.
		pendingOperations.add(builder.withYieldAllowed(true).build());
	}

	/**
	 * Fills a contact that already carries its local ID and parent ID, as findById and
	 * findByRemoteName set them. The entry row supplies the remote name and the starred flag, and
	 * a missing row throws RecordNotFoundException. Each populate step then runs its own query on
	 * data rows filtered by this raw contact ID and one MIME type. A full populate costs fourteen
	 * queries, one more per group membership, plus one photo open. A RemoteException from any step
	 * is wrapped in LocalStorageException.
	 */
	@Override
	public void populate(Contact c) throws LocalStorageException {
		// populate the entry representation with data rows
		ContentProviderClient provider = providerClient;
		Cursor to = null;
		try {
			to = provider
					.query(ContentUris.withAppendedId(
							resolver.entriesURI(), c.getLocalID()),
							new String[] { resolver.entryColumnRemoteName(),
									ContactsContract.Contacts.STARRED }, null,
							null, null);
			if (to == null || !to.moveToNext())
				throw new RecordNotFoundException();
			c.setRemoteName(to.getString(0));
			// Starred is stored as an integer, and any non-zero value reads as true.
			c.setStarred(to.getInt(1) != 0);

			// This step looks up the aggregate row by the parent ID, which populate itself never
			// sets.
			populateParentVisibility(c);
			populateStructuredName(c);
			populatePhoneNumbers(c);
			populateEmailAddresses(c);
			populatePhoto(c);
			populateOrganization(c);
			populateIMPPs(c);
			populateNickname(c);
			populateNote(c);
			populatePostalAddresses(c);
			populateURLs(c);
			populateEvents(c);
			populateSipAddress(c);
			// set groups memberships
			populateGroups(c);
		} catch (RemoteException e) {
			throw new LocalStorageException(e);
		} finally {
			if (to != null)
				to.close();
		}
		if (c.isMemberOf(null)) {
			new StringBuilder().append("XXX Contact: ").append(c);
		}
	}

	/**
	 * Reads this raw contact's group-membership rows and resolves each referenced group row ID
	 * through getGroupById, one extra query per membership. A membership whose group row cannot be
	 * loaded yields null and is skipped.
	 */
	private void populateGroups(Contact c) throws RemoteException {
		Cursor groupCursor = null;
		try {
			groupCursor = providerClient
					.query(resolver.dataURI(), new String[] {
							ContactsContract.Data._ID,
							GroupMembership.GROUP_ROW_ID },
							Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE
									+ "=?",
							new String[] { String.valueOf(c.getLocalID()),
									GroupMembership.CONTENT_ITEM_TYPE }, null);
			while (groupCursor != null && groupCursor.moveToNext()) {
				int groupIdx = groupCursor
						.getColumnIndex(GroupMembership.GROUP_ROW_ID);
				long groupRef = groupCursor.getLong(groupIdx);
				ContactGroup contactGroup = getGroupById(groupRef);
				if(contactGroup != null){
					c.addGroup(contactGroup);
				}
			}
		} finally {
			if (groupCursor != null) {
				groupCursor.close();
			}
		}
	}

    /**
     * Loads one group row by its provider _ID and returns null instead of throwing when it is
     * absent. The ContactGroup constructor takes ID, remote name, title, notes and sync tag in
     * that order, so the column lookups below follow that order, not the projection's.
     */
    private ContactGroup getGroupById(long id) throws RemoteException {
		ContentProviderClient provider = providerClient;
		Cursor to = null;
		try {
			to = provider.query(resolver.groupURI(), new String[] {
					ContactsContract.Groups._ID, resolver.entryColumnRemoteName(), resolver.entryColumnSyncTag(),
					ContactsContract.Groups.TITLE,
					ContactsContract.Groups.NOTES }, ContactsContract.Groups._ID + "=?",
					new String[] { Long.toString(id) }, null);
			if (to == null || !to.moveToNext()) {
				return null;
			}
			
			return new ContactGroup(to.getLong(to
					.getColumnIndex(ContactsContract.Groups._ID)), to.getString(to
							.getColumnIndex(resolver.entryColumnRemoteName())), to.getString(to
					.getColumnIndex(ContactsContract.Groups.TITLE)), to.getString(to
					.getColumnIndex(ContactsContract.Groups.NOTES)), to.getString(to
							.getColumnIndex(resolver.entryColumnSyncTag())));
		
		} finally {
			if (to != null)
				to.close();
		}
	}
	
	/**
	 * Same as getGroupById but matched on the resolver's remote-name column; the first row wins if
	 * several share a name. It returns null rather than throwing when nothing matches, so
	 * addDataRows and groupHasSyncTagMatch can test for null.
	 */
	private ContactGroup getGroupByRemoteName(String remoteId) throws RemoteException {
		ContentProviderClient provider = providerClient;
		Cursor to = null;
		try {
			to = provider.query(resolver.groupURI(), new String[] {
					ContactsContract.Groups._ID, resolver.entryColumnRemoteName(), resolver.entryColumnSyncTag(),
					ContactsContract.Groups.TITLE,
					ContactsContract.Groups.NOTES }, resolver.entryColumnRemoteName() + "=?",
					new String[] { remoteId }, null);
			if (to == null || !to.moveToNext()) {
				return null;
			}
			
			return new ContactGroup(to.getLong(to
					.getColumnIndex(ContactsContract.Groups._ID)), to.getString(to
							.getColumnIndex(resolver.entryColumnRemoteName())), to.getString(to
					.getColumnIndex(ContactsContract.Groups.TITLE)), to.getString(to
					.getColumnIndex(ContactsContract.Groups.NOTES)), to.getString(to
							.getColumnIndex(resolver.entryColumnSyncTag())));
		
		} finally {
			if (to != null)
				to.close();
		}
	}    

	/**
	 * Finds a group by exact title, skipping rows flagged deleted so a group removed on the device
	 * is not reused; returns the first match or null. createGroupIfNotExists uses it before
	 * creating a group.
	 */
	private ContactGroup getGroupByTitle(String title) throws RemoteException {
		ContentProviderClient provider = providerClient;
		Cursor to = null;
		try {            
			to = provider.query(resolver.groupURI(), new String[] {
					ContactsContract.Groups._ID, resolver.entryColumnRemoteName(), resolver.entryColumnSyncTag(),
					ContactsContract.Groups.TITLE,
					ContactsContract.Groups.NOTES }, ContactsContract.Groups.TITLE + "=? AND " +ContactsContract.Groups.DELETED +" <> 1",
					new String[] { title }, null);
			if (to == null || !to.moveToNext()) {
				return null;
			}
			
			return new ContactGroup(to.getLong(to
					.getColumnIndex(ContactsContract.Groups._ID)), to.getString(to
							.getColumnIndex(resolver.entryColumnRemoteName())), to.getString(to
					.getColumnIndex(ContactsContract.Groups.TITLE)), to.getString(to
					.getColumnIndex(ContactsContract.Groups.NOTES)), to.getString(to
							.getColumnIndex(resolver.entryColumnSyncTag())));
		
		} finally {
			if (to != null)
				to.close();
		}
	}

	/**
	 * Only the first structured-name row is read. Its display name goes both to the contact and
	 * into the StructuredName. With no such row neither is set, and buildStructuredName then falls
	 * back to the contact's display name.
	 */
	private void populateStructuredName(Contact c) throws RemoteException {
		Cursor nameCursor = null;
		try {
			nameCursor = providerClient.query(resolver.dataURI(),
					new String[] { CommonDataKinds.StructuredName.DISPLAY_NAME,
							CommonDataKinds.StructuredName.PREFIX,
							CommonDataKinds.StructuredName.GIVEN_NAME,
							CommonDataKinds.StructuredName.MIDDLE_NAME,
							CommonDataKinds.StructuredName.FAMILY_NAME,
							CommonDataKinds.StructuredName.SUFFIX,
							CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME,
							CommonDataKinds.StructuredName.PHONETIC_MIDDLE_NAME,
							CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME },
					Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?",
					new String[] { String.valueOf(c.getLocalID()),
							CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE }, null);
			if (nameCursor != null && nameCursor.moveToNext()) {
				c.setDisplayName(nameCursor.getString(0));
				StructuredName structuredName = new StructuredName();
				structuredName.setDisplayName(nameCursor.getString(0));
				structuredName.setPrefix(nameCursor.getString(1));
				structuredName.setGivenName(nameCursor.getString(2));
				structuredName.setMiddleName(nameCursor.getString(3));
				structuredName.setFamilyName(nameCursor.getString(4));
				structuredName.setSuffix(nameCursor.getString(5));
				structuredName.setPhoneticGivenName(nameCursor.getString(6));
				structuredName.setPhoneticMiddleName(nameCursor.getString(7));
				structuredName.setPhoneticFamilyName(nameCursor.getString(8));
				c.setStructuredName(structuredName);
			}
		} finally {
			if (nameCursor != null) {
				nameCursor.close();
			}
		}
	}

	/**
	 * Adds one PhoneNumber per phone data row to the list the contact returns. A non-zero
	 * IS_SUPER_PRIMARY marks a number primary, matching buildPhoneNumber, which writes the primary
	 * flag to both IS_PRIMARY and IS_SUPER_PRIMARY.
	 */
	private void populatePhoneNumbers(Contact c) throws RemoteException {
		Cursor phoneCursor = null;
		try {
			phoneCursor = providerClient.query(resolver.dataURI(), new String[] {
					android.provider.ContactsContract.CommonDataKinds.Phone.TYPE,
					android.provider.ContactsContract.CommonDataKinds.Phone.LABEL,
					android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.Data.IS_SUPER_PRIMARY },
					Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?",
					new String[] { String.valueOf(c.getLocalID()),
							CommonDataKinds.Phone.CONTENT_ITEM_TYPE }, null);

			while (phoneCursor != null && phoneCursor.moveToNext()) {
				PhoneNumber phoneNumber = new PhoneNumber();
				phoneNumber.setType(phoneCursor.getInt(0));
				phoneNumber.setTypeLabel(phoneCursor.getString(1));
				phoneNumber.setNumber(phoneCursor.getString(2));
				phoneNumber.setPrimary(phoneCursor.getInt(3) != 0);
				c.getPhoneNumbers().add(phoneNumber);
			}
		} finally {
			if (phoneCursor != null) {
				phoneCursor.close();
			}
		}
	}

	/**
	 * Looks up the aggregate contact row by the parent ID and reads IN_VISIBLE_GROUP; only a value
	 * of exactly 1 counts as visible. If the aggregate row is missing, parentVisible is left as it
	 * was.
	 */
	private void populateParentVisibility(Contact c) throws RemoteException {
		Cursor parentCursor = null;
		try {
			parentCursor = providerClient.query(ContactsContract.Contacts.CONTENT_URI,
					new String[] { ContactsContract.Contacts.IN_VISIBLE_GROUP },
					ContactsContract.Contacts._ID + " = ?",
					new String[] { Long.toString(c.getParenttId()) }, null);
			if (parentCursor != null && parentCursor.moveToNext()) {
				final boolean val = parentCursor
						.getInt(0) == 1;
				c.setParentVisible(val);
			}
		} finally {
			if (parentCursor != null) {
				parentCursor.close();
			}
		}
	}

	/**
	 * One Email per email data row. The projection order is type, address, label, flag, unlike the
	 * phone query, so the indexes below must change together with the projection.
	 */
	private void populateEmailAddresses(Contact c) throws RemoteException {
		Cursor emailCursor = null;
		try {
			emailCursor = providerClient.query(resolver.dataURI(), new String[] {
					android.provider.ContactsContract.CommonDataKinds.Email.TYPE,
					android.provider.ContactsContract.CommonDataKinds.Email.DATA,
					android.provider.ContactsContract.CommonDataKinds.Email.LABEL,
					ContactsContract.Data.IS_SUPER_PRIMARY },
					Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?",
					new String[] { String.valueOf(c.getLocalID()),
							CommonDataKinds.Email.CONTENT_ITEM_TYPE }, null);
			while (emailCursor != null && emailCursor.moveToNext()) {
				Email email = new Email();
				email.setTypeCode(emailCursor.getInt(0));
				email.setAddress(emailCursor.getString(1));
				email.setTypeLabel(emailCursor.getString(2));
				email.setPrimary(emailCursor.getInt(3) != 0);
				c.getEmails().add(email);
			}
		} finally {
			if (emailCursor != null) {
				emailCursor.close();
			}
		}
	}

	/**
	 * Opens the raw contact's display_photo path read-only and passes the stream to the contact.
	 * The stream and descriptor are closed as soon as setPhoto returns, so setPhoto must read the
	 * data before then. Any failure, including a contact with no photo, leaves the photo unset and
	 * raises no error.
	 */
	private void populatePhoto(Contact c) throws RemoteException {
		Uri rawContactPhotoUri = Uri
				.withAppendedPath(ContentUris.withAppendedId(
						RawContacts.CONTENT_URI, c.getLocalID()),
						"display_photo");
		try {
			AssetFileDescriptor fd = providerClient.openAssetFile(
					rawContactPhotoUri, "r");
			InputStream photoStream = fd.createInputStream();
			c.setPhoto(photoStream);
			photoStream.close();
			fd.close();
		} catch (Exception e) {
			// no photo found or error accessing it
		}
	}

	/**
	 * Reads the first organization row only. JOB_DESCRIPTION maps to the job's role, the same
	 * pairing buildOrganization writes back.
	 */
	private void populateOrganization(Contact c) throws RemoteException {
		Cursor jobCursor = null;
		try {
			jobCursor = providerClient
					.query(resolver.dataURI(), new String[] {
							CommonDataKinds.Organization.COMPANY,
							CommonDataKinds.Organization.DEPARTMENT,
							CommonDataKinds.Organization.TITLE,
							CommonDataKinds.Organization.JOB_DESCRIPTION },
							Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE
									+ "=?",
							new String[] {
									String.valueOf(c.getLocalID()),
									CommonDataKinds.Organization.CONTENT_ITEM_TYPE },
									null);
			if (jobCursor != null && jobCursor.moveToNext()) {
				Job job = new Job();
				job.setCompany(jobCursor.getString(0));
				job.setDepartment(jobCursor.getString(1));
				job.setTitle(jobCursor.getString(2));
				job.setRole(jobCursor.getString(3));
				c.setJob(job);
			}
		} finally {
			if (jobCursor != null) {
				jobCursor.close();
			}
		}
	}

	/**
	 * One Impp per IM row. PROTOCOL is read as an integer code and CUSTOM_PROTOCOL as text, both
	 * copied as stored.
	 */
	private void populateIMPPs(Contact c) throws RemoteException {
		Cursor imppCursor = null;
		try {
			imppCursor = providerClient
					.query(resolver.dataURI(), new String[] {
							Im.DATA,
							Im.TYPE,
							Im.LABEL,
							Im.PROTOCOL,
							Im.CUSTOM_PROTOCOL }, Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE
									+ "=?",
							new String[] { String.valueOf(c.getLocalID()),
									CommonDataKinds.Im.CONTENT_ITEM_TYPE }, null);
			while (imppCursor != null && imppCursor.moveToNext()) {
				Impp impp = new Impp();
				impp.setAddress(imppCursor.getString(0));
				impp.setType(imppCursor.getInt(1));
				impp.setLabel(imppCursor.getString(2));
				impp.setProtocol(imppCursor.getInt(3));
				impp.setProtocolLabel(imppCursor.getString(4));
				c.getImpps().add(impp);
			}
		} finally {
			if (imppCursor != null) {
				imppCursor.close();
			}
		}
	}

	/**
	 * Reads the first nickname row only; any further nickname rows are ignored.
	 */
	private void populateNickname(Contact c) throws RemoteException {
		Cursor nickname = null;
		try {
			nickname = providerClient.query(resolver.dataURI(),
					new String[] { Nickname.NAME },
					Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?",
					new String[] { String.valueOf(c.getLocalID()),
							Nickname.CONTENT_ITEM_TYPE }, null);
			if (nickname != null && nickname.moveToNext()) {
				c.setNickName(nickname.getString(0));
			}
		} finally {
			if (nickname != null) {
				nickname.close();
			}
		}
	}

	/**
	 * Reads the first note row only; with no note row the contact's note is left as it was.
	 */
	private void populateNote(Contact c) throws RemoteException {
		Cursor note = null;
		try {
			note = providerClient.query(resolver.dataURI(),
					new String[] { Note.NOTE }, Data.RAW_CONTACT_ID + "=? AND "
							+ Data.MIMETYPE + "=?", new String[] {
							String.valueOf(c.getLocalID()),
							Note.CONTENT_ITEM_TYPE }, null);
			if (note != null && note.moveToNext()) {
				c.setNote(note.getString(0));
			}
		} finally {
			if (note != null) {
				note.close();
			}
		}
	}

	/**
	 * One Address per postal row. The provider's NEIGHBORHOOD column is read into extendedAddress
	 * and CITY into locality, and buildAddress writes them back in the same pairs.
	 */
	private void populatePostalAddresses(Contact c) throws RemoteException {
		Cursor postalCursor = null;
		try {
			postalCursor = providerClient.query(
					resolver.dataURI(),
					new String[] {
							CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS,
							CommonDataKinds.StructuredPostal.TYPE,
							CommonDataKinds.StructuredPostal.LABEL,
							CommonDataKinds.StructuredPostal.STREET,
							CommonDataKinds.StructuredPostal.POBOX,
							CommonDataKinds.StructuredPostal.NEIGHBORHOOD,
							CommonDataKinds.StructuredPostal.CITY,
							CommonDataKinds.StructuredPostal.REGION,
							CommonDataKinds.StructuredPostal.POSTCODE,
							CommonDataKinds.StructuredPostal.COUNTRY },
					Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?",
					new String[] {
							String.valueOf(c.getLocalID()),
							CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE },
					null);
			while (postalCursor != null && postalCursor.moveToNext()) {
				Address address = new Address();
				address.setFormattedAddress(postalCursor.getString(0));
				address.setType(postalCursor.getInt(1));
				address.setTypeLabel(postalCursor.getString(2));
				address.setStreetAddress(postalCursor.getString(3));
				address.setPoBox(postalCursor.getString(4));
				address.setExtendedAddress(postalCursor.getString(5));
				address.setLocality(postalCursor.getString(6));
				address.setRegion(postalCursor.getString(7));
				address.setPostalCode(postalCursor.getString(8));
				address.setCountry(postalCursor.getString(9));
				c.getAddresses().add(address);
			}
		} finally {
			if (postalCursor != null) {
				postalCursor.close();
			}
		}
	}

	/**
	 * Collects the URL text of every website row; website type and label are neither read here nor
	 * written by buildURL.
	 */
	private void populateURLs(Contact c) throws RemoteException {
		Cursor urlCursor = null;
		try {
			urlCursor = providerClient.query(resolver.dataURI(), new String[] {
					CommonDataKinds.Website.URL,
			}, Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?",
					new String[] { String.valueOf(c.getLocalID()),
							CommonDataKinds.Website.CONTENT_ITEM_TYPE }, null);
			while (urlCursor != null && urlCursor.moveToNext()) {
				c.getURLs().add(urlCursor.getString(0));
			}
		} finally {
			if (urlCursor != null) {
				urlCursor.close();
			}
		}
	}

	/**
	 * Keeps only birthday and anniversary rows; other event types are read and dropped. If several
	 * rows share a type, the last row read replaces the earlier ones. Dates are kept as the stored
	 * START_DATE strings.
	 */
	private void populateEvents(Contact c) throws RemoteException {
		Cursor eventCursor = null;
		try {
			eventCursor = providerClient.query(resolver.dataURI(),
					new String[] {
							CommonDataKinds.Event.TYPE,
							CommonDataKinds.Event.START_DATE },
							Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?",
							new String[] { String.valueOf(c.getLocalID()),
									CommonDataKinds.Event.CONTENT_ITEM_TYPE }, null);
			while (eventCursor != null && eventCursor.moveToNext()) {
				Event event = new Event();
				event.setType(eventCursor.getInt(0));
				event.setDate(eventCursor.getString(1));
				switch (event.getType()) {
				case CommonDataKinds.Event.TYPE_BIRTHDAY:
					c.setBirthDay(event);
					break;
				case CommonDataKinds.Event.TYPE_ANNIVERSARY:
					c.setAnniversary(event);
					break;
				}
			}
		} finally {
			if (eventCursor != null) {
				eventCursor.close();
			}
		}
	}

	/**
	 * Reads only the first SIP row, even though the contact collects SIP addresses through addSip,
	 * so populate loads at most one.
	 */
	private void populateSipAddress(Contact c) throws RemoteException {
		Cursor sipCursor = null;
		try {
			sipCursor = providerClient
					.query(resolver.dataURI(),
							new String[] { CommonDataKinds.SipAddress.SIP_ADDRESS,
									CommonDataKinds.SipAddress.TYPE, CommonDataKinds.SipAddress.LABEL },
									Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?",
									new String[] { String.valueOf(c.getLocalID()),
											CommonDataKinds.SipAddress.CONTENT_ITEM_TYPE }, null);
			if (sipCursor != null && sipCursor.moveToNext()) {
				SipAddress sipAddress = new SipAddress();
				sipAddress.setAddress(sipCursor.getString(0));
				sipAddress.setType(sipCursor.getInt(1));
				sipAddress.setTypeLabel(sipCursor.getString(2));
				c.addSip(sipAddress);
			}
		} finally {
			if (sipCursor != null) {
				sipCursor.close();
			}
		}
	}

	// INSERT/UPDATE support code
	// address book entry builder

	private ContentProviderOperation.Builder buildEntry(
			ContentProviderOperation.Builder builder, Contact contact) {
		// Sets the entry columns shared by insert and update: owning account, remote name and
		// starred flag. updateByRemoteName also uses this, so an update rewrites the account to
		// this object's account and the remote name to the remote contact's name.
		builder.withValue(RawContacts.ACCOUNT_NAME, account.name)
				.withValue(RawContacts.ACCOUNT_TYPE, account.type)
				.withValue(resolver.entryColumnRemoteName(),
						contact.getRemoteName())
				.withValue(ContactsContract.RawContacts.STARRED,
						contact.getStarred());

		return builder;
	}

	private ContentProviderOperation.Builder buildGroupEntry(
			ContentProviderOperation.Builder builder, ContactGroup contactGroup) {
		// Group version of buildEntry, writing account, remote name, title, notes and sync tag;
		// used for groupAdd inserts and groupUpdateByRemoteName updates.
		builder.withValue(ContactsContract.Groups.ACCOUNT_NAME, account.name)
				.withValue(ContactsContract.Groups.ACCOUNT_TYPE, account.type)
				.withValue(resolver.entryColumnRemoteName(),
						contactGroup.getRemoteId())
				.withValue(ContactsContract.Groups.TITLE,
						contactGroup.getTitle())
				.withValue(ContactsContract.Groups.NOTES,
						contactGroup.getNotes()).withValue(resolver.entryColumnSyncTag(),
								contactGroup.getSyncTag());

		return builder;
	}

	// data builders

	private void addDataRows(Contact contact, long raw_contact_id,
			int backrefIdx) {
		// Queues an insert for each data row of the contact. The caller picks the link: backrefIdx
		// is the index of the queued entry insert for a new entry, or -1 together with a real
		// raw_contact_id for an update; newDataInsertBuilder chooses between them. The
		// structured-name row is queued unconditionally, even for a contact with no name, so
		// buildStructuredName may write a null display name.
		pendingOperations.add(buildStructuredName(
				newDataInsertBuilder(raw_contact_id, backrefIdx), contact)
				.build());
		
		for (PhoneNumber contactPhoneNumber : contact.getPhoneNumbers()) {
			queueOperation(buildPhoneNumber(
					newDataInsertBuilder(raw_contact_id, backrefIdx),
					contactPhoneNumber));
		}
		
		for (Email contactEmail : contact.getEmails()) {
			queueOperation(buildEmail(
					newDataInsertBuilder(raw_contact_id, backrefIdx),
					contactEmail));
		}
		
		// build photo
		if (contact.getPhoto() != null) {
			queueOperation(buildPhoto(
					newDataInsertBuilder(raw_contact_id, backrefIdx),
					contact.getPhoto()));
		}
		
		// build organization(Job)
		if (contact.getJob() != null) {
			queueOperation(buildOrganization(
					newDataInsertBuilder(raw_contact_id, backrefIdx),
					contact.getJob()));
		}
		
		for (Impp contactImpp : contact.getImpps()) {
			queueOperation(buildIMPP(
					newDataInsertBuilder(raw_contact_id, backrefIdx),
					contactImpp));
		}
		
		for (SipAddress sip : contact.getSipAddresses()) {
			queueOperation(buildSip(
					newDataInsertBuilder(raw_contact_id, backrefIdx),
					sip));
		}
		
		// build nickName
		if (contact.getNickName() != null) {
			queueOperation(buildNickName(
					newDataInsertBuilder(raw_contact_id, backrefIdx),
					contact.getNickName()));
		}
		
		// build note
		if (contact.getNote() != null) {
			queueOperation(buildNote(
					newDataInsertBuilder(raw_contact_id, backrefIdx),
					contact.getNote()));
		}

		for (Address contactAddress : contact.getAddresses()) {
			queueOperation(buildAddress(
					newDataInsertBuilder(raw_contact_id, backrefIdx),
					contactAddress));
		}
		
		// Each group string on the contact is treated as a group remote name. A name with no local
		// group row is only logged. Otherwise the group is created by title if needed, loaded
		// again by remote name, and a membership row is queued with its local ID. Any exception
		// for one group, including a failed lookup, is logged and skips only that group.
		for (String contactGroup : contact.getGroups()) {
			try {
				ContactGroup group = getGroupByRemoteName(contactGroup);
				if(group == null){
					Log.e(TAG, "NULL Group found");
				}else{
                    // This may insert a group row at once, outside the pending batch, so the group
                    // can exist even if the batch later fails.
                    createGroupIfNotExists(group);
				    ContactGroup storedGroup = this.groupFindByRemoteName(group.getRemoteId());
				    queueOperation(buildGroupMembership(
								newDataInsertBuilder(raw_contact_id, backrefIdx),
								storedGroup.getLocalID()));
				}
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}

		for (String url : contact.getURLs()) {
			queueOperation(buildURL(newDataInsertBuilder(raw_contact_id,
					backrefIdx), url));
		}

		// Anniversary is queued before birthday; both go through buildEvent, which stores the type
		// that populateEvents later uses to sort them.
		if (contact.getAnniversary() != null) {
			queueOperation(buildEvent(newDataInsertBuilder(raw_contact_id,
					backrefIdx), contact.getAnniversary()));
		}

		if (contact.getBirthDay() != null) {
			queueOperation(buildEvent(newDataInsertBuilder(raw_contact_id,
					backrefIdx), contact.getBirthDay()));
		}

	}

    /**
     * Reuses a non-deleted group with the same title by copying its local ID onto the passed
     * group. Otherwise it inserts a new visible group right away, not through the batch, storing
     * the remote ID in SOURCE_ID with the title and notes. The local ID is parsed from the last
     * path segment of the returned URI, so a URI ending in /groups/42 gives 42. The passed object
     * is changed in place and returned.
     */
    private ContactGroup createGroupIfNotExists(ContactGroup contactGroup) throws RemoteException {
    	ContactGroup foundByTitle = getGroupByTitle(contactGroup.getTitle());
    	if(foundByTitle != null){
    		contactGroup.setLocalID(foundByTitle.getLocalID());
    		return contactGroup;
    	}
    	
		ContentValues values = new ContentValues();
		values.put(ContactsContract.Groups.SOURCE_ID, contactGroup.getRemoteId());
		values.put(ContactsContract.Groups.TITLE, contactGroup.getTitle());
		values.put(ContactsContract.Groups.NOTES, contactGroup.getNotes());

		values.put(ContactsContract.Groups.GROUP_VISIBLE, 1);
		Uri newUri = providerClient.insert(resolver.groupURI(), values);
		
		contactGroup.setLocalID(Long.parseLong(newUri.getLastPathSegment()));
		
		return contactGroup;
	}
    
	/**
	 * Builds a group-membership row pointing at the group's local row ID. Any exception while
	 * setting values is logged and the builder is still returned.
	 */
	private ContentProviderOperation.Builder buildGroupMembership(
			ContentProviderOperation.Builder builder, long localId) {
		try {
			builder.withValue(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE)
					.withValue(GroupMembership.GROUP_ROW_ID, localId);

		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return builder;
	}

	/**
	 * Queues deletion of every data row of the raw contact regardless of MIME type, photo and
	 * group memberships included. updateByRemoteName queues this before the replacement inserts.
	 */
	private void removeDataRows(Contact resource) {
		pendingOperations
				.add(ContentProviderOperation
						.newDelete(resolver.dataURI())
						.withSelection(Data.RAW_CONTACT_ID + "=?",
								new String[] { String.valueOf(resource
										.getLocalID()) }).build());
	}

	/**
	 * With no StructuredName on the contact, the display name goes to both DISPLAY_NAME and
	 * GIVEN_NAME, so a contact known only as 'Anna Ozola' gets that whole string as its given
	 * name. Otherwise every name part is copied, null parts included.
	 */
	private ContentProviderOperation.Builder buildStructuredName(
			ContentProviderOperation.Builder builder, Contact contact) {
		if(contact.getStructuredName() == null){
			return builder
					.withValue(Data.MIMETYPE,
							ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
							contact.getDisplayName())
			        .withValue(
							CommonDataKinds.StructuredName.GIVEN_NAME,
							contact.getDisplayName());
		}
		return builder
				.withValue(Data.MIMETYPE,
						ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
				.withValue(CommonDataKinds.StructuredName.PREFIX,
						contact.getStructuredName().getPrefix())
				.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
						contact.getStructuredName().getDisplayName())
				.withValue(CommonDataKinds.StructuredName.GIVEN_NAME,
						contact.getStructuredName().getGivenName())
				.withValue(CommonDataKinds.StructuredName.MIDDLE_NAME,
						contact.getStructuredName().getMiddleName())
				.withValue(CommonDataKinds.StructuredName.FAMILY_NAME,
						contact.getStructuredName().getFamilyName())
				.withValue(CommonDataKinds.StructuredName.SUFFIX,
						contact.getStructuredName().getSuffix())
				.withValue(CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME,
						contact.getStructuredName().getPhoneticGivenName())
				.withValue(CommonDataKinds.StructuredName.PHONETIC_MIDDLE_NAME,
						contact.getStructuredName().getPhoneticMiddleName())
				.withValue(CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME,
						contact.getStructuredName().getPhoneticFamilyName());
	}

	/**
	 * A primary number is flagged both primary and super-primary, which in the contacts provider
	 * also makes it the default for the aggregate contact. LABEL is added only when non-null, so a
	 * null label is simply left out of the insert.
	 */
	private ContentProviderOperation.Builder buildPhoneNumber(
			ContentProviderOperation.Builder builder,
			final PhoneNumber phoneNumber) {
		ContentProviderOperation.Builder builder2 = builder.withValue(Data.MIMETYPE,
				ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
				.withValue(android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER,
						phoneNumber.getNumber())
				.withValue(
						android.provider.ContactsContract.CommonDataKinds.Phone.TYPE,
						phoneNumber.getType())
				.withValue(Phone.IS_PRIMARY,
						phoneNumber.isPrimary() ? 1 : 0)
				.withValue(ContactsContract.Data.IS_SUPER_PRIMARY,
						phoneNumber.isPrimary() ? 1 : 0);
		if(phoneNumber.getTypeLabel() != null){
			 builder2.withValue(
						android.provider.ContactsContract.CommonDataKinds.Phone.LABEL,
						phoneNumber.getTypeLabel());
		}
		return builder2;
		

	}

	/**
	 * Follows the buildPhoneNumber rules: primary sets both flags to 1, otherwise both to 0, and a
	 * null label is left out.
	 */
	private ContentProviderOperation.Builder buildEmail(
			ContentProviderOperation.Builder builder, Email email) {
		ContentProviderOperation.Builder builder2 = builder.withValue(Data.MIMETYPE,
				ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
				.withValue(android.provider.ContactsContract.CommonDataKinds.Email.DATA,
						email.getAddress()).withValue(ContactsContract.CommonDataKinds.Email.TYPE, email.getTypeCode())
				.withValue(
						ContactsContract.CommonDataKinds.Email.IS_PRIMARY,
						email.isPrimary() ? 1 : 0)
				.withValue(
						ContactsContract.CommonDataKinds.Email.IS_SUPER_PRIMARY,
						email.isPrimary() ? 1 : 0);
		if(email.getTypeLabel() != null){
			 builder2.withValue(
					ContactsContract.CommonDataKinds.Email.LABEL, email.getTypeLabel());
		}
		
		return builder2;

	}

	/**
	 * Stores the image bytes in DATA15, the column the contacts provider uses for photo data.
	 */
	private ContentProviderOperation.Builder buildPhoto(
			ContentProviderOperation.Builder builder, byte[] photo) {
		
		return builder.withValue(Data.MIMETYPE,
				ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
				.withValue(ContactsContract.Data.DATA15, photo);
	}

	/**
	 * Writes company, department, title and role, with role going to JOB_DESCRIPTION to match
	 * populateOrganization.
	 */
	private ContentProviderOperation.Builder buildOrganization(
			ContentProviderOperation.Builder builder, Job job) {
		
		return builder
				.withValue(Data.MIMETYPE,
						ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
				.withValue(
						ContactsContract.CommonDataKinds.Organization.COMPANY,
						job.getCompany())
				.withValue(
						ContactsContract.CommonDataKinds.Organization.DEPARTMENT,
						job.getDepartment())
				.withValue(
						ContactsContract.CommonDataKinds.Organization.TITLE,
						job.getTitle())
				.withValue(
						ContactsContract.CommonDataKinds.Organization.JOB_DESCRIPTION,
						job.getRole());
	}

	/**
	 * IM rows carry the address, type, integer protocol and custom protocol text; the label is
	 * added only when present.
	 */
	private ContentProviderOperation.Builder buildIMPP(
			ContentProviderOperation.Builder builder, final Impp impp) {
		ContentProviderOperation.Builder builder2 = builder
				.withValue(Data.MIMETYPE,
						ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE)
				.withValue(ContactsContract.CommonDataKinds.Im.DATA,
						impp.getAddress()).withValue(ContactsContract.CommonDataKinds.Im.TYPE, impp.getType())
				.withValue(ContactsContract.CommonDataKinds.Im.PROTOCOL,
						impp.getProtocol())
				.withValue(
						ContactsContract.CommonDataKinds.Im.CUSTOM_PROTOCOL,
						impp.getProtocolLabel());
		if(impp.getLabel() != null){
			builder2.withValue(
					ContactsContract.CommonDataKinds.Im.LABEL, impp.getLabel());
		}
				
		return builder2;
	}

	/**
	 * All three SIP values are written as given, the label included even when null.
	 */
	private ContentProviderOperation.Builder buildSip(
			ContentProviderOperation.Builder builder, final SipAddress sipAddress) {
		
		return builder
				.withValue(Data.MIMETYPE,
						ContactsContract.CommonDataKinds.SipAddress.CONTENT_ITEM_TYPE)
				.withValue(
						ContactsContract.CommonDataKinds.SipAddress.SIP_ADDRESS,
						sipAddress.getAddress())
				.withValue(ContactsContract.CommonDataKinds.SipAddress.TYPE,
						sipAddress.getType())
				.withValue(ContactsContract.CommonDataKinds.SipAddress.LABEL,
						sipAddress.getTypeLabel());
	}


	/**
	 * A nickname row holds only the name; addDataRows calls this only for a non-null nickname.
	 */
	private ContentProviderOperation.Builder buildNickName(
			ContentProviderOperation.Builder builder, String nickName) {
		return builder.withValue(Data.MIMETYPE,
				ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE)
				.withValue(ContactsContract.CommonDataKinds.Nickname.NAME,
						nickName);
	}

	/**
	 * A note row holds only the note text; addDataRows calls this only for a non-null note.
	 */
	private ContentProviderOperation.Builder buildNote(
			ContentProviderOperation.Builder builder, String note) {
		return builder.withValue(Data.MIMETYPE,
				ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)
				.withValue(ContactsContract.CommonDataKinds.Note.NOTE, note);
	}

	/**
	 * Writes every postal field, extendedAddress to NEIGHBORHOOD and locality to CITY, mirroring
	 * populatePostalAddresses; the label is added only when non-null.
	 */
	private ContentProviderOperation.Builder buildAddress(
			ContentProviderOperation.Builder builder, Address contactAddress) {
		ContentProviderOperation.Builder builder2 = builder
				.withValue(Data.MIMETYPE,
						ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
				.withValue(
						ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS,
						contactAddress.getFormattedAddress())
				.withValue(
						ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
						contactAddress.getType())
				.withValue(
						ContactsContract.CommonDataKinds.StructuredPostal.STREET,
						contactAddress.getStreetAddress())
				.withValue(
						ContactsContract.CommonDataKinds.StructuredPostal.POBOX,
						contactAddress.getPoBox())
				.withValue(
						ContactsContract.CommonDataKinds.StructuredPostal.NEIGHBORHOOD,
						contactAddress.getExtendedAddress())
				.withValue(
						ContactsContract.CommonDataKinds.StructuredPostal.CITY,
						contactAddress.getLocality())
				.withValue(
						ContactsContract.CommonDataKinds.StructuredPostal.REGION,
						contactAddress.getRegion())
				.withValue(
						ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE,
						contactAddress.getPostalCode())
				.withValue(
						ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY,
						contactAddress.getCountry());
		
		if(contactAddress.getTypeLabel() != null){
			builder2.withValue(
							ContactsContract.CommonDataKinds.StructuredPostal.LABEL,
							contactAddress.getTypeLabel());
		}
		
		return builder2;
	}

	/**
	 * Website rows get only the URL, with no type or label.
	 */
	private ContentProviderOperation.Builder buildURL(
			ContentProviderOperation.Builder builder, String url) {
		return builder
				.withValue(Data.MIMETYPE,
						ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)
				.withValue(ContactsContract.CommonDataKinds.Website.URL, url);
	}

	/**
	 * Stores the event type and date string; populateEvents relies on the type to tell birthday
	 * from anniversary.
	 */
	private ContentProviderOperation.Builder buildEvent(
			ContentProviderOperation.Builder builder, Event event) {
		return builder
				.withValue(Data.MIMETYPE,
						ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE)
				.withValue(ContactsContract.CommonDataKinds.Event.TYPE,
						event.getType())
				.withValue(ContactsContract.CommonDataKinds.Event.START_DATE,
						event.getDate());
	}

	// content builder methods

	private ContentProviderOperation.Builder newDataInsertBuilder(
			long raw_contact_id, Integer backrefIdx) {
		// Data rows always refer to their raw contact through RAW_CONTACT_ID in the resolver's
		// data table.
		return newDataInsertBuilder(resolver.dataURI(), Data.RAW_CONTACT_ID,
				raw_contact_id, backrefIdx);
	}

	/**
	 * Returns the IDs of entries with any other account type that are not flagged deleted. As in
	 * every find method returning long[], the array is sized from getCount and filled in cursor
	 * order. A null cursor raises LocalStorageException, and no matches give an empty array.
	 */
	@Override
	public long[] findAllNotInAccountType(String accountType)
			throws LocalStorageException {
		Cursor cursor = null;
		try {
			cursor = providerClient.query(resolver.entriesURI(), new String[] {
					resolver.entryColumnID(),
					}, resolver.entryColumnAccountType() + " <> ? AND "
					+ resolver.entryColumnDeleted() + " <> 1", new String[] { accountType },
					null);
			if (cursor == null)
				throw new LocalStorageException("Couldn't query new records");

			long[] ids = new long[cursor.getCount()];
			for (int idx = 0; cursor.moveToNext(); idx++)
				ids[idx] = cursor.getLong(0);
			return ids;
		} catch (RemoteException e) {
			throw new LocalStorageException(e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * A non-null account must match on both type and name; a null one falls back to the fixed
	 * account-type literal below and does not test the name. The parameter shadows the account
	 * field, so this address book's own account is not used here. Deleted rows are excluded in
	 * both branches.
	 */
	@Override
	public long[] findByAccount(Account account)
			throws LocalStorageException {
		Cursor cursor = null;
		try {
			
			cursor = account != null ? providerClient.query(resolver.entriesURI(), new String[] {
					resolver.entryColumnID(), }, resolver.entryColumnAccountType() + " = ? AND "
					+ resolver.entryColumnAccountName() + " = ? AND "
					+ resolver.entryColumnDeleted() + " <> 1", new String[] { account.type, account.name },
					null) : providerClient.query(resolver.entriesURI(), new String[] {
							resolver.entryColumnID(), }, resolver.entryColumnAccountType() + " = ? AND "
							+ resolver.entryColumnDeleted() + " <> 1", new String[] { "vnd.sec.contact.phone" },
							null);
			if (cursor == null){
				throw new LocalStorageException("Couldn't query new records");
			}

			long[] ids = new long[cursor.getCount()];
			for (int idx = 0; cursor.moveToNext(); idx++)
				ids[idx] = cursor.getLong(0);
			return ids;
		} catch (RemoteException e) {
			throw new LocalStorageException(e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * An entry with no remote name has never been uploaded, so its ID is returned. The query tests
	 * nothing else: not account, dirty or deleted.
	 */
	@Override
	public long[] findNew() throws LocalStorageException {
		String where = resolver.entryColumnRemoteName() + " IS NULL";
		Cursor cursor = null;
		try {
			cursor = providerClient.query(resolver.entriesURI(), new String[] {
					resolver.entryColumnID(),
					}, where, null, null);
			if (cursor == null)
				throw new LocalStorageException("Couldn't query new records");

			long[] ids = new long[cursor.getCount()];
			for (int idx = 0; cursor.moveToNext(); idx++)
				ids[idx] = cursor.getLong(0);
			return ids;
		} catch (RemoteException e) {
			throw new LocalStorageException(e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Writes the remote name straight to the provider instead of queuing it. It takes effect
	 * before any pending batch is committed and stays even if that batch fails.
	 */
	@Override
	public void updateWithRemoteName(long localId, String remoteID)
			throws LocalStorageException, RemoteException {
		ContentValues values = new ContentValues(1);
		values.put(resolver.entryColumnRemoteName(),
				remoteID);
		providerClient.update(ContentUris.withAppendedId(resolver.entriesURI(),
				localId), values, null, null);
	}

	/**
	 * Dirty entries that already have a remote name, that is, local changes to contacts the server
	 * knows. The condition does not test the deleted flag.
	 */
	@Override
	public long[] findUpdated() throws LocalStorageException {
		String where = resolver.entryColumnDirty() + "=1 AND "
				+ resolver.entryColumnRemoteName() + " IS NOT NULL";
		Cursor cursor = null;
		try {
			cursor = providerClient.query(resolver.entriesURI(), new String[] {
					resolver.entryColumnID(),
					}, where, null, null);
			if (cursor == null)
				throw new LocalStorageException("Couldn't query dirty records");

			long[] ids = new long[cursor.getCount()];
			for (int idx = 0; cursor.moveToNext(); idx++)
				ids[idx] = cursor.getLong(0);
			return ids;
		} catch (RemoteException e) {
			throw new LocalStorageException(e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Entries both dirty and flagged deleted. The remote-name column is fetched, but only the IDs
	 * are returned.
	 */
	@Override
	public long[] findDeleted() throws LocalStorageException {
		String where = resolver.entryColumnDirty() + "=1 AND " + resolver.entryColumnDeleted()
				+ "=1";

		Cursor cursor = null;
		try {
			cursor = providerClient.query(resolver.entriesURI(), new String[] {
					resolver.entryColumnID(),
					resolver.entryColumnRemoteName(),
					}, where, null, null);
			if (cursor == null)
				throw new LocalStorageException("Couldn't query dirty records");

			long[] ids = new long[cursor.getCount()];
			for (int idx = 0; cursor.moveToNext(); idx++)
				ids[idx] = cursor.getLong(0);
			return ids;
		} catch (RemoteException e) {
			throw new LocalStorageException(e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Builds a contact from the entry's remote name, parent ID and sync tag, and throws
	 * RecordNotFoundException when the row is missing. Setting the parent ID here lets populate
	 * read the aggregate's visibility.
	 */
	@Override
	public Contact findById(long localId, boolean populate)
			throws LocalStorageException {
		Cursor entry = null;
		try {
			entry = providerClient.query(ContentUris.withAppendedId(
					resolver.entriesURI(), localId), new String[] {
					resolver.entryColumnRemoteName(),
					resolver.entryColumnParentID(),
					resolver.entryColumnSyncTag(),
					}, null, null, null);
			
			if (entry == null || !entry.moveToNext())
				throw new RecordNotFoundException();

			Contact contact = new Contact();
			contact.setLocalID(localId);
			contact.setRemoteName(entry.getString(0));
			contact.setParenttId(entry.getLong(1));
			contact.setSyncTag(entry.getString(2));

			if (populate)
				populate(contact);

			return contact;
		} catch (RemoteException e) {
			throw new LocalStorageException(e);
		} finally {
			if (entry != null)
				entry.close();
		}
	}

	/**
	 * Deleted entries are not excluded, so a contact flagged deleted can still be found by its
	 * remote name.
	 */
	@Override
	public Contact findByRemoteName(String remoteName,
			final boolean populate) throws LocalStorageException {
		return this.findByRemoteName(remoteName, populate, false);
	}
	
	/**
	 * excludeDeleted appends a deleted=0 test. Only the first matching row is used, and no match
	 * throws RecordNotFoundException instead of returning null.
	 */
	@Override
	public Contact findByRemoteName(String remoteName,
			final boolean populate, boolean excludeDeleted) throws LocalStorageException {
		String deleted = excludeDeleted ? " AND " + resolver.entryColumnDeleted() + "=0" : "";
		Cursor cursor = null;
		try {
			cursor = providerClient.query(resolver.entriesURI(),
					new String[] { resolver.entryColumnID(), resolver.entryColumnSyncTag(), resolver.entryColumnParentID() }, resolver.entryColumnRemoteName()
							+ "=?" + deleted, new String[] {remoteName}, null);
			if (cursor == null || !cursor.moveToNext())
				throw new RecordNotFoundException();

			Contact contact = new Contact();
			contact.setRemoteName(remoteName);
			contact.setLocalID(cursor.getLong(0));
			contact.setSyncTag(cursor.getString(1));
			contact.setParenttId(cursor.getLong(2));

			if (populate)
				populate(contact);

			return contact;
		} catch (RemoteException e) {
			throw new LocalStorageException(e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Matches on exact display name only, with no account filter, and returns the first hit fully
	 * populated. A null or empty display name returns null without querying. findById runs while
	 * this cursor is still open, and the cursor is closed afterwards.
	 */
	@Override
	public Contact getIfContains(Contact localContact)
			throws RemoteException, LocalStorageException {
		Cursor cursor = null;
		try {
			// compare by display name
			String displayName = localContact.getDisplayName();
			if (displayName == null || displayName.isEmpty()) {
				return null;
			}
			cursor = providerClient.query(
					resolver.entriesURI(),
					new String[] { resolver.entryColumnID() },
					resolver.entryColumnDisplayName()
							+ "=?",
					new String[] { displayName }, null);
			if (cursor != null && cursor.moveToNext()) {
				return findById(cursor.getLong(0), true);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return null;
	}

	/**
	 * Runs the full lookup and populate of getIfContains just to test for a match.
	 */
	@Override
	public boolean contains(Contact localContact)
			throws RemoteException, LocalStorageException {
		return this.getIfContains(localContact) != null;
	}

	// content builder methods and shared utilities

	private void queueOperation(ContentProviderOperation.Builder builder) {
		// A null builder is skipped. The build helpers here return the builder passed to them, so
		// each call from addDataRows queues one operation.
		if (builder != null) {
			pendingOperations.add(builder.build());
		}
	}

	/**
	 * Queues the entry insert and then its data rows. idx is the position the insert will take,
	 * read before adding it. With three operations already pending, the insert sits at index 3 and
	 * each data row takes RAW_CONTACT_ID from result 3 when the batch runs. Any exception while
	 * queuing is logged, and operations queued before it stay in the list.
	 */
	@Override
	public void add(Contact resource) {
		try {
			ContentProviderOperation op = buildEntry(
					ContentProviderOperation.newInsert(resolver.entriesURI()), resource)
					.withYieldAllowed(true).build();
			int idx = pendingOperations.size();
			pendingOperations.add(op);
			// -1 as raw ID is never written, because the back reference is used instead.
			addDataRows(resource, -1, idx);
		} catch (Exception e) {
			Log.e(TAG, "Failed to add contact: " + resource.toString(), e);
		}
	}

	/**
	 * Adds the contact only if no existing one matches. It checks, in order: an exact email in
	 * this account, then each non-empty phone number by suffix match, then the exact display name;
	 * the first hit returns without adding. A failed phone lookup, including a wrapped
	 * RemoteException, counts as no match. The add is only queued, so commit is still needed.
	 */
	@Override
	public void addIfNotExists(Contact localContact)
			throws RemoteException, LocalStorageException {
		// check if already exists
		for (Email contactEmail : localContact.getEmails()) {
			if(this.emailExists(contactEmail.getAddress())){
				new StringBuilder().append("Contact already exists by email: ").append(contactEmail.getAddress());
				return;
			}
		}
		
		for (PhoneNumber contactPhone : localContact.getPhoneNumbers()) {
			if(contactPhone.getNumber() != null && !contactPhone.getNumber().isEmpty()){
				try {
					if(this.findByPhoneNumber(contactPhone.getNumber()) != null){
						new StringBuilder().append("Contact already exists by phone: ").append(contactPhone.getNumber());
						return;					
					}
				} catch (LocalStorageException e) {
					// contact not found by phone, keep checking
				}
			}
		}
		
		// compare by display name
		if(this.getIfContains(localContact) != null){
			new StringBuilder().append("Contact already exists by displayName: ").append(localContact.getDisplayName());
			return;			
		}

		this.add(localContact);
	}
	
	/**
	 * Exact, case-sensitive match on the address within this account, unlike findByEmail, which
	 * compares lower-cased; true if any row matches.
	 */
	private boolean emailExists(String email) throws RemoteException {
		Cursor cursor = providerClient
				.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
						new String[] { ContactsContract.CommonDataKinds.Email.DATA },
						RawContacts.ACCOUNT_NAME + " = ? AND "
						+ RawContacts.ACCOUNT_TYPE + " = ? AND "
						+ ContactsContract.CommonDataKinds.Email.DATA + "=? AND "
								+ Data.MIMETYPE + "=?", new String[] { account.name,
										account.type, email,
										ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE }, null);

		try {
			return cursor != null && cursor.getCount() > 0;
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Replaces a stored contact's entry and data with the remote version. The lookup throws before
	 * anything is queued if the remote name is unknown. Within the batch the steps must stay in
	 * order: update the entry, delete all its data rows, then insert the new rows with the known
	 * raw ID and no back reference. Inserting before the delete would let the delete remove the
	 * new rows.
	 */
	@Override
	public void updateByRemoteName(Contact remoteResource)
			throws LocalStorageException {
		Contact local = findByRemoteName(remoteResource.getRemoteName(), false);
		pendingOperations
				.add(buildEntry(
						ContentProviderOperation.newUpdate(ContentUris
								.withAppendedId(resolver.entriesURI(),
										local.getLocalID())), remoteResource)
						.withYieldAllowed(true).build());

		removeDataRows(local);
		addDataRows(remoteResource, local.getLocalID(), -1);
	}

	/**
	 * Queues deletion of the entry by local ID; no separate delete of its data rows is queued
	 * here.
	 */
	@Override
	public void delete(Contact resource) {
		pendingOperations.add(ContentProviderOperation
				.newDelete(
						ContentUris.withAppendedId(resolver.entriesURI(),
								resource.getLocalID())).withYieldAllowed(true)
				.build());
	}

	/**
	 * Queues dirty=0 for the entry, so findUpdated and findDeleted stop returning it.
	 */
	@Override
	public void clearDirty(Contact resource) {
		pendingOperations.add(ContentProviderOperation.newUpdate(
				ContentUris.withAppendedId(resolver.entriesURI(),
						resource.getLocalID()))
				.withValue(resolver.entryColumnDirty(), 0).build());
	}

	/**
	 * Applies every queued operation as one batch through applyBatch, then empties the list
	 * whether it succeeded or not. A failure is wrapped in LocalStorageException and the queued
	 * operations are dropped, so a retry must queue them again. With nothing queued, the provider
	 * is not called.
	 */
	@Override
	public void commit() throws LocalStorageException {
		if (!pendingOperations.isEmpty()) {
			try {
				new StringBuilder().append(Thread.currentThread().getId())
						.append(" Committing ")
						.append(pendingOperations.size())
						.append(" operations");
				providerClient.applyBatch(pendingOperations);
			} catch (Exception e) {
				throw new LocalStorageException(e);
			} finally {
				pendingOperations.clear();
			}
		}
	}

	// column and utility methods

	/**
	 * Creates a builder for a new {@link ContactsContract.Data} entry. If the content row is a new entry also (i.e. the entry is inserted at the same time), standard back reference can be used. Otherwise,
	 * either the raw contact ID has to be set (if available), or the raw contact ID of a previously inserted raw contact has to be used.
	 * 
	 * @param dataURI
	 *            {@link ContactsContract.Data} URI with caller as sync adapter
	 * @param refFieldName
	 *            name of the data field which references the raw contact ID
	 * @param raw_contact_id
	 *            raw contact ID (if available and if a back reference cannot be used)
	 * @param backrefIdx
	 *            back reference index (for insert operations, if an operation in the {@link ContentProviderOperation} is referenced)
	 * @return builder to insert a new {@link ContactsContract.Data} row
	 */
	private ContentProviderOperation.Builder newDataInsertBuilder(
			Uri dataURI, String refFieldName, long raw_contact_id,
			Integer backrefIdx) {
		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newInsert(resolver.syncAdapterURI(dataURI));
		// -1 means no back reference. backrefIdx is unboxed for this test, so it must not be null.
		// The insert goes to the data URI as rewritten by resolver.syncAdapterURI.
		if (backrefIdx != -1)
			return builder.withValueBackReference(refFieldName, backrefIdx);
		else
			return builder.withValue(refFieldName, raw_contact_id);
	}

	/**
	 * Queues deletes of all entries, data rows and groups under the resolver URIs, then commits at
	 * once. Operations queued earlier share this batch and run first. A commit failure is logged,
	 * not thrown, and the batch is dropped.
	 */
	@Override
	public void deleteAll() {
		pendingOperations
				.add(ContentProviderOperation
						.newDelete(resolver.entriesURI()).build());
		pendingOperations.add(ContentProviderOperation.newDelete(
				resolver.dataURI()).build());
		pendingOperations.add(ContentProviderOperation.newDelete(
				resolver.groupURI()).build());
		try {
			commit();
		} catch (LocalStorageException e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Queued reset of the remote name to null, after which findNew reports the entry again.
	 */
	@Override
	public void clearRemoteName(long localId) {
		pendingOperations.add(ContentProviderOperation.newUpdate(
				ContentUris.withAppendedId(resolver.entriesURI(),
						localId))
				.withValue(resolver.entryColumnRemoteName(), null)
				.build());
	}

	/**
	 * Queued, so the new tag is visible to hasSyncTagMatch only after commit.
	 */
	@Override
	public void updateWithSyncTag(long localId, String syncTag) {
		pendingOperations.add(ContentProviderOperation.newUpdate(
				ContentUris.withAppendedId(resolver.entriesURI(),
						localId))
				.withValue(resolver.entryColumnSyncTag(), syncTag)
				.build());
	}

	/**
	 * True only when the stored sync tag is non-null and equal to the remote one; two null tags do
	 * not match. An unknown remote name gives false, and other storage errors are logged and also
	 * give false. Deleted entries can still match, since the two-argument lookup keeps them.
	 */
	@Override
	public boolean hasSyncTagMatch(String remoteID, String remoteSyncTag)  {
		try {
			Contact contact = findByRemoteName(remoteID, false);
			String localSyncTag = contact.getSyncTag();
			new StringBuilder().append("Comparing syncTag, local=").append(localSyncTag).append(", remoteSyncTag=").append(remoteSyncTag);
			return localSyncTag != null && localSyncTag.equals(remoteSyncTag);
		} catch (RecordNotFoundException e) {
			return false;
		} catch (LocalStorageException e) {
			Log.e(TAG, e.getMessage(), e);
		}
		
		return false;
	}

	/**
	 * Checks the first non-deleted entry with this remote name; only dirty exactly 1 counts. A
	 * missing entry and a provider error both give false.
	 */
	@Override
	public boolean isDirtyByRemoteName(String remoteId) {
		Cursor cursor = null;
		try {
			cursor = providerClient.query(resolver.entriesURI(), new String[] { resolver.entryColumnDirty() },
					resolver.entryColumnRemoteName() + "=? AND " + resolver.entryColumnDeleted() + "=0", new String[] {remoteId}, null);
			if (cursor != null && cursor.moveToNext()) {
				int dirty = cursor.getInt(0);
				new StringBuilder().append("isDirtyByRemoteName: remoteName=").append(remoteId).append(", dirty=").append(dirty);
				return dirty == 1;
			}
		} catch (RemoteException e) {
			Log.e(TAG, "Error checking dirty for remoteName: " + remoteId, e);
		} finally {
			if (cursor != null) cursor.close();
		}		
		
		return false;
	}

	/**
	 * Finds a raw contact in this account whose phone number ends with the last seven characters
	 * of the normalized input. Null, empty, or under four characters after normalization throws
	 * RecordNotFoundException. For '+371 2912-3456' the normalized form is '+37129123456' and the
	 * pattern '%9123456', so a stored '2912 3456', stripped to '29123456', matches. On the stored
	 * side only spaces, dashes and parentheses are removed before the LIKE.
	 */
	@Override
	public Contact findByPhoneNumber(final String phoneNumber) throws LocalStorageException {
		if(phoneNumber == null || phoneNumber.isEmpty()){
			throw new RecordNotFoundException();
		}

		// Normalize phone: keep only digits and +
		String normalizedPhone = normalizePhone(phoneNumber);
		if(normalizedPhone.length() < 4){
			throw new RecordNotFoundException();
		}

		Cursor cursor = null;
		try {
			// match stored numbers (stripped of spaces, dashes, parentheses) on their last 7 characters
			String likePhone = "%" + normalizedPhone.substring(Math.max(0, normalizedPhone.length() - 7));
			cursor = providerClient.query(
					ContactsContract.Data.CONTENT_URI,
					new String[]{ContactsContract.Data.RAW_CONTACT_ID},
					"account_type=? AND account_name=? AND mimetype=? AND REPLACE(REPLACE(REPLACE(REPLACE(data1, ' ', ''), '-', ''), '(', ''), ')', '') LIKE ?",
					new String[]{
							account.type,
							account.name,
							ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
							likePhone
					},
					null);

			if(cursor != null && cursor.moveToNext()){
				long rawContactId = cursor.getLong(0);
				new StringBuilder().append("findByPhoneNumber: Found contact by phone ").append(phoneNumber).append(", rawContactId=").append(rawContactId);
				// The first matching row wins and is loaded again in full through findById.
				return findById(rawContactId, true);
			}
		} catch (RemoteException e) {
			throw new LocalStorageException(e);
		} finally {
			if(cursor != null) cursor.close();
		}

		throw new RecordNotFoundException();
	}
	
	/**
	 * The regex drops every character other than digits and '+', wherever a '+' appears; for
	 * example '(029) 12-34' becomes '0291234'.
	 */
	private String normalizePhone(String phone) {
		// Preserve leading + sign, remove other special chars
		return phone.replaceAll("[^0-9+]", "");
	}

	@Override
	public Contact findByEmail(String email) throws LocalStorageException {
		if(email == null || email.isEmpty()){
			throw new RecordNotFoundException();
		}

		Cursor cursor = null;
		try {
			cursor = providerClient.query(
					ContactsContract.Data.CONTENT_URI,
					new String[]{ContactsContract.Data.RAW_CONTACT_ID},
					"account_type=? AND account_name=? AND mimetype=? AND LOWER(data1)=LOWER(?)",
					new String[]{
							account.type,
							account.name,
							ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
							email
					},
					null);
			if(cursor != null && cursor.moveToNext()){
				long rawContactId = cursor.getLong(0);
				new StringBuilder().append("findByEmail: Found contact by email ").append(email).append(", rawContactId=").append(rawContactId);
				return findById(rawContactId, true);
			}
		} catch (RemoteException e) {
			throw new LocalStorageException(e);
		} finally {
			if(cursor != null) cursor.close();
		}
		throw new RecordNotFoundException();
	}

	/**
	 * Same as deleteAll, including its immediate commit of anything already queued.
	 */
	@Override
	public void resetLocal() {
		// delete all local entries, data rows and groups
	    this.deleteAll();
	}

	/**
	 * Releases the provider client when one is set; the reference is kept, so later calls would
	 * still go to the released client.
	 */
	@Override
	public void release() {
		if (providerClient != null) providerClient.release();
	}
    

	/**
	 * Groups that are dirty and have no remote name; unlike findNew for entries, the dirty flag is
	 * required.
	 */
	@Override
	public long[] groupsFindNew() throws LocalStorageException {
		String where = resolver.entryColumnDirty() + "=1 AND "
				+ resolver.entryColumnRemoteName() + " IS NULL";
		Cursor cursor = null;
		try {
			cursor = providerClient.query(resolver.groupURI(), new String[] {
					resolver.entryColumnID()}, where, null, null);
			if (cursor == null)
				throw new LocalStorageException("Couldn't query new records");

			long[] ids = new long[cursor.getCount()];
			for (int idx = 0; cursor.moveToNext(); idx++)
				ids[idx] = cursor.getLong(0);
			return ids;
		} catch (RemoteException e) {
			throw new LocalStorageException(e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Dirty groups that already have a remote name; the deleted flag is not tested.
	 */
	@Override
	public long[] groupsFindUpdated() throws LocalStorageException {
		String where = resolver.entryColumnDirty() + "=1 AND "
				+ resolver.entryColumnRemoteName() + " IS NOT NULL";
		Cursor cursor = null;
		try {
			cursor = providerClient.query(resolver.groupURI(), new String[] {
					resolver.entryColumnID(),}, where, null, null);
			if (cursor == null)
				throw new LocalStorageException("Couldn't query dirty records");

			long[] ids = new long[cursor.getCount()];
			for (int idx = 0; cursor.moveToNext(); idx++)
				ids[idx] = cursor.getLong(0);
			return ids;
		} catch (RemoteException e) {
			throw new LocalStorageException(e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Groups both dirty and flagged deleted; only IDs are returned, although the remote name is
	 * fetched.
	 */
	@Override
	public long[] groupsFindDeleted() throws LocalStorageException {
		String where = resolver.entryColumnDirty() + "=1 AND " + resolver.entryColumnDeleted()
				+ "=1";

		Cursor cursor = null;
		try {
			cursor = providerClient.query(resolver.groupURI(), new String[] {
					resolver.entryColumnID(),
					resolver.entryColumnRemoteName(),
					}, where, null, null);
			if (cursor == null)
				throw new LocalStorageException("Couldn't query dirty records");

			long[] ids = new long[cursor.getCount()];
			for (int idx = 0; cursor.moveToNext(); idx++)
				ids[idx] = cursor.getLong(0);
			return ids;
		} catch (RemoteException e) {
			throw new LocalStorageException(e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Same tag rule as hasSyncTagMatch, but an unknown group gives null from getGroupByRemoteName
	 * instead of an exception. A RemoteException is logged and gives false.
	 */
	@Override
	public boolean groupHasSyncTagMatch(String remoteID,  String remoteSyncTag) {
		try {
			ContactGroup group = getGroupByRemoteName(remoteID);
			if(group == null) return false;
			String localSyncTag = group.getSyncTag();
			new StringBuilder().append("Comparing syncTag, local=").append(localSyncTag).append(", remoteSyncTag=").append(remoteSyncTag);
			return localSyncTag != null && localSyncTag.equals(remoteSyncTag);
		} catch (RemoteException e) {
			Log.e(TAG, e.getMessage(), e);
		}
		
		return false;
	}

	/**
	 * Queues the group insert and commits at once, so contact operations already pending are
	 * applied in the same batch, ahead of it.
	 */
	@Override
	public void groupAdd(ContactGroup resource) throws LocalStorageException {
		ContentProviderOperation op = buildGroupEntry(
				ContentProviderOperation.newInsert(resolver.groupURI()), resource)
				.withYieldAllowed(true).build();
		pendingOperations.add(op);
		commit();
	}

	/**
	 * groupFindByRemoteName throws RecordNotFoundException when no local group has this remote ID.
	 * Otherwise the group row is rewritten and committed at once, together with anything already
	 * pending.
	 */
	@Override
	public void groupUpdateByRemoteName(ContactGroup remoteResource)
			throws LocalStorageException {
		ContactGroup local = groupFindByRemoteName(remoteResource.getRemoteId());
		pendingOperations
				.add(buildGroupEntry(
						ContentProviderOperation.newUpdate(ContentUris
								.withAppendedId(resolver.groupURI(),
										local.getLocalID())), remoteResource)
						.withYieldAllowed(true).build());
		// execute
		commit();
	}

	/**
	 * Deletes at once, not through the batch; a remote name with no row deletes nothing.
	 */
	@Override
	public void groupRemoveByRemoteName(String recordId) throws RemoteException {
		providerClient.delete(resolver.groupURI(),
				resolver.entryColumnRemoteName() + "=?", new String[] {recordId});
	}

	/**
	 * Throws RecordNotFoundException when absent, unlike getGroupByRemoteName. The constructor
	 * order is ID, remote name, title, notes, sync tag, so the indexes 0, 2, 3 and 1 are taken
	 * against this projection.
	 */
	@Override
	public ContactGroup groupFindByRemoteName(String remoteGroupId) throws LocalStorageException {
		Cursor cursor = null;
		try {
			cursor = providerClient.query(resolver.groupURI(), new String[] {
					resolver.entryColumnID(),
					resolver.entryColumnSyncTag(),
				ContactsContract.Groups.TITLE, ContactsContract.Groups.NOTES },
					resolver.entryColumnRemoteName() + "=?",
					new String[] { remoteGroupId }, null);
			if (cursor == null || !cursor.moveToNext())
				throw new RecordNotFoundException();

			ContactGroup contactGroup = new ContactGroup(cursor.getLong(0), remoteGroupId,
					cursor.getString(2), cursor.getString(3), cursor.getString(1));
						
			return contactGroup;

		} catch (RemoteException e) {
			throw new LocalStorageException(e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}
	
	/**
	 * Immediate write like updateWithRemoteName, for a group row; it is not undone if a later
	 * batch fails.
	 */
	@Override
	public void groupsUpdateWithRemoteName(long localId, String remoteID)
			throws LocalStorageException, RemoteException {
		ContentValues values = new ContentValues(1);
		values.put(resolver.entryColumnRemoteName(),
				remoteID);
		providerClient.update(ContentUris.withAppendedId(resolver.groupURI(),
				localId), values, null, null);
	}
}
