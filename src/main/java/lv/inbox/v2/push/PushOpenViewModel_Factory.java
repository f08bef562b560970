/*
 * Builds PushOpenViewModel from an envelope interactor and the account manager singleton. The
 * providers are stored at construction. get() resolves both providers, envelope interactor first,
 * and passes them to newInstance, which calls the view model's constructor. Every call creates a
 * new view model.
 */
package lv.inbox.v2.push;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.v2.login.AccountManagerSingleton;
import lv.inbox.v2.messagelist.EnvelopeInteractor;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata
public final class PushOpenViewModel_Factory implements Factory<PushOpenViewModel> {
    /**
     * The fields are declared in a different order from the constructor parameters. The envelope
     * interactor provider comes first in the constructor, create() and newInstance.
     */
    private final Provider<AccountManagerSingleton> accountManagerSingletonProvider;
    private final Provider<EnvelopeInteractor> envelopeInteractorProvider;

    /**
     * Only stores the providers; neither dependency is fetched until get().
     */
    public PushOpenViewModel_Factory(Provider<EnvelopeInteractor> envelopeInteractorProvider, Provider<AccountManagerSingleton> accountManagerSingletonProvider) {
        this.envelopeInteractorProvider = envelopeInteractorProvider;
        this.accountManagerSingletonProvider = accountManagerSingletonProvider;
    }

    @Override // javax.inject.Provider
    public PushOpenViewModel get() {
        // A new PushOpenViewModel for each call, with one fresh lookup from each provider.
        return newInstance(this.envelopeInteractorProvider.get(), this.accountManagerSingletonProvider.get());
    }

    public static PushOpenViewModel_Factory create(Provider<EnvelopeInteractor> envelopeInteractorProvider, Provider<AccountManagerSingleton> accountManagerSingletonProvider) {
        return new PushOpenViewModel_Factory(envelopeInteractorProvider, accountManagerSingletonProvider);
    }

    /**
     * Lets callers that already hold both dependencies build the view model directly; the
     * arguments go straight to the constructor in the same order.
     */
    public static PushOpenViewModel newInstance(EnvelopeInteractor envelopeInteractor, AccountManagerSingleton accountManagerSingleton) {
        return new PushOpenViewModel(envelopeInteractor, accountManagerSingleton);
    }
}
