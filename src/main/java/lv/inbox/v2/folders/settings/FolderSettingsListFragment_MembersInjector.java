/*
 * Sets the application field of a FolderSettingsListFragment. injectMembers takes one Application
 * from the provider and passes it to the static injectApplication, which assigns the field
 * directly. create just wraps the provider in a new injector.
 */
package lv.inbox.v2.folders.settings;

import android.app.Application;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class FolderSettingsListFragment_MembersInjector implements MembersInjector<FolderSettingsListFragment> {
  private final Provider<Application> applicationProvider;

  public FolderSettingsListFragment_MembersInjector(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  public static MembersInjector<FolderSettingsListFragment> create(
      Provider<Application> applicationProvider) {
    return new FolderSettingsListFragment_MembersInjector(applicationProvider);
  }

  @Override
  public void injectMembers(FolderSettingsListFragment instance) {
    // The provider is queried on each injection rather than once at construction, so the injector
    // itself never holds an Application.
    injectApplication(instance, applicationProvider.get());
  }

  @InjectedFieldSignature("lv.inbox.v2.folders.settings.FolderSettingsListFragment.application")
  public static void injectApplication(FolderSettingsListFragment instance,
      Application application) {
    instance.application = application;
  }
}
