package lv.inbox.v2.sync.contacts

import android.accounts.Account
import android.accounts.AccountManager
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import java.lang.reflect.Proxy
import lv.inbox.mailapp.MailAppModule
import lv.inbox.mailapp.sync.contacts.LocalAddressBook
import lv.inbox.mailapp.sync.contacts.entity.Contact
import lv.inbox.mailapp.util.AppConf
import lv.inbox.v2.rest.ContactApiService
import lv.inbox.v2.rest.ProfileApiService
import lv.inbox.v2.rest.UserAuthentication
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ContactSyncerTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val server = StubServer(0, null)

    @After
    fun stop() {
        System.clearProperty("inbox.server")
        server.close()
    }

    @Test
    fun theFirstSyncBringsTheServersContactsIntoTheAddressBook() {
        val account = Account("anna@mail.example", "lv.inbox.account")
        AccountManager.get(context).addAccountExplicitly(account, "rt", null)
        val token = login("anna@mail.example", "anna123")
        val added = mutableListOf<Contact>()
        val book = addressBook(added)
        System.setProperty("inbox.server", "http://127.0.0.1:${server.port()}")
        val http = MailAppModule.okHttpClientBuilder().addInterceptor { chain ->
            chain.proceed(chain.request().newBuilder().header("Authorization", "Bearer $token").build())
        }.build()
        val retrofit = Retrofit.Builder().baseUrl(AppConf.get(context).mapiEndpoint).client(http)
            .addConverterFactory(GsonConverterFactory.create()).build()
        val contacts = retrofit.create(ContactApiService::class.java)
        val syncer = ContactSyncer(
            book, context, account, AccountManager.get(context), AppConf.get(context), contacts, contacts,
            retrofit.create(ProfileApiService::class.java),
            object : LocalAddressBook.Factory {
                override fun createLocal(account: Account) = book
                override fun createForImport(account: Account) = book
                override fun createForExport(account: Account) = book
            },
            null,
        )

        syncer.performSync(UserAuthentication(account, token))

        assertEquals(listOf("Jānis Bērzs"), added.map { it.displayName })
        assertEquals("berzs@mail.example", added[0].emails[0].address)
        assertEquals("+371 20000000", added[0].phoneNumbers[0].number)
        assertEquals(added[0].id, added[0].remoteName)
    }

    /** An address book that keeps what is added and holds nothing else. */
    private fun addressBook(added: MutableList<Contact>) = Proxy.newProxyInstance(
        javaClass.classLoader, arrayOf(LocalAddressBook::class.java),
    ) { _, method, args ->
        when {
            method.name == "add" -> added.add(args[0] as Contact).let { null }
            method.returnType == LongArray::class.java -> LongArray(0)
            method.returnType == java.lang.Boolean.TYPE -> false
            method.returnType == Contact::class.java && method.name == "newResource" -> Contact()
            else -> null
        }
    } as LocalAddressBook

    private fun login(user: String, password: String): String {
        val http = OkHttpClient.Builder().followRedirects(false).build()
        val page = http.newCall(Request.Builder().url(server.url("login.mailhost.example") + "oauth2/authorize")
            .post(FormBody.Builder().add("username", user).add("password", password).add("state", "s").build())
            .build()).execute()
        val code = page.header("Location")!!.substringAfter("code=")
        val tokens = http.newCall(Request.Builder().url(server.url("login.mailservice.example") + "oauth2/token")
            .post(FormBody.Builder().add("grant_type", "authorization_code").add("code", code).build())
            .build()).execute()
        return JSONObject(tokens.body!!.string()).getString("access_token")
    }
}
