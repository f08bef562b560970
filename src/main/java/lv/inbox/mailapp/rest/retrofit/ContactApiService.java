package lv.inbox.mailapp.rest.retrofit;

import okhttp3.ResponseBody;
import retrofit2.http.DELETE;
import rx.Observable;

/**
 * The contacts API calls the older services make through RxJava; the sync itself uses
 * lv.inbox.v2.rest.ContactApiService.
 */
public interface ContactApiService {
    /** Empties the account's address book on the server. */
    @DELETE("/contacts/sync/reset?really=all")
    Observable<ResponseBody> reset();
}
