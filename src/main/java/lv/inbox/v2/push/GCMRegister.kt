/*
 * Serializable registration payload that pairs a push token with device details and a user list,
 * with the provider name wrapped in a nested object.
 */
package lv.inbox.v2.push

import kotlinx.serialization.Serializable

@Serializable
data class GCMRegister(
        val token: String,
        val provider: Provider,
        val deviceId: String,
        val deviceName: String,
        val appVersionCode: Int,
        val users: List<String>
) {
    @Serializable
    data class Provider(
            val name: String
    )

    /**
     * Takes the token as regid and the provider last as a plain string, which it wraps in
     * Provider.
     */
    constructor(
            regid: String,
            deviceId: String,
            deviceName: String,
            appVersionCode: Int,
            users: List<String>,
            provider: String
    ) : this(regid, Provider(provider), deviceId, deviceName, appVersionCode, users)
}
