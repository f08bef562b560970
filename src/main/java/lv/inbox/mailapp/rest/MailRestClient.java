/*
 * Wraps the mail server's REST API for the app: each method gets a URL from the shared
 * RestResource (or from its caller), sends one request through the shared Client, checks the
 * status with handleHttpStatus and parses any JSON body with the shared Gson instance. Most read
 * methods catch every failure and return it inside a RestResult-style wrapper, while most write
 * methods and the contact, profile and filter calls throw instead. The compose methods all start
 * from prepareMessage's multipart form and then append flag and reference parts. The constructor
 * sets up the transport once, so every request carries the same user agent and client-id header
 * and is limited by the same maximum size.
 */
package lv.inbox.mailapp.rest;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.mail.internet.InternetAddress;

import lv.inbox.http.client.http.Client;
import lv.inbox.http.client.http.Header;
import lv.inbox.http.client.http.Request;
import lv.inbox.http.client.http.Response;
import lv.inbox.http.client.http.UrlConnectionClient;
import lv.inbox.http.client.http.mime.FormUrlEncodedTypedOutput;
import lv.inbox.http.client.http.mime.MultipartTypedOutput;
import lv.inbox.http.client.http.mime.TypedInputStream;
import lv.inbox.http.client.http.mime.TypedJson;
import lv.inbox.http.client.http.mime.TypedOutput;
import lv.inbox.http.client.http.mime.TypedString;
import lv.inbox.mailapp.activity.auth.OauthTokenRequester;
import lv.inbox.mailapp.dal.profile.AccountProfile;
import lv.inbox.mailapp.rest.model.ComposeAttachment;
import lv.inbox.mailapp.rest.model.Contact;
import lv.inbox.mailapp.rest.model.Folder;
import lv.inbox.mailapp.rest.model.FolderDelta;
import lv.inbox.mailapp.rest.model.FolderState;
import lv.inbox.mailapp.rest.model.GCMRegister;
import lv.inbox.mailapp.rest.model.Identity;
import lv.inbox.mailapp.rest.model.MailboxInfo;
import lv.inbox.mailapp.rest.model.Message;
import lv.inbox.mailapp.rest.model.MessageList;
import lv.inbox.mailapp.rest.model.MessagesMove;
import lv.inbox.mailapp.rest.model.MsgUIDSet;
import lv.inbox.mailapp.rest.model.MultipleMessageUpdate;
import lv.inbox.mailapp.rest.model.RestError;
import lv.inbox.mailapp.rest.model.RestResource;
import lv.inbox.mailapp.rest.model.RestResult;
import lv.inbox.mailapp.rest.model.RestResultOfFolderDelta;
import lv.inbox.mailapp.rest.model.RestResultOfFolderInfo;
import lv.inbox.mailapp.rest.model.RestResultOfIdentity;
import lv.inbox.mailapp.rest.model.RestResultOfMailboxInfo;
import lv.inbox.mailapp.rest.model.RestResultOfMessage;
import lv.inbox.mailapp.rest.model.RestResultOfMessageList;
import lv.inbox.mailapp.rest.model.RestResultOfMsgUIDResponse;
import lv.inbox.mailapp.rest.model.ResultOfContactArray;
import lv.inbox.mailapp.rest.model.ResultOfFolderArray;
import lv.inbox.mailapp.sync.contacts.response.entity.ContactSnapshotResponse;
import lv.inbox.mailapp.sync.contacts.response.entity.ContactUpdateResponse;
import lv.inbox.mailapp.sync.contacts.response.entity.DeleteResponse;
import lv.inbox.mailapp.sync.contacts.response.entity.SyncResponse;
import lv.inbox.mailapp.util.AndroidUtils;
import lv.inbox.mailapp.util.AppConf;
import lv.inbox.mailapp.util.Arrays;

import org.apache.http.NameValuePair;

public class MailRestClient {
    private final static String TAG = MailRestClient.class.getName();

    private static final Charset utf8 = Charset.forName("UTF-8");
    private final Context context;
    /**
     * Built once in the constructor and used by every request method, so the user agent, size
     * limit and auto-added headers are fixed for the lifetime of this object.
     */
    protected final Client client;
    /**
     * One Gson instance does all JSON work here: it serializes request bodies and deserializes
     * every response body.
     */
    protected final Gson gson = new Gson();
    /**
     * Supplies every endpoint URL except those the caller passes in directly (get,
     * getMessageByUri, getMessagesByUri, downloadUri and getAccessToken).
     */
    private final RestResource resource;

    /**
     * The maximum message size from AppConf becomes the client's maximum request size. The user
     * agent is "InboxMailApp/" plus the version code, so version 42 gives "InboxMailApp/42". The
     * proxy then adds an X-Client-Id header with the value of AndroidUtils.getId to every
     * connection it opens.
     */
    public MailRestClient(RestResource resource, Context context) {
        this.resource = resource;
        this.context = context;
        AppConf appConf = AppConf.get(context);
        long maxMessageSize = appConf.getMaxMessageSize();
        client = new UrlConnectionClientProxy("InboxMailApp/" + AndroidUtils.getAppVerionCode(context), maxMessageSize).addAutoHeader(new Header("X-Client-Id", AndroidUtils.getId(context)));
    }

    /**
     * Throws on any status that handleHttpStatus rejects. On success the caller receives the
     * Response and must read its body itself.
     */
    public Response get(String url) throws HttpException, IOException {
        Request request = new Request("GET", url, null, null);
        Response response = client.execute(request);
        handleHttpStatus(response);
        return response;
    }

    public RestResultOfMessage getMessageByUri(String uri) {
        // The URI must already hold a query string, because the flag is appended with "&". For
        // example, "...?id=5" becomes "...?id=5&peek=true".
        uri = uri + "&peek=true";
        RestResultOfMessage message;
        Log.d(TAG, "GET " + uri);
        Request request = new Request("GET", uri, null, null);
        try {
            Response response = client.execute(request);
            handleHttpStatus(response);
            // InputStreamReader without a charset decodes with the platform default. Any failure,
            // including a rejected status or a JSON parse error, lands in the catch and is
            // returned inside the result instead of being thrown.
            message = new RestResultOfMessage(gson.fromJson(new InputStreamReader(response.getBody().in()), Message.class));
        } catch (Exception e) {
            message = new RestResultOfMessage(e);
        }
        return message;
    }

    public String getMessageEmlAsString(String folder, long msguid) {
        // The whole raw message is buffered in memory. getMessageEml logs failures without
        // throwing, so a failed download gives whatever bytes arrived, which may be an empty
        // string.
        ByteArrayOutputStream br = new ByteArrayOutputStream();
        getMessageEml(folder, msguid, br);
        String s;
        try {
            s = br.toString("UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, e.getMessage(), e);
            s = "";
        }
        return s;
    }

    /**
     * Copies the raw body into out in 4 KB chunks. It closes neither out nor the body stream, so
     * the caller keeps ownership of out. Errors are only logged.
     */
    public void getMessageEml(String folder, long msguid, OutputStream out) {
        String url = resource.getMessageEmlUri(folder, msguid);
        Log.d(TAG, "GET " + url);
        Request request = new Request("GET", url, null, null);
        try {
            Response response = client.execute(request);
            handleHttpStatus(response);
            InputStream br = response.getBody().in();
            byte[] buf = new byte[4 * 1024];
            int reads;
            // read(byte[]) on a non-empty buffer blocks until it has at least one byte, so the
            // loop ends only when read returns -1 at end of stream.
            while ((reads = br.read(buf)) > 0) {
                out.write(buf, 0, reads);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    public ResultOfFolderArray getFolderList(boolean force) {
        ResultOfFolderArray array;
        // The boolean is concatenated as text, so force=true appends "&invalidateCache=true". The
        // resource URL must already hold a query string.
        String url = resource.getFoldersCollectionResource() + "&invalidateCache=" + force;
        Log.d(TAG, "GET " + url);
        Request request = new Request("GET", url, null, null);
        try {
            Response response = client.execute(request);
            handleHttpStatus(response);
            // The body is expected to be a JSON array and is parsed into Folder[].
            array = new ResultOfFolderArray(gson.fromJson(new InputStreamReader(response.getBody().in()), Folder[].class));
        } catch (Exception e) {
            array = new ResultOfFolderArray(e);
        }

        return array;
    }

    /**
     * Throws on any failure. Both the body reader and out are closed in the finally block, whether
     * or not the download succeeds, so the caller must not reuse out afterwards. progressListener
     * must be non-null, because it is called after every chunk.
     */
    public void downloadUri(String url, FileOutputStream out, DownloadProgressListener progressListener) throws Exception {
        Log.d(TAG, "GET " + url);
        Request request = new Request("GET", url, null, null);
        BufferedInputStream reader = null;
        try {
            Response response = client.execute(request);
            handleHttpStatus(response);
            reader = new BufferedInputStream(response.getBody().in());
            byte[] buffer = new byte[4 * 1024];
            int read;
            long totalRead = 0;
            while ((read = reader.read(buffer)) != -1) {
                // Only the first read bytes of the buffer hold new data; the last chunk is usually
                // shorter than 4 KB.
                out.write(Arrays.copyOf(buffer, read));
                totalRead += read;
                // The listener gets the running total, not the chunk size. Chunks of 4096 and 1000
                // bytes report 4096 and then 5096.
                progressListener.updateProgress(totalRead);
            }
        } finally {
            if (reader != null) {
                reader.close();
            }
            out.close();
        }
    }

    public void moveMessagesByMsgUIDs(String folder, long[] msguids, String toFolder) throws Exception {
        // MessagesMove takes Long[], so the primitive ids are boxed one by one.
        Long[] boxed = new Long[msguids.length];
        for (int i = 0; i < msguids.length; i++) {
            boxed[i] = msguids[i];
        }
        String moveResource = resource.getMoveMessagesResource(folder);
        List<Header> headers = new LinkedList<Header>();
        headers.add(new Header("Content-Type", "application/json"));
        MessagesMove payload = new MessagesMove(boxed, toFolder);
        String jsonpayload = gson.toJson(payload);
        TypedOutput requestBody = new TypedJson(jsonpayload);
        Log.d(TAG, "POST " + moveResource + ", data: " + jsonpayload);
        Request request = new Request("POST", moveResource, headers, requestBody);
        // Throws on failure. No response body is read.
        Response response = client.execute(request);
        handleHttpStatus(response);
    }

    public RestResultOfMessageList getMessagesByUri(String url, FolderState state) {
        Log.d(TAG, "GET: " + url);
        // This is a conditional GET. When a FolderState is given, its tag is sent as If-None-Match
        // so the server can answer 304 when nothing has changed.
        final List<Header> headers = new LinkedList<Header>();
        RestResultOfMessageList list;
        try {
            if (state != null) {
                headers.add(new Header("If-None-Match", state.getTag()));
            }
            Request request = new Request("GET", url, headers, null);
            Response response = client.execute(request);
            handleHttpStatus(response);
            // handleHttpStatus lets 304 through, so this check must come after it. A 304 carries
            // no body, so it yields a result built with the no-argument constructor instead of a
            // parsed list.
            if (response.getStatus() == 304) {
                Log.d(TAG, "Not modified");
                list = new RestResultOfMessageList();
            } else {
                list = new RestResultOfMessageList(gson.fromJson(new InputStreamReader(response.getBody().in()), MessageList.class));
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            list = new RestResultOfMessageList(e);
        }
        return list;
    }

    public RestResultOfFolderDelta getDeltaByFolder(String folder, FolderState prevState) {
        RestResultOfFolderDelta delta;
        // The resource builds the delta URL from both the folder and the previous state. The
        // caller therefore controls which changes are requested by the state it passes.
        String url = resource.getQsyncResource(folder, prevState);
        Log.d(TAG, "GET " + url);
        Request request = new Request("GET", url, null, null);
        try {
            Response response = client.execute(request);
            handleHttpStatus(response);
            delta = new RestResultOfFolderDelta(gson.fromJson(new InputStreamReader(response.getBody().in()), FolderDelta.class));
        } catch (Exception e) {
            delta = new RestResultOfFolderDelta(e);
        }
        return delta;
    }

    public RestResultOfMessageList getMessagesByMsgUIDs(String folder, MsgUIDSet req) {
        RestResultOfMessageList list;
        // This is the same msguid resource that getMsguidsByFolder reads with GET; here the UID
        // set is POSTed as JSON to fetch the matching messages.
        String uri = resource.getMsgUidResource(folder);
        String reqBody = gson.toJson(req);
        Log.d(TAG, "POST: " + uri + ", data: " + reqBody);

        try {
            List<Header> headers = new LinkedList<Header>();
            headers.add(new Header("Content-Type", "application/json"));
            TypedOutput requestBody = new TypedJson(reqBody);
            Request request = new Request("POST", uri, headers, requestBody);
            Response response = client.execute(request);
            handleHttpStatus(response);
            MessageList messageList = gson.fromJson(new InputStreamReader(response.getBody().in()), MessageList.class);
            list = new RestResultOfMessageList(messageList);
        } catch (Exception e) {
            list = new RestResultOfMessageList(e);
        }
        return list;
    }

    public RestResultOfMsgUIDResponse getMsguidsByFolder(String folder) {
        String url = resource.getMsgUidResource(folder);
        Log.d(TAG, "GET " + url);
        Request request = new Request("GET", url, null, null);
        RestResultOfMsgUIDResponse response;
        try {
            Response httpResponse = client.execute(request);
            handleHttpStatus(httpResponse);
            // The body is parsed into the full UID set of the folder, and any failure is wrapped
            // in the result.
            MsgUIDSet uidset = gson.fromJson(new InputStreamReader(httpResponse.getBody().in()), MsgUIDSet.class);
            response = new RestResultOfMsgUIDResponse(uidset);
        } catch (Exception e) {
            response = new RestResultOfMsgUIDResponse(e);
        }
        return response;
    }

    /**
     * Builds the multipart form that every compose call starts from. Recipients get indexed part
     * names, so two To addresses become "to[0]" and "to[1]", each encoded with
     * InternetAddress.toEncodedString. to, cc, bcc and attachments must be non-null, although they
     * may be empty.
     */
    private MultipartTypedOutput prepareMessage(String personalFrom, InternetAddress[] to, InternetAddress[] cc, InternetAddress[] bcc, String subject, String message, ComposeAttachment[] attachments) throws Exception {
        MultipartTypedOutput out = new MultipartTypedOutput();
        int i;
        for (i = 0; i < to.length; i++) {
            out.addPart("to[" + i + "]", new TypedString(to[i].toEncodedString()));
        }
        for (i = 0; i < cc.length; i++) {
            out.addPart("cc[" + i + "]", new TypedString(cc[i].toEncodedString()));
        }
        for (i = 0; i < bcc.length; i++) {
            out.addPart("bcc[" + i + "]", new TypedString(bcc[i].toEncodedString()));
        }
        out.addPart("subject", new TypedString(subject));
        out.addPart("message", new TypedString(message));
        // The text type is always sent as HTML, whatever the caller's message holds.
        out.addPart("texttype", new TypedString("HTML"));
        // A null personalFrom leaves the part out entirely; saveDraft relies on this by passing
        // null.
        if (personalFrom != null) {
            out.addPart("personal-from", new TypedString(personalFrom));
        }
        // Only local attachments are uploaded here, each as a stream part named after its file
        // name. Attachments that are not local are left for the caller to add as references to an
        // existing message.
        for (ComposeAttachment attachment : attachments) {
            if (attachment.isLocal()) {
                // The stream from attachment.in() is opened now but read only when the request
                // body is written during execute.
                out.addPart(attachment.getName(), new TypedInputStream(attachment.in(), attachment.getName(), attachment.getMime(), attachment.getSize()));
            }
        }
        return out;
    }

    /**
     * Returns true or throws, never false. No reference message is attached, so only local
     * attachments travel with a new message.
     */
    public boolean sendMessage(String personalFrom, InternetAddress[] to, InternetAddress[] cc, InternetAddress[] bcc, String subject, String message, ComposeAttachment[] attachments) throws Exception {
        String url = resource.getSendResource();
        Log.d(TAG, "POST: " + url);
        TypedOutput entity = prepareMessage(personalFrom, to, cc, bcc, subject, message, attachments);
        Request request = new Request("POST", url, null, entity);
        Response response = client.execute(request);
        handleHttpStatus(response);
        return true;
    }

    /**
     * Shared by messageFromDraft and forwardMessage. The reference parts identify the original
     * message by folder and msguid. The flag part is skipped when flag is null, but the reference
     * parts are always added.
     */
    public boolean sendMessageWithFlag(String personalFrom, InternetAddress[] to, InternetAddress[] cc, InternetAddress[] bcc, String subject, String message, ComposeAttachment[] attachments, long msguid, String folder, String flag) throws Exception {
        String url = resource.getSendResource();
        Log.d(TAG, "MESSAGE as " + flag + " POST: " + url);
        MultipartTypedOutput entity = prepareMessage(personalFrom, to, cc, bcc, subject, message, attachments);
        if (flag != null) {
            entity.addPart("flag", new TypedString(flag));
        }
        entity.addPart("ref-message.folder", new TypedString(folder));
        entity.addPart("ref-message.msguid", new TypedString(Long.toString(msguid)));

        if (attachments.length > 0) {
            // Reference indexes come from the whole attachment array, so they can have gaps. For
            // attachments [local, remote, remote] the parts are "ref-message.attachment-refs[1]"
            // and "[2]".
            for (int i = 0; i < attachments.length; i++) {
                if (!attachments[i].isLocal()) {
                    Log.d(TAG, "Adding attach ref: ref-message.attachment-refs[" + i + "]");
                    // The value is the attachment's numeric id as text; the attachment itself is
                    // not uploaded again.
                    entity.addPart("ref-message.attachment-refs[" + i + "]", new TypedString(Integer.toString(attachments[i].getId())));
                }
            }
        }

        Request request = new Request("POST", url, null, entity);
        Response response = client.execute(request);
        handleHttpStatus(response);
        return true;
    }

    public boolean messageFromDraft(String personalFrom, InternetAddress[] to, InternetAddress[] cc, InternetAddress[] bcc, String subject, String message, ComposeAttachment[] attachments, long msguid, String folder) throws Exception {
        // Sends as a normal message but tags the referenced draft with the "SEEN" flag.
        return sendMessageWithFlag(personalFrom, to, cc, bcc, subject, message, attachments, msguid, folder, "SEEN");
    }

    public boolean forwardMessage(String personalFrom, InternetAddress[] to, InternetAddress[] cc, InternetAddress[] bcc, String subject, String message, ComposeAttachment[] attachments, long msguid, String folder) throws Exception {
        // Uses the same path with the "FORWARDED" flag, so remote attachments of the original are
        // carried over by reference.
        return sendMessageWithFlag(personalFrom, to, cc, bcc, subject, message, attachments, msguid, folder, "FORWARDED");
    }

    public boolean saveDraft(InternetAddress[] to, InternetAddress[] cc, InternetAddress[] bcc, String subject, String message, ComposeAttachment[] attachments, long msguid, String folder) throws Exception {
        // Drafts are posted to the messages resource of the "INBOX/draft" folder instead of the
        // send resource, and no personal-from part is sent.
        final String url = resource.getMessagesUpdateResource("INBOX/draft");
        Log.d(TAG, "POST: " + url);
        MultipartTypedOutput entity = prepareMessage(null, to, cc, bcc, subject, message, attachments);
        Request request;
        boolean refMessageAdded = false;
        // The folder and msguid reference parts are added at most once, and only when at least one
        // attachment is not local. A draft with only local attachments therefore carries no
        // reference message.
        for (int i = 0; i < attachments.length; i++) {
            if (!attachments[i].isLocal()) {
                if (!refMessageAdded) {
                    entity.addPart("ref-message.folder", new TypedString(folder));
                    entity.addPart("ref-message.msguid", new TypedString(Long.toString(msguid)));
                    refMessageAdded = true;
                }
                Log.d(TAG, "Adding attach ref: ref-message.attachment-refs[" + i + "]");
                entity.addPart("ref-message.attachment-refs[" + i + "]", new TypedString(Integer.toString(attachments[i].getId())));
            }
        }
        request = new Request("POST", url, null, entity);
        Response response = client.execute(request);
        handleHttpStatus(response);
        return true;
    }

    public boolean replyOnMessage(String personalFrom, InternetAddress[] to, InternetAddress[] cc, InternetAddress[] bcc, String subject, String message, ComposeAttachment[] attachments, long msguid, String folder) throws Exception {
        // Behaves like sendMessageWithFlag with "ANSWERED": the flag and both reference parts are
        // always added, whatever the attachments are.
        String url = resource.getSendResource();

        Log.d(TAG, "replyOnMessage POST: " + url);
        MultipartTypedOutput entity = prepareMessage(personalFrom, to, cc, bcc, subject, message, attachments);
        Request request;
        entity.addPart("flag", new TypedString("ANSWERED"));
        entity.addPart("ref-message.folder", new TypedString(folder));
        entity.addPart("ref-message.msguid", new TypedString(Long.toString(msguid)));
        for (int i = 0; i < attachments.length; i++) {
            if (!attachments[i].isLocal()) {
                Log.d(TAG, "Adding attach ref: ref-message.attachment-refs[" + i + "]");
                entity.addPart("ref-message.attachment-refs[" + i + "]", new TypedString(Integer.toString(attachments[i].getId())));
            }
        }
        request = new Request("POST", url, null, entity);
        Response response = client.execute(request);
        handleHttpStatus(response);
        return true;
    }

    public void gcmRegister(GCMRegister register) throws Exception {
        String url = resource.getGCMRegistrationResource();
        Log.d(TAG, "POST " + url);
        // The registration object is sent as a JSON body with an explicit Content-Type header.
        String jsonPayload = gson.toJson(register);

        List<Header> headers = new LinkedList<Header>();
        headers.add(new Header("Content-Type", "application/json"));
        TypedOutput requestBody = new TypedJson(jsonPayload);
        Request request = new Request("POST", url, headers, requestBody);
        Response response = client.execute(request);
        handleHttpStatus(response);
    }

    public void gcmUnregister(GCMRegister register) throws Exception {
        // The JSON form of the registration is passed to the resource to build the DELETE URL,
        // because the request itself carries no body.
        String regtoken = gson.toJson(register);
        String delResource = resource.getGCMRemovalResource(regtoken);
        Log.d(TAG, "DELETE " + delResource + ", " + regtoken);
        Request request = new Request("DELETE", delResource, null, null);
        Response response = client.execute(request);
        handleHttpStatus(response);
    }


    public void updateFlagsForMessagesByMsgUIDs(String folder, long[] msguids, String flag, boolean set) throws Exception {
        // Boxing is needed because the builder takes Long[]. set=true and set=false are passed to
        // the builder as they are, together with the flag name.
        Long[] boxed = new Long[msguids.length];
        for (int i = 0; i < msguids.length; i++) {
            boxed[i] = msguids[i];
        }
        MultipleMessageUpdate update = MultipleMessageUpdate.Builder.create(boxed, flag, set);
        String updateUrl = resource.getMessagesUpdateResource(folder);

        String jsonPayload = gson.toJson(update);
        Log.d(TAG, "PUT " + updateUrl + ": " + jsonPayload);

        List<Header> headers = new LinkedList<Header>();
        headers.add(new Header("Content-Type", "application/json"));
        TypedOutput requestBody = new TypedJson(jsonPayload);
        // PUT goes to the same messages update resource that saveDraft posts to, with a JSON body.
        Request request = new Request("PUT", updateUrl, headers, requestBody);
        Response response = client.execute(request);
        handleHttpStatus(response);
    }

    public void deleteMessages(String folder, long[] msguids) throws Exception {
        // Gson writes a long[] as a JSON array, so ids 12 and 15 give "[12,15]" and the URL ends
        // with "&msguids=[12,15]".
        String msguidsEncoded = gson.toJson(msguids);
        String deleteResorce = resource.getMessagesCollectionResource(folder) + "&msguids=" + msguidsEncoded;
        Log.d(TAG, "DELETE " + deleteResorce + ", body: " + msguidsEncoded);
        Request request = new Request("DELETE", deleteResorce, null, null);
        Response response = client.execute(request);
        handleHttpStatus(response);
    }

    public ResultOfContactArray getContacts() {
        ResultOfContactArray array;
        String url = resource.getContactsResource();
        Log.d(TAG, "GET " + url);
        Request request = new Request("GET", url, null, null);
        try {
            Response response = client.execute(request);
            handleHttpStatus(response);
            // The body is expected to be a JSON array of contacts; any failure is wrapped in the
            // result.
            array = new ResultOfContactArray(gson.fromJson(new InputStreamReader(response.getBody().in()), Contact[].class));
        } catch (Exception e) {
            array = new ResultOfContactArray(e);
        }
        return array;
    }

    public void addContact(Contact contact) throws Exception {
        // Unlike addContactV2, this neither logs the payload nor reads a response body. It throws
        // on failure.
        String url = resource.getContactsCreationResource();
        String jsonPayload = gson.toJson(contact);
        Log.d(TAG, "POST " + url);

        List<Header> headers = new LinkedList<Header>();
        headers.add(new Header("Content-Type", "application/json"));
        TypedOutput requestBody = new TypedJson(jsonPayload);
        Request request = new Request("POST", url, headers, requestBody);
        Response response = client.execute(request);
        handleHttpStatus(response);
    }

    public RestResultOfMailboxInfo getMailboxInfo() {
        RestResultOfMailboxInfo info;
        String url = resource.getMailboxInfoResource();
        Log.d(TAG, "GET " + url);
        Request request = new Request("GET", url, null, null);
        try {
            Response response = client.execute(request);
            handleHttpStatus(response);
            // The body is parsed into a MailboxInfo, and any failure is wrapped in the result.
            MailboxInfo mailboxInfo = gson.fromJson(new InputStreamReader(response.getBody().in()), MailboxInfo.class);
            info = new RestResultOfMailboxInfo(mailboxInfo);
        } catch (Exception e) {
            info = new RestResultOfMailboxInfo(e);
        }
        return info;
    }

    public RestResultOfFolderInfo getFolderInfo(String folder) {
        RestResultOfFolderInfo info;
        String url = resource.getFolderInfoResource(folder);
        Log.d(TAG, "GET " + url);
        Request request = new Request("GET", url, null, null);
        try {
            Response response = client.execute(request);
            handleHttpStatus(response);
            // A single folder's info is parsed into the same Folder class used for the folder
            // list.
            Folder folderInfo = gson.fromJson(new InputStreamReader(response.getBody().in()), Folder.class);
            info = new RestResultOfFolderInfo(folderInfo);
        } catch (Exception e) {
            info = new RestResultOfFolderInfo(e);
        }
        return info;
    }

    /**
     * Each NameValuePair becomes a field of an application/x-www-form-urlencoded body.
     */
    public OauthTokenRequester.AccessToken getAccessToken(String url, List<NameValuePair> params) throws IOException {
        // parameters may carry credentials, so only the url is logged
        Log.d(TAG, "POST " + url);

        FormUrlEncodedTypedOutput data = new FormUrlEncodedTypedOutput();
        for (NameValuePair p : params) {
            data.addField(p.getName(), p.getValue());
        }

        Request request = new Request("POST", url, null, data);
        Response response = client.execute(request);
        // The status is not passed to handleHttpStatus here, so the body of any response is parsed
        // as an AccessToken, and only an IOException reaches the caller.
        return gson.fromJson(new InputStreamReader(response.getBody().in()), OauthTokenRequester.AccessToken.class);
    }

    /**
     * Returns quietly for 100 to 102, the listed 2xx codes, and 302, 303 and 304; any other status
     * throws. Callers that accept 304 must check for it themselves. Only 400 and 412 read the
     * response body, to build a more detailed message.
     */
    protected void handleHttpStatus(Response response) throws HttpException {
        final int status = response.getStatus();
        switch (status) {
            case 100:
            case 101:
            case 102:
            case 200:
            case 201:
            case 204:
            case 205:
            case 206:
            case 302:
            case 303:
            case 304:
                return;

            case 400:
                try {
                    // isToString joins lines without separators, so a body of "a\nb" appears as
                    // "ab" in the message.
                    throw new HttpException.BadRequestException("Bad request: " + MailRestClient.isToString(response.getBody().in()));
                } catch (IOException e) {
                    // Reached only if opening the body stream fails; the I/O error text is used in
                    // place of the body.
                    throw new HttpException.BadRequestException("Bad request: " + e.getMessage());
                }

            case 401:
                throw new AuthorizationException("Unauthorized");

            case 403:
                throw new ResourceForbiddenException("Access Forbidden, account is suspended");

            case 404:
                throw new HttpException.ResourceNotFoundException("Resource not found");

            case 412:
                try {
                    // A 412 body is parsed as a RestError, and its description becomes the
                    // exception message.
                    RestError error = gson.fromJson(new InputStreamReader(response.getBody().in()), RestError.class);
                    throw new HttpException.BadRequestException(error.getErrorDescription());
                } catch (IOException e) {
                    throw new HttpException.BadRequestException("Precondition failed: " + e.getMessage());
                }

            case 414:
                throw new HttpException.EntityTooLargeException("Message is too large");

            case 500:
                throw new HttpException.InternalServerErrorException("Internal server error, Bad gateway");

            case 501:
                throw new HttpException("Method You are requesting not implemented!");

            case 502:
                throw new HttpException("Bad gateway, or backend is down!");

            case 503:
                throw new HttpException("Service Unavailable, please try again later");

            case 504:
                throw new HttpException("Gateway timed out");

            case 505:
                throw new HttpException("Http version not supported, invalid request!");

            case 507:
                throw new HttpException("INSUFFICIENT STORAGE");

            // Catches every status not listed above, such as 203, 301 or 409, and puts the number
            // in the message.
            default:
                throw new HttpException("Unkown error occured, code: " + status);
        }
    }


    /**
     * Reads to end of stream and drops the line breaks. A read error is logged and the text read
     * so far is returned. The stream is not closed here.
     */
    private static String isToString(InputStream is) {
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String s;
        try {
            while ((s = br.readLine()) != null) {
                sb.append(s);
            }
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return sb.toString();
    }

    public RestResult<?> createFolder(String f) {
        Log.d(TAG, "Creating folder: " + f);
        // The name is prefixed with "INBOX/", so "Work" creates "INBOX/Work". A failure is
        // returned inside the RestResult, not thrown.
        String folderCollectionResource = resource.getFolderInfoResource("INBOX/" + f);
        Request request = new Request("PUT", folderCollectionResource, null, new TypedString(""));
        try {
            Response response = client.execute(request);
            handleHttpStatus(response);
            Log.d(TAG, "Folder created: " + response.getStatus());
        } catch (Exception e) {
            Log.d(TAG, "Failed craete folder: " + e.getMessage());
            return new RestResult<Void>(e);
        }
        return new RestResult<Void>();
    }

    public RestResult<?> deleteFolder(String f) {
        Log.d(TAG, "Deleteing folder: " + f);
        // Unlike createFolder, f is used as given, so the caller must pass the full folder path.
        String folderCollectionResource = resource.getFolderInfoResource(f);
        Request request = new Request("DELETE", folderCollectionResource, null, null);
        try {
            Response response = client.execute(request);
            handleHttpStatus(response);
            Log.d(TAG, "Folder deleted: " + response.getStatus());
        } catch (Exception e) {
            Log.d(TAG, "Failed delete folder: " + e.getMessage());
            return new RestResult<Void>(e);
        }
        return new RestResult<Void>();
    }

    public RestResult<?> renameFolder(String fromFolder, String toFolder) {
        Log.d(TAG, "Rename folder: " + fromFolder + " to: " + toFolder);
        List<Header> headers = new LinkedList<Header>();
        headers.add(new Header("Content-Type", "application/json"));
        // fromFolder is used as a full path, while toFolder gets the "INBOX/" prefix. Gson writes
        // the body from FolderUpdate's public field, for example {"name":"INBOX/Archive"}.
        String folderCollectionResource = resource.getFolderInfoResource(fromFolder);
        Request request = new Request("PUT", folderCollectionResource, headers,
                new TypedJson(gson.toJson(new FolderUpdate("INBOX/" + toFolder))));
        try {
            Response response = client.execute(request);
            handleHttpStatus(response);
            Log.d(TAG, "Rename folder: " + response.getStatus());
        } catch (Exception e) {
            Log.d(TAG, "Failed Rename folder: " + e.getMessage());
            return new RestResult<Void>(e);
        }
        return new RestResult<Void>();
    }

    public RestResultOfIdentity getIdentity() {
        RestResultOfIdentity identity;
        String url = resource.getIdentityResource();
        Log.d(TAG, "GET " + url);
        Request request = new Request("GET", url, null, null);
        try {
            Response response = client.execute(request);
            handleHttpStatus(response);
            // The body is parsed into an Identity, and any failure is wrapped in the result.
            identity = new RestResultOfIdentity(gson.fromJson(new InputStreamReader(response.getBody().in()), Identity.class));
        } catch (Exception e) {
            identity = new RestResultOfIdentity(e);
        }
        return identity;
    }

    public InputStream getFilters() throws IOException, HttpException {
        String url = resource.getFilterResource();
        Log.d(TAG, "GET " + url);
        Request request = new Request("GET", url, null, null);
        Response response = client.execute(request);
        handleHttpStatus(response);
        // Returns the raw body stream unread; the caller must consume and close it.
        return response.getBody().in();
    }

    /**
     * The parameter type allows only ContactUpdateResponse.class, so the body is always parsed
     * into that type. The status is logged before it is checked, so rejected requests still leave
     * their code in the log.
     */
    public ContactUpdateResponse addContactV2(lv.inbox.mailapp.sync.contacts.entity.Contact contact, Class<ContactUpdateResponse> responseMapperClass) throws IOException, HttpException {
        String url = resource.getV2ContactAddResource();
        String jsonPayload = gson.toJson(contact);
        Log.d(TAG, "POST " + url + ", data=" + jsonPayload);
        List<Header> headers = new LinkedList<Header>();
        headers.add(new Header("Content-Type", "application/json"));
        TypedOutput requestBody = new TypedJson(jsonPayload);
        Request request = new Request("POST", url, headers, requestBody);
        Response response = client.execute(request);
        Log.d(TAG, "RESPONSE: Code " + response.getStatus());
        handleHttpStatus(response);
        return gson.fromJson(new InputStreamReader(response.getBody().in()), responseMapperClass);
    }

    public ContactUpdateResponse updateContactV2(lv.inbox.mailapp.sync.contacts.entity.Contact contact, Class<ContactUpdateResponse> contactUpdateResponseClass) throws IOException, HttpException {
        // The contact's remote name picks the server-side record, so it must be set before an
        // update.
        String url = resource.getV2ContactUpdateResource(contact.getRemoteName());
        String jsonPayload = gson.toJson(contact);
        Log.d(TAG, "PUT " + url + ", data=" + jsonPayload);
        List<Header> headers = new LinkedList<Header>();
        headers.add(new Header("Content-Type", "application/json"));
        TypedOutput requestBody = new TypedJson(jsonPayload);
        Request request = new Request("PUT", url, headers, requestBody);
        Response response = client.execute(request);
        Log.d(TAG, "RESPONSE: Code " + response.getStatus());
        handleHttpStatus(response);
        return gson.fromJson(new InputStreamReader(response.getBody().in()), contactUpdateResponseClass);
    }

    public DeleteResponse removeContactV2(lv.inbox.mailapp.sync.contacts.entity.Contact contact) throws IOException, HttpException {
        DeleteResponse response = null;
        // Without a remote name no request is made and null is returned, so callers must handle a
        // null result.
        if (contact.getRemoteName() == null) {
            Log.w(TAG, "RemoteName is null not sending rest request");
        } else {
            String url = resource.getV2ContactUpdateResource(contact.getRemoteName());
            Log.d(TAG, "DELETE " + url);
            Request request = new Request("DELETE", url, null, null);
            Response httpResponse = client.execute(request);
            handleHttpStatus(httpResponse);
            response = gson.fromJson(new InputStreamReader(httpResponse.getBody().in()), DeleteResponse.class);

        }
        return response;
    }

    public SyncResponse[] syncFrom(long seqId) throws IOException, HttpException {
        // seqId picks the point in the server's change sequence from which contact changes are
        // returned as an array.
        String url = resource.getContactSyncResource(seqId);
        Log.d(TAG, "GET " + url);
        Request request = new Request("GET", url, null, null);
        Response response = client.execute(request);
        handleHttpStatus(response);
        return gson.fromJson(new InputStreamReader(response.getBody().in()), SyncResponse[].class);
    }

    public void resetRemoteContacts() throws IOException, HttpException {
        // Throws on failure. No response body is read.
        String url = resource.getV2ContactResetResource();
        Log.d(TAG, "DELETE " + url);
        Request request = new Request("DELETE", url, null, null);
        Response response = client.execute(request);
        handleHttpStatus(response);
    }

    public ContactSnapshotResponse contactSnapshot() throws IOException, HttpException {
        String url = resource.getV2ContactSnapshotResource();
        Log.d(TAG, "GET " + url);
        Request request = new Request("GET", url, null, null);
        Response response = client.execute(request);
        handleHttpStatus(response);
        // The whole snapshot is parsed in one go from the body.
        return gson.fromJson(new InputStreamReader(response.getBody().in()), ContactSnapshotResponse.class);
    }

    public AccountProfile.ProfileData getProfiles() throws IOException, HttpException {
        // The same profiles resource is read here with GET and written by addProfile with POST.
        String url = resource.getProfilesResource();
        Log.d(TAG, "GET " + url);
        Request request = new Request("GET", url, null, null);
        Response response = client.execute(request);
        handleHttpStatus(response);
        return gson.fromJson(new InputStreamReader(response.getBody().in()), AccountProfile.ProfileData.class);
    }

    public void addProfile(AccountProfile.ProfileData data) throws IOException, HttpException {
        String url = resource.getProfilesResource();
        String jsonPayload = gson.toJson(data);
        Log.d(TAG, "POST " + url + ", data=" + jsonPayload);
        List<Header> headers = new LinkedList<Header>();
        headers.add(new Header("Content-Type", "application/json"));
        TypedOutput requestBody = new TypedJson(jsonPayload);
        Request request = new Request("POST", url, headers, requestBody);
        Response response = client.execute(request);
        Log.d(TAG, "RESPONSE: Code " + response.getStatus());
        // The status is checked after logging, and any response body is ignored.
        handleHttpStatus(response);

    }

    /**
     * updateProgress receives the cumulative number of bytes written so far, not the size of the
     * last chunk.
     */
    public interface DownloadProgressListener {
        public void updateProgress(long progress);
    }

    /**
     * Extends the library client so each connection gets fixed timeouts, no HTTP caching, the user
     * agent and every auto header.
     */
    private static class UrlConnectionClientProxy extends UrlConnectionClient {

        /**
         * HashSet keeps headers unique according to Header's equals, and its iteration order is
         * unspecified, so the order of auto headers on the wire can vary.
         */
        private Set<Header> alwaysAddHeaders = new HashSet<Header>();
        private final String userAgent;

        public UrlConnectionClientProxy(String userAgent, long maxRequestSize) {
            // The superclass receives the user agent and size limit; a copy of the user agent is
            // kept because openConnection sets the header itself.
            super(userAgent, maxRequestSize);
            this.userAgent = userAgent;
        }

        @Override
        protected HttpURLConnection openConnection(Request request) throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            // Both values are in milliseconds: 15 seconds to connect and 20 seconds per read
            // before the connection throws.
            connection.setConnectTimeout(15 * 1000);
            connection.setReadTimeout(20 * 1000);
            // Turning caches off keeps every call, including the conditional GET, going to the
            // server instead of a local HTTP cache.
            connection.setUseCaches(false);
            if (userAgent != null) {
                connection.addRequestProperty("User-Agent", userAgent);
            }
            for (final Header h : alwaysAddHeaders) {
                connection.addRequestProperty(h.getName(), h.getValue());
            }
            return connection;
        }

        /**
         * Returns this so the call can be chained onto the constructor, as MailRestClient's
         * constructor does.
         */
        public UrlConnectionClientProxy addAutoHeader(Header h) {
            alwaysAddHeaders.add(h);
            return this;
        }
    }

    /**
     * Gson serializes the single public field as "name", which is the only field in renameFolder's
     * PUT body.
     */
    private static class FolderUpdate {
        public final String name;

        public FolderUpdate(String name) {
            this.name = name;
        }
    }
}
