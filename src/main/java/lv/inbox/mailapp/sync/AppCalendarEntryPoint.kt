/*
 * Lets calendar sync code that Hilt does not build fetch singleton-scoped dependencies from the
 * application graph through Hilt's entry point lookup.
 */
package lv.inbox.mailapp.sync

import android.accounts.AccountManager

import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

import lv.inbox.mailapp.rest.retrofit.ServiceBuilder
import lv.inbox.mailapp.sync.calendar.caldav.CaldavFacadeInterface
import lv.inbox.mailapp.util.AppConf
import lv.inbox.v2.login.LoginRepository
import lv.inbox.v2.network.TokenRefreshCoordinator

@EntryPoint
@InstallIn(SingletonComponent::class)
interface AppCalendarEntryPoint {
    fun accountManager(): AccountManager

    /**
     * This accessor and the service builder factory return nullable types, so callers must check
     * them for null before use.
     */
    fun appConf(): AppConf?

    fun serviceBuilderFactory(): ServiceBuilder.Factory?

    fun caldavFacadeFactory(): CaldavFacadeInterface.Factory

    fun tokenRefreshCoordinator(): TokenRefreshCoordinator

    fun loginRepository(): LoginRepository
}
