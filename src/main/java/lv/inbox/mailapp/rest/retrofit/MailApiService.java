/*
 * Declares the mail API endpoints as a Retrofit interface. Most calls return RxJava 1 Observables
 * that run when subscribed, while blockingQsync and blockingMessagesByMsgUIDs return Calls to
 * execute synchronously. Paths are built from the user id, folder name and msguid, and bodies and
 * answers use the rest.model and v2 model types. The File-typed answers need a converter such as
 * FileConverterFactory on the Retrofit instance.
 */
package lv.inbox.mailapp.rest.retrofit;

import java.io.File;

import lv.inbox.mailapp.rest.model.Folder;
import lv.inbox.mailapp.rest.model.FolderDelta;
import lv.inbox.mailapp.rest.model.Message;
import lv.inbox.mailapp.rest.model.MessageList;
import lv.inbox.mailapp.rest.model.MsgUIDSet;
import lv.inbox.mailapp.rest.model.PurgeBatch;
import lv.inbox.v2.labels.data.LabelAdvancedSearch;
import lv.inbox.v2.login.model.MailboxInfo;
import lv.inbox.v2.messagelist.model.MultipleMessageUpdate;
import lv.inbox.v2.sync.envelopes.actions.MessagesMove;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

import rx.Observable;

/**
 * The mail API (the paths of v2's MapiService) for RxJava 1 callers; the blocking* calls return a
 * Call to execute on the calling thread.
 */
public interface MailApiService {

    @GET("/mailbox/{userId}/info")
    Observable<MailboxInfo> mailboxInfo(@Path("userId") String userId);

    /**
     * txttype, peek, remote_images and maxlen go as query parameters; CachedMessageApiService keys
     * its cache by all of them but peek.
     */
    @GET("/mailbox/{userId}/folders/{folder}/messages/{msguid}")
    Observable<Message> message(@Path("userId") String userId, @Path("folder") String folder,
                                @Path("msguid") long msguid, @Query("txttype") String txttype,
                                @Query("peek") boolean peek, @Query("remote_images") boolean remoteImages,
                                @Query("maxlen") long maxlen);

    /**
     * Same raw path as messageEmlAsByteStream; here the body is read as a String, while the other
     * writes it to a File.
     */
    @GET("/mailbox/{userId}/folders/{folder}/messages/{msguid}/raw")
    Observable<String> messageEml(@Path("userId") String userId, @Path("folder") String folder,
                                  @Path("msguid") long msguid);

    @GET("/mailbox/{userId}/folders/{folder}/messages/{msguid}/raw")
    Observable<File> messageEmlAsByteStream(@Path("userId") String userId, @Path("folder") String folder,
                                            @Path("msguid") long msguid);

    @GET
    Observable<File> getAttachment(@Url String href);

    @POST("/mailbox/{userId}/folders/{folder}/messages/{msguid}/receipt")
    Observable<ResponseBody> receiptRead(@Path("userId") String userId, @Path("folder") String folder,
                                         @Path("msguid") long msguid, @Body Message message);

    @GET("/mailbox/{userId}/folders")
    Observable<Folder[]> folders(@Path("userId") String userId, @Query("refresh") boolean refresh);

    @GET("/mailbox/{userId}/folders/{folder}")
    Observable<Folder> folderInfo(@Path("userId") String userId, @Path("folder") String folder);

    @GET("/mailbox/{userId}/folders/{folder}/msguids")
    Observable<MsgUIDSet> uidsByFolder(@Path("userId") String userId, @Path("folder") String folder);

    @POST("/mailbox/{userId}/search")
    Observable<MessageList> advancedSearch(@Path("userId") String userId, @Body LabelAdvancedSearch search);

    /**
     * encoded = true sends the query value without further escaping, so the caller must pass it
     * already URL-encoded.
     */
    @GET("/mailbox/{userId}/folders/{folder}/messages")
    Observable<MessageList> searchFolder(@Path("userId") String userId, @Path("folder") String folder,
                                         @Query("limit") int limit,
                                         @Query(value = "query", encoded = true) String jsonEncodedQueryString);

    @POST("/mailbox/{userId}/folders/{folder}/messages/_move")
    Observable<ResponseBody> moveMessages(@Path("userId") String userId, @Path("folder") String folder,
                                          @Body MessagesMove messagesMove);

    /**
     * The msguids go as JSON array text in one query parameter, for example [12,15].
     */
    @DELETE("/mailbox/{userId}/folders/{folder}/messages")
    Observable<ResponseBody> deleteMessages(@Path("userId") String userId, @Path("folder") String folder,
                                            @Query("msguids") String jsonEncodedMsguidArray);

    @PUT("/mailbox/{userId}/folders/{folder}/messages")
    Observable<ResponseBody> updateMessageFlags(@Path("userId") String userId, @Path("folder") String folder,
                                                @Body MultipleMessageUpdate update);

    /**
     * One POST can purge messages in several folders, with one PurgeBatch per folder.
     */
    @POST("/mailbox/batch")
    Observable<ResponseBody> purgeMessages(@Body PurgeBatch[] purges);

    /**
     * The path name userid differs in case from the other calls, but the annotation binds it, so
     * accountName fills it. highestmodseq and uidvalidity describe the last known state; the
     * FolderDelta answer carries the changes since then and the new state.
     */
    @GET("/mailbox/{userid}/folders/{folder}/_qsync")
    Call<FolderDelta> blockingQsync(@Path("userid") String accountName, @Path("folder") String folderName,
                                    @Query("highestmodseq") long highestmodseq,
                                    @Query("uidvalidity") long uidvalidity);

    /**
     * Same endpoint as messagesByMsgUIDs but as a Call; the MsgUIDSet body lists which envelopes
     * to return, and lastLimit can trim it first.
     */
    @POST("/mailbox/{userId}/folders/{folder}/msguids")
    Call<MessageList> blockingMessagesByMsgUIDs(@Path("userId") String userId, @Path("folder") String folder,
                                                @Body MsgUIDSet req);

    @POST("/mailbox/{userId}/folders/{folder}/msguids")
    Observable<MessageList> messagesByMsgUIDs(@Path("userId") String userId, @Path("folder") String folder,
                                              @Body MsgUIDSet req);
}
