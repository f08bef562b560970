/*
 * Registers singleton providers so the whole app shares one CIO-engine HTTP client, one local
 * storage, one authentication and one thumbnail resolver; WebDavClient is then built from those
 * same instances.
 */
package lv.inbox.v2.webdav

import android.content.Context
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import javax.inject.Singleton
import lv.inbox.v2.login.AccountManagerSingleton
import lv.inbox.v2.webdav.auth.InboxFilesAuth
import lv.inbox.v2.webdav.auth.WebDavAuth
import lv.inbox.v2.webdav.data.DefaultThumbResolver
import lv.inbox.v2.webdav.data.ThumbResolver
import lv.inbox.v2.webdav.network.WebDavClient
import lv.inbox.v2.webdav.storage.FileStorage
import lv.inbox.v2.webdav.storage.LocalFileStorage

/**
 * The WebDAV file browser's bindings: one HTTP client, the local file cache, the account's
 * authentication, the thumbnail resolver and the client built from them.
 */
@Module
@InstallIn(SingletonComponent::class)
object WebDavModule {

    @Provides
    @Singleton
    @WebDavHttpClient
    fun provideWebDavHttpClient(): HttpClient = HttpClient(CIO)

    @Provides
    @Singleton
    fun provideFileStorage(@ApplicationContext context: Context): FileStorage = LocalFileStorage(context)

    /**
     * The authentication wraps the process-wide AccountManagerSingleton object instead of an
     * injected dependency.
     */
    @Provides
    @Singleton
    fun provideWebDavAuth(): WebDavAuth = InboxFilesAuth(AccountManagerSingleton)

    /**
     * The resolver and the client below get the same WebDavAuth singleton.
     */
    @Provides
    @Singleton
    fun provideThumbResolver(webDavAuth: WebDavAuth): ThumbResolver = DefaultThumbResolver(webDavAuth)

    @Provides
    @Singleton
    fun provideWebDavClient(
        @WebDavHttpClient httpClient: HttpClient,
        fileStorage: FileStorage,
        webDavAuth: WebDavAuth,
    ): WebDavClient = WebDavClient(httpClient, fileStorage, webDavAuth)
}
