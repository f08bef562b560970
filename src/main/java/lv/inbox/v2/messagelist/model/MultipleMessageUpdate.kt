/*
 * Serializable request that applies one flag change, setting or clearing a named flag, to every
 * message id in msguids, with the flag nested inside an update object.
 */
package lv.inbox.v2.messagelist.model

import kotlinx.serialization.Serializable

@Serializable
class MultipleMessageUpdate(
    private val update: MessageUpdate,
    private val msguids: List<Long>
){
    @Serializable
    class MessageUpdate(val flag: FlagUpdate)

    @Serializable
    class FlagUpdate(var flag: String, var set: Boolean)

    companion object Builder {

        /**
         * Builds the nested MessageUpdate and FlagUpdate for the caller; an empty msguids list is
         * passed through unchanged.
         */
        fun create(
            msguids: List<Long>,
            flag: String,
            set: Boolean
        ): MultipleMessageUpdate {
            return MultipleMessageUpdate(
                MessageUpdate(FlagUpdate(flag, set)),
                msguids
            )
        }
    }
}
