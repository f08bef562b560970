/*
 * Fetches a URL through an OkHttp client that adds the base headers and, when a token is cached, a
 * bearer Authorization header. The body is then streamed into a .part file that is renamed onto
 * the target. The work runs inside fromCallable, so nothing happens until subscription.
 */
package lv.inbox.mailapp.rest.retrofit;

import android.accounts.Account;
import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import lv.inbox.auth.AuthenticationHelper;
import lv.inbox.mailapp.util.AppConf;
import lv.inbox.v2.rest.retrofit.BaseHeaderInterceptor;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.HttpException;

import rx.Observable;

/**
 * Downloads with the account's token; a URL without a scheme is taken as a path on the mail API.
 * The body goes to a temporary file first, so a failed download leaves the target as it was.
 */
public class OkUriDownloader implements UriDownloader {
    private final Account account;
    private final AppConf appConf;
    private final AuthenticationHelper authenticationHelper;
    private final OkHttpClient client;

    public OkUriDownloader(Account account, Context context, AppConf appConf, OkHttpClient client, AuthenticationHelper authenticationHelper) {
        this.account = account;
        this.appConf = appConf;
        this.authenticationHelper = authenticationHelper;
        // newBuilder copies the given client's settings, so the interceptor is added only for this
        // downloader.
        this.client = client.newBuilder().addInterceptor(new BaseHeaderInterceptor(context, account)).build();
    }

    @Override
    public Observable<File> download(String url, File file, boolean overwrite) {
        return Observable.fromCallable(() -> {
            if (!overwrite && file.exists()) {
                return file;
            }
            // A relative URL such as /mailbox/u/x is appended to the mail API endpoint; a URL
            // containing :// is used as it is.
            String absolute = url.contains("://") ? url : appConf.getMapiEndpoint() + url;
            Request.Builder request = new Request.Builder().url(absolute);
            String token = authenticationHelper.getCachedAccessToken(account);
            // Without a cached token the request goes out with no Authorization header; the token
            // is not refreshed here.
            if (token != null) request.header("Authorization", "Bearer " + token);
            try (Response response = client.newCall(request.build()).execute()) {
                if (!response.isSuccessful()) {
                    // A non-2xx answer becomes Retrofit's HttpException carrying the status code,
                    // the same way Retrofit calls report it.
                    throw new HttpException(retrofit2.Response.error(response.code(), response.body()));
                }
                // For a target a.pdf the body goes to a.pdf.part, which the rename then moves over
                // the target.
                File tmp = new File(file.getPath() + ".part");
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(tmp)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                }
                if (!tmp.renameTo(file)) {
                    tmp.delete();
                    throw new java.io.IOException("Cannot write " + file);
                }
                return file;
            }
        });
    }
}
