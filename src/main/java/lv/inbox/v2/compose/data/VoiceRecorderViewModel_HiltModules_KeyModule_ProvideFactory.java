/*
 * Wraps the key-set marker from VoiceRecorderViewModel_HiltModules.KeyModule in a
 * Factory<Boolean>. With no fields to vary, create() returns one shared instance, and get() boxes
 * provide(). provide() forwards to KeyModule.provide() and so always yields true.
 */
package lv.inbox.v2.compose.data;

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
    "KotlinInternalInJava",
    "cast",
    "deprecation",
    "nullness:initialization.field.uninitialized"
})
public final class VoiceRecorderViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static VoiceRecorderViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return VoiceRecorderViewModel_HiltModules.KeyModule.provide();
  }

  // Loading this nested class happens only when create() first reads INSTANCE, so the single
  // factory is built lazily, and JVM class initialization guarantees it is built once.
  public static final class InstanceHolder {
    private static final VoiceRecorderViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new VoiceRecorderViewModel_HiltModules_KeyModule_ProvideFactory();

    private InstanceHolder() {
    }
  }
}
