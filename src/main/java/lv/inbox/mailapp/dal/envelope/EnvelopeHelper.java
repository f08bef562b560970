/*
 * Maps envelope rows to Envelope objects and back. cursorToEnvelope reads the current row by
 * column name, turning the flags bitmask into flag names and the JSON sender list into
 * EmailAddress objects. envelopeToContentValues produces the matching column values for an insert
 * or update. Both use one shared Gson instance, so the froms column holds what Gson writes for the
 * sender array and is read back the same way.
 */
package lv.inbox.mailapp.dal.envelope;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lv.inbox.mailapp.rest.model.EmailAddress;
import lv.inbox.mailapp.rest.model.Envelope;
import lv.inbox.mailapp.util.AppConf;

public class EnvelopeHelper {

    private static final Gson GSON = new Gson();

    /**
     * Convert the current row of an envelope {@link Cursor} to an {@link Envelope} of an account
     * of the app's account type.
     */
    public static Envelope cursorToEnvelope(Cursor cursor, AppConf appConf) {
        // A flag name is added only when every bit of its key is set in the column. With bits 5
        // and keys 1, 2 and 4, the names for 1 and 4 are kept, in the map's iteration order.
        int bits = cursor.getInt(cursor.getColumnIndexOrThrow(EnvelopeTable.COLUMN_FLAGS));
        List<String> flags = new ArrayList<>();
        for (Map.Entry<Integer, String> flag : Envelope.flagbitsToString.entrySet()) {
            if ((bits & flag.getKey()) == flag.getKey()) {
                flags.add(flag.getValue());
            }
        }
        // getColumnIndexOrThrow makes a cursor that lacks any of these columns fail with
        // IllegalArgumentException. The account type comes from AppConf, not from the row. Boolean
        // columns hold 0 or 1, and only 1 reads as true.
        return new Envelope(
                cursor.getString(cursor.getColumnIndexOrThrow(EnvelopeTable.COLUMN_ACCOUNT)),
                appConf.getAccountType(),
                cursor.getString(cursor.getColumnIndexOrThrow(EnvelopeTable.COLUMN_FOLDER)),
                cursor.getLong(cursor.getColumnIndexOrThrow(EnvelopeTable.COLUMN_MSGUID)),
                GSON.fromJson(cursor.getString(cursor.getColumnIndexOrThrow(EnvelopeTable.COLUMN_FROM)),
                        EmailAddress[].class),
                cursor.getString(cursor.getColumnIndexOrThrow(EnvelopeTable.COLUMN_SUBJECT)),
                cursor.getString(cursor.getColumnIndexOrThrow(EnvelopeTable.COLUMN_RECIEVED_DATE_TIME)),
                flags.toArray(new String[0]),
                cursor.getInt(cursor.getColumnIndexOrThrow(EnvelopeTable.COLUMN_HAS_ATTACHMENTS)) == 1,
                cursor.getInt(cursor.getColumnIndexOrThrow(EnvelopeTable.COLUMN_INTERNAL_EMAIL)) == 1);
    }

    /**
     * Convert an {@link Envelope} to {@link ContentValues}; account and folder are left to the
     * caller.
     */
    public static ContentValues envelopeToContentValues(Envelope envelope) {
        ContentValues values = new ContentValues();
        values.put(EnvelopeTable.COLUMN_MSGUID, envelope.getMsguid());
        // Marks the row as holding a full envelope rather than only its msguid.
        values.put(EnvelopeTable.COLUMN_FILLED, 1);
        values.put(EnvelopeTable.COLUMN_SUBJECT, envelope.getSubject());
        values.put(EnvelopeTable.COLUMN_FROM, GSON.toJson(envelope.getFroms()));
        values.put(EnvelopeTable.COLUMN_RECIEVED_DATE_TIME, envelope.getRecievedDateTimeString());
        values.put(EnvelopeTable.COLUMN_FLAGS, envelope.getFlags());
        // Booleans are written as 1 or 0 so that cursorToEnvelope's comparison with 1 reads them
        // back unchanged.
        values.put(EnvelopeTable.COLUMN_HAS_ATTACHMENTS, envelope.isHasAttachments() ? 1 : 0);
        values.put(EnvelopeTable.COLUMN_INTERNAL_EMAIL, envelope.isInternalEmail() ? 1 : 0);
        return values;
    }
}
