/*
 * Wires the message-list and login layers from lower-level singletons. The DAOs and
 * EnvelopeService feed EnvelopeRepository and EnvelopeSyncHelperRepository, and those two plus
 * AccountManagerSingleton build EnvelopeInteractor. Oauth2ApiService and AccountManagerSingleton
 * build LoginRepository, which in turn feeds AuthenticationInteractor. Because every binding is a
 * singleton, EnvelopSyncHelperDao and EnvelopeService are shared by both envelope repositories.
 * AccountManagerSingleton is a Kotlin object that is initialized with the application context the
 * first time Hilt resolves it.
 */
package lv.inbox.v2.messagelist.di

import android.content.Context
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import lv.inbox.v2.login.AccountManagerSingleton
import lv.inbox.v2.login.AuthenticationInteractor
import lv.inbox.v2.login.LoginRepository
import lv.inbox.v2.login.api.Oauth2ApiService
import lv.inbox.v2.messagelist.EnvelopeInteractor
import lv.inbox.v2.messagelist.datasource.local.EnvelopeDao
import lv.inbox.v2.messagelist.datasource.local.EnvelopeRepository
import lv.inbox.v2.messagelist.datasource.local.FolderStateDao
import lv.inbox.v2.messagelist.datasource.local.MsgUIDSetDao
import lv.inbox.v2.messagelist.datasource.server.EnvelopeService
import lv.inbox.v2.outbox.data.OutboxDao
import lv.inbox.v2.sync.envelopes.EnvelopSyncHelperDao
import lv.inbox.v2.sync.envelopes.EnvelopeSyncHelperRepository

@Module
@InstallIn(SingletonComponent::class)
object InteractorsModule {

    /**
     * EnvelopeRepository draws on both Room databases, because EnvelopSyncHelperDao comes from the
     * separate sync helper database rather than EnvelopeDatabase.
     */
    @Provides
    @Singleton
    fun provideEnvelopeRepository(
        envelopeDao: EnvelopeDao,
        outboxDao: OutboxDao,
        envelopeService: EnvelopeService,
        msgUIDSetDao: MsgUIDSetDao,
        folderStateDao: FolderStateDao,
        envelopSyncHelperDao: EnvelopSyncHelperDao
    ): EnvelopeRepository {
        return EnvelopeRepository(
            envelopeDao,
            outboxDao,
            envelopeService,
            msgUIDSetDao,
            folderStateDao,
            envelopSyncHelperDao
        )
    }

    @Provides
    @Singleton
    fun provideEnvelopeSyncHelperRepository(
        envelopSyncHelperDao: EnvelopSyncHelperDao,
        envelopeService: EnvelopeService
    ): EnvelopeSyncHelperRepository {
        return EnvelopeSyncHelperRepository(
            envelopSyncHelperDao,
            envelopeService
        )
    }
    /**
     * Asking Hilt for AccountManagerSingleton makes provideAccountManagerSingleton run before this
     * method, so init has already been called when the interactor is constructed.
     */
    @Provides
    @Singleton
    fun provideEnvelopeInteractor(
        envelopeRepository: EnvelopeRepository,
        accountManagerSingleton: AccountManagerSingleton,
        envelopeSyncHelperRepository: EnvelopeSyncHelperRepository
    ): EnvelopeInteractor {
        return EnvelopeInteractor(envelopeRepository, accountManagerSingleton, envelopeSyncHelperRepository)
    }

    /**
     * Like the interactor above, this repository receives the account manager only after its init
     * call, because it is injected through the provider below.
     */
    @Provides
    @Singleton
    fun provideLoginRepository(
        oauth2ApiService: Oauth2ApiService,
        accountManagerSingleton: AccountManagerSingleton
    ): LoginRepository {
        return LoginRepository(oauth2ApiService, accountManagerSingleton)
    }

    @Provides
    @Singleton
    fun provideAuthenticationInteractor(
        loginRepository: LoginRepository     ): AuthenticationInteractor {
        return AuthenticationInteractor(loginRepository)
    }

    /**
     * Singleton scope limits this provider to one run per component, so init is called once. The
     * object itself is returned, so code that reads AccountManagerSingleton directly instead of
     * injecting it sees it initialized only after something has injected it.
     */
    @Provides
    @Singleton
    fun provideAccountManagerSingleton(
        @ApplicationContext context: Context
    ): AccountManagerSingleton {
        AccountManagerSingleton.init(context)
        return AccountManagerSingleton
    }


}
