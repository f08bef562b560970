/*
 * Supplies the singleton-scoped WebDavAuth, which needs no inputs. The factory keeps no state, so
 * create hands the same shared instance to every caller.
 */
package lv.inbox.v2.webdav;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import lv.inbox.v2.webdav.auth.WebDavAuth;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class WebDavModule_ProvideWebDavAuthFactory implements Factory<WebDavAuth> {
  @Override
  public WebDavAuth get() {
    return provideWebDavAuth();
  }

  public static WebDavModule_ProvideWebDavAuthFactory create() {
    // Returns the same object every time. It is built when InstanceHolder is first initialized,
    // which is on the first call here.
    return InstanceHolder.INSTANCE;
  }

  public static WebDavAuth provideWebDavAuth() {
    // Throws a NullPointerException if WebDavModule returns null.
    return Preconditions.checkNotNullFromProvides(WebDavModule.INSTANCE.provideWebDavAuth());
  }

  public static final class InstanceHolder {
    private static final WebDavModule_ProvideWebDavAuthFactory INSTANCE = new WebDavModule_ProvideWebDavAuthFactory();

    private InstanceHolder() {
    }
  }
}
