/*
 * Fills the three injected fields of an InboxFragment from providers. The constructor or create
 * stores one provider per field. injectMembers then asks each provider for a value and passes it
 * to a static setter that writes the protected field directly, in the order prefs, app settings
 * and authentication helper. The static setters can also be called alone to set a single field.
 */
package lv.inbox.mailapp.widget;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

import lv.inbox.auth.AuthenticationHelper;
import lv.inbox.mailapp.util.AppConf;
import lv.inbox.mailapp.util.Prefs;

@QualifierMetadata
@DaggerGenerated
public final class InboxFragment_MembersInjector implements MembersInjector<InboxFragment> {
  /**
   * Read only inside injectMembers, once per injection.
   */
  private final Provider<Prefs> prefsProvider;

  private final Provider<AppConf> appConfProvider;

  private final Provider<AuthenticationHelper> authenticationHelperProvider;

  public InboxFragment_MembersInjector(Provider<Prefs> prefsProvider, Provider<AppConf> appConfProvider, Provider<AuthenticationHelper> authenticationHelperProvider) {
    this.prefsProvider = prefsProvider;
    this.appConfProvider = appConfProvider;
    this.authenticationHelperProvider = authenticationHelperProvider;
  }

  public static MembersInjector<InboxFragment> create(Provider<Prefs> prefsProvider, Provider<AppConf> appConfProvider, Provider<AuthenticationHelper> authenticationHelperProvider) {
    return new InboxFragment_MembersInjector(prefsProvider, appConfProvider, authenticationHelperProvider);
  }

  /**
   * Every call pulls a new value from each provider, so whether fragments share one instance
   * depends on how the providers are scoped, not on this class.
   */
  @Override
  public void injectMembers(InboxFragment instance) {
    injectPrefs(instance, prefsProvider.get());
    injectAppConf(instance, appConfProvider.get());
    injectAuthenticationHelper(instance, authenticationHelperProvider.get());
  }

  /**
   * The annotation names the exact field this setter writes. The plain assignment compiles because
   * the field is protected and this class sits in the same package as InboxFragment.
   */
  @InjectedFieldSignature("lv.inbox.mailapp.widget.InboxFragment.prefs")
  public static void injectPrefs(InboxFragment instance, Prefs prefs) {
    instance.prefs = prefs;
  }

  @InjectedFieldSignature("lv.inbox.mailapp.widget.InboxFragment.appConf")
  public static void injectAppConf(InboxFragment instance, AppConf appConf) {
    instance.appConf = appConf;
  }

  @InjectedFieldSignature("lv.inbox.mailapp.widget.InboxFragment.authenticationHelper")
  public static void injectAuthenticationHelper(InboxFragment instance, AuthenticationHelper authenticationHelper) {
    instance.authenticationHelper = authenticationHelper;
  }
}
