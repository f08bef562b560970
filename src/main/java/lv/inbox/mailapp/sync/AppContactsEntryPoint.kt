/*
 * Lets contact sync code that Hilt does not build reach singleton-scoped dependencies of the
 * application graph through Hilt's entry point lookup.
 */
package lv.inbox.mailapp.sync

import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

import lv.inbox.mailapp.sync.contacts.LocalAddressBook
import lv.inbox.mailapp.util.AppConf
import lv.inbox.v2.login.LoginRepository
import lv.inbox.v2.network.TokenRefreshCoordinator
import lv.inbox.v2.sync.contacts.ContactSyncer

@EntryPoint
@InstallIn(SingletonComponent::class)
interface AppContactsEntryPoint {
    /**
     * Four of these accessors return nullable types, so callers must handle a null result from
     * each of them.
     */
    fun appConf(): AppConf?

    fun localAddressBookFactory(): LocalAddressBook.Factory?

    fun tokenRefreshCoordinator(): TokenRefreshCoordinator

    fun loginRepository(): LoginRepository

    fun contactObservingImporter(): ContactObservingImporter?

    fun contactSyncerFactory(): ContactSyncer.Factory?
}
