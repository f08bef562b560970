/*
 * Loads the alias list, the identity and a single signature for a given Android account from the
 * login host. Each call takes the account's authentication from userAuthenticationBlocking, using
 * the configured account type. It passes that with the base URL to ServiceBuilder.Factory.create,
 * builds an AliasSignatureApiService client and calls the matching method. The class keeps no
 * state of its own beyond its injected dependencies.
 */
package lv.inbox.v2.compose.api

import android.accounts.Account
import android.accounts.AccountManager

import javax.inject.Inject
import javax.inject.Singleton

import lv.inbox.v2.compose.model.Alias
import lv.inbox.v2.compose.model.Identity
import lv.inbox.v2.compose.model.Signature
import lv.inbox.mailapp.util.AppConf
import lv.inbox.v2.compat.userAuthenticationBlocking
import lv.inbox.v2.rest.ServiceBuilder

/**
 * Injection hands out one shared instance.
 */
@Singleton
class AliasSignatureApiServiceImpl @Inject constructor(
    private val serviceBuilderFactory: ServiceBuilder.Factory,
    private val appConf: AppConf,
    private val accountManager: AccountManager,
) {

    /**
     * A new client is built on each call, so authentication is read again for every request.
     */
    suspend fun readAlias(account: Account): Alias {
        return serviceBuilderFactory.create(
            "https://login.inbox.lv",
            accountManager.userAuthenticationBlocking(
                account,
                appConf.getAccountType(),
            ),
        )
            .build(AliasSignatureApiService::class.java)
            .readAlias()
    }

    suspend fun read(account: Account): Identity {
        return serviceBuilderFactory.create(
            "https://login.inbox.lv",
            accountManager.userAuthenticationBlocking(
                account,
                appConf.getAccountType(),
            ),
        )
            .build(AliasSignatureApiService::class.java)
            .read()
    }

    /**
     * signatureId is passed unchanged to the built service.
     */
    suspend fun signatureById(account: Account, signatureId: Int): Signature {
        return serviceBuilderFactory.create(
            "https://login.inbox.lv",
            accountManager.userAuthenticationBlocking(
                account,
                appConf.getAccountType(),
            ),
        )
            .build(AliasSignatureApiService::class.java)
            .signatureById(signatureId)
    }
}
