/*
 * Holds the active account's UI flags, each false unless set.
 */
package lv.inbox.v2.userdata.data

data class ActiveAccountUiState(
    val isMailPlusUser: Boolean = false,
    val isEuDomain: Boolean = false,
    val isTrial: Boolean = false
)
