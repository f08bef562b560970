/*
 * Sends messages and saves drafts by POSTing prebuilt request bodies to the configured mapi
 * endpoint with OkHttp, wrapped in RxJava Observables. The constructor derives its own client from
 * the given one. It adds a logging interceptor, an authenticating interceptor carrying the user
 * agent, an X-Client-Id header and the account, and it allows HTTP/2 and HTTP/1.1. Each Observable
 * performs the blocking call when subscribed, on the subscribing thread, and each new subscription
 * issues another request.
 */
package lv.inbox.mailapp.rest.retrofit;

import android.accounts.Account;
import android.content.Context;

import com.github.dmstocking.optional.java.util.Optional;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import lv.inbox.auth.AuthenticationHelper;
import lv.inbox.mailapp.util.AndroidUtils;
import lv.inbox.mailapp.util.AppConf;
import lv.inbox.mailapp.util.StringUtils;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.HttpException;

import rx.Observable;

import timber.log.Timber;

public class OkMailerApiService implements MailerApiService {
    private final static String TAG = "OkMailerApiService";
    private final AppConf appConf;
    private final Account account;
    private final OkHttpClient client;

    public OkMailerApiService(Account account, Context context, AppConf appConf, OkHttpClient client, AuthenticationHelper authenticationHelper) {

        Map<String, String> additionalHeaders = new HashMap<>();
        additionalHeaders.put("X-Client-Id", AndroidUtils.getId(context));

        // Log lines go to Timber under TAG, but with level NONE nothing is logged until the level
        // is raised.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> Timber.tag(TAG).d(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

        // newBuilder keeps the passed client's connection pool and dispatcher while adding these
        // interceptors only to this copy.
        this.client = client.newBuilder()
                .addInterceptor(loggingInterceptor)
                .addInterceptor(new ServiceBuilder.AuthenticatedInterceptor(AppConf.get(context).getUA(),
                        authenticationHelper, additionalHeaders, Optional.of(account)))
                .protocols(Arrays.asList(Protocol.HTTP_2, Protocol.HTTP_1_1))
                .build();
        this.appConf = appConf;
        this.account = account;
    }

    @Override
    public Observable<Response> send(final RequestBody body) {
        return Observable.create(subscriber -> {
                    String accessUrl = appConf.getMapiEndpoint() + "/message/send";
                    Request request = new Request.Builder()
                            .url(accessUrl)
                            .post(body)
                            .build();
                    Timber.tag(TAG).d("Request: %s", request.toString());

                    Response response;
                    try {
                        response = client.newCall(request).execute();
                        // Any status other than 200, including other 2xx codes, becomes an
                        // HttpException. The error body is read fully into bytes and wrapped in a
                        // new ResponseBody so it stays readable after this response is gone.
                        if (response.code() != 200) {
                            ResponseBody rawBody = response.body();
                            subscriber.onError(new HttpException(retrofit2.Response.error(response.code(),
                                    ResponseBody.create(rawBody.contentType(), rawBody.bytes()))));
                        } else {
                            subscriber.onNext(response);
                        }
                    } catch (Throwable e) {
                        Timber.tag(TAG).e("Got error on post: " + e.getMessage() + ", " + e.getClass().getSimpleName());
                        subscriber.onError(e);
                    }
                    subscriber.onCompleted();
                }
        );
    }

    @Override
    public Observable<Response> saveDraft(final RequestBody body, final String draftFolder) {
        return Observable.create(subscriber -> {
                    String accessUrl = appConf.getMapiEndpoint() + "/mailbox/" + account.name
                            + "/folders/" + StringUtils.urlencode(draftFolder) + "/messages";
                    Request request = new Request.Builder()
                            .url(accessUrl)
                            .post(body)
                            .build();
                    Timber.tag(TAG).d("Request: %s", request.toString());

                    Response response;
                    try {
                        response = client.newCall(request).execute();
                        ResponseBody rb = response.body();
                        // string() reads and closes the body, so subscribers receive a Response
                        // whose body has already been consumed and can rely only on its status and
                        // headers.
                        Timber.tag(TAG).d("Got Response: %s", rb.string());
                        subscriber.onNext(response);
                    } catch (Throwable e) {
                        subscriber.onError(e);
                    }
                    subscriber.onCompleted();
                }
        );
    }
}
