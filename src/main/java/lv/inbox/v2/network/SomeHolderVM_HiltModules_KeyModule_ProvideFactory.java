/*
 * Supplies the constant true that KeyModule puts into the HiltViewModelMap key set under
 * SomeHolderVM, marking that ViewModel as available to the lookup.
 */
package lv.inbox.v2.network;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
@DaggerGenerated
public final class SomeHolderVM_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SomeHolderVM_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SomeHolderVM_HiltModules.KeyModule.provide();
  }

  /**
   * With no dependencies, a single factory instance serves all callers; this holder class creates
   * it lazily on the first create call.
   */
  public static final class InstanceHolder {
    private static final SomeHolderVM_HiltModules_KeyModule_ProvideFactory INSTANCE = new SomeHolderVM_HiltModules_KeyModule_ProvideFactory();

    private InstanceHolder() {
    }
  }
}
