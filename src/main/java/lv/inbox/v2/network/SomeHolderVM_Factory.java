/*
 * Builds SomeHolderVM objects, each given the AuthBus resolved from the stored provider at the
 * moment get is called.
 */
package lv.inbox.v2.network;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class SomeHolderVM_Factory implements Factory<SomeHolderVM> {
  private final Provider<AuthBus> authBusProvider;

  public SomeHolderVM_Factory(Provider<AuthBus> authBusProvider) {
    this.authBusProvider = authBusProvider;
  }

  @Override
  public SomeHolderVM get() {
    // No scope is recorded for this factory, so each get returns a new ViewModel; newInstance lets
    // callers that already hold a bus skip the provider.
    return newInstance(authBusProvider.get());
  }

  public static SomeHolderVM_Factory create(Provider<AuthBus> authBusProvider) {
    return new SomeHolderVM_Factory(authBusProvider);
  }

  public static SomeHolderVM newInstance(AuthBus authBus) {
    return new SomeHolderVM(authBus);
  }
}
