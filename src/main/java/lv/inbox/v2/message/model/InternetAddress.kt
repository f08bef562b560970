/*
 * Address subtype adding no state; its constructors forward to Address, with Java and kotlinx
 * serialization enabled.
 */
package lv.inbox.v2.message.model

import java.io.Serializable
import kotlinx.serialization.Serializable as KSerializable

@KSerializable
class InternetAddress : Address, Serializable {
    /**
     * Takes address and personal from any Address.
     */
    constructor(address: Address) : super(address.address, address.personal)

    constructor(address: String, personal: String?) : super(address, personal)

    constructor(address: String) : super(address)
}
