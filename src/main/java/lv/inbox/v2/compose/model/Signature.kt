package lv.inbox.v2.compose.model

import kotlinx.serialization.Serializable

/**
 * One of the user's signatures, as api/pub/user/signatures/{id} returns it.
 */
@Serializable
data class Signature(
    val id: Int = 0,
    val name: String? = null,
    val signature: String? = null,
)
