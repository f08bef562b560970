/*
 * Builds Retrofit service proxies whose OkHttp clients rewrite the headers of each outgoing
 * request. Chained setters collect the base URL, the call-adapter and converter factories, the
 * user agent and extra headers. build then wires in AuthenticatedInterceptor, which adds a bearer
 * token from AuthenticationHelper and retries once after a 401. buildWithCache wires in
 * BaseHeaderInterceptor and a persistent cookie jar instead. AuthenticatedInterceptorByToken
 * applies a fixed token rather than asking the helper. The builder and every interceptor it
 * creates share the extra-header map by reference.
 */
package lv.inbox.mailapp.rest.retrofit;

import android.accounts.Account;
import android.content.Context;

import androidx.annotation.NonNull;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.github.dmstocking.optional.java.util.Optional;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.net.CookiePolicy;
import java.util.HashMap;
import java.util.Map;

import lv.inbox.auth.AuthenticationHelper;
import lv.inbox.mailapp.MailAppModule;
import lv.inbox.mailapp.util.AndroidUtils;
import lv.inbox.mailapp.util.AppConf;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import timber.log.Timber;

public class ServiceBuilder {

  private static final String TAG = ServiceBuilder.class.getName();
  private final Context context;

  /**
   * Checked only when build or buildWithCache runs, and both throw IllegalArgumentException if it
   * is null; the first constructor accepts null without complaint.
   */
  private String baseUrl;

  /**
   * Cleared by disableCache, and passed to the static builder methods by both build methods.
   */
  private boolean cacheEnabled = true;
  private String userAgent;

  /**
   * addHeader with a repeated name replaces the earlier value. Each interceptor gets this very
   * map, not a copy, so headers added after a build call still reach requests from clients that
   * were already built.
   */
  private Map<String, String> addHeaders = new HashMap<>();

  private CallAdapter.Factory callAdapterFactory;

  private Converter.Factory converterFactory;
  private final AuthenticationHelper authenticationHelper;
  private final Optional<Account> accountOption;

  /**
   * Uses adsHeader as the user agent. Unlike the other constructors it adds no X-Client-Id or
   * X-User-Id header. The RxJava call adapter and the Gson converter are the defaults.
   */
  public ServiceBuilder(String baseUrl, AuthenticationHelper authenticationHelper, Context context, Optional<Account> accountOption, String adsHeader) {
    this.callAdapterFactory = RxJavaCallAdapterFactory.create();
    this.baseUrl = baseUrl;
    this.authenticationHelper = authenticationHelper;
    this.context = context;
    this.accountOption = accountOption;
    this.converterFactory = GsonConverterFactory.create();
    setUserAgent(adsHeader);
  }

  /**
   * Takes the user agent from AppConf and always adds X-Client-Id. X-User-Id carries the account
   * name only when an account is present, so an empty Optional gives requests without it.
   */
  public ServiceBuilder(@NonNull String baseUrl, @NonNull AuthenticationHelper authenticationHelper, @NonNull Context ctx, Optional<Account> accountOption, Converter.Factory converterFactory) {
    this.callAdapterFactory = RxJavaCallAdapterFactory.create();
    this.baseUrl = baseUrl;
    this.authenticationHelper = authenticationHelper;
    this.context = ctx;
    this.accountOption = accountOption;
    this.converterFactory = converterFactory;
    setUserAgent(AppConf.get(ctx).getUA());
    addHeader("X-Client-Id", AndroidUtils.getId(ctx));
    accountOption.ifPresent(account -> {
      addHeader("X-User-Id", account.name);
    });
  }

  public ServiceBuilder disableCache() {
    this.cacheEnabled = false;
    return this;
  }

  /**
   * Same as the converter-taking constructor, with a fresh Gson converter factory.
   */
  public ServiceBuilder(@NonNull String baseUrl, @NonNull AuthenticationHelper authenticationHelper, @NonNull Context ctx, Optional<Account> accountOption) {
    this(baseUrl, authenticationHelper, ctx, accountOption, GsonConverterFactory.create());
  }

  /**
   * Replaces the RxJava default. The build methods read this field when they are called, so only
   * services built afterwards use the new factory.
   */
  public ServiceBuilder setCallAdapterFactory(CallAdapter.Factory callAdapterFactory) {
    this.callAdapterFactory = callAdapterFactory;
    return this;
  }

  public ServiceBuilder setConverterFactory(Converter.Factory converterFactory) {
    this.converterFactory = converterFactory;
    return this;
  }

  /**
   * The interceptor takes this string when a build method runs, so a later change affects only
   * clients built after it.
   */
  public ServiceBuilder setUserAgent(String userAgent) {
    this.userAgent = userAgent;
    return this;
  }

  public ServiceBuilder addHeader(String name, String value) {
    this.addHeaders.put(name, value);
    return this;
  }

  /**
   * Each call creates a new OkHttp client and a new Retrofit instance. The proxy for clazz sends
   * its requests through AuthenticatedInterceptor and then through the logging interceptor.
   */
  public <T> T build(Class<T> clazz) {
    if (baseUrl == null) {
      throw new IllegalArgumentException("baseUrl could not be null");
    }

    OkHttpClient okClient = builder(this.context, new AuthenticatedInterceptor(userAgent, authenticationHelper, addHeaders, accountOption), this.cacheEnabled).build();

    Retrofit build = new Retrofit.Builder()
            .client(okClient)
            .baseUrl(baseUrl)
            .addCallAdapterFactory(callAdapterFactory)
            .addConverterFactory(converterFactory)
            .build();

    return build.create(clazz);
  }

  public static OkHttpClient.Builder builder(Context ctx, Interceptor interceptor) {
    return builder(ctx, interceptor, true);
  }

  /**
   * OkHttp runs application interceptors in the order they were added, so the logging interceptor
   * sees the request after the header interceptor has rewritten it.
   */
  public static OkHttpClient.Builder builder(Context ctx, Interceptor interceptor, Boolean cacheEnabled) {
    HttpLoggingInterceptor logging = new HttpLoggingInterceptor(
            (message -> Timber.tag("ServiceBuilder").d(message))
    );
    // At NONE the logger writes nothing; raising the level sends its lines to Timber under the
    // ServiceBuilder tag.
    logging.setLevel(HttpLoggingInterceptor.Level.NONE);
    return MailAppModule.okHttpClientBuilder()
            .addInterceptor(interceptor)
            .addInterceptor(logging);
  }

  /**
   * Same assembly as build, but with BaseHeaderInterceptor and a cookie jar. Requests get the user
   * agent and extra headers but no Authorization header.
   */
  public <T> T buildWithCache(Class<T> clazz) {
    if (baseUrl == null) {
      throw new IllegalArgumentException("baseUrl could not be null");
    }

    OkHttpClient okClient = builderWithCache(this.context, new BaseHeaderInterceptor(userAgent, addHeaders), this.cacheEnabled).build();

    Retrofit build = new Retrofit.Builder()
            .client(okClient)
            .baseUrl(baseUrl)
            .addCallAdapterFactory(callAdapterFactory)
            .addConverterFactory(converterFactory)
            .build();

    return build.create(clazz);
  }

  public static OkHttpClient.Builder builderWithCache(Context ctx, Interceptor interceptor, Boolean cacheEnabled) {
    HttpLoggingInterceptor logging = new HttpLoggingInterceptor(
            (message -> Timber.tag("ServiceBuilder").d(message))
    );
    logging.setLevel(HttpLoggingInterceptor.Level.NONE);

    // SetCookieCache keeps cookies in memory and SharedPrefsCookiePersistor writes them to shared
    // preferences, so cookies the server sets are sent back on later requests.
    PersistentCookieJar jar = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(ctx));
    java.net.CookieManager cookieManager = new java.net.CookieManager();
    cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
    return MailAppModule.okHttpClientBuilder()
            .addInterceptor(interceptor)
            .cookieJar(jar)
            .addInterceptor(logging);
  }

  /**
   * Adds the user agent, a bearer token fetched from AuthenticationHelper and the extra headers to
   * each request. When the server answers 401 it retries once with a fresh token.
   */
  public static class AuthenticatedInterceptor implements Interceptor {

    private final String userAgent;
    private final Map<String, String> headers;
    private final AuthenticationHelper authenticationHelper;
    private final Optional<Account> account;
    private final Timber.Tree log = Timber.tag("lv.inbox.mailapp.rest.retrofit.AuthenticatedInterceptor");

    public AuthenticatedInterceptor(@NonNull String userAgent,
                                    @NonNull AuthenticationHelper authenticationHelper,
                                    @NonNull Map<String, String> headers,
                                    Optional<Account> account) {
      this.userAgent = userAgent;
      this.headers = headers;
      this.authenticationHelper = authenticationHelper;
      this.account = account;
    }

    /**
     * Rebuilds the request from the chain's original each time, so the retry starts from the
     * unmodified request and fetches the token again.
     */
    private Request requestBuilder(Chain chain) {
      Request original = chain.request();
      Request.Builder requestBuilder = original.newBuilder();
      requestBuilder.removeHeader("User-Agent");
      requestBuilder.header("User-Agent", userAgent);
      log.d("Intercepted account: " + account);

      // Crash reports get the local part of the account name, reversed. An account named ab12@host
      // gives the key 21ba, a name without @ is reversed whole, and no account gives an empty
      // string.
      String accountId = account.map(acc -> {
        String name = acc.name;
        if (name.contains("@")) {
          name = name.split("@")[0];
        }
        return new StringBuilder(name).reverse().toString();
      }).orElse("");

      FirebaseCrashlytics.getInstance()
              .setCustomKey("account_id", accountId);

      // The token is fetched on the thread that runs the call. A null token or an absent account
      // sends the request without Authorization.
      Optional<String> tokenOpt = account.flatMap(acc -> Optional.ofNullable(authenticationHelper.getAccessTokenBlocking(acc)));
      // addHeader appends, so an Authorization header already on the original request stays next
      // to the bearer one.
      tokenOpt.ifPresent(
              token -> requestBuilder.addHeader("Authorization", "Bearer " + token));

      // header() replaces all values of a name, so a map entry named User-Agent or Authorization
      // overrides what was set above.
      for (Map.Entry<String, String> entry : headers.entrySet()) {
        requestBuilder.header(entry.getKey(), entry.getValue());
      }

      log.d(requestBuilder + ", with token: " + tokenOpt.isPresent());
      Request request = requestBuilder.build();
      return request;
    }

    /**
     * Sends the rebuilt request and hands the response back unchanged unless the code is 401.
     */
    @Override
    public Response intercept(Chain chain) throws IOException {
      Request request = requestBuilder(chain);
      Response response = chain.proceed(request);
      log.d("Response: " + response.toString());
      // On 401 the token the helper currently returns is invalidated. One retry follows, with a
      // request rebuilt by requestBuilder, which asks the helper for a token again.
      if (response.code() == 401) {
        Optional<String> tokenOpt = account.flatMap(acc -> Optional.ofNullable(authenticationHelper.getAccessTokenBlocking(acc)));
        tokenOpt.ifPresent(authenticationHelper::invalidateAccessToken);
        boolean retried = false;
        try {
          // With no account, get() throws here before the first response is closed, so the
          // original 401 response is returned.
          String newToken = authenticationHelper.getAccessTokenBlocking(account.get());
          request = requestBuilder(chain);
          // The first response is closed right before the retry so its connection is released;
          // when the retry can't be made, the first response is returned open.
          response.close();
          retried = true;
          response = chain.proceed(request);
          log.d("Response: " + response.toString());
          // A second 401 only invalidates the new token. No further retry is made, and that
          // response is returned.
          if (response.code() == 401 && newToken != null) {
            authenticationHelper.invalidateAccessToken(newToken);
          }
        } catch (Exception e) {
          // Failures before the first response is closed are logged, not rethrown; later ones are
          // rethrown.
          log.d(e + ", " + tokenOpt.isPresent());
          if (retried) {
            throw e instanceof IOException ? (IOException) e : new IOException(e);
          }
        }
      }
      return response;
    }
  }

  /**
   * Sends the token passed to the constructor instead of asking AuthenticationHelper, and returns
   * every response unchanged, 401 included.
   */
  public static class AuthenticatedInterceptorByToken implements Interceptor {

    private final String userAgent;
    private final Map<String, String> headers;
    private final String token;
    private final Optional<Account> account;
    private final Timber.Tree log = Timber.tag("lv.inbox.mailapp.rest.retrofit.AuthenticatedInterceptor");

    public AuthenticatedInterceptorByToken(@NonNull String userAgent,
                                           @NonNull String token,
                                           @NonNull Map<String, String> headers,
                                           Optional<Account> account) {
      this.userAgent = userAgent;
      this.headers = headers;
      this.token = token;
      this.account = account;
    }

    private Request requestBuilder(Chain chain) {
      Request original = chain.request();
      Request.Builder requestBuilder = original.newBuilder();
      requestBuilder.removeHeader("User-Agent");
      requestBuilder.header("User-Agent", userAgent);
      log.d("Intercepted account: " + account);

      String accountId = account.map(acc -> {
        String name = acc.name;
        if (name.contains("@")) {
          name = name.split("@")[0];
        }
        return new StringBuilder(name).reverse().toString();
      }).orElse("");

      FirebaseCrashlytics.getInstance()
              .setCustomKey("account_id", accountId);

      requestBuilder.addHeader("Authorization", "Bearer " + token);

      for (Map.Entry<String, String> entry : headers.entrySet()) {
        requestBuilder.header(entry.getKey(), entry.getValue());
      }

      log.d(requestBuilder + ", with token: " + (token != null));
      Request request = requestBuilder.build();
      return request;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
      Request request = requestBuilder(chain);
      Response response = chain.proceed(request);
      log.d("Response: " + response.toString());
      return response;
    }
  }

  public static class BaseHeaderInterceptor implements Interceptor {
    private final String userAgent;
    private final Map<String, String> headers;

    public BaseHeaderInterceptor(@NonNull String userAgent, @NonNull Map<String, String> headers) {
      this.userAgent = userAgent;
      this.headers = headers;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
      Request original = chain.request();
      Request.Builder requestBuilder = original.newBuilder();
      requestBuilder.removeHeader("User-Agent");
      // Unlike header(), addHeader appends, so the removeHeader call above is what keeps the
      // request to a single User-Agent.
      requestBuilder.addHeader("User-Agent", userAgent);

      // These are appended as well, so a header name the original request already carries ends up
      // with two values.
      for (Map.Entry<String, String> entry : headers.entrySet()) {
        requestBuilder.addHeader(entry.getKey(), entry.getValue());
      }
      Request request = requestBuilder.build();
      return chain.proceed(request);
    }
  }

  /**
   * create mirrors the first constructor, without the AuthenticationHelper and Context arguments.
   */
  public interface AdsFactory {
    ServiceBuilder create(String baseUrl, Optional<Account> accountOptional, String adsHEader);
  }

  /**
   * Like AdsFactory, but mirroring the four-argument constructor without the helper and context.
   */
  public interface Factory {
    ServiceBuilder create(String baseUrl, Optional<Account> accountOptional);
  }
}
