/*
 * Sets the envelopeInteractor field of the reply action activity from a provider. The provider is
 * stored when the injector is built. injectMembers resolves it on each call and hands the result
 * to a static setter, which assigns the field directly, so the field must be visible from this
 * package.
 */
package lv.inbox.v2.push;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

import lv.inbox.v2.messagelist.EnvelopeInteractor;

@DaggerGenerated
@QualifierMetadata
public final class ReplyActionActivity_MembersInjector implements MembersInjector<ReplyActionActivity> {
    /**
     * Resolved only when injectMembers runs, not at construction.
     */
    private final Provider<EnvelopeInteractor> envelopeInteractorProvider;

    public ReplyActionActivity_MembersInjector(Provider<EnvelopeInteractor> envelopeInteractorProvider) {
        this.envelopeInteractorProvider = envelopeInteractorProvider;
    }

    public static MembersInjector<ReplyActionActivity> create(Provider<EnvelopeInteractor> envelopeInteractorProvider) {
        return new ReplyActionActivity_MembersInjector(envelopeInteractorProvider);
    }

    @Override // dagger.MembersInjector
    public void injectMembers(ReplyActionActivity instance) {
        // One provider lookup per injection. Whether the same interactor is returned each time
        // depends on the provider's binding.
        injectEnvelopeInteractor(instance, this.envelopeInteractorProvider.get());
    }

    @InjectedFieldSignature("lv.inbox.v2.push.ReplyActionActivity.envelopeInteractor")
    public static void injectEnvelopeInteractor(ReplyActionActivity instance, EnvelopeInteractor envelopeInteractor) {
        instance.envelopeInteractor = envelopeInteractor;
    }
}
