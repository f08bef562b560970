/*
 * Wraps KeyModule.provide() as a Factory<Boolean> under the HiltViewModelMap.KeySet qualifier.
 * create() hands out one shared, stateless instance held in InstanceHolder. get() boxes the
 * constant that the module returns.
 */
package lv.inbox.v2.prefs;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
@DaggerGenerated
public final class PrefsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PrefsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PrefsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The nested holder class is initialized only when create() first reads INSTANCE, so the shared
   * factory is built lazily and exactly once.
   */
  public static final class InstanceHolder {
    private static final PrefsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PrefsViewModel_HiltModules_KeyModule_ProvideFactory();

    private InstanceHolder() {
    }
  }
}
