/*
 * Supplies the constant key-set entry from LabelsViewModel_HiltModules.KeyModule to Dagger by
 * calling that module's static provide method.
 */
package lv.inbox.v2.labels.data.server;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class LabelsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  // Returns one shared factory; it holds no fields, so one instance can serve every caller.
  public static LabelsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return LabelsViewModel_HiltModules.KeyModule.provide();
  }

  // The holder class is initialized only when create first reads INSTANCE, so the factory is built
  // lazily and once, with JVM class initialization keeping that thread-safe.
  public static final class InstanceHolder {
    private static final LabelsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new LabelsViewModel_HiltModules_KeyModule_ProvideFactory();

    private InstanceHolder() {
    }
  }
}
