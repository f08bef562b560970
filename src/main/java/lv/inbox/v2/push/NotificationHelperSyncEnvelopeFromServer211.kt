package lv.inbox.v2.push

import lv.inbox.v2.messagelist.model.EnvelopeModel
import lv.inbox.v2.messagelist.util.DataState
import lv.inbox.v2.push.data.PushNotification

/**
 * True once loading has finished and the loaded envelopes contain the push message's UID.
 */
private class NotificationHelperSyncEnvelopeFromServer211(
  private val notification: PushNotification,
) : suspend (DataState<List<EnvelopeModel>>) -> Boolean {
  override suspend fun invoke(
    state: DataState<List<EnvelopeModel>>,
  ): Boolean {
    // A loading state never matches, even if its data already holds the message.
    if (state.isLoading) {
      return false
    }

    // Null data is treated as empty, giving false.
    val envelopes = state.data.orEmpty()
    return envelopes.any { it.msguid == notification.msguid }
  }
}
