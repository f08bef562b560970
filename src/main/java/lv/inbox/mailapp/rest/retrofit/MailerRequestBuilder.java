/*
 * Accumulates multipart/form-data fields for a send or draft request in one MultipartBody.Builder.
 * prepareMessage adds recipients, subject, body, sender fields and local attachments. The with*
 * methods optionally add a flag, a reference message and server-side attachment ids, and build
 * produces the RequestBody. Every method returns this for chaining and appends fields in call
 * order, so calling one twice repeats its fields.
 */
package lv.inbox.mailapp.rest.retrofit;

import android.util.Log;

import lv.inbox.v2.message.model.Address;
import lv.inbox.v2.message.model.InternetAddress;

import lv.inbox.v2.message.model.ComposeAttachment;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class MailerRequestBuilder {
    private static String TAG = "MailerRequestBuilder";

    /**
     * The only state; build can be called after any combination of the methods.
     */
    MultipartBody.Builder builder;

    public MailerRequestBuilder() {
        builder = new MultipartBody.Builder().setType(MediaType.parse("multipart/form-data"));
    }

    /**
     * to, cc, bcc and attachments are iterated directly, so they must be non-null arrays; from and
     * emailFrom may be null. Recipient fields are indexed by position: two to addresses give to[0]
     * and to[1].
     */
    public MailerRequestBuilder prepareMessage(String from, InternetAddress[] to, InternetAddress[] cc,
                                               InternetAddress[] bcc,
                                               String subject, String body,
                                               ComposeAttachment[] attachments,
                                               InternetAddress[] emailFrom) {
        for (int i = 0; i < to.length; i++) {
            builder.addFormDataPart("to[" + i + "]", to[i].toEncodedString());
        }
        for (int i = 0; i < cc.length; i++) {
            builder.addFormDataPart("cc[" + i + "]", cc[i].toEncodedString());
        }
        for (int i = 0; i < bcc.length; i++) {
            builder.addFormDataPart("bcc[" + i + "]", bcc[i].toEncodedString());
        }
        builder.addFormDataPart("subject", subject);
        // A null body is sent as an empty message part; texttype is always HTML.
        if (body == null) {
            body = "";
        }
        builder.addFormDataPart("message", body);
        builder.addFormDataPart("texttype", "HTML");

        if (from != null) {
            builder.addFormDataPart("personal-from", from);
        }

        // Only local attachments are streamed here, with the name used as both field name and
        // filename; non-local ones are sent by id through withAttachRefs.
        for (ComposeAttachment a : attachments) {
            if (a.isLocal()) {
                Log.d(TAG, "adding ATTACHMENTS to body part: " + a.getName());
                builder.addFormDataPart(a.getName(), a.getName(),
                        new InputStreamRequestBodyPart(
                                a.getInputStream(),
                                a.getName(),
                                a.getMime(),
                                a.getSize()));
            }
        }

        if (emailFrom != null) {
            for (Address a : emailFrom) {
                builder.addFormDataPart("email-from", a.getAddress());
            }
        }
        return this;
    }

    public MailerRequestBuilder withFlagIfProvided(String flag) {
        if (flag != null) {
            builder.addFormDataPart("flag", flag);
        }
        return this;
    }

    public MailerRequestBuilder withMessageRef(String ref_folder, long ref_msguid) {
        // Both reference fields are sent only when the folder is set and the uid is nonzero, so a
        // uid of 0 means no reference.
        if (ref_folder != null && ref_msguid != 0) {
            builder.addFormDataPart("ref-message.folder", ref_folder);
            builder.addFormDataPart("ref-message.msguid", Long.toString(ref_msguid));
        }
        return this;
    }

    public MailerRequestBuilder withAttachRefs(ComposeAttachment[] attachments) {
        // The index is the array position, not a count of refs: with a local attachment followed
        // by a remote one, the remote one becomes attachment-refs[1] and no [0] is sent.
        for (int i=0; i < attachments.length; i++) {
            if (!attachments[i].isLocal()) {
                builder.addFormDataPart("ref-message.attachment-refs[" + i + "]", Integer.toString(attachments[i].getId()));
            }
        }
        return this;
    }

    public RequestBody build() {
        return builder.build();
    }
}
