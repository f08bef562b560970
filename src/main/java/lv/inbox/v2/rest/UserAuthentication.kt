/*
 * Pairs an Android account with its token for authenticated service clients.
 */
package lv.inbox.v2.rest

import android.accounts.Account

data class UserAuthentication(val account: Account,
                              val token: String)
