/*
 * Exposes the marker from FullBannerViewModel_HiltModules.KeyModule as a Factory<Boolean>. The
 * class has no state, so create() returns one shared instance, and get() boxes the static
 * provide() result, which delegates to KeyModule.provide() and so is always true.
 */
package lv.inbox.v2.banner;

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
public final class FullBannerViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static FullBannerViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return FullBannerViewModel_HiltModules.KeyModule.provide();
  }

  // The nested holder delays building the shared instance until create() first reads it. JVM class
  // initialization runs once, so only one instance is ever made.
  public static final class InstanceHolder {
    private static final FullBannerViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new FullBannerViewModel_HiltModules_KeyModule_ProvideFactory();

    private InstanceHolder() {
    }
  }
}
