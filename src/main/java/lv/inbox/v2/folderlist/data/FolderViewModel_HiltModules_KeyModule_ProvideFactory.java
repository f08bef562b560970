/*
 * Supplies the Boolean that marks FolderViewModel in Hilt's key set, always true, by calling
 * KeyModule.provide.
 */
package lv.inbox.v2.folderlist.data;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
@DaggerGenerated
public final class FolderViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static FolderViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // Returns one shared factory, held in InstanceHolder and created when that class is first
    // loaded, since the factory has no state.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return FolderViewModel_HiltModules.KeyModule.provide();
  }

  public static final class InstanceHolder {
    private static final FolderViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new FolderViewModel_HiltModules_KeyModule_ProvideFactory();

    private InstanceHolder() {
    }
  }
}
