/*
 * Sets the prefs field of a FolderSettingsActivity from a Prefs provider. injectMembers pulls one
 * value from the provider on each call and hands it to the static injectPrefs, which writes the
 * field directly, so that field must be reachable from this package.
 */
package lv.inbox.v2.folders.settings;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

import lv.inbox.mailapp.util.Prefs;

@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class FolderSettingsActivity_MembersInjector implements MembersInjector<FolderSettingsActivity> {
  private final Provider<Prefs> prefsProvider;

  public FolderSettingsActivity_MembersInjector(Provider<Prefs> prefsProvider) {
    this.prefsProvider = prefsProvider;
  }

  public static MembersInjector<FolderSettingsActivity> create(Provider<Prefs> prefsProvider) {
    return new FolderSettingsActivity_MembersInjector(prefsProvider);
  }

  @Override
  public void injectMembers(FolderSettingsActivity instance) {
    // get() runs on every injection, so whether separate activities share one Prefs depends only
    // on the provider's own scope.
    injectPrefs(instance, prefsProvider.get());
  }

  @InjectedFieldSignature("lv.inbox.v2.folders.settings.FolderSettingsActivity.prefs")
  public static void injectPrefs(FolderSettingsActivity instance, Prefs prefs) {
    instance.prefs = prefs;
  }
}
