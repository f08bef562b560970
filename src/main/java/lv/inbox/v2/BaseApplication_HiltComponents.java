/*
 * Declares the Hilt component tree for the application as abstract Dagger components and
 * subcomponents, from which Dagger supplies the concrete graph. SingletonC is the root, and its
 * builder modules attach ActivityRetainedC and ServiceC beneath it. ActivityRetainedC holds
 * ActivityC and ViewModelC, ActivityC holds FragmentC and ViewC, and FragmentC holds
 * ViewWithFragmentC. A child component can use every binding of its ancestors, so a dependency
 * from a singleton module is visible all the way down, but never the other way up. ViewModels are
 * wired at two levels: KeyModule entries in ActivityRetainedC register which classes exist, and
 * BindsModule entries in ViewModelC supply how to build them.
 */
package lv.inbox.v2;

import androidx.hilt.work.HiltWrapper_WorkerFactoryModule;

import dagger.Binds;
import dagger.Component;
import dagger.Module;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_SavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.android.scopes.ActivityRetainedScoped;
import dagger.hilt.android.scopes.ActivityScoped;
import dagger.hilt.android.scopes.FragmentScoped;
import dagger.hilt.android.scopes.ServiceScoped;
import dagger.hilt.android.scopes.ViewModelScoped;
import dagger.hilt.android.scopes.ViewScoped;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;
import dagger.hilt.migration.DisableInstallInCheck;

import java.util.Map;

import javax.inject.Singleton;

import lv.inbox.mailapp.activity.message.MessageFragment_GeneratedInjector;
import lv.inbox.mailapp.activity.settings.ContactManageService_GeneratedInjector;
import lv.inbox.mailapp.sync.AppCalendarEntryPoint;
import lv.inbox.mailapp.sync.AppContactsEntryPoint;
import lv.inbox.mailapp.sync.ContactsSyncAdapterService_GeneratedInjector;
import lv.inbox.v2.banner.FullBannerViewModel_HiltModules;
import lv.inbox.v2.compose.data.ComposeViewModel_HiltModules;
import lv.inbox.v2.compose.data.VoiceRecorderViewModel_HiltModules;
import lv.inbox.v2.compose.di.AliasSignatureModule;
import lv.inbox.v2.deleteaccount.AccountDeleteModelView_HiltModules;
import lv.inbox.v2.deleteaccount.model.AccountDeleteModule;
import lv.inbox.v2.feedback.AttachmentViewModel_HiltModules;
import lv.inbox.v2.folderlist.data.FolderViewModel_HiltModules;
import lv.inbox.v2.folderlist.di.FolderDatabaseModule;
import lv.inbox.v2.folderlist.di.FolderInteractorModule;
import lv.inbox.v2.folderlist.di.FolderServerModule;
import lv.inbox.v2.labels.data.UserLabelViewModel_HiltModules;
import lv.inbox.v2.labels.data.server.LabelsViewModel_HiltModules;
import lv.inbox.v2.labels.di.LabelDatabaseModule;
import lv.inbox.v2.labels.di.LabelsInteractorsModule;
import lv.inbox.v2.login.AuthenticationViewModel_HiltModules;
import lv.inbox.v2.login.di.LoginModule;
import lv.inbox.v2.message.data.MessageViewModel_HiltModules;
import lv.inbox.v2.message.di.MessageModule;
import lv.inbox.v2.messagelist.banner.MessageListBannerViewModel_HiltModules;
import lv.inbox.v2.messagelist.banner.di.BannerModule;
import lv.inbox.v2.messagelist.data.EnvelopeListViewModel_HiltModules;
import lv.inbox.v2.messagelist.di.AppModule;
import lv.inbox.v2.messagelist.di.DatabaseModule;
import lv.inbox.v2.messagelist.di.InteractorsModule;
import lv.inbox.v2.messagelist.di.ServerModule;
import lv.inbox.v2.network.NetworkViewModel_HiltModules;
import lv.inbox.v2.network.SomeHolderVM_HiltModules;
import lv.inbox.v2.network.di.NetworkModule;
import lv.inbox.v2.prefs.PrefsViewModel_HiltModules;
import lv.inbox.v2.prefs.di.PrefsInteractorModule;
import lv.inbox.v2.push.MyFirebaseMessagingService_GeneratedInjector;
import lv.inbox.v2.push.MyHmsMessageService_GeneratedInjector;
import lv.inbox.v2.push.NotificationActionActivity_GeneratedInjector;
import lv.inbox.v2.push.PushOpenViewModel_HiltModules;
import lv.inbox.v2.push.ReplyActionActivity_GeneratedInjector;
import lv.inbox.v2.push.di.PushApiModule;
import lv.inbox.v2.rating.di.AppRatingEntryPoint;
import lv.inbox.v2.rating.di.AppRatingModule;
import lv.inbox.v2.settings.SettingsViewModel_HiltModules;
import lv.inbox.v2.subscription.PurchaseViewModel_HiltModules;
import lv.inbox.v2.subscription.di.PurchaseModule;
import lv.inbox.v2.userdata.data.UserDataViewModel_HiltModules;
import lv.inbox.v2.userdata.di.UserDataModule;
import lv.inbox.v2.webdav.WebDavModule;
import lv.inbox.v2.webdav.viewmodel.WebDavViewModel_HiltModules;
import lv.inbox.v2.welcome.data.WelcomeScreenViewModel_HiltModules;
import lv.inbox.v2.widget.WidgetConfigurationActivity_GeneratedInjector;
import lv.inbox.v2.widget.WidgetEntryPoint;
import lv.inbox.v2.worker.module.WorkerModule;

public final class BaseApplication_HiltComponents {
  /**
   * Only a holder for the nested component types, so it is never instantiated.
   */
  private BaseApplication_HiltComponents() {
  }

  @Module(
      subcomponents = BaseApplication_HiltComponents.ActivityRetainedC.class
  )
  @DisableInstallInCheck
  public interface ActivityRetainedCBuilderModule {
    /**
     * Lets Hilt's component managers request the abstract builder type without knowing this
     * application's concrete subcomponent class.
     */
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  /**
   * Installed in SingletonC, it makes ServiceC's builder injectable as ServiceComponentBuilder;
   * ServiceComponentManager reaches it through the ServiceComponentBuilderEntryPoint that
   * SingletonC implements.
   */
  @Module(
      subcomponents = BaseApplication_HiltComponents.ServiceC.class
  )
  @DisableInstallInCheck
  public interface ServiceCBuilderModule {
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }

  /**
   * Installed in ActivityRetainedC rather than ActivityC, so every ViewModelC is a child of the
   * retained component, not of one activity instance.
   */
  @Module(
      subcomponents = BaseApplication_HiltComponents.ViewModelC.class
  )
  @DisableInstallInCheck
  public interface ViewModelCBuilderModule {
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  /**
   * Installed in ActivityRetainedC, which also implements
   * ActivityComponentManager.ActivityComponentBuilderEntryPoint, the route by which the activity
   * manager obtains this builder.
   */
  @Module(
      subcomponents = BaseApplication_HiltComponents.ActivityC.class
  )
  @DisableInstallInCheck
  public interface ActivityCBuilderModule {
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  /**
   * Installed in FragmentC, which implements the matching
   * ViewWithFragmentComponentBuilderEntryPoint, so views created with a fragment context get a
   * child of that fragment's component.
   */
  @Module(
      subcomponents = BaseApplication_HiltComponents.ViewWithFragmentC.class
  )
  @DisableInstallInCheck
  public interface ViewWithFragmentCBuilderModule {
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  /**
   * Installed in ActivityC; FragmentComponentManager fetches the builder through the
   * FragmentComponentBuilderEntryPoint that ActivityC implements.
   */
  @Module(
      subcomponents = BaseApplication_HiltComponents.FragmentC.class
  )
  @DisableInstallInCheck
  public interface FragmentCBuilderModule {
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  /**
   * Installed in ActivityC alongside the fragment builder; ViewComponentManager fetches it through
   * the ViewComponentBuilderEntryPoint that ActivityC implements.
   */
  @Module(
      subcomponents = BaseApplication_HiltComponents.ViewC.class
  )
  @DisableInstallInCheck
  public interface ViewCBuilderModule {
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  @Component(
      modules = {
          AccountDeleteModule.class,
          AliasSignatureModule.class,
          AppModule.class,
          AppRatingModule.class,
          ApplicationContextModule.class,
          BannerModule.class,
          BaseApplication_HiltComponents.ActivityRetainedCBuilderModule.class,
          BaseApplication_HiltComponents.ServiceCBuilderModule.class,
          DatabaseModule.class,
          FolderDatabaseModule.class,
          FolderInteractorModule.class,
          FolderServerModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          HiltWrapper_WorkerFactoryModule.class,
          InteractorsModule.class,
          LabelDatabaseModule.class,
          LabelsInteractorsModule.class,
          LoginModule.class,
          MailAppHiltModule.class,
          MessageModule.class,
          NetworkModule.class,
          PrefsInteractorModule.class,
          PurchaseModule.class,
          PushApiModule.class,
          ServerModule.class,
          UserDataModule.class,
          WebDavModule.class,
          WorkerModule.class
      }
  )
  @Singleton
  public abstract static class SingletonC implements BaseApplication_GeneratedInjector,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      SingletonComponent,
      GeneratedComponent,
      AppCalendarEntryPoint,
      AppContactsEntryPoint,
      AppRatingEntryPoint,
      WidgetEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint {
  }

  @Subcomponent(
      modules = {
          FragmentCBuilderModule.class,
          ViewCBuilderModule.class,
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class
      }
  )
  @ActivityScoped
  public abstract static class ActivityC implements MainActivity_GeneratedInjector,
      NotificationActionActivity_GeneratedInjector,
      ReplyActionActivity_GeneratedInjector,
      WidgetConfigurationActivity_GeneratedInjector,
      ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      GeneratedComponent,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint {
    // Extends Hilt's generic builder so that ActivityCBuilderModule can bind it; every
    // subcomponent below repeats this shape for its own builder module.
    @Subcomponent.Builder
    public interface Builder extends ActivityComponentBuilder {
    }

    // Returns the key collection assembled from the KeyModule entries of ActivityRetainedC; the
    // ViewModel factory consults it to tell which requested classes are Hilt view models.
    @Override
    @HiltViewModelMap.KeySet
    public abstract Map getViewModelKeys();

    // Available here because ViewModelCBuilderModule is installed in the parent ActivityRetainedC;
    // the factory uses it to create a fresh ViewModelC for each Hilt view model it builds.
    @Override
    public abstract ViewModelComponentBuilder getViewModelComponentBuilder();
  }

  @Subcomponent(
      modules = {
          AccountDeleteModelView_HiltModules.KeyModule.class,
          AttachmentViewModel_HiltModules.KeyModule.class,
          AuthenticationViewModel_HiltModules.KeyModule.class,
          ActivityCBuilderModule.class,
          ViewModelCBuilderModule.class,
          ComposeViewModel_HiltModules.KeyModule.class,
          EnvelopeListViewModel_HiltModules.KeyModule.class,
          FolderViewModel_HiltModules.KeyModule.class,
          FullBannerViewModel_HiltModules.KeyModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          HiltWrapper_SavedStateHandleModule.class,
          LabelsViewModel_HiltModules.KeyModule.class,
          MessageListBannerViewModel_HiltModules.KeyModule.class,
          MessageViewModel_HiltModules.KeyModule.class,
          NetworkViewModel_HiltModules.KeyModule.class,
          PrefsViewModel_HiltModules.KeyModule.class,
          PurchaseViewModel_HiltModules.KeyModule.class,
          PushOpenViewModel_HiltModules.KeyModule.class,
          SettingsViewModel_HiltModules.KeyModule.class,
          SomeHolderVM_HiltModules.KeyModule.class,
          UserDataViewModel_HiltModules.KeyModule.class,
          UserLabelViewModel_HiltModules.KeyModule.class,
          VoiceRecorderViewModel_HiltModules.KeyModule.class,
          WebDavViewModel_HiltModules.KeyModule.class,
          WelcomeScreenViewModel_HiltModules.KeyModule.class
      }
  )
  @ActivityRetainedScoped
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    // Bound to ActivityRetainedComponentBuilder by ActivityRetainedCBuilderModule and fetched
    // through the builder entry point SingletonC implements.
    @Subcomponent.Builder
    public interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  @Subcomponent(
      modules = {
          AccountDeleteModelView_HiltModules.BindsModule.class,
          AttachmentViewModel_HiltModules.BindsModule.class,
          AuthenticationViewModel_HiltModules.BindsModule.class,
          ComposeViewModel_HiltModules.BindsModule.class,
          EnvelopeListViewModel_HiltModules.BindsModule.class,
          FolderViewModel_HiltModules.BindsModule.class,
          FullBannerViewModel_HiltModules.BindsModule.class,
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          LabelsViewModel_HiltModules.BindsModule.class,
          MessageListBannerViewModel_HiltModules.BindsModule.class,
          MessageViewModel_HiltModules.BindsModule.class,
          NetworkViewModel_HiltModules.BindsModule.class,
          PrefsViewModel_HiltModules.BindsModule.class,
          PurchaseViewModel_HiltModules.BindsModule.class,
          PushOpenViewModel_HiltModules.BindsModule.class,
          SettingsViewModel_HiltModules.BindsModule.class,
          SomeHolderVM_HiltModules.BindsModule.class,
          UserDataViewModel_HiltModules.BindsModule.class,
          UserLabelViewModel_HiltModules.BindsModule.class,
          VoiceRecorderViewModel_HiltModules.BindsModule.class,
          WebDavViewModel_HiltModules.BindsModule.class,
          WelcomeScreenViewModel_HiltModules.BindsModule.class
      }
  )
  @ViewModelScoped
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint,
      GeneratedComponent {
    // Requested by the factory through ActivityC.getViewModelComponentBuilder.
    @Subcomponent.Builder
    public interface Builder extends ViewModelComponentBuilder {
    }
  }

  @Subcomponent(
      modules = ViewWithFragmentCBuilderModule.class
  )
  @FragmentScoped
  public abstract static class FragmentC implements MessageFragment_GeneratedInjector,
      FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint,
      GeneratedComponent,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint {
    @Subcomponent.Builder
    public interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * Component for views tied to an activity without a fragment; it installs no modules, so it only
   * inherits bindings from ActivityC and above.
   */
  @Subcomponent
  @ViewScoped
  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
    @Subcomponent.Builder
    public interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * Same scope annotation as ViewC but created under FragmentC, so a view built with a fragment
   * context also sees that fragment's bindings.
   */
  @Subcomponent
  @ViewScoped
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    @Subcomponent.Builder
    public interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  @Subcomponent
  @ServiceScoped
  public abstract static class ServiceC implements ServiceComponent, GeneratedComponent,
      ContactManageService_GeneratedInjector,
      ContactsSyncAdapterService_GeneratedInjector,
      MyFirebaseMessagingService_GeneratedInjector,
      MyHmsMessageService_GeneratedInjector {
    /**
     * Bound to ServiceComponentBuilder by ServiceCBuilderModule.
     */
    @Subcomponent.Builder
    public interface Builder extends ServiceComponentBuilder {
    }
  }
}
