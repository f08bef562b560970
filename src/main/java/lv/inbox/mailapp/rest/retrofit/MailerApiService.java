package lv.inbox.mailapp.rest.retrofit;

import android.accounts.Account;

import okhttp3.RequestBody;
import okhttp3.Response;

import rx.Observable;

/**
 * Sends a message, or stores it as a draft, from a multipart body (see MailerRequestBuilder).
 */
public interface MailerApiService {

    Observable<Response> send(RequestBody body);

    Observable<Response> saveDraft(RequestBody body, String draftFolder);

    interface Factory {
        MailerApiService create(Account account);
    }
}
