package lv.inbox.mailapp.dal.profile;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;

import java.util.ArrayList;
import java.util.List;

/**
 * The device owner's own card ("Me" in the contacts app), as uploaded with the contacts sync.
 */
public final class AccountProfile {
    private AccountProfile() {
    }

    public static class ProfileData {
        private String displayName;
        private final List<String> emails = new ArrayList<>();
        private final List<String> phoneNumbers = new ArrayList<>();

        public String getDisplayName() {
            return displayName;
        }

        public List<String> getEmails() {
            return emails;
        }

        public List<String> getPhoneNumbers() {
            return phoneNumbers;
        }
    }

    /**
     * Reads the owner's name, e-mail addresses and phone numbers from the profile's data rows;
     * with no profile (or no permission to read it) the data stays empty.
     */
    public static ProfileData getUserProfile(Context context) {
        ProfileData data = new ProfileData();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    ContactsContract.Profile.CONTENT_URI.buildUpon()
                            .appendPath(ContactsContract.Contacts.Data.CONTENT_DIRECTORY).build(),
                    new String[] { Data.MIMETYPE, Data.DATA1, ContactsContract.Contacts.DISPLAY_NAME },
                    null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                if (data.displayName == null) {
                    data.displayName = cursor.getString(2);
                }
                String mimeType = cursor.getString(0);
                if (Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    data.emails.add(cursor.getString(1));
                } else if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    data.phoneNumbers.add(cursor.getString(1));
                }
            }
        } catch (SecurityException e) {
            // READ_PROFILE not granted: nothing to send.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return data;
    }
}
