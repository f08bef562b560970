/*
 * Supplies an OkHttpClient from the module's argument-free okHttpClient method, with one shared
 * factory object returned by create().
 */
package lv.inbox.v2;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import okhttp3.OkHttpClient;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class MailAppHiltModule_OkHttpClientFactory implements Factory<OkHttpClient> {
  /**
   * Each call goes to the module again and keeps nothing, so sharing one client across callers
   * depends on the module or on whoever holds this factory.
   */
  @Override
  public OkHttpClient get() {
    return okHttpClient();
  }

  public static MailAppHiltModule_OkHttpClientFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static OkHttpClient okHttpClient() {
    return Preconditions.checkNotNullFromProvides(MailAppHiltModule.INSTANCE.okHttpClient());
  }

  public static final class InstanceHolder {
    private static final MailAppHiltModule_OkHttpClientFactory INSTANCE = new MailAppHiltModule_OkHttpClientFactory();

    private InstanceHolder() {}
  }
}
