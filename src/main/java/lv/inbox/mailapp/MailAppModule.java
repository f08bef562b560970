package lv.inbox.mailapp;

import java.util.concurrent.TimeUnit;

import lv.inbox.v2.AppConfig;
import okhttp3.OkHttpClient;

/**
 * The OkHttp client that the Retrofit services share: each builder starts from it, so the clients
 * built from them share its connection pool and thread pool. The timeouts are the ones
 * MailRestClient sets on its connections. Every request goes where the one server setting points
 * its host (AppConfig.url).
 */
public class MailAppModule {

    private static OkHttpClient okHttpClient;

    public static synchronized OkHttpClient.Builder okHttpClientBuilder() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                            .url(AppConfig.url(chain.request().url().toString())).build()))
                    .build();
        }
        return okHttpClient.newBuilder();
    }
}
