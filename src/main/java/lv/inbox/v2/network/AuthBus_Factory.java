/*
 * Creates AuthBus instances, which need no dependencies, so one shared factory object serves every
 * caller.
 */
package lv.inbox.v2.network;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class AuthBus_Factory implements Factory<AuthBus> {
  @Override
  public AuthBus get() {
    return newInstance();
  }

  public static AuthBus_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static AuthBus newInstance() {
    return new AuthBus();
  }

  /**
   * The holder class is initialised only when create first reads INSTANCE, giving lazy,
   * thread-safe creation of that single factory.
   */
  public static final class InstanceHolder {
    private static final AuthBus_Factory INSTANCE = new AuthBus_Factory();

    private InstanceHolder() {
    }
  }
}
