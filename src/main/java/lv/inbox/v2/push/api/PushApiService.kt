/*
 * Contract for sending a push registration object to the server.
 */
package lv.inbox.v2.push.api

import lv.inbox.v2.push.GCMRegister

interface PushApiService {
    suspend fun registerPushToken(register: GCMRegister?)
}
