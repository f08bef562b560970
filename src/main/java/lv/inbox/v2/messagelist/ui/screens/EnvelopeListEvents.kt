/*
 * Closed event set: four singleton events without data, and one event that carries an account.
 */
package lv.inbox.v2.messagelist.ui.screens

import android.accounts.Account

sealed class EnvelopeListEvents {
    object loadEnvelopes : EnvelopeListEvents()
    object fetchNewEnvelopes : EnvelopeListEvents()
    object updateAndRefresh : EnvelopeListEvents()
    object refresh : EnvelopeListEvents()

    /**
     * As a data class, two events with equal accounts compare equal.
     */
    data class OnSwitchAccount(val account: Account) : EnvelopeListEvents()
}
