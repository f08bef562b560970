/*
 * Creates VoiceRecorderViewModel, which takes no dependencies. The factory holds nothing, so
 * create() hands out one shared instance, and get() and newInstance() both just call the
 * no-argument constructor.
 */
package lv.inbox.v2.compose.data;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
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
public final class VoiceRecorderViewModel_Factory implements Factory<VoiceRecorderViewModel> {
  @Override
  public VoiceRecorderViewModel get() {
    // The shared factory instance is reused, but each call still yields a new view model.
    return newInstance();
  }

  public static VoiceRecorderViewModel_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static VoiceRecorderViewModel newInstance() {
    return new VoiceRecorderViewModel();
  }

  // The holder class is initialized on first access from create(), which builds the single
  // instance lazily and exactly once.
  public static final class InstanceHolder {
    private static final VoiceRecorderViewModel_Factory INSTANCE = new VoiceRecorderViewModel_Factory();

    private InstanceHolder() {
    }
  }
}
