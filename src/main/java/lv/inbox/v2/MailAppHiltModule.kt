/*
 * Supplies the app's databases, REST clients, sync helpers and per-account data sources to Hilt's
 * singleton component, all built from the application context. Most providers are unscoped and
 * call sibling provider functions directly, such as appConf, authenticationHelper and
 * okHttpClient, instead of taking them as injected parameters. These direct calls go around Hilt,
 * so each one constructs new objects. Many providers return account-keyed factory lambdas, so
 * per-account objects are built only when the factory is invoked. The contacts permission decides
 * between real and no-op implementations: localAddressBookFactory checks it once, when the factory
 * is provided, while contactDataSource checks it on every create.
 */
package lv.inbox.v2

import android.accounts.Account
import android.accounts.AccountManager
import android.content.Context
import android.provider.ContactsContract
import android.util.Log

import androidx.room.Room

import com.github.dmstocking.optional.java.util.Optional
import com.google.gson.Gson

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

import java.net.URI

import javax.inject.Singleton

import lv.inbox.android.avatar.LetterTileProvider
import lv.inbox.auth.AuthenticationHelper
import lv.inbox.auth.SyncPermissions
import lv.inbox.mailapp.MailAppModule
import lv.inbox.mailapp.dal.contact.ContactDataSource
import lv.inbox.mailapp.dal.contact.ContactProviderDataSource
import lv.inbox.mailapp.dal.contact.NoopContactDataSource
import lv.inbox.mailapp.dal.envelope.EnvelopeDataSource
import lv.inbox.mailapp.dal.envelope.RXEnvelopeDataSource
import lv.inbox.mailapp.dal.oplog.OpLogDataSource
import lv.inbox.mailapp.dal.oplog.RXOpLogDataSource
import lv.inbox.mailapp.dal.outbox.OutboxDataSource
import lv.inbox.mailapp.dal.outbox.RXOutboxDataSource
import lv.inbox.mailapp.notification.NotificationRegistrant
import lv.inbox.mailapp.rest.retrofit.CachedMessageApiService
import lv.inbox.mailapp.rest.retrofit.MailApiService
import lv.inbox.mailapp.rest.retrofit.MailerApiService
import lv.inbox.mailapp.rest.retrofit.OkMailerApiService
import lv.inbox.mailapp.rest.retrofit.OkUriDownloader
import lv.inbox.mailapp.rest.retrofit.PushApiService
import lv.inbox.mailapp.rest.retrofit.ServiceBuilder
import lv.inbox.mailapp.rest.retrofit.UriDownloader
import lv.inbox.mailapp.sync.ContactObservingImporter
import lv.inbox.mailapp.sync.MailSyncRequester
import lv.inbox.mailapp.sync.calendar.caldav.CaldavFacade
import lv.inbox.mailapp.sync.calendar.caldav.CaldavFacadeInterface
import lv.inbox.mailapp.sync.contacts.DefaultLocalAddressBook
import lv.inbox.mailapp.sync.contacts.ExportContactResolver
import lv.inbox.mailapp.sync.contacts.ImportContactResolver
import lv.inbox.mailapp.sync.contacts.LocalAddressBook
import lv.inbox.mailapp.sync.contacts.LocalContactResolver
import lv.inbox.mailapp.sync.contacts.NoopLocalAddressBook
import lv.inbox.mailapp.util.AndroidUtils
import lv.inbox.mailapp.util.AppConf
import lv.inbox.mailapp.util.Prefs
import lv.inbox.mailapp.util.UserPrefs
import lv.inbox.mailapp.util.log.LogcatLogger
import lv.inbox.mailapp.util.log.Logger
import lv.inbox.mailapp.versioncheck.VersionService
import lv.inbox.v2.folders.data.FolderRepository
import lv.inbox.v2.folders.data.FolderSync
import lv.inbox.v2.promotion.PromotionListRepository
import lv.inbox.v2.rest.AdsBannerService
import lv.inbox.v2.rest.ContactApiService
import lv.inbox.v2.rest.ProfileApiService
import lv.inbox.v2.settings.SettingsDataStore
import lv.inbox.v2.settings.SettingsDataStoreImpl
import lv.inbox.v2.sync.contacts.ContactSyncer
import lv.inbox.v2.sync.contacts.data.LocalSentContactDao
import lv.inbox.v2.sync.contacts.data.LocalSentContactDatabase

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Module
@InstallIn(SingletonComponent::class)
object MailAppHiltModule {

    @Provides
    fun promotionRepository(
        @ApplicationContext context: Context,
    ): PromotionListRepository {
        // Opens the database through the same MailAppDatabase.getDatabase entry point used by
        // mailAppDatabase, rather than taking an injected MailAppDatabase.
        val db = MailAppDatabase.getDatabase(context)
        return PromotionListRepository(db.promotionListDao())
    }

    @Provides
    fun mailAppDatabase(
        @ApplicationContext context: Context,
    ): MailAppDatabase {
        return MailAppDatabase.getDatabase(context)
    }

    @Provides
    @Singleton
    fun localSentContactDatabase(
        @ApplicationContext context: Context,
    ): LocalSentContactDatabase {
        // The name "local_sent_contact" is the database file name, so renaming it starts a new,
        // empty store. With fallbackToDestructiveMigration, a schema version change that has no
        // migration drops and recreates the tables, which discards the stored sent contacts.
        return Room.databaseBuilder(
            context,
            LocalSentContactDatabase::class.java, "local_sent_contact"
        ).fallbackToDestructiveMigration()
            .build()
    }

    /**
     * This provider is unscoped, but every DAO it returns comes from the single scoped database
     * instance.
     */
    @Provides
    fun localSentContactDao(
        database: LocalSentContactDatabase
    ): LocalSentContactDao = database.localSentContactDao()

    @Provides
    fun folderSync(
        @ApplicationContext context: Context,
    ): FolderSync {

        // Builds its database, service builder factory and AccountManager through direct sibling
        // calls, not through injected dependencies.
        val db = mailAppDatabase(context)
        return FolderSync(
            serviceBuilderFactoryV2(context),
            FolderRepository(db.folderDao()),
            accountManager(context)
        )
    }

    @Provides
    fun contactSyncerFactoryV2(
        @ApplicationContext context: Context,
    ): ContactSyncer.Factory = ContactSyncer.Factory { account, syncResult ->
        try {
            // Two separate ContactApiService instances are built from two builders that point at
            // the same mapiEndpoint. The profile service instead uses a fixed host rather than the
            // AppConf endpoint.
            ContactSyncer(
                localAddressBookFactory(context).createLocal(account.account),
                context,
                account.account,
                accountManager(context),
                appConf(context),
                serviceBuilderFactoryV2(context).create(appConf(context).mapiEndpoint, account)
                    .build(ContactApiService::class.java),
                serviceBuilderFactoryV2(context).create(appConf(context).mapiEndpoint, account)
                    .build(ContactApiService::class.java),
                serviceBuilderFactoryV2(context).create(
                    "https://mapi.mailservice.example",
                    account
                ).build(ProfileApiService::class.java),
                localAddressBookFactory(context),
                syncResult
            )
        } catch (e: Exception) {
            // The failure is logged and then rethrown, so the caller that requested the syncer
            // still receives the exception.
            Log.e("ContactSyncerFactoryV2", "Error creating ContactSyncer", e)
            throw e
        }
    }

    @Provides
    fun serviceBuilderFactoryV2(
        @ApplicationContext context: Context,
    ): lv.inbox.v2.rest.ServiceBuilder.Factory = lv.inbox.v2.rest.ServiceBuilder.Factory { baseUrl, authentication ->
        lv.inbox.v2.rest.ServiceBuilder(baseUrl, authentication, authenticationHelper(context), context)
    }

    @Provides
    fun localAddressBookFactory(
        @ApplicationContext context: Context,
    ): LocalAddressBook.Factory =
        if (hasReadContactsPerm(context)) {
            // Each create call acquires a new ContentProviderClient for the contacts authority.
            // The three methods differ only in the resolver they attach: local, export or import.
            object : LocalAddressBook.Factory {

                override fun createLocal(account: Account): LocalAddressBook =
                    DefaultLocalAddressBook(
                        account,
                        context.contentResolver.acquireContentProviderClient(ContactsContract.AUTHORITY_URI),
                        LocalContactResolver(account)
                    )

                override fun createForExport(account: Account): LocalAddressBook =
                    DefaultLocalAddressBook(
                        account,
                        context.contentResolver.acquireContentProviderClient(ContactsContract.AUTHORITY_URI),
                        ExportContactResolver(account)
                    )


                override fun createForImport(account: Account): LocalAddressBook =
                    DefaultLocalAddressBook(
                        account,
                        context.contentResolver.acquireContentProviderClient(ContactsContract.AUTHORITY_URI),
                        ImportContactResolver(account)
                    )

            }
        } else {
            // Without the permission, a single NoopLocalAddressBook instance is shared across
            // every account and across all three creation modes.
            val result = NoopLocalAddressBook()
            object : LocalAddressBook.Factory {

                override fun createLocal(account: Account): LocalAddressBook = result

                override fun createForExport(account: Account): LocalAddressBook = result


                override fun createForImport(account: Account): LocalAddressBook = result

            }
        }

    @Provides
    fun rxOutboxDataSource(
        @ApplicationContext context: Context,
    ): RXOutboxDataSource {
        // Wraps a new OutboxDataSource obtained through a direct call, so it never shares an
        // instance with other injections.
        return RXOutboxDataSource(outboxDataSource(context))
    }

    @Provides
    fun outboxDataSource(
        @ApplicationContext context: Context,
    ): OutboxDataSource {
        return OutboxDataSource(context)
    }

    @Provides
    fun serviceBuilderAdsFactory(
        @ApplicationContext context: Context,
    ): ServiceBuilder.AdsFactory =
        ServiceBuilder.AdsFactory { baseUrl, authentication, adsId ->
            ServiceBuilder(
                baseUrl,
                authenticationHelper(context),
                context,
                authentication,
                adsId
            )
        }

    @Provides
    fun serviceBuilderFactory(
        @ApplicationContext context: Context,
    ): ServiceBuilder.Factory =
        ServiceBuilder.Factory { baseUrl, authentication ->
            ServiceBuilder(
                baseUrl!!,
                authenticationHelper(context),
                context,
                authentication
            )
        }

    @Provides
    fun adsBannerServiceProvider(): AdsBannerService =
        Retrofit.Builder()
            .baseUrl("https://banners.adservice.example")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(AdsBannerService::class.java)

    @Provides
    fun authenticationHelper(
        @ApplicationContext context: Context,
    ): AuthenticationHelper {
        // prefs(context) builds its own AppConf, and appConf(context) builds another, so one call
        // to this provider creates two AppConf instances.
        return AuthenticationHelper(
            context,
            prefs(context),
            appConf(context),
            accountManager(context),
        )
    }

    @Provides
    fun prefs(
        @ApplicationContext context: Context,
    ): Prefs {
        return Prefs(
            context,
            appConf(context),
        )
    }

    @Provides
    fun appConf(
        @ApplicationContext context: Context,
    ): AppConf {
        return AppConf(
            context,
        )
    }

    @Provides
    fun caldavFacade(
        @ApplicationContext context: Context
    ): CaldavFacadeInterface.Factory = CaldavFacadeInterface.Factory { account, client ->
        CaldavFacade(
            context,
            URI("https://calendar.mailservice.example/dav/cal"),
            okHttpClient(),
            authenticationHelper(context),
            account,
            client
        )
    }

    @Provides
    fun envelopeDataSourceFactory(
        @ApplicationContext context: Context,
    ): EnvelopeDataSource.Factory = EnvelopeDataSource.Factory { account ->
        EnvelopeDataSource(context, account)
    }

    @Provides
    fun rxenvelopeDataSourceFactory(
        @ApplicationContext context: Context,
    ): RXEnvelopeDataSource.Factory = RXEnvelopeDataSource.Factory { account ->
        RXEnvelopeDataSource(EnvelopeDataSource(context, account))
    }

    @Provides
    fun accountManager(
        @ApplicationContext context: Context,
    ): AccountManager {
        // Returns the system AccountManager tied to the given context.
        return AccountManager.get(context)
    }

    @Provides
    fun letterTileProvider(): LetterTileProvider {
        return LetterTileProvider()
    }

    @Provides
    fun context(
        @ApplicationContext context: Context,
    ): Context {
        // Exposes the application context as an unqualified Context binding, so consumers can
        // inject it without the @ApplicationContext qualifier.
        return context
    }

    // The contacts permission is checked each time a data source is created.
    @Provides
    fun contactDataSource(
        @ApplicationContext context: Context,
    ): ContactDataSource.Factory = ContactDataSource.Factory { account ->
        if (AndroidUtils.hasReadContactsPerm(context)) {
            // Both branches take the account, but only the provider-backed source uses it.
            ContactProviderDataSource(context, account)
        } else {
            NoopContactDataSource()
        }
    }

    @Provides
    fun rxopLogDataSourceFactory(
        @ApplicationContext context: Context,
    ): RXOpLogDataSource.Factory = RXOpLogDataSource.Factory { account ->
        RXOpLogDataSource(
            OpLogDataSource(
                context,
                account,
                appConf(context)
            )
        )
    }

    @Provides
    fun rxoutboxDataSourceFactory(
        @ApplicationContext context: Context,
    ): RXOutboxDataSource.Factory = RXOutboxDataSource.Factory { account ->
        RXOutboxDataSource(
            OutboxDataSource(context)
        )
    }

    @Provides
    fun mailSyncRequester(): MailSyncRequester {
        return MailSyncRequester()
    }

    @Provides
    fun cachedMessageServiceFactory(
        @ApplicationContext context: Context,
    ): CachedMessageApiService.Factory = CachedMessageApiService.Factory { account ->
        CachedMessageApiService(
            serviceBuilderFactory(context)
                .create(appConf(context).mapiEndpoint, Optional.of(account))
                .build(MailApiService::class.java),
            context,
            gson()
        )

    }

    @Provides
    fun urlDownloaderFactory(
        @ApplicationContext context: Context,
    ): UriDownloader.Factory = UriDownloader.Factory { account ->
        OkUriDownloader(
            account,
            context,
            appConf(context),
            okHttpClient(),
            authenticationHelper(context),
        )
    }

    @Provides
    fun mailerApiService(
        @ApplicationContext context: Context,
    ): MailerApiService.Factory = MailerApiService.Factory { account ->
        OkMailerApiService(
            account,
            context,
            appConf(context),
            okHttpClient(),
            authenticationHelper(context),
        )
    }

    @Provides
    fun okHttpClient(): OkHttpClient {
        // Each call invokes build(), so every caller gets a separate OkHttpClient.
        return MailAppModule.okHttpClientBuilder().build()
    }

    @Provides
    fun logger(): Logger {
        return LogcatLogger()
    }

    @Provides
    fun versionService(
        @ApplicationContext context: Context,
    ): VersionService {
        // Optional.empty() builds the version service with no account attached to its
        // ServiceBuilder.
        return serviceBuilderFactory(context)
            .create(appConf(context).mapiEndpoint, Optional.empty())
            .build(VersionService::class.java)
    }

    @Provides
    fun inboxPermissions(
        @ApplicationContext context: Context,
    ): SyncPermissions {
        // Permission state is read from Prefs, which is built fresh here.
        return SyncPermissions(prefs(context))
    }

    @Provides
    fun notificationRegistrantFactory(
        @ApplicationContext context: Context,
    ): NotificationRegistrant.Factory = NotificationRegistrant.Factory { account ->
        NotificationRegistrant(
            context,
            prefs(context),
            getUserPrefsFactory(context).create(account),
            serviceBuilderFactory(context)
                .create(appConf(context).mapiEndpoint, Optional.of(account))
                ?.build(PushApiService::class.java)
        )
    }

    @Provides
    fun getUserPrefsFactory(
        @ApplicationContext context: Context,
    ): UserPrefs.Factory = UserPrefs.Factory { account ->
        UserPrefs(
            context,
            account
        )
    }

    @Provides
    fun gson(): Gson {
        return Gson()
    }

    @Provides
    @Singleton
    fun provideSettingsDataStore(
        @ApplicationContext context: Context,
    ): SettingsDataStore {
        return SettingsDataStoreImpl(context)
    }

    @Provides
    fun contactObservingImporter(
        @ApplicationContext context: Context,
    ): ContactObservingImporter {
        return ContactObservingImporter(context)
    }

    /**
     * Among the shown providers, this helper is called only by localAddressBookFactory;
     * contactDataSource calls AndroidUtils directly.
     */
    private fun hasReadContactsPerm(context: Context): Boolean {
        return AndroidUtils.hasReadContactsPerm(context)
    }
}
