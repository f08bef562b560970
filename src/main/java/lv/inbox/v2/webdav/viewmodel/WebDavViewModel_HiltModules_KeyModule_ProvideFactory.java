/*
 * Supplies KeyModule's marker value to Dagger: get and provide both return KeyModule.provide(),
 * which is always true. The factory keeps no state, so create returns one shared instance held by
 * InstanceHolder.
 */
package lv.inbox.v2.webdav.viewmodel;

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
public final class WebDavViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static WebDavViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return WebDavViewModel_HiltModules.KeyModule.provide();
  }

  // Holder idiom: the JVM builds INSTANCE when this class is first loaded, which happens on the
  // first create call, giving lazy, thread-safe setup without locking.
  public static final class InstanceHolder {
    private static final WebDavViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new WebDavViewModel_HiltModules_KeyModule_ProvideFactory();

    private InstanceHolder() {
    }
  }
}
