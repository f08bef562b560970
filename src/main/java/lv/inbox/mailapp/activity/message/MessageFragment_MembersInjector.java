/*
 * Dagger-generated members injector that fills the injected fields of a MessageFragment from ten
 * providers. The constructor or create only stores the providers, and no object is produced until
 * injectMembers runs. Each injectMembers call asks every provider for a value with get() and
 * writes it into the fragment. The three fields inherited from InboxFragment are set through
 * InboxFragment_MembersInjector. The other seven are set by this class's own static inject
 * methods, which assign the fragment fields directly. Whether two fragments receive the same
 * object depends on how each provider is scoped, not on this class.
 */
package lv.inbox.mailapp.activity.message;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

import lv.inbox.auth.AuthenticationHelper;
import lv.inbox.mailapp.dal.envelope.RXEnvelopeDataSource;
import lv.inbox.mailapp.rest.retrofit.CachedMessageApiService;
import lv.inbox.mailapp.rest.retrofit.ServiceBuilder;
import lv.inbox.mailapp.rest.retrofit.UriDownloader;
import lv.inbox.mailapp.util.AppConf;
import lv.inbox.mailapp.util.Prefs;
import lv.inbox.mailapp.widget.InboxFragment_MembersInjector;
import lv.inbox.v2.labels.api.UserLabelApiRepositoryImpl;
import lv.inbox.v2.labels.data.UserLabelsRepositoryImpl;

import okhttp3.OkHttpClient;

@QualifierMetadata
@DaggerGenerated
public final class MessageFragment_MembersInjector implements MembersInjector<MessageFragment> {
  /**
   * Providers are kept rather than resolved values, so every injectMembers call gets its values
   * from get() at that moment.
   */
  private final Provider<Prefs> prefsProvider;

  private final Provider<AppConf> appConfProvider;

  private final Provider<AuthenticationHelper> authenticationHelperProvider;

  private final Provider<UriDownloader.Factory> urlDownloaderFactoryProvider;

  private final Provider<ServiceBuilder.Factory> serviceBuilderFactoryProvider;

  private final Provider<CachedMessageApiService.Factory> cachedMessageApiServiceFactoryProvider;

  private final Provider<RXEnvelopeDataSource.Factory> rxenvelopeDatasourceProvider;

  /**
   * Supplies a built OkHttpClient, not a builder; the provider name mirrors the target field
   * okHttpClientBuilder.
   */
  private final Provider<OkHttpClient> okHttpClientBuilderProvider;

  private final Provider<UserLabelApiRepositoryImpl> userLabelApiRepositoryProvider;

  private final Provider<UserLabelsRepositoryImpl> userLabelsRepositoryProvider;

  /**
   * Only stores the providers without calling get(), so constructing the injector triggers no
   * object creation; the parameter order matches create.
   */
  public MessageFragment_MembersInjector(Provider<Prefs> prefsProvider,
      Provider<AppConf> appConfProvider,
      Provider<AuthenticationHelper> authenticationHelperProvider,
      Provider<UriDownloader.Factory> urlDownloaderFactoryProvider,
      Provider<ServiceBuilder.Factory> serviceBuilderFactoryProvider,
      Provider<CachedMessageApiService.Factory> cachedMessageApiServiceFactoryProvider,
      Provider<RXEnvelopeDataSource.Factory> rxenvelopeDatasourceProvider,
      Provider<OkHttpClient> okHttpClientBuilderProvider,
      Provider<UserLabelApiRepositoryImpl> userLabelApiRepositoryProvider,
      Provider<UserLabelsRepositoryImpl> userLabelsRepositoryProvider) {
    this.prefsProvider = prefsProvider;
    this.appConfProvider = appConfProvider;
    this.authenticationHelperProvider = authenticationHelperProvider;
    this.urlDownloaderFactoryProvider = urlDownloaderFactoryProvider;
    this.serviceBuilderFactoryProvider = serviceBuilderFactoryProvider;
    this.cachedMessageApiServiceFactoryProvider = cachedMessageApiServiceFactoryProvider;
    this.rxenvelopeDatasourceProvider = rxenvelopeDatasourceProvider;
    this.okHttpClientBuilderProvider = okHttpClientBuilderProvider;
    this.userLabelApiRepositoryProvider = userLabelApiRepositoryProvider;
    this.userLabelsRepositoryProvider = userLabelsRepositoryProvider;
  }

  /**
   * Static factory that passes its arguments unchanged, in the same order, to the constructor.
   */
  public static MembersInjector<MessageFragment> create(Provider<Prefs> prefsProvider,
      Provider<AppConf> appConfProvider,
      Provider<AuthenticationHelper> authenticationHelperProvider,
      Provider<UriDownloader.Factory> urlDownloaderFactoryProvider,
      Provider<ServiceBuilder.Factory> serviceBuilderFactoryProvider,
      Provider<CachedMessageApiService.Factory> cachedMessageApiServiceFactoryProvider,
      Provider<RXEnvelopeDataSource.Factory> rxenvelopeDatasourceProvider,
      Provider<OkHttpClient> okHttpClientBuilderProvider,
      Provider<UserLabelApiRepositoryImpl> userLabelApiRepositoryProvider,
      Provider<UserLabelsRepositoryImpl> userLabelsRepositoryProvider) {
    return new MessageFragment_MembersInjector(prefsProvider, appConfProvider, authenticationHelperProvider, urlDownloaderFactoryProvider, serviceBuilderFactoryProvider, cachedMessageApiServiceFactoryProvider, rxenvelopeDatasourceProvider, okHttpClientBuilderProvider, userLabelApiRepositoryProvider, userLabelsRepositoryProvider);
  }

  /**
   * Writes the inherited InboxFragment fields first, then this fragment's own fields; each value
   * comes from a fresh get() call, so injecting twice may yield new objects if a provider is
   * unscoped.
   */
  @Override
  public void injectMembers(MessageFragment instance) {
    // prefs, appConf and authenticationHelper are InboxFragment fields, so their assignment is
    // delegated to that class's injector instead of being done here.
    InboxFragment_MembersInjector.injectPrefs(instance, prefsProvider.get());
    InboxFragment_MembersInjector.injectAppConf(instance, appConfProvider.get());
    InboxFragment_MembersInjector.injectAuthenticationHelper(instance, authenticationHelperProvider.get());
    // From here on, the fields belong to MessageFragment itself and are set by the static methods
    // below.
    injectUrlDownloaderFactory(instance, urlDownloaderFactoryProvider.get());
    injectServiceBuilderFactory(instance, serviceBuilderFactoryProvider.get());
    injectCachedMessageApiServiceFactory(instance, cachedMessageApiServiceFactoryProvider.get());
    injectRxenvelopeDatasource(instance, rxenvelopeDatasourceProvider.get());
    injectOkHttpClientBuilder(instance, okHttpClientBuilderProvider.get());
    injectUserLabelApiRepository(instance, userLabelApiRepositoryProvider.get());
    injectUserLabelsRepository(instance, userLabelsRepositoryProvider.get());
  }

  /**
   * The annotation records the exact target field. The method is public and static, so it can be
   * called without an injector instance, the same way this class calls
   * InboxFragment_MembersInjector.
   */
  @InjectedFieldSignature("lv.inbox.mailapp.activity.message.MessageFragment.urlDownloaderFactory")
  public static void injectUrlDownloaderFactory(MessageFragment instance,
      UriDownloader.Factory urlDownloaderFactory) {
    // Plain field assignment, so the field in MessageFragment cannot be private; instance must be
    // non-null or this line throws NullPointerException.
    instance.urlDownloaderFactory = urlDownloaderFactory;
  }

  @InjectedFieldSignature("lv.inbox.mailapp.activity.message.MessageFragment.serviceBuilderFactory")
  public static void injectServiceBuilderFactory(MessageFragment instance,
      ServiceBuilder.Factory serviceBuilderFactory) {
    instance.serviceBuilderFactory = serviceBuilderFactory;
  }

  @InjectedFieldSignature("lv.inbox.mailapp.activity.message.MessageFragment.cachedMessageApiServiceFactory")
  public static void injectCachedMessageApiServiceFactory(MessageFragment instance,
      CachedMessageApiService.Factory cachedMessageApiServiceFactory) {
    instance.cachedMessageApiServiceFactory = cachedMessageApiServiceFactory;
  }

  @InjectedFieldSignature("lv.inbox.mailapp.activity.message.MessageFragment.rxenvelopeDatasource")
  public static void injectRxenvelopeDatasource(MessageFragment instance,
      RXEnvelopeDataSource.Factory rxenvelopeDatasource) {
    instance.rxenvelopeDatasource = rxenvelopeDatasource;
  }

  /**
   * Takes an OkHttpClient instance even though the field is named as a builder.
   */
  @InjectedFieldSignature("lv.inbox.mailapp.activity.message.MessageFragment.okHttpClientBuilder")
  public static void injectOkHttpClientBuilder(MessageFragment instance,
      OkHttpClient okHttpClientBuilder) {
    instance.okHttpClientBuilder = okHttpClientBuilder;
  }

  @InjectedFieldSignature("lv.inbox.mailapp.activity.message.MessageFragment.userLabelApiRepository")
  public static void injectUserLabelApiRepository(MessageFragment instance,
      UserLabelApiRepositoryImpl userLabelApiRepository) {
    // The concrete UserLabelApiRepositoryImpl type is injected, not an interface, so the provider
    // must be bound for that exact class.
    instance.userLabelApiRepository = userLabelApiRepository;
  }

  @InjectedFieldSignature("lv.inbox.mailapp.activity.message.MessageFragment.userLabelsRepository")
  public static void injectUserLabelsRepository(MessageFragment instance,
      UserLabelsRepositoryImpl userLabelsRepository) {
    // Last field written by injectMembers, after the user label API repository.
    instance.userLabelsRepository = userLabelsRepository;
  }
}
