/*
 * Supplies Oauth2ApiServiceImpl objects through Dagger's Factory interface. create() hands out one
 * shared factory, and both get() and newInstance() call the no-argument constructor, so every call
 * returns a fresh service.
 */
package lv.inbox.v2.login.api;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata
public final class Oauth2ApiServiceImpl_Factory implements Factory<Oauth2ApiServiceImpl> {
  @Override
  public Oauth2ApiServiceImpl get() {
    return newInstance();
  }

  public static Oauth2ApiServiceImpl_Factory create() {
    // Every call returns the same factory. The JVM initialises the nested holder only on first
    // access, so the factory is built lazily and without locking.
    return InstanceHolder.INSTANCE;
  }

  public static Oauth2ApiServiceImpl newInstance() {
    return new Oauth2ApiServiceImpl();
  }

  public static final class InstanceHolder {
    private static final Oauth2ApiServiceImpl_Factory INSTANCE = new Oauth2ApiServiceImpl_Factory();

    private InstanceHolder() {
    }
  }
}
