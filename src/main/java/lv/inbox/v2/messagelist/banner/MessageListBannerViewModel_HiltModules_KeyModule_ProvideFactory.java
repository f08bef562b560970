/*
 * Exposes KeyModule.provide() as a Dagger Factory of Boolean: create() returns one shared instance
 * from InstanceHolder, and get() boxes the constant from the static provide(), which delegates to
 * the module.
 */
package lv.inbox.v2.messagelist.banner;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

/**
 * The KeySet qualifier keeps this Boolean separate from any other Boolean binding and ties it to
 * the view-model key set.
 */
@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
@DaggerGenerated
public final class MessageListBannerViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static MessageListBannerViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MessageListBannerViewModel_HiltModules.KeyModule.provide();
  }

  public static final class InstanceHolder {
    private static final MessageListBannerViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MessageListBannerViewModel_HiltModules_KeyModule_ProvideFactory();

    private InstanceHolder() {
    }
  }
}
