/*
 * Runs UserDataSyncer.performSyncFromServer once against a local StubServer. It checks that the
 * account's user data gains the forename, and that the account's avatar file holds the bytes
 * stored on the server. The test first signs in, creates the account and uploads a known avatar
 * with a direct HTTP PUT, so the bytes read back can only have come through the syncer's download.
 * The After method clears the inbox.server property and closes the server.
 */
package lv.inbox.v2.sync.userdata

import android.accounts.AccountManager
import android.app.Application
import android.content.Context
import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.util.Base64
import lv.inbox.auth.AuthenticationHelper
import lv.inbox.mailapp.MailAppModule
import lv.inbox.mailapp.rest.retrofit.OkUriDownloader
import lv.inbox.mailapp.util.AppConf
import lv.inbox.mailapp.util.Prefs
import lv.inbox.v2.logInAtStub
import lv.inbox.v2.login.AccountManagerSingleton
import lv.inbox.v2.rest.ServiceBuilder
import lv.inbox.v2.rest.UserAuthentication
import lv.inbox.v2.rest.UserDataApiService
import lv.inbox.v2.rest.UserDataApiService.Companion.UserData
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.server.StubServer

// The user data sync: the profile from the login service into the account, and the avatar into
// the account's avatar file.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UserDataSyncerTest {
    /**
     * Port 0 lets the server take a free port, read back with port() when the property is set.
     */
    private val server = StubServer(0, null)

    @After
    fun stop() {
        System.clearProperty("inbox.server")
        server.close()
    }

    @Test
    fun profileAndAvatarFromTheServer() {
        // Set before the account manager and services are created, so they all address the local
        // server.
        System.setProperty("inbox.server", "http://127.0.0.1:${server.port()}")
        val context = ApplicationProvider.getApplicationContext<Context>()
        // A device has an ANDROID_ID, the X-Client-Id the app sends; Robolectric starts without one.
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        AccountManagerSingleton.init(context)
        val tokens = logInAtStub(server, "anna", "anna123")
        val account = AccountManagerSingleton.createAccount("anna@mail.example", tokens)
        // A small known byte array so the downloaded avatar can be compared byte for byte.
        val avatar = byteArrayOf(1, 2, 3, 4)
        // The avatar goes up as base64 JSON through a plain HTTP client, not the app; the response
        // body is discarded and its status is not checked.
        HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(server.url("login.mailhost.example") + "api/pub/user/avatar"))
            .header("Authorization", "Bearer ${tokens.accessToken}")
            .PUT(HttpRequest.BodyPublishers.ofString("{\"image\":\"${Base64.getEncoder().encodeToString(avatar)}\"}")).build(),
            HttpResponse.BodyHandlers.discarding())

        val am = AccountManager.get(context)
        val appConf = AppConf(context)
        // One helper is shared by the API service and the avatar downloader.
        val helper = AuthenticationHelper(context, Prefs(context, appConf), appConf, am)
        val auth = UserAuthentication(account, tokens.accessToken)
        // The syncer gets the user data API built for the login host and a downloader for the
        // avatar, both authenticated for the same account.
        val syncer = UserDataSyncer(context, account, am, appConf,
            ServiceBuilder("https://login.mailhost.example", auth, helper, context).build(UserDataApiService::class.java),
            OkUriDownloader(account, context, appConf, MailAppModule.okHttpClientBuilder().build(), helper))
        // The sync finishes before this call returns, so the assertions follow it with no wait.
        syncer.performSyncFromServer()

        assertEquals("Anna", am.getUserData(account, UserDataApiService.KEY_FORENAME))
        // readBytes reads the whole file, so a file that is longer or shorter also fails the
        // check.
        assertArrayEquals(avatar, UserData.avatarFile(context, account).readBytes())
    }
}
