/*
 * Serves KeyModule.provide() as a Factory of Boolean for EnvelopeListViewModel's key-set entry:
 * create() returns the one instance kept in InstanceHolder, and get() boxes the constant from the
 * static provide().
 */
package lv.inbox.v2.messagelist.data;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
@DaggerGenerated
public final class EnvelopeListViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static EnvelopeListViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return EnvelopeListViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The nested holder delays creating the shared factory until create() first runs.
   */
  public static final class InstanceHolder {
    private static final EnvelopeListViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new EnvelopeListViewModel_HiltModules_KeyModule_ProvideFactory();

    private InstanceHolder() {
    }
  }
}
