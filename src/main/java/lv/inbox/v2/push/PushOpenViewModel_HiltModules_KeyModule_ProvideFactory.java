/*
 * Exposes KeyModule.provide() as a Factory<Boolean> qualified for the view-model key set. create()
 * returns one shared instance held in InstanceHolder. get() boxes the result of provide(), which
 * is always true.
 */
package lv.inbox.v2.push;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@DaggerGenerated
@ScopeMetadata
@QualifierMetadata({"dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet"})
public final class PushOpenViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {

    // The nested holder delays building the shared factory until create() first reads INSTANCE.
    // The JVM initializes it once.
    public static final class InstanceHolder {
        private static final PushOpenViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PushOpenViewModel_HiltModules_KeyModule_ProvideFactory();

        private InstanceHolder() {
        }
    }

    @Override // javax.inject.Provider
    public Boolean get() {
        // Boxes the primitive so it fits the Factory<Boolean> contract.
        return Boolean.valueOf(provide());
    }

    public static PushOpenViewModel_HiltModules_KeyModule_ProvideFactory create() {
        // Every call returns the same factory, because the factory holds no state.
        return InstanceHolder.INSTANCE;
    }

    public static boolean provide() {
        return PushOpenViewModel_HiltModules.KeyModule.provide();
    }
}
