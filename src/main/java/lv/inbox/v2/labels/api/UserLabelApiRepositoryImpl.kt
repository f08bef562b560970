/*
 * Calls the label preferences REST service on behalf of one account. Each method builds a fresh
 * service client from the factory, using a fixed base URL and an authentication value fetched from
 * the AccountManager for that account and the app's account type, then makes one request: list,
 * delete, update or save. No state is kept between calls, so the methods can be called in any
 * order.
 */
package lv.inbox.v2.labels.api

import android.accounts.Account
import android.accounts.AccountManager
import javax.inject.Inject
import javax.inject.Singleton
import lv.inbox.mailapp.util.AppConf
import lv.inbox.v2.compat.userAuthenticationBlocking
import lv.inbox.v2.labels.data.UserLabel
import lv.inbox.v2.labels.data.UserLabelList
import lv.inbox.v2.labels.data.UserLabelSaveResponse
import lv.inbox.v2.rest.ServiceBuilder

@Singleton
class UserLabelApiRepositoryImpl @Inject constructor(
    private val serviceBuilderFactory: ServiceBuilder.Factory,
    private val appConf: AppConf,
    private val accountManager: AccountManager,
) {

    suspend fun getUserLabels(account: Account): UserLabelList {
        return serviceBuilderFactory.create(
            "https://login.mailservice.example/prefs/v1/",
            accountManager.userAuthenticationBlocking(account, appConf.accountType)
        )
            .build(UserLabelApiService::class.java)
            .getUserLabels()
    }

    /**
     * Needs a label the server already knows: a null _id throws NullPointerException after
     * authentication but before the request is sent.
     */
    suspend fun deleteLabel(account: Account, userLabel: UserLabel) {
        serviceBuilderFactory.create(
            "https://login.mailservice.example/prefs/v1/",
            accountManager.userAuthenticationBlocking(account, appConf.accountType)
        )
            .build(UserLabelApiService::class.java)
            .deleteLabel(userLabel._id!!)
    }

    /**
     * Same null-_id rule as deleteLabel; the whole label goes as the body under its id.
     */
    suspend fun updateLabel(account: Account, userLabel: UserLabel) {
        serviceBuilderFactory.create(
            "https://login.mailservice.example/prefs/v1/",
            accountManager.userAuthenticationBlocking(account, appConf.accountType)
        )
            .build(UserLabelApiService::class.java)
            .updateLabel(userLabel._id!!, userLabel)
    }

    suspend fun saveLabel(account: Account, userLabel: UserLabel): UserLabelSaveResponse {
        return serviceBuilderFactory.create(
            "https://login.mailservice.example/prefs/v1/",
            accountManager.userAuthenticationBlocking(account, appConf.accountType)
        )
            .build(UserLabelApiService::class.java)
            .saveLabel(userLabel)
    }
}
