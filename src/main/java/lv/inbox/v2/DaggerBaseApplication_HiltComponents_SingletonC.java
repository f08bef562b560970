/*
 * Builds and holds the app's Dagger Hilt object graph. Builder.build() makes one SingletonCImpl
 * from an application context module and a network module. That root hands out builders for the
 * activity-retained, activity, fragment, view, view-with-fragment, service and view model
 * components, and each child keeps references to its parents. Shared objects come from
 * SwitchingProvider instances chosen by an integer id and wrapped in DoubleCheck, so each is made
 * on its first get() and reused after that. View models are keyed by class name in lazily resolved
 * maps and made anew on every get(). Activities, fragments, services and the application get their
 * fields through MembersInjector calls.
 */
package lv.inbox.v2;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Service;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.errorprone.annotations.CanIgnoreReturnValue;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.IdentifierNameString;
import dagger.internal.KeepFieldType;
import dagger.internal.LazyClassKeyMap;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.ktor.client.HttpClient;

import java.util.Map;
import java.util.Set;

import lv.inbox.auth.AuthenticationHelper;
import lv.inbox.mailapp.activity.message.MessageFragment;
import lv.inbox.mailapp.activity.message.MessageFragment_MembersInjector;
import lv.inbox.mailapp.activity.settings.ContactManageService;
import lv.inbox.mailapp.activity.settings.ContactManageService_MembersInjector;
import lv.inbox.mailapp.dal.contact.ContactDataSource;
import lv.inbox.mailapp.dal.envelope.RXEnvelopeDataSource;
import lv.inbox.mailapp.rest.retrofit.CachedMessageApiService;
import lv.inbox.mailapp.rest.retrofit.UriDownloader;
import lv.inbox.mailapp.sync.ContactObservingImporter;
import lv.inbox.mailapp.sync.ContactsSyncAdapterService;
import lv.inbox.mailapp.sync.calendar.caldav.CaldavFacadeInterface;
import lv.inbox.mailapp.sync.contacts.LocalAddressBook;
import lv.inbox.mailapp.util.AppConf;
import lv.inbox.mailapp.util.Prefs;
import lv.inbox.mailapp.widget.InboxFragment_MembersInjector;
import lv.inbox.v2.banner.FullBannerViewModel;
import lv.inbox.v2.banner.FullBannerViewModel_HiltModules;
import lv.inbox.v2.compose.api.AliasSignatureService;
import lv.inbox.v2.compose.data.ComposeViewModel;
import lv.inbox.v2.compose.data.ComposeViewModel_HiltModules;
import lv.inbox.v2.compose.data.ContactsProvider;
import lv.inbox.v2.compose.data.VoiceRecorderViewModel;
import lv.inbox.v2.compose.data.VoiceRecorderViewModel_HiltModules;
import lv.inbox.v2.compose.di.AliasSignatureModule_ProvideAliasSignatureServiceFactory;
import lv.inbox.v2.deleteaccount.AccountDeleteInteractor;
import lv.inbox.v2.deleteaccount.AccountDeleteModelView;
import lv.inbox.v2.deleteaccount.AccountDeleteModelView_HiltModules;
import lv.inbox.v2.deleteaccount.AccountDeleteService;
import lv.inbox.v2.deleteaccount.model.AccountDeleteModule_ProvideAccountDeleteInteractorFactory;
import lv.inbox.v2.deleteaccount.model.AccountDeleteModule_ProvideAccountDeleteServiceFactory;
import lv.inbox.v2.feedback.AttachmentViewModel;
import lv.inbox.v2.feedback.AttachmentViewModel_HiltModules;
import lv.inbox.v2.folderlist.data.FolderInteractor;
import lv.inbox.v2.folderlist.data.FolderUiBridge;
import lv.inbox.v2.folderlist.data.FolderViewModel;
import lv.inbox.v2.folderlist.data.FolderViewModel_HiltModules;
import lv.inbox.v2.folderlist.datasource.local.FolderDao;
import lv.inbox.v2.folderlist.datasource.local.FolderDatabase;
import lv.inbox.v2.folderlist.datasource.local.FolderRepository;
import lv.inbox.v2.folderlist.datasource.server.FolderService;
import lv.inbox.v2.folderlist.di.FolderDatabaseModule_ProvideFolderDaoFactory;
import lv.inbox.v2.folderlist.di.FolderDatabaseModule_ProvideFolderDatabaseFactory;
import lv.inbox.v2.folderlist.di.FolderInteractorModule_ProvideFolderInteractorFactory;
import lv.inbox.v2.folderlist.di.FolderInteractorModule_ProvideFolderRepositoryFactory;
import lv.inbox.v2.folderlist.di.FolderServerModule_ProvideFolderServiceFactory;
import lv.inbox.v2.labels.api.UserLabelApiRepositoryImpl;
import lv.inbox.v2.labels.data.UserLabelViewModel;
import lv.inbox.v2.labels.data.UserLabelViewModel_HiltModules;
import lv.inbox.v2.labels.data.UserLabelsRepositoryImpl;
import lv.inbox.v2.labels.data.local.UserLabelDatabase;
import lv.inbox.v2.labels.data.local.UserLabelRepository;
import lv.inbox.v2.labels.data.local.UserLabelsDao;
import lv.inbox.v2.labels.data.server.LabelsInteractor;
import lv.inbox.v2.labels.data.server.LabelsService;
import lv.inbox.v2.labels.data.server.LabelsViewModel;
import lv.inbox.v2.labels.data.server.LabelsViewModel_HiltModules;
import lv.inbox.v2.labels.di.LabelDatabaseModule_ProvideEnvelopeServiceFactory;
import lv.inbox.v2.labels.di.LabelDatabaseModule_ProvideLabelsDaoFactory;
import lv.inbox.v2.labels.di.LabelDatabaseModule_ProvideLabelsDatabaseFactory;
import lv.inbox.v2.labels.di.LabelsInteractorsModule_ProvideLabelsInteractorsModuleFactory;
import lv.inbox.v2.labels.di.LabelsInteractorsModule_ProvideLabelsRepositoryFactory;
import lv.inbox.v2.login.AccountManagerSingleton;
import lv.inbox.v2.login.AuthenticationInteractor;
import lv.inbox.v2.login.AuthenticationViewModel;
import lv.inbox.v2.login.AuthenticationViewModel_HiltModules;
import lv.inbox.v2.login.DatabaseCleanupManager;
import lv.inbox.v2.login.LoginRepository;
import lv.inbox.v2.login.api.Oauth2ApiService;
import lv.inbox.v2.login.api.Oauth2ApiServiceImpl;
import lv.inbox.v2.login.di.LoginModule_ProvideOauth2ApiServiceFactory;
import lv.inbox.v2.message.MessageInteractor;
import lv.inbox.v2.message.data.MessageViewModel;
import lv.inbox.v2.message.data.MessageViewModel_HiltModules;
import lv.inbox.v2.message.datasource.local.MessageRepository;
import lv.inbox.v2.message.datasource.server.MessageService;
import lv.inbox.v2.message.di.MessageModule_ProvideMessageInteractorFactory;
import lv.inbox.v2.message.di.MessageModule_ProvideMessageRepositoryFactory;
import lv.inbox.v2.message.di.MessageModule_ProvideMessageServiceFactory;
import lv.inbox.v2.message.di.MessageModule_ProvideTranslationRepositoryFactory;
import lv.inbox.v2.message.di.MessageModule_ProvideTranslationServiceFactory;
import lv.inbox.v2.message.translation.TranslationRepository;
import lv.inbox.v2.message.translation.TranslationService;
import lv.inbox.v2.messagelist.EnvelopeInteractor;
import lv.inbox.v2.messagelist.banner.BannerInteractor;
import lv.inbox.v2.messagelist.banner.BannerRepository;
import lv.inbox.v2.messagelist.banner.BannerService;
import lv.inbox.v2.messagelist.banner.MessageListBannerViewModel;
import lv.inbox.v2.messagelist.banner.MessageListBannerViewModel_HiltModules;
import lv.inbox.v2.messagelist.banner.di.BannerModule_ProvideBannerInteractorFactory;
import lv.inbox.v2.messagelist.banner.di.BannerModule_ProvideBannerRepositoryFactory;
import lv.inbox.v2.messagelist.banner.di.BannerModule_ProvideBannerServiceFactory;
import lv.inbox.v2.messagelist.data.EnvelopeListViewModel;
import lv.inbox.v2.messagelist.data.EnvelopeListViewModel_HiltModules;
import lv.inbox.v2.messagelist.datasource.local.EnvelopSyncHelperDatabase;
import lv.inbox.v2.messagelist.datasource.local.EnvelopeDao;
import lv.inbox.v2.messagelist.datasource.local.EnvelopeDatabase;
import lv.inbox.v2.messagelist.datasource.local.EnvelopeRepository;
import lv.inbox.v2.messagelist.datasource.local.FolderStateDao;
import lv.inbox.v2.messagelist.datasource.local.MsgUIDSetDao;
import lv.inbox.v2.messagelist.datasource.server.EnvelopeService;
import lv.inbox.v2.messagelist.di.DatabaseModule_ProvideDatabaseFactory;
import lv.inbox.v2.messagelist.di.DatabaseModule_ProvideEnvelopeListDaoFactory;
import lv.inbox.v2.messagelist.di.DatabaseModule_ProvideEnvelopeSyncHelperDaoFactory;
import lv.inbox.v2.messagelist.di.DatabaseModule_ProvideFolderStateDaoFactory;
import lv.inbox.v2.messagelist.di.DatabaseModule_ProvideMsgUIDSetDaoFactory;
import lv.inbox.v2.messagelist.di.DatabaseModule_ProvideOutboxDaoFactory;
import lv.inbox.v2.messagelist.di.DatabaseModule_ProvidePromotionListDaoFactory;
import lv.inbox.v2.messagelist.di.DatabaseModule_ProvideSyncHelperDatabaseFactory;
import lv.inbox.v2.messagelist.di.InteractorsModule_ProvideAccountManagerSingletonFactory;
import lv.inbox.v2.messagelist.di.InteractorsModule_ProvideAuthenticationInteractorFactory;
import lv.inbox.v2.messagelist.di.InteractorsModule_ProvideEnvelopeInteractorFactory;
import lv.inbox.v2.messagelist.di.InteractorsModule_ProvideEnvelopeRepositoryFactory;
import lv.inbox.v2.messagelist.di.InteractorsModule_ProvideEnvelopeSyncHelperRepositoryFactory;
import lv.inbox.v2.messagelist.di.InteractorsModule_ProvideLoginRepositoryFactory;
import lv.inbox.v2.messagelist.di.ServerModule_ProvideEnvelopeServiceFactory;
import lv.inbox.v2.network.AuthBus;
import lv.inbox.v2.network.KtorClientFactory;
import lv.inbox.v2.network.NetworkMonitor;
import lv.inbox.v2.network.NetworkViewModel;
import lv.inbox.v2.network.NetworkViewModel_HiltModules;
import lv.inbox.v2.network.SomeHolderVM;
import lv.inbox.v2.network.SomeHolderVM_HiltModules;
import lv.inbox.v2.network.TokenRefreshCoordinator;
import lv.inbox.v2.network.di.NetworkModule;
import lv.inbox.v2.network.di.NetworkModule_ProvideHttpClientForPurchaseFactory;
import lv.inbox.v2.network.di.NetworkModule_ProvideHttpClientWithCacheFactory;
import lv.inbox.v2.network.di.NetworkModule_ProvideHttpClientWithMultiPartFactory;
import lv.inbox.v2.network.di.NetworkModule_ProvideHttpclientFactory;
import lv.inbox.v2.network.di.NetworkModule_ProvideKtorClientFactoryFactory;
import lv.inbox.v2.outbox.data.OutboxDao;
import lv.inbox.v2.prefs.PrefsInteractor;
import lv.inbox.v2.prefs.PrefsViewModel;
import lv.inbox.v2.prefs.PrefsViewModel_HiltModules;
import lv.inbox.v2.prefs.data.local.PrefsRepository;
import lv.inbox.v2.prefs.data.server.PrefsService;
import lv.inbox.v2.prefs.di.PrefsInteractorModule_ProvidePrefsInteractorsModuleFactory;
import lv.inbox.v2.prefs.di.PrefsInteractorModule_ProvidePrefsRepositoryFactory;
import lv.inbox.v2.prefs.di.PrefsInteractorModule_ProvidePrefsServiceFactory;
import lv.inbox.v2.promotion.PromotionListRepository;
import lv.inbox.v2.promotion.data.PromotionListDao;
import lv.inbox.v2.push.MyFirebaseMessagingService;
import lv.inbox.v2.push.MyFirebaseMessagingService_MembersInjector;
import lv.inbox.v2.push.MyHmsMessageService;
import lv.inbox.v2.push.MyHmsMessageService_MembersInjector;
import lv.inbox.v2.push.NotificationActionActivity;
import lv.inbox.v2.push.NotificationActionActivity_MembersInjector;
import lv.inbox.v2.push.NotificationHelper;
import lv.inbox.v2.push.PushOpenViewModel;
import lv.inbox.v2.push.PushOpenViewModel_HiltModules;
import lv.inbox.v2.push.ReplyActionActivity;
import lv.inbox.v2.push.ReplyActionActivity_MembersInjector;
import lv.inbox.v2.push.api.PushApiService;
import lv.inbox.v2.push.di.PushApiModule_ProvideNotificationHelperFactory;
import lv.inbox.v2.push.di.PushApiModule_ProvidePushApiServiceFactory;
import lv.inbox.v2.rating.AppRatingManager;
import lv.inbox.v2.rating.di.AppRatingModule_ProvideAppRatingManagerFactory;
import lv.inbox.v2.rest.ServiceBuilder;
import lv.inbox.v2.settings.SettingsDataStore;
import lv.inbox.v2.settings.SettingsViewModel;
import lv.inbox.v2.settings.SettingsViewModel_HiltModules;
import lv.inbox.v2.subscription.PurchaseInteractor;
import lv.inbox.v2.subscription.PurchaseViewModel;
import lv.inbox.v2.subscription.PurchaseViewModel_HiltModules;
import lv.inbox.v2.subscription.di.PurchaseModule_ProvidePurchaseInteractorFactory;
import lv.inbox.v2.subscription.di.PurchaseModule_ProvidePurchaseServiceFactory;
import lv.inbox.v2.subscription.di.PurchaseModule_ProvidePurchaseServiceRepositoryFactory;
import lv.inbox.v2.subscription.service.PurchaseService;
import lv.inbox.v2.subscription.service.PurchaseServiceRepository;
import lv.inbox.v2.sync.contacts.ContactSyncer;
import lv.inbox.v2.sync.contacts.data.LocalSentContactDao;
import lv.inbox.v2.sync.contacts.data.LocalSentContactDatabase;
import lv.inbox.v2.sync.envelopes.EnvelopSyncHelperDao;
import lv.inbox.v2.sync.envelopes.EnvelopeSyncHelperRepository;
import lv.inbox.v2.userdata.UserDataService;
import lv.inbox.v2.userdata.data.UserDataInteractor;
import lv.inbox.v2.userdata.data.UserDataRepository;
import lv.inbox.v2.userdata.data.UserDataViewModel;
import lv.inbox.v2.userdata.data.UserDataViewModel_HiltModules;
import lv.inbox.v2.userdata.di.UserDataModule_ProvideUserDataInteractorFactory;
import lv.inbox.v2.userdata.di.UserDataModule_ProvideUserDataRepositoryFactory;
import lv.inbox.v2.userdata.di.UserDataModule_ProvideUserDataServiceFactory;
import lv.inbox.v2.webdav.WebDavModule_ProvideFileStorageFactory;
import lv.inbox.v2.webdav.WebDavModule_ProvideThumbResolverFactory;
import lv.inbox.v2.webdav.WebDavModule_ProvideWebDavAuthFactory;
import lv.inbox.v2.webdav.WebDavModule_ProvideWebDavClientFactory;
import lv.inbox.v2.webdav.WebDavModule_ProvideWebDavHttpClientFactory;
import lv.inbox.v2.webdav.auth.WebDavAuth;
import lv.inbox.v2.webdav.data.ThumbResolver;
import lv.inbox.v2.webdav.network.WebDavClient;
import lv.inbox.v2.webdav.storage.FileStorage;
import lv.inbox.v2.webdav.viewmodel.WebDavViewModel;
import lv.inbox.v2.webdav.viewmodel.WebDavViewModel_HiltModules;
import lv.inbox.v2.welcome.data.WelcomeScreenViewModel;
import lv.inbox.v2.welcome.data.WelcomeScreenViewModel_HiltModules;
import lv.inbox.v2.widget.WidgetConfigurationActivity;
import lv.inbox.v2.widget.WidgetConfigurationActivity_MembersInjector;
import lv.inbox.v2.worker.EnvelopeSyncDataWorkerFactory;

/**
 * Serves only as a namespace and entry point: the private constructor means no instance is made,
 * and builder() is the one public way in. Every nested builder has a private constructor, so
 * components below the singleton are only created inside this class, by methods of the enclosing
 * components.
 */
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class DaggerBaseApplication_HiltComponents_SingletonC {
  private DaggerBaseApplication_HiltComponents_SingletonC() {
  }

  // Returns a fresh Builder on each call and caches nothing, so two builders each followed by
  // build() give two separate graphs, each with its own set of singletons.
  public static Builder builder() {
    return new Builder();
  }

  // Collects the two modules the root component needs. The application context module must be set
  // before build(); the network module is optional and falls back to a default instance.
  public static final class Builder {
    /**
     * Source of the application Context; every Context-dependent binding in SingletonCImpl calls
     * ApplicationContextModule_ProvideContextFactory.provideContext on the module stored here.
     */
    private ApplicationContextModule applicationContextModule;

    /**
     * Passed to every NetworkModule factory call for the Ktor clients and the KtorClientFactory;
     * stays null until it is set or until build() fills in a default.
     */
    private NetworkModule networkModule;

    private Builder() {
    }

    /**
     * Rejects null at once through checkNotNull, which throws NullPointerException, instead of
     * leaving the failure to build(). Calling it twice keeps the last module given.
     */
    public Builder applicationContextModule(ApplicationContextModule applicationContextModule) {
      this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
      return this;
    }

    /**
     * Optional, yet a null argument still throws NullPointerException here, so leaving this setter
     * uncalled is the only way to get the default module from build().
     */
    public Builder networkModule(NetworkModule networkModule) {
      this.networkModule = Preconditions.checkNotNull(networkModule);
      return this;
    }

    public BaseApplication_HiltComponents.SingletonC build() {
      // Throws IllegalStateException when applicationContextModule was never supplied; the network
      // module gets no such check because it has a default.
      Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
      // Defaulting here lets callers that never call networkModule(...) still get a complete
      // graph. Because the Builder keeps the module it creates, a second build() on the same
      // Builder reuses that NetworkModule while still making a separate SingletonCImpl.
      if (networkModule == null) {
        this.networkModule = new NetworkModule();
      }
      // The new root runs initialize() inside its constructor, which only stores providers; no
      // binding is created until its first get().
      return new SingletonCImpl(applicationContextModule, networkModule);
    }
  }

  // Creates the component for a View that sits inside a fragment.
  // FragmentCImpl.viewWithFragmentComponentBuilder() hands it all four ancestor components, so
  // only the View itself must be supplied before build().
  public static final class ViewWithFragmentCBuilder implements BaseApplication_HiltComponents.ViewWithFragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    /**
     * Stays null until view(...) is called; build() throws IllegalStateException if it is still
     * null then.
     */
    private View view;

    private ViewWithFragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;
    }

    @Override
    public ViewWithFragmentCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public BaseApplication_HiltComponents.ViewWithFragmentC build() {
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewWithFragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl, view);
    }
  }

  // Like ViewWithFragmentCBuilder but with no fragment ancestor:
  // ActivityCImpl.viewComponentBuilder() creates it, it needs only the View, and build() checks
  // that the View was set.
  public static final class ViewCBuilder implements BaseApplication_HiltComponents.ViewC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private View view;

    private ViewCBuilder(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public ViewCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public BaseApplication_HiltComponents.ViewC build() {
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, view);
    }
  }

  // Gathers the inputs for one view model component. Both the SavedStateHandle and the
  // ViewModelLifecycle must be set; the singleton and activity-retained components come from the
  // ActivityCImpl that created this builder.
  public static final class ViewModelCBuilder implements BaseApplication_HiltComponents.ViewModelC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private SavedStateHandle savedStateHandle;

    private ViewModelLifecycle viewModelLifecycle;

    private ViewModelCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
      this.savedStateHandle = Preconditions.checkNotNull(handle);
      return this;
    }

    @Override
    public ViewModelCBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
      this.viewModelLifecycle = Preconditions.checkNotNull(viewModelLifecycle);
      return this;
    }

    @Override
    public BaseApplication_HiltComponents.ViewModelC build() {
      // The two requirements are checked in turn, so a builder missing both inputs reports the
      // SavedStateHandle first. Each build() makes a separate ViewModelCImpl with its own handle
      // and its own 21 providers.
      Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      Preconditions.checkBuilderRequirement(viewModelLifecycle, ViewModelLifecycle.class);
      return new ViewModelCImpl(singletonCImpl, activityRetainedCImpl, savedStateHandle, viewModelLifecycle);
    }
  }

  // Made by ActivityRetainedCImpl.activityComponentBuilder(); takes the Activity instance, rejects
  // null through checkNotNull, and refuses to build until one was set.
  public static final class ActivityCBuilder implements BaseApplication_HiltComponents.ActivityC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private Activity activity;

    private ActivityCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ActivityCBuilder activity(Activity activity) {
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    @Override
    public BaseApplication_HiltComponents.ActivityC build() {
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new ActivityCImpl(singletonCImpl, activityRetainedCImpl, activity);
    }
  }

  // Made by ActivityCImpl.fragmentComponentBuilder(); carries the activity's chain of components
  // down to the new FragmentCImpl, so fragment injections reach the same singleton graph as the
  // host activity.
  public static final class FragmentCBuilder implements BaseApplication_HiltComponents.FragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private Fragment fragment;

    private FragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public FragmentCBuilder fragment(Fragment fragment) {
      this.fragment = Preconditions.checkNotNull(fragment);
      return this;
    }

    @Override
    public BaseApplication_HiltComponents.FragmentC build() {
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      return new FragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragment);
    }
  }

  // Services skip the activity levels: this builder holds only the singleton root, so a
  // ServiceCImpl can reach singleton bindings but nothing held by a retained or activity
  // component.
  public static final class ServiceCBuilder implements BaseApplication_HiltComponents.ServiceC.Builder {
    private final SingletonCImpl singletonCImpl;

    private Service service;

    private ServiceCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ServiceCBuilder service(Service service) {
      this.service = Preconditions.checkNotNull(service);
      return this;
    }

    @Override
    public BaseApplication_HiltComponents.ServiceC build() {
      Preconditions.checkBuilderRequirement(service, Service.class);
      return new ServiceCImpl(singletonCImpl, service);
    }
  }

  // Made by SingletonCImpl.retainedComponentBuilder(); a SavedStateHandleHolder is required before
  // build(), and each build() gives a new ActivityRetainedCImpl with its own lifecycle provider.
  public static final class ActivityRetainedCBuilder implements BaseApplication_HiltComponents.ActivityRetainedC.Builder {
    private final SingletonCImpl singletonCImpl;

    private SavedStateHandleHolder savedStateHandleHolder;

    private ActivityRetainedCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ActivityRetainedCBuilder savedStateHandleHolder(
        SavedStateHandleHolder savedStateHandleHolder) {
      this.savedStateHandleHolder = Preconditions.checkNotNull(savedStateHandleHolder);
      return this;
    }

    @Override
    public BaseApplication_HiltComponents.ActivityRetainedC build() {
      Preconditions.checkBuilderRequirement(savedStateHandleHolder, SavedStateHandleHolder.class);
      return new ActivityRetainedCImpl(singletonCImpl, savedStateHandleHolder);
    }
  }

  public static final class ViewWithFragmentCImpl extends BaseApplication_HiltComponents.ViewWithFragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    private final ViewWithFragmentCImpl viewWithFragmentCImpl = this;

    private ViewWithFragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;


    }
  }

  // Fragment-level component. It adds no bindings of its own: it forwards the view model factory
  // request to its activity, creates builders for views inside the fragment, and fills the
  // injected fields of MessageFragment from singleton bindings.
  public static final class FragmentCImpl extends BaseApplication_HiltComponents.FragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl = this;

    private FragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        Fragment fragmentParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Delegates to the activity component, so a fragment's Hilt view model factory uses the same
      // 21-entry key map, and a ViewModelCBuilder tied to the same singleton and activity-retained
      // components, as its host activity.
      return activityCImpl.getHiltInternalFactoryFactory();
    }

    @Override
    public ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
      // Passes all four levels, this fragment component included, so views created inside the
      // fragment can reach every ancestor.
      return new ViewWithFragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl);
    }

    @CanIgnoreReturnValue
    private MessageFragment injectMessageFragment2(MessageFragment instance) {
      // Fields declared on the InboxFragment side (prefs, app configuration, authentication
      // helper) are set first, then the MessageFragment ones. Prefs, AppConf, AuthenticationHelper
      // and the factories come from module factory calls each time this runs; this class keeps no
      // copy of them.
      InboxFragment_MembersInjector.injectPrefs(instance, singletonCImpl.prefs());
      InboxFragment_MembersInjector.injectAppConf(instance, singletonCImpl.appConf());
      InboxFragment_MembersInjector.injectAuthenticationHelper(instance, singletonCImpl.authenticationHelper());
      MessageFragment_MembersInjector.injectUrlDownloaderFactory(instance, singletonCImpl.uriDownloaderFactory());
      MessageFragment_MembersInjector.injectServiceBuilderFactory(instance, singletonCImpl.serviceBuilderFactory());
      MessageFragment_MembersInjector.injectCachedMessageApiServiceFactory(instance, singletonCImpl.cachedMessageApiServiceFactory());
      MessageFragment_MembersInjector.injectRxenvelopeDatasource(instance, singletonCImpl.rXEnvelopeDataSourceFactory());
      // The OkHttp client builder comes straight from a static module factory that takes no
      // Context or other input, and no provider field here holds it.
      MessageFragment_MembersInjector.injectOkHttpClientBuilder(instance, MailAppHiltModule_OkHttpClientFactory.okHttpClient());
      // UserLabelApiRepositoryImpl is the DoubleCheck-cached singleton, while the
      // UserLabelsRepositoryImpl on the next line is built anew for each injected fragment.
      MessageFragment_MembersInjector.injectUserLabelApiRepository(instance, singletonCImpl.userLabelApiRepositoryImplProvider.get());
      MessageFragment_MembersInjector.injectUserLabelsRepository(instance, userLabelsRepositoryImpl());
      return instance;
    }

    @Override
    public void injectMessageFragment(MessageFragment messageFragment) {
      // The private helper returns the same instance only so calls could be chained; the result is
      // dropped here.
      injectMessageFragment2(messageFragment);
    }

    /**
     * Builds a new repository per call around the shared singleton UserLabelsDao and a logger from
     * a static module factory. ViewModelCImpl has an identical helper for UserLabelViewModel.
     */
    private UserLabelsRepositoryImpl userLabelsRepositoryImpl() {
      return new UserLabelsRepositoryImpl(singletonCImpl.provideLabelsDaoProvider.get(), MailAppHiltModule_LoggerFactory.logger());
    }
  }

  public static final class ViewCImpl extends BaseApplication_HiltComponents.ViewC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final ViewCImpl viewCImpl = this;

    private ViewCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }
  }

  // Activity-level component. It has no providers of its own: each injection reads singleton
  // providers, and the view model factory it builds is tied to the activity-retained component
  // that created this one.
  public static final class ActivityCImpl extends BaseApplication_HiltComponents.ActivityC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl = this;

    private ActivityCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, Activity activityParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;


    }

    /**
     * The body is empty, so MainActivity receives no fields from this component.
     */
    @Override
    public void injectMainActivity(MainActivity mainActivity) {
    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Builds a new factory on every call, pairing a freshly built key map with a new
      // ViewModelCBuilder; the Hilt library's factory gets the builder so it can create a view
      // model component when a view model is requested.
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl));
    }

    @Override
    public Map<Class<?>, Boolean> getViewModelKeys() {
      // Lists every view model this graph can build, keyed by fully qualified class name; each
      // value is whatever the matching KeyModule.provide() returns. The builder is sized for its
      // 21 entries, and Guava's ImmutableMap builder throws IllegalArgumentException at build() on
      // a repeated key, so two view models sharing a name string would fail here. LazyClassKeyMap
      // lets a lookup by Class match these names without loading all 21 classes up front.
      return LazyClassKeyMap.<Boolean>of(ImmutableMap.<String, Boolean>builderWithExpectedSize(21).put(LazyClassKeyProvider.accountDeleteModelViewName, AccountDeleteModelView_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.attachmentViewModelName, AttachmentViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.authenticationViewModelName, AuthenticationViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.composeViewModelName, ComposeViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.envelopeListViewModelName, EnvelopeListViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.folderViewModelName, FolderViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.fullBannerViewModelName, FullBannerViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.labelsViewModelName, LabelsViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.messageListBannerViewModelName, MessageListBannerViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.messageViewModelName, MessageViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.networkViewModelName, NetworkViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.prefsViewModelName, PrefsViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.purchaseViewModelName, PurchaseViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.pushOpenViewModelName, PushOpenViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.settingsViewModelName, SettingsViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.someHolderVMName, SomeHolderVM_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.userDataViewModelName, UserDataViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.userLabelViewModelName, UserLabelViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.voiceRecorderViewModelName, VoiceRecorderViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.webDavViewModelName, WebDavViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.welcomeScreenViewModelName, WelcomeScreenViewModel_HiltModules.KeyModule.provide()).build());
    }

    @Override
    public ViewModelComponentBuilder getViewModelComponentBuilder() {
      // Hands callers a ViewModelCBuilder directly, sharing this activity's singleton and retained
      // components, without the factory wrapper.
      return new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
      // Each call creates a new builder; the fragment component it yields holds this activity
      // component as its activity ancestor.
      return new FragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    @Override
    public ViewComponentBuilder viewComponentBuilder() {
      return new ViewCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    @CanIgnoreReturnValue
    private NotificationActionActivity injectNotificationActionActivity2(
        NotificationActionActivity instance) {
      // Both values come from singleton DoubleCheck providers, so every notification action
      // activity receives the same EnvelopeInteractor and AccountManagerSingleton as the rest of
      // the graph.
      NotificationActionActivity_MembersInjector.injectEnvelopeInteractor(instance, singletonCImpl.provideEnvelopeInteractorProvider.get());
      NotificationActionActivity_MembersInjector.injectAccountManagerSingleton(instance, singletonCImpl.provideAccountManagerSingletonProvider.get());
      return instance;
    }

    @Override
    public void injectNotificationActionActivity(
        NotificationActionActivity notificationActionActivity) {
      injectNotificationActionActivity2(notificationActionActivity);
    }

    @CanIgnoreReturnValue
    private ReplyActionActivity injectReplyActionActivity2(ReplyActionActivity instance) {
      // Only the shared EnvelopeInteractor is injected; the first request anywhere builds it and
      // its dependency chain, and later requests reuse it.
      ReplyActionActivity_MembersInjector.injectEnvelopeInteractor(instance, singletonCImpl.provideEnvelopeInteractorProvider.get());
      return instance;
    }

    @Override
    public void injectReplyActionActivity(ReplyActionActivity replyActionActivity) {
      injectReplyActionActivity2(replyActionActivity);
    }

    @CanIgnoreReturnValue
    private WidgetConfigurationActivity injectWidgetConfigurationActivity2(
        WidgetConfigurationActivity instance) {
      // The FolderDao handed over comes from the single FolderDatabase provider, so it is the same
      // DAO that MessageRepository, FolderRepository and DatabaseCleanupManager receive.
      WidgetConfigurationActivity_MembersInjector.injectFolderDao(instance, singletonCImpl.provideFolderDaoProvider.get());
      WidgetConfigurationActivity_MembersInjector.injectEnvelopeInteractor(instance, singletonCImpl.provideEnvelopeInteractorProvider.get());
      return instance;
    }

    @Override
    public void injectWidgetConfigurationActivity(
        WidgetConfigurationActivity widgetConfigurationActivity) {
      injectWidgetConfigurationActivity2(widgetConfigurationActivity);
    }

    @IdentifierNameString
    public static final class LazyClassKeyProvider {
      /**
       * Each string must match its class's name exactly; if one drifts, its map entry can no
       * longer be matched to that class.
       */
      static String fullBannerViewModelName = "lv.inbox.v2.banner.FullBannerViewModel";

      static String composeViewModelName = "lv.inbox.v2.compose.data.ComposeViewModel";

      static String voiceRecorderViewModelName = "lv.inbox.v2.compose.data.VoiceRecorderViewModel";

      static String accountDeleteModelViewName = "lv.inbox.v2.deleteaccount.AccountDeleteModelView";

      static String attachmentViewModelName = "lv.inbox.v2.feedback.AttachmentViewModel";

      static String folderViewModelName = "lv.inbox.v2.folderlist.data.FolderViewModel";

      static String userLabelViewModelName = "lv.inbox.v2.labels.data.UserLabelViewModel";

      static String labelsViewModelName = "lv.inbox.v2.labels.data.server.LabelsViewModel";

      static String authenticationViewModelName = "lv.inbox.v2.login.AuthenticationViewModel";

      static String messageViewModelName = "lv.inbox.v2.message.data.MessageViewModel";

      static String messageListBannerViewModelName = "lv.inbox.v2.messagelist.banner.MessageListBannerViewModel";

      static String envelopeListViewModelName = "lv.inbox.v2.messagelist.data.EnvelopeListViewModel";

      static String networkViewModelName = "lv.inbox.v2.network.NetworkViewModel";

      static String someHolderVMName = "lv.inbox.v2.network.SomeHolderVM";

      static String prefsViewModelName = "lv.inbox.v2.prefs.PrefsViewModel";

      static String pushOpenViewModelName = "lv.inbox.v2.push.PushOpenViewModel";

      static String settingsViewModelName = "lv.inbox.v2.settings.SettingsViewModel";

      static String purchaseViewModelName = "lv.inbox.v2.subscription.PurchaseViewModel";

      static String userDataViewModelName = "lv.inbox.v2.userdata.data.UserDataViewModel";

      static String webDavViewModelName = "lv.inbox.v2.webdav.viewmodel.WebDavViewModel";

      static String welcomeScreenViewModelName = "lv.inbox.v2.welcome.data.WelcomeScreenViewModel";

      /**
       * A view model added to the graph needs a name string above, a kept field here, a provider
       * with its own id, and an entry in both maps, or the two sides will not line up.
       */
      @KeepFieldType
      FullBannerViewModel fullBannerViewModel;

      @KeepFieldType
      ComposeViewModel composeViewModel;

      @KeepFieldType
      VoiceRecorderViewModel voiceRecorderViewModel;

      @KeepFieldType
      AccountDeleteModelView accountDeleteModelView;

      @KeepFieldType
      AttachmentViewModel attachmentViewModel;

      @KeepFieldType
      FolderViewModel folderViewModel;

      @KeepFieldType
      UserLabelViewModel userLabelViewModel;

      @KeepFieldType
      LabelsViewModel labelsViewModel;

      @KeepFieldType
      AuthenticationViewModel authenticationViewModel;

      @KeepFieldType
      MessageViewModel messageViewModel;

      @KeepFieldType
      MessageListBannerViewModel messageListBannerViewModel;

      @KeepFieldType
      EnvelopeListViewModel envelopeListViewModel;

      @KeepFieldType
      NetworkViewModel networkViewModel;

      @KeepFieldType
      SomeHolderVM someHolderVM;

      @KeepFieldType
      PrefsViewModel prefsViewModel;

      @KeepFieldType
      PushOpenViewModel pushOpenViewModel;

      @KeepFieldType
      SettingsViewModel settingsViewModel;

      @KeepFieldType
      PurchaseViewModel purchaseViewModel;

      @KeepFieldType
      UserDataViewModel userDataViewModel;

      @KeepFieldType
      WebDavViewModel webDavViewModel;

      @KeepFieldType
      WelcomeScreenViewModel welcomeScreenViewModel;

      private LazyClassKeyProvider() {
      }
    }
  }

  // One per view model component build: it holds the SavedStateHandle for that build and 21
  // providers, one per view model type. Each provider is a bare SwitchingProvider that makes a new
  // instance on every get(); none is wrapped in DoubleCheck, so this component caches no view
  // model itself.
  public static final class ViewModelCImpl extends BaseApplication_HiltComponents.ViewModelC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    /**
     * Read by SwitchingProvider case 2, which passes it to AuthenticationViewModel; it is the
     * handle supplied to ViewModelCBuilder.
     */
    private final SavedStateHandle savedStateHandle;

    private final ViewModelCImpl viewModelCImpl = this;

    /**
     * All 21 fields are assigned by initialize(), which the constructor calls, so they are
     * non-null once construction finishes.
     */
    private Provider<AccountDeleteModelView> accountDeleteModelViewProvider;

    private Provider<AttachmentViewModel> attachmentViewModelProvider;

    private Provider<AuthenticationViewModel> authenticationViewModelProvider;

    private Provider<ComposeViewModel> composeViewModelProvider;

    private Provider<EnvelopeListViewModel> envelopeListViewModelProvider;

    private Provider<FolderViewModel> folderViewModelProvider;

    private Provider<FullBannerViewModel> fullBannerViewModelProvider;

    private Provider<LabelsViewModel> labelsViewModelProvider;

    private Provider<MessageListBannerViewModel> messageListBannerViewModelProvider;

    private Provider<MessageViewModel> messageViewModelProvider;

    private Provider<NetworkViewModel> networkViewModelProvider;

    private Provider<PrefsViewModel> prefsViewModelProvider;

    private Provider<PurchaseViewModel> purchaseViewModelProvider;

    private Provider<PushOpenViewModel> pushOpenViewModelProvider;

    private Provider<SettingsViewModel> settingsViewModelProvider;

    private Provider<SomeHolderVM> someHolderVMProvider;

    private Provider<UserDataViewModel> userDataViewModelProvider;

    private Provider<UserLabelViewModel> userLabelViewModelProvider;

    private Provider<VoiceRecorderViewModel> voiceRecorderViewModelProvider;

    private Provider<WebDavViewModel> webDavViewModelProvider;

    private Provider<WelcomeScreenViewModel> welcomeScreenViewModelProvider;

    private ViewModelCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, SavedStateHandle savedStateHandleParam,
        ViewModelLifecycle viewModelLifecycleParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.savedStateHandle = savedStateHandleParam;
      // initialize() only stores providers; no view model is made until a provider's get() is
      // called.
      initialize(savedStateHandleParam, viewModelLifecycleParam);

    }

    /**
     * Same construction as FragmentCImpl's helper: a new repository per call over the shared
     * UserLabelsDao. Case 17 calls it, so each UserLabelViewModel gets its own repository.
     */
    private UserLabelsRepositoryImpl userLabelsRepositoryImpl() {
      return new UserLabelsRepositoryImpl(singletonCImpl.provideLabelsDaoProvider.get(), MailAppHiltModule_LoggerFactory.logger());
    }

    /**
     * Wraps the application Context in a new ContactsProvider on each call; only ComposeViewModel
     * (case 3) uses it, so each compose view model gets its own.
     */
    private ContactsProvider contactsProvider() {
      return new ContactsProvider(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));
    }

    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandle savedStateHandleParam,
        final ViewModelLifecycle viewModelLifecycleParam) {
      // Ids 0 to 20 follow the alphabetical order of the view model class names and must match the
      // cases in SwitchingProvider.get(); an id without a case would throw AssertionError when
      // get() is called.
      this.accountDeleteModelViewProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 0);
      this.attachmentViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 1);
      this.authenticationViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 2);
      this.composeViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 3);
      this.envelopeListViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 4);
      this.folderViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 5);
      this.fullBannerViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 6);
      this.labelsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 7);
      this.messageListBannerViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 8);
      this.messageViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 9);
      this.networkViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 10);
      this.prefsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 11);
      this.purchaseViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 12);
      this.pushOpenViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 13);
      this.settingsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 14);
      this.someHolderVMProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 15);
      this.userDataViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 16);
      this.userLabelViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 17);
      this.voiceRecorderViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 18);
      this.webDavViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 19);
      this.welcomeScreenViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 20);
    }

    @Override
    public Map<Class<?>, javax.inject.Provider<ViewModel>> getHiltViewModelMap() {
      // Maps each view model name to its provider. The raw Provider casts let a
      // Provider<AccountDeleteModelView> and the rest sit in a map whose values are typed
      // javax.inject.Provider<ViewModel>. Example: a request for ComposeViewModel matches
      // composeViewModelName, gets composeViewModelProvider (id 3), and each get() on it builds a
      // new ComposeViewModel. The map is rebuilt on every call.
      return LazyClassKeyMap.<javax.inject.Provider<ViewModel>>of(ImmutableMap.<String, javax.inject.Provider<ViewModel>>builderWithExpectedSize(21).put(LazyClassKeyProvider.accountDeleteModelViewName, ((Provider) accountDeleteModelViewProvider)).put(LazyClassKeyProvider.attachmentViewModelName, ((Provider) attachmentViewModelProvider)).put(LazyClassKeyProvider.authenticationViewModelName, ((Provider) authenticationViewModelProvider)).put(LazyClassKeyProvider.composeViewModelName, ((Provider) composeViewModelProvider)).put(LazyClassKeyProvider.envelopeListViewModelName, ((Provider) envelopeListViewModelProvider)).put(LazyClassKeyProvider.folderViewModelName, ((Provider) folderViewModelProvider)).put(LazyClassKeyProvider.fullBannerViewModelName, ((Provider) fullBannerViewModelProvider)).put(LazyClassKeyProvider.labelsViewModelName, ((Provider) labelsViewModelProvider)).put(LazyClassKeyProvider.messageListBannerViewModelName, ((Provider) messageListBannerViewModelProvider)).put(LazyClassKeyProvider.messageViewModelName, ((Provider) messageViewModelProvider)).put(LazyClassKeyProvider.networkViewModelName, ((Provider) networkViewModelProvider)).put(LazyClassKeyProvider.prefsViewModelName, ((Provider) prefsViewModelProvider)).put(LazyClassKeyProvider.purchaseViewModelName, ((Provider) purchaseViewModelProvider)).put(LazyClassKeyProvider.pushOpenViewModelName, ((Provider) pushOpenViewModelProvider)).put(LazyClassKeyProvider.settingsViewModelName, ((Provider) settingsViewModelProvider)).put(LazyClassKeyProvider.someHolderVMName, ((Provider) someHolderVMProvider)).put(LazyClassKeyProvider.userDataViewModelName, ((Provider) userDataViewModelProvider)).put(LazyClassKeyProvider.userLabelViewModelName, ((Provider) userLabelViewModelProvider)).put(LazyClassKeyProvider.voiceRecorderViewModelName, ((Provider) voiceRecorderViewModelProvider)).put(LazyClassKeyProvider.webDavViewModelName, ((Provider) webDavViewModelProvider)).put(LazyClassKeyProvider.welcomeScreenViewModelName, ((Provider) welcomeScreenViewModelProvider)).build());
    }

    @Override
    public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
      // Returns an empty map, so no view model in this graph is created through an assisted
      // factory.
      return ImmutableMap.<Class<?>, Object>of();
    }

    /**
     * Same name strings and kept fields as ActivityCImpl.LazyClassKeyProvider; both copies must
     * stay in step, since the key map is built from one and the provider map from the other.
     */
    @IdentifierNameString
    public static final class LazyClassKeyProvider {
      static String fullBannerViewModelName = "lv.inbox.v2.banner.FullBannerViewModel";

      static String composeViewModelName = "lv.inbox.v2.compose.data.ComposeViewModel";

      static String voiceRecorderViewModelName = "lv.inbox.v2.compose.data.VoiceRecorderViewModel";

      static String accountDeleteModelViewName = "lv.inbox.v2.deleteaccount.AccountDeleteModelView";

      static String attachmentViewModelName = "lv.inbox.v2.feedback.AttachmentViewModel";

      static String folderViewModelName = "lv.inbox.v2.folderlist.data.FolderViewModel";

      static String userLabelViewModelName = "lv.inbox.v2.labels.data.UserLabelViewModel";

      static String labelsViewModelName = "lv.inbox.v2.labels.data.server.LabelsViewModel";

      static String authenticationViewModelName = "lv.inbox.v2.login.AuthenticationViewModel";

      static String messageViewModelName = "lv.inbox.v2.message.data.MessageViewModel";

      static String messageListBannerViewModelName = "lv.inbox.v2.messagelist.banner.MessageListBannerViewModel";

      static String envelopeListViewModelName = "lv.inbox.v2.messagelist.data.EnvelopeListViewModel";

      static String networkViewModelName = "lv.inbox.v2.network.NetworkViewModel";

      static String someHolderVMName = "lv.inbox.v2.network.SomeHolderVM";

      static String prefsViewModelName = "lv.inbox.v2.prefs.PrefsViewModel";

      static String pushOpenViewModelName = "lv.inbox.v2.push.PushOpenViewModel";

      static String settingsViewModelName = "lv.inbox.v2.settings.SettingsViewModel";

      static String purchaseViewModelName = "lv.inbox.v2.subscription.PurchaseViewModel";

      static String userDataViewModelName = "lv.inbox.v2.userdata.data.UserDataViewModel";

      static String webDavViewModelName = "lv.inbox.v2.webdav.viewmodel.WebDavViewModel";

      static String welcomeScreenViewModelName = "lv.inbox.v2.welcome.data.WelcomeScreenViewModel";

      @KeepFieldType
      FullBannerViewModel fullBannerViewModel;

      @KeepFieldType
      ComposeViewModel composeViewModel;

      @KeepFieldType
      VoiceRecorderViewModel voiceRecorderViewModel;

      @KeepFieldType
      AccountDeleteModelView accountDeleteModelView;

      @KeepFieldType
      AttachmentViewModel attachmentViewModel;

      @KeepFieldType
      FolderViewModel folderViewModel;

      @KeepFieldType
      UserLabelViewModel userLabelViewModel;

      @KeepFieldType
      LabelsViewModel labelsViewModel;

      @KeepFieldType
      AuthenticationViewModel authenticationViewModel;

      @KeepFieldType
      MessageViewModel messageViewModel;

      @KeepFieldType
      MessageListBannerViewModel messageListBannerViewModel;

      @KeepFieldType
      EnvelopeListViewModel envelopeListViewModel;

      @KeepFieldType
      NetworkViewModel networkViewModel;

      @KeepFieldType
      SomeHolderVM someHolderVM;

      @KeepFieldType
      PrefsViewModel prefsViewModel;

      @KeepFieldType
      PushOpenViewModel pushOpenViewModel;

      @KeepFieldType
      SettingsViewModel settingsViewModel;

      @KeepFieldType
      PurchaseViewModel purchaseViewModel;

      @KeepFieldType
      UserDataViewModel userDataViewModel;

      @KeepFieldType
      WebDavViewModel webDavViewModel;

      @KeepFieldType
      WelcomeScreenViewModel welcomeScreenViewModel;

      private LazyClassKeyProvider() {
      }
    }

    /**
     * Builds one kind of view model per instance, chosen by id. It keeps the three component
     * references so each case can pull singleton bindings, this component's SavedStateHandle, or
     * its local helper methods.
     */
    public static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final ViewModelCImpl viewModelCImpl;

      /**
       * Fixed at construction; selects the case in get().
       */
      private final int id;

      public SwitchingProvider(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
          ViewModelCImpl viewModelCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.viewModelCImpl = viewModelCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // The cast to T is unchecked, so the id given in initialize() must produce the type
        // declared on the field that holds this provider.
        switch (id) {
          case 0: // lv.inbox.v2.deleteaccount.AccountDeleteModelView 
          // Pattern for the cases below: an AccountDeleteModelView request reads two singleton
          // providers, and the first such request also builds AccountDeleteInteractor (id 41),
          // which builds AccountDeleteService (id 42) and the main HttpClient (id 9) if nothing
          // has asked for them yet.
          return (T) new AccountDeleteModelView(singletonCImpl.provideAccountDeleteInteractorProvider.get(), singletonCImpl.provideAccountManagerSingletonProvider.get());

          case 1: // lv.inbox.v2.feedback.AttachmentViewModel 
          return (T) new AttachmentViewModel(singletonCImpl.provideMessageInteractorProvider.get());

          case 2: // lv.inbox.v2.login.AuthenticationViewModel 
          // Uses this component's SavedStateHandle and a new Oauth2ApiServiceImpl per view model,
          // separate from the singleton Oauth2ApiService held in provideOauth2ApiServiceProvider.
          // NotificationHelper, Prefs and AppConf come through unscoped SingletonCImpl methods, so
          // each of them means a new module factory call.
          return (T) new AuthenticationViewModel(viewModelCImpl.savedStateHandle, new Oauth2ApiServiceImpl(), singletonCImpl.provideAuthenticationInteractorProvider.get(), singletonCImpl.provideLoginRepositoryProvider.get(), singletonCImpl.provideAccountManagerSingletonProvider.get(), singletonCImpl.databaseCleanupManagerProvider.get(), singletonCImpl.notificationHelper(), singletonCImpl.prefs(), singletonCImpl.appConf());

          case 3: // lv.inbox.v2.compose.data.ComposeViewModel 
          // Nine arguments mixing singleton providers (alias signatures, accounts, messages,
          // folder UI bridge, settings store), a per-component ContactsProvider, two factories
          // from module calls, and a LocalSentContactDao read from the singleton
          // LocalSentContactDatabase.
          return (T) new ComposeViewModel(singletonCImpl.provideAliasSignatureServiceProvider.get(), viewModelCImpl.contactsProvider(), singletonCImpl.provideAccountManagerSingletonProvider.get(), singletonCImpl.provideMessageInteractorProvider.get(), singletonCImpl.contactDataSourceFactory(), singletonCImpl.localAddressBookFactory(), singletonCImpl.folderUiBridgeProvider.get(), singletonCImpl.provideSettingsDataStoreProvider.get(), singletonCImpl.localSentContactDao());

          case 4: // lv.inbox.v2.messagelist.data.EnvelopeListViewModel 
          // The same shape recurs in several cases below: a singleton interactor plus the shared
          // AccountManagerSingleton.
          return (T) new EnvelopeListViewModel(singletonCImpl.provideEnvelopeInteractorProvider.get(), singletonCImpl.provideAccountManagerSingletonProvider.get());

          case 5: // lv.inbox.v2.folderlist.data.FolderViewModel 
          // FolderViewModel receives OutboxDao directly; it is the same DAO that MessageRepository
          // and FolderRepository hold.
          return (T) new FolderViewModel(singletonCImpl.provideFolderInteractorProvider.get(), singletonCImpl.provideAccountManagerSingletonProvider.get(), singletonCImpl.folderUiBridgeProvider.get(), singletonCImpl.provideOutboxDaoProvider.get());

          case 6: // lv.inbox.v2.banner.FullBannerViewModel 
          // adsFactory() and prefs() go through module factories with the Context, and the banner
          // service provider comes from a static factory without inputs; none of the three is held
          // in a DoubleCheck field.
          return (T) new FullBannerViewModel(singletonCImpl.adsFactory(), MailAppHiltModule_AdsBannerServiceProviderFactory.adsBannerServiceProvider(), singletonCImpl.prefs());

          case 7: // lv.inbox.v2.labels.data.server.LabelsViewModel 
          return (T) new LabelsViewModel(singletonCImpl.provideLabelsInteractorsModuleProvider.get(), singletonCImpl.provideAccountManagerSingletonProvider.get());

          case 8: // lv.inbox.v2.messagelist.banner.MessageListBannerViewModel 
          return (T) new MessageListBannerViewModel(singletonCImpl.provideBannerInteractorProvider.get(), singletonCImpl.provideAccountManagerSingletonProvider.get());

          case 9: // lv.inbox.v2.message.data.MessageViewModel 
          // Pairs the shared MessageInteractor with the cached TranslationRepository (id 52).
          return (T) new MessageViewModel(singletonCImpl.provideMessageInteractorProvider.get(), singletonCImpl.provideTranslationRepositoryProvider.get());

          case 10: // lv.inbox.v2.network.NetworkViewModel 
          // NetworkMonitor is a singleton, so every NetworkViewModel observes the same monitor
          // built from the application Context.
          return (T) new NetworkViewModel(singletonCImpl.networkMonitorProvider.get());

          case 11: // lv.inbox.v2.prefs.PrefsViewModel 
          return (T) new PrefsViewModel(singletonCImpl.providePrefsInteractorsModuleProvider.get(), singletonCImpl.provideAccountManagerSingletonProvider.get());

          case 12: // lv.inbox.v2.subscription.PurchaseViewModel 
          // Receives the application Context from the module directly, not through any cached
          // provider.
          return (T) new PurchaseViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideAccountManagerSingletonProvider.get(), singletonCImpl.providePurchaseInteractorProvider.get());

          case 13: // lv.inbox.v2.push.PushOpenViewModel 
          return (T) new PushOpenViewModel(singletonCImpl.provideEnvelopeInteractorProvider.get(), singletonCImpl.provideAccountManagerSingletonProvider.get());

          case 14: // lv.inbox.v2.settings.SettingsViewModel 
          // NotificationHelper comes from a fresh module call, while the settings store, account
          // wrapper and cleanup manager are shared singletons.
          return (T) new SettingsViewModel(singletonCImpl.provideSettingsDataStoreProvider.get(), singletonCImpl.notificationHelper(), singletonCImpl.provideAccountManagerSingletonProvider.get(), singletonCImpl.databaseCleanupManagerProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 15: // lv.inbox.v2.network.SomeHolderVM 
          // SomeHolderVM shares the single AuthBus with TokenRefreshCoordinator and the four
          // network-module HttpClients, so it sees the same bus instance those clients were given.
          return (T) new SomeHolderVM(singletonCImpl.authBusProvider.get());

          case 16: // lv.inbox.v2.userdata.data.UserDataViewModel 
          return (T) new UserDataViewModel(singletonCImpl.provideUserDataInteractorProvider.get(), singletonCImpl.provideAccountManagerSingletonProvider.get());

          case 17: // lv.inbox.v2.labels.data.UserLabelViewModel 
          // Pairs a fresh UserLabelsRepositoryImpl with the shared UserLabelApiRepositoryImpl.
          return (T) new UserLabelViewModel(viewModelCImpl.userLabelsRepositoryImpl(), singletonCImpl.userLabelApiRepositoryImplProvider.get());

          case 18: // lv.inbox.v2.compose.data.VoiceRecorderViewModel 
          // The only view model here built with no arguments.
          return (T) new VoiceRecorderViewModel();

          case 19: // lv.inbox.v2.webdav.viewmodel.WebDavViewModel 
          // All three WebDav dependencies are singletons, so every WebDavViewModel shares the same
          // client, thumbnail resolver and file storage.
          return (T) new WebDavViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideWebDavClientProvider.get(), singletonCImpl.provideThumbResolverProvider.get(), singletonCImpl.provideFileStorageProvider.get());

          case 20: // lv.inbox.v2.welcome.data.WelcomeScreenViewModel 
          // caldavFacadeFactory() calls the module factory with the Context on each request.
          return (T) new WelcomeScreenViewModel(singletonCImpl.caldavFacadeFactory());

          // Reached only by an id outside 0 to 20; initialize() uses none.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  // Service-level component. It holds only the singleton root, so every value it injects comes
  // from singleton providers or from unscoped module calls on SingletonCImpl.
  public static final class ServiceCImpl extends BaseApplication_HiltComponents.ServiceC {
    private final SingletonCImpl singletonCImpl;

    private final ServiceCImpl serviceCImpl = this;

    private ServiceCImpl(SingletonCImpl singletonCImpl, Service serviceParam) {
      this.singletonCImpl = singletonCImpl;


    }

    @CanIgnoreReturnValue
    private ContactManageService injectContactManageService2(ContactManageService instance) {
      // All four values come from unscoped SingletonCImpl methods, so each service injection calls
      // the module factories again with the application Context.
      ContactManageService_MembersInjector.injectContactSyncerFactory(instance, singletonCImpl.contactSyncerFactory());
      ContactManageService_MembersInjector.injectServiceBuilderFactory(instance, singletonCImpl.serviceBuilderFactory());
      ContactManageService_MembersInjector.injectAppConf(instance, singletonCImpl.appConf());
      ContactManageService_MembersInjector.injectLocalAddressBookFactory(instance, singletonCImpl.localAddressBookFactory());
      return instance;
    }

    @Override
    public void injectContactManageService(ContactManageService contactManageService) {
      injectContactManageService2(contactManageService);
    }

    @CanIgnoreReturnValue
    private MyFirebaseMessagingService injectMyFirebaseMessagingService2(
        MyFirebaseMessagingService instance) {
      // notificationHelper() is unscoped, so each injected messaging service gets the result of a
      // new module call, even though six of the eight inputs passed to it are singletons.
      MyFirebaseMessagingService_MembersInjector.injectNotificationHelper(instance, singletonCImpl.notificationHelper());
      return instance;
    }

    @Override
    public void injectMyFirebaseMessagingService(MyFirebaseMessagingService myFirebaseMessagingService) {
      injectMyFirebaseMessagingService2(myFirebaseMessagingService);
    }

    @CanIgnoreReturnValue
    private MyHmsMessageService injectMyHmsMessageService2(MyHmsMessageService instance) {
      // Same injection as the Firebase service: one NotificationHelper from a fresh module call.
      MyHmsMessageService_MembersInjector.injectNotificationHelper(instance, singletonCImpl.notificationHelper());
      return instance;
    }

    @Override
    public void injectMyHmsMessageService(MyHmsMessageService myHmsMessageService) {
      injectMyHmsMessageService2(myHmsMessageService);
    }

    /**
     * Empty body: ContactsSyncAdapterService gets no fields from this component.
     */
    @Override
    public void injectContactsSyncAdapterService(
        ContactsSyncAdapterService contactsSyncAdapterService) {
    }
  }

  // Sits between the singleton root and activities and is the component activity builders come
  // from. Its one binding, ActivityRetainedLifecycle, is made once per instance through
  // DoubleCheck.
  public static final class ActivityRetainedCImpl extends BaseApplication_HiltComponents.ActivityRetainedC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl = this;

    private Provider<ActivityRetainedLifecycle> provideActivityRetainedLifecycleProvider;

    private ActivityRetainedCImpl(SingletonCImpl singletonCImpl,
        SavedStateHandleHolder savedStateHandleHolderParam) {
      this.singletonCImpl = singletonCImpl;

      initialize(savedStateHandleHolderParam);

    }

    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandleHolder savedStateHandleHolderParam) {
      // Wrapping in DoubleCheck makes getActivityRetainedLifecycle() return the same object on
      // every call for this component instead of reaching the module factory each time.
      this.provideActivityRetainedLifecycleProvider = DoubleCheck.provider(new SwitchingProvider<ActivityRetainedLifecycle>(singletonCImpl, activityRetainedCImpl, 0));
    }

    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      // Each call makes a new builder; all activity components built from this retained component
      // share it and hence its lifecycle object.
      return new ActivityCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      // The first call creates the lifecycle; later calls return that same object.
      return provideActivityRetainedLifecycleProvider.get();
    }

    /**
     * A single-case switch: id 0 yields the lifecycle from the Hilt lifecycle module's static
     * factory, and any other id throws AssertionError.
     */
    public static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final int id;

      public SwitchingProvider(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
          int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // dagger.hilt.android.ActivityRetainedLifecycle 
          return (T) ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();

          default: throw new AssertionError(id);
        }
      }
    }
  }

  // Root component holding every application-wide binding. Each provider field is a DoubleCheck
  // around a SwitchingProvider id, so the graph is built lazily in whatever order first get()
  // calls arrive, and each binding exists at most once per SingletonCImpl. Other bindings are
  // exposed through plain methods that call a module factory on every use.
  public static final class SingletonCImpl extends BaseApplication_HiltComponents.SingletonC {
    private final ApplicationContextModule applicationContextModule;

    private final NetworkModule networkModule;

    /**
     * A self-reference handed to every SwitchingProvider and child builder.
     */
    private final SingletonCImpl singletonCImpl = this;

    /**
     * A SwitchingProvider reads these fields only inside get(), so their declaration order has no
     * effect on how the graph is built.
     */
    private Provider<Oauth2ApiService> provideOauth2ApiServiceProvider;

    private Provider<AccountManagerSingleton> provideAccountManagerSingletonProvider;

    private Provider<LoginRepository> provideLoginRepositoryProvider;

    private Provider<AuthBus> authBusProvider;

    private Provider<TokenRefreshCoordinator> tokenRefreshCoordinatorProvider;

    private Provider<EnvelopSyncHelperDatabase> provideSyncHelperDatabaseProvider;

    private Provider<EnvelopSyncHelperDao> provideEnvelopeSyncHelperDaoProvider;

    /**
     * Five separate HttpClient providers exist, ids 9, 13, 24, 38 and 61, held in
     * provideHttpclientProvider, provideHttpClientWithMultiPartProvider,
     * provideWebDavHttpClientProvider, provideHttpClientWithCacheProvider and
     * provideHttpClientForPurchaseProvider. The type alone cannot tell them apart, so each
     * consumer is wired to a specific field in SwitchingProvider.
     */
    private Provider<HttpClient> provideHttpclientProvider;

    private Provider<KtorClientFactory> provideKtorClientFactoryProvider;

    private Provider<EnvelopeService> provideEnvelopeServiceProvider;

    private Provider<EnvelopeSyncHelperRepository> provideEnvelopeSyncHelperRepositoryProvider;

    private Provider<HttpClient> provideHttpClientWithMultiPartProvider;

    private Provider<MessageService> provideMessageServiceProvider;

    private Provider<EnvelopeDatabase> provideDatabaseProvider;

    private Provider<OutboxDao> provideOutboxDaoProvider;

    private Provider<FolderDatabase> provideFolderDatabaseProvider;

    private Provider<FolderDao> provideFolderDaoProvider;

    private Provider<MessageRepository> provideMessageRepositoryProvider;

    private Provider<EnvelopeDao> provideEnvelopeListDaoProvider;

    private Provider<MsgUIDSetDao> provideMsgUIDSetDaoProvider;

    private Provider<FolderStateDao> provideFolderStateDaoProvider;

    private Provider<EnvelopeRepository> provideEnvelopeRepositoryProvider;

    private Provider<EnvelopeInteractor> provideEnvelopeInteractorProvider;

    private Provider<HttpClient> provideWebDavHttpClientProvider;

    private Provider<FileStorage> provideFileStorageProvider;

    private Provider<WebDavAuth> provideWebDavAuthProvider;

    private Provider<WebDavClient> provideWebDavClientProvider;

    private Provider<UserLabelsDao> provideLabelsDaoProvider;

    private Provider<UserLabelDatabase> provideLabelsDatabaseProvider;

    private Provider<PromotionListDao> providePromotionListDaoProvider;

    private Provider<DatabaseCleanupManager> databaseCleanupManagerProvider;

    private Provider<PushApiService> providePushApiServiceProvider;

    private Provider<FolderService> provideFolderServiceProvider;

    private Provider<FolderRepository> provideFolderRepositoryProvider;

    private Provider<FolderUiBridge> folderUiBridgeProvider;

    private Provider<HttpClient> provideHttpClientWithCacheProvider;

    private Provider<BannerService> provideBannerServiceProvider;

    private Provider<BannerRepository> provideBannerRepositoryProvider;

    private Provider<BannerInteractor> provideBannerInteractorProvider;

    private Provider<AppRatingManager> provideAppRatingManagerProvider;

    private Provider<UserLabelApiRepositoryImpl> userLabelApiRepositoryImplProvider;

    private Provider<AccountDeleteService> provideAccountDeleteServiceProvider;

    private Provider<AccountDeleteInteractor> provideAccountDeleteInteractorProvider;

    private Provider<MessageInteractor> provideMessageInteractorProvider;

    private Provider<AuthenticationInteractor> provideAuthenticationInteractorProvider;

    private Provider<AliasSignatureService> provideAliasSignatureServiceProvider;

    private Provider<SettingsDataStore> provideSettingsDataStoreProvider;

    private Provider<LocalSentContactDatabase> localSentContactDatabaseProvider;

    private Provider<FolderInteractor> provideFolderInteractorProvider;

    private Provider<LabelsService> provideLabelsEnvelopeServiceProvider;

    private Provider<UserLabelRepository> provideLabelsRepositoryProvider;

    private Provider<LabelsInteractor> provideLabelsInteractorsModuleProvider;

    private Provider<TranslationService> provideTranslationServiceProvider;

    private Provider<TranslationRepository> provideTranslationRepositoryProvider;

    private Provider<NetworkMonitor> networkMonitorProvider;

    private Provider<PrefsService> providePrefsServiceProvider;

    private Provider<PrefsRepository> providePrefsRepositoryProvider;

    private Provider<PrefsInteractor> providePrefsInteractorsModuleProvider;

    private Provider<HttpClient> provideHttpClientForPurchaseProvider;

    private Provider<PurchaseService> providePurchaseServiceProvider;

    private Provider<PurchaseServiceRepository> providePurchaseServiceRepositoryProvider;

    private Provider<PurchaseInteractor> providePurchaseInteractorProvider;

    private Provider<UserDataService> provideUserDataServiceProvider;

    private Provider<UserDataRepository> provideUserDataRepositoryProvider;

    private Provider<UserDataInteractor> provideUserDataInteractorProvider;

    private Provider<ThumbResolver> provideThumbResolverProvider;

    private SingletonCImpl(ApplicationContextModule applicationContextModuleParam,
        NetworkModule networkModuleParam) {
      this.applicationContextModule = applicationContextModuleParam;
      this.networkModule = networkModuleParam;
      // initialize() runs after both module fields are set; since it only stores providers, the
      // constructor builds no binding.
      initialize(applicationContextModuleParam, networkModuleParam);

    }

    @SuppressWarnings("unchecked")
    private void initialize(final ApplicationContextModule applicationContextModuleParam,
        final NetworkModule networkModuleParam) {
      // Ids are labels, not an order: LoginRepository is id 0 yet assigned third, and DoubleCheck
      // defers all work to the first get(). What matters is that each field's id selects the
      // switch case producing that field's type.
      this.provideOauth2ApiServiceProvider = DoubleCheck.provider(new SwitchingProvider<Oauth2ApiService>(singletonCImpl, 1));
      this.provideAccountManagerSingletonProvider = DoubleCheck.provider(new SwitchingProvider<AccountManagerSingleton>(singletonCImpl, 2));
      // First get() on this field: DoubleCheck runs case 0, which calls get() on the
      // Oauth2ApiService (id 1) and AccountManagerSingleton (id 2) providers, each caching its own
      // result. The LoginRepository built from them is cached too, and later calls return it
      // without reaching the switch.
      this.provideLoginRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<LoginRepository>(singletonCImpl, 0));
      this.authBusProvider = DoubleCheck.provider(new SwitchingProvider<AuthBus>(singletonCImpl, 4));
      this.tokenRefreshCoordinatorProvider = DoubleCheck.provider(new SwitchingProvider<TokenRefreshCoordinator>(singletonCImpl, 3));
      this.provideSyncHelperDatabaseProvider = DoubleCheck.provider(new SwitchingProvider<EnvelopSyncHelperDatabase>(singletonCImpl, 7));
      this.provideEnvelopeSyncHelperDaoProvider = DoubleCheck.provider(new SwitchingProvider<EnvelopSyncHelperDao>(singletonCImpl, 6));
      this.provideHttpclientProvider = DoubleCheck.provider(new SwitchingProvider<HttpClient>(singletonCImpl, 9));
      this.provideKtorClientFactoryProvider = DoubleCheck.provider(new SwitchingProvider<KtorClientFactory>(singletonCImpl, 10));
      this.provideEnvelopeServiceProvider = DoubleCheck.provider(new SwitchingProvider<EnvelopeService>(singletonCImpl, 8));
      // EnvelopeSyncHelperRepository (5) needs the sync helper DAO (6, backed by database 7) and
      // EnvelopeService (8), which in turn needs the main HttpClient (9), KtorClientFactory (10),
      // AccountManagerSingleton and TokenRefreshCoordinator.
      this.provideEnvelopeSyncHelperRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<EnvelopeSyncHelperRepository>(singletonCImpl, 5));
      this.provideHttpClientWithMultiPartProvider = DoubleCheck.provider(new SwitchingProvider<HttpClient>(singletonCImpl, 13));
      this.provideMessageServiceProvider = DoubleCheck.provider(new SwitchingProvider<MessageService>(singletonCImpl, 12));
      // One EnvelopeDatabase (15) backs five DAOs: OutboxDao (14), EnvelopeDao (20), MsgUIDSetDao
      // (21), FolderStateDao (22) and PromotionListDao (30).
      this.provideDatabaseProvider = DoubleCheck.provider(new SwitchingProvider<EnvelopeDatabase>(singletonCImpl, 15));
      this.provideOutboxDaoProvider = DoubleCheck.provider(new SwitchingProvider<OutboxDao>(singletonCImpl, 14));
      this.provideFolderDatabaseProvider = DoubleCheck.provider(new SwitchingProvider<FolderDatabase>(singletonCImpl, 17));
      this.provideFolderDaoProvider = DoubleCheck.provider(new SwitchingProvider<FolderDao>(singletonCImpl, 16));
      this.provideMessageRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<MessageRepository>(singletonCImpl, 11));
      this.provideEnvelopeListDaoProvider = DoubleCheck.provider(new SwitchingProvider<EnvelopeDao>(singletonCImpl, 20));
      this.provideMsgUIDSetDaoProvider = DoubleCheck.provider(new SwitchingProvider<MsgUIDSetDao>(singletonCImpl, 21));
      this.provideFolderStateDaoProvider = DoubleCheck.provider(new SwitchingProvider<FolderStateDao>(singletonCImpl, 22));
      this.provideEnvelopeRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<EnvelopeRepository>(singletonCImpl, 19));
      // Chain for EnvelopeInteractor (18): it needs EnvelopeRepository (19), which needs
      // EnvelopeDao (20), OutboxDao (14), EnvelopeService (8), MsgUIDSetDao (21), FolderStateDao
      // (22) and EnvelopSyncHelperDao (6); it also needs AccountManagerSingleton (2) and
      // EnvelopeSyncHelperRepository (5). Counting what those pull in, a first get() on a fresh
      // graph creates eighteen singletons.
      this.provideEnvelopeInteractorProvider = DoubleCheck.provider(new SwitchingProvider<EnvelopeInteractor>(singletonCImpl, 18));
      this.provideWebDavHttpClientProvider = DoubleCheck.provider(new SwitchingProvider<HttpClient>(singletonCImpl, 24));
      this.provideFileStorageProvider = DoubleCheck.provider(new SwitchingProvider<FileStorage>(singletonCImpl, 25));
      this.provideWebDavAuthProvider = DoubleCheck.provider(new SwitchingProvider<WebDavAuth>(singletonCImpl, 26));
      // WebDavClient (23) depends on its own HttpClient (24), FileStorage (25) and WebDavAuth
      // (26); none of these reaches the account or token providers.
      this.provideWebDavClientProvider = DoubleCheck.provider(new SwitchingProvider<WebDavClient>(singletonCImpl, 23));
      this.provideLabelsDatabaseProvider = DoubleCheck.provider(new SwitchingProvider<UserLabelDatabase>(singletonCImpl, 29));
      this.provideLabelsDaoProvider = DoubleCheck.provider(new SwitchingProvider<UserLabelsDao>(singletonCImpl, 28));
      this.providePromotionListDaoProvider = DoubleCheck.provider(new SwitchingProvider<PromotionListDao>(singletonCImpl, 30));
      // DatabaseCleanupManager (27) receives eight DAOs spread over the envelope, folder, labels
      // and sync helper databases, so its first get() forces creation of all four database
      // singletons.
      this.databaseCleanupManagerProvider = DoubleCheck.provider(new SwitchingProvider<DatabaseCleanupManager>(singletonCImpl, 27));
      this.providePushApiServiceProvider = DoubleCheck.provider(new SwitchingProvider<PushApiService>(singletonCImpl, 31));
      this.provideFolderServiceProvider = DoubleCheck.provider(new SwitchingProvider<FolderService>(singletonCImpl, 33));
      this.provideFolderRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<FolderRepository>(singletonCImpl, 32));
      this.folderUiBridgeProvider = DoubleCheck.provider(new SwitchingProvider<FolderUiBridge>(singletonCImpl, 34));
      this.provideHttpClientWithCacheProvider = DoubleCheck.provider(new SwitchingProvider<HttpClient>(singletonCImpl, 38));
      this.provideBannerServiceProvider = DoubleCheck.provider(new SwitchingProvider<BannerService>(singletonCImpl, 37));
      this.provideBannerRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<BannerRepository>(singletonCImpl, 36));
      // BannerInteractor (35) chains to BannerRepository (36), BannerService (37) and the
      // cached-response HttpClient (38), and also reads PromotionListDao from the envelope
      // database.
      this.provideBannerInteractorProvider = DoubleCheck.provider(new SwitchingProvider<BannerInteractor>(singletonCImpl, 35));
      this.provideAppRatingManagerProvider = DoubleCheck.provider(new SwitchingProvider<AppRatingManager>(singletonCImpl, 39));
      this.userLabelApiRepositoryImplProvider = DoubleCheck.provider(new SwitchingProvider<UserLabelApiRepositoryImpl>(singletonCImpl, 40));
      this.provideAccountDeleteServiceProvider = DoubleCheck.provider(new SwitchingProvider<AccountDeleteService>(singletonCImpl, 42));
      this.provideAccountDeleteInteractorProvider = DoubleCheck.provider(new SwitchingProvider<AccountDeleteInteractor>(singletonCImpl, 41));
      this.provideMessageInteractorProvider = DoubleCheck.provider(new SwitchingProvider<MessageInteractor>(singletonCImpl, 43));
      this.provideAuthenticationInteractorProvider = DoubleCheck.provider(new SwitchingProvider<AuthenticationInteractor>(singletonCImpl, 44));
      this.provideAliasSignatureServiceProvider = DoubleCheck.provider(new SwitchingProvider<AliasSignatureService>(singletonCImpl, 45));
      this.provideSettingsDataStoreProvider = DoubleCheck.provider(new SwitchingProvider<SettingsDataStore>(singletonCImpl, 46));
      this.localSentContactDatabaseProvider = DoubleCheck.provider(new SwitchingProvider<LocalSentContactDatabase>(singletonCImpl, 47));
      this.provideFolderInteractorProvider = DoubleCheck.provider(new SwitchingProvider<FolderInteractor>(singletonCImpl, 48));
      this.provideLabelsEnvelopeServiceProvider = DoubleCheck.provider(new SwitchingProvider<LabelsService>(singletonCImpl, 51));
      this.provideLabelsRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<UserLabelRepository>(singletonCImpl, 50));
      this.provideLabelsInteractorsModuleProvider = DoubleCheck.provider(new SwitchingProvider<LabelsInteractor>(singletonCImpl, 49));
      this.provideTranslationServiceProvider = DoubleCheck.provider(new SwitchingProvider<TranslationService>(singletonCImpl, 53));
      // TranslationService (53) comes from a factory with no inputs, and TranslationRepository
      // (52) wraps it.
      this.provideTranslationRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<TranslationRepository>(singletonCImpl, 52));
      this.networkMonitorProvider = DoubleCheck.provider(new SwitchingProvider<NetworkMonitor>(singletonCImpl, 54));
      this.providePrefsServiceProvider = DoubleCheck.provider(new SwitchingProvider<PrefsService>(singletonCImpl, 57));
      this.providePrefsRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<PrefsRepository>(singletonCImpl, 56));
      this.providePrefsInteractorsModuleProvider = DoubleCheck.provider(new SwitchingProvider<PrefsInteractor>(singletonCImpl, 55));
      this.provideHttpClientForPurchaseProvider = DoubleCheck.provider(new SwitchingProvider<HttpClient>(singletonCImpl, 61));
      this.providePurchaseServiceProvider = DoubleCheck.provider(new SwitchingProvider<PurchaseService>(singletonCImpl, 60));
      this.providePurchaseServiceRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<PurchaseServiceRepository>(singletonCImpl, 59));
      // PurchaseInteractor (58) chains to PurchaseServiceRepository (59), PurchaseService (60) and
      // the purchase HttpClient (61); no other binding uses that client.
      this.providePurchaseInteractorProvider = DoubleCheck.provider(new SwitchingProvider<PurchaseInteractor>(singletonCImpl, 58));
      this.provideUserDataServiceProvider = DoubleCheck.provider(new SwitchingProvider<UserDataService>(singletonCImpl, 64));
      this.provideUserDataRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<UserDataRepository>(singletonCImpl, 63));
      // UserDataInteractor (62) needs UserDataRepository (63), UserDataService (64) and
      // TokenRefreshCoordinator.
      this.provideUserDataInteractorProvider = DoubleCheck.provider(new SwitchingProvider<UserDataInteractor>(singletonCImpl, 62));
      this.provideThumbResolverProvider = DoubleCheck.provider(new SwitchingProvider<ThumbResolver>(singletonCImpl, 65));
    }

    @Override
    public void injectBaseApplication(BaseApplication baseApplication) {
      // Delegates to the private helper, which sets five fields on the application instance.
      injectBaseApplication2(baseApplication);
    }

    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
      // Returns an empty set, so this graph contributes no value to it.
      return ImmutableSet.<Boolean>of();
    }

    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
      // Each call gives a new ActivityRetainedCBuilder over this root; each retained component
      // built from it has its own lifecycle object.
      return new ActivityRetainedCBuilder(singletonCImpl);
    }

    @Override
    public ServiceComponentBuilder serviceComponentBuilder() {
      // Each call gives a new ServiceCBuilder; the service component built from it sees only this
      // root.
      return new ServiceCBuilder(singletonCImpl);
    }

    private EnvelopeSyncDataWorkerFactory envelopeSyncDataWorkerFactory() {
      // Built anew on each call from five singleton providers; its only caller is the application
      // injection, so one factory is made per injectBaseApplication call.
      return new EnvelopeSyncDataWorkerFactory(provideEnvelopeSyncHelperRepositoryProvider.get(), provideEnvelopeSyncHelperDaoProvider.get(), provideMessageRepositoryProvider.get(), provideEnvelopeInteractorProvider.get(), provideWebDavClientProvider.get());
    }

    private NotificationHelper notificationHelper() {
      // Not cached here: every call asks PushApiModule again, passing the Context, the values of
      // six singleton providers and a fresh PromotionListRepository. AuthenticationViewModel,
      // SettingsViewModel, both messaging services and the application injection each call it.
      return PushApiModule_ProvideNotificationHelperFactory.provideNotificationHelper(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule), provideAccountManagerSingletonProvider.get(), providePushApiServiceProvider.get(), provideEnvelopeInteractorProvider.get(), provideFolderRepositoryProvider.get(), folderUiBridgeProvider.get(), promotionListRepository(), provideBannerInteractorProvider.get());
    }

    private Prefs prefs() {
      // Prefs, like the other Context-only helpers below, comes from a MailAppHiltModule factory
      // on every call, with no caching in this class.
      return MailAppHiltModule_PrefsFactory.prefs(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
    }

    private AuthenticationHelper authenticationHelper() {
      return MailAppHiltModule_AuthenticationHelperFactory.authenticationHelper(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
    }

    private UriDownloader.Factory uriDownloaderFactory() {
      return MailAppHiltModule_UrlDownloaderFactoryFactory.urlDownloaderFactory(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
    }

    private CachedMessageApiService.Factory cachedMessageApiServiceFactory() {
      return MailAppHiltModule_CachedMessageServiceFactoryFactory.cachedMessageServiceFactory(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
    }

    private RXEnvelopeDataSource.Factory rXEnvelopeDataSourceFactory() {
      return MailAppHiltModule_RxenvelopeDataSourceFactoryFactory.rxenvelopeDataSourceFactory(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
    }

    private ServiceBuilder.Factory serviceBuilderFactoryV2() {
      // Used only by UserLabelApiRepositoryImpl (case 40); since that binding is cached, this
      // method runs once per graph.
      return MailAppHiltModule_ServiceBuilderFactoryV2Factory.serviceBuilderFactoryV2(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
    }

    private ContactDataSource.Factory contactDataSourceFactory() {
      return MailAppHiltModule_ContactDataSourceFactory.contactDataSource(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
    }

    private lv.inbox.mailapp.rest.retrofit.ServiceBuilder.AdsFactory adsFactory() {
      // Returns the AdsFactory nested in the mailapp ServiceBuilder, written fully qualified
      // because lv.inbox.v2.rest.ServiceBuilder is the ServiceBuilder imported in this file.
      return MailAppHiltModule_ServiceBuilderAdsFactoryFactory.serviceBuilderAdsFactory(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
    }

    private PromotionListRepository promotionListRepository() {
      // A new repository per call; notificationHelper() is its only user.
      return MailAppHiltModule_PromotionRepositoryFactory.promotionRepository(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
    }

    private LocalSentContactDao localSentContactDao() {
      // The database comes from the singleton provider (id 47) and is made once; the DAO is
      // fetched through the module factory on every call.
      return MailAppHiltModule_LocalSentContactDaoFactory.localSentContactDao(localSentContactDatabaseProvider.get());
    }

    @CanIgnoreReturnValue
    private BaseApplication injectBaseApplication2(BaseApplication instance) {
      // Assignment order: worker factory, login repository, token coordinator, cleanup manager,
      // then notification helper. The worker factory and notification helper are fresh objects;
      // the other three are shared singletons, so the application holds the same instances the
      // view models and network clients use.
      BaseApplication_MembersInjector.injectEnvelopeSyncDataWorkerFactory(instance, envelopeSyncDataWorkerFactory());
      BaseApplication_MembersInjector.injectLoginRepository(instance, provideLoginRepositoryProvider.get());
      BaseApplication_MembersInjector.injectTokenRefreshCoordinator(instance, tokenRefreshCoordinatorProvider.get());
      BaseApplication_MembersInjector.injectDatabaseCleanupManager(instance, databaseCleanupManagerProvider.get());
      BaseApplication_MembersInjector.injectNotificationHelper(instance, notificationHelper());
      return instance;
    }

    @Override
    public AppConf appConf() {
      // Public accessor, also used inside this graph by fragment, service, view model and label
      // repository wiring; each call invokes the module factory.
      return MailAppHiltModule_AppConfFactory.appConf(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
    }

    @Override
    public lv.inbox.mailapp.rest.retrofit.ServiceBuilder.Factory serviceBuilderFactory() {
      return MailAppHiltModule_ServiceBuilderFactoryFactory.serviceBuilderFactory(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
    }

    @Override
    public AccountManager accountManager() {
      // Returns the Android AccountManager through the module factory on each call;
      // UserLabelApiRepositoryImpl is its only user inside this class.
      return MailAppHiltModule_AccountManagerFactory.accountManager(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
    }

    @Override
    public CaldavFacadeInterface.Factory caldavFacadeFactory() {
      // Used by WelcomeScreenViewModel; each call reaches the module factory.
      return MailAppHiltModule_CaldavFacadeFactory.caldavFacade(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
    }

    @Override
    public LoginRepository loginRepository() {
      // Accessors backed by a provider field expose the cached singleton, so outside code gets the
      // same LoginRepository that the application and TokenRefreshCoordinator hold.
      return provideLoginRepositoryProvider.get();
    }

    @Override
    public TokenRefreshCoordinator tokenRefreshCoordinator() {
      return tokenRefreshCoordinatorProvider.get();
    }

    @Override
    public ContactSyncer.Factory contactSyncerFactory() {
      // Used by ContactManageService injection; each call is a new module call with the Context.
      return MailAppHiltModule_ContactSyncerFactoryV2Factory.contactSyncerFactoryV2(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
    }

    @Override
    public LocalAddressBook.Factory localAddressBookFactory() {
      return MailAppHiltModule_LocalAddressBookFactoryFactory.localAddressBookFactory(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
    }

    @Override
    public ContactObservingImporter contactObservingImporter() {
      return MailAppHiltModule_ContactObservingImporterFactory.contactObservingImporter(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
    }

    @Override
    public AppRatingManager appRatingManager() {
      return provideAppRatingManagerProvider.get();
    }

    @Override
    public EnvelopeDao envelopeDao() {
      // Exposes the EnvelopeDao from the shared EnvelopeDatabase.
      return provideEnvelopeListDaoProvider.get();
    }

    @Override
    public EnvelopeInteractor envelopeInteractor() {
      // Exposes the shared EnvelopeInteractor, the same instance injected into the notification,
      // reply and widget activities.
      return provideEnvelopeInteractorProvider.get();
    }

    /**
     * Builds the singleton bindings for ids 0 to 65. Each case pulls its inputs from the
     * DoubleCheck fields of SingletonCImpl, so dependencies are made on demand and shared; this
     * class caches nothing itself, the DoubleCheck wrapping each instance does.
     */
    public static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final int id;

      public SwitchingProvider(SingletonCImpl singletonCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // lv.inbox.v2.login.LoginRepository 
          return (T) InteractorsModule_ProvideLoginRepositoryFactory.provideLoginRepository(singletonCImpl.provideOauth2ApiServiceProvider.get(), singletonCImpl.provideAccountManagerSingletonProvider.get());

          case 1: // lv.inbox.v2.login.api.Oauth2ApiService 
          // Built with no inputs by the login module.
          return (T) LoginModule_ProvideOauth2ApiServiceFactory.provideOauth2ApiService();

          case 2: // lv.inbox.v2.login.AccountManagerSingleton 
          // The account wrapper comes from the application Context; most network, service and
          // interactor bindings below take it.
          return (T) InteractorsModule_ProvideAccountManagerSingletonFactory.provideAccountManagerSingleton(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 3: // lv.inbox.v2.network.TokenRefreshCoordinator 
          // Built directly with new from the shared account wrapper, LoginRepository and AuthBus,
          // then handed to four HttpClients and several services.
          return (T) new TokenRefreshCoordinator(singletonCImpl.provideAccountManagerSingletonProvider.get(), singletonCImpl.provideLoginRepositoryProvider.get(), singletonCImpl.authBusProvider.get());

          case 4: // lv.inbox.v2.network.AuthBus 
          // AuthBus takes no arguments; being cached, one bus is shared by the coordinator, the
          // four network-module clients and SomeHolderVM.
          return (T) new AuthBus();

          case 5: // lv.inbox.v2.sync.envelopes.EnvelopeSyncHelperRepository 
          return (T) InteractorsModule_ProvideEnvelopeSyncHelperRepositoryFactory.provideEnvelopeSyncHelperRepository(singletonCImpl.provideEnvelopeSyncHelperDaoProvider.get(), singletonCImpl.provideEnvelopeServiceProvider.get());

          case 6: // lv.inbox.v2.sync.envelopes.EnvelopSyncHelperDao 
          return (T) DatabaseModule_ProvideEnvelopeSyncHelperDaoFactory.provideEnvelopeSyncHelperDao(singletonCImpl.provideSyncHelperDatabaseProvider.get());

          case 7: // lv.inbox.v2.messagelist.datasource.local.EnvelopSyncHelperDatabase 
          return (T) DatabaseModule_ProvideSyncHelperDatabaseFactory.provideSyncHelperDatabase(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 8: // lv.inbox.v2.messagelist.datasource.server.EnvelopeService 
          // EnvelopeService receives both the main HttpClient and a KtorClientFactory, besides the
          // account wrapper and TokenRefreshCoordinator.
          return (T) ServerModule_ProvideEnvelopeServiceFactory.provideEnvelopeService(singletonCImpl.provideHttpclientProvider.get(), singletonCImpl.provideAccountManagerSingletonProvider.get(), singletonCImpl.provideKtorClientFactoryProvider.get(), singletonCImpl.tokenRefreshCoordinatorProvider.get());

          case 9: // io.ktor.client.HttpClient 
          // The main client: NetworkModule gets the account wrapper, the AuthBus and the
          // TokenRefreshCoordinator. Ids 13, 38 and 61 build their clients from the same four
          // inputs through other NetworkModule methods.
          return (T) NetworkModule_ProvideHttpclientFactory.provideHttpclient(singletonCImpl.networkModule, singletonCImpl.provideAccountManagerSingletonProvider.get(), singletonCImpl.authBusProvider.get(), singletonCImpl.tokenRefreshCoordinatorProvider.get());

          case 10: // lv.inbox.v2.network.KtorClientFactory 
          return (T) NetworkModule_ProvideKtorClientFactoryFactory.provideKtorClientFactory(singletonCImpl.networkModule, singletonCImpl.provideAccountManagerSingletonProvider.get());

          case 11: // lv.inbox.v2.message.datasource.local.MessageRepository 
          // MessageRepository joins the remote MessageService with the application Context and
          // DAOs from two databases: OutboxDao from EnvelopeDatabase and FolderDao from
          // FolderDatabase.
          return (T) MessageModule_ProvideMessageRepositoryFactory.provideMessageRepository(singletonCImpl.provideMessageServiceProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideOutboxDaoProvider.get(), singletonCImpl.provideFolderDaoProvider.get());

          case 12: // lv.inbox.v2.message.datasource.server.MessageService 
          // MessageService takes two clients, the main one (9) and the multipart one (13).
          return (T) MessageModule_ProvideMessageServiceFactory.provideMessageService(singletonCImpl.provideHttpclientProvider.get(), singletonCImpl.provideHttpClientWithMultiPartProvider.get(), singletonCImpl.provideAccountManagerSingletonProvider.get());

          case 13: // io.ktor.client.HttpClient 
          return (T) NetworkModule_ProvideHttpClientWithMultiPartFactory.provideHttpClientWithMultiPart(singletonCImpl.networkModule, singletonCImpl.provideAccountManagerSingletonProvider.get(), singletonCImpl.authBusProvider.get(), singletonCImpl.tokenRefreshCoordinatorProvider.get());

          case 14: // lv.inbox.v2.outbox.data.OutboxDao 
          return (T) DatabaseModule_ProvideOutboxDaoFactory.provideOutboxDao(singletonCImpl.provideDatabaseProvider.get());

          case 15: // lv.inbox.v2.messagelist.datasource.local.EnvelopeDatabase 
          return (T) DatabaseModule_ProvideDatabaseFactory.provideDatabase(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 16: // lv.inbox.v2.folderlist.datasource.local.FolderDao 
          return (T) FolderDatabaseModule_ProvideFolderDaoFactory.provideFolderDao(singletonCImpl.provideFolderDatabaseProvider.get());

          case 17: // lv.inbox.v2.folderlist.datasource.local.FolderDatabase 
          return (T) FolderDatabaseModule_ProvideFolderDatabaseFactory.provideFolderDatabase(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 18: // lv.inbox.v2.messagelist.EnvelopeInteractor 
          return (T) InteractorsModule_ProvideEnvelopeInteractorFactory.provideEnvelopeInteractor(singletonCImpl.provideEnvelopeRepositoryProvider.get(), singletonCImpl.provideAccountManagerSingletonProvider.get(), singletonCImpl.provideEnvelopeSyncHelperRepositoryProvider.get());

          case 19: // lv.inbox.v2.messagelist.datasource.local.EnvelopeRepository 
          return (T) InteractorsModule_ProvideEnvelopeRepositoryFactory.provideEnvelopeRepository(singletonCImpl.provideEnvelopeListDaoProvider.get(), singletonCImpl.provideOutboxDaoProvider.get(), singletonCImpl.provideEnvelopeServiceProvider.get(), singletonCImpl.provideMsgUIDSetDaoProvider.get(), singletonCImpl.provideFolderStateDaoProvider.get(), singletonCImpl.provideEnvelopeSyncHelperDaoProvider.get());

          case 20: // lv.inbox.v2.messagelist.datasource.local.EnvelopeDao 
          return (T) DatabaseModule_ProvideEnvelopeListDaoFactory.provideEnvelopeListDao(singletonCImpl.provideDatabaseProvider.get());

          case 21: // lv.inbox.v2.messagelist.datasource.local.MsgUIDSetDao 
          return (T) DatabaseModule_ProvideMsgUIDSetDaoFactory.provideMsgUIDSetDao(singletonCImpl.provideDatabaseProvider.get());

          case 22: // lv.inbox.v2.messagelist.datasource.local.FolderStateDao 
          return (T) DatabaseModule_ProvideFolderStateDaoFactory.provideFolderStateDao(singletonCImpl.provideDatabaseProvider.get());

          case 23: // lv.inbox.v2.webdav.network.WebDavClient 
          // Java evaluates these arguments left to right, so on the very first call the HttpClient
          // (24) is created first, then FileStorage (25), then WebDavAuth (26).
          return (T) WebDavModule_ProvideWebDavClientFactory.provideWebDavClient(singletonCImpl.provideWebDavHttpClientProvider.get(), singletonCImpl.provideFileStorageProvider.get(), singletonCImpl.provideWebDavAuthProvider.get());

          case 24: // io.ktor.client.HttpClient 
          // Unlike the network-module clients, this one takes no account wrapper, AuthBus or
          // coordinator.
          return (T) WebDavModule_ProvideWebDavHttpClientFactory.provideWebDavHttpClient();

          case 25: // lv.inbox.v2.webdav.storage.FileStorage 
          return (T) WebDavModule_ProvideFileStorageFactory.provideFileStorage(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 26: // lv.inbox.v2.webdav.auth.WebDavAuth 
          return (T) WebDavModule_ProvideWebDavAuthFactory.provideWebDavAuth();

          case 27: // lv.inbox.v2.login.DatabaseCleanupManager 
          // Eight DAOs in argument order: envelope, folder, labels, sync helper, UID set, folder
          // state, outbox and promotion list.
          return (T) new DatabaseCleanupManager(singletonCImpl.provideEnvelopeListDaoProvider.get(), singletonCImpl.provideFolderDaoProvider.get(), singletonCImpl.provideLabelsDaoProvider.get(), singletonCImpl.provideEnvelopeSyncHelperDaoProvider.get(), singletonCImpl.provideMsgUIDSetDaoProvider.get(), singletonCImpl.provideFolderStateDaoProvider.get(), singletonCImpl.provideOutboxDaoProvider.get(), singletonCImpl.providePromotionListDaoProvider.get());

          case 28: // lv.inbox.v2.labels.data.local.UserLabelsDao 
          return (T) LabelDatabaseModule_ProvideLabelsDaoFactory.provideLabelsDao(singletonCImpl.provideLabelsDatabaseProvider.get());

          case 29: // lv.inbox.v2.labels.data.local.UserLabelDatabase 
          return (T) LabelDatabaseModule_ProvideLabelsDatabaseFactory.provideLabelsDatabase(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 30: // lv.inbox.v2.promotion.data.PromotionListDao 
          return (T) DatabaseModule_ProvidePromotionListDaoFactory.providePromotionListDao(singletonCImpl.provideDatabaseProvider.get());

          case 31: // lv.inbox.v2.push.api.PushApiService 
          return (T) PushApiModule_ProvidePushApiServiceFactory.providePushApiService(singletonCImpl.provideHttpclientProvider.get(), singletonCImpl.provideAccountManagerSingletonProvider.get());

          case 32: // lv.inbox.v2.folderlist.datasource.local.FolderRepository 
          // FolderRepository reads FolderDao, FolderService (33) and OutboxDao, so its folder and
          // outbox data come from two separate databases.
          return (T) FolderInteractorModule_ProvideFolderRepositoryFactory.provideFolderRepository(singletonCImpl.provideFolderDaoProvider.get(), singletonCImpl.provideFolderServiceProvider.get(), singletonCImpl.provideOutboxDaoProvider.get());

          case 33: // lv.inbox.v2.folderlist.datasource.server.FolderService 
          return (T) FolderServerModule_ProvideFolderServiceFactory.provideFolderService(singletonCImpl.provideAccountManagerSingletonProvider.get(), singletonCImpl.provideHttpclientProvider.get(), singletonCImpl.provideKtorClientFactoryProvider.get(), singletonCImpl.tokenRefreshCoordinatorProvider.get());

          case 34: // lv.inbox.v2.folderlist.data.FolderUiBridge 
          // Plain new with no inputs; as a singleton, the same FolderUiBridge is shared by
          // FolderViewModel, ComposeViewModel and notificationHelper().
          return (T) new FolderUiBridge();

          case 35: // lv.inbox.v2.messagelist.banner.BannerInteractor 
          return (T) BannerModule_ProvideBannerInteractorFactory.provideBannerInteractor(singletonCImpl.provideBannerRepositoryProvider.get(), singletonCImpl.provideAccountManagerSingletonProvider.get());

          case 36: // lv.inbox.v2.messagelist.banner.BannerRepository 
          // BannerRepository uses PromotionListDao (30) from EnvelopeDatabase alongside
          // BannerService.
          return (T) BannerModule_ProvideBannerRepositoryFactory.provideBannerRepository(singletonCImpl.provideBannerServiceProvider.get(), singletonCImpl.providePromotionListDaoProvider.get());

          case 37: // lv.inbox.v2.messagelist.banner.BannerService 
          // BannerService takes both the main client and the cached-response client (38).
          return (T) BannerModule_ProvideBannerServiceFactory.provideBannerService(singletonCImpl.provideHttpclientProvider.get(), singletonCImpl.provideHttpClientWithCacheProvider.get());

          case 38: // io.ktor.client.HttpClient 
          return (T) NetworkModule_ProvideHttpClientWithCacheFactory.provideHttpClientWithCache(singletonCImpl.networkModule, singletonCImpl.provideAccountManagerSingletonProvider.get(), singletonCImpl.authBusProvider.get(), singletonCImpl.tokenRefreshCoordinatorProvider.get());

          case 39: // lv.inbox.v2.rating.AppRatingManager 
          return (T) AppRatingModule_ProvideAppRatingManagerFactory.provideAppRatingManager(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 40: // lv.inbox.v2.labels.api.UserLabelApiRepositoryImpl 
          // Built with new from three unscoped calls; DoubleCheck makes those calls happen once
          // per graph.
          return (T) new UserLabelApiRepositoryImpl(singletonCImpl.serviceBuilderFactoryV2(), singletonCImpl.appConf(), singletonCImpl.accountManager());

          case 41: // lv.inbox.v2.deleteaccount.AccountDeleteInteractor 
          return (T) AccountDeleteModule_ProvideAccountDeleteInteractorFactory.provideAccountDeleteInteractor(singletonCImpl.provideAccountDeleteServiceProvider.get());

          case 42: // lv.inbox.v2.deleteaccount.AccountDeleteService 
          return (T) AccountDeleteModule_ProvideAccountDeleteServiceFactory.provideAccountDeleteService(singletonCImpl.provideHttpclientProvider.get(), singletonCImpl.provideAccountManagerSingletonProvider.get());

          case 43: // lv.inbox.v2.message.MessageInteractor 
          return (T) MessageModule_ProvideMessageInteractorFactory.provideMessageInteractor(singletonCImpl.provideMessageRepositoryProvider.get(), singletonCImpl.provideAccountManagerSingletonProvider.get());

          case 44: // lv.inbox.v2.login.AuthenticationInteractor 
          return (T) InteractorsModule_ProvideAuthenticationInteractorFactory.provideAuthenticationInteractor(singletonCImpl.provideLoginRepositoryProvider.get());

          case 45: // lv.inbox.v2.compose.api.AliasSignatureService 
          return (T) AliasSignatureModule_ProvideAliasSignatureServiceFactory.provideAliasSignatureService(singletonCImpl.provideHttpclientProvider.get(), singletonCImpl.provideAccountManagerSingletonProvider.get());

          case 46: // lv.inbox.v2.settings.SettingsDataStore 
          // SettingsDataStore comes from the Context and is shared by ComposeViewModel and
          // SettingsViewModel.
          return (T) MailAppHiltModule_ProvideSettingsDataStoreFactory.provideSettingsDataStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 47: // lv.inbox.v2.sync.contacts.data.LocalSentContactDatabase 
          return (T) MailAppHiltModule_LocalSentContactDatabaseFactory.localSentContactDatabase(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 48: // lv.inbox.v2.folderlist.data.FolderInteractor 
          return (T) FolderInteractorModule_ProvideFolderInteractorFactory.provideFolderInteractor(singletonCImpl.provideFolderRepositoryProvider.get(), singletonCImpl.provideAccountManagerSingletonProvider.get());

          case 49: // lv.inbox.v2.labels.data.server.LabelsInteractor 
          return (T) LabelsInteractorsModule_ProvideLabelsInteractorsModuleFactory.provideLabelsInteractorsModule(singletonCImpl.provideLabelsRepositoryProvider.get());

          case 50: // lv.inbox.v2.labels.data.local.UserLabelRepository 
          // UserLabelRepository joins the labels DAO from UserLabelDatabase with LabelsService
          // (51).
          return (T) LabelsInteractorsModule_ProvideLabelsRepositoryFactory.provideLabelsRepository(singletonCImpl.provideLabelsDaoProvider.get(), singletonCImpl.provideLabelsEnvelopeServiceProvider.get());

          case 51: // lv.inbox.v2.labels.data.server.LabelsService 
          // The module method is named provideEnvelopeService but yields the LabelsService type
          // declared on provideLabelsEnvelopeServiceProvider.
          return (T) LabelDatabaseModule_ProvideEnvelopeServiceFactory.provideEnvelopeService(singletonCImpl.provideHttpclientProvider.get(), singletonCImpl.provideAccountManagerSingletonProvider.get());

          case 52: // lv.inbox.v2.message.translation.TranslationRepository 
          return (T) MessageModule_ProvideTranslationRepositoryFactory.provideTranslationRepository(singletonCImpl.provideTranslationServiceProvider.get());

          case 53: // lv.inbox.v2.message.translation.TranslationService 
          return (T) MessageModule_ProvideTranslationServiceFactory.provideTranslationService();

          case 54: // lv.inbox.v2.network.NetworkMonitor 
          // Created with the Context and cached, so one monitor exists per graph.
          return (T) new NetworkMonitor(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 55: // lv.inbox.v2.prefs.PrefsInteractor 
          return (T) PrefsInteractorModule_ProvidePrefsInteractorsModuleFactory.providePrefsInteractorsModule(singletonCImpl.providePrefsRepositoryProvider.get());

          case 56: // lv.inbox.v2.prefs.data.local.PrefsRepository 
          return (T) PrefsInteractorModule_ProvidePrefsRepositoryFactory.providePrefsRepository(singletonCImpl.providePrefsServiceProvider.get());

          case 57: // lv.inbox.v2.prefs.data.server.PrefsService 
          // PrefsService needs the account wrapper and KtorClientFactory but no HttpClient.
          return (T) PrefsInteractorModule_ProvidePrefsServiceFactory.providePrefsService(singletonCImpl.provideAccountManagerSingletonProvider.get(), singletonCImpl.provideKtorClientFactoryProvider.get());

          case 58: // lv.inbox.v2.subscription.PurchaseInteractor 
          return (T) PurchaseModule_ProvidePurchaseInteractorFactory.providePurchaseInteractor(singletonCImpl.providePurchaseServiceRepositoryProvider.get());

          case 59: // lv.inbox.v2.subscription.service.PurchaseServiceRepository 
          return (T) PurchaseModule_ProvidePurchaseServiceRepositoryFactory.providePurchaseServiceRepository(singletonCImpl.providePurchaseServiceProvider.get());

          case 60: // lv.inbox.v2.subscription.service.PurchaseService 
          return (T) PurchaseModule_ProvidePurchaseServiceFactory.providePurchaseService(singletonCImpl.provideHttpClientForPurchaseProvider.get(), singletonCImpl.provideAccountManagerSingletonProvider.get());

          case 61: // io.ktor.client.HttpClient 
          // The purchase client uses the same four inputs as the main client, through a separate
          // NetworkModule method.
          return (T) NetworkModule_ProvideHttpClientForPurchaseFactory.provideHttpClientForPurchase(singletonCImpl.networkModule, singletonCImpl.provideAccountManagerSingletonProvider.get(), singletonCImpl.authBusProvider.get(), singletonCImpl.tokenRefreshCoordinatorProvider.get());

          case 62: // lv.inbox.v2.userdata.data.UserDataInteractor 
          // UserDataInteractor takes TokenRefreshCoordinator directly, besides the account wrapper
          // and its repository.
          return (T) UserDataModule_ProvideUserDataInteractorFactory.provideUserDataInteractor(singletonCImpl.provideAccountManagerSingletonProvider.get(), singletonCImpl.provideUserDataRepositoryProvider.get(), singletonCImpl.tokenRefreshCoordinatorProvider.get());

          case 63: // lv.inbox.v2.userdata.data.UserDataRepository 
          return (T) UserDataModule_ProvideUserDataRepositoryFactory.provideUserDataRepository(singletonCImpl.provideUserDataServiceProvider.get());

          case 64: // lv.inbox.v2.userdata.UserDataService 
          return (T) UserDataModule_ProvideUserDataServiceFactory.provideUserDataService(singletonCImpl.provideHttpclientProvider.get(), singletonCImpl.provideAccountManagerSingletonProvider.get(), singletonCImpl.provideKtorClientFactoryProvider.get());

          case 65: // lv.inbox.v2.webdav.data.ThumbResolver 
          // ThumbResolver shares the WebDavAuth singleton (26) with WebDavClient.
          return (T) WebDavModule_ProvideThumbResolverFactory.provideThumbResolver(singletonCImpl.provideWebDavAuthProvider.get());

          // Reached only by an id outside 0 to 65; initialize() uses none.
          default: throw new AssertionError(id);
        }
      }
    }
  }
}
